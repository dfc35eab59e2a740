package jeus.ejb.container3;

import javax.ejb.TransactionAttributeType;
import javax.jms.Session;
import javax.jms.XASession;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import jeus.ejb.container.MDServerSessionImpl;
import jeus.ejb.interceptor.Invocation;

/**
 * Transaction demarcation of message deliveries and timeouts of a message-driven bean. With a
 * container-managed REQUIRED (or REQUIRES_NEW) attribute the delivery runs in a transaction the
 * container begins, in which the XA session of the delivery is enlisted, so that the receipt of
 * the message commits or rolls back with the bean's work. Otherwise it runs outside any
 * transaction.
 */
public class MDBTxInterceptor extends TransactionInterceptor {
	private final TransactionAttributeType txAttr;

	public MDBTxInterceptor(MessageDrivenContainer container, TransactionAttributeType txAttr) {
		this.container = container;
		this.beanInfo = container.getBeanInfo();
		this.isBeanManagedTx = container.isBeanManagedTx();
		this.txAttr = txAttr == null ? TransactionAttributeType.REQUIRED : txAttr;
	}

	@Override
	public String getName() {
		return "MDB Transaction Interceptor";
	}

	private boolean transacted() {
		return !isBeanManagedTx
				&& (txAttr == TransactionAttributeType.REQUIRED || txAttr == TransactionAttributeType.REQUIRES_NEW);
	}

	public Object invoke(Invocation invocation) throws Exception {
		Transaction callerTx = txManager.getTransaction();
		if (callerTx != null && (!transacted() || txAttr == TransactionAttributeType.REQUIRES_NEW))
			txManager.suspend();
		else if (callerTx != null)
			return invocation.invokeNext(); // the resource adapter imported a transaction

		try {
			if (!transacted())
				return invokeWithoutTx(invocation);
			return invokeInTx(invocation);
		} finally {
			if (callerTx != null)
				txManager.resume(callerTx);
		}
	}

	private Object invokeWithoutTx(Invocation invocation) throws Exception {
		try {
			return invocation.invokeNext();
		} finally {
			if (isBeanManagedTx) {
				// a bean-managed transaction the bean left open is rolled back
				Transaction left = txManager.getTransaction();
				if (left != null) {
					txManager.suspend();
					left.rollback();
				}
			}
		}
	}

	private Object invokeInTx(Invocation invocation) throws Exception {
		txManager.begin();
		Transaction tx = txManager.getTransaction();
		XAResource xaRes = null;
		Object caller = invocation.getCaller();
		if (caller instanceof MDServerSessionImpl) {
			Session session = ((MDServerSessionImpl) caller).getSession();
			if (session instanceof XASession) {
				xaRes = ((XASession) session).getXAResource();
				tx.enlistResource(xaRes);
			}
		}
		Exception failure = null;
		Object result = null;
		try {
			result = invocation.invokeNext();
		} catch (Exception e) {
			failure = e;
		}
		try {
			boolean rollback = failure != null && isSystemException(failure)
					|| tx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
			if (failure != null && !rollback)
				rollback = beanInfo.getModuleInfo().getAppExceptionRollbackRequired(failure.getClass(), true);
			if (xaRes != null) {
				try {
					tx.delistResource(xaRes, rollback ? XAResource.TMFAIL : XAResource.TMSUCCESS);
				} catch (Exception e) {
					if (failure == null)
						failure = e;
					rollback = true;
				}
			}
			if (rollback)
				txManager.rollback();
			else
				txManager.commit();
		} catch (Exception e) {
			if (failure == null)
				failure = e;
		}
		if (failure != null)
			throw failure;
		return result;
	}

	private boolean isSystemException(Exception e) {
		return (e instanceof RuntimeException || e instanceof java.rmi.RemoteException)
				&& !beanInfo.getModuleInfo().isAppException(e.getClass(), true);
	}
}
