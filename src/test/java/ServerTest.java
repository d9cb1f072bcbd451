/*
 * Runs the program against UiServer, started by Phone.server on a free port, to check a page and
 * image fetched over HTTP, the "No page" fallback and the limit on retrying a failing image. Each
 * test destroys the server process in finally, even when an assertion fails.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class ServerTest {

    @Test
    public void aPageNotBundledAndItsImageComeFromTheServer() throws Exception {
        Phone.start();
        Process server = Phone.server();
        try {
            // Eight DOWNs reach the link to a page that is not bundled, so it is fetched as
            // Server-Url + page + ".dat".
            Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
            Phone.press(Phone.FIVE);
            assertEquals("Server page", Phone.top().title);
            // The test expects pixels of 0xff00ff on the screen from the fetched image img/shop.
            assertNotNull("the image img/shop", Phone.find(Phone.screen(), 0xff00ff));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void aPageTheServerDoesNotHaveShowsNopage() throws Exception {
        Phone.start();
        Process server = Phone.server();
        try {
            Phone.open("missing", null);
            assertEquals("No page", Phone.top().title);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void anImagePathThatKeepsFailingIsNotTriedAfterFailLimit() throws Exception {
        Phone.start();
        Process server = Phone.server();
        Vector log = Phone.listen();
        try {
            for (int i = 0; i < 4; i++) {
                // Four loads of a missing path, each returning null.
                assertNull(ScriptUiManager.loadImage("img/none"));
            }
            int tries = 0;
            for (int i = 0; i < log.size(); i++) {
                // Counts the logged 404 lines for img/none.dat, one for each request; after
                // failLimit failures, loads make no further request.
                tries += log.elementAt(i).toString().endsWith("404 | " + ServerConfig.serverUrl + "img/none.dat") ? 1 : 0;
            }
            assertEquals(ScriptUiManager.failLimit, tries);
        } finally {
            server.destroy();
        }
    }
}
