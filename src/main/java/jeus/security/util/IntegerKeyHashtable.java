/*
 * Keeps a map from int keys to Object values as chains hanging off an array of buckets, all access
 * except size() synchronized on the table. The bucket for a key is the key with its sign bit
 * masked off, modulo the current capacity. put first looks for an existing key to replace; only
 * when it must add a new one does it check the load threshold and, if it is reached, rehash into
 * 2n+1 buckets before linking the new entry at a chain head.
 */
package jeus.security.util;

public class IntegerKeyHashtable {
    private int capacity;
    private Element[] lists;
    private int size = 0;
    /**
     * Set to three quarters of capacity, truncated: capacity 11 gives 8 and capacity 23 gives 17.
     */
    private int sizeLimit;

    private class Element {
        public Element next;
        public int key;
        public Object value;

        public Element(Element next, int key, Object value) {
            this.next = next;
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Capacity must be positive, because every index is taken modulo capacity.
     */
    public IntegerKeyHashtable(int capacity) {
        sizeLimit = (int) (0.75 * capacity);
        this.capacity = capacity;
        lists = new Element[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
        }
    }

    /**
     * Runs under the monitor held by put, its only caller, and relinks the existing entries rather
     * than copying them; old buckets are visited from the highest index down and each entry is
     * prepended to its new chain.
     */
    private void rehash() {
        int oldCapacity = capacity;
        Element[] oldList = lists;
        int newCapacity = oldCapacity * 2 + 1;
        Element[] newList = new Element[newCapacity];
        sizeLimit = (int) (newCapacity * 0.75);
        capacity = newCapacity;
        lists = newList;

        for (; oldCapacity-- > 0; ) {
            for (Element old = oldList[oldCapacity]; old != null; ) {
                Element e = old;
                old = old.next;
                int index = (e.key & 0x7FFFFFFF) % newCapacity;
                e.next = newList[index];
                newList[index] = e;
            }
        }
    }

    public final synchronized Object put(int key, Object value) {
        int index = (key & 0x7FFFFFFF) % capacity;
        Element curr;
        Object old = null;

        for (curr = lists[index]; curr != null; curr = curr.next) {
            if (key == curr.key) {
                old = curr.value;
                curr.value = value;
                return old;
            }
        }

        // Testing size before the increment means a table of capacity 11 grows when the ninth
        // distinct key arrives; the index is then recomputed because capacity has changed.
        if (size >= sizeLimit) {
            rehash();
            index = (key & 0x7FFFFFFF) % capacity;
        }

        Element e = new Element(lists[index], key, value);
        lists[index] = e;
        size++;
        return null;
    }

    /**
     * Returns the removed value, or null when no entry has this key.
     */
    public final synchronized Object remove(int key) {
        int index = (key & 0x7FFFFFFF) % capacity;
        Element curr;
        Element prev;
        Object old = null;

        for (curr = lists[index], prev = null;
             curr != null; curr = curr.next) {
            if (key == curr.key) {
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

    public final synchronized Object get(int key) {
        int index = (key & 0x7FFFFFFF) % capacity;
        Element curr;

        for (curr = lists[index]; curr != null; curr = curr.next) {
            if (key == curr.key) {
                return curr.value;
            }
        }
        return null;
    }

    public final synchronized boolean containsKey(int key) {
        int index = (key & 0x7FFFFFFF) % capacity;
        Element curr;

        for (curr = lists[index]; curr != null; curr = curr.next) {
            if (key == curr.key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every chain and sets size to zero in one synchronized step.
     */
    public final synchronized void clear() {
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
        }
        size = 0;
    }

    /**
     * Collects values bucket by bucket into an array of length size, trimming it only if fewer
     * were found.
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
     * Builds "size=N : " followed by each key=value pair and ", ", in bucket order.
     */
    public synchronized String toString() {
        Element curr;
        int i;
        StringBuffer buf;

        buf = new StringBuffer();

        buf.append("size=" + size + " : ");
        for (i = 0; i < capacity; i++) {
            curr = lists[i];
            for (; curr != null; curr = curr.next) {
                buf.append(curr.key + "=" + curr.value + ", ");
            }
        }
        return buf.toString();
    }

    /**
     * Read without synchronization, unlike the mutating methods.
     */
    public final int size() {
        return size;
    }
}
