package jeus.servlet.util;

import java.net.Socket;
import java.util.Vector;

import jeus.servlet.engine.MessageSender;
import jeus.servlet.engine.ThreadPoolManager;

/**
 * Queue of incoming work handed to the threads of a ThreadPoolManager.
 */
public class StandardQueue {
    private Vector queue = null;
    private ThreadPoolManager poolManager;
    private int tolerableMaxQ;
    private int maxtQueue = -1;
    private MessageSender messageSender;
    private int availableThreads = 0;
    private boolean running = false;

    public StandardQueue(ThreadPoolManager tpm) {
	running=true;
	queue = new Vector();
	poolManager = tpm;
    }

    /**
     *
     * Set the queue size above which more threads are requested
     *
     * @param maxQ	queue size threshold
     *
     */
    public void setMaxWaitQueueSize(int maxQ) {
	synchronized (queue) {
	    // Values below 1 give 0, so any waiting item triggers createThreads.
	    if (maxQ >= 1) {
		tolerableMaxQ = maxQ;
	    } else {
		tolerableMaxQ = 0;
	    }
	}
    }

    public void setMaxQueueSize(int maxQ) {
	synchronized (queue) {
	    maxtQueue = maxQ;
	}
    }

    public void setMessageSender(MessageSender ms) {
	messageSender = ms;
    }

    /**
     *
     * If running, put queue the data.
     * When the queue is larger than the maximum queue size the data is handed to the message sender;
     * when it is larger than tolerableMaxQ more threads are requested.
     *
     * @param toPut	data
     * @see jeus.servlet.engine.ThreadPoolManager#createThreads()
     */
    public void put(Object toPut){
	if (!running) {
	    return;
	}

	synchronized (queue) {
	    int queueSize = queue.size();
	    // A non-positive limit means none. Over the limit the item skips the queue and goes to
	    // messageSender, so it must then be a Socket. A limit of 10 still queues the 11th item and
	    // diverts the 12th.
	    if((maxtQueue > 0) && (queueSize > maxtQueue)){
		messageSender.addSocket((Socket)toPut);
                return;
            }

	    if (queueSize > tolerableMaxQ) {
		//keep adding!
		queue.add(toPut);
                // Holds the count returned by createThreads, less one for this item, never below
                // 0.
                availableThreads = poolManager.createThreads();
		if (availableThreads > 0) {
                    availableThreads--;
                } else {
                    availableThreads = 0;
                }
		// New threads may be waiting too, so all waiters are woken.
		queue.notifyAll();
	    } else {
		queue.add(toPut);
		if (availableThreads > 0) {
                    availableThreads--;
                }
		queue.notify();
	    }
	}
    }

    public Object get() throws InterruptedException{
	if (!running) {
            return null;
        }

	synchronized (queue) {
	    // The loop re-checks after each wakeup. Once destroy clears running, waiting callers
	    // return null.
	    do {
		if (!queue.isEmpty()) {
		    Object found = null;
		    if (queue.size() > 0) {
			found= queue.remove(0);
		    }
		    return found;
		}
		queue.wait();
	    } while (running);
	    return null;
	}
    }

    /**
     * Closes up to extra items from the tail, newest first; every queued item must be a Socket.
     */
    public void deleteSockets(int extra) {
	synchronized (queue) {
	    int size = queue.size();
	    for (int i = 0; i < extra && size > 0; i++, size--) {
		Socket socket = (Socket) queue.lastElement();
		queue.removeElement(socket);
		try {
		    socket.close();
		} catch (Exception e) { }
	    }
	}
    }

    public int getWaitQueueCount() {
	// Vector.size locks the vector itself, the same monitor the other methods use.
	return queue.size();
}

    /**
     * Set running false.
     */
    public void destroy(){
	// After this, put drops items and get returns null.
	synchronized (queue) {
	    running = false;
	    queue.notifyAll();
	}
    }
}
