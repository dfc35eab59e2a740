/*
 * A block whose contents live in the database. Stream and bulk reads are sent to the storage by
 * relation, ignoring the offset and sizes. Removal needs no per-block cleanup.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.util.BufferInputStream;

class DBBlock extends Block {
  private transient DBStorage storage;

  DBBlock(DBStorage storage, BlockHeader header) {
    super(storage, header);
    this.storage = storage;
  }

  /**
   * The copy shares the same storage, so it reads from the same database.
   */
  AbstractBlock duplicate(BlockHeader header) {
    return new DBBlock(storage, header);
  }

  public void removed(NodeAccess volume) {
    // nothing to do
  }

  public BufferInputStream bufferedStream(RelationID relation, long offset, int payload, int buffer) throws IOException {
    return storage.bufferedStream(relation);
  }

  public ByteBuffer bulkPacket(RelationID relation, long offset, int payload) throws IOException {
    return storage.bulkPacket(relation);
  }
}
