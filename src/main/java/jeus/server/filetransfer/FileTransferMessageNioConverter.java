/*
 * Turns each value that an operation writes back to a client into ByteBuffers for the NIO stream
 * handler. Boxed primitives and strings are encoded as DataOutputStream encodes them, so the
 * client's DataInputStream reads them back directly. Buffers of file data are flipped and passed
 * on as they are, and byte ranges are copied into a new buffer.
 */
package jeus.server.filetransfer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.impl.nio.util.ByteBufferCreator;
import jeus.io.impl.nio.util.ByteBufferOutputStream;

/**
 * Writer for NIO: Byte, Integer, Boolean, Long and String in DataOutput encoding, a filled
 * ByteBuffer as it is (flipped here).
 */
public class FileTransferMessageNioConverter extends FileTransferMessageConverter {

    @Override
    public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
        ByteBufferOutputStream bbos = new ByteBufferOutputStream(ByteBufferCreator.DEFAULT_BUFFER_SIZE);
        DataOutputStream dos = new DataOutputStream(bbos);
        if (toBeWritten instanceof Byte) {
            dos.write(((Byte) toBeWritten).byteValue());
        } else if (toBeWritten instanceof Integer) {
            dos.writeInt(((Integer) toBeWritten).intValue());
        } else if (toBeWritten instanceof Boolean) {
            dos.writeBoolean(((Boolean) toBeWritten).booleanValue());
        } else if (toBeWritten instanceof Long) {
            dos.writeLong(((Long) toBeWritten).longValue());
        } else if (toBeWritten instanceof String) {
            // writeUTF puts a two-byte length before the modified UTF-8 bytes, which matches
            // readUTF on the client; for example, "ab" takes 4 bytes.
            dos.writeUTF((String) toBeWritten);
        } else {
            throw new IOException("Unable to convert " + toBeWritten.getClass().getName());
        }
        dos.flush();
        ByteBuffer contents = bbos.getByteBuffer();
        // Flip makes the written bytes the readable range: an Integer gives a limit of 4 and a
        // Long a limit of 8.
        contents.flip();
        return new ByteBuffer[] { contents };
    }

    @Override
    public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
        // The caller passes a buffer it has just filled, as DownloadConfigOperation does after a
        // channel read; a second flip would set the limit to 0, so each buffer goes through here
        // once.
        toBeWritten.flip();
        return new ByteBuffer[] { toBeWritten };
    }

    @Override
    public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException {
        toBeWritten.flip();
        // The remaining bytes are copied into a new array, so the ByteBuffer that is returned does
        // not share storage with the Buffer.
        byte[] content = new byte[toBeWritten.remaining()];
        toBeWritten.get(content);
        return new ByteBuffer[] { ByteBuffer.wrap(content) };
    }

    @Override
    public Object[] getBufferToBeWrite(byte[] bytes, int offset, int length, byte[] header) throws IOException {
        // Only the range from offset is copied: offset 10 and length 5 copy bytes 10 to 14, and
        // after the flip the buffer reads from position 0 to limit 5.
        ByteBuffer contents = ByteBufferCreator.allocateByteBuffer(true, length);
        contents.put(bytes, offset, length).flip();
        return new ByteBuffer[] { contents };
    }
}
