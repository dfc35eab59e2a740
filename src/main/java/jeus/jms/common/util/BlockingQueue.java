package jeus.jms.common.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A BlockingQueue is a thread-safe FIFO queue. When a thread tries to enqueue
 * or dequeue an element of a BlockingQueue, the BlockingQueue guarantees that
 * only one thread will access its data at a time. If a thread reads from an
 * empty queue, the dequeue() method will block until a new element is placed on
 * the queue.
 */
public class BlockingQueue {
	private LinkedList elements = new LinkedList();
	private boolean closed = false;

	/**
	 * Enqueue an element.
	 * 
	 * @param new_element
	 *            the element to add to the queue.
	 */
	public final synchronized void enqueue(Object new_element)
			throws ClosedException {
		// Once closed, nothing more can be added, but elements already queued can still be
		// dequeued.
		if (closed)
			throw new ClosedException("Tried to access closed BlockingQueue");
		// Add new element to the linked list.
		elements.addLast(new_element);

		// Notify a waiting thread.
		notify();
	}

	/**
	 * Dequeue an element. This method will block until an element is available.
	 */
	public final synchronized Object dequeue() throws InterruptedException,
			ClosedException {
		try {
			// If there are no elements in queue, wait for new_element.

			while (elements.size() <= 0) {
				// closed is checked only while the queue is empty, so a closed queue still hands
				// out elements already queued.
				if (closed)
					throw new ClosedException(
							"Tried to access closed BlockingQueue");
				wait();
			}

			return elements.removeFirst();
		} catch (NoSuchElementException e) {
			// Should never get here.
			throw new Error("Internal error (sun.rmi.util.BlockingQueue)");
		}
	}

	/**
	 * Returns null on timeout rather than throwing. A waitTime of zero or less returns at once:
	 * null if empty, otherwise the head.
	 */
	public final synchronized Object dequeue(long waitTime)
			throws InterruptedException, ClosedException {
		try {
			long dequeueStartTime = System.currentTimeMillis();
			long remaining;
			// If there are no elements in queue, wait for new_element.
			while (elements.size() <= 0
					&& (remaining = waitTime - (System.currentTimeMillis() - dequeueStartTime)) > 0) {
				wait(remaining);
				if (closed)
					throw new ClosedException(
							"Tried to access closed BlockingQueue");
			}

			if (elements.size() <= 0)
				return null;
			else
				return elements.removeFirst();
		} catch (NoSuchElementException e) {
			// Should never get here.
			throw new Error("Internal error (BlockingQueue)");
		}
	}

	/**
	 * Return true if there are no elements in queue.
	 */
	public final boolean is_empty() {
		// Reads without the queue lock, so the answer may already be stale when the caller uses
		// it.
		return (elements.size() <= 0);
	}

	/**
	 * Return the number of elements in queue.
	 */
	public final int size() {
		return (elements.size());
	}

	/**
	 * Closes the queue and notifies all waiting threads.
	 */
	public final synchronized void close() {
		this.closed = true;
		// Every thread blocked in dequeue wakes, sees closed and throws ClosedException.
		notifyAll();
	}
}
