/*
 * Read access to a record's stored bytes, as a buffered stream or as one buffer selected by
 * relation, offset and length, plus whether the backing is persistent.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.util.BufferInputStream;

public interface PersistentAccess {
    public boolean isPersistent();
    public BufferInputStream bufferedStream(RelationID relation, long offset, int length, int bufferSize) throws IOException;
    public ByteBuffer bulkPacket(RelationID relation, long offset, int length) throws IOException;
}
