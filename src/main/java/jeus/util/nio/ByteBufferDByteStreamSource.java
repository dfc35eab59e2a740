/*
 * ByteBuffer form of DByteStreamSource, filled from a SocketChannel. channel.read writes at the
 * buffer position, so writeBuffer's position is kept equal to writePos, and the read side moves
 * readBuffer's position along with readPos. Limits are never changed after allocation, so limit()
 * equals the capacity. Lines starting with "DDD:" are diagnostic prints on growth, on zero-byte
 * reads and on position mismatches.
 */
package jeus.util.nio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ByteBufferDByteStreamSource extends DByteStreamSource {

    /**
     * Hides the base class's INITIAL_BUFFER_SIZE, so these buffers start at 2560 bytes.
     */
    public static int INITIAL_BUFFER_SIZE = 2560;

    ByteBuffer buffer1 = ByteBuffer.allocate(INITIAL_BUFFER_SIZE);
    ByteBuffer buffer2 = ByteBuffer.allocate(INITIAL_BUFFER_SIZE);

    ByteBuffer readBuffer = buffer1;
    ByteBuffer writeBuffer = buffer2;

    static int tmpCounter = 0;

    public int writeData(Object readableSource) {
        if (!(readableSource instanceof SocketChannel)) {
            throw new IllegalArgumentException();
        }

        SocketChannel channel = (SocketChannel)readableSource;

        synchronized(this) {
            try {
                // A full buffer is replaced by a larger one, e.g. 2560 growing to 3072. The first
                // writePos bytes are copied over, and the new position is set to writePos so the
                // next read appends after them.
                if( writePos == writeBuffer.limit() ){
                    int newSize = writeBuffer.limit() + INCREASE_SIZE;

                    // for debugging
                    System.out.println("DDD:##increase newSize:"+newSize + ", readPos:"+ readPos + ", readLimit:"+readLimit + ", writePos:"+ writePos +" readBuffer.position():"+readBuffer.position() );

                    ByteBuffer newWriteBuffer = ByteBuffer.allocate(newSize);

                    for(int i=0; i<writePos; i++){
                        newWriteBuffer.put(writeBuffer.get(i));
                    }
                    newWriteBuffer.position(writePos);
                    
                    writeBuffer = newWriteBuffer;
                }

                // for debugging
                String beforeWriteState = writeBuffer.toString();

                // A non-blocking channel may return 0 here, which is passed back as a normal
                // count.
                int howMuchRead = channel.read(writeBuffer);

                if (howMuchRead == -1) {
                    close();
                    return -1;
                }

                // for debugging
                if( howMuchRead == 0) {
                        System.out.println("DDD:howMuchRead:"+howMuchRead+ ", readPos:"+ readPos + ", readLimit:"+readLimit + ", writePos:"+ writePos +" readBuffer.position():"+readBuffer.position() );
                        System.out.println("DDD:beforeWriteState:"+beforeWriteState+"\n writeBuffer:"+writeBuffer+"\n");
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

    /**
     * Both positions go to 0: the new write buffer refills from its start, and the new read buffer
     * is read from 0 up to the old writePos.
     */
    protected void changeBuffer() {
        ByteBuffer tmpBuffer = writeBuffer;

        writeBuffer = readBuffer;
        readBuffer = tmpBuffer;
        readBuffer.position(0);
        writeBuffer.position(0);
        
        readPos = 0;
        readLimit = writePos;
        writePos = 0;
    }

    protected byte getOneByte() {
        return (byte)(readBuffer.get(readPos) & 0xFF);
    }

    protected int getIntIncreaseReadPos() {
        int nextReadPos = readPos++ + 1;
        readBuffer.position(nextReadPos);

        return readBuffer.get(nextReadPos - 1) & 0xFF ;
    }

    /**
     * Realigns the position to readPos before the relative get and leaves it at readPos plus
     * length. That matches readPos once the caller adds length.
     */
    protected void copyData(byte[] b, int off, int length) {

        int currentPos = readBuffer.position();
        if (currentPos != readPos) {

            // for debugging
            System.out.println("DDD:ByteBufferDByteStreamSource.copyData CRITICAL!! ");
            System.out.println("DDD:currentPos:"+currentPos+", readPos:"+ readPos + ", readLimit:"+readLimit + ", writePos:"+ writePos +", off:"+off+", length:"+length);

            currentPos = readPos;
        }

        readBuffer.position(readPos);
        readBuffer.get(b, off, length);
        readBuffer.position(readPos + length);
    }
}
