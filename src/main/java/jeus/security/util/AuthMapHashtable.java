/*
 * Maps arbitrary keys to AuthMap values in a fixed array of chained buckets, with one lock object
 * per bucket. The syncs array object itself is the monitor for size, so every update and read of
 * the counter, including size() and the count in elements, goes through that one lock. Keys match
 * by stored hash and equals, and entries are never moved between buckets.
 */
package jeus.security.util;

import jeus.security.acl.AuthMap;

public class AuthMapHashtable {
    /**
     * Chain node that keeps the key's hash for a cheap comparison before equals.
     */
    private class Element {

        public Element next;

        public Object key;

        public AuthMap value;

        public int hash;

        public Element(Element next, Object key, AuthMap value, int hash) {
            this.next = next;
            this.key = key;
            this.value = value;
            this.hash = hash;
        }
    }

    /**
     * Bucket count, fixed at construction; it must be positive, since every hash is taken modulo
     * it.
     */
    private int capacity;

    private Element[] lists;

    /**
     * Per-bucket lock objects; the array object is also the monitor for size.
     */
    private Object[] syncs;

    private int size = 0;

    public AuthMapHashtable(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    public final AuthMap put(Object obj, AuthMap value) {
        int hash = obj.hashCode();
        // With capacity 7, a hash of 100 gives index 2; the mask keeps negative hashes in range.
        int index = (hash & 0x7fffffff) % capacity;
        AuthMap old = null;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                // Replacing an existing key keeps its node and leaves size unchanged.
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    curr.value = value;
                    return old;
                }
                curr = curr.next;
            }
            // Taken only inside a bucket lock here, so the order is always bucket lock, then
            // syncs.
            synchronized (syncs) {
                size++;
            }
            // New nodes are linked at the head of the chain.
            Element e = new Element(lists[index], obj, value, hash);
            lists[index] = e;
            return old;
        }
    }

    public final AuthMap remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        AuthMap old = null;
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
                    synchronized (syncs) {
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
    public final AuthMap get(Object obj) {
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
                synchronized (syncs) {
                    size -= n;
                }
            }
        }
    }

    /**
     * Reads size under the syncs lock, then copies values bucket by bucket into an array of that
     * length; with count 4 and one entry removed mid-walk, a length-3 copy is returned.
     */
    public final AuthMap[] elements() {
        int count;
        synchronized (syncs) {
            count = size;
        }
        AuthMap[] elements = new AuthMap[count];
        int index = 0;
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
                Element curr = lists[i];
                while (curr != null && index < count) {
                    elements[index++] = curr.value;
                    curr = curr.next;
                }
            }
        }
        if (index < count) {
            AuthMap[] newElements = new AuthMap[index];
            System.arraycopy(elements, 0, newElements, 0, index);
            return newElements;
        } else {
            return elements;
        }
    }

    /**
     * Reads under the same lock that guards every update, so it sees the latest completed change.
     */
    public final int size() {
        synchronized (syncs) {
            return size;
        }
    }

}
