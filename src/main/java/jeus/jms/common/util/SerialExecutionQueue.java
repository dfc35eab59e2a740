/*
 * Queues MessageContainer work for serial processing, with at most one thread working the queue at
 * a time. All state is guarded by the works list's monitor. The next item may sit in the separate
 * initialWork slot ahead of the list, and getAll folds it back in before the list is exposed.
 * checkExecutor claims the executing flag only when the queue is not suspended and holds work;
 * getMessage releases the flag once nothing can be taken, calling executionReleased at that point.
 * recover puts packets back at the head so they are taken before newer work.
 */
package jeus.jms.common.util;

import java.util.Collection;
import java.util.LinkedList;

import jeus.jms.common.message.MessageContainer;

public abstract class SerialExecutionQueue implements ISerialExecutable {
    private LinkedList works = new LinkedList();
    private boolean suspend = false;
    private boolean executing = false;
    /**
     * Head of the queue held outside the list; when set, dequeueFirst takes it before the list's
     * first element.
     */
    private MessageContainer initialWork;
    
    /**
     * Returns the live internal list, not a copy, after moving initialWork into it.
     */
    public LinkedList getWorks() {
        synchronized (works) {
            return getAll();
        }
    }
    
    public LinkedList removeWorks() {
        synchronized (works) {
            try {
                return new LinkedList(getAll());
            } finally {
                // Clearing in finally runs after the copy is built, so the caller keeps every item
                // while the queue ends up empty.
                works.clear();
            }
        }
    }
    
    public void dequeue(MessageContainer packet) {
        synchronized (works) {
            // The head slot is matched by identity; otherwise LinkedList.remove drops the first
            // element equal to packet.
            if (initialWork == packet) {
                initialWork = null;
                return;
            }
            
            works.remove(packet);
        }
    }

    private LinkedList getAll() {
        if (initialWork != null) {
            works.addFirst(initialWork);
            initialWork = null;
        }
        return works;
    }
    
    private void enqueueFirst(MessageContainer packet) {
        if (initialWork == null) {
            initialWork = packet;
            return;
        }
        
        // Example: slot A and list [B]; recover(P) leaves slot P and list [A, B], so P is taken
        // first.
        works.addFirst(initialWork);
        initialWork = packet;
    }
    
    private void enqueueFirst(Collection packets) {
        if (initialWork != null) {
            works.addFirst(initialWork);
            initialWork = null;
        }
        
        // Example: slot A and list [B]; recover([X, Y]) gives an empty slot and list [X, Y, A, B].
        works.addAll(0, packets);
    }
    
    private void enqueueLast(MessageContainer packet) {
        // An empty queue puts the packet in the head slot rather than the list.
        if (checkEmpty()) {
            initialWork = packet;
            return;
        }
        
        works.addLast(packet);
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
            works.notifyAll();
        }
    }
    
    public void setSuspend(boolean suspend) {
        synchronized (works) {
            this.suspend = suspend;
        }
    }
        
    public void enqueueWork(MessageContainer packet) {
        synchronized (works) {
            enqueueLast(packet);
        }
    }
    
    public MessageContainer dequeueWork() {
        synchronized (works) {
            return dequeueFirst();
        }
    }
    
    public boolean delegate() {
        return true;
    }
    
    public boolean checkExecutor() {
        synchronized (works) {
            // Only a caller that moves executing from false to true gets true, so one caller at a
            // time starts run until the flag is released.
            return !suspend && !checkEmpty() && checkExecution(false, true);
        }
    }
      
    public boolean isExecuting() {
        synchronized (works) {
            return executing;
        }
    }
    
    public void setExecuting(boolean executing) {
        synchronized (works) {
            this.executing = executing;
        }
    }
    
    public void startExecution(MessageContainer packet) {
        enqueueWork(packet);    
        startExecution();
    }
    
    public void startExecution() {
        if (checkExecutor()) {
            // Runs the queue on the calling thread.
            run();
        }
    }
    
    public void recover(MessageContainer packet) {
        synchronized (works) {
            enqueueFirst(packet);
        }
    }
    
    public void recover(Collection packets) {
        synchronized (works) {
            enqueueFirst(packets);
        }
    }
    
    public int queuedWorks() {
        return works.size();
    }
    
    private boolean checkExecution(boolean assume, boolean newValue) {
        // Compare-and-set done under the works lock: it fails unless executing equals assume.
        if (executing != assume) { 
            return false;
        }
        
        executing = newValue;
        return true;
    }
    
    private MessageContainer getFirstMessage() {
        MessageContainer packet = null;
        
        synchronized (works) {
            packet = suspend ? null : dequeueFirst();
            // The flag stays claimed while packets are handed out and drops when the queue is
            // drained or suspended. Because this happens in the same lock that takes the packet, a
            // concurrent enqueue is either taken here or finds the flag free for checkExecutor.
            executing = packet != null;
                      
            if (!executing) {
                executionReleased();
            }
        }
        
        return packet;
    }
    
    private MessageContainer dequeueFirst() {
        if (initialWork != null) {
            MessageContainer packet = initialWork;
            initialWork = null;
            return packet;
        }
        
        // Returns null when both the slot and the list are empty.
        return works.isEmpty() ? null : (MessageContainer) works.removeFirst();
    }
    
    final MessageContainer getMessage() {
        return getFirstMessage();
    }

    public void executionReleased() {}
}
