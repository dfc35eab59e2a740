package jeus.ejb.container3;

import javax.jms.Message;
import javax.jms.MessageListener;

import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;

/**
 * The MessageListener a JMS session of a message-driven bean delivers to: each message becomes an
 * onMessage call through the container's interceptors. A failure goes back to the provider as a
 * RuntimeException, so that the message is redelivered.
 */
public class MessageListenerWrapper implements MessageListener {
	private final MessageDrivenContainer container;
	private final MessageDrivenContextImpl context;

	public MessageListenerWrapper(MessageDrivenContainer container, MessageDrivenContextImpl context) {
		this.container = container;
		this.context = context;
	}

	public void onMessage(Message message) {
		container.messageCount.increase();
		InvocationRequest request = InvocationRequest.create(InvocationType.ONMESSAGE_METHOD, context.getBean(),
				container.getOnMessageMethod(), new Object[] { message });
		request.setCaller(context.getServerSession());
		request.setEJBContext(context);
		try {
			container.invoke(request);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new javax.ejb.EJBException(e);
		}
	}
}
