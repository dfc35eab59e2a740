/*
 * Opens outbound security connections from a client or slave JVM to the configured remote security
 * servers. doCreate checks the JVM role, builds and exports a blocking-IO channel endpoint with
 * this object as its connection listener factory, and then calls connect, which walks the
 * environment's host list and asks the endpoint for a socket stream to each host. addClientConnect
 * does the same for a single host named later. Each connection the endpoint sets up gets its own
 * ClientSecurityConnectionListener pointing back at this service.
 */
package jeus.security.impl.network;

import java.io.IOException;
import java.net.Socket;

import javax.management.ObjectName;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.JeusSSLConfiguration;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.impl.NodeInfo;
import jeus.security.base.Environment;
import jeus.security.base.ServiceException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;
import jeus.util.properties.JeusSecurityProperties;

/**
 * This service makes a socket connection to the remote security servers.
 */
public class ClientSocketNetworkService extends AbstractNetworkService implements ConnectionListenerFactory {
    protected final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");

    protected int getLocalPort() {
        return SecurityInstaller.getEnvironment().baseSecurityPort;
    }

    protected int getRemotePort(int hostIndex) {
        // falls back to the local port when no remote port is configured for this host
        int[] ports = SecurityInstaller.getEnvironment().remoteBaseSecurityPorts;
        // A port is taken from the array only when the array exists, has an entry at this index
        // and that entry is positive; with ports {9000, 0}, index 0 gives 9000, while index 1
        // (zero) and index 2 (past the end) both give the local base port.
        if (ports != null && ports.length > hostIndex  && ports[hostIndex] > 0) {
            return ports[hostIndex];
        } else {
            return getLocalPort();
        }
    }

    protected int[] getRemotePorts() {
        return SecurityInstaller.getEnvironment().remoteBaseSecurityPorts;
    }

    protected String[] getHosts() {
        return SecurityInstaller.getEnvironment().hostNames;
    }

    protected void doCreate() throws ServiceException {
        try {
            Environment env = SecurityInstaller.getEnvironment();

            // Any exception in this block, this role check included, is caught below and rethrown
            // as a ServiceException.
            if (!env.client && !env.slave) {
                throw new RuntimeException("Failed to create ClientSocketNetworkService: JVM is not client or slave");
            }

            String name = "ClientSecurity";

            // Create a channel endpoint; client and slave JVMs use different listen ids
            endpoint = new Endpoint(name,
                    JeusIOComponentCreator.createBlockingCreator("IO-" + name, 0),
                    new NoListenID((env.client ? 2 : 1)),
                    new ContentHandlerCreator(), this,
                    JeusSecurityProperties.USE_SSL ? JeusSSLConfiguration.sslContext : null);

            // export the endpoint
            try {
                // If export fails, connect is never reached; the IOException is wrapped here and
                // ends up inside the ServiceException below.
                endpoint.export();
            } catch (IOException e) {
                throw new JeusRuntimeException(e);
            }

            connect();
        } catch (Exception e) {
            throw new ServiceException("Failed to create ClientSocketNetworkService: unexpected exception occured", e);
        }
    }

    public void doRegisterMBean(ObjectName parent) {
    }

    protected void connect() {
        String[] hosts = getHosts();

        /*
         * no remote hosts to connect to
         */
        if (hosts == null) {
            return;
        }

        NodeInfo nodeInfo;

        // Index i selects both the host and its port, so hostNames and remoteBaseSecurityPorts are
        // read as parallel arrays.
        for (int i = 0; i < hosts.length; i++) {
            String host = hosts[i];
            int port = getRemotePort(i);

            // Each host is tried on its own; a failure is logged and the loop moves on, so one
            // unreachable server does not stop the others and doCreate still succeeds.
            try {
                // With SSL the node is described by host and JeusPort.Security, so the port from
                // getRemotePort is used only by the plain branch.
                if (JeusSecurityProperties.USE_SSL) {
                    nodeInfo = new NodeInfo(host, JeusPort.Security, 0);
                    endpoint.getSocketStream(nodeInfo, retries, connectPiggybackData, 0, 0);
                } else {
                    nodeInfo = new NodeInfo(host, port, JeusPort.Security_ID, 0);
                    endpoint.getSocketStream(nodeInfo, retries, connectPiggybackData, 0, 0);
                }
            } catch (Exception e) {
                if (LoggerUtil.logger.isLoggable(JeusMessage_Security._23_LEVEL)) {
                    LoggerUtil.logger.log(JeusMessage_Security._23_LEVEL, JeusMessage_Security._23, e);
                }
            }
        }
    }

    /**
     * Like connect, this logs a failed attempt instead of throwing, and it relies on the endpoint
     * created in doCreate.
     */
    public void addClientConnect(String host, int port) {
        NodeInfo nodeInfo;

        try {
            if (JeusSecurityProperties.USE_SSL) {
                nodeInfo = new NodeInfo(host, JeusPort.Security, 0);
                endpoint.getSocketStream(nodeInfo, retries, connectPiggybackData, 0, 0);
            } else {
                nodeInfo = new NodeInfo(host, port, JeusPort.Security_ID, 0);
                endpoint.getSocketStream(nodeInfo, retries, connectPiggybackData, 0, 0);
            }
        } catch (Exception e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._23_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._23_LEVEL, JeusMessage_Security._23, e);
            }
        }
    }

    /**
     * The socket and its id are not consulted; every new connection gets a fresh listener tied to
     * this service.
     */
    public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
        return new ClientSecurityConnectionListener(this);
    }
}
