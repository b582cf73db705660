/*
 * Searches the YouTube GData videos feed for a text query and writes the matches as a JSON object
 * with an items array. GET and POST both go through processRequest, which acts only when the
 * action parameter is "youtube", reads the query and start parameters, and asks for up to 20
 * entries. The JSON is built by string concatenation, and every text value first passes through
 * json for escaping. Any exception is printed and turns into a 500 status.
 */
import com.google.gdata.client.youtube.YouTubeQuery;
import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.media.mediarss.MediaDescription;
import com.google.gdata.data.media.mediarss.MediaKeywords;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.VideoFeed;
import com.google.gdata.data.youtube.YouTubeMediaGroup;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/Action")
public class Action extends HttpServlet {

    /**
     * The youtube.gdata.server system property is read once, at class load, so setting it later
     * does not change these feed URLs.
     */
    public static final String YOUTUBE_GDATA_SERVER = System.getProperty("youtube.gdata.server", "http://gdata.youtube.com");
    public static final String VIDEOS_FEED = YOUTUBE_GDATA_SERVER + "/feeds/api/videos";
    public static final String STANDARD_FEED = YOUTUBE_GDATA_SERVER + "/feeds/api/standardfeeds/";
    

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("application/json;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
            // A missing action parameter throws NullPointerException, which the catch below turns
            // into a 500; any other action leaves the body empty.
            if(request.getParameter("action").equals("youtube")){

                String query = request.getParameter("query");
                
                YouTubeService service;
                service = new YouTubeService("gdataSample-YouTube-2");
                YouTubeQuery queryYT = new YouTubeQuery(new URL(VIDEOS_FEED));
                
                // A missing or non-numeric start parameter throws NumberFormatException and ends
                // as a 500.
                queryYT.setStartIndex(Integer.parseInt(request.getParameter("start")));
                queryYT.setMaxResults(20);
                queryYT.setFullTextQuery(query);
                VideoFeed videoFeed = service.query(queryYT, VideoFeed.class);
                if(videoFeed!=null){
                    String retour = "{ \"items\":[";
                    for (VideoEntry ve : videoFeed.getEntries()) {
                        
                        YouTubeMediaGroup mediaGroup = ve.getMediaGroup();
                        // Entries without a media group are skipped and add no item.
                        if(mediaGroup!=null){
                            String titre = ve.getTitle().getPlainText();
                            List<MediaThumbnail> thumbs = mediaGroup.getThumbnails();
                            MediaDescription des = mediaGroup.getDescription();
                            MediaKeywords keys = mediaGroup.getKeywords();
                            List<String>	l_keys = keys==null ? null : keys.getKeywords();
                            long secondes = mediaGroup.getDuration()==null ? 0 : mediaGroup.getDuration();
                            // Splits the duration in seconds into minutes and seconds, e.g. 125
                            // gives mn 2 and sec 5, which the line below writes as "2:05".
                            long mn = secondes/60, sec = secondes-(mn*60);
                            // Only the first thumbnail is used; an empty list gives an empty
                            // string. Tags come from List.toString, e.g. "[a, b]", and views are
                            // empty when there are no statistics.
                            retour+="{\"thumb\":\""+json(thumbs.isEmpty() ? null : thumbs.get(0).getUrl())+"\",\"infos\":[{\"videoID\":\""+json(mediaGroup.getVideoId())+"\",\"views\":\""+(ve.getStatistics()==null ? "" : ve.getStatistics().getViewCount())+"\",\"duration\":\""+mn+(sec<10 ? ":0" : ":")+sec+"\",\"author\":\""+json(mediaGroup.getUploader())+"\",\"description\":\""+json(des==null ? null : des.getPlainTextContent())+"\",\"tags\":\""+json(l_keys)+"\"}],"
                                + "\"title\":\""+json(titre)+"\"},";
                        }
                    }
                    // drop the trailing comma after the last item, if any
                    retour = (retour.endsWith(",") ? retour.subSequence(0, retour.length()-1) : retour)+"]}";
                    out.println(retour);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Closing in finally ends the response on both the success and the error path.
            out.close();
        }
    }

    // a missing value gives an empty string
    private static String json(Object value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : (value==null ? "" : value.toString()).toCharArray()) {
            escaped.append(c=='"' || c=='\\' ? "\\"+c : c<' ' ? String.format("\\u%04x", (int) c) : c);
        }
        return escaped.toString();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST are handled the same way.
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }
    
}
