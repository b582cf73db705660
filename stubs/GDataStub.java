// Stand-in for the YouTube GData API (shut down): serves /feeds/api/videos from a tab-separated catalogue.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GDataStub {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String catalogue) throws Exception {
        List<String[]> videos = Files.readAllLines(Paths.get(catalogue)).stream()
                .filter(l -> !l.isEmpty()).map(l -> l.split("\t", 7)).collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/feeds/api/videos", exchange -> {
            Map<String, String> params = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String[] words = params.getOrDefault("q", "").toLowerCase().split("\\s+");
            List<String[]> found = videos.stream().filter(v -> {
                String text = (v[1] + " " + v[5] + " " + v[6]).toLowerCase();
                for (String w : words) if (!text.contains(w)) return false;
                return true;
            }).skip(Integer.parseInt(params.getOrDefault("start-index", "1")) - 1)
                    .limit(Integer.parseInt(params.getOrDefault("max-results", "25"))).collect(Collectors.toList());
            StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'"
                    + " xmlns:media='http://search.yahoo.com/mrss/' xmlns:yt='http://gdata.youtube.com/schemas/2007'"
                    + " xmlns:gd='http://schemas.google.com/g/2005'><id>videos</id><title>Videos</title><updated>2026-01-01T00:00:00Z</updated>");
            for (String[] v : found) {
                xml.append("<entry gd:etag='").append(esc(v[0])).append("'><id>").append(esc(v[0]))
                        .append("</id><updated>2026-01-01T00:00:00Z</updated><title>").append(esc(v[1]))
                        .append("</title><media:group><media:credit role='uploader' scheme='urn:youtube'>").append(esc(v[2]))
                        .append("</media:credit><media:description type='plain'>").append(esc(v[6]))
                        .append("</media:description><media:keywords>").append(esc(v[5]))
                        .append("</media:keywords><media:thumbnail url='http://img.example/").append(esc(v[0]))
                        .append(".jpg'/><yt:duration seconds='").append(esc(v[3]))
                        .append("'/><yt:videoid>").append(esc(v[0])).append("</yt:videoid></media:group><yt:statistics viewCount='")
                        .append(esc(v[4])).append("'/></entry>");
            }
            byte[] body = xml.append("</feed>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
