/*
 * Maps int keys to Object values in chained buckets, with every method except size() synchronized
 * on the table itself. Each key is its own hash, and the bucket is the key with its sign bit
 * cleared, modulo capacity. When put is about to add a new key while size has reached sizeLimit,
 * three quarters of capacity, rehash grows the array to 2n+1 buckets and relinks every entry
 * before the key is inserted. Removal, lookup, clearing and listing all use that same index
 * formula over the current array.
 */
package jeus.security.util;

public class IntObjectHashtable {
    private int capacity;
    private Element[] lists;
    private int size = 0;
    /**
     * Entry count at which the next new key grows the table; a capacity of 11 gives (int) 8.25 =
     * 8.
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

    public IntObjectHashtable(int capacity) {
        sizeLimit = (int) (0.75 * capacity);
        this.capacity = capacity;
        lists = new Element[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
        }
    }

    /**
     * Only called by put while it holds the monitor. It reuses the Element objects, walking the
     * old buckets from last to first and pushing each entry onto the head of its new chain; for
     * capacity 11 the new array has 23 buckets and sizeLimit becomes 17.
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

        // Checked only after the scan for an existing key, so replacing a value never grows the
        // table; the ninth new key in a capacity-11 table triggers rehash, and its index must then
        // be recomputed for the new capacity.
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
     * Unlinks the entry for key and returns its value, or null when the key is absent.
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
     * The whole table is under one lock, so size can be reset directly without counting chains.
     */
    public final synchronized void clear() {
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
        }
        size = 0;
    }

    /**
     * Values appear in bucket order, and within a bucket the most recently added come first, not
     * in insertion order.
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
     * Prints the count, then every key=value pair with a trailing separator; keys 3 and 5 in a
     * capacity-11 table give "size=2 : 3=a, 5=b, ".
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
     * Not synchronized, unlike the other methods.
     */
    public final int size() {
        return size;
    }
}
