/*
 * Drives the program by keys from the main page. The third item's link opens "Texts", then the
 * eighth item on that page, "Back (RETURN)", empties the stack and ends the program.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Alone in its class: once the program ends, the emulator starts its launcher.
 */
@RunWith(MidletRunner.class)
public class ExitTest {

    @Test
    public void jumpReplacesTheTopPageAndReturnWithNoPageLeftEndsTheProgram() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIVE);
        // A single page after the jump shows that the top page was replaced, not pushed.
        assertEquals(1, Phone.stack().size());
        assertEquals("Texts", Phone.top().title);
        assertFalse(Phone.ended());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals("Back (RETURN)\n", ((LinkItem) Phone.top().focusedItem).text);
        Phone.press(Phone.FIVE);
        assertEquals(0, Phone.stack().size());
        assertTrue(Phone.ended());
    }
}
