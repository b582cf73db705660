import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActionTest {

    @BeforeClass
    public static void startStub() throws Exception {
        int port = GDataStub.start(0, "stubs/videos.tsv").getAddress().getPort();
        System.setProperty("youtube.gdata.server", "http://localhost:" + port);
    }

    private static String get(String action, String query, String start) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameter("action")).thenReturn(action);
        when(request.getParameter("query")).thenReturn(query);
        when(request.getParameter("start")).thenReturn(start);
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter body = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(body));
        new Action().doGet(request, response);
        return body.toString().trim();
    }

    @Test
    public void searchListsMatchingVideos() throws Exception {
        String all = get("youtube", "PASTA cooking", "1");
        assertTrue(all, all.startsWith("{ \"items\":[{\"thumb\":\"http://img.example/dQw01.jpg\",\"infos\":[{\"videoID\":\"dQw01\""
                + ",\"views\":\"1500\",\"duration\":\"2:5\",\"author\":\"chefanna\",\"description\":\"Boil water & salt it well.\""
                + ",\"tags\":\"[cooking, pasta, italian]\"}],\"title\":\"Cooking \\\"perfect\\\" pasta\"},"));
        assertTrue(all, all.contains("\"videoID\":\"pX7k2\"") && all.endsWith("\"title\":\"Pasta carbonara classic\"}]}"));
        assertFalse(all, all.contains("tR9m3") || all.contains("gT4b8"));
        String next = get("youtube", "PASTA cooking", "2");
        assertTrue(next, next.startsWith("{ \"items\":[{\"thumb\":\"http://img.example/pX7k2.jpg\"") && !next.contains("dQw01"));
        assertEquals("{ \"items\":[]}", get("youtube", "opera", "1"));
    }

    @Test
    public void otherActionOrBadStartGivesEmptyBody() throws Exception {
        assertEquals("", get("vimeo", "pasta", "1"));
        assertEquals("", get("youtube", "pasta", "0"));
    }
}
