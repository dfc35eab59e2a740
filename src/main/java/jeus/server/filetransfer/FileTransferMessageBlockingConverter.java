/*
 * Converts outgoing reply values into byte content for the blocking IO path. Every
 * getBufferToBeWrite overload returns a one-element array and ignores the header argument.
 */
package jeus.server.filetransfer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.util.ByteArray;

public class FileTransferMessageBlockingConverter extends FileTransferMessageConverter {

    @Override
    public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Wrapper types and strings use the DataOutput layout, so a peer reading with
        // DataInputStream gets matching values; for example, Integer 5 becomes the four bytes 00
        // 00 00 05 and Boolean true becomes the single byte 1. Any other object is
        // Java-serialized.
        if (toBeWritten instanceof Byte) {
            dos.write(((Byte) toBeWritten).byteValue());
        } else if (toBeWritten instanceof Integer) {
            dos.writeInt((Integer) toBeWritten);
        } else if (toBeWritten instanceof Boolean) {
            dos.writeBoolean(((Boolean) toBeWritten).booleanValue());
        } else if (toBeWritten instanceof Long) {
            dos.writeLong(((Long) toBeWritten).longValue());
        } else if (toBeWritten instanceof String) {
            dos.writeUTF((String) toBeWritten);
        } else {
            ObjectOutput oos = makeObjectOutput(baos);
            oos.writeObject(toBeWritten);
            oos.flush();
        }

        // Flushing before toByteArray makes sure every byte written through either stream is in
        // baos.
        dos.flush();
        byte[] contents = baos.toByteArray();
        return new byte[][] {contents};
    }

    @Override
    public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
        // Expects a buffer that is still in write mode: with position 10 and limit 100, flip sets
        // position 0 and limit 10, so exactly the 10 written bytes are copied.
        toBeWritten.flip();
        byte[] content = new byte[toBeWritten.remaining()];
        toBeWritten.get(content);
        return new byte[][] {content};
    }

    @Override
    public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException {
        toBeWritten.flip();
        byte[] content = new byte[toBeWritten.remaining()];
        toBeWritten.get(content);
        return new byte[][] {content};
    }

    @Override
    public Object[] getBufferToBeWrite(byte[] bytes, int offset, int length, byte[] header) throws IOException {
        // Returns a ByteArray covering only the given range rather than a byte[].
        return new ByteArray[] {new ByteArray(bytes, offset, length)};
    }

    /**
     * Object streams are built through overridable methods, so a subclass can substitute its own
     * serialization.
     */
    public ObjectOutput makeObjectOutput(OutputStream outputStream) throws IOException {
        return new ObjectOutputStream(outputStream);
    }

    public ObjectInput makeObjectInput(InputStream inputStream) throws IOException {
        return new ObjectInputStream(inputStream);
    }

}
