package jeus.jms.server.persistent;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.message.ISerializable;
import jeus.jms.common.util.BufferOutputStream;
import jeus.jms.common.util.MemoryBufferOutputStream;

/**
 * The header is saved in front of the payload stream of a block. Its position
 * is transient and kept only in memory.
 */
class BlockHeader implements ISerializable {
  /** magic word */
  static final int MAGIC = 1296648789;
  /** size of header */
  static final int HEADER_SIZE = (4 * 4) + (2 * 8);
  /** block position not allocated yet. */
  static final int APPENDING = -1;

  /**
   * logical start position of the block in storage. It may be a file offset or
   * row id.
   */
  private transient long position;
  /** magic word for checksum at recovery */
  private int magic;
  /** allocated length of the block */
  private int allocated;
  /** payload length inside the block */
  private int payload;
  /** status of the block */
  private int status;
  /** sequence number in the resource pool */
  private long sequence;
  /** current stamp in process. */
  private long stamp;

  /**
   * Constructs this BlockHeader in preparation for being initialized by
   * {@link #readExternal(DataInput)}.
   */
  public BlockHeader() {
    // Position stays APPENDING until storage assigns one. Magic is preset so a freshly built
    // header serializes with the MAGIC marker.
    this.position = APPENDING;
    this.magic = MAGIC;
  }

  /**
   * Reads the checksum of block at current position for recovery
   *
   * @param input
   *            data input
   * @throws IOException
   *             if fails to read
   */
  public BlockHeader(DataInput input) throws IOException {
    // Position is never stored in the block, so a header read back starts as APPENDING until the
    // caller sets it.
    this.position = APPENDING;
    // Magic is taken as read and not checked here; recovery compares magic() with MAGIC. Field
    // order must match writeExternal exactly.
    magic = input.readInt();
    allocated = input.readInt();
    payload = input.readInt();
    status = input.readInt();
    sequence = input.readLong();
    stamp = input.readLong();
  }

  /**
   * Creates a virtual header with the given status and allocated length.
   *
   * @param status
   *            predicate (see {@link BlockStatus})
   * @param length
   *            allocated length
   */
  public BlockHeader(byte status, int length) {
    // Payload, sequence and stamp stay 0 until set.
    this.position = APPENDING;
    this.magic = MAGIC;
    this.status = status;
    this.allocated = length;
  }

  /**
   * Creates a virtual header with the given status, allocated length and
   * position.
   *
   * @param status
   *            predicate (see {@link BlockStatus})
   * @param length
   *            allocated length
   * @param position
   *            logical start position
   */
  public BlockHeader(byte status, int length, long position) {
    // The APPENDING default is immediately replaced by the given position. Payload, sequence and
    // stamp stay 0.
    this.position = APPENDING;
    this.magic = MAGIC;
    this.status = status;
    this.allocated = length;
    this.position = position;
  }

  /**
   * Returns the magic word to check.
   *
   * @return read magic word
   */
  int magic() {
    return magic;
  }

  /**
   * Initializes payload length to calculate allocated length.
   *
   * @param payload
   *            length of payload
   */
  void payload(int payload) {
    this.payload = payload;
  }

  /**
   * Allocated is not adjusted here; call calculateAllocation afterwards to refit it to the new
   * payload.
   */
  void increasePayload(int increase) {
    this.payload += increase;
  }

  void decreasePayload(int decrease) {
    this.payload -= decrease;
  }

  /**
   * Overwrites any length given to a constructor or to allocated(int).
   */
  void calculateAllocation() {
    allocated = FileBlock.estimateAllocation(payload);
  }

  /**
   * Returns the logical start position of the block.
   *
   * @return logical start position
   */
  long position() {
    return position;
  }

  /**
   * Sets the logical start position.
   *
   * @param position
   *            logical start position
   */
  void position(long position) {
    this.position = position;
  }

  /**
   * Returns the allocated length of the block.
   *
   * @return allocated length
   */
  int prevLength() {
    // Returns allocated as it stands, so reading it before calculateAllocation yields the earlier
    // length.
    return allocated;
  }

  /**
   * Returns the payload length.
   *
   * @return payload length
   */
  int payload() {
    return payload;
  }

  /**
   * Returns the status of the block.
   *
   * @return status of predicate
   */
  int status() {
    return status;
  }

  /**
   * Returns the sequence number of the block.
   *
   * @return identifier
   */
  long sequence() {
    return sequence;
  }

  /**
   * Assigns a sequence number to the block.
   *
   * @param sequence
   *            unique number
   */
  void sequence(long sequence) {
    this.sequence = sequence;
  }

  /**
   * Returns the stamp of header.
   *
   * @return stamp of header
   */
  long stamp() {
    return stamp;
  }

  /**
   * Sets the stamp of the header.
   *
   * @param stamp
   *            matched stamp
   */
  void stamp(long stamp) {
    this.stamp = stamp;
  }

  /**
   * Returns the allocated length of the block.
   *
   * @return allocated length
   */
  int allocated() {
    return allocated;
  }

  /**
   * Sets the allocated length.
   *
   * @param length
   *            updated length
   */
  void allocated(int length) {
    this.allocated = length;
  }

  /**
   * Serializes header into a new direct buffer and flips it.
   *
   * @return serialized header
   * @throws IOException
   *             if fails to serialize
   */
  ByteBuffer serialize() throws IOException {
    // HEADER_SIZE is 32 bytes: the four ints and two longs that writeExternal emits. A new field
    // must grow it, or writing overflows the buffer.
    ByteBuffer data = ByteBuffer.allocateDirect(HEADER_SIZE);
    BufferOutputStream out = new MemoryBufferOutputStream(data);
    writeExternal(out);
    // Flip leaves position 0 and limit 32, so the whole header is written out. The cast is needed
    // where flip returns Buffer.
    return (ByteBuffer) data.flip();
  }

  /**
   * Writes the header fields.
   *
   * @throws IOException
   *             if fails to save
   */
  @Override
  public void writeExternal(DataOutput out) throws IOException {
    // Layout: magic, allocated, payload and status at 4 bytes each, then sequence and stamp at 8
    // each, big-endian per DataOutput. Position is not written.
    out.writeInt(magic);
    out.writeInt(allocated);
    out.writeInt(payload);
    out.writeInt(status);
    out.writeLong(sequence);
    out.writeLong(stamp);
  }

  /**
   * Reads the header fields.
   *
   * @throws IOException
   *             if fails to restore
   */
  @Override
  public void readExternal(DataInput in) throws IOException {
    // Must mirror writeExternal field for field. Position is left untouched.
    magic = in.readInt();
    allocated = in.readInt();
    payload = in.readInt();
    status = in.readInt();
    sequence = in.readLong();
    stamp = in.readLong();
  }

  /**
   * Returns a short label made of the block sequence.
   */
  public String toString() {
    // For example, sequence 42 gives "B42".
    return new StringBuffer("B").append(sequence).toString();
  }
}
