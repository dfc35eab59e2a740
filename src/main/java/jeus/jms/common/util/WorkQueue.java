/*
 * Collects Runnables and runs them all on the caller's thread, from the list's tail back to its
 * head, then empties the list.
 */
package jeus.jms.common.util;

import java.util.LinkedList;
import java.util.ListIterator;

public class WorkQueue implements Runnable {
    private LinkedList works;
    
    public WorkQueue() {
        works = new LinkedList();
    }
    
    public synchronized boolean isEmpty() {
        return works.isEmpty();
    }
    
    public synchronized void enqueueFirst(Runnable work) {
        works.addFirst(work);
    }
        
    public synchronized void enqueueLast(Runnable work) {
        works.addLast(work);
    }
    
    public synchronized void run() {
        // Example: enqueueLast(A), enqueueLast(B), enqueueFirst(C) gives [C, A, B], run as B, A,
        // C. The lock is held throughout, so enqueue calls block until run returns.
        ListIterator it = works.listIterator(works.size());
        
        while (it.hasPrevious()) {
            Runnable work = (Runnable) it.previous();
            work.run();
        }
        
        works.clear();
    }
    
    public synchronized String toString() {
        return works.toString();
    }
}
