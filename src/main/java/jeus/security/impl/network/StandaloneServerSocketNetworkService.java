/*
 * Server-side security network service: on creation it reads the NIO flag and the threadpool
 * property, builds a static thread pool and exports an Endpoint named ServerSecurity. The endpoint
 * listens on the SSL port when JeusSecurityProperties.USE_SSL is set, and on the base security
 * port otherwise. Because this object is the endpoint's ConnectionListenerFactory, each connection
 * gets a ServerSecurityConnectionListener that runs work on that pool, and loginSubject logs in
 * the subject carried by a message.
 */
package jeus.security.impl.network;

import java.net.Socket;

import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.impl.NodeInfo;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.ServiceException;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.util.message.JeusMessage_Security;
import jeus.util.properties.JeusSecurityProperties;
import jeus.util.EnvironmentCall;
import jeus.util.PooledExecutorFactory;
import jeus.util.CommonExecutor;
import jeus.util.logging.JeusLogger;

public class StandaloneServerSocketNetworkService extends AbstractNetworkService implements ConnectionListenerFactory
{
	private boolean enableNIO = true;
	private static final String THREAD_NAME_PREFIX = "SecurityNetworkService";

	private int threadPoolMinSize = 10;
	private int threadPoolMaxSize = 20;
	private long threadPoolResizePeriod = 60000;

	/**
	 * Static, so the pool from the latest doCreate is shared by every instance and returned by
	 * getPooledExecutor.
	 */
	private static CommonExecutor pooledExecutor;

	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");

	protected void doCreate() throws ServiceException {
		Environment localEnv = SecurityInstaller.getEnvironment();
		enableNIO = localEnv.enableNIO;
		if (logger.isLoggable(JeusMessage_Security._5_LEVEL)) {
			logger.log(JeusMessage_Security._5_LEVEL, JeusMessage_Security._5, String.valueOf(enableNIO));
		}
		
		// The threadpool property sets the pool maximum; a missing, empty, zero or negative value
		// gives 5, so "0" becomes 5 and "12" stays 12. A non-numeric value makes parseInt throw
		// NumberFormatException outside the try, so it is not wrapped in a ServiceException.
		String poolsize = getProperty("threadpool");

		if (poolsize != null && !poolsize.equals("")) {
			threadPoolMaxSize = Integer.parseInt(poolsize);
		} else {
			threadPoolMaxSize = 5;
		}

		if (threadPoolMaxSize <= 0) {
			threadPoolMaxSize = 5;
		}

		try {
			pooledExecutor = PooledExecutorFactory.createPooledExecutor(THREAD_NAME_PREFIX, threadPoolMaxSize);
			NodeInfo nodeInfo;
			SSLContext sslContext;
			
			// With SSL, the NodeInfo carries the SSL port and no security ID; without SSL, it
			// carries the Environment's base security port and the security ID, and no SSL context
			// is passed.
			if(JeusSecurityProperties.USE_SSL) {
				nodeInfo = new NodeInfo(EnvironmentCall.getLocalFullHostName(), EnvironmentCall.getSecuritySSLPort(), 0);
				sslContext = EnvironmentCall.getSecuritySSLContext(JeusSecurityProperties.USE_SSL);
			} else {
				nodeInfo = new NodeInfo(EnvironmentCall.getLocalFullHostName(), localEnv.baseSecurityPort, EnvironmentCall.getSecurityID(), 0);
				sslContext = null;
			}
			// export starts accepting, and the endpoint then calls createConnectionListener on
			// this object for each connection; any failure here is wrapped in a ServiceException.
			endpoint = new Endpoint("ServerSecurity", EnvironmentCall.getSecurityIOComponent("ServerSecurity", 0, enableNIO), nodeInfo, new ContentHandlerCreator(), this, sslContext);
			endpoint.export();
		} catch (Exception e) {
			throw new ServiceException("Failed to create ServerSocketNetworkService: unexpected exception occured", e);
		}
	}

	public void doRegisterMBean(ObjectName parent) {} 
	
	public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
		// The socket and socketID are not used; every listener shares this service and the static
		// pool.
		return new ServerSecurityConnectionListener(this, pooledExecutor);
	}//end createConnectionListener

	public static CommonExecutor getPooledExecutor() {
		return pooledExecutor;
	}//end getPooledExecuter

	protected boolean loginSubject(NetworkMessage message, boolean loggedIn) throws ServiceException, jeus.security.base.SecurityException {
		// The incoming loggedIn value is ignored; true is returned whenever LoginService.login
		// returns without throwing.
		LoginService.login(message.getSubject());
		loggedIn = true;
		return loggedIn;
	}//end loginSubject

	protected Object processException(Exception e) {
		// After its trace is written to standard error, the exception object itself is returned as
		// the result.
		e.printStackTrace();
		return e;
	}//end processException
}
