/*
 * One stored entry: a status, a target kind, a sequence, a RelationID and optional content bytes,
 * linked as a Node into the block that holds it. Records are built for writing from a target and
 * relation, or read back from a DataInput or a JDBC ResultSet. prepare must run before
 * getFileStorable, since it fixes length and has MessageFactory serialize the fixed-size header.
 * Reads of stored bytes go through the owning block, set by setParent, at the record's offset and
 * length.
 */
package jeus.jms.server.persistent;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.jms.common.message.ISerializable;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.common.util.BufferInputStream;

class Record extends Node implements StorageCursor, ISerializable {
    static final int INFO_SIZE = 16;
    /**
     * Fixed header size on file; a record with 100 content bytes occupies 48 + 100 = 148 bytes.
     */
    static final int HEADER_SIZE = 48;
    static final byte STATE_EOF = '\0';
    static final byte STATE_VALID = 'V';
    static final byte STATE_REMOVED = 'X';
    static final byte TARET_ENTITY = 'E';
    static final byte TARET_RELATION = 'R';
    static final byte TARET_COMPOSITE = 'C';
    private PersistentAccess block;
    /**
     * New records start valid; a removal record is marked with status X before it is queued.
     */
    private short status = STATE_VALID;
    private short target;
    private int length;
    private long sequence;
    private RelationID relationID;
    private ByteBuffer contents;
    private ByteBuffer header;
    /**
     * Position of the record's bytes within its block, used by getStreamPacket and getBulkPacket.
     */
    private transient long offset;
    /**
     * Entity record this relation refers to; together with invalid it decides isActiveRelation.
     */
    transient volatile Record entity;
    transient volatile boolean invalid;

    Record(DataInput in) throws IOException {
        readExternal(in);
    }

    /**
     * Columns are read in order status, target, sequence, relation, transaction, subject, object;
     * length and contents are not read from the row, so contents stays null.
     */
    Record(ResultSet in) throws SQLException, IOException {
        status = in.getShort(DBStorageCreator.COLUMNS[0]);
        target = in.getShort(DBStorageCreator.COLUMNS[1]);
        sequence = in.getLong(DBStorageCreator.COLUMNS[2]);

        short relation = in.getShort(DBStorageCreator.COLUMNS[3]);
        long transaction = in.getLong(DBStorageCreator.COLUMNS[4]);
        String subject = in.getString(DBStorageCreator.COLUMNS[5]);
        String object = in.getString(DBStorageCreator.COLUMNS[6]);

        EntityID subjectID = new EntityID(subject);
        EntityID objectID = new EntityID(object);
        relationID = new RelationID(relation, subjectID, objectID, transaction);
    }

    Record(byte target, RelationID relationID) {
        this.target = target;
        this.relationID = relationID;
        this.contents = ByteBuffer.allocate(0);
    }

    Record(byte target, RelationID relationID, ByteBuffer contents) {
        this.target = target;
        this.relationID = relationID;
        // A null content becomes an empty direct buffer, so a record always carries a buffer.
        this.contents = contents == null ? ByteBuffer.allocateDirect(0) : contents;
    }

	/* lets entity holds link its active */

    void setEntity(Record entity) {
        this.entity = entity;
    }

    boolean isActiveRelation() {
        // Active only while a linked entity exists and has not been marked invalid.
        return entity != null && !entity.invalid;
    }

    RelationID relationID() {
        return relationID;
    }

    EntityID getSubject() {
        return relationID.getSubject();
    }

    EntityID getObject() {
        return relationID.getObject();
    }

    int status() {
        return status;
    }

    void status(byte status) {
        this.status = status;
    }

    int target() {
        return target;
    }

    void target(byte target) {
        this.target = target;
    }

    int length() {
        return length;
    }

    long sequence() {
        return sequence;
    }

    void offset(long offset) {
        this.offset = offset;
    }

    void sequence(long sequence) {
        this.sequence = sequence;
    }

    int prepare() throws IOException {
        // Length is the bytes remaining in contents at this moment; 100 remaining gives a storable
        // length of 148.
        this.length = contents == null ? 0 : contents.remaining();
        header = MessageFactory.serializeForWrite(this, HEADER_SIZE);
        return HEADER_SIZE + length;
    }

    int getFileStorableLength() {
        return HEADER_SIZE + length;
    }

    int getDBStorableLength() {
        // The database length excludes the header, whose fields travel in their own columns.
        return length;
    }

    ByteBuffer[] getFileStorable() {
        // Duplicates let the writer consume positions without moving the record's own buffers; a
        // record with no remaining content yields the header alone.
        return contents == null || !contents.hasRemaining() ? new ByteBuffer[]{header.duplicate()} : new ByteBuffer[]{header.duplicate(), contents.duplicate()};
    }

    ByteBuffer getDBStorable() {
        return contents == null ? ByteBuffer.allocate(0) : contents;
    }

    public boolean isEntity() {
        // Only valid records of target E or C count as entities, so removal records do not.
        return status == STATE_VALID && (target == TARET_ENTITY || target == TARET_COMPOSITE);
    }

    public boolean isRelation() {
        // Relation records count whether valid or removed; only the EOF status is excluded.
        return status != STATE_EOF && target == TARET_RELATION;
    }

    public boolean isPersistent() {
        return block != null && block.isPersistent();
    }

    public BufferInputStream getStreamPacket(int bufferSize) throws IOException {
        // A record not attached to a block has no stored bytes to read and throws EOFException.
        if (block != null) {
            return block.bufferedStream(relationID, offset, length, bufferSize);
        } else
            throw new EOFException();
    }

    public ByteBuffer getBulkPacket() throws IOException {
        if (block != null) {
            return block.bulkPacket(relationID, offset, length);
        } else
            throw new EOFException();
    }

    public void clear() {
        contents = null;
        header = null;
    }

    public synchronized void setParent(NodeParent parent) {
        // The parent must also implement PersistentAccess, or the cast throws ClassCastException
        // before the node parent is set.
        block = (PersistentAccess) parent;
        super.setParent(parent);
    }

    /**
     * Writes status and target as 2 bytes each, length as 4 and sequence as 8, 16 bytes matching
     * INFO_SIZE, then the relation ID; readExternal reads them in the same order.
     */
    public void writeExternal(DataOutput out) throws IOException {

        //normal
        out.writeShort(status);
        out.writeShort(target);
        out.writeInt(length);
        out.writeLong(sequence);

        //relation
        relationID.writeExternal(out);
    }

    public void readExternal(DataInput in) throws IOException {
        status = in.readShort();
        target = in.readShort();
        length = in.readInt();
        sequence = in.readLong();

        this.relationID = new RelationID(in);
    }

    public String toString() {
        // Shows target, status and content size, for example "R[EV:relation:100]"; an EOF status
        // prints as '|'.
        return "R[" + (char) target + (status == STATE_EOF ? '|' : (char) status) + ":" + relationID + ":" + (contents == null ? 0 : contents.remaining()) + "]";
    }
}
