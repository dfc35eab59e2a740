package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.Writer;

/**
 * The write methods without an autoFlush flag all pass true.
 */
public abstract class ServletStreamWriter extends Writer {
    protected static final int defaultBufferSize = 8192;
    // Line separator string, read from the line.separator property.
    private static String lineSeparator = System.getProperty("line.separator");

    /**
     * Set by subclasses once buffered chars have reached the byte stream.
     */
    protected boolean flushed = false;

    protected ServletStreamWriter() {
        super();
    }

    /**
     * The lock object goes to Writer; ServletOutputStreamWriter passes its byte stream, so the
     * writer and the stream share one monitor.
     */
    protected ServletStreamWriter(Object lock) {
        super(lock);
    }

    /**
     * Writes a line separator.  The line separator string is defined by the
     * system property line.separator, and is not necessarily a single newline
     * character ('\n').
     *
     * @throws IOException If an I/O error occurs
     */
    public void newLine() throws IOException {
        write(lineSeparator, 0, lineSeparator.length(), true);
    }


    /**
     * Writes a String.
     *
     * @param s String to be written
     * @throws IOException If an I/O error occurs
     */
    public void write(String s) throws IOException {
        // A null string throws NullPointerException from s.length().
        write(s, 0, s.length(), true);
    }

    public void write(String s, int off, int len) throws IOException {
        write(s, off, len, true);
    }

    public void write(int c) throws IOException {
        write(c, true);
    }

    /**
     * Writes a portion of an array of characters.
     *
     * @param buf Buffer from which to write characters
     * @param off Starting offset
     * @param len Number of characters to write
     * @throws IOException If an I/O error occurs
     */
    public void write(char buf[], int off, int len) throws IOException {
        write(buf, off, len, true);
    }

    /**
     * Flush the output buffer to the stream.
     *
     * @throws IOException If an I/O error occurs
     */
    public abstract void flushBuffer() throws IOException;

    /**
     * Writes a line separator.  The line separator string is defined by the
     * system property line.separator, and is not necessarily a single newline
     * character ('\n').
     *
     * @throws IOException If an I/O error occurs
     */
    public void newLine(boolean autoFlush) throws IOException {
        write(lineSeparator, 0, lineSeparator.length(), autoFlush);
    }

    /**
     * Writes a String.
     *
     * @param s String to be written
     * @throws IOException If an I/O error occurs
     */
    public void write(String s, boolean autoFlush) throws IOException {
        write(s, 0, s.length(), autoFlush);
    }

    public abstract void write(int c, boolean autoFlush) throws IOException;

    /**
     * Writes a portion of an array of characters.
     *
     * @param buf Buffer from which to write characters
     * @param off Starting offset
     * @param len Number of characters to write
     * @throws IOException If an I/O error occurs
     */
    public abstract void write(char buf[], int off, int len, boolean autoFlush) throws IOException;

    /**
     * Writes a portion of a String.
     *
     * @param s   String to be written
     * @param off Offset from which to start writing characters
     * @param len Number of characters to write
     * @throws IOException If an I/O error occurs
     */

    public abstract void write(String s, int off, int len, boolean autoFlush) throws IOException;

    protected final int min(int a, int b) {
        if (a < b) return a;
        return b;
    }

    public abstract void clear() throws IOException;

    public abstract void clearBuffer() throws IOException;

    public abstract int getUsed();
}
