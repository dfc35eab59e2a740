package jeus.ejb.container3;

import javax.ejb.TransactionAttributeType;
import javax.transaction.Transaction;

import jeus.ejb.baseimpl.EJBContextImpl;

/**
 * The transaction state of one call as the transaction interceptor handles it: the caller's
 * transaction, the one the bean method runs in, the attribute applied and the exception the call
 * ended with.
 */
public class TxContext {
	public Transaction callerTx;
	public Transaction tx;
	public TransactionAttributeType txAttr;
	public Throwable exception;
	public EJBContextImpl ejbContext;

	public String toString() {
		return "TxContext[attr=" + txAttr + ", caller=" + callerTx + ", tx=" + tx + ", exception=" + exception + "]";
	}
}
