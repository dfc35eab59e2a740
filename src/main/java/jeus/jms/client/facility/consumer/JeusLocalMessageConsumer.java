/*
 * Consumes messages from the temporary destination of a TemporaryDestinationManager, holding
 * arrivals in the inherited work queue. Incoming packets enter through handleMessage, where each
 * user message is prepared and then either handed to a waiting synchronous request or queued;
 * receive calls take a queued message or register a CallDescriptor to wait for one. Setting a
 * listener switches to asynchronous execution, which passes each message to the session. The works
 * monitor guards both the queue and the pending request list, and createFacility must run before
 * the consumer ID, name and selector are set.
 */
package jeus.jms.client.facility.consumer;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.TemporaryDestinationManager;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.common.destination.TemporaryDestination;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.message.selector.MessageSelectable;
import jeus.jms.common.util.AsyncMessageHandler;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.JMSExceptionFactory;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

public class JeusLocalMessageConsumer
	extends ClientMessageQueue
	implements LocalMessageConsumerFacility {
        
	/**
	 * Shared by every instance; stays null if the selector class cannot be loaded, and then
	 * selectorError makes createFacility skip selectors, so isAcceptable accepts every message.
	 */
	private static Constructor selectorConstructor = null;
	private static boolean selectorError = false;

	/* the selector implementation is loaded reflectively; if unavailable, selectors are ignored */
	static {
		try {
			Class c = Class.forName("jeus.jms.common.message.selector.MessageSelector");
			selectorConstructor = c.getConstructor(new Class[]{String.class});
		} catch (Exception ex) {
			selectorError = true;
		}
	}

	/**
	 * Gives each CallDescriptor made by registerRequest the next increasing number.
	 */
	private SynchronizedInt sequencer;
	private SynchronizedBoolean closed;

	private final TemporaryDestination destination;
	private final TemporaryDestinationManager manager;

	private int consumerID;
	private JeusSession session;

	private AsyncMessageHandler handler;
    /**
     * Pending synchronous receive requests in arrival order; read and changed only while holding
     * the works monitor.
     */
    private List requests;

	private String consumerName;

	private String selector;
	private boolean noLocal;
	private MessageListener listener;
	private MessageSelectable selectable;
	protected JeusLogger logger = JMSLogger.getLogger(JeusMessageConsumer.class);

	public JeusLocalMessageConsumer(Session session, TemporaryDestinationManager manager, String selector, boolean noLocal) {
		this.manager = manager;
		this.selector = trimSelector(selector);
		this.noLocal = noLocal;
		this.session = (JeusSession)session;
		this.destination = manager.getDestination();
		initialize();
	}

	void initialize() {
		sequencer = new SynchronizedInt(0);
        handler = new AsyncMessageHandler(session.getSessionID(), this);
		closed = new SynchronizedBoolean(false);
		requests = new LinkedList();
	}

	void initializeSelector() throws JMSException {
		try {
			selectable = (MessageSelectable) selectorConstructor.newInstance(new Object[]{selector});
		} catch (Exception e) {
			throw new InvalidSelectorException(e.getMessage());
		}
	}

    public void createFacility() throws JMSException {
		this.consumerID = session.getTemporaryConsumerID();
		// With a session facility name "S" and consumer ID 3, the name becomes "S.LMC3";
		// subclasses swap the middle tag.
		this.consumerName = session.getFacilityName() + getPartialIdentity() + consumerID;

		session.addedConsumer(consumerID, this);

		// A selector that trimSelector turned into null builds no MessageSelectable.
		if (selector != null && !selectorError)
			initializeSelector();
    }
    public void recoverFacility() {}

	public boolean isAcceptable(ClientMessage message) {
		// Rejects the message when noLocal is set and the destination ID equals the connection ID
		// carried in the message ID; otherwise the selector decides, if there is one.
		if (noLocal && destination.getDestinationID() == message.getMessageID().getConnectionID())
			return false;
		return selectable != null ? selectable.isSelectMessage(message) : true;
	}
	/* MESSAGE/EVENT HANDLING */
    public void handleMessage(MessageContainer packet) {
		logger.debug(" ++++++ [JeusLocalMessageConsumer/handleMessage] " + packet);
		if (packet.isAdminMessage())
			handleAdminMessage((AdminMessage) packet);
		else
			handleUserMessage((ClientMessage) packet);
	}
    public void handleException(MessageContainer packet, JMSException ex) {}

	private void handleAdminMessage(AdminMessage message) {
		switch (message.getOperationID()) {
			/* nothing to do */
		}
	}

	private void handleUserMessage(ClientMessage message) {
		prepareMessage(message);
		enqueueMessage(message);
	}

	public void startFacility() {
		AdminMessage start = createAdminMessage((byte) 4);
		sendNotifyMessage(start);

		// Suspension is lifted only after the start notice reaches the manager, and execution
		// starts only when a listener is set.
		setSuspend(false);

		if (isAsyncDelivery())
			startExecution();		
	}

	public void stopFacility() {
		setSuspend(true);
	}

	/* MESSAGE LISTENER */
	public void setMessageListener(MessageListener listener) throws JMSException {
		checkClosed();

		// Setting a listener cancels all waiting synchronous receives, so the two delivery modes
		// never run together.
		if (listener != null)
			cancelRequests();

		this.listener = listener;
		
		setAsyncDelivery(listener != null);

		// Messages queued before the listener was set are handed over at once.
		if (!isEmpty())
			startExecution();
	}

	public void onMessage(Message message) {
		listener.onMessage(message);
	}

	public void enqueueMessage(ClientMessage message) {
        synchronized (works) {

			logger.debug(" ++++++ [JeusLocalMessageConsumer/enqueueMessage] check requests " + requests + " for " + this);
			// Each request is removed before it is offered the message; a request that refuses it
			// is dropped, and the next one is tried, falling back to the queue if none accepts.
			for (Iterator it = requests.iterator(); it.hasNext();) {
				CallDescriptor call = (CallDescriptor) it.next();
				it.remove();
				if (call.messageArrived(message)) {
					logger.debug(" ++++++ [JeusLocalMessageConsumer/enqueueMessage] message for sync request " + message.getMessageID() + " for " + this);
					return;
				}
			}
			logger.debug(" ++++++ [JeusLocalMessageConsumer/enqueueMessage] enqueued local queue " + message.getMessageID() + " for " + this);

			enqueueWork(message);
		}
	}

	private CallDescriptor registerRequest() {
		CallDescriptor call = new CallDescriptor(sequencer.increment());

		// Checking for emptiness and registering happen under one lock, so a message arriving
		// between them cannot be missed.
		synchronized (works) {
			if (isEmpty()) {
				requests.add(call);
				logger.debug(" ++++++ [JeusLocalMessageConsumer/registerRequest] request " + call + " is registered to " + this);
			} else {
				ClientMessage message = dequeueWork();
				call.messageReady(message);
				logger.debug(" ++++++ [JeusLocalMessageConsumer/registerRequest] message " + message + " is ready to " + call);

			}
		}
		
		return call;
	}
	
	public Message receive() throws JMSException {
		return receive(0);
	}

	public Message receiveNoWait() throws JMSException {
		checkClosed();

		// Takes a queued message if one is present and returns immediately otherwise.
		ClientMessage message = null;
		synchronized (works) {
			if (!isEmpty())
				message = dequeueWork();
		}

		return afterReceive(message);
	}

	public Message receive(long timeout) throws JMSException {
		checkClosed();

		ClientMessage message = acquireMessage(timeout);

		return afterReceive(message);		
	}

	/**
	 * Returns null unchanged, as when receiveNoWait finds nothing queued; otherwise the delivery
	 * count rises before consuming and consumed run with the session's acknowledge mode.
	 */
	private Message afterReceive(ClientMessage message) {
		if (message == null)
			return null;

		prepareMessage(message);
		session.checkGlobalTransaction();
	
		message.increaseDeliveryCount();
		int ackmode = session.getAcknowledgeMode();
		 
		message.consuming(ackmode);
		message.consumed(ackmode);

		return message;
	}

	private void prepareMessage(ClientMessage message) {
		message.prepareMessage();
		message.setExecutionSession(session);
		message.setExecutionContext(handler);
	}

	public void recoverConsumed() {
		if (handler.isEmpty())
			return;

		logger.debug(" ++++ [JeusMessageConsumer/recoverConsumed] " + this + " : " + handler);

		// Once closed, consumed messages are recovered remotely rather than back into this
		// consumer.
		if (isClosed())
			handler.recoverRemote();
		else
			handler.recoverLocal();
	}

	public void acknowledgeConsumed(boolean transacted) {
		logger.debug(" ++++ [JeusMessageConsumer/acknowledgeConsumed] " + this + " : " + handler);

		handler.acknowledge(transacted);
	}

	public void clearConsumed(boolean transacted) {
		logger.debug(" ++++ [JeusMessageConsumer/clearConsumed] " + this + " : " + handler);
		
		handler.clearConsumed(transacted);
	}

	public MessageListener getMessageListener() throws JMSException {
		checkClosed();
		return listener;
	}

	public void closeFacility() {
		close();
	}
	/* CLOSING */
	public void close() {
		// Only the first call switches the flag from false to true, so later calls return at once.
		if (!closed.commit(false, true))
			return;

		logger.debug(" ++++ [JeusMessageConsumer/close] " + this);

		stopFacility();
		shutdownExecutor();

		// In a global transaction with consumed messages still held, shutdown waits until the
		// transaction completes.
		if (session.isXAParticipant() && !handler.isEmpty()) {
			logger.debug(" ++++ [JeusMessageConsumer/close] shutdown scheduled " + this);

			session.registerAfterCompletion(new ShutdownTask());
		}
        else
			shutdown();

		// Wakes any caller still waiting in a synchronous receive.
		cancelRequests();
	}

	void shutdown() {
		logger.debug(" ++ [JeusMessageConsumer/shutdown] temporary " + this);

		destination.consumerClosed(this);
		handler.clearConsumed(false);
		session.removedConsumer(consumerID);		
	}

	private void cancelRequests() {
		synchronized (works) {
			// Every pending request is cancelled before the list is cleared.
			for (int i = 0; i < requests.size(); i++) {
				CallDescriptor call = (CallDescriptor) requests.get(i);
				call.cancel();
			}
			requests.clear();
		}		
	}

	/* SEND ADMIN/EVENT MESSAGE */
	public MessageHandleEvent createMessageEvent(byte opcode, ClientMessage message) {
		MessageHandleEvent event = MessageUtil.createEventMessage(opcode, message);
	
		setFacilityTarget(event);
		return	event;
	}

	public MessageHandleEvent createMessageEvent(byte opcode, List works) {
		MessageHandleEvent event = MessageUtil.createEventMessage(opcode, works);
	
		setFacilityTarget(event);
		return	event;
	}

	public AdminMessage createAdminMessage(byte opcode) {
		AdminMessage admin = MessageUtil.createAdminMessage(opcode);

		setFacilityTarget(admin);
		return admin;
	}

	private void setFacilityTarget(AdminMessage event) {
		// Every event and admin message from this consumer carries the same target byte and this
		// consumer's ID.
		event.setTargetID((byte) 31);
		event.setConsumerID(consumerID);
	}

	public void sendNotifyMessage(MessageContainer packet) {
		try {
			manager.handleMessage(packet);
		} catch (JMSException ex) {
			manager.handleException(packet, ex);
		}
	}

    public CallDescriptor sendSyncRequest(MessageContainer packet) {
        // The packet is not used; the request is served from the local queue or waits for the next
        // arrival.
        return registerRequest();
    }

    public void cancelSyncRequest(CallDescriptor call) {
        synchronized (works) {
            requests.remove(call);
        }
    }

	private String trimSelector(String selector) {
        // A blank selector such as "  " becomes null, and so counts as no selector.
        return (selector != null && selector.trim().equals("")) ? null : selector;
	}

    public String getMessageSelector() throws JMSException {
        checkClosed();
        return selector;
    }

	public boolean isClosed() {
		// Also true when the session is closed, while checkClosed looks only at this consumer's
		// own flag.
		return session.isClosed() || closed.get();
	}

	public void checkClosed() throws JMSException {
		if (closed.get())
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4271, 1);
	}

	public String getFacilityName() {
		return consumerName;
	}

	public JeusLogger getLogger() {
		return logger;
	}
	/* DELIVERY */
	private boolean isAsyncDelivery() {
		return listener != null;
	}

	String getPartialIdentity() {
		return ".LMC";
	}

	public String toString() {
		return consumerName;
	}

	/* message execution */
	public void preExecution(ClientMessage message) throws JMSException {
		message.setMessageListener(listener);
	}

	public boolean execute(ClientMessage message) throws Exception {
		session.enqueueAsyncMessages((byte) 31, message);
		return true;
	}

	public void exception(ClientMessage message, JMSException jmse) {
		// A failed message is recovered only while its delivery count is at most RECOVERY_LIMIT;
		// past that, nothing is done with it here.
		if (message.getDeliveryCount() <= JMSServerEntry.RECOVERY_LIMIT)
			recover(message);
	}

	public void workCompleted() {
		session.run();		
	}

	protected void messageAvailable() {
		// Execution also starts after close, so that messages still arriving are passed on.
		if (isAsyncDelivery() || isClosed())
			startExecution();

		works.notify();
	}

	private class ShutdownTask implements Runnable {
		public void run() {shutdown();}
	}

}
