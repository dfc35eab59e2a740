/*
 * Container side of the linked list: access to both ends, adding and removing at either end,
 * clearing, and the callback a node invokes after unlinking itself.
 */
package jeus.jms.server.persistent;

interface NodeParent {
    public boolean isEmpty();
    public NodeAccess getFirst();
    public NodeAccess getLast();
    public NodeAccess removeFirst();
    public NodeAccess removeLast();
    public void addFirst(NodeAccess child);
    public void addLast(NodeAccess child);
    public void removed(NodeAccess child);
    public void clear();
}
