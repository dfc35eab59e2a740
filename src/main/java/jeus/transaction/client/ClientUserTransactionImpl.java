/*
 * Implements the JTA UserTransaction for a client by delegating to TMClient and to the RemoteGTID
 * that TMClient.getRemoteGTID returns. begin asks TMClient to create a transaction with the
 * timeout held in this instance. commit and rollback delegate to TMClient. The status and
 * rollback-only calls read or flag the current RemoteGTID. The timeout is the only per-instance
 * state: it starts at TMConfig.activeTO, is changed by setTransactionTimeout, and is read only by
 * begin. A shared instance is exposed as userTx.
 */
package jeus.transaction.client;

import java.io.Serializable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import jeus.transaction.TMConfig;
import jeus.transaction.TxStatus;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM0;

public final class ClientUserTransactionImpl implements UserTransaction, Serializable {
    /**
     * The logger is static, so it is not part of the serialized form; timeout is the only field
     * written when an instance is serialized.
     */
    private transient final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");
    /**
     * setTransactionTimeout stores its seconds argument multiplied by 1000 here, or
     * TMConfig.activeTO when the argument is zero.
     */
    private long timeout = TMConfig.activeTO;

    public ClientUserTransactionImpl() {
        if (logger.isLoggable(JeusMessage_TM0._1101_LEVEL)) {
            logger.logp(JeusMessage_TM0._1101_LEVEL, "ClientUserTransactionImpl", "<init>", JeusMessage_TM0._1101);
        }
    }

    public final void begin() throws NotSupportedException, SystemException {
        if (logger.isLoggable(JeusMessage_TM0._1102_LEVEL)) {
            logger.logp(JeusMessage_TM0._1102_LEVEL, "ClientUserTransactionImpl", "begin", JeusMessage_TM0._1102);
        }

        // No external XID is supplied. The timeout is passed by value, so a later
        // setTransactionTimeout does not change a transaction that has already begun.
        TMClient.create(null, this.timeout);

        if (logger.isLoggable(JeusMessage_TM0._1103_LEVEL)) {
            logger.logp(JeusMessage_TM0._1103_LEVEL, "ClientUserTransactionImpl", "begin", JeusMessage_TM0._1103);
        }
    }

    public final void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException,
            IllegalStateException, SystemException {
        if (logger.isLoggable(JeusMessage_TM0._1104_LEVEL)) {
            logger.logp(JeusMessage_TM0._1104_LEVEL, "ClientUserTransactionImpl", "commit", JeusMessage_TM0._1104);
        }

        TMClient.commit();

        if (logger.isLoggable(JeusMessage_TM0._1105_LEVEL)) {
            logger.logp(JeusMessage_TM0._1105_LEVEL, "ClientUserTransactionImpl", "commit", JeusMessage_TM0._1105);
        }
    }

    public final void rollback() throws IllegalStateException, SecurityException, SystemException {
        if (logger.isLoggable(JeusMessage_TM0._1106_LEVEL)) {
            logger.logp(JeusMessage_TM0._1106_LEVEL, "ClientUserTransactionImpl", "rollback", JeusMessage_TM0._1106);
        }

        TMClient.rollback(null);

        if (logger.isLoggable(JeusMessage_TM0._1107_LEVEL)) {
            logger.logp(JeusMessage_TM0._1107_LEVEL, "ClientUserTransactionImpl", "rollback", JeusMessage_TM0._1107);
        }
    }

    public final void setRollbackOnly() throws IllegalStateException, SystemException {
        if (logger.isLoggable(JeusMessage_TM0._1108_LEVEL)) {
            logger.logp(JeusMessage_TM0._1108_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly", JeusMessage_TM0._1108);
        }

        RemoteGTID rgtid = TMClient.getRemoteGTID();
        // With no valid current transaction there is nothing to mark, so an IllegalStateException
        // is thrown, as UserTransaction specifies.
        if (rgtid == null || rgtid.isInvalid()) {
            if (logger.isLoggable(JeusMessage_TM0._1109_LEVEL)) {
                logger.logp(JeusMessage_TM0._1109_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly", JeusMessage_TM0._1109);
            }

            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1109));
        }

        // Only the flag on the RemoteGTID is set. While the transaction is active, getStatus then
        // reports STATUS_MARKED_ROLLBACK.
        rgtid.setRollbackOnly();

        if (logger.isLoggable(JeusMessage_TM0._1110_LEVEL)) {
            logger.logp(JeusMessage_TM0._1110_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly", JeusMessage_TM0._1110);
        }
    }

    /**
     * Unlike the other methods, this one is static, so it needs no instance. It reads the same
     * RemoteGTID and throws when none is valid.
     */
    public static boolean getRollbackOnly() throws IllegalStateException {
        if (logger.isLoggable(JeusMessage_TM0._1111_LEVEL)) {
            logger.logp(JeusMessage_TM0._1111_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly", JeusMessage_TM0._1111);
        }

        RemoteGTID rgtid = TMClient.getRemoteGTID();
        if (rgtid == null || rgtid.isInvalid()) {
            if (logger.isLoggable(JeusMessage_TM0._1112_LEVEL)) {
                logger.logp(JeusMessage_TM0._1112_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly", JeusMessage_TM0._1112);
            }

            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1112));
        }

        boolean isRollback = rgtid.isRollbackOnly();

        if (logger.isLoggable(JeusMessage_TM0._1113_LEVEL)) {
            logger.logp(JeusMessage_TM0._1113_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly", JeusMessage_TM0._1113,
                    (isRollback ? "" : "not "));
        }

        return isRollback;
    }

    public final int getStatus() throws SystemException {
        if (logger.isLoggable(JeusMessage_TM0._1114_LEVEL)) {
            logger.logp(JeusMessage_TM0._1114_LEVEL, "ClientUserTransactionImpl", "getStatus", JeusMessage_TM0._1114);
        }

        RemoteGTID rgtid = TMClient.getRemoteGTID();
        // Unlike the rollback-only methods, a missing or invalid transaction is not an error here:
        // STATUS_NO_TRANSACTION is returned instead.
        if (rgtid == null || rgtid.isInvalid()) {
            if (logger.isLoggable(JeusMessage_TM0._1115_LEVEL)) {
                logger.logp(JeusMessage_TM0._1115_LEVEL, "ClientUserTransactionImpl", "getStatus", JeusMessage_TM0._1115);
            }

            return Status.STATUS_NO_TRANSACTION;
        }

        // RemoteGTID derives the status from its active and rollback-only flags; for example, an
        // active transaction marked rollback-only gives STATUS_MARKED_ROLLBACK.
        int state = rgtid.getStatus();

        if (logger.isLoggable(JeusMessage_TM0._1116_LEVEL)) {
            logger.logp(JeusMessage_TM0._1116_LEVEL, "ClientUserTransactionImpl", "getStatus", JeusMessage_TM0._1116,
                    TxStatus.getState(state));
        }

        return state;
    }

    public final void setTransactionTimeout(int tout) throws SystemException {
        // Only negative values are rejected. Zero restores the configured default.
        if (tout < 0) {
            if (logger.isLoggable(JeusMessage_TM0._1117_LEVEL)) {
                logger.logp(JeusMessage_TM0._1117_LEVEL, "ClientUserTransactionImpl", "setTransactionTimeout", JeusMessage_TM0._1117,
                        String.valueOf(tout));
            }

            throw new SystemException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1117, String.valueOf(tout)));
        }

        if (logger.isLoggable(JeusMessage_TM0._1118_LEVEL)) {
            logger.logp(JeusMessage_TM0._1118_LEVEL, "ClientUserTransactionImpl", "setTransactionTimeout", JeusMessage_TM0._1118,
                    String.valueOf(tout));
        }

        // For example, a tout of 30 stores 30000, and a tout of 0 stores TMConfig.activeTO. The
        // multiplication is done in long, so even Integer.MAX_VALUE does not overflow.
        this.timeout = (tout == 0) ? TMConfig.activeTO : tout * 1000L;
    }

    /**
     * Shared instance created when the class loads. Its single timeout is shared, so
     * setTransactionTimeout on it affects every caller that later begins through it.
     */
    public final static ClientUserTransactionImpl userTx = new ClientUserTransactionImpl();
}
