/*
 * Draws text with TextRenderer onto off-screen images filled black, then finds the drawn pixels by
 * colour with Phone.find. The program is not started, since only an image's Graphics is used.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class TextRendererTest {

    /**
     * With a black background, the text colours are the only pixels of their kind, so find reports
     * only the text.
     */
    private static Graphics black(Image image) {
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    @Test
    public void outlinedTextIsDrawnOverItsOutline() {
        Image image = Image.createImage(60, 30);
        TextRenderer.drawOutlinedText(black(image), "H", 20, 5, 0xffffff, 0xff0000, Graphics.TOP | Graphics.LEFT);
        int[] text = Phone.find(image, 0xffffff);
        int[] outline = Phone.find(image, 0xff0000);
        // The outline bounds must enclose the text bounds on all four sides.
        assertTrue(outline[0] < text[0] && outline[1] < text[1] && outline[2] > text[2] && outline[3] > text[3]);
    }

    @Test
    public void wrappedTextSkipsTheFirstLinesAndCountsThemAll() {
        Image image = Image.createImage(176, 100);
        int height = TextRenderer.font.getHeight();
        // The count covers every line of the text, the skipped ones included.
        assertEquals(1, TextRenderer.drawWrappedText(black(image), "Hi", 0, 0, 0, 176, 100, 2));
        assertNotNull("a one-line text drawn", Phone.find(image, 0xffffff));
        // Skipping one line of "ab\ncd" still returns 2.
        assertEquals(2, TextRenderer.drawWrappedText(black(image), "ab\ncd", 1, 0, 0, 176, 100, 2));
        int[] drawn = Phone.find(image, 0xffffff);
        // The bottom of the drawn pixels stays within one row, so only "cd" is drawn, at y 0.
        assertTrue("only the second line, at the top", drawn[3] < height + 1);
        // Eight narrow "i" fit in 50 pixels on one row, and the newline starts the second, so the
        // count is 2.
        assertEquals("narrow characters past the wide count, then a newline", 2,
                TextRenderer.drawWrappedText(black(image), "iiiiiiii\nab", 0, 0, 0, 50, 100, 2));
        // The alphabet is wider than 50 pixels, so it wraps to more than one row.
        assertTrue("wrapped on the width", TextRenderer.drawWrappedText(black(image), "abcdefghijklmnopqrstuvwxyz", 0, 0, 0, 50, 100, 2) > 1);
    }
}
