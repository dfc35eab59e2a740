/*
 * A BufferedOutputStream for log output whose ordinary flush() does nothing, so callers that flush
 * often do not force a write each time. Buffered bytes still reach the wrapped stream whenever the
 * buffer fills, as in BufferedOutputStream, and otherwise only through forcedFlush. Because
 * close() flushes through the overridden flush(), forcedFlush must be called before close or the
 * remaining bytes are lost.
 */
package jeus.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogBufferedOutputStream extends BufferedOutputStream {
    public LogBufferedOutputStream(OutputStream out) {
        super(out);
    }

    public LogBufferedOutputStream(OutputStream out, int bufferSize) {
        super(out, bufferSize);
    }

    // Ordinary flushes are ignored; buffered data is written only by forcedFlush().
    public void flush() throws IOException {
    }

    /**
     * Any error while flushing, including an IOException from the wrapped stream, is swallowed.
     */
    public void forcedFlush() {
        try {
            super.flush();
        } catch (Throwable ex) {
        }
    }
}
