package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.MemoryBufferOutputStream;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

/**
 * BlockTail holds the stamp written at the end of a block.
 */
class BlockTail {
  /** tail size in block */
  static final int TAIL_SIZE = 8;

  /**
   * time stamp of tail saved in block
   */
  private long stamp;
  private JeusLogger logger = JMSLogger.getLogger(BlockTail.class);

  /**
   * Sets the stamp written into the tail.
   *
   * @param stamp stamp of the block
   */
  void stamp(long stamp) {
    this.stamp = stamp;
  }

  /**
   * Allocates a buffer of the given size, puts the stamp into its last bytes
   * and returns it with position 0 and limit at its size.
   *
   * @param bulkSize bulk size
   * @return serialized tail
   * @throws java.io.IOException if fails to serialize
   */
  ByteBuffer serialize(int bulkSize) throws IOException {
    if (logger.isLoggable(JeusLevel.DEV)) {
      logger.dev(new StringBuffer().append(" ---- [BlockTail/serialize] tail 0x").append(Integer.toHexString(bulkSize)).toString());
    }

    ByteBuffer buf = ByteBuffer.allocateDirect(bulkSize);
    // An absolute put places the stamp in the last 8 bytes; the rest of the fresh buffer is zero.
    // For example, bulkSize 0x100 puts the stamp at 0xF8..0xFF. bulkSize below 8 throws
    // IndexOutOfBoundsException.
    buf.putLong(bulkSize - TAIL_SIZE, stamp);
    buf.position(0).limit(bulkSize);
    return buf;
  }

  /**
   * Allocates a buffer for the bulk and the header of the given block, puts the
   * stamp at the end of the bulk followed by the header, and returns it with
   * position 0 and limit at its size.
   *
   * @param bulkSize bulk size of payload and tail
   * @param block    block to append header
   * @return serialized bulk of payload
   * @throws IOException if fails to serialize
   */
  ByteBuffer serialize(int bulkSize, Block block) throws IOException {
    if (logger.isLoggable(JeusLevel.DEV)) {
      logger.dev(new StringBuffer().append(" ---- [BlockTail/serialize] tail 0x").append(Integer.toHexString(bulkSize))
              .append(" : ").append(block).toString());
    }

    ByteBuffer buf = ByteBuffer.allocateDirect(bulkSize + BlockHeader.HEADER_SIZE);
    // The stamp ends the bulk. Moving the position to bulkSize makes the 32-byte header follow the
    // stamp directly.
    buf.putLong(bulkSize - TAIL_SIZE, stamp).position(bulkSize);
    MemoryBufferOutputStream output = new MemoryBufferOutputStream(buf);
    block.header.writeExternal(output);
    // Rewinds so the bulk and the header are written as one buffer.
    buf.position(0).limit(bulkSize + BlockHeader.HEADER_SIZE);
    return buf;
  }

  /**
   * Returns the low bits of the stamp as text.
   */
  public String toString() {
    // Keeps the low 24 bits: stamp 0x12345678 becomes 0x345678.
    return BlockStamp.toUnsignedString(stamp & 0xffffffL, 6);
  }
}
