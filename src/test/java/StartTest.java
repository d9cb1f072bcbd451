/*
 * Checks the state right after start: MainCanvas shown, only page main on the stack, the title row
 * drawn, and the server URL and proxy setting read at start.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class StartTest {

    @Test
    public void startShowsThePageMainOnMainCanvas() throws Exception {
        Phone.start();
        assertSame(MainCanvas.getInstance(), Phone.current());
        assertEquals(1, Phone.stack().size());
        assertSame(ScriptUiManager.getInstance().pages.get("main"), Phone.top());
        Image screen = Phone.screen();
        // Pixel (5, 5) lies in the title row.
        assertEquals("the title row", 0x304080, Phone.pixel(screen, 5, 5));
        assertNotNull("the title", Phone.find(screen, 0xffffff));
        assertEquals("http://127.0.0.1:8080/", ServerConfig.serverUrl);
        assertFalse(HttpClient.useProxy);
    }

    @Test
    public void resumingDoesNotOpenMainAgain() throws Exception {
        // A second startApp on the running midlet, as on resume, must leave one page; the message
        // dumps both midlet references for diagnosis.
        Phone.start().startApp();
        assertEquals("" + Phone.stack() + " " + ScriptUiManager.getInstance().pages + " " + MainMidlet.instance + " " + Phone.midlet, 1, Phone.stack().size());
    }
}
