import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program: shows MainCanvas with the page "main".
 */
public final class MainMidlet extends MIDlet {

    public static MainMidlet instance;

    protected void startApp() {
        // startApp runs again after a pause; this keeps the settings and the first page from being
        // set up twice.
        if (instance == this) {
            return;
        }
        instance = this;
        ServerConfig.serverUrl = getAppProperty("Server-Url");
        // Only the exact value "false" turns the proxy off; a missing property leaves useProxy as
        // it was.
        if ("false".equals(getAppProperty("Use-Proxy"))) {
            HttpClient.useProxy = false;
        }
        // The page opens before the screen shows, so the first paint finds it.
        ScriptUiManager.getInstance().openPage("main", null, true);
        Display.getDisplay(this).setCurrent(MainCanvas.getInstance());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
