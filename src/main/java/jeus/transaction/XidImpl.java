package jeus.transaction;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

import jeus.transaction.util.XidToString;

/**
 * The Xid the transaction manager hands to XA resources. A global transaction id made by this
 * transaction manager holds the bytes of a GTID, and such Xids carry the format id FORMAT_ID.
 */
public class XidImpl implements Xid, Serializable {
    public static final int FORMAT_ID = 9736;

    private final int formatId;
    private final byte[] globalTransactionId;
    private final byte[] branchQualifier;
    private transient int hashCode;

    public XidImpl(byte[] globalTransactionId, byte[] branchQualifier) {
        this(globalTransactionId, branchQualifier, FORMAT_ID);
    }

    public XidImpl(byte[] globalTransactionId, byte[] branchQualifier, int formatId) {
        this.globalTransactionId = globalTransactionId;
        this.branchQualifier = branchQualifier;
        this.formatId = formatId;
    }

    /**
     * Splits data into a global transaction id of gtidLength bytes and a branch qualifier of the
     * rest.
     */
    public XidImpl(byte[] data, int gtidLength, int formatId) {
        this.globalTransactionId = new byte[gtidLength];
        this.branchQualifier = new byte[data.length - gtidLength];
        System.arraycopy(data, 0, globalTransactionId, 0, gtidLength);
        System.arraycopy(data, gtidLength, branchQualifier, 0, branchQualifier.length);
        this.formatId = formatId;
    }

    public XidImpl(Xid xid) {
        this(xid.getGlobalTransactionId(), xid.getBranchQualifier(), xid.getFormatId());
    }

    public int getFormatId() {
        return formatId;
    }

    public byte[] getGlobalTransactionId() {
        return globalTransactionId;
    }

    public byte[] getBranchQualifier() {
        return branchQualifier;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Xid))
            return false;
        Xid xid = (Xid) obj;
        return formatId == xid.getFormatId() && Arrays.equals(globalTransactionId, xid.getGlobalTransactionId())
                && Arrays.equals(branchQualifier, xid.getBranchQualifier());
    }

    public int hashCode() {
        if (hashCode == 0) {
            hashCode = formatId ^ Arrays.hashCode(globalTransactionId) ^ (31 * Arrays.hashCode(branchQualifier));
        }
        return hashCode;
    }

    public String toString() {
        return XidToString.getXidString(this);
    }
}
