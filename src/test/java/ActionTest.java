/*
 * Tests the Action servlet's GET handling against a local HTTP server that serves a video feed
 * built from stubs/videos.tsv. The server starts once, before any test, and its address is
 * published in the youtube.gdata.server system property. Each test calls get(), which mocks the
 * action, query and start parameters and returns the captured response body as trimmed text.
 */
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActionTest {

    /**
     * Holds the mock from the most recent get() call, so a test can verify it after its last
     * request.
     */
    private static HttpServletResponse response;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the system pick a free port; the bound port is then read back from the
        // server's address.
        int port = GDataStub.start(0, "stubs/videos.tsv").getAddress().getPort();
        System.setProperty("youtube.gdata.server", "http://localhost:" + port);
    }

    private static String get(String action, String query, String start) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameter("action")).thenReturn(action);
        when(request.getParameter("query")).thenReturn(query);
        when(request.getParameter("start")).thenReturn(start);
        response = mock(HttpServletResponse.class);
        StringWriter body = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(body));
        new Action().doGet(request, response);
        // Checked on every request, including those expected to give an empty body.
        verify(response).setContentType("application/json;charset=UTF-8");
        return body.toString().trim();
    }

    @Test
    public void searchListsMatchingVideos() throws Exception {
        String second = "{\"thumb\":\"http://img.example/b2.jpg\",\"infos\":[{\"videoID\":\"b2\",\"views\":\"\",\"duration\":\"0:00\""
                + ",\"author\":\"rome\",\"description\":\"\",\"tags\":\"\"}],\"title\":\"Cooking pasta carbonara\"}]}";
        // The query's case does not matter. Quotes and backslashes in fields come out escaped,
        // while an empty view count and a missing duration give "" and "0:00".
        assertEquals("{ \"items\":[{\"thumb\":\"http://img.example/a1.jpg\",\"infos\":[{\"videoID\":\"a1\",\"views\":\"1500\",\"duration\":\"2:05\""
                + ",\"author\":\"anna \\\"a\\\"\",\"description\":\"Salt & boil \\\\ drain.\",\"tags\":\"[cooking, \\\"pasta\\\"]\"}],\"title\":\"Cooking \\\"perfect\\\" pasta\"},"
                + second, get("youtube", "PASTA cooking", "1"));
        // Start 2 skips the first match, so start counts from 1.
        assertEquals("{ \"items\":[" + second, get("youtube", "PASTA cooking", "2"));
        assertEquals("{ \"items\":[]}", get("youtube", "opera", "1"));
    }

    @Test
    public void otherActionOrBadStartGivesEmptyBody() throws Exception {
        assertEquals("", get("vimeo", "pasta", "1"));
        assertEquals("", get("youtube", "pasta", "0"));
        // Only the last request, with start 0, is checked for status 500.
        verify(response).setStatus(500);
    }
}
