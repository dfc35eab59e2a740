/*
 * A queue of messages processed one at a time by run(), each through startWork. The head of the
 * queue sits in initialWork, apart from the works list. The works monitor guards all queue state
 * and is also the lock of the executing flag. checkExecutor claims the executor role only when the
 * queue is not suspended and not empty, and run drains the queue until it is empty or suspended.
 */
package jeus.jms.server.util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

import jeus.jms.common.util.ISerialExecutable;
import jeus.jms.server.message.ServerMessage;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;

/**
 * ISerialExecutable implementation class
 *  
 */

public abstract class ServerSerialExecutable extends ExecutionCycle implements ISerialExecutable
{
	/**
	 * When true, checkExecutor refuses and run stops at its next dequeue, leaving queued messages
	 * in place.
	 */
	private boolean suspend;
	private SynchronizedBoolean executing;

	// works list
	private ServerMessage initialWork;
	private final LinkedList works;
	
	public ServerSerialExecutable() {
		works = new LinkedList();
		executing = new SynchronizedBoolean(false, works);
	}

	/**
	 * The given list becomes both the storage and the lock.
	 */
	public ServerSerialExecutable(LinkedList works) {
		this.works = works;
		executing = new SynchronizedBoolean(false, works);
	}

	/**
	 * Folds the head back into the list so the caller sees the whole queue; the live list itself
	 * is returned.
	 */
	public LinkedList getWorks() {
		synchronized (works) {
			return getAll();
		}
	}

	private LinkedList getAll() {
		if (initialWork != null) {
			works.addFirst(initialWork);
			initialWork = null;
		}
		return works;
	}

	/**
	 * The old head goes to the front of the list and the new message becomes the head.
	 */
	private void enqueueFirst(ServerMessage message) {
		if (initialWork != null)
			works.addFirst(initialWork);
		initialWork = message;
	}
	
	/**
	 * The head is folded into the list first so the collection lands in front of it, in its own
	 * order.
	 */
	private void enqueueFirst(Collection messages) {
		if (initialWork != null) {
			works.addFirst(initialWork);
			initialWork = null;
		}
		works.addAll(0, messages);
	}
	
	/**
	 * An empty queue puts the message in the head slot rather than the list.
	 */
	private void enqueueLast(ServerMessage message) {
		if (checkEmpty())
			initialWork = message;
		else
			works.addLast(message);
	}

	private ServerMessage dequeueFirst() {
		if (initialWork != null) {
			ServerMessage message = initialWork;
			initialWork = null;
			return message;
		}
		else {
			if (!works.isEmpty())
				return (ServerMessage) works.removeFirst();
		}
		return null;		
	}
	
	private boolean checkEmpty() {
		return initialWork == null && works.isEmpty();
	}
	
	public int size() {
		synchronized (works) {
			return works.size() + (initialWork == null ? 0 : 1);
		}
	}

	public boolean isEmpty() {
		synchronized (works) {
			return checkEmpty();
		}
	}
	
	public void clearWorks() {
		synchronized (works) {
			initialWork = null;
			works.clear();
		}
	}
	
	public void setSuspend(boolean suspend) {
		synchronized (works) {
			this.suspend = suspend;
		}
	}

	/**
	 * Enqueue work
	 */
	public void enqueueWork(ServerMessage message) {
		synchronized (works) {			
			enqueueLast(message);
		}
	}

	/**
	 * Enqueue encapsulation priority work.
	 * 
	 * @see javax.jms.Message#getJMSPriority()
	 */
	public void enqueuePriorityWork(ServerMessage message) {
		// Inserts after every message whose priority is at least its own, so equal priorities stay
		// first-in first-out. With head 7 and list [5, 4], a new 5 goes in before the 4, giving
		// [5, 5, 4]; a new 9 displaces the head 7 to the front of the list.
		synchronized (works) {
			if (checkEmpty()) {
				initialWork = message;
				return;
			}
			int priority = message.getJMSPriority();
			if (initialWork != null && initialWork.getJMSPriority() < priority) {
				works.addFirst(initialWork);
				initialWork = message;
				return;
			}
			
			for (ListIterator it = works.listIterator(0); it.hasNext();) {
				ServerMessage target = (ServerMessage) it.next();
				if (target.getJMSPriority() < priority) {
					// step back so the message goes in front of the lower-priority one
					it.previous();
					it.add(message);
					return;
				}
			}
			enqueueLast(message);
		}
	}
	
	/**
	 * Dequeue encapsulation message. 
	 */
	public void dequeueMessage(ServerMessage message) {
		// The head is matched by identity; the list removal uses equals.
		synchronized (works) {
			if (message == initialWork) {
				initialWork = null;
			}
			else {
				works.remove(message);
			}
		}
	}
	
	/**
	 * Dequeue work.
	 */
	public ServerMessage dequeueWork() {
		synchronized (works) {
			return dequeueFirst();
		}
	}

	/**
	 * Check for executor permission, and return it. After check, set state to
	 * executing.
	 */
	public boolean checkExecutor() {
		synchronized (works) {
			// commit(false, true) succeeds only if no one is executing, so a single caller wins
			// until run clears the flag.
			return !suspend && !checkEmpty() && executing.commit(false, true);
		}
	}

	/**
	 * Check whether being executed.
	 */
	public boolean isExecuting() {
		return executing.get();
	}
	
	/**
	 * Set state.
	 */
	public void setExecuting(boolean executing) {
		this.executing.set(executing);
	}

	/**
	 * Recover entity to first index.
	 */
	public void recover(ServerMessage message) {
		synchronized (works) {
			enqueueFirst(message);
		}
	}
	
	/**
	 * Recover entities to first index.
	 */
	public void recover(Collection messages) {
		synchronized (works) {
			enqueueFirst(messages);
		}
	}
	
	/**
	 * Return work queue size.
	 */
	public int queuedWorks() {
		// Counts only the list, without the head, unlike size().
		return works.size();
	}	
	
	/**
	 * Runnable loop.
	 * 
	 * @see java.lang.Runnable
	 */
	public void run() {
		workStarted();
		// Each message is processed outside the lock, so other threads can keep enqueuing
		// meanwhile.
		for (ServerMessage message = removeFirstMessage(); message != null; message = removeFirstMessage()) {
			startWork(message);
		}
		workCompleted();
	}
	
	private ServerMessage removeFirstMessage() {
		synchronized (works) {
			ServerMessage message = suspend ? null : dequeueFirst();
			// Clearing the flag under the same lock as enqueue and checkExecutor means a message
			// added after run finds the queue empty is claimed by the next checkExecutor rather
			// than left unprocessed.
			executing.set(message != null);
			return message;
		}
	}
}
