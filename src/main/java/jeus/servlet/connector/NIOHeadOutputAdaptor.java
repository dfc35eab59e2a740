/*
 * Answers a HEAD request: the last flush writes only the header, with its Content-Length, through
 * the stream handler, and the body is never sent.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.servlet.engine.io.HeadOutputAdaptor;

public class NIOHeadOutputAdaptor extends HeadOutputAdaptor {

    public NIOHeadOutputAdaptor(
            NIOWebServerOutputStream nioWebServerOutputStream, byte[] httpHeader, byte[] httpBody) {
        super(null, nioWebServerOutputStream, httpHeader, httpBody);
    }

    public boolean internalFlush(boolean forced, boolean last) throws IOException {
        try {
            if (last) {
                writeHeader();
                writeContentLength();

                // Only headerCount is reported, because no body bytes follow.
                webServer.setWebServerHeader(last, headerCount, 0, httpHeader);

                int writeTotalSize = 0;
                ByteBuffer buffer = null;

                writeTotalSize = headerCount;
                buffer = streamHandler.createByteBuffer(writeTotalSize);
                buffer.put(httpHeader, 0, headerCount);

                streamHandler.write(buffer);
                committed = true;

                return true;
            }

            // A forced flush that is not the last one calls writeHeader and marks the response
            // committed, without writing anything.
            if (!forced) return false;

            writeHeader();
            committed = true;

            return false;

        } catch (IOException ioe) {
            committed = false;
            reset();
            throw ioe;
        }
    }
}
