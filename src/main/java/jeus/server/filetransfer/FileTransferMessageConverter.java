/*
 * Base writer for file-transfer replies. It opts out of custom serialization and of packet
 * building, so makePacket always fails with an IOException naming the value's class.
 */
package jeus.server.filetransfer;

import java.io.IOException;

import jeus.io.handler.PacketIterator;
import jeus.io.handler.StreamContentWriter;

public abstract class FileTransferMessageConverter implements StreamContentWriter {

    public boolean useCustomSerializer(Object toBeWritten) {
        return false;
    }

    @Override
    public PacketIterator makePacket(Object toBeWritten, byte[] header) throws IOException {
        throw new IOException("Unable to convert " + toBeWritten.getClass().getName() + " to byte array.");
    }

    @Override
    public void close() {
    }

}
