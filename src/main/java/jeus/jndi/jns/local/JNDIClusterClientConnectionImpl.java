/*
 * Opens and uses a socket to one JNDI cluster server through an endpoint shared by all instances,
 * and sends request messages that block until a reply arrives. A static map links each target
 * server to its cluster client, so the endpoint's listener factory can find the client when a
 * socket is created for that server. Callers construct an instance, call openConnection, then
 * sendMessage; closeConnection destroys the stream and drops the map entry.
 */
package jeus.jndi.jns.local;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import jeus.io.helper.IOComponentCreator;
import jeus.jndi.io.JndiContentHandlerCreator;
import jeus.jndi.jns.common.Message;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.MsgSync;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.util.IOUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNDIRemoteClient;
import jeus.util.properties.JeusClusteringProperties;
import jeus.util.properties.JeusJNDIProperties;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * It is a session class between JNSLocal Cluster Client and JNDI Client.
 */
public class JNDIClusterClientConnectionImpl implements JNDIClientConnection {
	/**
	 * Built once when the class loads; stays null if construction failed.
	 */
	private static Endpoint connector;
	/**
	 * Kept so openConnection can report the cause of a failed endpoint setup.
	 */
	private static IOException connectorInitFailure;

	private SocketStream socketStream;
	
	/**
	 * Shared by every instance; a second connection to the same server replaces the first entry,
	 * and closing either one removes it.
	 */
	private static Map<SocketID, JNDIClusterClient> jndiClusterClientMap = new ConcurrentHashMap<>();

	private int connectTimeout;
	private int socketReadTimeout;
	
	/** The server this connection targets. */
	private NodeInfo serverID;

	private static final JeusLogger logger = JNDIRemoteClient.getLogger();

	static {
		SSLConfig sslConfig = IOUtil.getSSLConfigForClient();
		String name = "JNSLocal-Cluster";
		try {
			connector = new Endpoint(name,
					new IOComponentCreator(1, "IO-" + name),
					new NoListenID(),
					new JndiContentHandlerCreator(),
					new ConnectionListenerFactory() {
						@Override
						public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
                            // Looks up the client by the socket's id, so the entry must be in the
                            // map before the socket is created.
                            JNDIClusterClient jndiClusterClient = jndiClusterClientMap.get(socketID);
							return new JNDIClusterClientConnectionListener(jndiClusterClient);
						}
					}, sslConfig);
		} catch (IOException e) {
			connectorInitFailure = e;
			e.printStackTrace();
		}
	}
	
	public JNDIClusterClientConnectionImpl(JNDIClusterClient jndiClusterClient, int connectTimeout, int socketReadTimeout, NodeInfo serverID) {
		this.connectTimeout = connectTimeout;
		this.socketReadTimeout = socketReadTimeout;
		this.serverID = serverID;
		// Registered here, before openConnection, so the listener factory can already find this
		// client when the socket is made.
		jndiClusterClientMap.put(serverID, jndiClusterClient);
	}

	@Override
	public void openConnection() throws ConnectorException {
		// Fails every open, wrapping the stored IOException, when the static setup did not produce
		// an endpoint.
		if (connector == null) {
			throw new ConnectorException("The JNSLocal-Cluster endpoint could not be created.", connectorInitFailure);
		}
		// Retries use the clustering retry count; the two timeouts come from the constructor.
		socketStream = connector.getSocketStream(
				serverID,
				JeusClusteringProperties.TERMINAL_CLUSTERING_RETRY_COUNT,
				2,
				connectTimeout,
				socketReadTimeout);
	}

	@Override
	public Message sendMessage(Message req) throws NamingException {
		// Waits for the reply up to the JNDI wait timeout.
		MsgSync sync = new MsgSync(JeusJNDIProperties.JNDI_WAIT_TIME_OUT);
				
		try {
			// Also true when openConnection was never called, because socketStream is then null.
			if(isConnectionClosed()) {
				// socketStream closed Exception
				throw new IOException("The JNSLocal connection has been closed.");
			}

			socketStream.write(req, sync);

			Object obj = null;
			try {
				// Blocks up to the JNDI wait timeout for the reply paired with this request.
				obj = sync.waitReply();
				return (Message)obj;
			} catch(ClassCastException npe) {
				if(obj != null) {
					if(logger.isLoggable(JeusMessage_JNDIRemoteClient._141_LEVEL)) {
						logger.log(JeusMessage_JNDIRemoteClient._141_LEVEL
								, JeusMessage_JNDIRemoteClient._141
								, new Object[] {obj, obj.getClass(), obj.getClass().getClassLoader()});
					}
				} else {
					if(logger.isLoggable(JeusMessage_JNDIRemoteClient._142_LEVEL)) {
						logger.log(JeusMessage_JNDIRemoteClient._142_LEVEL
								, JeusMessage_JNDIRemoteClient._142);
					}
				}
				npe.printStackTrace();
				// Rethrown as a runtime exception, so the outer catch of Exception handles it and
				// a failure reply is returned.
				throw npe;
			}
		} catch(NullPointerException npe) {
			//Check for cases where JNDIService has already been stopped.	
			logger.log(JeusMessage_JNDIRemoteClient._143_LEVEL, JeusMessage_JNDIRemoteClient._143, npe);
			// Caught before the general handler, so a null pointer here becomes a NamingException
			// instead of a failure reply.
			throw new NamingException("The service has already been stopped.");

		} catch(Exception e) {
			if(logger.isLoggable(JeusMessage_JNDIRemoteClient._144_LEVEL)) {
				logger.log(JeusMessage_JNDIRemoteClient._144_LEVEL, JeusMessage_JNDIRemoteClient._144, e);
			}

			if(logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
				logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74, new Object[] {"an exception occurred while sending."});
			}

//			Closes the client of this server and returns a failure reply.
			JNDIClusterClient jndiClusterClient = jndiClusterClientMap.get(serverID);
			// The client may already be gone from the map if the connection was closed earlier.
			if(jndiClusterClient != null) {
				jndiClusterClient.close();
			}

			// Failures are returned as a reply with code 402 that carries the exception, not
			// thrown to the caller.
			return new Message(402, null, e, null);
		}
	}

	@Override
	public void closeConnection() {
		if(socketStream != null) {
			socketStream.destroy();
		}
		jndiClusterClientMap.remove(serverID);
	}

	@Override
	public boolean isConnectionClosed() {
		return socketStream == null || socketStream.isClosed();
	}

	public String toString() {
		return super.toString() +
		(serverID != null ? ", serverID=" + serverID.toString() : "");
	}
}
