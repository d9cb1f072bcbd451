/*
 * Checks how TextItems on the page "texts" are drawn: colour, alignment, wrapping, room left for
 * markers, and scrolling of a focused text too wide for the page. Each check finds the pixels of
 * one text's colour on the 176x220 screen image.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class TextTest {

    private static final int SIX_DOWN[] = {Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN};

    /**
     * The page "texts", its focus on a link, so that no text scrolls.
     */
    private static Image textsPage() throws Exception {
        Phone.start();
        // DOWN and FIVE on main open "texts".
        Phone.press(Phone.DOWN, Phone.FIVE);
        Phone.press(SIX_DOWN);
        return Phone.screen();
    }

    @Test
    public void textsShowInTheirColourAlignedAndWrapped() throws Exception {
        Image screen = textsPage();
        int height = MenuCanvas.font.getHeight();
        assertNotNull("the default colour", Phone.find(screen, 0xdbc160));
        int[] centre = Phone.find(screen, 0x80ff80);
        // The middle of the text must lie within 3 pixels of 88, half the 176-pixel width.
        assertEquals("centred", 88, (centre[0] + centre[2]) / 2, 3);
        int[] right = Phone.find(screen, 0xff8080);
        // The right edge reaches within 8 pixels of the screen edge, and the left edge lies past
        // 120.
        assertTrue("right aligned", right[2] >= 168 && right[0] > 120);
        int[] wrapped = Phone.find(screen, 0xc0ffff);
        // The wrapped text spans more than two rows but less than three, with 6 pixels to spare.
        assertTrue("three rows: one from the line width, one from \\n",
                wrapped[3] - wrapped[1] > 2 * height && wrapped[3] - wrapped[1] < 3 * height + 6);
        TextItem blank = new TextItem(Phone.top(), "a\n\nb");
        int row = height + Phone.top().space;
        // paint returns the next y in [1]: "a" and the blank line each take one row, font height
        // plus the page's space, so it is 2 rows.
        assertEquals("a blank line takes a row", 2 * row, blank.paint(screen.getGraphics(), 8, 0)[1]);
        // Three rows less the space after the last: with height 14 and space 2, that is 48 - 2 =
        // 46.
        assertEquals(3 * row - Phone.top().space, blank.getHeight());
    }

    @Test
    public void aMarkerReservesRoom() throws Exception {
        Image screen = textsPage();
        int[] marked = Phone.find(screen, 0xc0c0ff);
        // A gap wider than one wide character plus 10 counts as a marker's room.
        int room = MenuCanvas.font.charWidth('宽') + 10;
        Vector rooms = new Vector();
        int last = marked[0];
        // Scans the first row column by column, measuring gaps between pixels of the marked text's
        // colour.
        for (int x = marked[0]; x <= marked[2]; x++) {
            for (int y = marked[1]; y < marked[1] + MenuCanvas.font.getHeight(); y++) {
                if (Phone.pixel(screen, x, y) == 0xc0c0ff) {
                    if (x - last > room) {
                        rooms.addElement(new Integer(x - last));
                    }
                    last = x;
                }
            }
        }
        // "Gold: #.1# and [#.2#] gems.": the room of each marker, the first met first on its row,
        // starts at the end of the text before it, which is wider than that room.
        assertEquals("rooms " + rooms, 2, rooms.size());
        assertTrue("rooms " + rooms, ((Integer) rooms.elementAt(1)).intValue() > room + MenuCanvas.font.charWidth('宽'));
    }

    @Test
    public void aFocusedTextWiderThanThePageScrollsOnOneRow() throws Exception {
        textsPage();
        // UP moves the focus onto the wide text; painting the screen below then moves scrollOffset
        // forward.
        Phone.press(Phone.UP);
        MenuCanvas page = Phone.top();
        int offset = page.scrollOffset;
        int[] row = Phone.find(Phone.screen(), 0xffff80);
        assertTrue(page.scrollOffset > offset);
        // The scrolled text stays on one row.
        assertTrue("one row", row[3] - row[1] < MenuCanvas.font.getHeight());
        Phone.press(Phone.DOWN);
        // Taking the focus off resets the offset to 0.
        assertEquals(0, page.scrollOffset);
    }
}
