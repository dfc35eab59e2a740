/*
 * Factory that the IO layer uses to build the per-connection reader and writer for file transfer;
 * every reader it creates shares the session given at construction. The selector type chooses the
 * content buffer for the reader and the converter for the writer, and any other type throws a
 * RuntimeException.
 */
package jeus.server.filetransfer;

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

public class FileTransferMessageHandlerCreator implements StreamContentHandlerCreator {

    private FileTransferSession session;
    
    public FileTransferMessageHandlerCreator(FileTransferSession session) {
        this.session = session;
    }
    
    // selector type 1: non-blocking, 2: blocking, 3: blocking channel
    @Override
    public StreamContentReader createContentReader(StreamHandler endpoint, int selectorType) throws IOException {
        // Type 1 gets an NIOContentBuffer, 2 a BlockingContentBuffer and 3 a
        // BlockingChannelContentBuffer. Each call builds a new reader, so parse state is never
        // shared between readers.
        StreamContentBuffer buffer;
        switch (selectorType) {
        case 1:
            buffer = new NIOContentBuffer(endpoint, null);
            break;
        case 2:
            buffer = new BlockingContentBuffer(endpoint, null);
            break;
        case 3:
            buffer = new BlockingChannelContentBuffer(endpoint, null);
            break;
        default:
            throw new RuntimeException("invalid selectorType");
        }
        
        return new FileTransferMessageCreator(session, buffer);
    }

    @Override
    public StreamContentWriter createContentWriter(int selectorType, StreamHandler endpoint) {
        // Blocking-channel type 3 uses the same NIO converter as non-blocking type 1; only type 2
        // uses the byte-array blocking converter.
        switch (selectorType) {
        case 1:
        case 3:
            return new FileTransferMessageNioConverter();
        case 2:
            return new FileTransferMessageBlockingConverter();
        default:
            throw new RuntimeException("invalid selectorType");
        }
    }

    @Override
    public TimeoutAction createTimeoutAction() {
        // Returns null, so no timeout action is supplied.
        return null;
    }

    @Override
    public ByteBuffer createByteBuffer(int capacity) {
        // Plain ByteBuffers come from the heap, while createBuffer below hands out direct Buffers.
        return ByteBuffer.allocate(capacity);
    }

    @Override
    public Buffer createBuffer(int capacity) {
        return Buffer.allocateDirect(capacity);
    }

}
