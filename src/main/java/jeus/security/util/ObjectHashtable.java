/*
 * Maps arbitrary keys to values in a fixed-size array of chained buckets, with a separate lock
 * object per bucket so that threads working in different buckets proceed in parallel. put, remove,
 * get and containsKey all select a bucket from the masked hash modulo capacity and scan its chain
 * under that bucket's lock, comparing cached hashes before equals(). The shared entry count is
 * updated under the table's own monitor, inside the bucket lock. There is no resizing, so capacity
 * set at construction bounds the bucket count for the table's life.
 */
package jeus.security.util;

public class ObjectHashtable {
    private int capacity;
    private Element[] lists;
    /**
     * Parallel to lists: syncs[i] guards the chain in lists[i].
     */
    private Object[] syncs;
    /**
     * Written under this object's monitor but read by size() and elements() without a lock.
     */
    private int size = 0;

    private class Element {
        public Element next;
        public Object key;
        public Object value;
        public int hash;

        public Element(Element next, Object key, Object value, int hash) {
            this.next = next;
            this.key = key;
            this.value = value;
            this.hash = hash;
        }
    }

    /**
     * Capacity must be positive, since bucket indexes are computed modulo capacity.
     */
    public ObjectHashtable(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    public final Object put(Object obj, Object value) {
        int hash = obj.hashCode();
        // The mask keeps the index non-negative: a hash of -1 becomes 2147483647, which is bucket
        // 1 when capacity is 11.
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;
        Object old = null;

        synchronized (syncs[index]) {
            for (curr = lists[index]; curr != null; curr = curr.next) {
                if ((hash == curr.hash) && (obj.equals(curr.key))) {
                    old = curr.value;
                    curr.value = value;
                    return old;
                }
            }
            // The size increment and the new head entry are both made under the bucket lock, so
            // callers locking this bucket see them together.
            synchronized (this) {
                size++;
            }
            Element e = new Element(lists[index], obj, value, hash);
            lists[index] = e;
            return old;
        }
    }

    /**
     * Returns the value of the entry unlinked for this key, or null when none matched.
     */
    public final Object remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;
        Element prev;
        Object old = null;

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

    public final Object get(Object obj) {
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
     * Locks and empties one bucket at a time, subtracting each chain's length from size, so
     * concurrent puts into already-cleared buckets survive.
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

    public final Object[] elements() {
        Element curr;
        int i = 0;
        Object[] elements, newElements;

        // Sized from an unlocked read of size; copying stops once the array is full, and a shorter
        // array is returned when fewer values were found.
        elements = new Object[size];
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
            newElements = new Object[i];
            System.arraycopy(elements, 0, newElements, 0, i);
            return newElements;
        }
        return elements;
    }

    public final int size() {
        return size;
    }
}
