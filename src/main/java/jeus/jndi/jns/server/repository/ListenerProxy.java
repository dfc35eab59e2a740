package jeus.jndi.jns.server.repository;

import jeus.net.SocketID;

/**
 * A listener that a peer registered over a connection, known by its id. When the connection goes,
 * the endpoint removes its listeners, which deregisters each from what it listens to.
 */
public class ListenerProxy {
    private final SocketID socketID;
    private final String id;
    private final Runnable deregistration;

    /**
     * @param deregistration takes the listener out of what it listens to
     */
    public ListenerProxy(SocketID socketID, String id, Runnable deregistration) {
        this.socketID = socketID;
        this.id = id;
        this.deregistration = deregistration;
    }

    public SocketID getSocketID() {
        return socketID;
    }

    public String getID() {
        return id;
    }

    public void remove() {
        deregistration.run();
    }
}
