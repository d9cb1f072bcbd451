/*
 * Tests how Utf8OrUtf16Reader decodes UTF-8 and UTF-16, how ScriptException places its line and
 * column in the message, how a broken page script is reported, and IdentityBase equality. Only the
 * page-script test starts the program; the others run on plain objects.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class ScriptTest {

    /**
     * Reads one char at a time until read returns a negative value, the end of input.
     */
    private static String read(InputStream in) throws IOException {
        Utf8OrUtf16Reader reader = new Utf8OrUtf16Reader(in);
        StringBuffer text = new StringBuffer();
        for (int c; (c = reader.read()) >= 0; ) {
            text.append((char) c);
        }
        return text.toString();
    }

    /**
     * Takes ints so that bytes such as 0xc3 need no cast; (byte) keeps the low eight bits.
     */
    private static String read(int... values) throws IOException {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return read(new ByteArrayInputStream(bytes));
    }

    @Test
    public void utf8OfOneToThreeBytes() throws Exception {
        // 0x61 is one byte for "a", c3 a9 two bytes for é, and e2 82 ac three bytes for €.
        assertEquals("a\u00e9\u20ac", read(0x61, 0xc3, 0xa9, 0xe2, 0x82, 0xac));
    }

    @Test
    public void fourByteAndBrokenSequencesAreRejected() throws Exception {
        // A four-byte lead, a lead followed by 0x41, which is not a continuation byte, a
        // three-byte sequence cut off after two bytes, and a lone continuation byte; fail names
        // the index of any that was accepted.
        int[][] rejected = {{0xf0, 0x9f, 0x98, 0x80}, {0xc3, 0x41}, {0xe2, 0x82}, {0xa9}};
        for (int i = 0; i < rejected.length; i++) {
            try {
                read(rejected[i]);
                fail("sequence " + i);
            } catch (UTFDataFormatException expected) {
            }
        }
    }

    @Test
    public void theByteOrderMarkPicksTheEncoding() throws Exception {
        // FE FF marks big-endian UTF-16, so 00 41 is A and 20 ac is €; FF FE below is the
        // little-endian order.
        assertEquals("A\u20ac", read(0xfe, 0xff, 0x00, 0x41, 0x20, 0xac));
        assertEquals("A\u20ac", read(0xff, 0xfe, 0x41, 0x00, 0xac, 0x20));
        // The UTF-8 mark EF BB BF is dropped; with no mark at all the bytes are read as UTF-8.
        assertEquals("A", read(0xef, 0xbb, 0xbf, 0x41));
        assertEquals("\u00e9t\u00e9", read(0xc3, 0xa9, 0x74, 0xc3, 0xa9));
        final ByteArrayInputStream bytes = new ByteArrayInputStream(new byte[]{0x41, 0x42});
        // Overrides only read(), so markSupported is false; the bytes read while looking for a
        // mark must still come out.
        assertEquals("a stream without mark loses no byte", "AB", read(new InputStream() {
            public int read() {
                return bytes.read();
            }
        }));
    }

    @Test
    public void aBrokenPageScriptReportsItsLineAndColumn() throws Exception {
        Phone.start();
        // Listening after start collects only the lines these loads print.
        Vector log = Phone.listen();
        assertNull(MenuCanvas.load(getClass().getResourceAsStream("/scriptUi/broken.xml"), null, "broken"));
        // The message ends in the line and column, as in [3:10].
        assertTrue(log.toString(), log.contains("unknown element table [3:10]"));
        assertNull(MenuCanvas.load(getClass().getResourceAsStream("/scriptUi/badnumber.xml"), null, "badnumber"));
        assertTrue(log.toString(), log.contains("For input string: \"one\" [3:28]"));
    }

    @Test
    public void scriptExceptionMessages() {
        assertEquals("x [12:5]", new ScriptException("x", 12, 5).getMessage());
        // Column 0 gives the "[line n]" form, and no position gives the bare message.
        assertEquals("x [line 12]", new ScriptException("x", 12, 0).getMessage());
        assertEquals("x", new ScriptException("x").getMessage());
        GameObject object = new GameObject();
        object.line = 7;
        // The line comes from the GameObject's line field.
        assertEquals("x [line 7]", new ScriptException("x", object).getMessage());
    }

    @Test
    public void identityBaseEqualsOnlyItself() {
        // Two instances: each equals only itself.
        IdentityBase one = new IdentityBase() {
        };
        IdentityBase other = new IdentityBase() {
        };
        assertTrue(one.equals(one));
        assertFalse(one.equals(other));
    }
}
