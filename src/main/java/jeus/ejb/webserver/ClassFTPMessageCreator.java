/*
 * Reads class transfer requests as frames made of a 4-byte opcode, a 4-byte length and that many
 * bytes of request path, and returns the path as a String. readState survives between calls, so a
 * frame that arrives in pieces is resumed where reading stopped.
 */
package jeus.ejb.webserver;

import java.io.IOException;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.util.cnet.classftp.ClassFTPProtocol;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;

public class ClassFTPMessageCreator implements StreamContentReader, ClassFTPProtocol {

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.webserver");

    /** The longest request URI taken, far above any file path that a file system opens. */
    static final int MAX_REQUEST_LENGTH = 0x10000;

    private StreamHandler          streamHandler;

    private StreamContentBuffer   buffer;

    /**
     * Even states size the buffer for the next field; odd states wait for that field to arrive.
     */
    private int                         readState = 0;

    public ClassFTPMessageCreator(StreamHandler streamHandler, StreamContentBuffer buffer) {
        this.streamHandler = streamHandler;
        this.buffer = buffer;
    }

    @Override
    public Object readMessage() throws Exception {
        boolean bufferReady = true;
        int length = 0;
        // When readBuffer reports the field incomplete, continue ends the loop, the method returns
        // null and readState keeps the position for the next call.
        while (bufferReady && !streamHandler.isClosed()) {
            switch (readState) {
                // The cases fall through on purpose, so a complete frame is read in a single call.
                case 0:
                    buffer.resetBuffer(4);
                    readState = 1;
                case 1:
                    if (!(bufferReady = buffer.readBuffer()))
                        continue;

                    int opcode = buffer.readIntFromBuffer();

                    // FTP request opcode
                    if (opcode == 0x04230001) {
                        readState = 2;
                    } else {
                        readState = 0;
                        throw new WebServerException("Invalid opcode : 0x" + Integer.toHexString(opcode));
                    }
                case 2:
                    buffer.resetBuffer(4);
                    readState = 3;
                case 3:
                    if (!(bufferReady = buffer.readBuffer()))
                        continue;

                    length = buffer.readIntFromBuffer();
                    // Accepts 1 to 65536 bytes. A zero, negative or larger length resets the state
                    // and raises an error.
                    if (length <= 0 || length > MAX_REQUEST_LENGTH) {
                        readState = 0;
                        throw new WebServerException("Invalid payload length : " + length);
                    }
                    readState = 4;
                case 4:
                    buffer.resetBuffer(length);
                    readState = 5;
                case 5:
                    if (!(bufferReady = buffer.readBuffer()))
                        continue;

                    // Decoded with the platform default charset.
                    String requestURI = new String(buffer.readByteArrayFromBuffer());

                    if (logger.isLoggable(JeusMessage_EJB10._6352_LEVEL)) {
                        logger
                                .logp(JeusMessage_EJB10._6352_LEVEL, "HttpRequestHandler", "processRequest",
                                        JeusMessage_EJB10._6352, requestURI);
                    }
                    readState = 0;

                    return requestURI;
            }

        }

        return null;
    }

    public void close() {
        buffer.close();
    }

    public void eventOccurred(NIOStreamHandler.SELECTION_KEY_EVENT event) {
    }

    public Object getPiggybackData(byte[] data) throws IOException {
        return null;
    }

}
