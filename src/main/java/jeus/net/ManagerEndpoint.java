/*
 * Endpoint that uses a ManagerConnectionManager and reconnects to nodes reported as resurrected.
 * export adds it to JeusServer.resurrectEventListeners and unexport removes it, so it receives
 * resurrection events between those calls. The callback resolves the node's host and port, builds
 * a NodeInfo and asks the connector to connect when the local node needs that connection.
 * addListener and removeListener forward to the connection manager.
 */
package jeus.net;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.helper.JeusIOComponentCreator;
import jeus.jndi.jns.server.repository.ListenerProxy;
import jeus.net.impl.ClusterInfo;
import jeus.net.impl.ManagerConnectionManager;
import jeus.net.impl.NodeInfo;
import jeus.server.JeusServer;
import jeus.server.ResurrectionEventListener;
import jeus.util.JeusPort;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSServer;

public class ManagerEndpoint extends Endpoint implements ResurrectionEventListener {
	private static final ClusterInfo clusterInfo = JeusServer.clusterInfo;
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.net.star");
	private Object piggybackDataForConnect;

	public ManagerEndpoint(String name, boolean isNonblocking, SocketID mySocketID,
						   StreamContentHandlerCreator contentHandlerCreator, ConnectionListenerFactory listenerFactory,
						   SSLContext sslContext, Object piggybackDataForConnect) {
		// Nonblocking endpoints share the default IO creator, while blocking ones get their own
		// creator named IO- plus the endpoint name.
		super(name, isNonblocking ? JeusIOComponentCreator.DEFAULT_CREATOR :
				JeusIOComponentCreator.createBlockingCreator("IO-" + name, 0),
				mySocketID, contentHandlerCreator, listenerFactory, sslContext);
		this.piggybackDataForConnect = piggybackDataForConnect;
	}

	public void export() throws IOException, ConnectorException {
		super.export();

		// Added only after super.export returns, so a failed export leaves no listener registered.
		JeusServer.resurrectEventListeners.add(this);

		if (logger.isLoggable(JeusMessage_JNSServer._22_LEVEL)) {
			logger.log(JeusMessage_JNSServer._22_LEVEL, JeusMessage_JNSServer._22);
		}
	}
	protected void createConnectionManager(SocketID mySocketID) {
		// addListener and removeListener cast connectionManager to ManagerConnectionManager, so
		// they depend on this override.
		connectionManager = new ManagerConnectionManager(mySocketID);
	}

	/**
	 * @see Endpoint#unexport()
	 *
	 */
	public void unexport() {

		if (logger.isLoggable(JeusMessage_JNSServer._23_LEVEL)) {
			logger.log(JeusMessage_JNSServer._23_LEVEL, JeusMessage_JNSServer._23);
		}
		// Deregistered before super.unexport, so the endpoint stops receiving resurrection events
		// before its transport is torn down.
		JeusServer.resurrectEventListeners.remove(this);


		if (logger.isLoggable(JeusMessage_JNSServer._24_LEVEL)) {
			logger.log(JeusMessage_JNSServer._24_LEVEL, JeusMessage_JNSServer._24);
		}
		super.unexport();
	}

	/**
	 * @see jeus.server.ResurrectionEventListener#resurrectionEventOccurred(String)
	 */
	public void resurrectionEventOccurred(String nodeName) {
		if (logger.isLoggable(JeusMessage_JNSServer._205_LEVEL)) {
			logger.log(JeusMessage_JNSServer._205_LEVEL, JeusMessage_JNSServer._205, nodeName);
		}

		// resolve host and port of the resurrected node
		String realnode = VirtualDNS.getRealNodeName(nodeName);
		// A name like host:9000 gives node host and port 9000, and host alone gives
		// JeusPort.JeusBase. A non-numeric port makes parseInt throw NumberFormatException out of
		// this method.
		int idx = realnode.indexOf(":");
		final String node;
		final int port;
		if (idx == -1) {
			node = realnode;
			port = JeusPort.JeusBase;
		} else {
			node = realnode.substring(0, idx);
			port = Integer.parseInt(realnode.substring(idx+1));
		}
		NodeInfo nodeInfo = null;
		// With an SSL context, the NodeInfo is built without the virtual ID of mySocketID.
		if(sslContext != null){
			nodeInfo = new NodeInfo(node, port, mySocketID.getConnectionType());
		} else {
			nodeInfo = new NodeInfo(node, port, mySocketID.getVirtualID(), mySocketID.getConnectionType());
		}
		// if need to connect with the resurrected node
		if (clusterInfo.getLocalNode().needConnect(nodeInfo)) {
			if (logger.isLoggable(JeusMessage_JNSServer._31_LEVEL)) {
				logger.log(JeusMessage_JNSServer._31_LEVEL, JeusMessage_JNSServer._31, nodeInfo.toString());
			}

			try {
				// A failed connect is only logged, so the callback returns normally.
				connector.tryToConnect(nodeInfo, 5, piggybackDataForConnect, 0, 0);
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_JNSServer._32_LEVEL)) {
					logger.log(JeusMessage_JNSServer._32_LEVEL, JeusMessage_JNSServer._32, nodeInfo.toString());
				}
			}
		}
	}

	public void addListener(ListenerProxy listener) {
		((ManagerConnectionManager) connectionManager).addListener(listener);
	}

	public void removeListener(SocketID socketID, String id) {
		((ManagerConnectionManager) connectionManager).removeListener(socketID, id);
	}
}
