package jeus.jms.wrapper;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.XASession;
import javax.transaction.xa.XAResource;

import jeus.jms.client.external.TransactionManager;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.transaction.TransactionImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

/**
 *
 * For enlist of the XAResource wrapper resource handler represents the interface.
 *
 */
public class JMSTransactionHandler implements JMSTransaction
{
	private Session Ses;
	private XAResource xaRsc;

	private boolean isLocalTransaction;
	
	private static volatile int _instanceIDS = 0;
	private int _instanceID = _instanceIDS ++;
	protected JeusLogger logger = 
		JMSLogger.getLogger(JMSTransactionHandler.class, 
                            _instanceID);

	public JMSTransactionHandler(Session Ses, boolean isLocalTransaction)
	{
		this.Ses = Ses;
		this.isLocalTransaction = isLocalTransaction;
	}

	// Called by the wrappers before each send or receive
	public void enlistXAResource() throws JMSException
	{
		// enforceEnd resets this to null, so the next send or receive enlists again in whatever
		// transaction is then current.
		if (xaRsc != null)  //only once
		{
			return;
		}

		try 
		{
			// With no active transaction, nothing is enlisted and the session works on its own.
			TransactionImpl tx = (TransactionImpl)TransactionManager.getTransaction();
			
			// Do not create XAResource if there is no transaction
			if( tx == null ) 
				return;

			// Local mode hands the plain session to the transaction as its local resource.
			// Otherwise the session must be an XASession, and its XAResource is enlisted.
			if (isLocalTransaction) 
			{
				xaRsc = new JMSLocalXAResourceWrapper(Ses, this);
				tx.setLocalXAResource((JMSLocalXAResourceWrapper)xaRsc);
			} 
			else 
			{
				xaRsc = new JMSXAResourceWrapper(((XASession)Ses).getXAResource(), this);
				tx.enlistResource(xaRsc);
			}

			// log the global transaction id
			if(logger.isLoggable(JeusMessage_JMS._4903_LEVEL))
				logger.log(JeusMessage_JMS._4903_LEVEL, JeusMessage_JMS._4903, tx.getGTID());
		}
		catch(Throwable ex)
		{
			// Any failure, including a session that is not an XASession, becomes a JMSException.
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4901);
		}
		return;
	}

	public void enforceEnd()
	{
		xaRsc = null;
	}
}
