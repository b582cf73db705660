// Stand-in for the YouTube GData API (shut down): serves /feeds/api/videos from a tab-separated catalogue.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDataStub {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String catalogue) throws Exception {
        List<String> videos = Files.readAllLines(Paths.get(catalogue));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/feeds/api/videos", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            // Both start-index and max-results must be present here, or parsing throws; GData
            // instead defaulted them to 1 and 25.
            int skip = Integer.parseInt(params.get("start-index")) - 1, max = Integer.parseInt(params.get("max-results"));
            StringBuilder xml = new StringBuilder("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
                    + " xmlns:yt='http://gdata.youtube.com/schemas/2007'>");
            String[] words = params.getOrDefault("q", "").toLowerCase().split(" ");
            next:
            for (String line : videos) {
                String[] v = line.split("\t", -1);
                String text = (v[1] + " " + v[5] + " " + v[6]).toLowerCase();
                // Each query word must occur as a substring of the title, keywords or description,
                // and matches keep catalogue order, whereas GData ranked search results by
                // relevance by default.
                for (String word : words) {
                    if (!text.contains(word)) continue next;
                }
                if (skip-- > 0 || max-- <= 0) continue;
                xml.append(String.format("<entry><title>%2$s</title><media:group>"
                        + "<media:credit role='uploader' scheme='urn:youtube'>%3$s</media:credit>"
                        + "<media:description>%7$s</media:description><media:keywords>%6$s</media:keywords>"
                        + "<media:thumbnail url='http://img.example/%1$s.jpg'/><yt:duration seconds='%4$s'/>"
                        + "<yt:videoid>%1$s</yt:videoid></media:group><yt:statistics viewCount='%5$s'/></entry>",
                        (Object[]) line.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").split("\t", -1)));
            }
            // empty fields are left out of the entry
            byte[] body = xml.append("</feed>").toString().replaceAll("<[\\w:]+[^<>/]*(=''/|></[\\w:]+)>", "").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
