/*
 * Maps arbitrary keys to Credential values in a fixed array of chained buckets with one lock per
 * bucket. size is volatile and written only under sizeLock, so size() and elements can read it
 * without locking and still see the latest written count. Keys match by stored hash and equals.
 */
package jeus.security.util;

import jeus.security.Credential;

public class CredentialHashtable {
    /**
     * Chain node that keeps the key's hash for a cheap comparison before equals.
     */
    private class Element {

        public Element next;

        public Object key;

        public Credential value;

        public int hash;

        public Element(Element next, Object key, Credential value, int hash) {
            this.next = next;
            this.key = key;
            this.value = value;
            this.hash = hash;
        }
    }

    /**
     * Bucket count, fixed at construction; it must be positive, since each hash is taken modulo
     * it.
     */
    private int capacity;

    private Element[] lists;

    private Object[] syncs;

    private volatile int size = 0;

    /**
     * Serializes size updates made under different bucket locks.
     */
    private final Object sizeLock = new Object();

    public CredentialHashtable(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    public final Credential put(Object obj, Credential value) {
        int hash = obj.hashCode();
        // With capacity 5, a hash of 12 gives index 2; the mask keeps negative hashes in range.
        int index = (hash & 0x7fffffff) % capacity;
        Credential old = null;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                // An existing key keeps its node; only the value changes and size stays the same.
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    curr.value = value;
                    return old;
                }
                curr = curr.next;
            }
            synchronized (sizeLock) {
                size++;
            }
            // New nodes are linked at the head of the chain.
            Element e = new Element(lists[index], obj, value, hash);
            lists[index] = e;
            return old;
        }
    }

    public final Credential remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        Credential old = null;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    // A head match moves the bucket slot; a later match relinks the previous node.
                    if (prev != null)
                        prev.next = curr.next;
                    else
                        lists[index] = curr.next;
                    synchronized (sizeLock) {
                        size--;
                    }
                }
                prev = curr;
                curr = curr.next;
            }
            return old;
        }
    }

    /**
     * Returns null both for a missing key and for one stored with a null value.
     */
    public final Credential get(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    return curr.value;
                }
                curr = curr.next;
            }
            return null;
        }
    }

    /**
     * Tells a present key with a null value apart from a missing key.
     */
    public final boolean containsKey(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    return true;
                }
                curr = curr.next;
            }
            return false;
        }
    }

    /**
     * Counts each chain before dropping it so size drops by exactly the removed number.
     */
    public final void clear() {
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
                int n = 0;
                for (Element e = lists[i]; e != null; e = e.next)
                    n++;
                lists[i] = null;
                synchronized (sizeLock) {
                    size -= n;
                }
            }
        }
    }

    public final Credential[] elements() {
        // This local shadows the field, so one volatile read fixes both the array length and the
        // copy guard; with size 4 and a put mid-walk, only 4 values are copied.
        int size = this.size;
        Credential[] elements = new Credential[size];
        int index = 0;
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
                Element curr = lists[i];
                while (curr != null && index < size) {
                    elements[index++] = curr.value;
                    curr = curr.next;
                }
            }
        }
        if (index < size) {
            Credential[] newElements = new Credential[index];
            System.arraycopy(elements, 0, newElements, 0, index);
            return newElements;
        } else {
            return elements;
        }
    }

    /**
     * Volatile read, with no lock needed.
     */
    public final int size() {
        return size;
    }

}
