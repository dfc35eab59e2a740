/*
 * Tracks which kind of transaction a managed connection handler is in, and decides for each state
 * how transaction events, forced rollbacks, cleanup, lazy enlistment and handle checks are
 * handled. There are four nested states: no transaction, CCI local, SPI local and SPI global. Each
 * event method either does nothing or does its work and then swaps the handler's state through
 * changeTxState. A handler starts in the no-transaction state, and the matching completion event
 * returns it there before calling the handler's clear. Only the no-transaction clear pools or
 * destroys the connection; the transacted states' clear only logs. The states carry no data of
 * their own beyond the shared handler reference.
 */
package jeus.connector;

import javax.resource.ResourceException;
import javax.resource.spi.SharingViolationException;
import javax.transaction.xa.Xid;

import jeus.transaction.TMService;
import jeus.transaction.TransactionImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;

/**
 * This class is implementation of state pattern for transaction state of managedConnection.
 * <p>
 * <code>
 * NoTxState : no tx
 * CciLocalTxState : cci local tx
 * SpiLocalTxState : spi local tx
 * SpiGlobalTxState : spi global tx
 * </code>
 */
abstract class ManagedConnectionTxState {
    private static final JeusLogger logger =
            (JeusLogger) jeus.util.logging.JeusLogger.getLogger("jeus.connector");
    /**
     * Set once in the constructor, so each state object is bound to one handler; a transition
     * builds a new state object for the same handler instead of changing this one.
     */
    final ManagedConnectionHandler mch;

    /**
     * Every handler starts with no transaction, so the first start event decides which transacted
     * state it enters.
     */
    static ManagedConnectionTxState getInitialState(ManagedConnectionHandler mch) {
        return new NoTxState(mch);
    }

    /**
     * The constructor is private, so only the four nested classes below can extend this type.
     */
    private ManagedConnectionTxState(ManagedConnectionHandler mch) {
        this.mch = mch;
    }

    // events
    abstract void rollbackLocalTx();

    /**
     * Only the no-transaction and SPI states react here, by moving to the CCI state; in the CCI
     * state it is a no-op.
     */
    abstract void cciLocalTransactionStarted();

    abstract void cciLocalTransactionCompleted();

    abstract void spiLocalTransactionStarted(Xid xid);

    abstract void spiLocalTransactionCompleted();

    abstract void spiGlobalTransactionStarted(Xid xid);

    abstract void globalTransactionCompleted();

    /**
     * Rolls back without changing state or releasing the connection; only the CCI and SPI local
     * states act on it.
     */
    abstract void rollbackLocalTxForced();

    /**
     * Only the SPI global state acts on this; in every other state it is a no-op.
     */
    abstract void rollbackGlobalTxForced();

    // methods
    abstract void clear();

    /**
     * Returns false with no transaction, throws SharingViolationException in the CCI state, and
     * delegates to the handler's spiLazyEnlist in both SPI states.
     */
    abstract boolean lazyEnlist() throws ResourceException;

    /**
     * The no-transaction and SPI states delegate to the handler's checkCurrentTransaction; the CCI
     * state only logs and never rejects a handle.
     */
    abstract void checkStatus(Object conHandle) throws ResourceException;

    /**
     * True in every state except the no-transaction state.
     */
    abstract boolean isTransacted();

    /**
     * True only in the CCI local state.
     */
    abstract boolean isCci();


    /**
     * Idle state: its start events move the handler to a transacted state, while completion and
     * rollback events are ignored because nothing is open.
     */
    private static final class NoTxState extends ManagedConnectionTxState {

        private NoTxState(ManagedConnectionHandler managedConnectionHandler) {
            super(managedConnectionHandler);
        }

        @Override
        final void rollbackLocalTx() {
        }

        /**
         * Enlists the handler with the transaction manager before the switch, so the CCI local
         * transaction is tracked by TMService from the moment the state changes.
         */
        @Override
        final void cciLocalTransactionStarted() {
            TMService.enlistLocalTransaction(mch);
            mch.changeTxState(new CciLocalTxState(mch));
        }

        @Override
        final void cciLocalTransactionCompleted() {
        }

        @Override
        final void spiLocalTransactionStarted(Xid xid) {
            if (logger.isLoggable(JeusMessage_JCA0._1460_LEVEL))
                logger.logp(JeusMessage_JCA0._1460_LEVEL, "ManagedConnectionHandler", "spiLocalTransactionStarted", JeusMessage_JCA0._1460);
            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("spi local transaction is started " + xid);
            mch.changeTxState(new SpiLocalTxState(mch));
        }

        @Override
        final void spiLocalTransactionCompleted() {
        }

        @Override
        final void spiGlobalTransactionStarted(Xid xid) {
            if (logger.isLoggable(JeusMessage_JCA0._1462_LEVEL))
                logger.logp(JeusMessage_JCA0._1462_LEVEL, "ManagedConnectionHandler", "globalTransactionStarted", JeusMessage_JCA0._1462);
            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("spi global transaction is started " + xid);
            mch.changeTxState(new SpiGlobalTxState(mch));
        }

        @Override
        final void globalTransactionCompleted() {
        }

        @Override
        final void rollbackLocalTxForced() {
        }

        @Override
        final void rollbackGlobalTxForced() {
        }

        @Override
        final boolean lazyEnlist() {
            return false;
        }

        @Override
        final void clear() {
            // Keeps the connection out of the pool while any handle still shares it or it is
            // already destroyed. For example, with two shared handles this returns at once and
            // nothing is cleaned up.
            if (mch.sharedHandles.size() != 0 || mch.isDestroyed()) {// still has handles or already destroyed: not pooled
                if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                    logger.dev("not pooled for... " + getClass().getName() + ":" + mch.sharedHandles.size() + ":" + mch.isDestroyed());
                if (logger.isLoggable(JeusMessage_JCA0._1479_LEVEL))
                    logger.logp(JeusMessage_JCA0._1479_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1479);

                return;
            }

            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("---[NAVIS/ManagedConnectionHandler/clear] isDisposable : " + mch.isDisposable() + " from : " + mch.manCon.hashCode());

            // A disposable connection is destroyed here instead of being cleaned up and returned.
            if (mch.isDisposable() == true) {
                if (logger.isLoggable(JeusMessage_JCA0._1480_LEVEL))
                    logger.logp(JeusMessage_JCA0._1480_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1480);

                mch.destroy();
            } else {
                try {
                    if (logger.isLoggable(JeusMessage_JCA0._1481_LEVEL))
                        logger.logp(JeusMessage_JCA0._1481_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1481);

                    // The listener is removed before cleanup and return, so events from the pooled
                    // connection stop reaching this handler.
                    mch.manCon.removeConnectionEventListener(mch.listener);
                    mch.manCon.cleanup();

                    if (logger.isLoggable(JeusMessage_JCA0._1482_LEVEL))
                        logger.logp(JeusMessage_JCA0._1482_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1482);

                    // The connection is returned to its pool only after removal and cleanup both
                    // succeed. Any Throwable from these three steps destroys it instead, so a
                    // half-cleaned connection is never reused.
                    mch.mcp.returnConnection(mch);
                } catch (Throwable e) {
                    if (logger.isLoggable(JeusMessage_JCA0._1483_LEVEL))
                        logger.logp(JeusMessage_JCA0._1483_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1483);
                    e.printStackTrace();
                    mch.destroy();
                }
            }
        }

        @Override
        final void checkStatus(Object conHandle) throws ResourceException {
            mch.checkCurrentTransaction(conHandle);
        }

        @Override
        final boolean isTransacted() {
            return false;
        }

        @Override
        final boolean isCci() {
            return false;
        }
    }


    /**
     * Entered only after the handler has been enlisted with TMService, from the no-transaction
     * state or from either SPI state.
     */
    private static final class CciLocalTxState extends ManagedConnectionTxState {

        private CciLocalTxState(ManagedConnectionHandler managedConnectionHandler) {
            super(managedConnectionHandler);
        }

        /**
         * The handler ends in the no-transaction state and is destroyed whether or not the
         * rollback succeeds. The return in the catch block still runs the finally block, so both
         * paths reach it.
         */
        @Override
        final void rollbackLocalTx() {
            if (logger.isLoggable(JeusMessage_JCA0._1454_LEVEL))
                logger.logp(JeusMessage_JCA0._1454_LEVEL, "ManagedConnectionHandler", "rollbackLocalTx", JeusMessage_JCA0._1454);

            try {
                mch.manCon.getLocalTransaction().rollback();
            } catch (Throwable e) {
                if (logger.isLoggable(JeusMessage_JCA0._1455_LEVEL))
                    logger.logp(JeusMessage_JCA0._1455_LEVEL, "ManagedConnectionHandler", "rollbackLocalTx", JeusMessage_JCA0._1455, e);
                return;
            } finally {
                mch.changeTxState(new NoTxState(mch));
                mch.destroy();
            }
        }

        @Override
        final void cciLocalTransactionStarted() {
        }

        /**
         * The state is switched before clear is called, so clear runs while the handler is already
         * in the no-transaction state and can be pooled or destroyed.
         */
        @Override
        final void cciLocalTransactionCompleted() {
            if (logger.isLoggable(JeusMessage_JCA0._1459_LEVEL))
                logger.logp(JeusMessage_JCA0._1459_LEVEL, "ManagedConnectionHandler", "cciLocalTransactionCompleted", JeusMessage_JCA0._1459);
            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("cci local transaction is completed ");
            mch.changeTxState(new NoTxState(mch));
            mch.clear();
        }

        @Override
        final void spiLocalTransactionStarted(Xid xid) {
        }

        @Override
        final void spiLocalTransactionCompleted() {
        }

        @Override
        final void spiGlobalTransactionStarted(Xid xid) {
        }

        @Override
        final void globalTransactionCompleted() {
        }

        /**
         * Rolls back the connection's local transaction but keeps the CCI state and the
         * connection. A failure is only logged and is not passed to the caller.
         */
        @Override
        final void rollbackLocalTxForced() {
            try {
                mch.manCon.getLocalTransaction().rollback();
            } catch (Throwable e) {
                if (logger.isLoggable(JeusMessage_JCA0._1476_LEVEL))
                    logger.logp(JeusMessage_JCA0._1476_LEVEL, "ManagedConnectionHandler", "forcedClear", JeusMessage_JCA0._1476, e);
            }
        }

        @Override
        final void rollbackGlobalTxForced() {
        }

        /**
         * Only logs: a connection still inside a CCI local transaction is neither returned to the
         * pool nor destroyed here.
         */
        @Override
        final void clear() {
            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("not pooled for... " + getClass().getName() + ":" + mch.sharedHandles.size() + ":" + mch.isDestroyed());
            if (logger.isLoggable(JeusMessage_JCA0._1479_LEVEL))
                logger.logp(JeusMessage_JCA0._1479_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1479);
        }

        /**
         * Always fails. A connection holding a CCI local transaction can never be lazily enlisted,
         * so callers get a SharingViolationException.
         */
        @Override
        final boolean lazyEnlist() throws ResourceException {
            if (logger.isLoggable(JeusMessage_JCA1._1522_LEVEL))
                logger.logp(JeusMessage_JCA1._1522_LEVEL, "ManagedConnectionHandler", "lazyEnlist", JeusMessage_JCA1._1522, mch.getIdentity());
            throw new SharingViolationException();
        }

        /**
         * Unlike the other states, no check of the current transaction is done; the handle is
         * accepted after logging.
         */
        @Override
        final void checkStatus(Object conHandle) {
            if (logger.isLoggable(JeusMessage_JCA0._1487_LEVEL))
                logger.logp(JeusMessage_JCA0._1487_LEVEL, "ManagedConnectionHandler", "checkStatus", JeusMessage_JCA0._1487, mch.getIdentity());
        }

        @Override
        final boolean isTransacted() {
            return true;
        }

        @Override
        final boolean isCci() {
            return true;
        }
    }


    /**
     * Entered from the no-transaction state on an SPI local start. It leaves on SPI local
     * completion, or moves to the CCI state if a CCI local transaction starts.
     */
    private static final class SpiLocalTxState extends ManagedConnectionTxState {

        private SpiLocalTxState(ManagedConnectionHandler managedConnectionHandler) {
            super(managedConnectionHandler);
        }

        @Override
        final void rollbackLocalTx() {
        }

        /**
         * The handler is enlisted and switched to the CCI state first; arrangeSpiTxRollback is
         * called only once the handler is already in that state.
         */
        @Override
        final void cciLocalTransactionStarted() {
            TMService.enlistLocalTransaction(mch);
            mch.changeTxState(new CciLocalTxState(mch));
            mch.arrangeSpiTxRollback();
        }

        @Override
        final void cciLocalTransactionCompleted() {
        }

        @Override
        final void spiLocalTransactionStarted(Xid xid) {
        }

        /**
         * The state is reset and enlistedTx is cleared before clear, so the no-transaction clear
         * sees no enlisted transaction left.
         */
        @Override
        final void spiLocalTransactionCompleted() {
            if (logger.isLoggable(JeusMessage_JCA0._1461_LEVEL))
                logger.logp(JeusMessage_JCA0._1461_LEVEL, "ManagedConnectionHandler", "spiLocalTransactionCompleted", JeusMessage_JCA0._1461);
            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("spi local transaction is completed ");
            mch.changeTxState(new NoTxState(mch));
            mch.enlistedTx = null;
            mch.clear();
        }

        @Override
        final void spiGlobalTransactionStarted(Xid xid) {
        }

        @Override
        final void globalTransactionCompleted() {
        }

        /**
         * Rolls back through the connection's local transaction without changing state; a failure
         * is only logged.
         */
        @Override
        final void rollbackLocalTxForced() {
            try {
                mch.manCon.getLocalTransaction().rollback();
            } catch (Throwable e) {
                if (logger.isLoggable(JeusMessage_JCA0._1476_LEVEL))
                    logger.logp(JeusMessage_JCA0._1476_LEVEL, "ManagedConnectionHandler", "forcedClear", JeusMessage_JCA0._1476, e);
            }
        }

        @Override
        final void rollbackGlobalTxForced() {
        }

        /**
         * Only logs; pooling waits until spiLocalTransactionCompleted has moved the handler back
         * to the no-transaction state.
         */
        @Override
        final void clear() {
            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("not pooled for... " + getClass().getName() + ":" + mch.sharedHandles.size() + ":" + mch.isDestroyed());
            if (logger.isLoggable(JeusMessage_JCA0._1479_LEVEL))
                logger.logp(JeusMessage_JCA0._1479_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1479);
        }

        /**
         * Whether the connection can be enlisted is left entirely to the handler.
         */
        @Override
        final boolean lazyEnlist() throws ResourceException {
            return mch.spiLazyEnlist();
        }

        @Override
        final void checkStatus(Object conHandle) throws ResourceException {
            mch.checkCurrentTransaction(conHandle);
        }

        @Override
        final boolean isTransacted() {
            return true;
        }

        @Override
        final boolean isCci() {
            return false;
        }
    }


    /**
     * Entered from the no-transaction state on an SPI global start. It leaves through
     * globalTransactionCompleted or moves to the CCI state when a CCI local transaction starts.
     */
    private static final class SpiGlobalTxState extends ManagedConnectionTxState {

        private SpiGlobalTxState(ManagedConnectionHandler managedConnectionHandler) {
            super(managedConnectionHandler);
        }

        @Override
        final void rollbackLocalTx() {
        }

        @Override
        final void cciLocalTransactionStarted() {
            // a cci tx started inside a spi global tx is enlisted to the TM and the spi tx is arranged for rollback
            TMService.enlistLocalTransaction(mch);
            mch.changeTxState(new CciLocalTxState(mch));
            mch.arrangeSpiTxRollback();
        }

        @Override
        final void cciLocalTransactionCompleted() {
        }

        @Override
        final void spiLocalTransactionStarted(Xid xid) {
        }

        @Override
        final void spiLocalTransactionCompleted() {
        }

        @Override
        final void spiGlobalTransactionStarted(Xid xid) {
        }

        /**
         * Same order as the SPI local completion: reset the state, drop enlistedTx, then clear, so
         * the connection can be pooled.
         */
        @Override
        final void globalTransactionCompleted() {
            if (logger.isLoggable(JeusMessage_JCA0._1463_LEVEL))
                logger.logp(JeusMessage_JCA0._1463_LEVEL, "ManagedConnectionHandler", "globalTransactionCompleted", JeusMessage_JCA0._1463);
            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("spi global transaction is completed ");
            mch.changeTxState(new NoTxState(mch));
            mch.enlistedTx = null;
            mch.clear();
        }

        @Override
        final void rollbackLocalTxForced() {
        }

        /**
         * Uses the static ManagedConnectionHandler.getTransaction rather than this handler's
         * enlistedTx. The state is not changed and any failure is only logged.
         */
        @Override
        final void rollbackGlobalTxForced() {
            TransactionImpl curTx;
            try {
                // rolls back the current transaction if there is one
                curTx = ManagedConnectionHandler.getTransaction();
                if (curTx != null) {
                    curTx.rollback();
                }
            } catch (Throwable e) {
                if (logger.isLoggable(JeusMessage_JCA0._1422_LEVEL))
                    logger.logp(JeusMessage_JCA0._1422_LEVEL, "ManagedConnectionHandler", "forcedClear", JeusMessage_JCA0._1422, e);
            }
        }

        /**
         * Only logs; the connection stays assigned until the global transaction completes.
         */
        @Override
        final void clear() {
            if (logger.isLoggable(jeus.util.logging.JeusLevel.DEV))
                logger.dev("not pooled for... " + getClass().getName() + ":" + mch.sharedHandles.size() + ":" + mch.isDestroyed());
            if (logger.isLoggable(JeusMessage_JCA0._1479_LEVEL))
                logger.logp(JeusMessage_JCA0._1479_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1479);
        }

        @Override
        final boolean lazyEnlist() throws ResourceException {
            return mch.spiLazyEnlist();
        }

        @Override
        final void checkStatus(Object conHandle) throws ResourceException {
            mch.checkCurrentTransaction(conHandle);
        }

        @Override
        final boolean isTransacted() {
            return true;
        }

        @Override
        final boolean isCci() {
            return false;
        }
    }
}
