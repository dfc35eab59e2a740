package jeus.ejb.container;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;

import jeus.ejb.util.BlockingInstantRecycler;

/**
 * The ServerSessionPool a message-driven bean container gives its connection consumer: each
 * server session owns a JMS session and a bean instance; a delivery takes one and gives it back
 * when the message has been handled.
 */
public class MDServerSessionPoolImpl implements ServerSessionPool {
    private final BlockingInstantRecycler recycler;

    public MDServerSessionPoolImpl(int size, int max, long resizingPeriod, InstantRecyclerControlable container)
            throws ContainerException {
        recycler = new BlockingInstantRecycler(size, max, resizingPeriod, container);
    }

    public ServerSession getServerSession() throws JMSException {
        try {
            return (ServerSession) recycler.getObject();
        } catch (ContainerException e) {
            JMSException je = new JMSException("no server session: " + e.getMessage());
            je.setLinkedException(e);
            throw je;
        }
    }

    public void putServerSession(ServerSession session) {
        try {
            recycler.putObject(session);
        } catch (ContainerException e) {
            // the session could not be pooled; it is dropped
        }
    }

    /** Gives back a server session taken with getServerSession. */
    public void putObject(ServerSession session) {
        putServerSession(session);
    }

    public int size() {
        return recycler.size();
    }

    public int available() {
        return recycler.available();
    }

    public void tryShrink() {
        recycler.tryShrink();
    }

    public void clear() {
        recycler.clear();
    }
}
