package jeus.jms.client.facility;

import java.util.List;

import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.util.CallDescriptor;
import jeus.util.logging.JeusLogger;

/**
 * Factory for message handle events, built from one message or a list of IDs, and for admin
 * messages by operation ID, plus sending and cancelling sync requests, notification sends and
 * logger access.
 */
public interface MessageEventProvider {
	public MessageHandleEvent createMessageEvent(byte destType, ClientMessage cm);
	public MessageHandleEvent createMessageEvent(byte destType, List ids);
	public AdminMessage createAdminMessage(byte operationID);
	
	public CallDescriptor sendSyncRequest(MessageContainer packet);
	
	public void cancelSyncRequest(CallDescriptor descriptor);
	
	public void sendNotifyMessage(MessageContainer packet);
	
	public JeusLogger getLogger();
}
