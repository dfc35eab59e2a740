/*
 * Reads from a fixed ByteBuffer that cannot be refilled, so a short read ends in an EOFException.
 */
package jeus.jms.common.util;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MemoryBufferInputStream extends BufferInputStream {

  public MemoryBufferInputStream(ByteBuffer buffer) {
    super(buffer);
  }

  protected void reserve(int size) throws IOException {
    // A null buffer, or fewer remaining bytes than requested, ends the stream at once.
    if (buffer == null || buffer.remaining() < size) 
      throw new EOFException(new StringBuffer().append("cannot reserve ").append(size).append(" bytes from ").append(buffer).toString());
  }

}
