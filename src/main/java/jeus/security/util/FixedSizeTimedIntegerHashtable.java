/*
 * Maps keys to int values, with a timestamp per entry and at most sizeLimit entries, three
 * quarters of capacity. Every public method except size is synchronized on the table, so calls run
 * one at a time and the bucket locks are taken inside that monitor. get and containsKey refresh an
 * entry's time, or remove it when it is older than timeLimit milliseconds. When a new key arrives
 * at the limit, put drops the head of the next non-empty bucket after victimIndex instead of
 * growing. NULL_VALUE is returned for missing or expired keys.
 */
package jeus.security.util;

public class FixedSizeTimedIntegerHashtable {
    /**
     * Chain node holding the value, the time of its last put or successful lookup in milliseconds,
     * and the key's hash.
     */
    private class Element {

        private Element next;

        private Object key;

        private int value;

        private long time;

        private int hash;

        private Element(Element next, Object key, int value, long time, int hash) {
            this.next = next;
            this.key = key;
            this.value = value;
            this.time = time;
            this.hash = hash;
        }
    }

    private int capacity;

    private Element[] lists;

    private Object[] syncs;

    /**
     * Number of linked entries, including expired ones not yet removed.
     */
    private int size = 0;

    /**
     * Bucket of the last eviction; put moves it forward round-robin before each eviction.
     */
    private int victimIndex = 0;

    /**
     * For example, capacity 16 gives a limit of 12; capacity 1 gives 0, and the size > 0 check in
     * put then still lets the first entry in.
     */
    private int sizeLimit;

    private long timeLimit;

    /**
     * Integer.MIN_VALUE serves as the sentinel, so a stored Integer.MIN_VALUE reads the same as a
     * missing key.
     */
    public static final int NULL_VALUE = Integer.MIN_VALUE;

    public FixedSizeTimedIntegerHashtable(int capacity, long timeLimit) {
        sizeLimit = (int) (0.75 * capacity);
        this.capacity = capacity;
        this.timeLimit = timeLimit;
        lists = new Element[capacity];
        syncs = new Object[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    public final synchronized int put(Object obj, int value) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        int old = NULL_VALUE;
        long currentTime = System.currentTimeMillis();
        synchronized (syncs[index]) {
            Element curr = lists[index];
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    curr.value = value;
                    // An update also resets the entry's age.
                    curr.time = currentTime;
                    return old;
                }
                curr = curr.next;
            }
            // At the limit one entry is dropped and one added, so size stays put; with victimIndex
            // 0 and only buckets 2 and 3 in use, the loop passes empty bucket 1 and stops at 2.
            if (size >= sizeLimit && size > 0) {
                do {
                    victimIndex = (victimIndex + 1) % capacity;
                } while (lists[victimIndex] == null);
                // The evicted entry is the chain head, regardless of its age; it can sit in the
                // same bucket as the new key.
                lists[victimIndex] = lists[victimIndex].next;
            } else {
                size++;
            }
            // New nodes are linked at the head of the chain.
            Element e = new Element(lists[index], obj, value, currentTime, hash);
            lists[index] = e;
            return old;
        }
    }

    public final synchronized int remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        int old = NULL_VALUE;
        synchronized (syncs[index]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    old = curr.value;
                    if (prev != null)
                        prev.next = curr.next;
                    else
                        lists[index] = curr.next;
                    // Each match found is unlinked and counted off size.
                    size--;
                }
                prev = curr;
                curr = curr.next;
            }
            return old;
        }
    }

    public final synchronized int get(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        long currentTime = System.currentTimeMillis();
        synchronized (syncs[index]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    // Expiry is strict: with timeLimit 1000 and an entry stamped at 5000, a lookup
                    // at 6000 keeps it and restamps it at 6000, while one at 6001 removes it.
                    if (currentTime - curr.time > timeLimit) {
                        if (prev != null)
                            prev.next = curr.next;
                        else
                            lists[index] = curr.next;
                        curr = null;
                        size--;
                        return NULL_VALUE;
                    } else {
                        // Each successful lookup restarts the entry's time window.
                        curr.time = currentTime;
                        return curr.value;
                    }
                }
                prev = curr;
                curr = curr.next;
            }
            return NULL_VALUE;
        }
    }

    public final synchronized boolean containsKey(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        long currentTime = System.currentTimeMillis();
        synchronized (syncs[index]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    // Same expiry and refresh rule as get, answered as a boolean.
                    if (currentTime - curr.time > timeLimit) {
                        if (prev != null)
                            prev.next = curr.next;
                        else
                            lists[index] = curr.next;
                        curr = null;
                        size--;
                        return false;
                    } else {
                        curr.time = currentTime;
                        return true;
                    }
                }
                prev = curr;
                curr = curr.next;
            }
            return false;
        }
    }

    /**
     * Drops every chain, replaces the bucket lock objects and resets size to zero; victimIndex
     * keeps its value.
     */
    public final synchronized void clear() {
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
        size = 0;
    }

    /**
     * Copies values of entries younger than timeLimit without removing expired ones; the array is
     * sized from size and truncated to the number of values found.
     */
    public final synchronized int[] elements() {
        int[] elements = new int[size];
        int index = 0;
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < capacity; i++) {
            Element curr = lists[i];
            while (curr != null && index < size) {
                if (currentTime - curr.time < timeLimit) {
                    elements[index] = curr.value;
                    index++;
                }
                curr = curr.next;
            }
        }
        if (index < size) {
            int[] newElements = new int[index];
            System.arraycopy(elements, 0, newElements, 0, index);
            return newElements;
        } else {
            return elements;
        }
    }

    /**
     * Counts expired entries until a get or containsKey removes them.
     */
    public final int size() {
        return size;
    }

}
