/*
 * Predicate that picks which queued message a selective dequeue takes.
 */
package jeus.jms.server.manager;

import jeus.jms.common.message.UserMessage;

interface MessageSelector {
	public abstract boolean isSelectedMessage(final UserMessage userMsg);
}
