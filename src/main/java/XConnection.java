/*
 * Every member of HttpConnection gets a fixed answer and keeps no state. A caller that treats
 * every connection alike therefore reads a response code of -1, which is no HTTP status, and gets
 * an IOException as soon as it asks for a stream. close and the two setters do nothing, so they
 * may be called in any order and any number of times. Header lookups report nothing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * The connection that HttpClient hands an address beginning with "sms". Nothing hands such an
 * address over and there is no messaging here, so it carries nothing: the response code is -1,
 * the streams throw IOException, and the other members answer null, 0 or -1.
 */
public final class XConnection implements HttpConnection {

    public int getResponseCode() {
        return -1;
    }

    public InputStream openInputStream() throws IOException {
        throw new IOException("no messaging");
    }

    public DataInputStream openDataInputStream() throws IOException {
        // The wrapper is built around openInputStream's result, so the same IOException is thrown
        // before any DataInputStream exists.
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        throw new IOException("no messaging");
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        // As with the input side, openOutputStream throws first, so no DataOutputStream is ever
        // returned.
        return new DataOutputStream(openOutputStream());
    }

    /**
     * Nothing is opened, so there is nothing to free; repeated calls are harmless.
     */
    public void close() {
    }

    public void setRequestMethod(String method) {
    }

    public void setRequestProperty(String key, String value) {
    }

    public String getURL() {
        return null;
    }

    public String getProtocol() {
        return null;
    }

    public String getHost() {
        return null;
    }

    public String getFile() {
        return null;
    }

    public String getRef() {
        return null;
    }

    public String getQuery() {
        return null;
    }

    public int getPort() {
        return -1;
    }

    public String getRequestMethod() {
        return null;
    }

    public String getRequestProperty(String key) {
        return null;
    }

    public String getResponseMessage() {
        return null;
    }

    public long getExpiration() {
        return 0;
    }

    public long getDate() {
        return 0;
    }

    public long getLastModified() {
        return 0;
    }

    public String getHeaderField(String name) {
        return null;
    }

    /**
     * There are no headers, so the caller's default comes back unchanged;
     * getHeaderFieldInt("content-length", -1) gives -1.
     */
    public int getHeaderFieldInt(String name, int def) {
        return def;
    }

    public long getHeaderFieldDate(String name, long def) {
        return def;
    }

    public String getHeaderField(int n) {
        return null;
    }

    public String getHeaderFieldKey(int n) {
        return null;
    }

    public String getType() {
        return null;
    }

    public String getEncoding() {
        return null;
    }

    /**
     * -1 is HttpConnection's value for an unknown length, in line with a response that has no
     * body.
     */
    public long getLength() {
        return -1;
    }
}
