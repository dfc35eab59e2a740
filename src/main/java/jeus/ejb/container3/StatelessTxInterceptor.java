/*
 * Gives stateless and singleton beans empty hooks for container-managed attributes. For
 * bean-managed transactions it only suspends the caller's transaction before the call and rolls
 * back any transaction the bean leaves open after it.
 */
package jeus.ejb.container3;

import javax.ejb.EJBException;
import javax.transaction.Transaction;

import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.Invocation;

/**
 * Transaction demarcation of stateless (and singleton) session beans: a bean-managed transaction
 * must end with the call; an open one is rolled back and the call fails.
 */
public class StatelessTxInterceptor extends SessionTxInterceptor {
	public StatelessTxInterceptor(BaseBeanContainer container) {
		super(container);
	}

	protected void preCheckRemoveTx(TxContext txContext, Invocation invocation) {
	}

	protected void preTxFilterBeanManaged(TxContext txContext) throws ContainerException {
		try {
			if (txContext.callerTx != null)
				txManager.suspend();
		} catch (Exception e) {
			throw new ContainerException("cannot suspend the caller's transaction", e);
		}
	}

	protected void preTxFilterNever(TxContext txContext) {
	}

	protected void preTxFilterMandatory(TxContext txContext) {
	}

	protected void preTxFilterRequiresNew(TxContext txContext) {
	}

	protected void preTxFilterSuports(TxContext txContext) {
	}

	protected void preTxFilterRequired(TxContext txContext) {
	}

	protected void preTxFilterNotSupported(TxContext txContext) {
	}

	protected void postHandleTx(TxContext txContext) {
		if (!isBeanManagedTx)
			return;
		try {
			Transaction left = txManager.getTransaction();
			if (left != null) {
				txManager.rollback();
				// An exception the call already produced is kept; only a call that otherwise
				// succeeded is turned into an EJBException.
				if (txContext.exception == null)
					txContext.exception = new EJBException("The bean " + container.getEJBId()
							+ " returned without completing its bean-managed transaction; it was rolled back.");
			}
		} catch (Exception e) {
			// The same rule applies when getTransaction or rollback itself fails.
			if (txContext.exception == null)
				txContext.exception = new EJBException("Ending the bean-managed transaction failed.", e);
		}
	}

	/**
	 * Marks the instance so putSessionContext destroys it instead of pooling it;
	 * SingletonTxInterceptor overrides this to keep its one instance.
	 */
	protected void discardObject(TxContext txContext) {
		if (txContext.ejbContext instanceof jeus.ejb.baseimpl.SessionContextImpl)
			((jeus.ejb.baseimpl.SessionContextImpl) txContext.ejbContext).setToBeRemoved(true);
	}
}
