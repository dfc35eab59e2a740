/*
 * Maps Resource keys to AccessControlList values in a fixed number of chained buckets that never
 * grow or rehash. Each bucket has its own lock object in syncs, so calls on different buckets can
 * run at the same time, while the shared size counter is changed only under sizeLock. A lookup
 * picks the bucket from the key's hash, then matches on the stored hash and equals. keys and
 * elements lock one bucket at a time, so their snapshot can mix states from before and after
 * concurrent changes.
 */
package jeus.security.util;

import java.util.Vector;

import jeus.security.acl.AccessControlList;
import jeus.security.acl.Resource;

public class ACLHashtable {
    /**
     * One node of a bucket's singly linked chain; it keeps the key's hash so a lookup compares
     * ints before calling equals.
     */
    private class Element {

        public Element next;

        public Resource key;

        public AccessControlList value;

        public int hash;

        public Element(Element next, Resource key, AccessControlList value,
                       int hash) {
            this.next = next;
            this.key = key;
            this.value = value;
            this.hash = hash;
        }
    }

    /**
     * Number of buckets, fixed at construction; it must be positive, since every hash is reduced
     * modulo it and zero would throw ArithmeticException.
     */
    private int capacity;

    private Element[] lists;

    private Object[] syncs;

    private int size = 0;

    /**
     * Guards size, because puts and removes on different buckets hold different bucket locks and
     * could otherwise both change it at once.
     */
    private final Object sizeLock = new Object();

    public ACLHashtable(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    public final AccessControlList put(Resource obj, AccessControlList value) {
        int hash = obj.hashCode();
        // Masking the sign bit keeps the index non-negative for a negative hashCode; with capacity
        // 16, a hash of -1 becomes 0x7fffffff, which gives index 15.
        int index = (hash & 0x7fffffff) % capacity;
        AccessControlList old = null;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                // An existing key has its value replaced in place and the previous value returned,
                // with size unchanged.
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
            // New entries go at the head of the chain; old is still null here, so a new key
            // returns null.
            Element e = new Element(lists[index], obj, value, hash);
            lists[index] = e;
            return old;
        }
    }

    public final AccessControlList remove(Resource obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        AccessControlList old = null;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    // Unlinking the head needs the bucket slot updated; otherwise the previous
                    // node's link skips the match.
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

    public final AccessControlList get(Resource obj) {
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
     * Collects every key in the bucket the given resource hashes to, whether or not it equals the
     * resource; the keys share only their bucket index.
     */
    public final Vector gets1(Resource obj) {
        Vector v = new Vector();
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                v.add(curr.key);
                curr = curr.next;
            }
        }
        return v;
    }

    /**
     * Collects only keys that match by hash and equals; put never links a second equal key, so the
     * result holds at most one.
     */
    public final Vector gets2(Resource obj) {
        Vector v = new Vector();
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    v.add(curr.key);
                }
                curr = curr.next;
            }
        }
        return v;
    }

    /**
     * Returns the stored key instance equal to the argument, not the argument itself, or null; it
     * also holds the table's own monitor, which no other method here takes.
     */
    public final synchronized Resource getKey(Resource obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    return curr.key;
                }
                curr = curr.next;
            }
            return null;
        }
    }

    public final boolean containsKey(Resource obj) {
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
     * The array is sized from size before the buckets are walked. The array length guard stops
     * writes past the end if entries arrive during the walk. A shorter copy is returned when fewer
     * keys are found.
     */
    public final Resource[] keys() {
        Resource[] elements = new Resource[size];
        int index = 0;
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
                Element curr = lists[i];
                while (curr != null && index < elements.length) {
                    elements[index++] = curr.key;
                    curr = curr.next;
                }
            }
        }
        if (index < elements.length) {
            Resource[] newElements = new Resource[index];
            System.arraycopy(elements, 0, newElements, 0, index);
            return newElements;
        } else {
            return elements;
        }
    }

    /**
     * Empties buckets one at a time, counting each chain before dropping it so size drops by
     * exactly the removed number; entries put into an already cleared bucket during the walk
     * remain.
     */
    public final void clear() {
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
                int n = 0;
                for (Element curr = lists[i]; curr != null; curr = curr.next)
                    n++;
                lists[i] = null;
                synchronized (sizeLock) {
                    size -= n;
                }
            }
        }
    }

    /**
     * Copies values in bucket order into an array sized from size, with the same length guard and
     * truncation as keys.
     */
    public final AccessControlList[] elements() {
        AccessControlList[] elements = new AccessControlList[size];
        int index = 0;
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
                Element curr = lists[i];
                while (curr != null && index < elements.length) {
                    elements[index++] = curr.value;
                    curr = curr.next;
                }
            }
        }
        if (index < elements.length) {
            AccessControlList[] newElements = new AccessControlList[index];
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
