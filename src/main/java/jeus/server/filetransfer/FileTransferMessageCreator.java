/*
 * Parses incoming file-transfer requests incrementally. Each readMessage call consumes the bytes
 * that are available and returns a finished Operation, or null when more input is needed. Its
 * place is kept across calls in bufferState, readState and currentOperation. The first message on
 * a connection is always parsed as LOGIN without an opcode. After that, each message is a 4-byte
 * opcode followed by data frames whose lengths the operation itself announces.
 */
package jeus.server.filetransfer;

import java.io.IOException;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentReader;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.server.filetransfer.operation.FileTransferOPcode;
import jeus.server.filetransfer.operation.Operation;
import jeus.server.filetransfer.operation.OperationFactory;

public class FileTransferMessageCreator implements StreamContentReader {

    /**
     * RESET_BUFFER means the next frame still needs a fresh buffer of its length; FILL_BUFFER
     * means a frame is partly read and reading should resume without resetting.
     */
    private static final int RESET_BUFFER = 0;
    private static final int FILL_BUFFER = 1;
    
    /**
     * READ_OPCODE waits for a 4-byte opcode; READ_DATA reads the data frames of currentOperation.
     */
    private static final int READ_OPCODE = 10;
    private static final int READ_DATA = 11;
    
    private FileTransferSession session;
    private StreamContentBuffer buffer;
    
    private Operation currentOperation = null;
    private int bufferState = RESET_BUFFER;
    private boolean logined = false;
    private int readState = READ_OPCODE;
    
    public FileTransferMessageCreator(FileTransferSession session, StreamContentBuffer buffer) {
        this.session = session;
        this.buffer = buffer;
    }
    
    @Override
    public Operation readMessage() throws IOException {
        // Until login completes, no opcode is read: the first bytes go straight into LOGIN's data
        // frames, and null is returned until they are all present.
        if (!logined) {
            Operation loginOperation = OperationFactory.getOperation(session, FileTransferOPcode.LOGIN);
            if (!readData(loginOperation))
                return null;
            
            logined = true;
            readState = READ_OPCODE;
            
            return loginOperation;
        }
        
        Operation operation;
        switch (readState) {
        // Falls through, so once an opcode is decoded its data is read in the same call.
        case READ_OPCODE:            
            operation = readOperation();
            if (operation == null)
                return null;
            
            currentOperation = operation;
            readState = READ_DATA;
        case READ_DATA:
            break;
        default:
            return null;
        }
        
        operation = currentOperation;
        if (!readData(operation))
            return null;
        
        // A chained operation skips the opcode stage, and the next call reads its frames. When
        // there is no next operation, parsing returns to opcodes and the session's current
        // operation is cleared.
        Operation nextOperation = operation.nextOperation();
        if (nextOperation != null) {
            currentOperation = nextOperation;
        } else {
            readState = READ_OPCODE;
            session.nullifyCurrentOperation();
        }
        
        return operation;
    }
    
    private Operation readOperation() throws IOException {
        int opcode = 0;
        
        switch (bufferState) {
        case RESET_BUFFER:
            // Falls through so the new 4-byte buffer starts filling at once. If too few bytes
            // arrive, bufferState stays FILL_BUFFER and the next call resumes the same buffer.
            buffer.resetBuffer(4);
            bufferState = FILL_BUFFER;
        case FILL_BUFFER:
            boolean bufferReady = buffer.readBuffer();
            if (!bufferReady)
                return null;
            bufferState = RESET_BUFFER;
            opcode = buffer.readIntFromBuffer();
        }
        
        return OperationFactory.getOperation(session, opcode);
    }
    
    private boolean readData(Operation operation) throws IOException {
        int bufferSize;
        // one operation may expect multiple data frames
        while (operation.hasNextData()) {
            // Each frame is sized by the operation itself, so later frame lengths can depend on
            // what earlier frames contained.
            bufferSize = operation.getNextDataLength();
            
            switch (bufferState) {
            case RESET_BUFFER:
                buffer.resetBuffer(bufferSize);
                bufferState = FILL_BUFFER;
            case FILL_BUFFER:
                break;
            default:
                continue;
            }
            
            boolean bufferReady = buffer.readBuffer();
            // Returning false keeps bufferState at FILL_BUFFER. For example, if a 20-byte frame
            // has 12 bytes so far, the next call skips the reset and keeps filling the same
            // buffer.
            if (!bufferReady)
                return false;
            
            operation.parseData(buffer.readByteArrayFromBuffer());
            // Resetting after each parsed frame makes the next iteration size the buffer for the
            // following frame.
            bufferState = RESET_BUFFER;
        }
        
        return true;
    }
    
    @Override
    public void eventOccurred(NIOStreamHandler.SELECTION_KEY_EVENT event) {
    }

    @Override
    public void close() {
        buffer.close();
    }

    @Override
    public Object getPiggybackData(byte[] piggyback) throws IOException {
        return null;
    }

}
