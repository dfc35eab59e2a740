/*
 * Holds the whole response in memory until the last flush. It then writes the header with a
 * Content-Length and the body as one buffer through the stream handler.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.servlet.engine.io.FullBufferedOutputAdaptor;

public class NIOFullBufferedOutputAdaptor extends FullBufferedOutputAdaptor {

    public NIOFullBufferedOutputAdaptor(
            NIOWebServerOutputStream nioWebServerOutputStream, byte[] httpHeader, byte[] httpBody) {
        super(null, nioWebServerOutputStream, httpHeader, httpBody);
    }

    public boolean internalFlush(boolean forced, boolean last) throws IOException {
        try {
            if (last) {
                writeHeader();
                writeContentLength();

                // The reported length is the full header plus body, since everything goes out in a
                // single write.
                webServer.setWebServerHeader(last, bufferCount + headerCount, 0,
                        httpHeader);

                int writeTotalSize = 0;
                ByteBuffer buffer = null;

                writeTotalSize = headerCount + bufferCount;
                buffer = streamHandler.createByteBuffer(writeTotalSize);
                buffer.put(httpHeader, 0, headerCount);
                buffer.put(httpBody, 0, bufferCount);

                streamHandler.write(buffer);

                committed = true;

                return true;
            }

            // A forced flush that is not the last one calls writeHeader and marks the response
            // committed, but writes nothing to the stream handler and returns false.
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
