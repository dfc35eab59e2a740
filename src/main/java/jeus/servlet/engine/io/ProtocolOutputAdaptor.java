/*
 * Buffers a servlet response body in a byte array whose first webServerHeaderSize bytes are kept
 * free for a web-server header, and enforces an optional content-length limit. Each write runs
 * beforeWrite (cut to the remaining limit, or 0 once closed), then prepareBuffer (the subclass
 * makes room and reports how many bytes fit), copies into httpBody at bufferCount, and finally
 * calls afterWrite, which counts the bytes and closes the buffer when the limit is met. Subclasses
 * supply buffer preparation, header writing, reset and the real flush. The owning
 * WebServerOutputStream gets sendUrgentMessage before the first commit and whenever the body
 * buffer is swapped.
 */
package jeus.servlet.engine.io;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;

import jeus.io.impl.StreamHandlerImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public abstract class ProtocolOutputAdaptor {
    protected final static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.engine");

    protected OutputStream out;
    protected byte[] httpHeader;
    protected byte[] httpBody;
    /**
     * Body buffer given to the constructor; finish puts it back after setBodyBuffer has swapped in
     * another.
     */
    private byte[] initHttpBody;
    protected int bufferSize;
    /**
     * Header and body positions start at webServerHeaderSize, not 0, so the prefix stays free; for
     * example, with a 4-byte prefix an empty buffer has bufferCount 4.
     */
    protected int webServerHeaderSize;
    protected int headerCount;
    protected int bufferCount;
    protected WebServerOutputStream webServer = null;
    protected boolean committed = false;
    protected boolean bufferClosed = false;
    /**
     * -1 means no limit; otherwise this is the most body bytes accepted, tracked in contentCount.
     */
    protected int maxContentLength;
    protected int contentCount;
    protected StreamHandlerImpl streamHandler;

    protected ProtocolOutputAdaptor(OutputStream out,WebServerOutputStream outs,
                                    byte[] header, byte[] body) {
        this.out = out;
        this.webServer = outs;
        this.httpHeader = header;
        this.httpBody = body;
        this.initHttpBody = body;
        this.webServerHeaderSize = outs.getWebServerHeaderSize();
        this.headerCount = this.webServerHeaderSize;
        this.bufferCount = this.webServerHeaderSize;
        this.bufferSize = this.httpBody.length;
        this.committed = false;
        this.bufferClosed = false;
        this.maxContentLength = -1;
    }

    void setOutputStream(OutputStream out) {
        this.out = out;
    }

    public void setStreamHandlerImpl(StreamHandlerImpl streamHandler){
        this.streamHandler = streamHandler;
    }

    public void setBodyBuffer(byte[] body) {
        this.httpBody = body;
        this.bufferSize = body.length;
        this.headerCount = webServerHeaderSize;
        this.bufferCount = webServerHeaderSize;
        webServer.sendUrgentMessage();
    }

    /**
     * True only while nothing is committed and neither position has moved past the reserved
     * prefix.
     */
    boolean isEmpty() {
        return(!committed &&
                bufferCount <= webServerHeaderSize &&
                headerCount <= webServerHeaderSize);
    }

    protected int getBufferSize() {
        return bufferSize;
    }

    public int getHttpHeaderSize() {
        return headerCount - webServerHeaderSize;
    }

    void setMaxContentLength(int value) {
        maxContentLength = value;
    }

    void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    protected int getContentCount() {
        return contentCount;
    }

    protected abstract void reset() throws IllegalStateException;
    protected abstract void resetContent() throws IllegalStateException;
    public abstract boolean internalFlush(boolean reset, boolean progress) throws IOException;

    /**
     * Before the first commit the web server stream is notified, then the subclass does the flush.
     */
    protected boolean flush(boolean reset, boolean progress) throws IOException {
        if (!committed) {
            webServer.sendUrgentMessage();
        }
        return internalFlush(reset, progress);
    }

    /**
     * Returns how many of len bytes may be written: 0 once the buffer is closed, otherwise len cut
     * to what the limit leaves. For example, a limit of 100 with 90 already counted turns len 20
     * into 10. A null body buffer is an I/O error.
     */
    protected final int beforeWrite(int len) throws IOException {
        if (bufferClosed) {
            return 0;
        }
        if (maxContentLength >= 0) {
            int diff = maxContentLength - contentCount;
            len = len > diff ? diff : len;
        }
        if (httpBody == null) {
            throw new IOException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3468));
        }
        return len;
    }

    /**
     * When the count reaches the limit exactly, an uncommitted response is flushed with reset true
     * and the buffer is closed, so later writes get 0 from beforeWrite.
     */
    protected final void afterWrite(int count) throws IOException {
        contentCount += count;
        if (maxContentLength >= 0 && maxContentLength == contentCount) {
            if (!committed) {
                flush(true, false);
            }
            bufferClosed = true;
        }
    }

    /**
     * afterWrite runs from finally, so a failure in prepareBuffer still records a count, which is
     * 0 in that case.
     */
    final void write(int i) throws IOException {
        int writtenBytes = 0;
        try {
            int max = beforeWrite(1);
            if (max == 0) {
                return;
            }

            prepareBuffer(1, 1);
            httpBody[bufferCount++] = (byte)i;
            writtenBytes = 1;
        } finally {
            afterWrite(writtenBytes);
        }
    }

    final void write(byte[] b, int off, int len) throws IOException {
        if (len < 0) {
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer2._3450));
        }
        int writtenBytes = 0;
        try {
            int max = beforeWrite(len);
            // Copies in chunks, since prepareBuffer may flush and report a smaller window; each
            // chunk is also capped by max.
            while (len > 0 && max > 0) {
                int currentMax = prepareBuffer(1, max);
                int currentLen = len > currentMax ? currentMax : len;

                System.arraycopy(b, off, httpBody, bufferCount, currentLen);

                len -= currentLen;
                max -= currentLen;
                off += currentLen;

                if (max < 0) {
                    bufferCount += (currentLen + max);
                    writtenBytes += (currentLen + max);
                    break;
                }
                bufferCount += currentLen;
                writtenBytes += currentLen;
            }
        } finally {
            afterWrite(writtenBytes);
        }
    }

    final void write(
            char[] cbuf, int off, int len, CharsetEncoder ctb)
            throws IOException {
        // Worst-case byte size for the limit check; for example, an encoder with at most 3 bytes
        // per char and len 10 asks beforeWrite for 30. The reset clears encoder state left from an
        // earlier call.
        int maxBytesPerChar = (int) Math.ceil(ctb.maxBytesPerChar());
        ctb.reset();
        int temp = maxBytesPerChar * len;
        int ci = off;
        int end = off+len;
        int writtenBytesCount = 0;

        try {
            int max = beforeWrite(temp);
            if (max == 0) {
                return;
            }
            int n = 0;

            while (len > 0 && max > 0) {
                int currentMax = prepareBuffer(maxBytesPerChar, max);
                // Both wraps keep array indexes as positions, so in.position() is an index into
                // cbuf and n is out.position() minus bufferCount.
                CharBuffer in = CharBuffer.wrap(cbuf, ci, len);
                ByteBuffer out = ByteBuffer.wrap(httpBody, bufferCount, currentMax);
                CoderResult result = ctb.encode(in, out, true);
                // No overflow means all input was consumed, so the encoder is flushed into the
                // same byte window.
                if (!result.isOverflow()) {
                    ctb.flush(out);
                    n = out.position() - bufferCount;
                    ci = end;
                } else {
                    int nci = in.position();
                    // An overflow that consumed no character would repeat forever, so it is raised
                    // as a conversion error.
                    if (nci == ci) {
                        throw new CharConversionException(ErrorMsgManager.getLocalizedString(
                                JeusMessage_WebContainer2._3734));
                    }
                    ci = nci;
                    n = out.position() - bufferCount;
                }

                max -= n;

                if (max < 0) {
                    bufferCount += (n + max);
                    writtenBytesCount += (n + max);
                    break;
                }
                writtenBytesCount += n;
                bufferCount += n;
                len = end - ci;
            }
        } finally {
            afterWrite(writtenBytesCount);
        }
    }

    abstract protected void writeHeader() throws IOException;
    abstract protected int prepareBuffer(int bytesPerUnit, int max)
            throws IOException;

    boolean isCommitted() {
        return committed;
    }

    void closeBuffer() {
        bufferClosed = true;
    }

    void uncloseBuffer() {
        bufferClosed = false;
    }

    /**
     * Returns to the constructed state: uncommitted, open, no limit, and the original body buffer
     * with counts reset.
     */
    protected void finish() {
        committed = false;
        bufferClosed = false;
        contentCount = 0;
        maxContentLength = -1;
        setBodyBuffer(initHttpBody);
    }

    public int getBufferCount() {
        return bufferCount;
    }
}
