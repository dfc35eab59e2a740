package jeus.transaction.client;

import javax.transaction.Status;
import javax.transaction.xa.Xid;

import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.GTID;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.collector.OnePCommitResponseCollector;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM0;

/**
 * It is the special GTID propagated between client and server, which have some more methods than GTID because it represents the
 * transaction managed by client.
 * 
 * @see GTID
 */

public final class RemoteGTID extends GTID {
    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    /**
     * unspecified stays true until specifyGTID. isRollbackOnly is only ever set to true, never
     * cleared.
     */
    private boolean unspecified = true, isRollbackOnly;

    /**
     * Transaction timeout
     */
    private final long deadline;

    /**
     * Transaction state
     */
    private boolean isActive = true;

    /**
     * Holds the exact array passed to specifyGTID and is returned as-is once the GTID is
     * specified.
     */
    private byte[] propagationCtx;

    /**
     * Current remote GTID transaction response collector
     */
    public final OnePCommitResponseCollector collector = new OnePCommitResponseCollector();

    /**
     * Transaction deadline size
     */
    public final static int SIZE_TX_TIMEOUT = 4;

    /**
     * Length of length field
     */
    private final static int SIZE_LENGTH = 1;

    private final static int SIZE_FORMAT_ID = 4;

    private final static int SIZE_TX_CONTEXT_TYPE = 1;


    /**
     * Unspecified GTID size
     */
    public final static int SIZE_UNSPECIFIED_GTID = SIZE_TX_CONTEXT_TYPE +
        SIZE_TX_TIMEOUT;

    /**
     * Create a new remote GTID from external XID and timeout.<p>
     * 
     * This initializes the timeout.
     * 
     * @param externalXid the external XID
     * @param timeout     timeout value for the transaction.
     */
    public RemoteGTID(final Xid externalXid, final long timeout) {
        super(externalXid);
        if (logger.isLoggable(JeusMessage_TM0._1201_LEVEL)) {
            logger.logp(JeusMessage_TM0._1201_LEVEL, "RemoteGTID", "<init>", JeusMessage_TM0._1201);
        }

        // Stored as given. It is written into the context as an int, so only the low 32 bits of
        // values above Integer.MAX_VALUE are sent.
        this.deadline = timeout;
        if (logger.isLoggable(JeusMessage_TM0._1202_LEVEL)) {
            logger.logp(JeusMessage_TM0._1202_LEVEL, "RemoteGTID", "<init>", JeusMessage_TM0._1202, String.valueOf(timeout));
        }
    }

    /**
     * Check if remote GTID has not been specified yet.
     * 
     * @return true, if unspecified, false otherwise.
     */
    public boolean isUnspecified() {
        if (logger.isLoggable(JeusMessage_TM0._1206_LEVEL)) {
            logger.logp(JeusMessage_TM0._1206_LEVEL, "RemoteGTID", "isUnspecified", JeusMessage_TM0._1206, this);
        }

        if (logger.isLoggable(JeusMessage_TM0._1207_LEVEL)) {
            logger.logp(JeusMessage_TM0._1207_LEVEL, "RemoteGTID", "isUnspecified", JeusMessage_TM0._1207, (unspecified ? "not " : ""));
        }

        return this.unspecified;
    }

    /**
     * Specify remote GTID.
     * 
     * @param remoteGTID the GTID to specify.
     */
    public void specifyGTID(final byte[] remoteGTID) {
        if (logger.isLoggable(JeusMessage_TM0._1208_LEVEL)) {
            logger.logp(JeusMessage_TM0._1208_LEVEL, "RemoteGTID", "specifyGTID", JeusMessage_TM0._1208, Utility.getDump(remoteGTID));
        }

        // Keeps the caller's array itself, not a copy. unspecified is cleared only after setGTID
        // has run.
        this.propagationCtx = remoteGTID;
        this.setGTID(remoteGTID);
        this.unspecified = false;
    }

    /**
     * Check if the current transaction is set rollback-only
     * 
     * @return true, if it is set rollback-only, otherwise false
     */
    public boolean isRollbackOnly() {
        if (logger.isLoggable(JeusMessage_TM0._1209_LEVEL)) {
            logger.logp(JeusMessage_TM0._1209_LEVEL, "RemoteGTID", "isRollbackOnly", JeusMessage_TM0._1209, this);
        }

        if (logger.isLoggable(JeusMessage_TM0._1210_LEVEL)) {
            logger.logp(JeusMessage_TM0._1210_LEVEL, "RemoteGTID", "isRollbackOnly", JeusMessage_TM0._1210, (isRollbackOnly ? "" : "not "));
        }

        return this.isRollbackOnly;
    }

    /**
     * Set rollback-only on
     */
    public void setRollbackOnly() {
        if (logger.isLoggable(JeusMessage_TM0._1211_LEVEL)) {
            logger.logp(JeusMessage_TM0._1211_LEVEL, "RemoteGTID", "setRollbackOnly", JeusMessage_TM0._1211);
        }

        this.isRollbackOnly = true;
    }

    /**
     * If the corresponding transaction still running, return active or marked rollback. If the corresponding transaction
     * already finished, the returned state depends on the rollback only flag.
     * 
     * @return the current state of transaction
     * 
     * @see javax.transaction.Status
     * @see TxStatus
     */
    public int getStatus() {
        // While active, the rollback-only flag chooses between marked-rollback and active. Once
        // inactive, it chooses between the two fixed codes below.
        final int status;
        if (isActive) {
            if (isRollbackOnly) {
                status = Status.STATUS_MARKED_ROLLBACK;
            } else {
                status = Status.STATUS_ACTIVE;
            }
        } else if (isRollbackOnly) {
            status = 9;
        } else {
            status = 8;
        }

        if (logger.isLoggable(JeusMessage_TM0._1217_LEVEL)) {
            logger.logp(JeusMessage_TM0._1217_LEVEL, "RemoteGTID", "getStatus", JeusMessage_TM0._1217,
                    new Object[]{this, TxStatus.getState(status)});
        }
        return status;
    }

    /**
     * Returns the propagation context of this transaction. While unspecified, the context carries the deadline and, if
     * present, the external XID.
     * 
     * @return the propagation context bytes
     */
    public byte[] getPropagationContext() {
        if (logger.isLoggable(JeusMessage_TM0._1218_LEVEL)) {
            logger.logp(JeusMessage_TM0._1218_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1218, this);
        }

        // Checked before specification, so an invalidated GTID always yields the null-transaction
        // bytes.
        if (invalid) {
            return ContextSenderReceiver.nullTxBytes;
        }

        if (unspecified) {
            final byte[] temp;
            // Layout with a 4-byte gtrid and a 2-byte bqual, 17 bytes in total: type at 0,
            // deadline at 1-4, gtrid length at 5, gtrid at 6-9, bqual length at 10, bqual at
            // 11-12, format id at 13-16.
            if (externalXid != null) {
                // type + timeout + globalTxIDLen + globalTxID + brQualLen + brQual + formatID
                temp = new byte[SIZE_TX_CONTEXT_TYPE + SIZE_TX_TIMEOUT + SIZE_LENGTH + externalXid.getGlobalTransactionId().length
                    + SIZE_LENGTH + externalXid.getBranchQualifier().length + SIZE_FORMAT_ID];

                // The type byte -3 is written only for this XID-carrying layout, and -2 only for
                // the bare one, so a reader can tell them apart.
                temp[0] = -3;

                int offset = SIZE_TX_CONTEXT_TYPE + SIZE_TX_TIMEOUT;

                offset = writeByteArray(externalXid.getGlobalTransactionId(), temp, offset);

                offset = writeByteArray(externalXid.getBranchQualifier(), temp, offset);

                ByteUtil.putInt(temp, offset, externalXid.getFormatId());
            } else {
                // Five bytes: one type byte plus the 4-byte deadline.
                temp = new byte[SIZE_UNSPECIFIED_GTID];
                temp[0] = -2;
            }

            // Both layouts put the deadline right after the type byte, so this single write serves
            // either branch.
            ByteUtil.putInt(temp, SIZE_TX_CONTEXT_TYPE, (int) deadline);

            if (logger.isLoggable(JeusMessage_TM0._1220_LEVEL)) {
                logger.logp(JeusMessage_TM0._1220_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1220,
                        Utility.getDump(temp));
            }

            return temp;
        } else {
            if (logger.isLoggable(JeusMessage_TM0._1221_LEVEL)) {
                logger.logp(JeusMessage_TM0._1221_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1221,
                        Utility.getDump(propagationCtx));
            }

            return propagationCtx;
        }
    }

    /**
     * Writes a one-byte length followed by the data and returns the offset just past it. Xid
     * limits gtrid and bqual to 64 bytes each, so a single length byte fits.
     */
    private int writeByteArray(byte[] globalTransactionId, byte[] temp, int offset) {
        // length
        temp[offset] = (byte) globalTransactionId.length;

        // data
        offset += SIZE_LENGTH;
        System.arraycopy(globalTransactionId, 0, temp, offset, globalTransactionId.length);
        offset += globalTransactionId.length;
        return offset;
    }

    /**
     * @see jeus.transaction.GTID#setGTID(byte[])
     */
    public void setGTID(final byte[] gtid) {
        setGTID(gtid, 2);
    }

    /**
     * String representation of RemoteGTID<p/>
     * 
     * 'Unspecified' if the value is not specified else basic GTID string representation
     * 
     * @return string representation of RemoteGTID
     */
    public String toString() {
        if (unspecified) {
            return "Unspecified";
        } else {
            return super.toString();
        }
    }

    public void invalidate() {
        // After this, getPropagationContext sends the null-transaction bytes, and the current
        // thread no longer carries this transaction's id.
        super.invalidate();
        ThreadContexts.dissociateTransactionID();
    }
}
