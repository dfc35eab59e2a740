/*
 * Maps arbitrary keys to ApplicationRealm values in a fixed array of chained buckets, each guarded
 * by its own lock object from syncs. The size counter is changed while holding the table's own
 * monitor, because calls on different buckets hold different bucket locks. Keys match by stored
 * hash and equals, and elements copies values bucket by bucket into a snapshot.
 */
package jeus.security.util;

import jeus.security.acl.ApplicationRealm;

public class ApplicationRealmHashtable {
    /**
     * Chain node that keeps the key's hash for a cheap comparison before equals.
     */
    private class Element {

        public Element next;

        public Object key;

        public ApplicationRealm value;

        public int hash;

        public Element(Element next, Object key, ApplicationRealm value,
                       int hash) {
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

    private int size = 0;

    public ApplicationRealmHashtable(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    public final ApplicationRealm put(Object obj, ApplicationRealm value) {
        int hash = obj.hashCode();
        // With capacity 10, a hash of -7 masks to 2147483641, which gives index 1.
        int index = (hash & 0x7fffffff) % capacity;
        ApplicationRealm old = null;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                // A matching key keeps its node; only the value changes, and size stays the same.
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    curr.value = value;
                    return old;
                }
                curr = curr.next;
            }
            // This monitor is only ever taken inside a bucket lock in this class, so the lock
            // order is always bucket first, then table.
            synchronized (this) {
                size++;
            }
            // New nodes are linked at the head of the chain.
            Element e = new Element(lists[index], obj, value, hash);
            lists[index] = e;
            return old;
        }
    }

    public final ApplicationRealm remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        ApplicationRealm old = null;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    // A match at the head needs the bucket slot moved; a later match needs the
                    // previous node relinked.
                    if (prev != null)
                        prev.next = curr.next;
                    else
                        lists[index] = curr.next;
                    synchronized (this) {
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
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public final ApplicationRealm get(Object obj) {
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
     * True for a present key even when its value is null, which get alone cannot tell apart.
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
     * Counts each chain before dropping it so size falls by exactly that many entries.
     */
    public final void clear() {
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
                int n = 0;
                for (Element c = lists[i]; c != null; c = c.next)
                    n++;
                lists[i] = null;
                synchronized (this) {
                    size -= n;
                }
            }
        }
    }

    /**
     * The snapshot array is sized from one read of size, and the index guard against that length
     * prevents overflow. A
     * truncated copy is returned if fewer entries were found.
     */
    public final ApplicationRealm[] elements() {
        // For example, if count is 3 and a put adds a fourth entry mid-walk, that entry is left
        // out; if a remove leaves 2, the result is copied to length 2.
        int count = size;
        ApplicationRealm[] elements = new ApplicationRealm[count];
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
            ApplicationRealm[] newElements = new ApplicationRealm[index];
            System.arraycopy(elements, 0, newElements, 0, index);
            return newElements;
        } else {
            return elements;
        }
    }

    /**
     * Reads the counter without taking any lock.
     */
    public final int size() {
        return size;
    }

}
