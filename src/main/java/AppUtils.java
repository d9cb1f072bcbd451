import javax.microedition.lcdui.Canvas;

/**
 * Waiting helpers.
 */
public final class AppUtils {

    /**
     * Repaints the canvas about every 100 ms, on a thread of its own, while it is shown.
     */
    public static void repaintWhileShown(final Canvas canvas) {
        // The thread ends once the canvas is hidden; showNotify starts a new one each time the
        // canvas is shown again.
        new Thread() {
            public void run() {
                while (canvas.isShown()) {
                    canvas.repaint();
                    AppUtils.sleep(100);
                }
            }
        }.start();
    }

    /**
     * Sleeps for ms milliseconds.
     */
    public static void sleep(long ms) {
        try {
            // An interrupt only cuts the sleep short and is otherwise ignored.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Waits ms milliseconds without sleeping, yielding to the other threads meanwhile.
     */
    public static void busyWait(long ms) {
        // A zero or negative ms returns at once, since end is then not after the current time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.yield();
        }
    }
}
