/*
 * Keeps server messages in an insertion-ordered map keyed by message ID and runs them one at a
 * time on whichever thread wins the start check. Callers enqueue and then call startExecution.
 * checkExecutor flips the executing flag from false to true under the queue lock, so only one
 * thread enters run; the others return at once. run takes the eldest message until none is left or
 * the queue is suspended, and passes each one through the hooks to the abstract execute. The map's
 * monitor guards the map and both flags.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.util.ISerialExecutable;
import jeus.jms.server.message.ServerMessage;
import jeus.util.LinkedHashMap;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

abstract class HashedSerialExecutable implements ISerialExecutable {
	final LinkedHashMap queue;
	/**
	 * Every read and write of these flags holds the queue monitor. executing stays true from a
	 * successful checkExecutor until getExecutableMessage finds nothing to run.
	 */
	private boolean suspend, executing;
	/**
	 * Resolves the MessageQueue class once into the shared static field and names the logger after
	 * it.
	 */
	final JeusLogger logger = JMSLogger.getLogger(messageQueueClass == null ? (messageQueueClass = loadClass(
			"jeus.jms.server.manager" + "." + "MessageQueue")) : messageQueueClass);

	HashedSerialExecutable() {
		this.queue = new LinkedHashMap();
	}

	/**
	 * Scans in map order and removes the first message the selector accepts. It returns null when
	 * nothing matches or the queue is empty.
	 */
	ServerMessage acquireMessage(MessageSelector selector) {
		synchronized (queue) {
			for (Iterator values = queue.values().iterator(); values.hasNext();) {
				ServerMessage msg = (ServerMessage) values.next();

				if (selector.isSelectedMessage(msg)) {
					values.remove();
					return msg;
				}
			}
			return null;
		}
	}

	ServerMessage dequeueEldestMessage() {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ------ [MessageQueue/dequeueEldestMessage] from " + queue.keySet());

		// msg is null when the queue is empty, and the log line below allows for that.
		ServerMessage msg = (ServerMessage) queue.removeEldestValue();

		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ------ [MessageQueue/dequeueEldestMessage] " + (msg != null ? msg.getMessageID() : null)
					+ " <- " + queue.keySet());

		return msg;
	}

	ServerMessage dequeueEldestMessage(MessageSelector selector) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ------ [MessageQueue/dequeueEldestMessage] from " + queue.keySet());

		// Uses the same first-match scan as acquireMessage, but this method takes no lock of its
		// own.
		for (Iterator msgs = queue.values().iterator(); msgs.hasNext();) {
			ServerMessage msg = (ServerMessage) msgs.next();

			if (selector.isSelectedMessage(msg)) {
				if (logger.isLoggable(JeusLevel.DEV))
					logger.debug(" ------ [MessageQueue/dequeueEldestMessage] " + (msg != null ? msg.getMessageID() : null)
							+ " <- " + queue.keySet());

				msgs.remove();
				return msg;
			}
		}

		return null;
	}

	ServerMessage enqueue(ServerMessage msg, boolean recovery) {
		// A true recovery flag routes through queue.recover instead of put; either way the key is
		// the message ID.
		return recovery ? recoverMessage(msg) : enqueueMessage(msg);
	}

	ServerMessage enqueueMessage(ServerMessage msg) {
		synchronized (queue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ------ [MessageQueue/enqueueMessage] " + msg.getMessageID() + " -> " + queue.keySet());

			return (ServerMessage) queue.put(msg.getMessageID(), msg);
		}
	}

	ServerMessage recoverMessage(ServerMessage msg) {
		synchronized (queue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ------ [MessageQueue/recoverMessage] " + msg.getMessageID() + " -> " + queue.keySet());

			return (ServerMessage) queue.recover(msg.getMessageID(), msg);
		}
	}

	void recoverMessages(LinkedHashMap msgs) {
		synchronized (queue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ------ [MessageQueue/recoverMessages] " + msgs.keySet() + " -> " + queue.keySet());

			queue.recover(msgs);
		}
	}

	ServerMessage findMessage(MessageID msgID) {
		synchronized (queue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ------ [MessageQueue/findMessage] " + msgID + " <- " + queue.keySet());

			return (ServerMessage) queue.get(msgID);
		}
	}

	ServerMessage removeMessage(MessageID msgID) {
		synchronized (queue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ------ [MessageQueue/removeMessage] " + msgID + " <- " + queue.keySet());

			return (ServerMessage) queue.remove(msgID);
		}
	}

	boolean containsMessage(MessageID msgID) {
		synchronized (queue) {
			return queue.containsKey(msgID);
		}
	}

	int clearQueuedMessage() {
		synchronized (queue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ------ [MessageQueue/clearQueuedMessage] " + queue.keySet());

			try {
				// The size is read before the finally clears the map, so a queue of 3 messages
				// returns 3 and is left empty.
				return queue.size();
			} finally {
				queue.clear();
			}
		}
	}

	int getQueueSize() {
		synchronized (queue) {
			return queue.size();
		}
	}

	boolean isEmpty() {
		synchronized (queue) {
			return queue.isEmpty();
		}
	}

	Collection getQueuedMessages() {
		synchronized (queue) {
			return queue.values();
		}
	}

	Collection removeQueuedMessages() {
		synchronized (queue) {
			try {
				return new ArrayList(queue.values());
			} finally {
				queue.clear();
			}
		}
	}

	List getQueue() {
		synchronized (queue) {
			// Returns a copied list, so later changes to the queue do not show up in it.
			return new ArrayList(queue.values());
		}
	}

	public boolean isSuspended() {
		synchronized (queue) {
			return suspend;
		}
	}

	public void setSuspend(boolean susp) {
		synchronized (queue) {
			this.suspend = susp;
		}
	}

	public void setExecuting(boolean e) {
		synchronized (queue) {
			this.executing = e;
		}
	}

	public boolean isExecuting() {
		synchronized (queue) {
			return executing;
		}
	}

	public boolean checkExecutor() {
		synchronized (queue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ------ [MessageQueue/checkExecutor] " + (!suspend && !queue.isEmpty() && !executing) + " by "
						+ Thread.currentThread());

			// checkExecution, which sets executing to true, runs only when the queue is
			// unsuspended and non-empty. A failed check therefore leaves the flag untouched.
			return !suspend && !queue.isEmpty() && checkExecution(false, true);
		}
	}

	/**
	 * Compare-and-set on executing under the caller's lock. With (false, true) it succeeds only if
	 * no run is in progress, and then marks one as started.
	 */
	private boolean checkExecution(boolean check, boolean replace) {
		if (this.executing != check)
			return false;

		this.executing = replace;
		return true;
	}

	void startExecution(ServerMessage msg) {
		// Queuing first covers both races. Either this thread's check starts a run, or the thread
		// already executing dequeues the message before its loop ends.
		enqueueMessage(msg);
		startExecution();
	}

	void startExecution() {
		if (checkExecutor()) {
			run();
		}
	}

	boolean isExecutable() {
		// getExecutableMessage checks this under the queue lock, so suspending the queue ends the
		// current run before its next message.
		return !isSuspended();
	}

	private ServerMessage getExecutableMessage() {
		synchronized (queue) {
			ServerMessage msg = isExecutable() ? dequeueEldestMessage() : null;
			// execution ends once no message is left to run
			this.executing = msg != null;
			return msg;
		}
	}

	public void run() {
		// class-specific
		workStarted();

		for (ServerMessage msg = getExecutableMessage(); msg != null; msg = getExecutableMessage()) {
			startWork(msg);
		}

		// class-specific
		workCompleted();
	}

	void workStarted() {
		/* do nothing */
	}

	void startWork(ServerMessage msg) {
		// class-specific
		preExecution(msg);

		// 0: success, 1: failure, 2: JMSException, 3: other Throwable
		int rc;

		try {
			// A false result from execute counts as failure (1) without either handler being
			// called.
			rc = execute(msg) ? 0 : 1;
		} catch (JMSException ex) {
			// Neither default handler rethrows, so postExecution is reached with the outcome code
			// in every case.
			exception(msg, ex);
			rc = 2;
		} catch (Throwable ex) {
			failed(msg, ex);
			rc = 3;
		}

		// class-specific
		postExecution(msg, rc);
	}

	void preExecution(ServerMessage msg) {
		/* do nothing */
	}

	abstract boolean execute(ServerMessage msg) throws Exception;

	void postExecution(ServerMessage msg, int rc) {
		/* do nothing */
	}

	void exception(ServerMessage msg, JMSException exception) {
		exception.printStackTrace();
	}

	void failed(ServerMessage msg, Throwable ex) {
		ex.printStackTrace();
	}

	void workCompleted() {
		/* do nothing */
	}

	static Class messageQueueClass;

	/**
	 * Turns a missing class into NoClassDefFoundError and keeps the original exception as its
	 * cause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
}
