/*
 * Passes commit, prepare and rollback through to the provider's XAResource, letting XAException
 * out unchanged and wrapping any other throwable in a JeusXAException, and lets the owning
 * JMSTransactionHandler drop its enlisted resource through enforceEnd.
 */
package jeus.jms.wrapper;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.jms.common.logger.JMSLogger;
import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

/**
 * The XAResource wrapper of  JMS provided XAResource.
 */
public class JMSXAResourceWrapper extends XAResourceWrapper 
{
	private JMSTransactionHandler handler;
	private static JeusLogger logger = JMSLogger.getLogger(JMSXAResourceWrapper.class);
	
	public JMSXAResourceWrapper(XAResource resource, JMSTransactionHandler handler)
	{
		super(resource);

		this.handler = handler;
	}

	// Ends the branch if still associated, then clears the handler's enlisted resource.
	public void enforceEnd()
	{			
		// inTx and xid come from XAResourceWrapper. Ending with TMSUCCESS detaches the session
		// from its branch; a failure is only logged, and the handler is cleared either way so its
		// next enlistXAResource creates and enlists a new wrapper.
		if( inTx )
		{
			try
			{
				end(xid, XAResource.TMSUCCESS);
			} 
			catch (Throwable t)
			{ 
				if(logger.isLoggable(JeusMessage_JMS._4906_LEVEL))
					logger.log(JeusMessage_JMS._4906_LEVEL, JeusMessage_JMS._4906, t);           
			}
			finally 
			{
				handler.enforceEnd();
			}
		}
		else
		{
			handler.enforceEnd();
		}
	}
	
	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		try
		{
			resource.commit(xid, onePhase);
		}
		catch (XAException ex)
		{
			throw ex;
		}
		catch (Throwable t)
		{
			throw new JeusXAException(4907, t);
		}
	}

	public int prepare(Xid xid) throws XAException
	{
		// The initial -100 is never returned: each path either assigns the provider's vote or
		// throws.
		int result = - 100;
		try 
		{
			result = resource.prepare(xid);
		}
		catch (XAException ex)
		{
			throw ex;
		}
		catch (Throwable t)
		{
			throw new JeusXAException(4908, t);
		}
		return result;
	}

	public void rollback(Xid xid) throws XAException
	{
		try
		{
			resource.rollback(xid);
		}
		catch (XAException ex)
		{
			throw ex;
		}
		catch (Throwable t)
		{
			throw new JeusXAException(4909, t);
		}
	}
}
