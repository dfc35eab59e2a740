/*
 * Writes an HTTP/0.9 style response through the stream handler: no HTTP header is sent, only the
 * body buffer together with its reserved web-server header prefix.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.servlet.engine.io.Http09OutputAdaptor;

public class NIOHttp09OutputAdaptor extends Http09OutputAdaptor {
    public NIOHttp09OutputAdaptor(
            NIOWebServerOutputStream nioWebServerOutputStream, byte[] httpHeader, byte[] httpBody) {
        super(null, nioWebServerOutputStream, httpHeader, httpBody);
    }

    public boolean internalFlush(boolean forced, boolean last) throws IOException {

        boolean flushed = false;

        try {
            // Flushes when the buffer holds more than the reserved prefix, or on the last call
            // even if the body is empty.
            if (bufferCount > webServerHeaderSize || last) {
                webServer.setWebServerHeader(last, bufferCount, 0, httpBody);

                int writeTotalSize = 0;
                ByteBuffer buffer = null;

                // On a last flush with an empty body, the prefix alone is still written whenever
                // webServerHeaderSize is above zero.
                if (bufferCount > 0) {
                    writeTotalSize = bufferCount;
                    buffer = streamHandler.createByteBuffer(writeTotalSize);
                    buffer.put(httpBody, 0, bufferCount);

                    streamHandler.write(buffer);
                }

                // The response counts as committed even when nothing was written.
                committed = true;
                flushed = true;
            }

            if (flushed) {
                bufferCount = webServerHeaderSize;
            }

            return flushed;

        } catch (IOException ioe) {
            committed = false;
            reset();
            throw ioe;
        }
    }
}
