/*
 * Blocking FIFO queue backed by a Vector. put appends at the tail and wakes one thread blocked in
 * take. take waits until an element exists and then removes the head through get. get and peek
 * return null on an empty queue instead of waiting.
 */
package jeus.jndi.jns.util;

import java.util.Vector;

public class Queue {
    private Vector vector = new Vector();

    public synchronized void put(Object object) {
        vector.addElement(object);

        // Wake up a thread waiting in take().
        notify();
    }

    public synchronized Object take() {
        // A loop rather than an if, so a woken thread checks emptiness again before removing. An
        // interrupt is swallowed and the thread keeps waiting.
        while (isEmpty()) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
        return get();
    }

    public synchronized Object get() {
        Object object = peek();
        if (object != null)
            vector.removeElementAt(0);

        return object;
    }

    public Object peek() {
        if (isEmpty())
            return null;

        return vector.elementAt(0);
    }

    public boolean isEmpty() {
        return vector.isEmpty();
    }

    public int size() {
        return vector.size();
    }

    public void print() {
        System.out.println("------------QUEUE--------------");
        System.out.println(vector);
        System.out.println("-------------------------------");
    }
}
