/*
 * Builds the per-connection reader and writer for the class transfer protocol, choosing the
 * implementation from the selector type code.
 */
package jeus.ejb.webserver;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.io.impl.blocking.protocol.message.BlockingContentBuffer;
import jeus.io.impl.blockingChannel.protocol.message.BlockingChannelContentBuffer;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;

public class ClassFTPMessageHandlerCreator implements StreamContentHandlerCreator {


    public StreamContentReader createContentReader(StreamHandler endpoint, int selectorType) throws IOException {
        StreamContentBuffer buffer = null; 
        // Codes: 1 is NIO, 2 is blocking, 3 is blocking channel. Any other value raises a
        // RuntimeException.
        switch (selectorType) {
            case 2: // blocking
                buffer = new BlockingContentBuffer(endpoint, null);
                break;
            case 1: // NIO
                buffer = new NIOContentBuffer(endpoint, null);
                break;
            case 3: // blocking channel
                buffer = new BlockingChannelContentBuffer(endpoint, null);
                break;
            default:
                throw new RuntimeException("Invalid selectorType");
        }
        return new ClassFTPMessageCreator(endpoint, buffer);
    }

    public StreamContentWriter createContentWriter(int selectorType, StreamHandler endpoint) {

        // Blocking connections get the converter that copies data into byte arrays. NIO and
        // blocking channel connections share the converter that hands over buffers.
        switch (selectorType) {
            case 1: // NIO
            	return new ClassFTPMessageNioConverter();
            case 2: // blocking
                return new ClassFTPMessageBlockingConverter();
            case 3: // blocking channel
            	return new ClassFTPMessageNioConverter();
            default:
                throw new RuntimeException("Invalid selectorType");
        }
    }

    /**
     * Null means no timeout action is supplied.
     */
    public TimeoutAction createTimeoutAction() {
        return null;
    }

    public ByteBuffer createByteBuffer(int size) {
        return ByteBuffer.allocate(size);
    }

    /**
     * Unlike createByteBuffer, this allocates direct memory.
     */
    public Buffer createBuffer(int size) {
        return Buffer.allocateDirect(size);
    }
}
