/*
 * Holds one session in serialized form and converts it to and from a length-prefixed record.
 * writeSession serializes the fields into an in-memory body, then writes the record length
 * followed by that body. readSession parses one record from a byte array at an offset and returns
 * its length, so a caller can step to the next record in the same array. The getters return
 * whatever initialize, setBytesData or the last readSession stored, and the data version changes
 * only through initialize, setDataVersion, increaseDataVersion and readSession.
 */
package jeus.sessionmanager.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The record layout: int length of the whole record, int status, UTF id, long creation, last and
 * this access time, int inactive interval (seconds), int data version, int data length (-1 for
 * none) and the data bytes.
 */
public class ByteArraySessionImpl implements ByteArraySession {
    public static final int VALID = 0;
    public static final int INVALID = -1;

    private String internalId;
    private long creationTime;
    private long lastAccessedTime;
    private long thisAccessedTime;
    private int maxInactiveInterval;
    /**
     * Starts at INIT_VERSION until initialize, setDataVersion or readSession overwrites it.
     */
    private int dataVersion = INIT_VERSION;
    private byte[] data;

    public void initialize(String internalId) {
        this.internalId = internalId;
    }

    public void initialize(long creationTime, long lastAccessedTime, long thisAccessedTime, int maxInactiveInterval,
            int dataVersion) {
        this.creationTime = creationTime;
        this.lastAccessedTime = lastAccessedTime;
        this.thisAccessedTime = thisAccessedTime;
        this.maxInactiveInterval = maxInactiveInterval;
        this.dataVersion = dataVersion;
    }

    public String getInternalId() {
        return internalId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    public long getThisAccessedTime() {
        return thisAccessedTime;
    }

    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public boolean isExpired() {
        // A negative interval means the session never expires. Otherwise the seconds are
        // multiplied by a long, so large intervals cannot overflow int; 1800 gives 1800000 ms,
        // measured from thisAccessedTime.
        return maxInactiveInterval >= 0
                && System.currentTimeMillis() - thisAccessedTime > maxInactiveInterval * 1000L;
    }

    public byte[] getBytesData() {
        return data;
    }

    public void setBytesData(byte[] data) {
        this.data = data;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int newVersion) {
        dataVersion = newVersion;
    }

    /**
     * Pre-increment, so the value returned is the new version.
     */
    public int increaseDataVersion() {
        return ++dataVersion;
    }

    public void writeSession(OutputStream out) throws IOException {
        // The body is built first because its size must be known before the length prefix reaches
        // out; 64 plus the data length is only a starting capacity.
        ByteArrayOutputStream body = new ByteArrayOutputStream(64 + (data == null ? 0 : data.length));
        DataOutputStream dos = new DataOutputStream(body);
        dos.writeInt(VALID);
        dos.writeUTF(internalId);
        dos.writeLong(creationTime);
        dos.writeLong(lastAccessedTime);
        dos.writeLong(thisAccessedTime);
        dos.writeInt(maxInactiveInterval);
        dos.writeInt(dataVersion);
        // A length of -1 tells null data apart from an empty array, which is written as length 0.
        if (data == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(data.length);
            dos.write(data);
        }
        dos.flush();

        DataOutputStream record = new DataOutputStream(out);
        // The length counts its own four bytes. For id "abc" and null data the body is 4 status +
        // 5 UTF + 24 time + 12 int bytes = 45, so 49 is written.
        record.writeInt(4 + body.size());
        body.writeTo(record);
        record.flush();
    }

    public void readSession(byte[] record) throws IOException {
        readSession(record, 0);
    }

    public int readSession(byte[] buffer, int offset) throws IOException {
        // At least eight bytes, the length and status ints, must remain after offset.
        if (buffer == null || buffer.length - offset < 8)
            throw new IOException("no session record at " + offset);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer, offset, buffer.length - offset));
        int length = dis.readInt();
        // The length is checked against the bytes left in the buffer, so a truncated or corrupt
        // prefix fails here instead of partway through the fields.
        if (length < 8 || length > buffer.length - offset)
            throw new IOException("invalid session record length " + length + " at " + offset);
        // The status is only skipped, so the fields are filled whether the record says VALID or
        // INVALID.
        dis.readInt(); // status
        internalId = dis.readUTF();
        creationTime = dis.readLong();
        lastAccessedTime = dis.readLong();
        thisAccessedTime = dis.readLong();
        maxInactiveInterval = dis.readInt();
        dataVersion = dis.readInt();
        int dataLength = dis.readInt();
        if (dataLength < 0) {
            data = null;
        } else {
            data = new byte[dataLength];
            dis.readFully(data);
        }
        // Returns the declared length rather than the bytes actually read, so callers advance by
        // the prefix value.
        return length;
    }

    public String toString() {
        return "ByteArraySession[" + internalId + "]";
    }
}
