package jeus.security.util;

import java.util.LinkedList;

/**
 * The blocking work queue of a {@link WorkerPool}: take waits for work until the queue is
 * stopped.
 */
public class Queue {
    private final LinkedList items = new LinkedList();

    private boolean stopped = false;

    public synchronized void put(Object item) {
        items.addLast(item);
        notify();
    }

    /** The oldest item; waits while the queue is empty, and gives null once it is stopped. */
    public synchronized Object take() {
        while (items.isEmpty() && !stopped) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        return stopped ? null : items.removeFirst();
    }

    /** Wakes the waiting takers; from now on take gives null. */
    public synchronized void stop() {
        stopped = true;
        items.clear();
        notifyAll();
    }
}
