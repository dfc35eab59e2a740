/*
 * Maps arbitrary keys to values in chained buckets that double in size plus one once the entry
 * count reaches three quarters of capacity, with all methods except size() synchronized on the
 * table. Each entry caches its key's hash, so lookups compare hashes before calling equals() and
 * rehashing never calls hashCode() again. getKey returns the stored key object equal to its
 * argument, which can be a different instance from the one passed in.
 */
package jeus.security.util;

public class KeyHashtable {
    /**
     * Protected, like lists and size, so subclasses can read the table's state directly; sizeLimit
     * stays private.
     */
    protected int capacity;
    protected Element[] lists;
    protected int size = 0;
    /**
     * Growth threshold, kept at (int) (0.75 * capacity): 8 for capacity 11.
     */
    private int sizeLimit;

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

    public KeyHashtable(int capacity) {
        sizeLimit = (int) (0.75 * capacity);
        this.capacity = capacity;
        lists = new Element[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
        }
    }

    /**
     * Reached only through put under the monitor. It moves the existing entries into 2n+1 buckets
     * using the cached hash, so capacity 11 becomes 23 with sizeLimit 17.
     */
    private void rehash() {
        int oldCapacity = capacity;
        Element[] oldList = lists;
        int newCapacity = oldCapacity * 2 + 1;
        Element[] newList = new Element[newCapacity];
        sizeLimit = (int) (newCapacity * 0.75);
        lists = newList;
        capacity = newCapacity;

        for (; oldCapacity-- > 0; ) {
            for (Element old = oldList[oldCapacity]; old != null; ) {
                Element e = old;
                old = old.next;
                // Uses the stored hash rather than key.hashCode(), so keys are not rehashed during
                // growth.
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newList[index];
                newList[index] = e;
            }
        }
    }

    public final synchronized Object put(Object obj, Object value) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;
        Object old = null;

        for (curr = lists[index]; curr != null; curr = curr.next) {
            if ((hash == curr.hash) && (obj.equals(curr.key))) {
                old = curr.value;
                curr.value = value;
                return old;
            }
        }

        // Only new keys reach this check; with capacity 11 the ninth distinct key triggers growth,
        // and its bucket index is recomputed for the larger array.
        if (size >= sizeLimit) {
            rehash();
            index = (hash & 0x7FFFFFFF) % capacity;
        }

        Element e = new Element(lists[index], obj, value, hash);
        lists[index] = e;
        size++;
        return null;
    }

    /**
     * Returns the removed entry's value, or null when the key is absent; a null key fails at
     * hashCode().
     */
    public final synchronized Object remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;
        Element prev;
        Object old = null;

        for (curr = lists[index], prev = null;
             curr != null; curr = curr.next) {
            if ((hash == curr.hash) && (obj.equals(curr.key))) {
                old = curr.value;
                if (prev != null) {
                    prev.next = curr.next;
                } else
                    lists[index] = curr.next;
                size--;
            }
            prev = curr;
        }
        return old;
    }

    public final synchronized Object get(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;

        for (curr = lists[index]; curr != null; curr = curr.next) {
            if ((hash == curr.hash) && (obj.equals(curr.key))) {
                return curr.value;
            }
        }
        return null;
    }

    public final synchronized boolean containsKey(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;

        for (curr = lists[index]; curr != null; curr = curr.next) {
            if ((hash == curr.hash) && (obj.equals(curr.key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the key object already stored under an equal key, or null when none is present.
     */
    public final synchronized Object getKey(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        Element curr;

        for (curr = lists[index]; curr != null; curr = curr.next) {
            if ((hash == curr.hash) && (obj.equals(curr.key))) {
                return curr.key;
            }
        }
        return null;
    }

    /**
     * One lock covers the whole table, so size is set to zero without counting chains.
     */
    public final synchronized void clear() {
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
        }
        size = 0;
    }

    /**
     * Gathers values in bucket order into an array of length size.
     */
    public final synchronized Object[] elements() {
        Element curr;
        int i = 0;
        Object[] elements, newElements;

        elements = new Object[size];
        for (int j = 0; j < capacity; j++) {
            curr = lists[j];
            for (; ((curr != null) && (i < size)); i++, curr = curr.next) {
                elements[i] = curr.value;
            }
        }
        if (i < size) {
            newElements = new Object[i];
            System.arraycopy(elements, 0, newElements, 0, i);
            return newElements;
        }
        return elements;
    }

    /**
     * Unsynchronized read of the entry count.
     */
    public final int size() {
        return size;
    }
}
