/*
 * Process-wide UserTransaction that works only inside an EJB invocation. Each method looks up the
 * current EJB context, throws IllegalStateException when there is none, and asks the context to
 * allow operation 1100. Only after that check does it delegate to the platform UserTransaction
 * from TxHelper. begin also attaches a stateful session bean's extended entity managers to the new
 * transaction. getRollbackOnly reads the static UserTransactionImpl state instead of the delegate.
 */
package jeus.ejb.baseimpl;

import java.io.Serializable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.transaction.TxHelper;
import jeus.transaction.UserTransactionImpl;

public class EJBUserTransactionImpl implements UserTransaction, Serializable {
	/**
	 * Looked up once per object. Because the class is used through the single static instance,
	 * every caller shares this delegate.
	 */
	private UserTransaction ut = TxHelper.getUserTransaction();
	protected static final EJBUserTransactionImpl instance = new EJBUserTransactionImpl();
	private static final String MSG_INVALID_STATE = "This UserTransaction is only for EJB. Cannot call methods outside EJB.";

	public static EJBUserTransactionImpl getInstance() {
		return instance;
	}

	protected EJBUserTransactionImpl() { }

	//-----------------------------------
	// Implementations of UserTransaction
	//-----------------------------------
	public void begin() throws NotSupportedException, SystemException {
		EJBContextImpl context = (EJBContextImpl) EJBServerUtils.getCurrentEJBContext();
		if (context == null) throw new IllegalStateException(MSG_INVALID_STATE);
		// 1100 is the operation code every method here checks. MessageDrivenContextImpl allows it
		// only for bean-managed transactions in the READY and TIMEOUT states.
		context.checkOperationsAllowed(1100);

		ut.begin();

		// If it's stateful container, gives EM to Tx so that this Tx uses the EM.
		if (context instanceof SessionContextImpl && ((SessionContextImpl) context).isStateful()) {
			StatefulSessionContainer container = (StatefulSessionContainer) context.getContainer();
			container.associatesExtendedEMsWithTx((SessionContextImpl) context);
		}
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException,
			IllegalStateException, SystemException {
		EJBContextImpl context = (EJBContextImpl) EJBServerUtils.getCurrentEJBContext();
		if (context == null) throw new IllegalStateException(MSG_INVALID_STATE);
		context.checkOperationsAllowed(1100);

		ut.commit();
	}

	public void rollback() throws IllegalStateException, SecurityException, SystemException {
		EJBContextImpl context = (EJBContextImpl) EJBServerUtils.getCurrentEJBContext();
		if (context == null) throw new IllegalStateException(MSG_INVALID_STATE);
		context.checkOperationsAllowed(1100);

		ut.rollback();
	}

	public void setRollbackOnly() throws IllegalStateException, SystemException {
		EJBContextImpl context = (EJBContextImpl) EJBServerUtils.getCurrentEJBContext();
		if (context == null) throw new IllegalStateException(MSG_INVALID_STATE);
		context.checkOperationsAllowed(1100);

		ut.setRollbackOnly();
	}
	
	public int getStatus() throws SystemException {
		EJBContextImpl context = (EJBContextImpl) EJBServerUtils.getCurrentEJBContext();
		if (context == null) throw new IllegalStateException(MSG_INVALID_STATE);
		context.checkOperationsAllowed(1100);
		
		return ut.getStatus();
	}
	
	public void setTransactionTimeout(int seconds) throws SystemException {
		EJBContextImpl context = (EJBContextImpl) EJBServerUtils.getCurrentEJBContext();
		if (context == null) throw new IllegalStateException(MSG_INVALID_STATE);
		context.checkOperationsAllowed(1100);
		
		ut.setTransactionTimeout(seconds);
	}
	
	public boolean getRollbackOnly() {
		EJBContextImpl context = (EJBContextImpl) EJBServerUtils.getCurrentEJBContext();
		if (context == null) throw new IllegalStateException(MSG_INVALID_STATE);
		context.checkOperationsAllowed(1100);

		// Reads the static state in UserTransactionImpl instead of calling the delegate ut.
		return UserTransactionImpl.getRollbackOnly();
	}
}
