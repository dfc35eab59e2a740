/*
 * Base for web-server output streams that write through an NIO StreamHandlerImpl. The constructor
 * installs NIO versions of the five output adaptors, all sharing the stream's httpHeader and
 * httpBody arrays. selectOutputAdaptor hands the current handler to the chosen adaptor, so
 * setStreamHandler must come first. finish drops the handler, and sendUrgentMessage writes a
 * pending message directly.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.impl.StreamHandlerImpl;
import jeus.servlet.engine.io.WebServerOutputStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer10;

public abstract class NIOWebServerOutputStream extends WebServerOutputStream {
    protected final static JeusLogger logger =
            (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");
    protected StreamHandlerImpl streamHandler = null;

    protected NIOWebServerOutputStream(int bufsize) {
        super(null, bufsize);
        // Runs after the superclass constructor, so the adaptors receive whatever arrays it left
        // in httpHeader and httpBody.
        initializeAdaptor();
    }

    protected void initializeAdaptor() {

        chunkedAdaptor = new NIOChunkedOutputAdaptor(this, httpHeader, httpBody);
        bufferedAdaptor = new NIOBufferedOutputAdaptor(this, httpHeader, httpBody);
        fullBufferedAdaptor = new NIOFullBufferedOutputAdaptor(this, httpHeader, httpBody);
        headAdaptor = new NIOHeadOutputAdaptor(this, httpHeader, httpBody);
        http09Adaptor = new NIOHttp09OutputAdaptor(this, httpHeader, httpBody);
    }

    public void selectOutputAdaptor() throws IOException {
        super.selectOutputAdaptor();
        // The handler is passed on at selection time; a later setStreamHandler does not reach the
        // adaptor until the next selection.
        adaptor.setStreamHandlerImpl(streamHandler);
    }

    public StreamHandlerImpl getStreamHandler() {
        return streamHandler;
    }

    public void setStreamHandler(StreamHandlerImpl streamHandler) {
        this.streamHandler = streamHandler;
    }

    public void finish() {
        super.finish();
        // Once the handler is dropped, sendUrgentMessage returns early until a new handler is set.
        streamHandler = null;
    }

    /*
     * Writes the pending urgent message directly through the stream handler.
     */
    public void sendUrgentMessage() {

        // Without a handler, the message stays pending instead of being cleared.
        if (urgentMessage == null || streamHandler == null) return;

        int msgLength = urgentMessage.length;
        if (msgLength > 0) {
            ByteBuffer buffer;

            try {
                buffer = streamHandler.createByteBuffer(msgLength);
                buffer.put(urgentMessage, 0, msgLength);
                streamHandler.write(buffer);
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_WebContainer10._10206_LEVEL))
                    logger.log(JeusMessage_WebContainer10._10206_LEVEL,
                            JeusMessage_WebContainer10._10206, streamHandler.toString(), t);
            }
        }
        // Cleared after a write attempt, even a failed one, or when the message is empty.
        urgentMessage = null;
    }

}
