/*
 * Adapts the session transaction interceptor's hooks to stateful instances. For bean-managed
 * transactions, the caller's transaction is suspended and any transaction the instance left open
 * on its previous call is resumed; postHandleTx suspends it again and stores it on the instance.
 * For Mandatory, RequiresNew, Supports and Required, join calls afterBegin, registers a completion
 * synchronization, records the transaction on the instance and joins its extended persistence
 * contexts. Never and NotSupported join nothing.
 */
package jeus.ejb.container3;

import javax.ejb.RemoveException;
import javax.ejb.SessionSynchronization;
import javax.transaction.Transaction;

import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationType;
import jeus.transaction.TMService;

/**
 * Transaction demarcation of stateful session beans: a bean-managed transaction stays with the
 * instance between calls; an instance that joins a container-managed transaction is told its
 * begin and completion (SessionSynchronization) and cannot be removed while it lasts.
 */
public class StatefulTxInterceptor extends SessionTxInterceptor {
	public StatefulTxInterceptor(BaseBeanContainer container) {
		super(container);
	}

	private static SessionContextImpl ctx(TxContext txContext) {
		return (SessionContextImpl) txContext.ejbContext;
	}

	protected void preCheckRemoveTx(TxContext txContext, Invocation invocation) throws RemoveException {
		// Only EJB object calls that the context interceptor flagged as remove methods are checked
		// here.
		if (invocation.getType() == InvocationType.EJBOBJECT_METHOD && invocation.isRemoveMethod
				&& ctx(txContext).getAssociatedTx() != null)
			throw new RemoveException("The session bean " + container.getEJBId() + " takes part in a transaction.");
	}

	protected void preTxFilterBeanManaged(TxContext txContext) throws ContainerException {
		try {
			if (txContext.callerTx != null)
				txManager.suspend();
			Transaction beanTx = ctx(txContext).getBeanTx();
			if (beanTx != null) {
				// Cleared before resuming, so the context holds the transaction only while the
				// instance is between calls.
				ctx(txContext).setBeanTx(null);
				txManager.resume(beanTx);
			}
		} catch (Exception e) {
			throw new ContainerException("cannot resume the bean-managed transaction of " + container.getEJBId(), e);
		}
	}

	private void join(TxContext txContext) throws ContainerException {
		Transaction tx = txContext.tx;
		SessionContextImpl context = ctx(txContext);
		// No join for an absent or null transaction, or for the one the instance already joined,
		// so afterBegin runs once per transaction across several calls.
		if (tx == null || tx == TMService.nullTransaction || tx.equals(context.getAssociatedTx()))
			return;
		try {
			Object bean = context.getBean();
			if (bean instanceof SessionSynchronization)
				((SessionSynchronization) bean).afterBegin();
			// Registered before the association is recorded; if registration throws, the instance
			// stays unassociated and the call fails with ContainerException.
			tx.registerSynchronization(new EJB3SynchronizationImpl(container, context, tx));
			context.setAssociatedTx(tx);
			((StatefulSessionContainer) container).associatesExtendedEMsWithTx(context);
		} catch (Exception e) {
			throw new ContainerException("the bean " + container.getEJBId() + " cannot join the transaction " + tx, e);
		}
	}

	protected void preTxFilterNever(TxContext txContext) {
	}

	protected void preTxFilterMandatory(TxContext txContext) throws ContainerException {
		join(txContext);
	}

	protected void preTxFilterRequiresNew(TxContext txContext) throws ContainerException {
		join(txContext);
	}

	protected void preTxFilterSuports(TxContext txContext) throws ContainerException {
		join(txContext);
	}

	protected void preTxFilterRequired(TxContext txContext) throws ContainerException {
		join(txContext);
	}

	protected void preTxFilterNotSupported(TxContext txContext) {
	}

	/** A bean-managed transaction the call left open is kept for the instance's next call. */
	protected void postHandleTx(TxContext txContext) throws javax.transaction.SystemException {
		if (!isBeanManagedTx)
			return;
		Transaction left = txManager.getTransaction();
		// If the call failed, the open transaction is not stored on the instance.
		if (left != null && txContext.exception == null) {
			txManager.suspend();
			ctx(txContext).setBeanTx(left);
		}
	}

	/**
	 * Marks the instance through the container, so release removes it without PreDestroy.
	 */
	protected void discardObject(TxContext txContext) {
		((StatefulSessionContainer) container).discard(ctx(txContext));
	}
}
