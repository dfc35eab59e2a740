/*
 * Each text delivered to the bean is appended to the static NOTES queue, where a test can take it;
 * the lifecycle callbacks do nothing.
 */
package jeus.ejb.ejbserver.bank;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/** A message-driven bean of the test module: it keeps the texts delivered to it. */
public class NoteBean implements MessageDrivenBean, MessageListener {
	/**
	 * Unbounded and blocking, so a reader can wait with take or poll until a message arrives.
	 */
	public static final BlockingQueue NOTES = new LinkedBlockingQueue();

	public void ejbCreate() {
	}

	public void onMessage(Message message) {
		try {
			NOTES.add(((TextMessage) message).getText());
		} catch (Exception e) {
			// A message that is not a TextMessage fails the cast. That failure or a JMS error is
			// rethrown unchecked, because onMessage declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	public void setMessageDrivenContext(MessageDrivenContext ctx) {
	}

	public void ejbRemove() {
	}
}
