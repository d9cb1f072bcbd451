/*
 * Runs InputItem's editor flow. Five on a focused input shows TextEditor's TextBox, and OK brings
 * the typed text back onto the page in white. Back leaves the old text in place. A numeric input
 * is checked for clamping to its maximum, including a value too large for an int.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class InputTest {

    /**
     * Five DOWN presses from the main page focus the Name input; the number input comes next.
     */
    private static final int[] TO_NAME = {Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN};

    @Test
    public void fiveOpensTheEditorAndOkShowsTheTextInWhite() throws Exception {
        Phone.start();
        Phone.press(TO_NAME);
        InputItem name = (InputItem) Phone.top().focusedItem;
        // The grey 0x969696 marks the placeholder while the editor is empty; after OK the text is
        // expected in white.
        assertNotNull("the placeholder in grey", Phone.find(Phone.screen(), 0x969696));
        assertEquals("name", name.textItem.content);
        Phone.press(Phone.FIVE);
        TextBox box = (TextBox) Phone.current();
        assertSame(box, name.editor.activeInput);
        assertEquals("Name", box.getTitle());
        box.setString("hello");
        Phone.command("OK");
        assertSame(MainCanvas.getInstance(), Phone.current());
        assertNull(name.editor.activeInput);
        // The screen is drawn before content is checked; the later paint call on wide shows that
        // textItem's content is updated while painting.
        Phone.screen();
        assertEquals("hello", name.textItem.content);
        assertEquals(0xffffff, name.textItem.color);
    }

    @Test
    public void backLeavesTheTextAsItWas() throws Exception {
        Phone.start();
        Phone.press(TO_NAME);
        Phone.press(Phone.FIVE);
        ((TextBox) Phone.current()).setString("changed");
        Phone.command("Back");
        assertSame(MainCanvas.getInstance(), Phone.current());
        assertEquals("", ((InputItem) Phone.top().focusedItem).editor.getText());
    }

    @Test
    public void aNumberLargerThanTheMaxShowsTheMax() throws Exception {
        Phone.start();
        Phone.press(TO_NAME);
        Phone.press(Phone.DOWN, Phone.FIVE);
        InputItem number = (InputItem) Phone.top().focusedItem;
        TextBox box = (TextBox) Phone.current();
        assertEquals(TextField.NUMERIC, box.getConstraints());
        // 150 exceeds the item's maximum, so the item is expected to show 99.
        box.setString("150");
        Phone.command("OK");
        Phone.screen();
        assertEquals("99", number.textItem.content);
        Phone.press(Phone.FIVE);
        ((TextBox) Phone.current()).setString("42");
        Phone.command("OK");
        Phone.screen();
        assertEquals("42", number.textItem.content);
        // Ten nines overflow an int, yet the item must still show its maximum of 99.
        InputItem wide = new InputItem(Phone.top(), "Wide", 1, "10,99");
        wide.editor.setChars("9999999999".toCharArray());
        wide.paint(Phone.screen().getGraphics(), 0, 0);
        assertEquals("too large for an int", "99", wide.textItem.content);
    }
}
