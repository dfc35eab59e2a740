/*
 * Server side of the central session channel. init builds and exports a network endpoint that
 * accepts connections, and the acceptor itself is the factory that gives each connection a
 * SessionManagerAcceptorConnectionListener. Those listeners hand received byte arrays to handle,
 * which tags each one with a fresh handler id, records the id in serviceHandlers and forwards the
 * message to the single shared ServiceHandler. init must run before connections arrive, because
 * the thread pool and ServiceHandler it creates are what every new listener receives. destroy
 * unexports the endpoint and tears down the handler.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.io.protocol.ssl.SSLConfig;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.server.JeusEnvironment;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.central.CentralConstants;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;
import jeus.util.properties.JeusNetProperties;

public class SessionServerAcceptor implements ConnectionListenerFactory {
	private final static JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;
	private boolean running = true;
	/**
	 * Handler ids in use, each stored as both key and value; filled by handle, emptied by
	 * removeHandler and set to null by destroy.
	 */
	private Hashtable serviceHandlers = new Hashtable();
	private int counter = 0;
	private Endpoint endpoint = null;
	protected static final Object[] connectPiggybackData = new Object[0];
	NodeInfo nodeInfo = null;
	private int reservedThreadNum;
	boolean isNonBlocking = true;
	private boolean isSSL = CentralConstants.SESSION_GLOBAL_USE_SSL;	
	private ManagedThreadPool managedThreadPool;
	private ServiceHandler serviceHandler = null;

	public SessionServerAcceptor(int reservedThreadNum, boolean isNio) {
		this.reservedThreadNum = reservedThreadNum;
		this.isNonBlocking = isNio;		
	}

	public Hashtable getHandlers() {
		return this.serviceHandlers;
	}

	public void init(String hostname, int virtualPort, J2EEManagedObject parent)
			throws IOException, InstanceAlreadyExistsException {
		this.serviceHandler = new ServiceHandler(this);
		// A positive count gets a reserved pool of that many threads; zero or below falls back to
		// the shared system pool.
		if (reservedThreadNum > 0) {
			this.managedThreadPool = ManagedThreadPoolFactory.getReservedThreadPool(
				"C-Session", reservedThreadNum);
		} else {
			this.managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
		}
		String name = "SessionManagerAcceptor";
		// With SSL the node uses the virtual port directly; without SSL it uses the server's
		// listen port and passes the virtual port as a string.
		if (isSSL)
			this.nodeInfo = new NodeInfo(hostname, virtualPort);
		else
			this.nodeInfo = new NodeInfo(hostname, JeusEnvironment
					.getListenPort(), String.valueOf(virtualPort));

		SSLConfig sslConfig = JeusEnvironment.currentServerContext()
				.getSSLConfig();

		if (sslConfig != null) {
			// The server context's SSL config is cloned before it is switched to client mode, so
			// the shared config stays unchanged.
			sslConfig = (SSLConfig) sslConfig.clone();
			sslConfig.setUseClientMode(true);
		}

		// IO component type 1 is non-blocking, 2 is blocking
		this.endpoint = new Endpoint(name, (isNonBlocking ? new IOComponentCreator(
				1, "IO-" + name,
				JeusNetProperties.WRITE_REPEAT_COUNT,
				CentralConstants.WRITE_BUFFER_LIMIT_BYTE,
				CentralConstants.WRITE_BUFFER_RESTART_BYTE)
				: new IOComponentCreator(2, "IO-"
						+ name)), nodeInfo,
				new ContentHandlerCreator(), this, isSSL ? sslConfig : null);

		this.endpoint.export();
		this.running = true;
	}

	public void destroy() {
		this.running = false;

		// serviceHandlers ends up null, which is why removeHandler checks it for null.
		if (this.serviceHandlers != null) {
			this.serviceHandlers.clear();
			this.serviceHandlers = null;
		}
		if (this.endpoint != null) {
			nodeInfo = null;
			this.endpoint.unexport();
			this.endpoint = null;
		}
		if (this.serviceHandler != null) {
			this.serviceHandler.destroy();
			this.serviceHandler = null;
		}
	}

	public void handle(Object message, SocketStream sockStream) {
		// After destroy, running is false, so messages are dropped silently rather than reaching
		// the null handler map.
		if (this.running) {
			if (message != null && message instanceof byte[]
					&& sockStream != null) {
				String handlerId;
				synchronized (this) {
					this.counter++;
					// The counter wraps from 65535 to 0, so ids run from ServiceHandler-1 up to
					// ServiceHandler-65535 and then restart at ServiceHandler-0; a reused id
					// overwrites its own entry in the Hashtable.
					if (this.counter > 65535)
						this.counter = 0;
					handlerId = "ServiceHandler-" + this.counter;
				}
				this.serviceHandlers.put(handlerId, handlerId);
				this.serviceHandler.receivePacket((byte[]) message, sockStream,
						handlerId);
			} else {
				if(logger.isLoggable(JeusMessage_Session2._22081_LEVEL)) 
					logger.log(JeusMessage_Session2._22081_LEVEL, JeusMessage_Session2._22081, new Exception("Handling the message failed."));				
			}
		}
	}

	public void removeHandler(String name) {
		if (this.serviceHandlers != null) {
			this.serviceHandlers.remove(name);
		}
	}

	/**
	 * Called by the endpoint for each connection; every listener shares this acceptor's pool and
	 * ServiceHandler.
	 */
	public ConnectionListener createConnectionListener(Socket socket, 
		SocketID socketID) {		
		return new SessionManagerAcceptorConnectionListener(this,
				managedThreadPool, serviceHandler);
	}
}
