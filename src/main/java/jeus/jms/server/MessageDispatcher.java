/*
 * Base for consumers that deliver server messages through a subscription manager. Two flags drive
 * it: closed, set once by prepareShutdown, and async, taken from the client's request. A message
 * is dispatched only while the consumer is open, and asynchronous dispatch runs only while it is
 * open and async. Starting and stopping toggle the manager's suspend state, and stopping also
 * cancels pending synchronous requests. Subclasses supply sendData, through which both dispatched
 * messages and replies leave.
 */
package jeus.jms.server;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.message.ServerMessage;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public abstract class MessageDispatcher {
	
	protected final SubscriptionManager manager;
	protected final SynchronizedBoolean closed;
	protected final SynchronizedBoolean async;

	private static volatile int _instanceIDS = 0;
	/**
	 * Each instance takes the next sequence number, which tags its logger.
	 */
	private int _instanceID = _instanceIDS++;
	/**
	 * The logger is keyed to the AbstractConsumer class, which is resolved by name on first use
	 * and cached in the static field.
	 */
	protected JeusLogger logger = JMSLogger.getLogger(abstractConsumerClass == null ? (abstractConsumerClass = classForName("jeus.jms.server.AbstractConsumer")) : abstractConsumerClass , _instanceID);

	public MessageDispatcher(SubscriptionManager manager) {
		this.manager = manager;

		closed = new SynchronizedBoolean(false);
		async = new SynchronizedBoolean(false);
	}

	void syncRequest(AdminMessage message) {
		manager.syncRequest(message);
	}

	void asyncRequest(AdminMessage message) {
		// The async flag follows the request's boolean flag. In a cluster, the request's integer
		// flag becomes the manager's weight.
		async.set(message.getBooleanFlag());

		if (manager.isCluster()) {
			manager.setWeight(message.getIntegerFlag());
		}

		if (async.get())
			manager.asyncRequest();
	}

	void startConsumer() {
		// Dispatch is resumed first so that the dispatch run that follows is not suspended.
		resumeDispatch();
		executeDispatch();
	}

	void stopConsumer() {
		suspendDispatch();
		manager.cancelSyncRequests();
	}

	void prepareShutdown() {
		// The consumer is stopped on every call, but the manager hears of the close only once.
		stopConsumer();
		
		if (!closed.commit(false, true)) return;

		manager.consumerClosed();
	}

	void executeDispatch() {
		if (isAsyncDispatchable())
			manager.executeDispatch();
	}

	void resumeDispatch() {
		manager.setSuspend(false);
	}

	void suspendDispatch() {
		manager.setSuspend(true);
	}
	
	void sendReply(MessageContainer message) {
		message.setRequestFlag(false);
		sendData(message);
	}
	
	abstract void sendData(MessageContainer message);
	
	public boolean dispatch(ServerMessage message) {
		// After close, the message is not sent and false is returned.
		if (closed.get()) return false;			
		if (logger.isLoggable(JeusLevel.DEV)) 
			logger.debug(new StringBuffer().append(" ---- [MessageDispatcher/dispatch] ").append(message).append(" to ").append(this) .toString());

		sendData(message);
		return true;
	}

	public boolean isAsyncDispatchable() {
		return (!closed.get() && async.get());
	}

	public boolean isClosed() {
		return closed.get();
	}

	public SubscriptionManager getSubscriptionManager() {
		return manager;
	}
	
	// Resolves the logger's class lazily by name.
	static Class classForName(String className) {
	  try {
	    return Class.forName(className);
	  } catch (ClassNotFoundException e) {
	    // A missing class becomes a NoClassDefFoundError that keeps the lookup failure as its
	    // cause.
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	  } 
	}
	
	static Class abstractConsumerClass;
}
