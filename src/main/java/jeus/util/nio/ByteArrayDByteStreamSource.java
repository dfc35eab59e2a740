/*
 * Byte-array form of DByteStreamSource: an InputStream fills writeBuffer while the reader drains
 * readBuffer. changeBuffer swaps the two arrays when the base class finds the read side empty.
 * writeData shares this object's monitor with the base class's waits, so each append can wake a
 * blocked reader.
 */
package jeus.util.nio;

import java.io.IOException;
import java.io.InputStream;

public class ByteArrayDByteStreamSource extends DByteStreamSource {

    byte [] buffer1 = new byte[INITIAL_BUFFER_SIZE];
    byte [] buffer2 = new byte[INITIAL_BUFFER_SIZE];

    byte [] readBuffer = buffer1;
    byte [] writeBuffer = buffer2;

    public int writeData(Object readableSource) {
        if (!(readableSource instanceof InputStream)) {
            throw new IllegalArgumentException();
        }

        InputStream is = (InputStream)readableSource;

        synchronized(this) {
            try {
                // A full buffer grows by INCREASE_SIZE, e.g. from 2056 to 2568, keeping its bytes.
                // Without this, read would be asked for zero bytes and return 0.
                if( writePos == writeBuffer.length ){
                    int newSize = writeBuffer.length + INCREASE_SIZE;
                    byte[] newWriteBuffer = new byte[newSize];

                    System.arraycopy(writeBuffer, 0, newWriteBuffer, 0, writeBuffer.length);
                    writeBuffer = newWriteBuffer;
                }

                int howMuchRead = is.read(writeBuffer, writePos, writeBuffer.length - writePos);
                // End of stream or an IOException closes the source, which wakes a waiting reader.
                if (howMuchRead == -1) {
                    close();
                    return -1;
                }
                writePos += howMuchRead;

                if (isWaitingForData) {
                    isWaitingForData = false;
                    notify();
                }

                return howMuchRead;
            } catch(IOException ex) {
                close();
                return -1;
            }
        }
    }

    protected void changeBuffer() {
        byte [] tmpArray = readBuffer;
        readBuffer = writeBuffer;
        writeBuffer = tmpArray;

        readPos = 0;
        readLimit = writePos;
        writePos = 0;
    }

    protected byte getOneByte() {
        return (byte)(readBuffer[readPos] & 0xFF);
    }

    /**
     * Returns the byte as 0 to 255 and advances readPos; copyData leaves advancing readPos to the
     * caller.
     */
    protected int getIntIncreaseReadPos() {
        return readBuffer[readPos++]& 0xFF ;
    }

    protected void copyData(byte[] b, int off, int length) {
        System.arraycopy(readBuffer, readPos, b, off, length);
    }
}
