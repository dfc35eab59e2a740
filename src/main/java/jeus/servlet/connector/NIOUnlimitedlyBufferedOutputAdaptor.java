/*
 * Flushes a fully buffered servlet response over an NIO connection, taking one of two paths
 * depending on whether the request is in blocking mode. In blocking mode it first waits until the
 * content reader reports blocking as enabled. It then writes header and body through the inherited
 * stream, re-registers the stream handler and clears the reader's blocking and processing flags.
 * In non-blocking mode, header and body are copied into one buffer from the stream handler,
 * written in a single call, and read interest is added back. Only the last flush sends bytes, and
 * an IOException on either path uncommits and rewinds the buffers before it is rethrown.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.servlet.connector.protocol.http.HTTPWebStreamContentReader;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.io.UnlimitedlyBufferedOutputAdaptor;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * It supports UnlimitedlyBufferedOutputAdaptor over NIO channel.
 *
 * @see UnlimitedlyBufferedOutputAdaptor
 */
public class NIOUnlimitedlyBufferedOutputAdaptor extends UnlimitedlyBufferedOutputAdaptor {

    public NIOUnlimitedlyBufferedOutputAdaptor(NIOWebServerOutputStream webServer, byte[] header, byte[] body) {
        // No OutputStream is handed to the parent here; the NIO output stream is passed only as
        // the web-server side.
        super(null, webServer, header, body);
    }

    /**
     * Returns true only after a last flush in blocking mode; the non-blocking path returns false
     * even after writing the whole response.
     */
    public boolean internalFlush(boolean reset, boolean lastFlush) throws IOException {

        HttpServletRequestImpl request = webServer.getRequest();
        if (request.isBlockingMode()) { // if blocking reader context
            // TODO - must release after an interval of time
            while (!((HTTPWebStreamContentReader) streamHandler.getContentReader()).isBlockingEnabled()) {
                try {
                    // just convert to blocking for accepting data while
                    // processing the request(in container).
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before converting to InterruptedIOException, so
                    // callers still see the interrupt while the method keeps its IOException
                    // signature.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }

            try {
                if (lastFlush) {
                    writeHeader();
                    writeContentLength();

                    // The length passed is header plus body bytes, where headerCount already
                    // includes the reserved web-server header area at the front of httpHeader.
                    webServer.setWebServerHeader(lastFlush, bufferCount + headerCount, 0, httpHeader);
                    out.write(httpHeader, 0, headerCount);
                    out.write(httpBody, 0, bufferCount);
                    out.flush();
                    // Set only after flush succeeds; if a write throws, the catch below clears it
                    // again.
                    committed = true;

                    if (logger.isLoggable(JeusMessage_WebContainer2._3274_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3274_LEVEL, JeusMessage_WebContainer2._3274,
                                new String[]{new String("OutputAdaptor::" + this.hashCode())},
                                new Exception("servlet response committed"));
                    }

                    try {
                        // Once the full response is out, the handler is registered again and the
                        // reader leaves blocking and processing mode. Failures here are only
                        // printed, so the method still returns true.
                        this.streamHandler.register();
                        HTTPWebStreamContentReader reader = (HTTPWebStreamContentReader) streamHandler.getContentReader();
                        reader.setBlockingEnabled(false);
                        reader.setProcessing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                } else if (reset) {
                    writeHeader();
                    committed = true;
                    if (logger.isLoggable(JeusMessage_WebContainer2._3274_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3274_LEVEL, JeusMessage_WebContainer2._3274,
                                new String[]{new String("OutputAdaptor::" + this.hashCode())},
                                new Exception("servlet response committed"));
                    }
                    // In this mode the header is only built into httpHeader; nothing reaches the
                    // channel until the last flush.
                    return false; // no data to be send in nio mode.
                } else {
                    committed = true;
                    if (logger.isLoggable(JeusMessage_WebContainer2._3274_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3274_LEVEL, JeusMessage_WebContainer2._3274,
                                new String[]{new String("OutputAdaptor::" + this.hashCode())},
                                new Exception("servlet response committed"));
                    }
                    return false; // no data to be send in nio mode.
                }
            } catch (IOException ioe) {
                // Committed must be cleared first because reset() throws IllegalStateException
                // while it is true; reset() then rewinds both counters so the response can be
                // rebuilt.
                committed = false;
                reset();
                throw ioe;
            }

        } else {
            try {
                if (lastFlush) {
                    writeHeader();
                    writeContentLength();

                    webServer.setWebServerHeader(lastFlush, bufferCount + headerCount, 0, httpHeader);

                    int writeTotalSize = 0;
                    ByteBuffer buffer = null;

                    // The buffer is sized exactly for header plus body, e.g. 200 header bytes and
                    // 1000 body bytes give a 1200-byte buffer.
                    writeTotalSize = headerCount;
                    writeTotalSize += bufferCount;
                    buffer = streamHandler.createByteBuffer(writeTotalSize);
                    buffer.put(httpHeader, 0, headerCount);
                    buffer.put(httpBody, 0, bufferCount);

                    streamHandler.write(buffer);

                    committed = true;

                    if (logger.isLoggable(JeusMessage_WebContainer2._3274_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3274_LEVEL, JeusMessage_WebContainer2._3274,
                                new String[]{new String("OutputAdaptor::" + this.hashCode())},
                                new Exception("servlet response committed"));
                    }
                    try {
                        HTTPWebStreamContentReader reader = (HTTPWebStreamContentReader) streamHandler.getContentReader();
                        // Marks the reader idle and then re-adds OP_READ so the selector watches
                        // the connection for the next request.
                        reader.setProcessing(false);
                        ((NIOStreamHandlerImpl) this.streamHandler).addEventOp(SelectionKey.OP_READ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false; // return value is non-blocking context.
                } else if (reset) {
                    writeHeader();
                    committed = true;
                    if (logger.isLoggable(JeusMessage_WebContainer2._3274_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3274_LEVEL, JeusMessage_WebContainer2._3274,
                                new String[]{new String("OutputAdaptor::" + this.hashCode())},
                                new Exception("servlet response committed"));
                    }
                    return false;
                } else {
                    // A plain flush only marks the response committed, and unlike the blocking
                    // path it logs nothing.
                    committed = true;
                    return false;
                }
            } catch (IOException ioe) {
                committed = false;
                reset();
                throw ioe;
            }
        }
    }
}
