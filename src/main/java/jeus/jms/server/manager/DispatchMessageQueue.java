/*
 * Pairs arriving messages with waiting synchronous receive requests. A receive takes the eldest
 * queued message, or one from a MessageSource when the queue is empty. If nothing is available and
 * the request is blocking, it is parked in requests. When a message arrives, acquireSyncRequest
 * offers it to the parked requests before queuing it. The requests list shares the monitor of the
 * inherited queue, so every access locks queue.
 */
package jeus.jms.server.manager;

import java.util.Iterator;
import java.util.LinkedList;

import jeus.jms.server.message.ServerMessage;
import jeus.util.logging.JeusLevel;

abstract class DispatchMessageQueue extends HashedReliableExecutable {
	
	/**
	 * Parked blocking requests in arrival order; read and changed only while holding the queue
	 * monitor.
	 */
	private LinkedList requests = new LinkedList();

	
	void consumerClosed() {
		cancelSyncRequests();
	}
	
	void handleSyncRequest(MessageRequest req) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug((new StringBuffer()).append(" ---- [DispatchMessageQueue/handleSyncRequest] ").append(req).toString());
		
		// A null result means there was nothing to deliver: a blocking request has been parked for
		// acquireSyncRequest to serve later, while a non-blocking one simply gets nothing.
		ServerMessage msg = acquireSyncMessage(req);
		if (msg != null)
			req.execute(msg);
	}

	void handleSyncRequest(MessageRequest req, MessageSource source) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug((new StringBuffer()).append(" ---- [DispatchMessageQueue/handleSyncRequest] ").append(req).toString());

		ServerMessage msg = acquireSyncMessage(req, source);
		if (msg != null)
			req.execute(msg);
	}
	
	ServerMessage acquireSyncMessage(MessageRequest req) {
		// Only blocking requests take the path that can park them; non-blocking ones just return
		// null when nothing is queued.
		return req.isBlockingRequest() ?
			checkQueuedMessage(req) :
			checkQueuedMessage();
	}

	ServerMessage acquireSyncMessage(MessageRequest req, MessageSource source) {
		return req.isBlockingRequest() ?
			checkQueuedMessage(req, source) :
			checkQueuedMessage(source);
	}
	
	boolean syncRequested() {
		synchronized (queue) {
			return !requests.isEmpty();
		}
	}

	void cancelSyncRequests() {
		synchronized (queue) {
			requests.clear();
		}
	}

	MessageRequest acquireSyncRequest(ServerMessage msg, boolean recover) {
	    synchronized (queue) {
	        if (logger.isLoggable(JeusLevel.DEV))
			logger.debug((new StringBuffer()).append(" ------ [DispatchMessageQueue/acquireSyncRequest] ").append(requests).toString());
			
			// With no waiting requests the message goes straight to the queue, and null tells the
			// caller that no request took it.
			if (requests.isEmpty()) {
				enqueue(msg, recover);
				return null;
			} else {
				return checkSyncRequest(msg, recover);
			}
		}
	}

	private MessageRequest checkSyncRequest(ServerMessage msg, boolean recover) {
		long current = System.currentTimeMillis();
		for (Iterator it = requests.iterator(); it.hasNext(); ) {
			MessageRequest req = (MessageRequest)it.next();
			// Requests that are invalid or select this message leave the list; of those, only one
			// that is still before its deadline and wins commit is returned. The rest are dropped,
			// while requests that do not select the message stay parked.
			if (!req.isValid() || req.isSelectedMessage(msg)) {
				it.remove();
				if (req.isApplicable(msg, current)) {
					if (req.commit(msg, current)) {
						return req;
					}
				}
			}
		}
		
		// No request committed, so the message is kept for a later receive.
		enqueue(msg, recover);
		return null;
	}
	
	private ServerMessage checkQueuedMessage() {
		synchronized (queue) {
			return (queue.isEmpty()) ? null : dequeueEldestMessage();
		}
	}
	
	private ServerMessage checkQueuedMessage(MessageRequest req) {
		synchronized (queue) {
			// dequeueEldestMessage(req) may still yield null if nothing queued suits req, and in
			// that case the request is parked too.
			ServerMessage msg =
				(queue.isEmpty()) ? null : dequeueEldestMessage(req);
			if (msg == null)
				addSyncRequest(req);
			return msg;
		}
	}
	
	private ServerMessage checkQueuedMessage(MessageSource source) {
		synchronized (queue) {
			return queue.isEmpty() ?
				source.acquireMessage() : dequeueEldestMessage();
		}
	}
	
	private ServerMessage checkQueuedMessage(MessageRequest req, MessageSource source) {
		synchronized (queue) {
			// Unlike the overload without a source, the eldest message is taken here without
			// consulting req.
			ServerMessage msg = queue.isEmpty() ?
				source.acquireMessage() : dequeueEldestMessage();
			if (msg == null)
				addSyncRequest(req);
			return msg;
		}
	}

	private void addSyncRequest(MessageRequest req) {
		// The caller already holds the queue monitor that guards this list.
		requests.add(req);
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug((new StringBuffer()).append(" ------ [DispatchMessageQueue/addSyncRequest] queued requests ").append(requests).toString());
	}
}
