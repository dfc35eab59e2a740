/*
 * Writes into a ByteBuffer that grows by copying into a larger buffer of the same kind, heap or
 * direct.
 */
package jeus.jms.common.util;

import java.nio.ByteBuffer;

public class MemoryBufferOutputStream extends AbstractBufferOutputStream {

  public MemoryBufferOutputStream(int initial) {
    super(initial);
  }
  
  public MemoryBufferOutputStream(ByteBuffer buffer) {
    super(buffer);
  }

  protected ByteBuffer allocateNew(int reserve) {
    // Takes the larger of capacity plus reserve and double the capacity. With capacity 64, a
    // reserve of 10 gives 128 and a reserve of 100 gives 164.
    int newSize = Math.max(buffer.capacity() + reserve, buffer.capacity() << 1);
    ByteBuffer newBuffer = buffer.isDirect() ? ByteBuffer.allocateDirect(newSize) : ByteBuffer.allocate(newSize);
    // Flipping exposes only the bytes written so far, which are copied to the start of the new
    // buffer.
    newBuffer.put((ByteBuffer)buffer.flip());
    return newBuffer;
  }
  
}
