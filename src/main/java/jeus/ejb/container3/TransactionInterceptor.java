/*
 * Holds what the transaction-demarcating interceptors share: their container, the bean's metadata,
 * and whether the bean manages its own transactions.
 */
package jeus.ejb.container3;

import javax.transaction.TransactionManager;

import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.metadata.BeanInfo;
import jeus.transaction.TxHelper;
import jeus.util.logging.JeusLogger;

/**
 * The base of the interceptors that demarcate the transactions of a container's calls.
 */
public abstract class TransactionInterceptor implements Interceptor {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.transaction");

	protected BaseBeanContainer container;
	protected BeanInfo beanInfo;
	protected boolean isBeanManagedTx;
	/**
	 * Taken from TxHelper once, when each interceptor is made.
	 */
	protected final TransactionManager txManager = TxHelper.getTransactionManager();

	public String getName() {
		return "Transaction Interceptor";
	}
}
