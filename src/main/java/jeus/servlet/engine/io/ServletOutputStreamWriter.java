package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Buffers characters and converts them to bytes with ctb only when passing them to the underlying
 * stream.
 */
public final class ServletOutputStreamWriter extends ServletStreamWriter {

    private char cb[];
    private int nChars, nextChar;
    private CharsetEncoder ctb;
    private WebServerOutputStream out;
    private String encoding;
    private boolean closed;

    public ServletOutputStreamWriter(WebServerOutputStream out) {
        super(out);
        if (out == null) {
            throw new NullPointerException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer2._3735));
        }
        this.encoding = null; /* special value representing default encoding */
        this.out = out;

        this.cb = new char[defaultBufferSize];
        this.nextChar = 0;
        this.nChars = defaultBufferSize;
        this.closed = false;
    }

    /**
     * Grows the buffer to at least size, with a minimum of defaultBufferSize, and keeps any chars
     * already buffered. It never shrinks.
     */
    public void jspInit(int size) {
        if (size < defaultBufferSize)
            size = defaultBufferSize;
        if (cb.length >= size)
            return;

        char[] tmp = new char[size];
        if (nextChar > 0)
            System.arraycopy(cb, 0, tmp, 0, nextChar);
        cb = tmp;
        nChars = size;
    }

    /**
     * Drops buffered chars and reopens the writer. Clearing flushed lets setEncoding take effect
     * again.
     */
    void reset() {
        this.nextChar = 0;
        this.flushed = false;
        this.closed = false;
    }

    /**
     * Returns the name of the character encoding set on this writer,
     * or <code>null</code> for the default encoding.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String enc) throws UnsupportedEncodingException {
        // Once bytes have been sent, they were already converted with the old encoding, so the
        // change is ignored.
        if (flushed)
            return;

        if (ctb != null) {
            if (enc == null && encoding == null)
                return;
            if (enc != null && enc.equals(encoding))
                return;
        }

        // An unknown name throws before either field is assigned, so the previous converter and
        // encoding stay in place.
        try {
            ctb = (enc == null ? Charset.defaultCharset() : Charset.forName(enc)).newEncoder()
                    .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(enc);
        }

        encoding = enc;
        return;
    }

    private final void bufferOverflow() throws IOException {
        throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3512));
    }

    private void ensureOpen() throws IOException {
        if (closed)
            throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3736));
    }

    /**
     * Flushes the output buffer to the underlying byte stream, without flushing
     * the byte stream itself.
     */
    public void flushBuffer() throws IOException {
        synchronized (lock) {
            if (closed) return;

            if (nextChar == 0) return;

            out.write(cb, 0, nextChar, ctb);

            nextChar = 0;
            flushed = true;
        }
    }

    public void write(int c, boolean autoFlush) throws IOException {
        synchronized (lock) {
            if (closed) return;

            // Without autoFlush, a full buffer is an error instead of being written out.
            if (nextChar >= nChars)
                if (autoFlush)
                    flushBuffer();
                else
                    bufferOverflow();

            cb[nextChar++] = (char) c;
        }
    }

    public void write(char cbuf[], int off, int len, boolean autoFlush) throws IOException {
        synchronized (lock) {
            if (closed) return;

            if ((off < 0) || (off > cbuf.length) || (len < 0) ||
                    ((off + len) > cbuf.length) || ((off + len) < 0)) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return;
            }

            // A chunk at least as large as the buffer bypasses it. Without autoFlush,
            // bufferOverflow throws first, so the direct write never happens.
            if (len >= nChars) {
            /* If the request length exceeds the size of the output buffer,
               flush the buffer and then write the data directly. */
                if (autoFlush)
                    flushBuffer();
                else
                    bufferOverflow();
                out.write(cbuf, off, len, ctb);
                return;
            }

            int b = off, t = off + len;
            while (b < t) {
                int d = min(nChars - nextChar, t - b);
                System.arraycopy(cbuf, b, cb, nextChar, d);
                b += d;
                nextChar += d;
                if (nextChar >= nChars)
                    if (autoFlush)
                        flushBuffer();
                    else
                        bufferOverflow();
            }
        }
    }

    /**
     * Writes a portion of a String.
     *
     * @param s   String to be written
     * @param off Offset from which to start writing characters
     * @param len Number of characters to write
     * @exception IOException  If an I/O error occurs
     */
    public void write(String s, int off, int len, boolean autoFlush) throws IOException {
        synchronized (lock) {
            if (closed) return;

            // There is no bounds check here; a bad off or len fails inside String.getChars.
            int b = off, t = off + len;
            while (b < t) {
                int d = min(nChars - nextChar, t - b);
                s.getChars(b, b + d, cb, nextChar);
                b += d;
                nextChar += d;
                if (nextChar >= nChars)
                    if (autoFlush)
                        flushBuffer();
                    else
                        bufferOverflow();
            }
        }
    }

    /**
     * Flushes the stream.  If the stream has saved any characters from the
     * various write() methods in a buffer, write them immediately to their
     * intended destination.  Then, if that destination is another character or
     * byte stream, flush it.  Thus one flush() invocation will flush all the
     * buffers in a chain of Writers and OutputStreams.
     *
     * @exception IOException  If an I/O error occurs
     */
    public void flush() throws IOException {
        synchronized (lock) {
            if (!closed) {
                flushBuffer();
                out.flush();
            }
        }
    }

    /**
     * Flushes and closes the stream.
     *
     * @exception IOException  If an I/O error occurs
     */
    public void close() throws IOException {
        synchronized (lock) {
            if (closed) return;
            // The flush comes first so buffered chars reach the stream before it closes. If it
            // throws, closed stays false.
            flushBuffer();
            out.close();
            closed = true;
        }
    }


    public void unclose() {
        closed = false;
        out.unclose();
    }

    /**
     * Clears (empties) the buffer of any saved content.
     */
    public void clear() throws IOException {
        synchronized (lock) {
            if (closed) return;
            try {
                // Here a reset refused by the stream becomes an IOException; clearBuffer below
                // ignores it and still drops the buffered chars.
                out.resetContent();
            } catch (IllegalStateException ise) {
                throw new IOException(ise.getMessage());
            }
            nextChar = 0;
        }
    }

    /**    
     * Clears (empties) the buffer of any saved content.
     */
    public void clearBuffer() throws IOException {
        synchronized (lock) {
            if (closed) return;
            try {
                out.resetContent();
            } catch (IllegalStateException ise) {
            }
            nextChar = 0;
        }
    }

    /**
     * Returns the number of characters currently buffered.
     */
    public int getUsed() {
        return nextChar;
    }
}
