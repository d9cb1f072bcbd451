/*
 * Decodes characters one at a time from a byte stream, after detecting the encoding on the first
 * read. Both read(char[], ...) forms loop over read(), which dispatches on the detected encoding
 * to a UTF-8 or UTF-16 decoder. detectEncoding relies on mark and reset, which the constructor
 * guarantees by buffering any stream that lacks them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;

/**
 * A character input stream that decodes UTF-8, UTF-16BE or UTF-16LE. The
 * encoding is picked on first read by the byte-order mark: FE FF UTF-16BE,
 * FF FE UTF-16LE, else UTF-8, whose EF BB BF mark is skipped.
 * 4-byte UTF-8 sequences are rejected.
 */
public final class Utf8OrUtf16Reader extends Reader{

    private InputStream in;
    private static final int UTF8 = 0;
    private static final int UTF16BE = 1;
    private static final int UTF16LE = 2;
    /**
     * Stays -1 until detectEncoding runs; initialized guards it so that detection happens only
     * once.
     */
    private int encoding = -1;
    private boolean initialized;

    public Utf8OrUtf16Reader(InputStream in) throws IOException {

        if (in.markSupported()){
            this.in = in;
        }else{
            // detectEncoding reads ahead and gives back the bytes of a text without a byte-order
            // mark, so a stream without mark() is read whole into one that has it.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            for (int n; (n = in.read(buffer)) > 0;){
                bytes.write(buffer, 0, n);
            }
            this.in = new ByteArrayInputStream(bytes.toByteArray());
        }
    }

    public int read() throws IOException {

        if (!initialized){
            detectEncoding();
        }
        switch (encoding){
            case UTF8:{
                int ch = in.read();
                if (ch < 0){
                    return -1;
                }else if ((ch & 0x80) == 0x00){
                    return ch;
                }else{
                    return readUtf8Multibyte(ch);
                }
            }
            case UTF16BE:{
                return readUtf16BE();
            }
            case UTF16LE:{
                return readUtf16LE();
            }
            default:{
                throw new IllegalStateException();
            }
        }
    }

    public int read(char[] cbuf, int off, int len) throws IOException {

        if (!initialized){
            detectEncoding();
        }
        // Stops at end of input and returns the count read so far, or -1 when nothing was read.
        for (int i = 0; i < len; i++){
            int ch = read();
            if (ch < 0){
                return i == 0 ? -1 : i;
            }
            cbuf[off + i] = (char) ch;
        }
        return len;
    }

    public int read(char[] cbuf) throws IOException {

        return read(cbuf, 0, cbuf.length);

    }

    public void close() throws IOException {

        in.close();
    }

    private void detectEncoding() throws IOException {
        // A limit of 3 covers the longest mark examined, the three-byte UTF-8 one.
        in.mark(3);
        int first = in.read();
        int second = in.read();
        if (first == 0xfe && second == 0xff){
            encoding = UTF16BE;
        }else if (first == 0xff && second == 0xfe){
            encoding = UTF16LE;
        }else{
            encoding = UTF8;
            // Without a complete EF BB BF mark, reset rewinds to the first byte so those bytes are
            // decoded as text. After a UTF-16 mark, the two mark bytes stay consumed.
            if (!(first == 0xef && second == 0xbb && in.read() == 0xbf)){
                in.reset();
            }
        }
        initialized = true;
    }

    private int readUtf8Multibyte(int firstChar) throws IOException {

        // The top four bits of the lead byte give the length. C or D starts a two-byte sequence
        // carrying 5 + 6 bits, and E starts a three-byte one carrying 4 + 6 + 6 bits. F starts a
        // four-byte one, which is refused, and 8 to B are continuation bytes that cannot lead.
        switch (firstChar >> 4){
            case 0x0c:
            case 0x0d:{
                int secondChar = in.read();
                if ((secondChar & 0xc0) == 0x80){
                    // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                    return ((firstChar & 0x1f) << 6) | ((secondChar & 0x3f) << 0);
                }else{
                    throw new UTFDataFormatException(Integer.toHexString(firstChar));
                }
            }
            case 0x0e:{
                int secondChar = in.read();
                int thirdChar = in.read();
                if ((secondChar & 0xc0) == 0x80 && (thirdChar & 0xc0) == 0x80){
                    // For example, E4 B8 AD gives 0x4000 | 0xE00 | 0x2D = 0x4E2D.
                    return ((firstChar & 0x0f) << 12) | ((secondChar & 0x3f) << 6) | ((thirdChar & 0x3f) << 0);
                }else{
                    throw new UTFDataFormatException();
                }
            }
            case 0x0f:{
                throw new UTFDataFormatException(Integer.toHexString(firstChar));
            }
            default:{
                throw new UTFDataFormatException(Integer.toHexString(firstChar));
            }
        }
    }

    private int readUtf16BE() throws IOException {

        int firstByte = in.read();
        int secondByte = in.read();
        if (firstByte < 0){
            return -1;
        }
        // Each character is two bytes, high byte first.
        return ((firstByte & 0xff) << 8) | ((secondByte & 0xff) << 0);
    }

    private int readUtf16LE() throws IOException {

        int firstByte = in.read();
        int secondByte = in.read();
        if (firstByte < 0){
            return -1;
        }
        // Same as readUtf16BE with the bytes swapped: the second byte is the high one.
        return ((secondByte & 0xff) << 8) | ((firstByte & 0xff) << 0);
    }

}
