/*
 * Element of a doubly linked list whose neighbour links are guarded by its parent: every link read
 * or change synchronizes on parent, so all nodes of one NodeList share a single monitor with the
 * list's synchronized methods. remove unlinks the node and then reports it through parent.removed.
 */
package jeus.jms.server.persistent;

class Node implements NodeAccess {
    NodeParent parent;
    NodeAccess next;
    NodeAccess prev;

    public Node() {
    }

    public Node(NodeParent parent) {
        this.parent = parent;
    }

    public void setParent(NodeParent parent) {
        this.parent = parent;
    }

    public boolean valid() {
        return parent != null;
    }

    public void remove() {
        // A parent and both neighbours must be set before remove, since it locks on parent and
        // dereferences prev and next.
        synchronized (parent) {
            prev.next(next);
            next.prev(prev);
            parent.removed(this);
        }
    }

    /**
     * Makes node this node's predecessor; when prev is null only the links between node and this
     * are set.
     */
    public void insertPrev(NodeAccess node) {
        synchronized (parent) {
            node.next(this);
            if (prev != null) {
                prev.next(node);
                node.prev(prev);
            }
            prev = node;
        }
    }

    public void insertNext(NodeAccess node) {
        synchronized (parent) {
            node.prev(this);
            if (next != null) {
                next.prev(node);
                node.next(next);
            }
            next = node;
        }
    }

    public NodeAccess next(NodeAccess node) {
        synchronized (parent) {
            next = node;
            return node;
        }
    }

    public NodeAccess prev(NodeAccess node) {
        synchronized (parent) {
            prev = node;
            return node;
        }
    }

    public NodeAccess next() {
        synchronized (parent) { return next; }
    }

    public NodeAccess prev() {
        synchronized (parent) { return prev; }
    }
}
