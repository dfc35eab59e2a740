/*
 * Turns outgoing values into byte arrays for blocking connections: a small boxed value or String
 * is encoded, and buffer contents are copied into a fresh array.
 */
package jeus.ejb.webserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;

public class ClassFTPMessageBlockingConverter extends ClassFTPMessageConverter {

    /**
     * Uses DataOutputStream big-endian encoding, e.g. Integer 5 becomes the 4 bytes 00 00 00 05. A
     * String gets a 2-byte length prefix followed by modified UTF-8. Other types produce an empty
     * array. The header is ignored.
     */
    public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
        ByteArrayOutputStream     baos =  new ByteArrayOutputStream();
        DataOutputStream             dos =  new DataOutputStream(baos);
        byte[] contents = null;

        if (toBeWritten instanceof Byte) {
            dos.write(((Byte) toBeWritten).byteValue());
        }
        else if (toBeWritten instanceof Integer) {
            dos.writeInt(((Integer) toBeWritten).intValue());
        }
        else if (toBeWritten instanceof Boolean) {
            dos.writeBoolean(((Boolean) toBeWritten).booleanValue());
        }
        else if (toBeWritten instanceof Long) {
            dos.writeLong(((Long) toBeWritten).longValue());
        }
        else if (toBeWritten instanceof String) {
            dos.writeUTF((String)toBeWritten);
        }

        dos.flush();

        contents = baos.toByteArray();

        return new byte[][] { contents };
    }
    
    /**
     * Copies the remaining bytes into an array.
     */
    public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
        // Consumes the buffer: its position ends at the limit.
        byte[] content = new byte[toBeWritten.remaining()];
        toBeWritten.get(content);
        return new byte[][] { content };
    }
    

    public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException {
    	byte[] content = new byte[toBeWritten.remaining()];
        toBeWritten.get(content);
        return new byte[][] { content };
    }
}
