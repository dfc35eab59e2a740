/*
 * Maps keys to GroupHashSet values in a fixed-size array of chained buckets, with one lock object
 * per bucket so that operations on different buckets do not block each other. Each keyed method
 * hashes the key, picks a bucket with the same mask-and-modulo formula, and walks or edits that
 * bucket's chain while holding its lock. The shared entry count is changed only under the table's
 * own monitor, taken inside the bucket lock. The table never grows, so chains simply lengthen as
 * entries are added.
 */
package jeus.security.util;

public class GroupHashSetHashtable {
    private int capacity;
    private Element[] lists;
    /**
     * One monitor per bucket, at the same index as lists; every keyed method and clear lock the
     * bucket they touch.
     */
    private Object[] syncs;
    /**
     * Volatile so that size() can read it without locking, while writers still change it under
     * synchronized(this).
     */
    private volatile int size = 0;

    private class Element {
        public Element next;
        public Object key;
        public GroupHashSet value;
        public int hash;

        public Element(Element next, Object key, GroupHashSet value, int hash) {
            this.next = next;
            this.key = key;
            this.value = value;
            this.hash = hash;
        }
    }

    /**
     * Capacity must be positive, because every lookup takes the hash modulo capacity.
     */
    public GroupHashSetHashtable(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    public final GroupHashSet put(Object obj, GroupHashSet value) {
        int hash = obj.hashCode();
        // Masking clears the sign bit so the remainder is never negative: for a hash of -1 and
        // capacity 11, 2147483647 % 11 gives bucket 1.
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;
        GroupHashSet old = null;

        synchronized (syncs[index]) {
            for (curr = lists[index]; curr != null; curr = curr.next) {
                // Comparing the cached hash first skips equals() for most entries that cannot
                // match.
                if ((hash == curr.hash) && (obj.equals(curr.key))) {
                    old = curr.value;
                    curr.value = value;
                    return old;
                }
            }
            // The count rises before the entry is linked, but both happen under the bucket lock,
            // so callers locking this bucket never see one without the other.
            synchronized (this) {
                size++;
            }
            // New keys go at the head of the chain.
            Element e = new Element(lists[index], obj, value, hash);
            lists[index] = e;
            return old;
        }
    }

    /**
     * Returns the matched entry's value, or null when the key is absent; a null key fails at
     * hashCode().
     */
    public final GroupHashSet remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;
        Element prev;
        GroupHashSet old = null;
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

    public final GroupHashSet get(Object obj) {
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
     * Each chain is counted before it is dropped, so size falls by exactly the number of entries
     * removed from that bucket.
     */
    public final void clear() {
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i]) {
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

    public final GroupHashSet[] elements() {
        Element curr;
        int i = 0;
        GroupHashSet[] elements, newElements;

        // The array is sized from a snapshot of size while buckets are locked one at a time, so
        // the walk stops once the array is full and returns a shorter copy when fewer values were
        // found.
        elements = new GroupHashSet[size];
        for (int j = 0; j < capacity; j++) {
            synchronized (syncs[j]) {
                curr = lists[j];
                for (; ((curr != null) && (i < elements.length)); i++,
                        curr = curr.next) {
                    elements[i] = curr.value;
                }
            }
        }
        if (i < elements.length) {
            newElements = new GroupHashSet[i];
            System.arraycopy(elements, 0, newElements, 0, i);
            return newElements;
        }
        return elements;
    }

    public final int size() {
        return size;
    }
}
