/*
 * Relays a transaction's completion callbacks to a session bean that implements
 * SessionSynchronization, then reports the outcome to the container. Each bean callback runs with
 * the bean's context pushed on the container and popped afterwards, so the bean sees its own
 * execution context while it runs.
 */
package jeus.ejb.container3;

import javax.ejb.SessionSynchronization;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import jeus.ejb.baseimpl.EJBContextImpl;

/**
 * Tells a container, and a stateful bean that implements SessionSynchronization, the completion of
 * a transaction its bean took part in.
 */
public class EJB3SynchronizationImpl implements Synchronization {
	private final BaseBeanContainer container;
	private final EJBContextImpl context;
	private final Transaction tx;

	public EJB3SynchronizationImpl(BaseBeanContainer container, EJBContextImpl context, Transaction tx) {
		this.container = container;
		this.context = context;
		this.tx = tx;
	}

	public void beforeCompletion() {
		Object bean = context == null ? null : context.getBean();
		if (bean instanceof SessionSynchronization) {
			container.pushExecutionContext(context);
			try {
				((SessionSynchronization) bean).beforeCompletion();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				// Synchronization.beforeCompletion declares no checked exceptions, so checked ones
				// from the bean are wrapped in EJBException.
				throw new javax.ejb.EJBException(e);
			} finally {
				container.popExecutionContext();
			}
		}
	}

	public void afterCompletion(int status) {
		// Any status other than STATUS_COMMITTED, including rolled back or unknown, reaches the
		// bean and container as false.
		boolean committed = status == Status.STATUS_COMMITTED;
		Object bean = context == null ? null : context.getBean();
		if (bean instanceof SessionSynchronization) {
			container.pushExecutionContext(context);
			try {
				((SessionSynchronization) bean).afterCompletion(committed);
			} catch (Exception e) {
				// the transaction is over; the bean's failure cannot change it
			} finally {
				container.popExecutionContext();
			}
		}
		// Runs even when the context is null or the bean is not a SessionSynchronization, so the
		// container hears of each completion.
		container.afterCompletion(context, tx, committed);
	}
}
