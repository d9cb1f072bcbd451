import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen that shows the open pages: ScriptUiManager paints them on its buffer, which is drawn
 * here about every 100 ms while the screen is shown.
 */
public final class MainCanvas extends Canvas {

    private static MainCanvas instance;

    private MainCanvas() {
        setFullScreenMode(true);
    }

    public static MainCanvas getInstance() {
        // Made once on first use; GameCanvas and MainMidlet get this same screen.
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    protected void paint(Graphics g) {
        ScriptUiManager manager = ScriptUiManager.getInstance();
        // handleKey and pushPage clear the buffer; a new one is made here.
        if (manager.buffer == null) {
            manager.buffer = Image.createImage(getWidth(), getHeight());
        }
        Graphics bufferGraphics = manager.buffer.getGraphics();
        // The buffer is cleared to black on every paint, so redraw always starts from an empty
        // screen.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
        manager.redraw();
        g.drawImage(manager.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Hands the raw key code to the pages; once no page is left open, the MIDlet ends.
     */
    protected void keyPressed(int keyCode) {
        ScriptUiManager manager = ScriptUiManager.getInstance();
        manager.handleKey(keyCode);
        // Checked after handleKey, since that key may have closed the last page; the MIDlet then
        // ends without a repaint.
        if (manager.pageStack.size() == 0) {
            MainMidlet.instance.notifyDestroyed();
            return;
        }
        repaint();
    }

    protected void showNotify() {
        AppUtils.repaintWhileShown(this);
    }
}
