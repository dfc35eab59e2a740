/*
 * Encodes a compact binary header into a DataOutput and decodes it back from a DataInput. The
 * encoded form is the magic number, the total length, a flag byte (metaInfo) and a target byte
 * (targetID), then optional fields present only when their bit is set, then the message type and
 * the redelivered flag. writeExternal and readExternal test the same bits in the same order, so
 * the reader learns which optional fields follow from the two bytes it has just read. Most setters
 * only toggle bits in those two bytes, and copyFrom backs clone and getClone.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MetaHeader implements ISerializable, Cloneable {
    public static final int MAGIC_NUMBER = 0x16696710;
    public static final int MAGIC_FIELD_LENGTH = 4;
    public static final int SIZE_FIELD_LENGTH = 4;

    public static final int MAGIC_FIELD_INDEX = 0;
    /**
     * The total length field sits at byte offset 4, right after the four-byte magic number.
     */
    public static final int SIZE_FIELD_INDEX = MAGIC_FIELD_INDEX + MAGIC_FIELD_LENGTH;

    public static final int MAX_SIZE = 52;
    private static final byte NONE = (byte)0xFF;
    /**
     * Bits of metaInfo; the long-message, group and observer bits also decide whether their ID
     * fields are written.
     */
    private static final byte ADMIN_FLAG = (byte)0x80;
    private static final byte LONGMSG_FLAG = (byte)0x40;
    private static final byte GROUP_FLAG = (byte)0x20;
    private static final byte AGENCY_FLAG = (byte)0x10;
    private static final byte CLIENT_ROUTING_FLAG = (byte)0x08;
    private static final byte SERVER_ROUTING_FLAG = (byte)0x04;
    private static final byte REQUEST_FLAG = (byte)0x02;
    private static final byte OBSERVER_FLAG = (byte)0x01;

    /**
     * Bits of targetID; RECOVER_FLAG is inverted, so a clear bit means recover (see isRecover).
     */
    private static final byte RECOVER_FLAG = (byte)0x01;

    private static final byte ENTRY_FLAG = (byte)0x02;
    private static final byte CONNECTION_FLAG = (byte)0x04;
    private static final byte SESSION_FLAG = (byte)0x08;
    private static final byte CONSUMER_FLAG = (byte)0x10;
    private static final byte PRODUCER_FLAG = (byte)0x20;
    private static final byte BROKER_FLAG = (byte)0x40;

    // should not be overlapped with ENTRY_FLAG ~ PRODUCER_FLAG
    public static final byte BROKER = (byte)0x40;
    /**
     * Each target includes the bits of every enclosing level, so writeTargetInfo emits all parent
     * IDs; e.g. CONSUMER is 0x1F and writes connectionID, sessionID and consumerID, 16 bytes. The
     * *_RECOVER forms drop bit 0x01, so CONSUMER_RECOVER is 0x1E and reports isRecover true, and
     * CONNECTION_CONSUMER is 0x17, with no session ID.
     */
    public static final byte ENTRY = ENTRY_FLAG | RECOVER_FLAG;
    public static final byte CONNECTION_RECOVER = CONNECTION_FLAG | ENTRY_FLAG;
    public static final byte CONNECTION = CONNECTION_FLAG | ENTRY_FLAG | RECOVER_FLAG;
    public static final byte SESSION_RECOVER = SESSION_FLAG | CONNECTION_FLAG | ENTRY_FLAG;
    public static final byte SESSION = SESSION_FLAG | CONNECTION_FLAG | ENTRY_FLAG | RECOVER_FLAG;
    public static final byte CONNECTION_CONSUMER_RECOVER = CONSUMER_FLAG | CONNECTION_FLAG | ENTRY_FLAG;
    public static final byte CONNECTION_CONSUMER = CONSUMER_FLAG | CONNECTION_FLAG | ENTRY_FLAG | RECOVER_FLAG;
    public static final byte CONSUMER_RECOVER = CONSUMER_FLAG | SESSION_FLAG | CONNECTION_FLAG | ENTRY_FLAG;
    public static final byte CONSUMER = CONSUMER_FLAG | SESSION_FLAG | CONNECTION_FLAG | ENTRY_FLAG | RECOVER_FLAG;
    public static final byte PRODUCER_RECOVER = PRODUCER_FLAG | SESSION_FLAG | CONNECTION_FLAG | ENTRY_FLAG;
    public static final byte PRODUCER = PRODUCER_FLAG | SESSION_FLAG | CONNECTION_FLAG | ENTRY_FLAG | RECOVER_FLAG;

    private int totalLength;

    private byte metaInfo;
    private byte targetID;

    // Long Message Feature
    private int longID;
    private short packetID;

    // Group Message Feature
    private int groupID;
    private short groupSeq;

    private short brokerID;

    // TargetID specific fields
    private long connectionID = -1;
    private int sessionID = -1;
    private int consumerID = -1;
    private int producerID = -1;

    // Observer Information
    private int observerID = -1;

    private byte msgType;

    /**
     * Serialized; the three transient flags below are never written by writeExternal and stay
     * local to this object.
     */
    private boolean redelivered;
    private transient boolean direct;
    private transient boolean delayed;
    private transient boolean localConsume;

    public MetaHeader() {
    }

    public MetaHeader(byte type) {
        this.msgType = type;
    }

    /**
     * Decodes immediately, so it throws if the stream does not start with the magic number.
     */
    public MetaHeader(DataInput in) throws IOException {
        readExternal(in);
    }

    public void writeExternal(DataOutput out) throws IOException {
        out.writeInt(MAGIC_NUMBER);
        out.writeInt(totalLength);

        out.writeByte(metaInfo);
        out.writeByte(targetID);

        // The optional fields depend on metaInfo and targetID, which is why those two bytes are
        // written first.
        writeMetaInfo(out);
        writeTargetInfo(out);

        out.writeByte(msgType);
        out.writeBoolean(redelivered);
    }

    public void readExternal(DataInput in) throws IOException {
        // A wrong first int aborts decoding before any field is changed.
        if(in.readInt() != MAGIC_NUMBER)
            throw new InvalidMagicNumberException();
        totalLength = in.readInt();

        metaInfo = in.readByte();
        targetID = in.readByte();

        // Must run after metaInfo and targetID are read, since their bits choose which fields are
        // present.
        readMetaInfo(in);
        readTargetInfo(in);

        msgType = in.readByte();
        redelivered = in.readBoolean();
    }

    private void writeMetaInfo(DataOutput out) throws IOException {
        if(isSet(metaInfo, LONGMSG_FLAG)) {
            out.writeInt(longID);
            out.writeShort(packetID);
        }
        if(isSet(metaInfo, GROUP_FLAG)) {
            out.writeInt(groupID);
            out.writeShort(groupSeq);
        }
        if(isSet(metaInfo, OBSERVER_FLAG))
            out.writeInt(observerID);
    }

    private void readMetaInfo(DataInput in) throws IOException {
        if(isSet(metaInfo, LONGMSG_FLAG)) {
            longID = in.readInt();
            packetID = in.readShort();
        }
        if(isSet(metaInfo, GROUP_FLAG)) {
            groupID = in.readInt();
            groupSeq = in.readShort();
        }
        if(isSet(metaInfo, OBSERVER_FLAG))
            observerID = in.readInt();
    }

    private void writeTargetInfo(DataOutput out) throws IOException {
        // brokerID is written only when the BROKER bit of targetID is set; that bit is masked off
        // before the local target bits are tested.
        if(isSetBroker())
            out.writeShort(brokerID);

        byte target = getLocalTargetID();
        if(isSet(target, CONNECTION_FLAG))
            out.writeLong(connectionID);
        if(isSet(target, SESSION_FLAG))
            out.writeInt(sessionID);
        if(isSet(target, CONSUMER_FLAG))
            out.writeInt(consumerID);
        if(isSet(target, PRODUCER_FLAG))
            out.writeInt(producerID);
    }

    private void readTargetInfo(DataInput in) throws IOException {
        if(isSetBroker())
            brokerID = in.readShort();

        byte target = getLocalTargetID();
        if(isSet(target, CONNECTION_FLAG))
            connectionID = in.readLong();
        if(isSet(target, SESSION_FLAG))
            sessionID = in.readInt();
        if(isSet(target, CONSUMER_FLAG))
            consumerID = in.readInt();
        if(isSet(target, PRODUCER_FLAG))
            producerID = in.readInt();
    }

    // Data Function
    public byte getMessageType() {
        return msgType;
    }

    public void setMessageType(byte type) {
        this.msgType = type;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int length) {
        this.totalLength = length;
    }

    public void setTargetID(byte targetID) {
        // Keeps the BROKER bit once setBrokerID has set it, so assigning a new local target does
        // not drop brokerID from the encoding.
        if(isSetBroker())
            targetID |= BROKER;
        this.targetID = targetID;
    }

    public byte getTargetID() {
        // When the broker bit is set, callers see BROKER alone and must use getLocalTargetID for
        // the connection or session level.
        if(isSetBroker())
            return BROKER;
        return targetID;
    }

    public byte getLocalTargetID() {
        // Strips only the broker bit, e.g. 0x5F becomes 0x1F.
        return (byte)(targetID & ~BROKER);
    }

    public void setBrokerID(short brokerID) {
        this.brokerID = brokerID;
        targetID |= BROKER;
    }

    public short getBrokerID() {
        return brokerID;
    }

    public void setConnectionID(long id)  { connectionID = id; }

    public long getConnectionID() { return connectionID; }

    /**
     * Shares storage with connectionID, so setting the peer timestamp overwrites the connection ID
     * and vice versa.
     */
    public void setPeerTimestamp(long id)  { connectionID = id; }

    public long getPeerTimestamp() { return connectionID; }

    public void setSessionID(int id) { sessionID = id; }

    public int getSessionID() { return sessionID; }

    public void setConsumerID(int id) { consumerID = id; }

    public int getConsumerID() { return consumerID; }

    public void setObserverID(int id) {
        // Also sets the observer bit, which makes writeExternal send observerID and makes the
        // header a request or reply instead of a notify.
        observerID = id;
        setObserved(true);
    }

    public int getObserverID() { return observerID; }

    public void setProducerID(int producerID) { this.producerID = producerID; }

    public int getProducerID() { return producerID; }

    public void clear() {
        // Resets only the four target IDs; the flags, targetID, brokerID and observerID stay as
        // they were.
        this.connectionID = -1;
        this.sessionID = -1;
        this.consumerID = -1;
        this.producerID = -1;
    }

    // Flags
    public void setAdmin() {
        setValue(ADMIN_FLAG, true);
    }

    public void setUser() {
        setValue(ADMIN_FLAG, false);
    }

    public boolean isAdminMessage() {
        return isSet(metaInfo, ADMIN_FLAG);
    }

    // Observer Management
    public void setObserved(boolean observe) {
        setValue(OBSERVER_FLAG, observe);
    }

    public void setRequestFlag(boolean request) {
        setValue(REQUEST_FLAG, request);
    }

    /**
     * A clear observer bit means notify; with it set, the request bit separates request from
     * reply, which toString shows as x, Q or A.
     */
    public boolean isNotifyMessage() {
        return !isSet(metaInfo, OBSERVER_FLAG);
    }

    public boolean isRequestMessage() {
        return isSet(metaInfo, OBSERVER_FLAG) && isSet(metaInfo, REQUEST_FLAG);
    }

    public boolean isReplyMessage() {
        return isSet(metaInfo, OBSERVER_FLAG) && !isSet(metaInfo, REQUEST_FLAG);
    }

    // Routing
    public boolean isRouting() {
        return isClientRouting() || isServerRouting();
    }

    public boolean isServerRouting() {
        return isSet(metaInfo, SERVER_ROUTING_FLAG);
    }

    public void setServerRouting(boolean flag) {
        setValue(SERVER_ROUTING_FLAG, flag);
    }

    public boolean isClientRouting() {
        return isSet(metaInfo, CLIENT_ROUTING_FLAG);
    }

    public void setClientRouting(boolean flag) {
        setValue(CLIENT_ROUTING_FLAG, flag);
    }

    public boolean isAgency() {
        return isSet(metaInfo, AGENCY_FLAG);
    }

    public void setAgency() {
        setValue(AGENCY_FLAG, true);
    }

    // TargetInfo Management
    public boolean isSetBroker() {
        return (targetID & BROKER) != 0;
    }

    private void setValue(byte flag, boolean set) {
        if (set) {
            metaInfo |= flag;
        } else {
            metaInfo &= (~flag);
        }
    }

    /**
     * bitSet is widened from a byte with sign extension, which still leaves bit 7 testable against
     * the equally extended ADMIN_FLAG.
     */
    private boolean isSet(int bitSet, byte flag) {
        return (bitSet & flag) != 0;
    }

    // Redelivery Management
    public boolean isRedelivered() {
        return redelivered;
    }

    public void setRedelivered(boolean redelivered) {
        // The value is ORed in, so once true it stays true and passing false has no effect.
        this.redelivered |= redelivered;
    }

    // Recover Management
    public boolean isRecover() {
        // Recover is signalled by a clear 0x01 bit, so a new header with targetID 0 counts as
        // recover.
        return (targetID & 0x01) == 0;
    }

    public void setRecover(boolean recover) {
        if(recover)
            targetID &= ~RECOVER_FLAG;
        else
            targetID |= RECOVER_FLAG;
    }

    // Delay Management
    public boolean isDelayed() {
        return delayed;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    // Direct Management
    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isLocalConsume() {
        return localConsume;
    }

    public void setLocalConsume(boolean localConsume) {
        this.localConsume = localConsume;
    }

    // Miscellaneous
    public void copyFrom(MetaHeader metaHeader) {
        // Copies every serialized field plus localConsume; direct and delayed are not copied, so
        // clones start with both false.
        this.totalLength = metaHeader.totalLength;
        this.metaInfo = metaHeader.metaInfo;
        this.targetID = metaHeader.targetID;
        this.brokerID = metaHeader.brokerID;
        this.connectionID = metaHeader.connectionID;
        this.sessionID = metaHeader.sessionID;
        this.consumerID = metaHeader.consumerID;
        this.producerID = metaHeader.producerID;
        this.observerID = metaHeader.observerID;
        this.longID = metaHeader.longID;
        this.packetID = metaHeader.packetID;
        this.groupID = metaHeader.groupID;
        this.groupSeq = metaHeader.groupSeq;
        this.localConsume = metaHeader.localConsume;
        this.msgType = metaHeader.msgType;
        this.redelivered = metaHeader.redelivered;
    }

    public MetaHeader getClone() {
        return (MetaHeader)clone();
    }

    public Object clone() {
        // Builds the copy through the no-arg constructor and copyFrom rather than Object.clone, so
        // it holds exactly the fields copyFrom lists.
        MetaHeader header = new MetaHeader();
        header.copyFrom(this);
        return header;
    }

    public String toString() {
        StringBuffer b = new StringBuffer(32);

        // Example: local target 0x1F, connection 5, session 2, consumer 7, no producer and a
        // notify message give "T31:5:2:7:x::x".
        b.append('T').append(getLocalTargetID()).append(isSetBroker() ? "(" + brokerID + ")" : "");
        b.append(":").append(connectionID < 0 ? "x" : String.valueOf(connectionID));
        b.append(":").append(sessionID < 0 ? "x" : String.valueOf(sessionID));
        b.append(":").append(consumerID < 0 ? "x" : String.valueOf(consumerID));
        b.append(":").append(producerID < 0 ? "x" : String.valueOf(producerID));
        b.append("::").append(isNotifyMessage() ? "x" : (isSet(metaInfo, REQUEST_FLAG) ? "Q" : "A") + observerID);

        return b.toString();
    }
}
