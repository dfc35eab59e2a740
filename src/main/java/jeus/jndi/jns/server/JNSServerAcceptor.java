/*
 * Publishes the naming server on a network endpoint named "JNDI". The endpoint is bound to the
 * server's host and port, or to the local address and JNDI port outside a server context. The
 * endpoint calls back into this factory for each accepted socket, giving every connection its own
 * listener that shares one pool. Broadcasts to clients also pass through the endpoint.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.net.Socket;

import jeus.jndi.io.JndiContentHandlerCreator;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NamingServerException;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.server.JeusEnvironment;
import jeus.server.work.ManagedThreadPool;
import jeus.util.HostInfo;
import jeus.util.JeusPort;
import jeus.util.properties.JeusNetPropertyValues;

public class JNSServerAcceptor implements ConnectionListenerFactory {
    private Endpoint endpoint;
    private ManagedThreadPool managedThreadPool;

    public JNSServerAcceptor(ManagedThreadPool managedThreadPool) {
        this.managedThreadPool = managedThreadPool;
    }

    public void export() throws IOException {
        // A node manager runs without a server context of a domain; it serves on its JNDI port.
        HostInfo hostInfo = JeusEnvironment.isServerContext() ? JeusEnvironment.currentServerContext().getLocalServerHostInfo()
                : new HostInfo(JeusNetPropertyValues.LOCAL_HOSTADDRESS, JeusPort.JNDI);
        // The NodeInfo carries the host, port and naming server component name.
        NodeInfo nodeInfo = new NodeInfo(hostInfo.getHostname(), hostInfo.getPort(), JNSServer.JNS_SERVER_COMPONENT_NAME, 0);

        endpoint = new Endpoint("JNDI", nodeInfo, new JndiContentHandlerCreator(), this);

        endpoint.export();
    }

    /**
     * Requires export() to have run, since endpoint is set only there.
     */
    public void unexport() throws NamingServerException {
        endpoint.unexport();
    }

    /**
     * A fresh listener per socket keeps each connection's handler and client protocol version
     * separate.
     */
    public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
        return new JNSServerAcceptorConnectionListener(managedThreadPool);
    }

    /**
     * Forwards sockStream and the request unchanged to the endpoint's broadcast.
     */
    public boolean broadcastToClients(SocketStream sockStream, Message request) {
        return endpoint.broadcast(-1, sockStream, request);
    }
}
