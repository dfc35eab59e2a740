/*
 * Maps int keys to Message values in a fixed number of chained buckets, each key being its own
 * hash. Locking is striped over 100 monitors: bucket i uses the monitor at i % 100, so buckets 5
 * and 105 block each other while buckets 5 and 6 do not. Every keyed method computes the bucket
 * the same way and works on its chain under that stripe lock. The count is changed under the
 * table's own monitor, nested inside the stripe lock, and read without a lock by size() and
 * elements().
 */
package jeus.security.util;

import jeus.security.Message;

public class IntMessageHashtable {
    private int capacity;
    private Element[] lists;
    private Object[] syncs;
    private int size = 0;

    private class Element {
        public Element next;
        /**
         * The key doubles as the hash, so no separate hash field is stored.
         */
        public int key;
        public Message value;

        public Element(Element next, int key, Message value) {
            this.next = next;
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Capacity must be positive; the bucket array has that length, but the lock count stays 100.
     */
    public IntMessageHashtable(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];

        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
        }

        // With fewer than 100 buckets, the higher stripe monitors are never used.
        syncs = new Object[100];
        for (int i = 0; i < 100; i++) {
            syncs[i] = new Object();
        }
    }

    public final Message put(int key, Message value) {
        // For key -7 the mask gives 2147483641, and with capacity 11 that lands in bucket 6.
        int index = (key & 0x7FFFFFFF) % capacity;
        Element curr;
        Message old = null;

        synchronized (syncs[index % 100]) {
            for (curr = lists[index]; curr != null; curr = curr.next) {
                if (key == curr.key) {
                    old = curr.value;
                    curr.value = value;
                    return old;
                }
            }
            // The entry is linked before the count is raised; a new key makes put return null,
            // while a replaced key returns the previous value.
            Element e = new Element(lists[index], key, value);
            lists[index] = e;
            synchronized (this) {
                size++;
            }
        }
        return null;
    }

    public final Message get(int key) {
        int index = (key & 0x7FFFFFFF) % capacity;
        Element curr;

        synchronized (syncs[index % 100]) {
            for (curr = lists[index]; curr != null; curr = curr.next) {
                if (key == curr.key) {
                    return curr.value;
                }
            }
            return null;
        }
    }

    /**
     * Removes the entry whose key matches and returns its value, or null when none does.
     */
    public final Message remove(int key) {
        int index = (key & 0x7FFFFFFF) % capacity;
        Element curr;
        Element prev;
        Message old = null;

        synchronized (syncs[index % 100]) {
            for (curr = lists[index], prev = null;
                 curr != null; curr = curr.next) {
                if (key == curr.key) {
                    old = curr.value;
                    if (prev != null) {
                        prev.next = curr.next;
                    } else
                        lists[index] = curr.next;
                    synchronized (this) {
                        size--;
                    }
                }
                prev = curr;
            }
        }
        return old;
    }

    public final boolean containsKey(int key) {
        int index = (key & 0x7FFFFFFF) % capacity;
        Element curr;

        synchronized (syncs[index % 100]) {
            for (curr = lists[index]; curr != null; curr = curr.next) {
                if (key == curr.key) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Locks each stripe in turn by bucket, so a stripe monitor is taken once for every bucket it
     * covers.
     */
    public final void clear() {
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i % 100]) {
                int n = 0;
                for (Element curr = lists[i]; curr != null; curr = curr.next) {
                    n++;
                }
                lists[i] = null;
                synchronized (this) {
                    size -= n;
                }
            }
        }
    }

    public final Message[] elements() {
        Element curr;
        int i = 0;
        Message[] elements, newElements;

        // Takes an unlocked snapshot of size; the walk stops when the array fills, and a shorter
        // copy is returned when buckets held fewer values than the snapshot.
        int n = size;
        elements = new Message[n];
        for (int j = 0; j < capacity; j++) {
            synchronized (syncs[j % 100]) {
                curr = lists[j];
                for (; ((curr != null) && (i < n)); i++, curr = curr.next)
                    elements[i] = curr.value;
            }
        }
        if (i < n) {
            newElements = new Message[i];
            System.arraycopy(elements, 0, newElements, 0, i);
            return newElements;
        }
        return elements;
    }

    public final int size() {
        return size;
    }
}
