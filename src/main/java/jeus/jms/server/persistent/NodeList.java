/*
 * Circular doubly linked list built around a sentinel anchor whose parent is the list itself, so
 * an empty list is an anchor linked to itself. Adds and removes go through the anchor's insert and
 * remove, which lock the same list monitor held by the synchronized methods. Subclasses supply
 * removed, which a node calls after unlinking itself.
 */
package jeus.jms.server.persistent;

import java.util.Collection;
import java.util.Iterator;

abstract class NodeList implements NodeParent {
    final Node anchor = new Node(this);

    public NodeList() {
        anchor.next = anchor.prev = anchor;
    }

    public synchronized boolean isEmpty() {
        return anchor == anchor.next;
    }

    public synchronized NodeAccess getFirst() {
        return anchor.next;
    }

    public synchronized NodeAccess getLast() {
        return anchor.prev;
    }

    /**
     * Callers must check isEmpty first: on an empty list anchor.next is the anchor itself.
     */
    public synchronized NodeAccess removeFirst() {
        NodeAccess node = anchor.next;
        node.remove();
        return node;
    }

    public synchronized NodeAccess removeLast() {
        NodeAccess node = anchor.prev;
        node.remove();
        return node;
    }

    public synchronized void addFirst(NodeAccess child) {
        // Inserting after the anchor puts the child at the head; addLast inserts before the
        // anchor, which is the tail.
        anchor.insertNext(child);
    }

    public synchronized void addLast(NodeAccess child) {
        anchor.insertPrev(child);
    }

    public synchronized void addAll(Collection records) {
        Iterator it = records.iterator();
        while (it.hasNext())
            addLast((NodeAccess) it.next());
    }

    public synchronized void clear() {
        // Only the anchor is relinked; old nodes keep their links and parent.
        anchor.next = anchor.prev = anchor;
    }

    public Iterator iterator() {
        return new NodeIterator();
    }

    public Iterator inverseIterator() {
        return new NodeIteratorInverse();
    }

    public int size() {
        // Counts by walking the links each time, without taking the list lock.
        int length = 0;
        NodeAccess cur = anchor.next;
        while (cur != anchor) {
            cur = cur.next();
            length += 1;
        }
        return length;
    }

    private class NodeIterator implements Iterator {
        private NodeAccess cursor = anchor.next;

        public void remove() {
            // next has already moved the cursor past the element it returned, so cursor.prev() is
            // that element; the guard skips removal when nothing has been returned yet.
            if (cursor.prev() != anchor)
                cursor.prev().remove();
        }

        public boolean hasNext() {
            return cursor != anchor;
        }

        public Object next() {
            // Returns the current node and advances in finally; with nodes a, b the calls return a
            // then b and hasNext then sees the anchor.
            try {
                return cursor;
            } finally {
                cursor = cursor.next();
            }
        }
    }

    private class NodeIteratorInverse implements Iterator {
        private NodeAccess cursor = anchor.prev;

        public void remove() {
            // Mirror of NodeIterator.remove for the backward walk.
            if (cursor.next() != anchor)
                cursor.next().remove();
        }

        public boolean hasNext() {
            return cursor != anchor;
        }

        public Object next() {
            try {
                return cursor;
            } finally {
                cursor = cursor.prev();
            }
        }
    }

    /**
     * Yields the list's toString followed by its elements, for example "list[a, b]" for two nodes.
     */
    String dump() {
        StringBuffer buf = new StringBuffer(this.toString());
        buf.append("[");
        NodeAccess cur = anchor.next;
        while (cur != anchor) {
            buf.append(cur.toString());
            if (cur.next() != anchor)
                buf.append(", ");
            cur = cur.next();
        }
        buf.append("]");
        return buf.toString();
    }
}
