import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen: a TileMap drawn about every 100 ms. The arrow keys move the view by one cell,
 * the right soft key goes back to the pages.
 */
public final class GameCanvas extends Canvas {

    private final TileMap map;

    private GameCanvas(String token) {
        setFullScreenMode(true);
        // Full screen mode is set first so that getWidth and getHeight give the whole screen the
        // map is to cover.
        map = new TileMap(0, 0, getWidth(), getHeight(), token, token, true);
    }

    /**
     * The image resource at path, loaded through c; throws where there is none.
     */
    public static Image loadImage(Class c, String path) throws IOException {
        return Image.createImage(c.getResourceAsStream(path));
    }

    /**
     * Shows the game screen on the map /token.map where it exists.
     */
    public static boolean isValidToken(String token, Hashtable objectMap) {
        // The stream only proves the map exists; it is closed unread.
        InputStream in = GameCanvas.class.getResourceAsStream("/" + token + ".map");
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        Display.getDisplay(MainMidlet.instance).setCurrent(new GameCanvas(token));
        return true;
    }

    /**
     * Where objectMap holds a page under the name page, puts it among ScriptUiManager's pages.
     */
    public static boolean isRegistered(String page, Hashtable objectMap) {
        // Only a MenuCanvas counts; any other value under page, or a null objectMap, gives false
        // and changes nothing.
        if (objectMap == null || !(objectMap.get(page) instanceof MenuCanvas)) {
            return false;
        }
        ScriptUiManager.getInstance().pages.put(page, objectMap.get(page));
        return true;
    }

    protected void paint(Graphics g) {
        // The clip is reset so the black fill covers the whole screen before the map draws on it.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        map.draw(g);
    }

    protected void keyPressed(int keyCode) {
        // -7 is the right soft key, as the class comment says; it leaves the view as it is.
        if (keyCode == -7) {
            Display.getDisplay(MainMidlet.instance).setCurrent(MainCanvas.getInstance());
            return;
        }
        // -3 and -4 move the view one cell left and right, -1 and -2 one cell up and down; any
        // other key only repaints.
        map.viewX += keyCode == -3 ? -map.cellSize : keyCode == -4 ? map.cellSize : 0;
        map.viewY += keyCode == -1 ? -map.cellSize : keyCode == -2 ? map.cellSize : 0;
        repaint();
    }

    protected void showNotify() {
        // Each showing starts a repaint thread, which stops once another screen is current.
        AppUtils.repaintWhileShown(this);
    }
}
