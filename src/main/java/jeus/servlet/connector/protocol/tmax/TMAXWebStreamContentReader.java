/*
 * Reads one framed message at a time from a stream using a resumable state machine. It takes the
 * header length from the dispatcher config and fills the buffer with that many bytes, then asks
 * the config for the body length based on those header bytes and fills the buffer again. Finally
 * it packs the header, the body and the path fields into a TMAXMessage. readState, header and body
 * live in fields, so when a buffer read returns false, readMessage returns null and the next call
 * picks up at the same step; close puts the machine back at step 1.
 */
package jeus.servlet.connector.protocol.tmax;

import java.io.IOException;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.impl.StreamHandlerImpl;
import jeus.servlet.connector.WebStreamContentReader;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxHeaderVer4;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.util.message.JeusMessage_WebContainer10;

public class TMAXWebStreamContentReader extends WebStreamContentReader implements TMAXMessageConstant {
    private TCPDispatcherConfig dispatcherConfig;

    /**
     * Holds the header bytes from step 3 until step 7 uses them; body works the same way from step
     * 6.
     */
    private byte[] header;
    private byte[] body;

    // 1: init, 2: read header bytes, 3: take header, 4: body size, 5: read body bytes, 6: take body, 7: build message
    private int readState = 1;

    public TMAXWebStreamContentReader(StreamHandlerImpl streamHandler, StreamContentBuffer buffer, TCPDispatcherConfig dispatcherConfig) {
        super(streamHandler, buffer);
        this.dispatcherConfig = dispatcherConfig;
    }

    /**
     * Only TMAX_HEADER_SIZE is read from this object, so the header length stored in the message
     * comes from the version-4 header type and not from dispatcherConfig.getHeaderLength().
     */
    TmaxHeader tmaxHeader = new TmaxHeaderVer4();    // for making TMAX message

    /**
     * Each loop pass runs one step and moves readState on, so one call can run steps 1 to 7 and
     * return a message. It returns null when the handler is closed or a buffer read returns false,
     * and a later call then resumes at the same step.
     */
    public Object readMessage() throws Exception {
        boolean motor = true;
        IOException ie;
        int headerLen;
        int bodyLen;
        TMAXMessage message;

        while (true) {
            try {
                // motor is false only after readBuffer returned false; readState is still 2 or 5
                // at that point, so the next call retries the same read.
                if (isClosed() || !motor)	break;

                switch(readState) {
                    case 1:
                        headerLen = dispatcherConfig.getHeaderLength();

                        // A length of zero or less cannot frame a header, so this throws instead
                        // of resetting the buffer to an empty read.
                        if(headerLen>0) {
                            buffer.resetBuffer(headerLen);
                            readState = 2;

                            header = null;
                        }
                        else {
                            ie = new IOException("failed to read a message");

                            if (logger.isLoggable(JeusMessage_WebContainer10._10203_LEVEL)) {
                                logger.log(JeusMessage_WebContainer10._10203_LEVEL, JeusMessage_WebContainer10._10203, new Object[]{streamHandler.toString(),String.valueOf(headerLen)}, ie);
                            }

                            throw ie;
                        }

                        break;
                    case 2:
                        motor = buffer.readBuffer();
                        if(motor) readState = 3;
                        break;
                    case 3:
                        header =  buffer.readByteArrayFromBuffer();

                        readState = 4;
                        break;
                    case 4:
                        // The body length is derived from the header bytes just read, so it
                        // differs per message; a result of 0 or less ends in an IOException.
                        bodyLen = dispatcherConfig.getBodyLength(header);

                        if(bodyLen>0) {
                            buffer.resetBuffer(bodyLen);
                            readState = 5;

                            body = null;
                        } else {
                            ie = new IOException("failed to read a message");

                            if (logger.isLoggable(JeusMessage_WebContainer10._10204_LEVEL)) {
                                logger.log(JeusMessage_WebContainer10._10204_LEVEL, JeusMessage_WebContainer10._10204, new Object[]{streamHandler.toString(),String.valueOf(bodyLen)}, ie);
                            }

                            throw ie;
                        }

                        break;
                    case 5:
                        motor = buffer.readBuffer();
                        if(motor) readState = 6;
                        break;
                    case 6:
                        body =  buffer.readByteArrayFromBuffer();

                        readState = 7;
                        break;
                    case 7:
                        message = new TMAXMessage();
                        message.setHeader(header);
                        message.setBody(body);
                        message.setHeaderLength(tmaxHeader.TMAX_HEADER_SIZE());
                        // The body length is derived again from the same header bytes, so it gives
                        // the same value step 4 sized the buffer with.
                        message.setContentLength(dispatcherConfig.getBodyLength(header));
                        message.setContextPath(dispatcherConfig.getContextPath(header));
                        message.setServletPath(dispatcherConfig.getServletPath(header));
                        message.setPathInfo(dispatcherConfig.getPathInfo(header));

                        // Clearing the fields and going back to step 1 means the next call starts
                        // a new message and holds no references to this one's arrays.
                        header = null;
                        body = null;
                        readState = 1;

                        return message;

                    default:
                        ie = new IOException("failed to read a message");

                        if (logger.isLoggable(JeusMessage_WebContainer10._10205_LEVEL)) {
                            logger.log(JeusMessage_WebContainer10._10205_LEVEL, JeusMessage_WebContainer10._10205, new Object[]{streamHandler.toString(),String.valueOf(readState)}, ie);
                        }

                        throw ie;
                }
            } catch(Exception e) {
                throw e;
            }
        }

        return null;
    }

    /**
     * Drops any half-read header or body and resets to step 1, so a partial message is discarded
     * rather than resumed.
     */
    public void close() {
        super.close();

        dispatcherConfig = null;
        header = body = null;

        readState = 1;
    }

}
