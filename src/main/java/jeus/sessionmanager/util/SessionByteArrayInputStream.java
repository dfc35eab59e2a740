package jeus.sessionmanager.util;

import java.io.ByteArrayInputStream;

/**
 * Reads serialized session content out of a part of a byte array without copying it.
 */
public class SessionByteArrayInputStream extends ByteArrayInputStream {

    public SessionByteArrayInputStream(byte[] buf) {
        super(buf);
    }

    public SessionByteArrayInputStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }

    /**
     * The position of the next byte in the underlying array.
     */
    public int getPosition() {
        return pos;
    }
}
