/*
 * Checks page navigation by pressing keys through Phone and reading the page stack of
 * ScriptUiManager, its top MenuCanvas and that page's focused item. MidletRunner gives each test
 * fresh statics, so each test starts the program again with Phone.start().
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class NavigationTest {

    @Test
    public void createOpensThePageAndTheRightSoftKeyClosesIt() throws Exception {
        Phone.start();
        MenuCanvas main = Phone.top();
        Phone.press(Phone.DOWN);
        // One DOWN moves the focus from the first item, a TextItem as the last assertion shows, to
        // a link whose text carries its action in brackets and ends in a newline.
        assertEquals("Texts (CREATE)\n", ((LinkItem) main.focusedItem).text);
        // FIVE, key code 53, follows the focused link and pushes the page "Texts", so main stays
        // below it.
        Phone.press(Phone.FIVE);
        assertEquals(2, Phone.stack().size());
        assertEquals("Texts", Phone.top().title);
        // The right soft key pops "Texts" and brings back the very same main instance.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(main, Phone.top());
        // The first UP returns to the first item; the second finds nothing above it, so the focus
        // stays put.
        Phone.press(Phone.UP, Phone.UP);
        assertTrue("the focus stays on the first item", main.focusedItem instanceof TextItem);
    }

    @Test
    public void thePageScrollsToTheFocusedItem() throws Exception {
        Phone.start();
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals("Exit (EXIT)\n", ((LinkItem) Phone.top().focusedItem).text);
        // The bounds of the 0xff0000 pixels must lie below the title row, one font height, and end
        // above the bottom of the 220-pixel-high screen.
        int[] focused = Phone.find(Phone.screen(), 0xff0000);
        assertTrue(focused[1] > MenuCanvas.font.getHeight() && focused[3] < 218);
        assertTrue(Phone.top().focusedItem.visible);
    }

    @Test
    public void replaceClearsTheStackBeforeItJumps() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN, Phone.FIVE);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIVE);
        // Per the message, the link that six DOWNs reach on "Texts" leaves main on the stack
        // twice.
        assertEquals("main and main again", 2, Phone.stack().size());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIVE);
        // The replace link drops both pages before it opens "Texts", so one page is left.
        assertEquals(1, Phone.stack().size());
        assertEquals("Texts", Phone.top().title);
    }

    @Test
    public void kindOneStaysOnTheRightSoftKeyAndPersistentThroughExitAndReplace() throws Exception {
        Phone.start();
        Phone.open("rules", null);
        MenuCanvas rules = Phone.top();
        // On "rules", the right soft key does not close the page.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(rules, Phone.top());
        Phone.press(Phone.FIVE);
        // From two pages, main and "rules", this leaves one: "rules", and the program keeps
        // running.
        assertEquals(1, Phone.stack().size());
        assertSame(rules, Phone.top());
        assertFalse(Phone.ended());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIVE);
        assertEquals("Texts", Phone.top().title);
        // "rules" stays at the bottom under the page the replace opened.
        assertSame(rules, Phone.stack().firstElement());
    }

    @Test
    public void aPageThatCannotBeOpenedShowsNopage() throws Exception {
        Phone.start();
        Phone.open("rules", null);
        Phone.press(Phone.DOWN, Phone.FIVE);
        // The second link on "rules" leads to a page that cannot be opened, and a page titled "No
        // page" is shown instead.
        assertEquals("No page", Phone.top().title);
    }
}
