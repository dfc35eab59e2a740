/*
 * Operations of a linked list element: splicing a node beside it, removing it, and setting or
 * reading each neighbour.
 */
package jeus.jms.server.persistent;

interface NodeAccess {
    public void remove();
    public void insertPrev(NodeAccess node);
    public void insertNext(NodeAccess node);
    public NodeAccess next(NodeAccess node);
    public NodeAccess prev(NodeAccess node);
    public NodeAccess next();
    public NodeAccess prev();
}
