/*
 * Turns outgoing values into buffers for NIO and blocking channel connections: small values are
 * encoded into a buffer, and existing buffers are passed through.
 */
package jeus.ejb.webserver;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.impl.nio.util.ByteBufferOutputStream;
import jeus.util.properties.JeusNetProperties;

public class ClassFTPMessageNioConverter extends ClassFTPMessageConverter {

    /**
     * Encodes like the blocking converter but into a growable buffer that starts at
     * TCP_BUFFER_SIZE. flip sets the limit to the bytes written, so the buffer reads from the
     * start. Unsupported types produce an empty buffer.
     */
    public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
        ByteBufferOutputStream     bbos =  new ByteBufferOutputStream(JeusNetProperties.TCP_BUFFER_SIZE);
        DataOutputStream             dos =  new DataOutputStream(bbos);
        ByteBuffer contents =  null;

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

        contents = bbos.getByteBuffer();
        contents.flip();

        return new ByteBuffer[] { contents };
    }
    
    /**
     * For ByteBuffer, it just returns itself.
     */
    public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
        // No copy is made: the caller's buffer itself is written, so its position advances as it
        // is sent.
        return new ByteBuffer[] { toBeWritten };
    }

	public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header)
			throws IOException {
		 return new Buffer[] { toBeWritten };
	}
}
