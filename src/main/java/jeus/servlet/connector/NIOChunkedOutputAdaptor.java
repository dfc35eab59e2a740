/*
 * Writes a chunked response through an NIO stream handler. httpBody reserves a web-server header
 * prefix followed by a chunk-size field, and setChunkField fills that field and returns the size
 * to report. The first flush sends the HTTP header plus the chunk, starting at
 * chunksizeStartOffset in the field. Later flushes send the prefix and the chunk, skipping any
 * unused leading bytes of the field.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.servlet.engine.io.ChunkedOutputAdaptor;

public class NIOChunkedOutputAdaptor extends ChunkedOutputAdaptor {

    public NIOChunkedOutputAdaptor(
            NIOWebServerOutputStream nioWebServerOutputStream, byte[] httpHeader, byte[] httpBody) {
        super(null, nioWebServerOutputStream, httpHeader, httpBody);
    }

    /*
     * Response내용의 하단의 채워지지 않은 Buffer를 Flush시에 불린다.
     * 만일 아직 Header가 전송되지 않은 상태이면 이 루틴을 통한다.
     */
    public boolean internalFlush(boolean forced, boolean last) throws IOException {

        boolean flushed = false;

        try {
            // contLen 은 body의 크기이다
            int contLen = bufferCount - webServerHeaderSize - chunkSizeField.length;

            if (!(forced || last || contLen > 0)) return false;

            int webServerContLen = 0;
            int writeTotalSize = 0;
            ByteBuffer buffer = null;

            if (!committed) {
                writeHeader();

                // headerCount는 header의 크기(bytes)이다
                webServerContLen = headerCount + setChunkField(last, contLen);
                webServer.setWebServerHeader(last, webServerContLen, 0, httpHeader);
                // 서비스를 마치고 응답한경우에도 header 와 body가 내려갈수 있다. header만 예를 들어 302 경우
                // 이 경우는 last = true 이다
                if (contLen <= 0 && !last) {
                    // body 느 0 이고 close 도 아닌경우. 내려간 데이터 없음
                    writeTotalSize = headerCount;
                    buffer = streamHandler.createByteBuffer(writeTotalSize);
                    buffer.put(httpHeader, 0, headerCount);
                } else {
                    // The copy starts at webServerHeaderSize + chunksizeStartOffset, so only the
                    // used part of the chunk-size field is sent after the HTTP header.
                    writeTotalSize = headerCount + (bufferCount - (webServerHeaderSize + chunksizeStartOffset));
                    buffer = streamHandler.createByteBuffer(writeTotalSize);
                    buffer.put(httpHeader, 0, headerCount);
                    buffer.put(httpBody, webServerHeaderSize + chunksizeStartOffset, bufferCount - (webServerHeaderSize + chunksizeStartOffset));
                }

                streamHandler.write(buffer);

                flushed = true;
                committed = true;

            } else {
                // header는 이미 내려갔고 body만 남았으므로, setChunkField()메서드를 호출하면, webServerContLen는 body의 크기(bytes)가 된다
                webServerContLen = setChunkField(last, contLen);
                // The reported length adds the reserved prefix back to the chunk size that
                // setChunkField returned.
                webServer.setWebServerHeader(last, webServerContLen + webServerHeaderSize, 0, httpBody);
                // When setChunkField returns 0, nothing is written, flushed stays false and
                // bufferCount is not reset.
                if (webServerContLen > 0) {
                    if (chunksizeStartOffset > 0) {
                        // The prefix and the chunk are copied as two pieces, which drops the
                        // unused bytes between the prefix and chunksizeStartOffset.
                        int off = webServerHeaderSize + chunksizeStartOffset;
                        writeTotalSize =  webServerHeaderSize + (bufferCount - off);
                        buffer = streamHandler.createByteBuffer(writeTotalSize);

                        buffer.put(httpBody, 0, webServerHeaderSize);
                        buffer.put(httpBody, off, bufferCount - off);
                    } else {
                        writeTotalSize =  bufferCount;
                        buffer = streamHandler.createByteBuffer(writeTotalSize);
                        buffer.put(httpBody, 0, bufferCount);
                    }
                    streamHandler.write(buffer);
                    flushed = true;
                }
            }

            if (flushed) {
                // Resets to an empty body that keeps room for both the web-server header prefix
                // and the chunk-size field.
                bufferCount = (webServerHeaderSize + chunkSizeField.length);
            }

            return flushed;

        } catch (IOException ioe) {
            committed = false;
            reset();
            throw ioe;
        }
    }
}
