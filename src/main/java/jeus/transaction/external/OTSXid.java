package jeus.transaction.external;

import jeus.transaction.XidImpl;
import jeus.util.ByteUtil;

import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.otid_t;

/**
 * The Xid of a transaction imported through OTS: the otid of the propagation context split into
 * global transaction id and branch qualifier. A tid that starts with JEUS_TID_PREFIX carries the
 * GTID of a JEUS transaction manager right after the prefix.
 */
public final class OTSXid extends XidImpl {
    public static final byte[] JEUS_TID_PREFIX = { 'J', 'E', 'U', 'S', '-', 'T', 'X' };

    private static final int SIZE_FORMAT_ID = 4;

    /** The context the transaction came with; it is not kept across a restart. */
    private transient PropagationContext ctx;

    public OTSXid(PropagationContext ctx) {
        this(ctx.current.otid);
        this.ctx = ctx;
    }

    private OTSXid(otid_t otid) {
        super(otid.tid, otid.tid.length - otid.bqual_length, otid.formatID);
    }

    public OTSXid(byte[] globalTransactionId, byte[] branchQualifier, int formatId) {
        super(globalTransactionId, branchQualifier, formatId);
    }

    /**
     * Rebuilds the Xid from the object id of its OTS resource (see toObjectId).
     */
    public OTSXid(byte[] oid) {
        super(copy(oid, SIZE_FORMAT_ID + 1, oid[SIZE_FORMAT_ID] & 0xff),
                copy(oid, SIZE_FORMAT_ID + 1 + (oid[SIZE_FORMAT_ID] & 0xff),
                        oid.length - SIZE_FORMAT_ID - 1 - (oid[SIZE_FORMAT_ID] & 0xff)),
                ByteUtil.convertToInt(oid, 0));
    }

    /**
     * The object id under which the OTS resource of this transaction is activated: the format id,
     * the length of the global transaction id, the global transaction id and the branch
     * qualifier.
     */
    public byte[] toObjectId() {
        byte[] gtid = getGlobalTransactionId();
        byte[] bq = getBranchQualifier();
        byte[] oid = new byte[SIZE_FORMAT_ID + 1 + gtid.length + bq.length];
        ByteUtil.putInt(oid, 0, getFormatId());
        oid[SIZE_FORMAT_ID] = (byte) gtid.length;
        System.arraycopy(gtid, 0, oid, SIZE_FORMAT_ID + 1, gtid.length);
        System.arraycopy(bq, 0, oid, SIZE_FORMAT_ID + 1 + gtid.length, bq.length);
        return oid;
    }

    public PropagationContext getPropagationContext() {
        return ctx;
    }

    private static byte[] copy(byte[] src, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(src, offset, b, 0, length);
        return b;
    }
}
