package jeus.connector.work;

import java.lang.reflect.Method;

import EDU.oswego.cs.dl.util.concurrent.LinkedNode;
import EDU.oswego.cs.dl.util.concurrent.SynchronousChannel;

/**
 * public boolean offer(Object worker, long msecs):
 * 
 * it hands the work to a waiting taker, or puts one node with the work
 * into the waiting puts and waits until it is taken or the time runs out
 *  
 * it records in the WorkWrapper whether the work was accepted or rejected
 */
public class WorkQueue extends SynchronousChannel {

	/**
	 * The hand-off queues' enq and deq are protected members of SynchronousChannel.Queue, which
	 * util.concurrent 1.3.4 does not open to subclasses of the channel; they are called through
	 * reflection.
	 */
	private static final Method DEQ = queueMethod("deq", new Class[0]);
	private static final Method ENQ = queueMethod("enq", new Class[] { LinkedNode.class });

	private static Method queueMethod(String name, Class[] params) {
		try {
			Method m = Queue.class.getDeclaredMethod(name, params);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static Object call(Method m, Queue queue, Object[] args) {
		try {
			return m.invoke(queue, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * informs data to that slot using WorkWrapper
	 */
	public boolean offer(Object worker, long msecs)
	throws InterruptedException
	{
		// Items must be WorkWrapper instances. Null is refused with IllegalArgumentException, and
		// any other type fails the cast.
		WorkWrapper work;

		if (worker == null) throw new IllegalArgumentException(); 
		else work = (WorkWrapper)worker;

		long waitTime = msecs;
		// Set on the first pass that finds no taker, so msecs counts from then; msecs 1000 and a
		// wake-up 400 ms later leaves waitTime 600.
		long startTime = 0; // lazy
		for (;;) {
			if (Thread.interrupted()) throw new InterruptedException();

			LinkedNode w = null;
			LinkedNode s;
			synchronized (this) {
				s = (LinkedNode) call(DEQ, waitingTakes, new Object[0]);
				if (s == null) {
					// With no waiting taker and no time left, the work is rejected at once as
					// state 2; msecs of 0 or less never waits.
					if (waitTime <= 0) {
                        // rejected
                        work.setState(2, null);
						return false;
					}
					else {
						w = new LinkedNode(worker);
						call(ENQ, waitingPuts, new Object[] { w });
					}
				}
			}

			if (s != null) {
				synchronized (s) {
					Object item = s.value;
					// A taker that gave up holds CANCELLED; it is skipped and the loop tries the
					// next one.
					if (item != CANCELLED) {
						s.value = worker;
                        // accepted
                        work.setState(1, null);
                        s.notify();
						return true;
					}
					// the taker was cancelled, so try again
				}
			}

			long now = System.currentTimeMillis();
			if (startTime == 0)
				startTime = now;
			else
				waitTime = msecs - (now - startTime);

			if (w != null) {
				synchronized (w) {
					try {
						for (;;) {
							if (w.value == null) {
                                work.setState(1, null);
								return true;
							} 
							else if (waitTime <= 0) {
								// Marking the node CANCELLED makes a later taker skip it instead
								// of taking a work already reported as rejected.
								w.value = CANCELLED;
                                work.setState(2, null);
                                return false;
							} 
							else {
								w.wait(waitTime);
								waitTime = msecs - (System.currentTimeMillis() - startTime);
								// continue loop
							}
						} 
					} 
					catch (InterruptedException ie) {
						// A take that raced the interrupt still counts as accepted, and the
						// interrupt flag is restored for the caller.
						if (w.value == null) {
							Thread.currentThread().interrupt();
                            work.setState(1, null);
							return true;
						} 
						else {
							w.value = CANCELLED;
                            work.setState(2, null);
                            throw ie;
						}
					}
				} 
			}
		} // end for loop		
	} // offer()
}
