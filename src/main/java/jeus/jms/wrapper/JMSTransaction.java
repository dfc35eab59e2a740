package jeus.jms.wrapper;

import javax.jms.JMSException;

/**
 *
 *  Represents the interface for connecting from the wrapper of XA and NonXA resources to transaction.
 *
 */
public interface JMSTransaction 
{

	/**
	 * Enlists this resource in the current transaction.
	 *
	 * @exception JMSException if enlisting the XAResource fails.
	 */
	public void enlistXAResource() throws JMSException;

}
