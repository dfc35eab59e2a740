/*
 * Streams a response by spilling each full body buffer into a temporary file and sending all of it
 * on the final flush. A full, non-final internalFlush moves the buffer into a FileMessage. The
 * last flush then writes the file's bytes, followed by the remaining buffer, to the stream
 * handler. The first webServerHeaderSize bytes of httpBody are reserved for the web server header,
 * so bufferCount resets to that size rather than to zero. reset, resetContent and finish drop the
 * temporary file; reset and resetContent refuse once data is committed.
 */
package jeus.servlet.connector;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;

import jeus.servlet.connector.protocol.FileMessage;
import jeus.servlet.connector.protocol.Message;
import jeus.servlet.engine.io.ProtocolOutputAdaptor;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/*
   response(streaming) 에 사용된다.
   header 는 웹서버에게 전달된 header 와 구별되는 header 이다.
   */
public class NIOSimpleFileSavingOutputAdaptor extends ProtocolOutputAdaptor {
    /**
     * Name prefix of the temporary files that hold spilled content.
     */
    public static final String FILE_PREFIX = "tcpservletresmsg";

    /**
     * Created on the first spill and destroyed after sending, on reset or on finish, so each
     * response starts without a file.
     */
    private Message fileStorage = null;

    public NIOSimpleFileSavingOutputAdaptor(NIOWebServerOutputStream wp, byte[] httpBody) {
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
    protected void writeHeader() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int prepareBuffer(int pos, int size) throws IOException {
        // pos is the free space required. When space is short, a full non-final flush is
        // requested, which internalFlush answers by moving the buffer into the temp file. Example:
        // bufferSize 8192, header size 16, bufferCount 8000, pos 500: free is 192; the spill
        // resets bufferCount to 16, leaving 8176.
        int freeSpace = bufferSize - bufferCount;

        if (freeSpace < pos) {
            flush(true, false);
        }

        freeSpace = bufferSize - bufferCount;

        // Still short after flushing means pos exceeds what an emptied buffer can hold, so the
        // request cannot be met.
        if (freeSpace < pos) {
            throw new IOException(new StringBuffer().append("buffer full. min = ").append(pos).toString());
        }

        return freeSpace;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean internalFlush(boolean isFull, boolean isLast) throws IOException {
        try {
            // Non-final flushes never touch the socket: a full buffer goes to the file, and a
            // partial one stays buffered.
            if (!isLast) {
                if (isFull) {
                    writeMessageInFile(false);
                }

                return false;
            }

            if (streamHandler == null) {
                logger.log(Level.INFO, "Response is already finished. streamHandler is null.");
                return false;
            }

            // Holding the stream handler's monitor keeps other code that locks it from writing
            // between the file bytes and the tail buffer.
            synchronized (streamHandler) {
                boolean result = sendFileMessage();

                // The send is placed before || so it always runs; result is true if either the
                // file or the buffer produced output.
                result = sendBufferMessage(true) || result;

                return result;
            }
        } catch (IOException ioe) {
            // committed is cleared first because reset throws once committed; buffered and spilled
            // content is then discarded before the exception propagates.
            committed = false;
            reset();
            throw ioe;
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            committed = false;
            reset();
            throw new IOException(e.getMessage());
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

        // Both counts return to the header size, keeping the reserved web server header region
        // intact.
        headerCount = webServerHeaderSize;
        resetContent();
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

        destroyFileStorage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finish() {
        destroyFileStorage();
        super.finish();
    }

    // ------------- Private Methods -------------

    private boolean writeMessageInFile(boolean isLast) throws Exception {
        // Only buffers holding content past the reserved header are spilled. The stored length
        // accumulates, and -1 means nothing was written yet: a first 4096-byte spill sets 4096,
        // and a second sets 8192.
        if (bufferCount > webServerHeaderSize) {
            webServer.setWebServerHeader(isLast, bufferCount, 0, httpBody);

            if (bufferCount > 0) {
                if (fileStorage == null) {
                    fileStorage = new FileMessage(FILE_PREFIX, ".tmp", Constants.FILE_PERSISTENT_MESSAGE_TEMP_DIRECTORY);
                    fileStorage.initialize();
                }

                int fileLength = fileStorage.getContentLength();

                if (fileLength == -1) {
                    fileStorage.setContentLength(bufferCount);
                } else {
                    fileStorage.setContentLength(fileLength + bufferCount);
                }

                // The range is stored from offset 0, header region included, right after
                // setWebServerHeader filled it for this chunk.
                fileStorage.appendMessage(httpBody, 0, bufferCount);

                bufferCount = webServerHeaderSize;
                // Once anything reaches the file, the response counts as committed, so a later
                // reset throws.
                committed = true;

                return true;
            }
        }

        return false;
    }

    // 실제 Socket으로 write하는 부분
    private boolean sendBufferMessage(boolean isLast) throws IOException {
        // Sends the header region plus whatever follows it, even when nothing was added after the
        // reserved header.
        webServer.setWebServerHeader(isLast, bufferCount, 0, httpBody);

        ByteBuffer buffer = null;

        if (bufferCount > 0) {
            buffer = streamHandler.createByteBuffer(bufferCount);
            buffer.put(httpBody, 0, bufferCount);
            streamHandler.write(buffer);

            bufferCount = webServerHeaderSize;
            committed = true;

            return true;
        }

        return false;
    }

    // 실제 파일에 있는 내용을 Socket으로 write하는 부분
    private boolean sendFileMessage() throws IOException {
        // No file, or a negative stored length, means nothing was spilled, so only the buffer is
        // sent.
        if (fileStorage == null) {
            return false;
        }

        int totalCount = fileStorage.getContentLength();

        if (totalCount < 0) {
            return false;
        }

        try {
            InputStream in = fileStorage.getInputStream();
            if (in == null) {
                return false;
            }

            // File -> Socket
            int sended = 0;
            // The stream is read through its channel, so it must be a FileInputStream or the cast
            // throws ClassCastException.
            FileChannel ch = ((FileInputStream) in).getChannel();
            int aqsize = Constants.FILE_SAVING_ADAPTOR_WRITE_BLOCK_SIZE;
            ByteBuffer buffer = null;

            do {
                // Each read takes at most one block, and the last block shrinks to what remains.
                // Example: 10000 bytes with 4096-byte blocks reads 4096, 4096, then 1808.
                if (totalCount < aqsize) {
                    aqsize = totalCount;
                }

                buffer = streamHandler.createByteBuffer(aqsize);
                sended = ch.read(buffer);

                // End of file stops the loop early; the method still returns true.
                if (sended == -1) {
                    break;
                }

                streamHandler.write(buffer);

                totalCount -= sended;
            } while (totalCount > 0);
        } finally {
            // The stream is handed back and the file destroyed even when a write fails, so a
            // failed send leaves no temp file behind.
            fileStorage.putInputStream();
            destroyFileStorage();
        }

        return true;
    }

    private void destroyFileStorage() {
        if (fileStorage != null) {
            fileStorage.destroy();
            fileStorage = null;
        }
    }
}
