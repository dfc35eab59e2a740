/*
 * Maps keys to Group values in a fixed-size array of chained buckets, each guarded by its own lock
 * object so that different buckets can be used at once. Keyed methods hash the key, mask off the
 * sign bit, take the remainder by capacity to choose a bucket, and then search or edit that chain
 * under its lock. The entry count is read and written only under the table's own monitor, always
 * nested inside a bucket lock when it is written. Capacity is fixed at construction and there is
 * no rehashing.
 */
package jeus.security.util;

import jeus.security.acl.Group;

public class GroupHashtable {
    private int capacity;
    private Element[] lists;
    private Object[] syncs;
    /**
     * Guarded by this object's monitor for reads as well as writes, unlike the chains, which are
     * guarded per bucket.
     */
    private int size = 0;

    private class Element {
        public Element next;
        public Object key;
        public Group value;
        public int hash;

        public Element(Element next, Object key, Group value, int hash) {
            this.next = next;
            this.key = key;
            this.value = value;
            this.hash = hash;
        }
    }

    /**
     * Capacity must be positive, since the bucket index is the masked hash modulo capacity.
     */
    public GroupHashtable(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    /**
     * Returns the previous value when the key is already present, otherwise null; a replaced null
     * value also yields null, so the two cases cannot be told apart.
     */
    public final Group put(Object obj, Group value) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;
        Group old = null;

        synchronized (syncs[index]) {
            for (curr = lists[index]; curr != null; curr = curr.next) {
                // The stored hash is compared before equals() to skip most unequal keys cheaply.
                if ((hash == curr.hash) && (obj.equals(curr.key))) {
                    old = curr.value;
                    curr.value = value;
                    return old;
                }
            }
            synchronized (this) {
                size++;
            }
            // A new entry becomes the head of its bucket's chain.
            Element e = new Element(lists[index], obj, value, hash);
            lists[index] = e;
            return old;
        }
    }

    /**
     * Unlinks the matching entry under the bucket lock and decrements size under the table
     * monitor, returning the old value or null.
     */
    public final Group remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;
        Element prev;
        Group old = null;

        synchronized (syncs[index]) {
            for (curr = lists[index], prev = null;
                 curr != null; curr = curr.next) {
                if ((hash == curr.hash) && (obj.equals(curr.key))) {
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

    public final Group get(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;

        synchronized (syncs[index]) {
            for (curr = lists[index]; curr != null; curr = curr.next) {
                if ((hash == curr.hash) && (obj.equals(curr.key))) {
                    return curr.value;
                }
            }
            return null;
        }
    }

    public final boolean containsKey(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;

        synchronized (syncs[index]) {
            for (curr = lists[index]; curr != null; curr = curr.next) {
                if ((hash == curr.hash) && (obj.equals(curr.key))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Buckets are cleared one by one, so other threads may see some buckets emptied and others
     * not; each chain's length is subtracted from size.
     */
    public final void clear() {
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
                int n = 0;
                for (Element e = lists[i]; e != null; e = e.next) {
                    n++;
                }
                lists[i] = null;
                synchronized (this) {
                    size -= n;
                }
            }
        }
    }

    public final Group[] elements() {
        Element curr;
        int i = 0;
        Group[] elements, newElements;
        int count;

        // Reads size under the same monitor its writers use, then fills buckets in index order and
        // trims the array if fewer values were found.
        synchronized (this) {
            count = size;
        }
        elements = new Group[count];
        for (int j = 0; j < capacity; j++) {
            synchronized (syncs[j]) {
                curr = lists[j];
                for (; ((curr != null) && (i < count)); i++,
                        curr = curr.next) {
                    elements[i] = curr.value;
                }
            }
        }
        if (i < count) {
            newElements = new Group[i];
            System.arraycopy(elements, 0, newElements, 0, i);
            return newElements;
        }
        return elements;
    }

    public final int size() {
        // Synchronized so the caller sees the latest count written under this monitor.
        synchronized (this) {
            return size;
        }
    }
}
