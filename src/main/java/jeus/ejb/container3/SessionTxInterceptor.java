/*
 * Wraps each session bean call in container transaction handling. invoke looks up the method's
 * transaction attribute, then preTxFilter suspends, joins or begins a transaction based on that
 * attribute and whether the caller has a transaction. After the bean runs, postTxFilter commits,
 * rolls back, marks rollback-only or resumes the caller's transaction. One TxContext per call
 * carries the caller transaction, the active transaction, the attribute and any exception between
 * these steps. postInvokeTx rewraps system exceptions and decides whether a failed call forces a
 * rollback. Subclasses supply the remove pre-check, bean-managed handling, the per-attribute
 * hooks, postHandleTx and discardObject.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.TransactionAssociationManager;
import jeus.ejb.container.TransactionTimedOutException;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.metadata.TxAttrTable;
import jeus.transaction.SystemRollbackException;
import jeus.transaction.TMCommonService;
import jeus.transaction.TMException;
import jeus.transaction.TMService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB6;

/**
 * container, beanInfo, isBeanManagedTx, txManager and logger are inherited from
 * TransactionInterceptor and are set or used here without being declared.
 */
public abstract class SessionTxInterceptor extends TransactionInterceptor {
    /**
     * Maps each method and interface type to its declared transaction attribute; it is read only
     * for container-managed beans.
     */
    protected final TxAttrTable txAttrTable;
    /**
     * Receives the active transaction before the bean runs, so other container parts can see which
     * transaction the call belongs to.
     */
    protected final TransactionAssociationManager associatedTransactionManager;

    /**
     * Read in postInvokeTx: for a bean-managed stateless bean, every application exception forces
     * a rollback; a stateful bean asks the module instead.
     */
    protected boolean isStateful;

    /**
     * Everything is read once from the container here. The cast in the last line requires the bean
     * info to be a SessionBeanInfo; any other type fails with ClassCastException.
     */
    public SessionTxInterceptor(BaseBeanContainer container) {
        this.container = container;
        beanInfo = container.getBeanInfo();
        isBeanManagedTx = beanInfo.isBeanManagedTx();
        txAttrTable = beanInfo.getTxAttrTable();
        associatedTransactionManager = container.getAssociatedTransactionManager();

        isStateful = ((SessionBeanInfo)beanInfo).isStateful();
    }

    @Override
    public Object invoke(Invocation invocation) throws Exception {
        TxContext txContext = new TxContext();

        SessionContextImpl ejbContext = (SessionContextImpl)invocation.getEJBContext();
        txContext.ejbContext = ejbContext;
        
        // The remove pre-check runs first, so a RemoveException leaves invoke before any
        // transaction is suspended or begun.
        preCheckRemoveTx(txContext, invocation);

        Method method = invocation.getMethod();
        // For bean-managed beans the attribute is not looked up, and txAttr is not set here;
        // preTxFilter and postTxFilter take their bean-managed branches before they would read it.
        if(!isBeanManagedTx) {
            txContext.txAttr = getTxAttrbute(method, invocation.getMethodInterfaceType());
        }

        // The context's previous transaction is saved here and put back once postTxFilter has run.
        // If preTxFilter throws, the exception leaves invoke at once, and neither postTxFilter nor
        // the restore runs.
        Transaction previous = ejbContext.getPreviousTx();

        preTxFilter(txContext);

        Object result = null;
        try {
            handleBeforeCallingServices(txContext);

            result = invocation.invokeNext();
        } catch (Throwable ex) {
            txContext.exception = ex;
            if (isSystemException(ex)) {
                ejbContext.setToBeRemoved(true);
            }
        }

        try {
            // The timeout is checked even after a successful call. A timeout replaces any
            // exception the bean threw, so the client sees TransactionTimedOutException.
            checkTransactionTimeout(txContext.tx);
        } catch (TransactionTimedOutException ex) {
            txContext.exception = ex;
        }

        // A remove method marks the instance for removal when it succeeded. It also does so when
        // it failed and the method is not declared to retain the instance on exception.
        if (invocation.isRemoveMethod) {
            if ((txContext.exception == null) || (!((SessionBeanInfo) beanInfo).retainIfException(method))) {
                ejbContext.setToBeRemoved(true);
            }
        }

        postHandleTx(txContext);

        // A rollback flag is computed only when the call failed. On success postTxFilter receives
        // false and decides from the transaction status alone.
        boolean rollback = false;
        if (txContext.exception != null)
            rollback = postInvokeTx(txContext);

        postTxFilter(txContext, rollback);

        ejbContext.setPreviousTx(previous);
        // invoke declares only Exception, so an Error or other non-Exception throwable is carried
        // out inside a WrappedException.
        if (txContext.exception != null) {
            if (txContext.exception instanceof Exception) {
                throw (Exception) txContext.exception;
            } else {
                throw new WrappedException(txContext.exception);
            }
        }

        return result;
    }

    /**
     * Looks up the method and interface type in the attribute table; subclasses may override it to
     * resolve the attribute differently.
     */
    protected TransactionAttributeType getTxAttrbute(Method method, MethodInterfaceType methodInterfaceType) {
        return txAttrTable.get(method, methodInterfaceType);
    }

    /**
     * Runs inside invoke's try block, so a failure here becomes the call's exception instead of
     * escaping. The nullTransaction placeholder is never associated, and nothing is associated for
     * bean-managed beans.
     */
    protected void handleBeforeCallingServices(TxContext txContext) throws ContainerException {
        if (!isBeanManagedTx && txContext.tx != TMService.nullTransaction) {
            associatedTransactionManager.associateTransaction(txContext.tx);
        }
    }

    /**
     * Sets callerTx to the thread's transaction at entry and tx to the transaction the bean will
     * run in. Example: with REQUIRED and a caller transaction T1, the timeout of T1 is checked and
     * tx becomes T1; with no caller transaction, a new one is begun and becomes tx.
     */
    protected void preTxFilter(TxContext txContext) throws RemoteException {
        try {
            Transaction tx;
            try {
                tx = txManager.getTransaction();
            } catch (Throwable ex) {
                throw new ContainerException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4210,
                        new Object[] { beanInfo.getModuleId(), beanInfo.getBeanName() }), ex);
            }
            txContext.callerTx = tx;

            if (isBeanManagedTx) {
                preTxFilterBeanManaged(txContext);
            } else {
                checkAllowedTxAttr();

                logger.log(JeusMessage_EJB6._4212_LEVEL, JeusMessage_EJB6._4212, txContext.txAttr.name());

                switch (txContext.txAttr) {
                    case NOT_SUPPORTED:
                        if (txContext.callerTx != null) {
                            logger.log(JeusMessage_EJB6._4219_LEVEL, JeusMessage_EJB6._4219);
                            // The caller's transaction is suspended, but callerTx keeps the value
                            // read at entry so postTxFilter can resume it.
                            txManager.suspend();
                        } else {
                            logger.log(JeusMessage_EJB6._4214_LEVEL, JeusMessage_EJB6._4214);
                        }
                        preTxFilterNotSupported(txContext);
                        break;

                    case REQUIRED:
                        if (txContext.callerTx == null) {
                            logger.log(JeusMessage_EJB6._4215_LEVEL, JeusMessage_EJB6._4215);
                            txManager.begin();
                            txContext.tx = txManager.getTransaction();
                        } else {
                            logger.log(JeusMessage_EJB6._4216_LEVEL, JeusMessage_EJB6._4216, txContext.callerTx);
                            checkTransactionTimeout(tx);
                            txContext.tx = txContext.callerTx;
                        }
                        preTxFilterRequired(txContext);
                        break;
                    case SUPPORTS:
                        if (txContext.callerTx != null) {
                            logger.log(JeusMessage_EJB6._4217_LEVEL, JeusMessage_EJB6._4217, txContext.callerTx);
                            checkTransactionTimeout(tx);
                            txContext.tx = txContext.callerTx;
                        } else {
                            logger.log(JeusMessage_EJB6._4218_LEVEL, JeusMessage_EJB6._4218);
                        }

                        preTxFilterSuports(txContext);
                        break;
                    case REQUIRES_NEW:
                        if (txContext.callerTx != null) {
                            logger.log(JeusMessage_EJB6._4213_LEVEL, JeusMessage_EJB6._4213, txContext.callerTx);
                            // Unlike NOT_SUPPORTED, callerTx is replaced with the handle returned
                            // by suspend, which postTxFilter later resumes.
                            txContext.callerTx = txManager.suspend();
                        }

                        logger.log(JeusMessage_EJB6._4220_LEVEL, JeusMessage_EJB6._4220);
                        txManager.begin();
                        txContext.tx = txManager.getTransaction();
                        preTxFilterRequiresNew(txContext);
                        break;

                    case MANDATORY:
                        if (txContext.callerTx == null) {
                            // MANDATORY without a caller transaction fails here, and the first
                            // catch below rethrows this exception unchanged.
                            throw new TransactionRequiredLocalException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4221));
                        }

                        logger.log(JeusMessage_EJB6._4222_LEVEL, JeusMessage_EJB6._4222, txContext.callerTx);

                        checkTransactionTimeout(tx);

                        txContext.tx = txContext.callerTx;
                        preTxFilterMandatory(txContext);
                        break;

                    case NEVER:
                        if (txContext.callerTx != null) {
                            logger.log(JeusMessage_EJB6._4223_LEVEL, JeusMessage_EJB6._4223, txContext.callerTx);
                            // NEVER rejects any caller transaction; the generic catch below wraps
                            // this ContainerException in another one.
                            throw new ContainerException(JeusMessage_EJB6._4223, new String[]{txContext.callerTx.toString()});
                        }
                        preTxFilterNever(txContext);
                        break;
                }
            }

            // NOT_SUPPORTED, NEVER and SUPPORTS without a caller transaction leave tx null unless
            // a hook sets it. The placeholder lets later steps tell "no transaction" apart from an
            // unset context.
            if (txContext.tx == null) {
                txContext.tx = TMService.nullTransaction;
            }
        } catch (TransactionRequiredLocalException ex) {
            throw ex;

        } catch (RemoteException ex) {
            logger.log(JeusMessage_EJB6._4225_LEVEL, JeusMessage_EJB6._4225, ex);
            throw ex;

        } catch (Throwable ex) {
            logger.log(JeusMessage_EJB6._4226_LEVEL, JeusMessage_EJB6._4226, ex);
            throw new ContainerException(ex,
                    JeusMessage_EJB6._4226, new String[]{beanInfo.getModuleId(), beanInfo.getBeanName()});
        }
    }

    /**
     * A null transaction passes. Example: if getAfterTxTimeout returns 250, the message is
     * "Transaction timed out after 250(ms)"; if it returns 0 or less, only "Transaction timed out
     * " is used.
     */
    private void checkTransactionTimeout(Transaction tx) throws TransactionTimedOutException {
        if(tx != null && TMCommonService.isTxTimeout(tx)) {
            long afterTimeout = TMCommonService.getAfterTxTimeout(tx);
            StringBuilder additionalMsg = new StringBuilder("Transaction timed out ");
            if(afterTimeout > 0) {
                additionalMsg.append("after ").append(afterTimeout).append("(ms)");
            }
            throw new TransactionTimedOutException(additionalMsg.toString());
        }
    }

    // #### abstract methods ######################

    protected void checkAllowedTxAttr() {
    }
    
    /**
     * Called first in invoke, before the attribute is looked up or any transaction is touched.
     */
    protected abstract void preCheckRemoveTx(TxContext txContext, Invocation invocation) throws RemoveException;

    /**
     * Each preTxFilter hook runs at the end of its branch, after callerTx and tx have been set for
     * that attribute.
     */
    protected abstract void preTxFilterBeanManaged(TxContext txContext) throws ContainerException;

    protected abstract void preTxFilterNever(TxContext txContext) throws ContainerException;

    protected abstract void preTxFilterMandatory(TxContext txContext) throws ContainerException;

    protected abstract void preTxFilterRequiresNew(TxContext txContext) throws ContainerException;

    protected abstract void preTxFilterSuports(TxContext txContext) throws ContainerException;

    protected abstract void preTxFilterRequired(TxContext txContext) throws ContainerException;

    protected abstract void preTxFilterNotSupported(TxContext txContext) throws ContainerException;

    /**
     * Runs after the timeout check and removal marking, and before postInvokeTx. Its exceptions
     * leave invoke directly, skipping postTxFilter.
     */
    protected abstract void postHandleTx(TxContext txContext) throws SystemException, TMException;

    // #### POST Invoke Tx ######################
    protected boolean postInvokeTx(TxContext request) throws RemoteException {
        logger.log(JeusMessage_EJB6._4251_LEVEL, JeusMessage_EJB6._4251);

        try {
            Throwable exception = request.exception;

            // when system exception (RuntimeException, RemoteException or Error) is thrown
            // 1) discard target object
            // 2) wrap it with javax.ejb.EJBException or TransactionRolledbackLocalException for the client
            // 3) return whether the transaction should be rolled back

            if( isSystemException(exception) ) {
                try {

                    // Bean-managed: the exception is wrapped in EJBException and rollback is
                    // always requested; postTxFilter then rolls back whatever transaction the
                    // thread still holds.
                    if (isBeanManagedTx) {
                        processExceptionInNullTx(exception, request);
                        return true;
                    }

                    // With no transaction recorded, the exception is left unwrapped and no
                    // rollback is requested.
                    if (request.tx == null) {
                        logger.log(JeusMessage_EJB6._4253_LEVEL, JeusMessage_EJB6._4253);
                        return false;
                    }

                    // The call ran without a transaction, so there is nothing to roll back; the
                    // exception is still wrapped in EJBException.
                    if (request.tx == TMService.nullTransaction) {
                        logger.log(JeusMessage_EJB6._4254_LEVEL, JeusMessage_EJB6._4254);
                        processExceptionInNullTx(exception, request);
                        return false;
                    }

                    // The bean ran in the caller's transaction. The client gets
                    // TransactionRolledbackLocalException, and postTxFilter marks that transaction
                    // rollback-only.
                    if (request.tx.equals(request.callerTx)) {
                        logger.log(JeusMessage_EJB6._4255_LEVEL, JeusMessage_EJB6._4255);
                        processExceptionInClientTx(exception, request);
                        return true;
                    }
                    // The container began this transaction, so the result true makes postTxFilter
                    // roll it back.
                    logger.log(JeusMessage_EJB6._4256_LEVEL, JeusMessage_EJB6._4256);
                    processExceptionInNullTx(exception, request);
                    return true;
                } finally {
                    // Runs on every system exception path, including the early returns, so the
                    // instance is always discarded.
                    discardObject(request);
                }
            } else if (isBeanManagedTx) {
                // Application exception with bean-managed transactions: a stateless bean always
                // requests rollback; a stateful bean asks the module whether this exception class
                // requires it.
                return !isStateful || beanInfo.getModuleInfo().getAppExceptionRollbackRequired(exception.getClass(), true);
            } else {
                // Container-managed
                return beanInfo.getModuleInfo().getAppExceptionRollbackRequired(exception.getClass(), true);
            }
        } catch (Throwable ex) {
            // Any failure while classifying, wrapping or discarding becomes ContainerException,
            // which leaves invoke before postTxFilter runs.
            throw new ContainerException(ex, JeusMessage_EJB6._4257,
                    new String[]{beanInfo.getModuleId(), beanInfo.getBeanName()});
        }
    }

    /**
     * RuntimeException, RemoteException and Error count as system exceptions unless the module
     * declares the class an application exception. Example: an undeclared IllegalArgumentException
     * returns true; any checked exception returns false.
     */
    private boolean isSystemException(Throwable exception) {
        if(!((exception instanceof RuntimeException) || (exception instanceof RemoteException) || (exception instanceof Error))) {
            return false;
        } else {
            // If it is defined as application exception, return false
            if(beanInfo.getModuleInfo().isAppException(exception.getClass(), true)) {
                return false;
            }
            return true;
        }
    }

    protected abstract void discardObject(TxContext txContext);

    private void processExceptionInClientTx(Throwable exception, TxContext request) {
        // if the exception is raised in client's transaction context, wrap it with TransactionRolledbackLocalException

        request.exception = new TransactionRolledbackLocalException(
                "An exception was thrown from the bean: " + exception.toString());
        // The wrapper is built with a message only, so the original exception is attached as its
        // cause here.
        request.exception.initCause(exception);
    }

    /**
     * An EJBException is kept as it is, so it is not wrapped twice.
     */
    private void processExceptionInNullTx(Throwable exception, TxContext request) {
        // outside the client's transaction, a system exception is wrapped with EJBException

        if (exception instanceof EJBException) {
            // if the exception is EJBException, keep it as it is
            request.exception = exception;
        } else {
            // if the exception is not EJBException, wrap the exception with EJBException
            request.exception = new EJBException("An exception was thrown from the bean: " + exception.toString());
            request.exception.initCause(exception);
        }
    }

    /**
     * Completes or resumes transactions according to who began them. Failures here become
     * EJBException, except that a RollbackException other than SystemRollbackException is not
     * rethrown when the call already failed.
     */
    protected void postTxFilter(TxContext txContext, boolean rollbackForException) throws RemoteException {
        Throwable exception = txContext.exception;
        try {
            if (exception != null) {
                // Bean-managed failure: a transaction still on the thread is rolled back if
                // requested, then suspended, and then the caller's transaction is resumed. The
                // nested finally blocks make the resume happen even if rollback or suspend fails.
                if (isBeanManagedTx) {
                    try {
                        logger.log(JeusMessage_EJB6._4262_LEVEL, JeusMessage_EJB6._4262);
                        Transaction tx = txManager.getTransaction();

                        if (tx != null) {
                            if (rollbackForException) {
                                logger.log(JeusMessage_EJB6._4264_LEVEL, JeusMessage_EJB6._4264, tx);
                                tx.rollback();
                            }
                        }

                    } finally {
                        try {
                            Transaction tx = txManager.getTransaction();

                            if (tx != null) {
                                logger.log(JeusMessage_EJB6._4265_LEVEL, JeusMessage_EJB6._4265, txManager.getTransaction());
                                txManager.suspend();
                            }
                        } finally {
                            if (txContext.callerTx != null) {
                                logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
                                txManager.resume(txContext.callerTx);
                            }
                        }
                    }
                } else {
                    logger.log(JeusMessage_EJB6._4267_LEVEL, JeusMessage_EJB6._4267);

                    // Container-managed failure: the branch depends on who owns tx. A null tx does
                    // nothing, not even a resume.
                    if (txContext.tx == null) {
                        logger.log(JeusMessage_EJB6._4268_LEVEL, JeusMessage_EJB6._4268);
                    } else if (txContext.tx == TMService.nullTransaction) {
                        logger.log(JeusMessage_EJB6._4269_LEVEL, JeusMessage_EJB6._4269);

                        if (txContext.callerTx != null) {
                            logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
                            txManager.resume(txContext.callerTx);
                        }
                    } else if (txContext.tx.equals(txContext.callerTx)) {
                        logger.log(JeusMessage_EJB6._4272_LEVEL, JeusMessage_EJB6._4272, txContext.callerTx);
                        if (rollbackForException) {
                            logger.log(JeusMessage_EJB6._4274_LEVEL, JeusMessage_EJB6._4274);
                            txContext.tx.setRollbackOnly();
                        }
                    } else {
                        // The container began this transaction. It is rolled back if requested or
                        // already marked; otherwise it is committed even though the call failed.
                        // Then the caller's transaction is resumed.
                        try {
                            logger.log(JeusMessage_EJB6._4275_LEVEL, JeusMessage_EJB6._4275, txContext.tx);
                            if (rollbackForException) {
                                logger.log(JeusMessage_EJB6._4277_LEVEL, JeusMessage_EJB6._4277, txContext.tx);
                                txContext.tx.rollback();
                            } else if (txContext.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                                logger.log(JeusMessage_EJB6._4279_LEVEL, JeusMessage_EJB6._4279, txContext.tx);
                                txContext.tx.rollback();
                            } else {
                                logger.log(JeusMessage_EJB6._4281_LEVEL, JeusMessage_EJB6._4281, txContext.tx);
                                txContext.tx.commit();
                            }
                        } finally {
                            if (txContext.callerTx != null) {
                                logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
                                txManager.resume(txContext.callerTx);
                            }
                        }
                    }
                }
            } else { // No exception was thrown
                // Bean-managed success: a transaction left on the thread is suspended, not
                // completed, and the caller's transaction is resumed.
                if (isBeanManagedTx) {
                    logger.log(JeusMessage_EJB6._4284_LEVEL, JeusMessage_EJB6._4284);

                    try {
                        Transaction tx = txManager.getTransaction();

                        if (tx != null) {
                            logger.log(JeusMessage_EJB6._4265_LEVEL, JeusMessage_EJB6._4265, txManager.getTransaction());
                            txManager.suspend();
                        }
                    } finally {
                        if (txContext.callerTx != null) {
                            logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
                            txManager.resume(txContext.callerTx);
                        }
                    }
                } else {
                    logger.log(JeusMessage_EJB6._4288_LEVEL, JeusMessage_EJB6._4288, txContext.txAttr.name());

                    // SUPPORTS, MANDATORY and NEVER have no case: they either ran in the caller's
                    // transaction or in none, so nothing is completed or resumed.
                    switch (txContext.txAttr) {
                        case NOT_SUPPORTED:
                            if (txContext.callerTx != null) {
                                logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
                                txManager.resume(txContext.callerTx);
                            }
                            break;
                        case REQUIRED:
                            // REQUIRED completes the transaction only when it began it, that is,
                            // when there was no caller transaction.
                            if (txContext.callerTx == null) {
                                if (txContext.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                                    logger.log(JeusMessage_EJB6._4279_LEVEL, JeusMessage_EJB6._4279, txContext.tx);
                                    txContext.tx.rollback();
                                } else {
                                    logger.log(JeusMessage_EJB6._4281_LEVEL, JeusMessage_EJB6._4281, txContext.tx);
                                    txContext.tx.commit();
                                }
                            }
                            break;
                        // REQUIRES_NEW always began tx, so it is always completed, and then the
                        // suspended caller transaction is resumed.
                        case REQUIRES_NEW:
                            try {
                                if (txContext.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                                    logger.log(JeusMessage_EJB6._4279_LEVEL, JeusMessage_EJB6._4279, txContext.tx);
                                    txContext.tx.rollback();
                                } else {
                                    logger.log(JeusMessage_EJB6._4281_LEVEL, JeusMessage_EJB6._4281, txContext.tx);
                                    txContext.tx.commit();
                                }
                            } finally {
                                if (txContext.callerTx != null) {
                                    logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
                                    txManager.resume(txContext.callerTx);
                                }
                            }
                            break;
                    }
                }
            }

        } catch (RollbackException ex) {
            // When the call already failed and the rollback is not a SystemRollbackException, the
            // RollbackException is dropped and invoke throws the bean's exception instead.
            if (ex instanceof SystemRollbackException || exception == null) {
                // A system rollback, or any rollback after a successful call, reaches the client
                // as EJBException.
                throw new EJBException("The transaction has been rolled back.", ex);
            }
        } catch (IllegalStateException ex) {
            throw new EJBException("The target object is not associated with any transaction.", ex);
        } catch (Exception ex) {
            throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB6._4302), ex);
        }

        logger.log(JeusMessage_EJB6._4303_LEVEL, JeusMessage_EJB6._4303);
    }
}
