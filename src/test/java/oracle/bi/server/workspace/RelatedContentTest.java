/*
 * Starts an embedded Jetty server with the web app from src/main/webapp and two extra
 * RelatedContent deployments, then checks pages, status codes and log text from GET and POST
 * requests. One server and one log buffer serve every test, set up once before any test runs.
 * request records each response code in a static field, so a test reads status right after the
 * call it checks.
 */
package oracle.bi.server.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the servlet from src/main/webapp as its web.xml declares it, plus two more deployments of
 * it with other settings, and asks it over HTTP.
 */
public class RelatedContentTest {
    /**
     * Messages logged under this name are copied into log by the handler added in start.
     */
    private static final Logger logger = Logger.getLogger("saw.init.relatedContentServlet");
    /**
     * It is never cleared, so log checks also see messages written during startup or by earlier
     * tests.
     */
    private static final StringBuffer log = new StringBuffer();
    private static Server server;
    /**
     * Every call to request overwrites this value.
     */
    private static int status;

    @BeforeClass
    public static void start() throws Exception {
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { log.append(record.getMessage()).append('\n'); }
            public void flush() { }
            public void close() { }
        });
        // Port 0 lets the system pick a free port, and request reads the real one back through
        // getURI.
        server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // This deployment names a mapping file that does not exist, and
        // missingMappingFileLeavesNamesUnchanged checks what happens then.
        ServletHolder noMapping = webapp.addServlet(RelatedContent.class, "/noMapping");
        noMapping.setInitParameter(RelatedContent.SAWSERVLET_PARAM, "http://localhost/saw");
        noMapping.setInitParameter(RelatedContent.DIM_MAPPING_FILE_NAME_PARAM, "no/such/mapping.properties");
        // Only the servlet URL is set here, so the mapping-file parameter is missing; the test
        // expects a status of 500 or above and a log line naming that parameter.
        webapp.addServlet(RelatedContent.class, "/noSetting")
              .setInitParameter(RelatedContent.SAWSERVLET_PARAM, "http://localhost/saw");
        server.setHandler(webapp);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * GET sends the query in the URL and POST sends it as the body, so one query string drives
     * both methods.
     */
    private static String request(String method, String path, String query) throws Exception {
        String url = "http://localhost:" + server.getURI().getPort() + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(
                method.equals("GET") ? url + "?" + query : url).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            // setDoOutput must come before getOutputStream, or the connection refuses to write a
            // body.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        status = connection.getResponseCode();
        // getInputStream throws on error codes, so those bodies come from getErrorStream, which
        // can be null.
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter matches only the start of input, so next returns the whole body.
        return in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void acceptedCommandAnswersSelfPostingPageOverGetAndPost() throws Exception {
        // The extra path and other parameters, and the encoded apostrophe in /a'b, check that only
        // the first path and Module are posted and that values are HTML-escaped.
        String query = "command=Dashboard&Module=m&path=%2Fa%27b&path=second&other=x";
        String page = request("GET", "/RelatedContent", query);
        assertEquals(200, status);
        assertTrue(page.contains("<form name=launchOBIEE action=http://localhost:9704/analytics/saw?Dashboard method=post>"
                + "<input type=hidden name=Module value='m'><input type=hidden name=path value='/a&#39;b'></form>"
                + "<script type='text/javascript'> document.launchOBIEE.submit(); </script>"));
        assertFalse(page.contains("second") || page.contains("other") || page.contains("P0"));
        assertEquals(page, request("POST", "/RelatedContent", query));
    }

    @Test
    public void attributeBecomesMappedPointsOfView() throws Exception {
        // The entry without .id. is expected to be dropped. Splitting happens at the first .id.,
        // so Region.id.East.id.North gives Region and East.id.North.
        String page = request("GET", "/RelatedContent",
                "command=Go&attribute=Store%20Type.id.Gift%20Store,no%20delimiter,Region.id.East.id.North");
        assertTrue(page.contains("<input type=hidden name=\"P0\" id=\"P0\" value=\"3\">"
                + "<input type=hidden name=\"P1\" id=\"P1\" value=\"eq\">"
                + "<input type=hidden name=\"P2\" id=\"P2\" value='Stores.Type'>"
                + "<input type=hidden name=\"P3\" id=\"P3\" value='Gift Store'>"
                + "<input type=hidden name=\"P4\" id=\"P4\" value=\"eq\">"
                + "<input type=hidden name=\"P5\" id=\"P5\" value='Region'>"
                + "<input type=hidden name=\"P6\" id=\"P6\" value='East.id.North'></form>"));
    }

    @Test
    public void otherOrMissingCommandIsNotFound() throws Exception {
        // The lower-case go is expected to give 404 while Go succeeds.
        assertFalse(request("GET", "/RelatedContent", "command=go").contains("launchOBIEE"));
        assertEquals(404, status);
        request("POST", "/RelatedContent", "module=m");
        assertEquals(404, status);
    }

    @Test
    public void missingSettingKeepsServletOutOfService() throws Exception {
        assertFalse(request("GET", "/noSetting", "command=Go").contains("launchOBIEE"));
        assertTrue(status >= 500);
        assertTrue(log.toString().contains(RelatedContent.DIM_MAPPING_FILE_NAME_PARAM));
    }

    @Test
    public void missingMappingFileLeavesNamesUnchanged() throws Exception {
        // With no mapping loaded, Store Type is expected to stay as it is instead of becoming
        // Stores.Type.
        String page = request("GET", "/noMapping", "command=Go&attribute=Store%20Type.id.Gift%20Store");
        assertTrue(page.contains("name=\"P2\" id=\"P2\" value='Store Type'>"));
        assertTrue(log.toString().contains("no/such/mapping.properties"));
    }
}
