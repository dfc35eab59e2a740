/*
 * Describes one stored relation: a relation code, a generation counter, subject and object entity
 * IDs, and an owning transaction ID. It serializes these fields in a fixed order through
 * DataOutput and reads them back through DataInput. Constructors that omit the object or
 * transaction fill in EntityID.NULL_KEY and TransactionManager.NO_TRANSACTION. Equality and
 * hashing look only at subject and object, so relations that differ only in code, generation or
 * transaction compare equal.
 */
package jeus.jms.server.persistent;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.ISerializable;
import jeus.jms.server.transaction.TransactionManager;

public class RelationID implements ISerializable {

    public static final short KEY_SIZE = 32;

    /**
     * specified kind of relation between source target and destination target
     */
    private short relation;

    /**
     * specified the generation of relation information
     */
    private short generation;

    /**
     * target id of subject
     */
    private EntityID subject;

    /**
     * target id of object
     */
    private EntityID object;

    /**
     * transaction id representing stored source manager
     */
    private long transactionID = -1L;

    public RelationID(short relation, EntityID subject) {
        // A subject-only relation gets NULL_KEY as its object rather than null, because
        // writeExternal and equals dereference object.
        this(relation, subject, EntityID.NULL_KEY);
    }

    public RelationID(short relation, EntityID subject, EntityID object) {
        this(relation, subject, object, TransactionManager.NO_TRANSACTION);
    }

    public RelationID(short relation, EntityID subject, EntityID object, EntityID transactionID) {
        this.relation = relation;
        this.subject = subject;
        this.object = object;
        // Only the transaction entity's reference ID is kept; its type and meta info are dropped.
        this.transactionID = transactionID.getReferenceID();
    }

    public RelationID(short relation, EntityID subject, EntityID object, long transactionID) {
        this.relation = relation;
        this.subject = subject;
        this.object = object;
        this.transactionID = transactionID;
    }

    public RelationID(DataInput in) throws IOException {
        readExternal(in);
    }

    public void writeExternal(DataOutput out) throws IOException {
        // The layout is a short code, a short generation, the subject, the object, then an 8-byte
        // transaction ID. readExternal must read the fields back in exactly this order.
        out.writeShort(relation);
        out.writeShort(generation);
        subject.writeExternal(out);
        object.writeExternal(out);
        out.writeLong(transactionID);
    }

    public void readExternal(DataInput in) throws IOException {
        relation = in.readShort();
        generation = in.readShort();

        subject = new EntityID(in);
        object = new EntityID(in);

        transactionID = in.readLong();
    }

    public int getRelation() {
        return relation;
    }

    public EntityID getSubject() {
        return subject;
    }

    public byte getSubjectType() {
        return subject.getType();
    }

    public byte getSubjectInfo() {
        return subject.getMetaInfo();
    }

    public long getSubjectID() {
        return subject.getReferenceID();
    }

    public EntityID getObject() {
        return object;
    }

    public byte getObjectType() {
        return object.getType();
    }

    public byte getObjectInfo() {
        return object.getMetaInfo();
    }

    public long getObjectID() {
        return object.getReferenceID();
    }

    public long getTransactionID() {
        return transactionID;
    }

    /**
     * get the generation of this relation
     */
    public short generation() {
        return generation;
    }

    /**
     * set the generation of this relation
     */
    public void generation(short generation) {
        // Constructors leave generation at 0; only this setter and readExternal change it.
        this.generation = generation;
    }

    /**
     * check this relation related with transaction
     */
    public boolean isTransactional() {
        // Only codes 112 and 97 count as transactional; every other code returns false.
        return relation == 112 ||
                relation == 97;
    }

    public int hashCode() {
        // The hash uses the subject alone, which stays consistent with equals because equal
        // relations share a subject. Relations with the same subject but different objects share a
        // hash.
        return subject.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RelationID)) return false;
        RelationID another = (RelationID) obj;
        return (subject.equals(another.subject) && object.equals(another.object));
    }

    public String toString() {
        // A code of zero prints as '|'. Any other code is cast to a char, so the prefix shows the
        // code as a single character rather than a number.
        return ((relation == 0) ? '|' : (char) relation) + ":" + subject + ":" + object + ":T" + transactionID;
    }

}
