/*
 * Accepts security connections from other JVMs on this server's security port. doCreate reads the
 * NIO flag from the environment, sizes a worker pool from the threadpool property, then builds and
 * exports a manager endpoint for the local node, using an SSL context when USE_SSL is set. Each
 * accepted socket gets a ServerSecurityConnectionListener that shares the one static pool, which
 * getPooledExecutor also exposes.
 */
package jeus.security.impl.network;

import java.net.Socket;

import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.JeusSSLConfiguration;
import jeus.net.ManagerEndpoint;
import jeus.net.SocketID;
import jeus.net.impl.NodeInfo;
import jeus.security.base.ServiceException;
import jeus.security.spi.SecurityInstaller;
import jeus.server.JeusServer;
import jeus.util.CommonExecutor;
import jeus.util.JeusPooledExecutorFactory;
import jeus.util.JeusPort;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;
import jeus.util.properties.JeusSecurityProperties;

/**
 * This service is for accepting socket connections from all the java virtual machines.
 */
public class ServerSocketNetworkService extends AbstractNetworkService implements ConnectionListenerFactory {
    private boolean enableNIO = true;

    private static final String THREAD_NAME_PREFIX = "SecurityNetworkService";
    private int threadPoolMinSize = 10;
    private int threadPoolMaxSize = 20;
    private long threadPoolResizePeriod = 60 * 1000L;

    /**
     * Static, so all instances and the static getter share it; each doCreate replaces it, and it
     * stays null until the first doCreate runs.
     */
    private static CommonExecutor pooledExecutor;
    protected final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");

    protected void doCreate() throws ServiceException {
        enableNIO = SecurityInstaller.getEnvironment().enableNIO;

        if (logger.isLoggable(JeusMessage_Security._5_LEVEL)) {
            logger.log(JeusMessage_Security._5_LEVEL, JeusMessage_Security._5, String.valueOf(enableNIO));
        }

        // The pool maximum is 5 when the property is missing, empty or not positive, while "12"
        // gives 12. A non-numeric value throws NumberFormatException here, outside the try, so it
        // is not wrapped in a ServiceException.
        String poolsize = getProperty("threadpool");
        if (poolsize != null && ! poolsize.equals("")) {
            threadPoolMaxSize = Integer.parseInt(poolsize);
        } else {
            threadPoolMaxSize = 5;
        }
        if (threadPoolMaxSize <= 0) {
            threadPoolMaxSize = 5;
        }

        try {
            // The pool is assigned before the endpoint is exported, so it already exists when
            // listeners are created for incoming sockets.
            pooledExecutor = JeusPooledExecutorFactory.createPooledExecutor(THREAD_NAME_PREFIX, threadPoolMaxSize);

            //Create a manager endpoint
            NodeInfo nodeInfo;
            SSLContext sslContext;

            if (JeusSecurityProperties.USE_SSL) {
                nodeInfo = JeusServer.clusterInfo.getLocalNode(JeusPort.Security, 6, 0);
                sslContext = JeusSSLConfiguration.sslContext;
            } else {
                nodeInfo = JeusServer.clusterInfo.getLocalNode(JeusPort.Security, JeusPort.Security_ID, 0);
                sslContext = null;
            }
            endpoint = new ManagerEndpoint("ServerSecurity", enableNIO, nodeInfo,
                    new ContentHandlerCreator(), this, sslContext, connectPiggybackData);

            // export the endpoint
            endpoint.export();
        } catch (Exception e) {
            throw new ServiceException("Failed to create ServerSocketNetworkService: unexpected exception occured", e);
        }
    }

    public void doRegisterMBean(ObjectName parent) {
    }

    public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
        return new ServerSecurityConnectionListener(this, pooledExecutor);
    }

    public static CommonExecutor getPooledExecutor()
    {
        return pooledExecutor;
    }
}
