/*
 * Exposes the internal array and byte count of a ByteArrayOutputStream so callers can reuse a
 * buffer.
 */
package jeus.jms.common.util;

import java.io.ByteArrayOutputStream;

public class JMSByteArrayOutputStream extends ByteArrayOutputStream {
  
  /**
   * Writes continue in the caller's array starting at the given offset.
   */
  public JMSByteArrayOutputStream(byte[] buffer, int offet) {
    this.buf = buffer;
    this.count = offet;
  }
  
  public JMSByteArrayOutputStream(int size) {
    super(size);
  }
  
  public byte[] getBuf() {
    return buf;
  }
  
  public int getOffest() {
    return count;
  }
  
  /**
   * Keeps the array for reuse and only rewinds the write position.
   */
  public void clear() {
    this.count = 0;
  }

  public void close() {
    buf = null;
  }

}
