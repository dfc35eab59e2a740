/*
 * Base for message exchange endpoints that match requests to replies through observer IDs kept in
 * the RemoteCallManager taken from the LocalBroker. Each outgoing request first registers an
 * observer, stamps its new ID on the packet, and only then is sent. The observer is a
 * CallDescriptor for a blocking wait, a CallBackDescriptor for a handler, or a RoutingDescriptor
 * for a forwarded request. Arriving packets go through handleArrivedMessage to routing, reply or
 * request handling; replies and failures remove their observer and hand it the result. Subclasses
 * decide routing, request handling and what happens to replies that no caller is waiting for.
 */
package jeus.jms.common;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

import jeus.jms.common.comm.ActionHandler;
import jeus.jms.common.comm.ChannelEventHandler;
import jeus.jms.common.comm.EventAction;
import jeus.jms.common.comm.SelectionHandler;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.util.CallBackDescriptor;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.LocalBroker;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.common.util.RemoteCall;
import jeus.jms.common.util.RemoteCallManager;
import jeus.jms.common.util.RoutingDescriptor;
import jeus.jms.common.util.SerialExecutor;

public abstract class JMSCommonEntry implements MessageExchange 
{
	protected LocalBroker broker;
	protected SerialExecutor executor;
	private RemoteCallManager manager;
	
	public JMSCommonEntry(LocalBroker broker)
	{
		this.broker = broker;
		// Both helpers are fetched from the broker once and kept for the life of the entry.
		manager = broker.getRemoteCallManager();
		executor = broker.getSerialExecutor();
	}
	
	public void sendRequestMessage(MessageContainer packet)
	{
		packet.setRequestFlag(true);
		sendData(packet);
	}
	
	public void sendReplyMessage(MessageContainer packet)
	{
		packet.setRequestFlag(false);
		sendData(packet);
	}
	
	public void sendNotifyMessage(MessageContainer packet)
	{
		// Notify messages are marked unobserved rather than flagged as a request or reply.
		packet.setObserved(false);
		sendData(packet);
	}
	
	public void sendRequestDirect(MessageContainer packet) throws JMSException
	{
		packet.setRequestFlag(true);
		sendDirect(packet);
	}
	
	public void sendReplyDirect(MessageContainer packet) throws JMSException
	{
		packet.setRequestFlag(false);
		sendDirect(packet);
	}
	
	public CallDescriptor sendSyncRequest(MessageContainer packet)
	{
		// Registering before sending lets a reply that arrives at once find its observer.
		CallDescriptor call = registerRequest(packet);
		sendRequestMessage(packet);
		return call;
	}
	
	public void sendAsyncRequest(MessageHandler handler, MessageContainer packet)
	{
		registerCallbackRequest(handler, packet);
		sendRequestMessage(packet);
	}
	
	public void sendRoutingRequest(MessageHandler handler, MessageContainer packet)
	{
		// The packet's observer ID is replaced by a new one, and the previous ID is kept in the
		// RoutingDescriptor.
		registerRoutingRequest(packet, handler);
		sendRequestMessage(packet);
	}
	
	public void sendRoutingRequest(MessageContainer packet)
	{
		MessageHandler handler = new DefaultMessageHandler();
		sendRoutingRequest(handler, packet);
	}
	
	public MessageContainer waitSyncReply(CallDescriptor call, long timeout) throws JMSException
	{
		// Queued works are flushed before the thread blocks on the reply; the default flushWorks
		// does nothing.
		flushWorks();
		
		/**
		 * 음수 timeout 값은 0으로 간주한다.
		 */
		long remain = timeout < 0 ? 0 : timeout;
		MessageContainer message = call.waitResult(remain);
		if (message == null)
		{
			/**
			 * 응답 없이 타임아웃된 경우 observer 리스트에서 해당 호출을 제거한다.
			 */
			removeObserver(call.getObserverID());
			
			throw new JMSException("timeout occurred waiting server response for request " + call);
		}
		return message;
	}
	
	public MessageContainer sendAndWaitSyncRequest(MessageContainer packet, long timeout) throws JMSException
	{
		CallDescriptor call = sendSyncRequest(packet);
		return waitSyncReply(call, timeout);
	}
	
	public MessageContainer recover(MessageContainer packet, long timeout) throws JMSException
	{
		CallDescriptor call = registerRequest(packet);
		// Unlike sendSyncRequest, this sends through sendRequestDirect, so a send failure can
		// reach the caller as a JMSException.
		sendRequestDirect(packet);
		return waitSyncReply(call, timeout);
	}
	
	public void sendFailedReply(MessageContainer packet, JMSException e)
	{
		// Packets that are not requests get no failure reply.
		if (!packet.isRequestMessage())
			return;
			
		// The reply is built from the request's meta header and carries the exception back through
		// sendReplyMessage.
		AdminMessage reply = MessageUtil.createAdminMessage(packet.getMetaHeader());
		reply.setException(e);
		
		sendReplyMessage(reply);
	}
	
	public void failedMessage(MessageContainer packet, JMSException ex)
	{
		if (!packet.isRequestMessage())
			return;
		handleFailedMessage(packet, ex);
	}
	
	public void handleArrivedMessage(MessageContainer packet)
	{
		// Routing is checked first, so a packet that needs routing is forwarded even when it is a
		// reply.
		if (isNeedRouting(packet))
			handleRoutingRequest(packet);
		else if (packet.isReplyMessage())
			handleReplyMessage(packet);
		else
			handleRequestMessage(packet);
	}
	
	public void handleReplyMessage(MessageContainer packet)
	{
		int observerID = packet.getObserverID();
		// Because the observer is removed here, a second reply with the same ID finds no call and
		// is handled as missing.
		RemoteCall call = removeObserver(observerID);
		
		/**
		 * 요청에 대한 수신처가 없거나 대기 시간이 지난 수신처를 호출한
		 * 경우 처리되지 못한 메시지가 된다.
		 */
		if ((call == null) || !call.messageArrived(packet))
			handleMissingMessage(packet, null);
	}
	
	public void handleFailedMessage(MessageContainer packet, JMSException ex)
	{
		int observerID = packet.getObserverID();
		RemoteCall call = removeObserver(observerID);
		// If the observer was already removed, for example after a timeout, the failure is
		// dropped.
		if (call != null)
			call.messageFailed(packet, ex);
	}
	
	public void handleRoutingRequest(MessageHandler handler, MessageContainer packet)
	{
		try
		{
			MessageExchange target = getRoutingChannel(packet);
			target.sendRoutingRequest(handler, packet);
		}
		catch (JMSException ex)
		{
			// A failure to find or use a route goes to the handler instead of being thrown; with
			// the default handler it becomes a failed reply through sendFailedReply.
			handler.handleException(packet, ex);
		}
	}
	
	public void handleRoutingRequest(MessageContainer packet)
	{
		MessageHandler handler = new DefaultMessageHandler();
		handleRoutingRequest(handler, packet);
	}
	
	public abstract boolean isNeedRouting(MessageContainer packet);
	public abstract void handleRequestMessage(MessageContainer packet);
	public abstract void handleMissingMessage(MessageContainer packet, JMSException cex);
	public abstract MessageExchange getRoutingChannel(MessageContainer packet) throws JMSException;
	
	public boolean isValidRequest(int observerID)
	{
		return manager.isValidRequest(observerID);
	}
	
	protected CallDescriptor registerRequest(MessageContainer packet)
	{
		// IDs come from the manager, and the ID stamped on the packet is the key its reply is
		// matched on.
		int observerID = manager.getNextObserverID();
		CallDescriptor call = new CallDescriptor(observerID);
		registerObserver(observerID, call);
		packet.setObserverID(observerID);
		return call;
	}
	
	protected void registerCallbackRequest(MessageHandler handler, MessageContainer packet)
	{
		int observerID = manager.getNextObserverID();
		RemoteCall call = new CallBackDescriptor(handler, observerID);
		registerObserver(observerID, call);
		packet.setObserverID(observerID);
	}
	
	protected void registerRoutingRequest(MessageContainer packet, MessageHandler handler)
	{
		int originalID = packet.getObserverID();
		int observerID = manager.getNextObserverID();
		RemoteCall call = new RoutingDescriptor(handler, observerID, originalID);
		registerObserver(observerID, call);
		packet.setObserverID(observerID);
	}
		
	protected void cancelOutBoundRequests(Collection works)
	{
		// Observers of non-notify messages in works are removed from the map returned by getAll,
		// and every remaining key is cancelled with an "unknown message status" exception. For
		// example, with observers 1, 2 and 3 and works carrying IDs 1 and 3, only 2 is cancelled.
		Map observers = manager.getAll();
		for (Iterator it = works.iterator(); it.hasNext();)
		{
			MessageContainer message = (MessageContainer)it.next();
			if (!message.isNotifyMessage())
				observers.remove(new Integer(message.getObserverID()));
		}
		JMSException ex = new JMSException("unknown message status");
		manager.cancelObserversByException(observers.keySet(), ex);
	}
	
	public void cancelMessageRequest(CallDescriptor call)
	{
		// Both overloads cancel by observer ID through the manager; the CallDescriptor form only
		// reads its ID.
		manager.cancelObserver(call.getObserverID());
	}
	
	public void cancelMessageRequest(int observerID)
	{
		manager.cancelObserver(observerID);
	}
	
	public void cancelMessageRequests()
	{
		manager.cancelObservers();
	}
	
	private void registerObserver(int observerID, RemoteCall call)
	{
		manager.registerObserver(observerID, call);
	}
	
	private RemoteCall removeObserver(int observerID)
	{
		return manager.removeObserver(observerID);
	}
	
	public void clearObserver()
	{
		// Calls the same manager method as cancelMessageRequests.
		manager.cancelObservers();
	}
	
	/**
	 * 작업 큐에 적체되어 있는 워크를 모두 완료한다.
	 * 기본 구현은 아무 작업도 하지 않는다.
	 */
	public void flushWorks()
	{
	}
	
	/**
	 * 자신의 콜백 수신처 핸들러 구현.
	 */
	private class DefaultMessageHandler implements MessageHandler
	{
		/**
		 * The default handler answers a routed request by sending its result back as a reply, and
		 * a failure as a failed reply.
		 */
		public void handleMessage(MessageContainer packet)
		{
			sendReplyMessage(packet);
		}
		
		public void handleException(MessageContainer packet, JMSException ex)
		{
			sendFailedReply(packet, ex);
		}
	}
	
	protected abstract class EntryEventHandler extends ChannelEventHandler
	{
		public EntryEventHandler(ActionHandler handler, int interest)
		{
			super(handler, interest);
		}
		
		public void actionEvent(SelectionHandler selector, SelectionKey key) throws CancelledKeyException
		{
			// The key is validated before the action is built and handed to the executor, whose
			// delegation flag comes from the wrapped handler.
			validateSelectionKey(key);
			EventAction action = createEventAction(selector, key);
			JMSCommonEntry.this.executor.execute(action, handler.needDelegation());
		}
		
		public void channelClosed()
		{
			handler.channelClosed();
		}
	}
}
