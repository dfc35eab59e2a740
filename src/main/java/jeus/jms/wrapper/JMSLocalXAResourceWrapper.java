package jeus.jms.wrapper;

import javax.jms.Session;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;

/**
 * The wrapper of JMS LocalXAResourceWrapper.
 * 
 */

public final class JMSLocalXAResourceWrapper extends LocalXAResourceWrapper 
{
    /**
     * The session must be transacted, since commit and rollback are called on it directly.
     */
    private Session Ses;
   	private JMSTransactionHandler handler;

    public JMSLocalXAResourceWrapper(Session Ses, JMSTransactionHandler handler)
    {
        this.Ses = Ses;
        this.handler = handler;
    }

	/**
	 * The session is the only participant, so a two-phase request is refused with 4910. The xid is
	 * ignored and the session's local transaction is committed.
	 */
	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		// only one-phase commit is supported
		if (!onePhase)
		{
			throw new JeusXAException(4910);				
		}
		// Session-Wise Commit
		try
		{
			Ses.commit();
		} catch (Throwable ex)
		{
			// Fail XA operation if jms exception occur
			throw new JeusXAException(4911, ex);
		}
	}

	/**
	 * The xid is ignored. Everything in the session's current local transaction is rolled back.
	 */
	public void rollback(Xid xid) throws XAException
	{
		// Session-Wise Rollback
		try
		{
			Ses.rollback();
		} catch (Throwable ex)          
		{
			// Fail XA operation if jms exception occur
			throw new JeusXAException(4912, ex);
		}
	}

	// Clears the resource enlisted by the handler.
	public void enforceEnd()
	{
		handler.enforceEnd();
	}
	
	public String toString()
	{
		return new StringBuffer().append(Ses == null ? " Ses null" : Ses.toString()).
               append(", ").append(handler).append(", ").append(super.toString()).toString();
	}
}
