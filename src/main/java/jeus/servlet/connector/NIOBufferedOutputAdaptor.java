/*
 * Writes a buffered response through an NIO stream handler. The first flush packs the HTTP header
 * and any buffered body into one ByteBuffer; later flushes send the body buffer together with its
 * reserved web-server header prefix. Each write is preceded by setWebServerHeader, and an
 * IOException undoes the committed state.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.servlet.engine.io.BufferedOutputAdaptor;

public class NIOBufferedOutputAdaptor extends BufferedOutputAdaptor {

    public NIOBufferedOutputAdaptor(
            NIOWebServerOutputStream nioWebServerOutputStream, byte[] httpHeader, byte[] httpBody) {
        super(null, nioWebServerOutputStream, httpHeader, httpBody);
    }

    //-------------------------------------------------------------
    // Response내용의 하단의 채워지지 않은 Buffer를 Flush시에 불린다.
    // 만일 아직 Header가 전송되지 않은 상태이면 이 루틴을 통한다.
    //-------------------------------------------------------------
    public boolean internalFlush(boolean forced, boolean last) throws IOException {

        boolean flushed = false;

        try {
            // httpBody reserves its first webServerHeaderSize bytes; for example, bufferCount 108
            // with webServerHeaderSize 8 gives contLen 100.
            int contLen = bufferCount - webServerHeaderSize;

            // An unforced, non-final flush with an empty body writes nothing and returns false.
            if (!(forced || last || contLen > 0)) return false;

            int writeTotalSize = 0;
            ByteBuffer buffer = null;

            if (!committed) {
                writeHeader();

                webServer.setWebServerHeader(last, contLen + headerCount, 0, httpHeader);

                if (contLen > 0) {
                    writeTotalSize = headerCount + contLen;
                    buffer = streamHandler.createByteBuffer(writeTotalSize);
                    buffer.put(httpHeader, 0, headerCount);
                    // The body copy starts after the reserved prefix, because the HTTP header
                    // buffer is sent in its place.
                    buffer.put(httpBody, webServerHeaderSize, contLen);

                } else {
                    writeTotalSize = headerCount;
                    buffer = streamHandler.createByteBuffer(writeTotalSize);
                    buffer.put(httpHeader, 0, headerCount);
                }

                streamHandler.write(buffer);

                committed = true;
                flushed   = true;

            } else if (last || contLen > 0) {
                // Once the response is committed, the buffer is sent from offset 0, so the
                // reserved prefix is written ahead of the body.
                webServer.setWebServerHeader(last, bufferCount, 0, httpBody);

                writeTotalSize = bufferCount;
                buffer = streamHandler.createByteBuffer(writeTotalSize);
                buffer.put(httpBody, 0, bufferCount);
                streamHandler.write(buffer);

                flushed = true;
            }

            // Resets the body to an empty state that still keeps room for the web-server header
            // prefix.
            if (flushed) bufferCount = webServerHeaderSize;

            return flushed;

        } catch (IOException ioe) {
            // Marks the response uncommitted and resets it before rethrowing, so a failed first
            // write does not count as sent.
            committed = false;
            reset();
            throw ioe;
        }
    }
}
