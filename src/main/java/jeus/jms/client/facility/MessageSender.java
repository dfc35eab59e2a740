package jeus.jms.client.facility;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.util.CallDescriptor;

/**
 * Sending contract for message containers: one-way notifications, blocking sends that return an
 * admin reply with an optional timeout, recovery, and sync requests tracked by a cancellable
 * CallDescriptor.
 */
public interface MessageSender {
	public void sendNotifyMessage(MessageContainer packet);
	public void sendAndWaitWhile(MessageContainer packet);
	
	public void recover(AdminMessage recoverMessage) throws JMSException;
	
	public AdminMessage sendAndWaitReply(MessageContainer packet) throws JMSException;
	public AdminMessage sendAndWaitReply(MessageContainer packet, long timeout) throws JMSException;
	
	public CallDescriptor sendSyncRequest(MessageContainer packet);
	public void cancelSyncRequest(CallDescriptor descriptor);
}
