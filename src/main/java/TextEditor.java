import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The input screen behind an InputItem: a TextBox that OK closes keeping the typed text, and Back
 * closes leaving the text as it was.
 */
public final class TextEditor implements CommandListener {

    /**
     * The TextBox while it is shown, else null.
     */
    public TextBox activeInput;

    private final String title;
    private char[] chars;
    private final int maxLength;
    private final int constraint;
    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command back = new Command("Back", Command.BACK, 1);
    private MIDlet midlet;
    private Displayable previous;

    public TextEditor(String title, char[] chars, byte mode, int extraValue, int maxLength,
                      int constraint, boolean multiline) {
        this.title = title;
        this.chars = chars;
        this.maxLength = maxLength;
        this.constraint = constraint;
    }

    /**
     * Shows the editor with the current text; OK or Back shows previous again.
     */
    public void show(MIDlet midlet, Displayable previous) {
        // TextBox needs a size of at least 1, and the current text must fit both that size and the
        // constraint, or its constructor throws IllegalArgumentException.
        this.midlet = midlet;
        this.previous = previous;
        // InputItem's integer type is 1 and its password type 16.
        activeInput = new TextBox(title, getText(), Math.max(1, maxLength),
                constraint == 1 ? TextField.NUMERIC : constraint == 16 ? TextField.PASSWORD : TextField.ANY);
        activeInput.addCommand(ok);
        activeInput.addCommand(back);
        activeInput.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(activeInput);
    }

    public void commandAction(Command c, Displayable d) {
        // Back, or any other command, leaves chars untouched; only OK copies the typed text.
        if (c == ok) {
            chars = activeInput.getString().toCharArray();
        }
        // Cleared before switching back, so activeInput is null once previous is current.
        activeInput = null;
        Display.getDisplay(midlet).setCurrent(previous);
    }

    public String getText() {
        return new String(chars);
    }

    public void setChars(char[] chars) {
        this.chars = chars;
    }
}
