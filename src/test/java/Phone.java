import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.device.ui.CommandUI;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Drives the program as a user would: starts it, presses keys on the device and reads its screen.
 */
final class Phone {

    /**
     * Arrow and soft keys come as the device's negative codes. FIVE is the character code of '5'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, RIGHT_SOFT = -7, FIVE = 53;

    static MainMidlet midlet;
    private static Display display;

    /**
     * Starts the program as the emulator does.
     */
    static MainMidlet start() throws Exception {
        // A new context for each test, set before the MIDlet is built. ended() checks that
        // midlet's context.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        midlet = new MainMidlet();
        display = Display.getDisplay(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // Waits for the screen that startApp shows.
        settle();
        return midlet;
    }

    /**
     * Starts the stand-in for the game's server, stubs/UiServer.java, as the README does but on a
     * free port, and points the program at it. The caller stops it.
     */
    static Process server() throws IOException {
        // Port "0" makes the server take a free one. Error output is merged in, so the first line
        // read is whatever the server prints first.
        Process server = new ProcessBuilder("java", "stubs/UiServer.java", "0").redirectErrorStream(true).start();
        // Blocks until the server prints its first line. Nothing after it is read.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        ServerConfig.serverUrl = line.substring(line.indexOf("http"), line.indexOf(" serving"));
        return server;
    }

    static boolean ended() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Hands the keys to the screen shown, on the device's event thread as the device does, and
     * waits until they are handled, a program that ends on one included.
     */
    static void press(final int... keys) throws InterruptedException {
        onDevice(new Runnable() {
            public void run() {
                for (int key : keys) {
                    // Any screen other than these two throws a ClassCastException, which onDevice
                    // rethrows here.
                    if (current() instanceof GameCanvas) {
                        ((GameCanvas) current()).keyPressed(key);
                    } else {
                        ((MainCanvas) current()).keyPressed(key);
                    }
                }
            }
        });
        settle();
    }

    /**
     * Chooses the command of the current screen with that label, as its soft key does.
     */
    static void command(String label) throws InterruptedException {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            // Every command with that label is chosen, not only the first. If no label matches,
            // nothing happens.
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
            }
        }
        settle();
    }

    /**
     * Waits until the device has handled what it was given, a change of screen included.
     */
    private static void settle() throws InterruptedException {
        // There are two empty rounds. Whatever the handled keys queued in turn, such as a new
        // screen, runs before the second round ends.
        Runnable nothing = new Runnable() {
            public void run() {
            }
        };
        onDevice(nothing);
        onDevice(nothing);
    }

    /**
     * Runs r on the device's event thread, between its key and paint events, and waits for it.
     */
    static void onDevice(final Runnable r) throws InterruptedException {
        // A program that ended handles nothing more.
        if (ended()) {
            return;
        }
        // Arrays let the inner class set these values. done is also the lock the caller waits on.
        final boolean[] done = {false};
        final RuntimeException[] thrown = {null};
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    // Only RuntimeExceptions are carried back. An Error thrown by r is not, but
                    // finally still releases the waiter.
                    thrown[0] = e;
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notify();
                    }
                }
            }
        });
        synchronized (done) {
            // The flag, not the wakeup, decides, so this works whether r finishes before or after
            // wait starts.
            while (!done[0]) {
                done.wait();
            }
        }
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * The screen as the current displayable paints it.
     */
    static Image screen() throws InterruptedException {
        // 176 by 220 is the size the tests measure against, for example 88 as the centre.
        final Image image = Image.createImage(176, 220);
        onDevice(new Runnable() {
            public void run() {
                display().paint(image.getGraphics());
            }
        });
        return image;
    }

    /**
     * The colour of a one-colour image resource.
     */
    static int colourOf(String resource) throws Exception {
        return pixel(Image.createImage(Phone.class.getResourceAsStream(resource)), 0, 0);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /**
     * The bounds {left, top, right, bottom} of the pixels of that colour, or null.
     */
    static int[] find(Image image, int color) {
        int width = image.getWidth();
        int[] rgb = new int[width * image.getHeight()];
        image.getRGB(rgb, 0, width, 0, 0, width, image.getHeight());
        int[] bounds = null;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == color) {
                // For example, with width 176, i = 353 gives x = 1 and y = 2.
                int x = i % width, y = i / width;
                if (bounds == null) {
                    bounds = new int[]{x, y, x, y};
                }
                bounds[0] = Math.min(bounds[0], x);
                bounds[2] = Math.max(bounds[2], x);
                // Rows are scanned top to bottom, so the last match gives the bottom. The top is
                // set only by the first match.
                bounds[3] = y;
            }
        }
        return bounds;
    }

    /**
     * Opens a page on the device's event thread, as a link does.
     */
    static void open(final String page, final Hashtable objectMap) throws InterruptedException {
        onDevice(new Runnable() {
            public void run() {
                ScriptUiManager.getInstance().openPage(page, objectMap, true);
            }
        });
    }

    static Vector stack() {
        // This is the manager's own Vector, so later pushes and pops show in it.
        return ScriptUiManager.getInstance().pageStack;
    }

    static MenuCanvas top() {
        // This throws on an empty stack, or if the top page is not a MenuCanvas.
        return (MenuCanvas) stack().lastElement();
    }

    /**
     * Collects the lines the program prints from now on.
     */
    static Vector listen() {
        final Vector lines = new Vector();
        // The appender stays on the emulator's Logger after this call. Each call adds another one.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                lines.addElement(event.getMessage());
            }
        });
        return lines;
    }
}
