package jeus.security.util;

import jeus.security.acl.User;

/**
 * This class is a data structure that stores key-value
 * associations for gracefully accessing a user in a Security domain.
 */

public class UserHashtable {

    /**
     * Bucket node of a singly linked chain. The key's hash is kept so lookups compare ints before
     * calling equals.
     */
    private class Element {

        public Element next;
        public Object key;
        public User value;
        public int hash;

        public Element(Element next, Object key, User value, int hash) {
            this.next = next;
            this.key = key;
            this.value = value;
            this.hash = hash;
        }
    }

    private int size = 0;
    private int capacity;
    private Element[] lists;
    /**
     * One lock object per bucket, indexed like lists, so operations on different buckets do not
     * block each other.
     */
    private Object[] syncs;

    /**
     * Constructs a enw hashtable with a given capacity.
     *
     * @param capacity The initial number of buckets
     */
    public UserHashtable(int capacity) {

        // Capacity must be positive: a negative value fails array creation, and zero makes every
        // key lookup divide by zero.
        this.capacity = capacity;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    /**
     * Associates a given key and a value in the hashtable.
     *
     * @param obj A key to be associated with a value in the hashtable
     * @param value A value to be associated with a key in the hashtable
     * @return The previous value associated with the key, or null if there was no mapping for key.
     */
    public final User put(Object obj, User value) {
        // A null key throws NullPointerException here.
        int hash = obj.hashCode();
        // Masking the sign bit keeps the index in 0..capacity-1 for negative hash codes, e.g. hash
        // -7 with capacity 16 gives 2147483641 % 16 = 9.
        int index = (hash & 0x7FFFFFFF) % capacity;

        User old = null;

        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                // An existing key has its value replaced in place and size is left unchanged.
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    curr.value = value;
                    return old;
                }
                curr = curr.next;
            }

            synchronized (this) {
                size++;
            }
            // New entries go to the head of the bucket's chain.
            Element e = new Element(lists[index], obj, value, hash);
            lists[index] = e;
        }

        return old;
    }

    /**
     * Removes the mapping for this key from the hashtable if present.
     *
     * @param obj A key which is deleted from the hashtable
     * @return The previous value associated with the key, or null if there was no mapping for key.
     */
    public final User remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;

        User old = null;

        synchronized (syncs[index]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    if (prev != null) {
                        prev.next = curr.next;
                    } else {
                        lists[index] = curr.next;
                    }
                    synchronized (this) {
                        size--;
                    }
                }
                prev = curr;
                curr = curr.next;
            }
        }

        return old;
    }

    /**
     * Returns the value to which key is mapped in this hash table.
     *
     * @param obj A key whose associated value is to be returned
     * @return The value to which the key is mapped in this hashtable, null if the key is not mapped
     */
    public final User get(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    return curr.value;
                }
                curr = curr.next;
            }
        }
        return null;
    }

    /**
     * Tests if the specified object is a key in the Hashtable.
     *
     * @param obj possible key
     * @return If key equals to one of the keys, true, otherwise false
     */
    public final boolean containsKey(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % capacity;

        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    return true;
                }
                curr = curr.next;
            }
        }

        return false;
    }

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

    public final User[] elements() {
        // Size is read once; the index < elements.length bound below stops entries added meanwhile from
        // overflowing the array.
        User[] elements = new User[size];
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

        // If fewer entries were found than size promised, the result is trimmed so it holds no
        // trailing nulls.
        if (index < elements.length) {
            User[] newElements = new User[index];
            System.arraycopy(elements, 0, newElements, 0, index);
            return newElements;
        } else {
            return elements;
        }
    }

    public final int size() {
        return size;
    }
}
