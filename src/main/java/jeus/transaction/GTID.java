package jeus.transaction;

import java.io.Serializable;

import javax.transaction.xa.Xid;

import jeus.util.ByteUtil;

/**
 * Global transaction identifier: the TMInfo of the transaction manager that began the
 * transaction (address, base port, virtual port and start time) followed by its local
 * transaction id. The binary form is the TMInfo bytes and 8 bytes of ltid.
 */
public class GTID implements Serializable {
    static final long serialVersionUID = 5137249358726455271L;

    private static final int SIZE_LTID = 8;

    private TMInfo tmInfo;
    private long ltid;
    private transient byte[] bytes;
    private transient int hashCode;

    /** Set when the transaction has ended; the GTID then stands for no transaction. */
    protected boolean invalid;
    /** Xid of a transaction imported from an outside transaction manager, or null. */
    protected Xid externalXid;

    private boolean isLocal;
    private boolean activeTimedOut;

    /**
     * An unspecified GTID carrying only an external Xid; setGTID fills in the identity later.
     */
    public GTID(Xid externalXid) {
        this.externalXid = externalXid;
    }

    public GTID(byte[] gtid) {
        setGTID(gtid, 0);
    }

    public GTID(byte[] gtid, int offset) {
        setGTID(gtid, offset);
    }

    public GTID(TMInfo tmInfo, long ltid) {
        this.tmInfo = tmInfo;
        this.ltid = ltid;
    }

    public GTID(TMInfo tmInfo, long ltid, Xid externalXid) {
        this(tmInfo, ltid);
        this.externalXid = externalXid;
    }

    /**
     * A GTID of the transaction manager at tmInfo's location as it was when it started at the
     * given time, for a transaction recovered from the log.
     */
    public GTID(TMInfo tmInfo, long ltid, Xid externalXid, int time) {
        this(tmInfo == null || tmInfo.getTime() == time ? tmInfo
                : new TMInfo(tmInfo.getIPAddress(), tmInfo.getPort(), time, tmInfo.getVirtualPort()), ltid, externalXid);
    }

    public void setGTID(byte[] gtid) {
        setGTID(gtid, 0);
    }

    /**
     * Reads the identity from the bytes at offset: TMInfo first, then the 8-byte ltid.
     */
    public void setGTID(byte[] gtid, int offset) {
        TMInfo info = new TMInfo(gtid, offset);
        this.tmInfo = new TMInfo(info.getIPAddress(), info.getPort(), info.getTime(), info.getVirtualPort());
        this.ltid = ByteUtil.convertToLong(gtid, offset + info.getByteLength());
        this.bytes = null;
        this.hashCode = 0;
    }

    public TMInfo getTMInfo() {
        return tmInfo;
    }

    public long getLTID() {
        return ltid;
    }

    public int getTime() {
        return tmInfo.getTime();
    }

    public int getPort() {
        return tmInfo.getPort();
    }

    public byte[] getIPAddress() {
        return tmInfo.getIPAddress();
    }

    public int getVPort() {
        return tmInfo.getVirtualPort();
    }

    public int getByteLength() {
        return tmInfo.getByteLength() + SIZE_LTID;
    }

    public byte[] toBytes() {
        if (bytes == null) {
            byte[] b = new byte[getByteLength()];
            toBytes(b, 0);
            bytes = b;
        }
        return bytes;
    }

    /**
     * Writes the binary form into result at offset and returns the offset after it.
     */
    public int toBytes(byte[] result, int offset) {
        offset = tmInfo.toBytes(result, offset);
        System.arraycopy(ByteUtil.convertToByte(ltid), 0, result, offset, SIZE_LTID);
        return offset + SIZE_LTID;
    }

    /**
     * The Xid under which a subordinate transaction manager keeps this transaction in doubt, so
     * that the root can find it by its global transaction id during recovery.
     */
    public Xid getXidFormat() {
        return new XidImpl(toBytes(), new byte[0]);
    }

    public Xid getExternalXid() {
        return externalXid;
    }

    public void setExternalXid(Xid externalXid) {
        this.externalXid = externalXid;
    }

    public void setLocal() {
        isLocal = true;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void invalidate() {
        invalid = true;
    }

    public boolean isInvalid() {
        return invalid;
    }

    /**
     * Marks the transaction as rolled back by its active timeout.
     */
    public void setActiveTimedOut() {
        activeTimedOut = true;
    }

    public boolean isActiveTimedOut() {
        return activeTimedOut;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof GTID))
            return false;
        GTID other = (GTID) obj;
        if (tmInfo == null || other.tmInfo == null)
            return false;
        return ltid == other.ltid && tmInfo.equals(other.tmInfo);
    }

    public int hashCode() {
        if (hashCode == 0 && tmInfo != null) {
            hashCode = tmInfo.hashCode() ^ (int) (ltid ^ (ltid >>> 32));
        }
        return hashCode;
    }

    public String toString() {
        if (tmInfo == null)
            return "(unspecified)";
        return tmInfo.getGTID(ltid);
    }
}
