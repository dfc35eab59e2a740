/*
 * Abstract base for listeners that accept client connections for a context group. The two-argument
 * constructor copies the listener settings from a ConnectionDescriptor into protected fields, and
 * subclasses read those fields. Subclasses supply the thread pools, the lifecycle (init,
 * startConnector, run, destroy) and the pool statistics. registerMBean creates a listener
 * management bean under the context group's bean, then registers every thread pool manager under
 * that listener bean while logged in as the code subject. createSSLServerSocket builds an SSL
 * listening socket from the descriptor's key, trust and cipher settings, for subclasses that run
 * in secure mode.
 */
package jeus.servlet.connection;

import java.util.Vector;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import jeus.management.j2ee.servlet.ContextGroupMo;
import jeus.management.j2ee.servlet.WebListenerMo;
import jeus.security.base.ServiceException;
import jeus.security.spi.LoginService;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;
import jeus.util.Logger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer1;

public abstract class Connector implements Runnable {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.connection");

	protected ConnectionDescriptor connDesc;
	protected String listenerId = null;
	protected String listenerType = null;
	/**
	 * These defaults matter only for instances built with the no-argument constructor, because
	 * initParameters overwrites every one of them from the descriptor.
	 */
	protected int port = 8080;
	protected int backlog = 50;
	protected String webServerAddress = "127.0.0.1";
	protected boolean accessControl = false;
	protected Vector allowedServers = null;

	protected ContextGroup contextGroup = null;
	protected WebListenerMo webListenerMo;

	/**
	 * connDesc stays null here until initParameters runs, and getListenerId and
	 * createSSLServerSocket both read it.
	 */
	Connector() {
	}

	Connector(ContextGroup ctxGroup, ConnectionDescriptor desc) {
		this.contextGroup = ctxGroup;
		// initParameters is protected, so a subclass override runs here before that subclass's own
		// field initializers have run.
		initParameters(desc);
	}

	protected void initParameters(ConnectionDescriptor desc) {
		connDesc = desc;
		listenerId = connDesc.getListenerId();
		listenerType = connDesc.getListenerType();
		port = connDesc.getPort();
		backlog = connDesc.getBacklog();
		webServerAddress = connDesc.getWebServerAddress();
		accessControl = connDesc.isAccessControl();
		allowedServers = connDesc.getAllowedServers();
	}

	public String getListenerId() {
		// Reads the descriptor rather than the cached listenerId field, which registerMBean uses,
		// so the two agree only while the descriptor returns the same id.
		return connDesc.getListenerId();
	}

	public String getListenerType() {
		return listenerType;
	}

	public String getWebServerAddress() {
		return webServerAddress;
	}

	public int getPort() {
		return port;
	}

	public ConnectionDescriptor getConnectionDescriptor() {
		return connDesc;
	}

	public abstract ThreadPoolManager[] getThreadPoolManager();

	public abstract void init() throws StartingException;

	public abstract void startConnector() throws StartingException;

	public abstract void run();

	public abstract void destroy(SimpleTimer timer);

	protected abstract int[] getThreadInfo();

	public void registerMBean(ContextGroupMo contextGroupMo, String _type) {

		// Without a context group bean nothing is registered, not even the thread pools, and
		// webListenerMo stays null.
		if (contextGroupMo == null) {
			return;
		}

		try {
			webListenerMo = (WebListenerMo) WebListenerMo.createMBean(listenerId, contextGroupMo.getObjectName(), this,
					_type);
			webListenerMo.start();
		} catch (Exception e) {
			Logger.directLog(e);
		}

		registerPoolManagerMBean();
	}

	public void registerPoolManagerMBean() {
		try {
			// Pool beans are registered under the code subject's login, and the finally block logs
			// out whether or not registration succeeded. Security and service failures are
			// printed, not propagated.
			LoginService.loginCodeSubject();
			ThreadPoolManager[] thPoolMgrs;
			if ((thPoolMgrs = getThreadPoolManager()) == null) {
				return;
			}
			for (int i = 0; i < thPoolMgrs.length; i++) {
				ThreadPoolManager thPoolMgr = thPoolMgrs[i];
				thPoolMgr.registerMBean(webListenerMo);
			}
		} catch (jeus.security.base.SecurityException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		} finally {
			try {
				LoginService.logout();
			} catch (jeus.security.base.SecurityException e) {
				e.printStackTrace();
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
	}

	public WebListenerMo getMBean() {
		return webListenerMo;
	}

	public void unregisterMBean() {
		// Does nothing when registerMBean never created a bean. The field is not cleared, so a
		// second call reaches destroyMBean again.
		if (webListenerMo != null) {
			webListenerMo.destroyMBean();
		}
	}

	/**
	 * The port argument is used rather than the port field, so a caller may bind another port,
	 * while backlog always comes from the field.
	 */
	public ServerSocket createSSLServerSocket(int port) throws IOException {

		SSLSupport sslSupport = new SSLSupport(connDesc);
		SSLServerSocketFactory ssf = sslSupport.getSSLServerSocketFactory();

		/*********************************************
		 * Server Trust Certificate Setting *
		 *********************************************/
		if (logger.isLoggable(JeusMessage_WebContainer1._2066_LEVEL)) {
			logger.log(JeusMessage_WebContainer1._2066_LEVEL, JeusMessage_WebContainer1._2066,
					new Object[] { listenerId, connDesc.getKeyStoreFile() });
		}

		if (connDesc.isClientAuth()) {
			if (logger.isLoggable(JeusMessage_WebContainer1._2067_LEVEL)) {
				logger.log(JeusMessage_WebContainer1._2067_LEVEL, JeusMessage_WebContainer1._2067,
						new Object[] { listenerId, connDesc.getTrustStoreFile() });
			}
		}

		try {
			SSLServerSocket sslServerSocket = (SSLServerSocket) ssf.createServerSocket(port,
					backlog);

			List list = connDesc.getCipherSuites();
			// A null or empty cipher list leaves the factory's default suites enabled.
			if (list != null && list.size() > 0) {
				sslServerSocket.setEnabledCipherSuites((String[]) list.toArray(new String[list.size()]));
			}

			// When client auth is required, a handshake without a client certificate fails.
			// Otherwise client certificates are not requested.
			if (connDesc.isClientAuth())
				sslServerSocket.setNeedClientAuth(true);
			else
				sslServerSocket.setWantClientAuth(false);

			return ((ServerSocket) sslServerSocket);
		} catch (Throwable ex) {
			// Every failure, including an IOException from binding, becomes an unchecked
			// RuntimeException that carries only the message text, not the original exception as
			// its cause.
			throw new RuntimeException(ex.getMessage());
		}
	}
}
