/*
 * Block that holds no data: duplicate makes another NullBlock with the same parent, stream and
 * bulk reads return empty buffers whatever relation, offset or length is asked for, isPersistent
 * is false, and removal notices from nodes are ignored.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.util.BufferInputStream;
import jeus.jms.common.util.MemoryBufferInputStream;

public class NullBlock extends Block {
    NullBlock(NodeParent parent, BlockHeader header) {
        super(parent, header);
    }

    AbstractBlock duplicate(BlockHeader header) {
        return new NullBlock(parent, header);
    }

    public BufferInputStream bufferedStream(RelationID relation, long offset, int length, int bufferSize) throws IOException {
        return new MemoryBufferInputStream(ByteBuffer.allocate(0));
    }

    public ByteBuffer bulkPacket(RelationID relation, long offset, int length) throws IOException {
        return ByteBuffer.allocate(0);
    }

    public boolean isPersistent() {
        return false;
    }

    public void removed(NodeAccess child) {
    }
}
