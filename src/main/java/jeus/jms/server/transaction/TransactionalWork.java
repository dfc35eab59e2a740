/*
 * One unit of work held by a transaction branch, which can prepare, commit or roll it back.
 */
package jeus.jms.server.transaction;

import javax.jms.JMSException;

public interface TransactionalWork
{
	public void prepare() throws JMSException;
	public void commitOnephase() throws JMSException;
	public void commit();
	public void rollback(boolean client);
}
