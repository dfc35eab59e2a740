/*
 * Base writer for the class transfer connection. Both subclasses add getBufferToBeWrite overloads
 * for values and buffers, and every other writer operation here refuses or does nothing.
 */
package jeus.ejb.webserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

import jeus.io.handler.PacketIterator;
import jeus.io.handler.StreamContentWriter;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB;

public abstract class ClassFTPMessageConverter implements StreamContentWriter {

    public ClassFTPMessageConverter() {
    }



    /**
     * Always false for any value.
     */
    public boolean useCustomSerializer(Object toBeWritten) {
        return false;
    }

    public PacketIterator makePacket(Object toBeWritten, byte[] header) throws IOException {
        // Always fails with an IOException whose message carries the value's class name.
        throw new IOException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8137, toBeWritten.getClass().getName()));
    }


    public Object[] getBufferToBeWrite(byte[] bytes, int offset, int length, byte[] header) throws IOException {
        throw new UnsupportedOperationException();
    }


    public ObjectOutput makeObjectOutput(OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }


    public ObjectInput makeObjectInput(InputStream in) throws IOException {
        throw new UnsupportedOperationException();
    }



    public void close() {
    }
}
