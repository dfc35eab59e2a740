/*
 * A set of Group objects in a fixed array of chained buckets, where 100 lock objects are shared by
 * bucket index modulo 100. size is changed under the set's own monitor while a stripe lock is
 * held. add rejects a group already present by hash and equals, and elements copies a bucket-order
 * snapshot.
 */
package jeus.security.util;

import jeus.security.acl.Group;

public class GroupHashSet {
    /**
     * Chain node keeping the group's hash for a cheap comparison before equals.
     */
    private class Element {

        public Element next;

        public Group key;

        public int hash;

        public Element(Element next, Group key, int hash) {
            this.next = next;
            this.key = key;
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

    public GroupHashSet(int capacity) {
        this.capacity = capacity;
        lists = new Element[capacity];
        for (int i = 0; i < capacity; i++) {
            lists[i] = null;
        }
        // The stripe count is 100 whatever the capacity; with capacity 250, buckets 7, 107 and 207
        // all share syncs[7].
        syncs = new Object[100];
        for (int i = 0; i < 100; i++) {
            syncs[i] = new Object();
        }
    }

    public final boolean add(Group group) {
        int hash = group.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        synchronized (syncs[index % 100]) {
            Element curr = lists[index];
            while (curr != null) {
                // A group that is already present leaves the set unchanged and returns false.
                if (hash == curr.hash && group.equals(curr.key)) {
                    return false;
                }
                curr = curr.next;
            }
            // New groups are linked at the head; size is raised only after the link is in place.
            Element e = new Element(lists[index], group, hash);
            lists[index] = e;
            synchronized (this) {
                size++;
            }
            return true;
        }
    }

    public final boolean remove(Group group) {
        int hash = group.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        synchronized (syncs[index % 100]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                // Returns on the first match, since add keeps at most one equal group per set.
                if (hash == curr.hash && group.equals(curr.key)) {
                    if (prev != null)
                        prev.next = curr.next;
                    else
                        lists[index] = curr.next;
                    synchronized (this) {
                        size--;
                    }
                    return true;
                }
                prev = curr;
                curr = curr.next;
            }
            return false;
        }
    }

    public final boolean contains(Group group) {
        int hash = group.hashCode();
        int index = (hash & 0x7fffffff) % capacity;
        synchronized (syncs[index % 100]) {
            Element curr = lists[index];
            while (curr != null) {
                if (hash == curr.hash && group.equals(curr.key)) {
                    return true;
                }
                curr = curr.next;
            }
            return false;
        }
    }

    public final void clear() {
        for (int i = 0; i < capacity; i++) {
            // The stripe for bucket i also covers other buckets, so adds to those buckets wait
            // while it is held.
            synchronized (syncs[i % 100]) {
                int removed = 0;
                for (Element curr = lists[i]; curr != null; curr = curr.next) {
                    removed++;
                }
                lists[i] = null;
                synchronized (this) {
                    size -= removed;
                }
            }
        }
    }

    /**
     * Snapshot in bucket order, guarded by index < the size read on entry. It is truncated if fewer
     * groups were found than size reported.
     */
    public final Group[] elements() {
        // For example, if count is 5 and removes leave 3 groups by the time the walk ends, a
        // length-3 copy is returned.
        int count = size;
        Group[] elements = new Group[count];
        int index = 0;
        for (int i = 0; i < capacity; i++) {
            synchronized (syncs[i % 100]) {
                Element curr = lists[i];
                while (curr != null && index < count) {
                    elements[index] = curr.key;
                    index++;
                    curr = curr.next;
                }
            }
        }
        if (index < count) {
            Group[] newElements = new Group[index];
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
