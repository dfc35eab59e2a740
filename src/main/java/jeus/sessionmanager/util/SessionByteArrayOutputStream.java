package jeus.sessionmanager.util;

import java.io.ByteArrayOutputStream;

/**
 * A reusable byte buffer for serializing sessions. Its internal array is exposed without a copy,
 * and clear() gives back the memory of a buffer that grew past the limit.
 */
public class SessionByteArrayOutputStream extends ByteArrayOutputStream {
    private final int initialSize;
    private final int limitSize;

    public SessionByteArrayOutputStream(int initialSize, int limitSize) {
        super(initialSize);
        this.initialSize = initialSize;
        this.limitSize = limitSize;
    }

    /**
     * The internal array; only the first getCount() bytes are valid.
     */
    public byte[] getByteArray() {
        return buf;
    }

    public int getCount() {
        return count;
    }

    /**
     * Empties the stream, and shrinks it back to its initial size when it grew past the limit.
     */
    public synchronized void clear() {
        count = 0;
        if (buf.length > limitSize)
            buf = new byte[initialSize];
    }
}
