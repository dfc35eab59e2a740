/*
 * Buffers a whole response in memory and writes it to the stream handler in one piece on the final
 * flush. prepareBuffer grows httpBody whenever a write needs more room, so the buffer never runs
 * out. bufferCount starts past the reserved web server header, which setWebServerHeader fills just
 * before sending.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;

import jeus.servlet.engine.io.ProtocolOutputAdaptor;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/*
   response(full buffering) 에 사용된다.
   */
public class NIOSimpleFullBufferedOutputAdaptor extends ProtocolOutputAdaptor {
    public NIOSimpleFullBufferedOutputAdaptor(NIOWebServerOutputStream wp, byte[] httpBody) {
        super(null, wp, null, httpBody);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBufferSize() {
        // no optimal size exists
        return Integer.MAX_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    // don't write any initial data
    protected void writeHeader() throws IOException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int prepareBuffer(int pos, int inc) throws IOException {
        // Growth starts from the array length and steps by bufferSize. Example: length 8192,
        // bufferCount 8000, inc 300, bufferSize 8192 gives free 192 and diff 108, so the new
        // length is 16384, returning 8384. With inc 20000, diff 19808 exceeds bufferSize, giving
        // 8192+19808+8192 = 36192.
        int freeSpace = httpBody.length - bufferCount;

        if (freeSpace < inc) {
            int diff = inc - freeSpace;
            int newlen;
            if (diff <= bufferSize)
                newlen = httpBody.length + bufferSize;
            else
                newlen = httpBody.length + diff + bufferSize;
            byte[] tmpBuffer = new byte[newlen];

            // Only the filled prefix is copied; httpBody then points to the new array, so a
            // reference to the old array no longer sees new writes.
            System.arraycopy(httpBody, 0, tmpBuffer, 0, bufferCount);
            httpBody = tmpBuffer;
            tmpBuffer = null;

            return httpBody.length - bufferCount;
        }

        return freeSpace;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean internalFlush(boolean isFull, boolean isLast) throws IOException {
        if (streamHandler == null) {
            logger.log(Level.INFO, "Response is already finished. streamHandler is null.");
            return false;
        }

        try {
            // Only a final flush with content beyond the header touches the socket, writing header
            // and body as one buffer.
            if (bufferCount > webServerHeaderSize && isLast) {
                webServer.setWebServerHeader(isLast, bufferCount, 0, httpBody);

                // Socket으로 write하는 부분
                int writeTotalSize = 0;
                ByteBuffer buffer = null;
                writeTotalSize = bufferCount;
                buffer = streamHandler.createByteBuffer(writeTotalSize);
                buffer.put(httpBody, 0, bufferCount);
                streamHandler.write(buffer);
                committed = true;
                return true;
            } else if (!isFull) {
                return false;
            } else {
                // A full non-final flush sends nothing but marks the response committed, so a
                // later reset or resetContent throws.
                committed = true;
            }

            return false;
        } catch (IOException ioe) {
            // Clearing committed lets reset run instead of throwing, discarding the buffer before
            // the exception propagates.
            committed = false;
            reset();
            throw ioe;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() throws IllegalStateException {
        if (committed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
        }

        bufferCount = webServerHeaderSize;
        headerCount = webServerHeaderSize;
        contentCount = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void resetContent() throws IllegalStateException {
        if (committed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
        }

        bufferCount = webServerHeaderSize;
        contentCount = 0;
    }
}
