/*
 * Builds one connector for each connection descriptor of a context group. The class is chosen from
 * the listener type string and, for HTTP, TCP and Tmax, from the descriptor's NIO flag. Each
 * connector is stored by listener id in the returned map, its pool managers go under the same id
 * into the caller's threadPools map, and its management bean is registered at once. Only after
 * every connector exists is init called on each one. Starting the connectors is left to the
 * caller.
 */
package jeus.servlet.connection;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import jeus.management.j2ee.servlet.ContextGroupMo;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.util.ErrorMsgManager;

public class ConnectorFactory {
	/**
	 * Listener types are matched with case-sensitive equals, so the descriptor's type must equal
	 * one of these strings exactly.
	 */
	public final static String HTTP_CONNECTOR = "HttpListener";
	public final static String WEBTOB_CONNECTOR = "WebtobListener";
	public final static String APACHE_CONNECTOR = "ApacheListener";
	public final static String TCP_CONNECTOR = "TCPListener";
	public final static String UDP_CONNECTOR = "UDPListener";
	public final static String AJP13_CONNECTOR = "Ajp13Listener";
	public final static String TMAX_CONNECTOR = "TmaxListener";

	/**
	 * threadPools is written to: each recognized listener id maps to that connector's
	 * ThreadPoolManager array.
	 */
	public static HashMap getConnectors(ContextGroup ctxGroup, ContextGroupDescriptor ctxgrpDesc,
			HashMap threadPools, ContextGroupMo contextGroupMo) throws StartingException {
		HashMap connectors = new HashMap();

		for (Enumeration e = ctxgrpDesc.getConnectionDescriptor().elements(); e.hasMoreElements();) {
			ConnectionDescriptor desc = (ConnectionDescriptor) e.nextElement();
			String id = desc.getListenerId();
			// A null type throws NullPointerException at the first equals below.
			String type = desc.getListenerType();
			Connector conn = null;

			if (type.equals(HTTP_CONNECTOR)) {
				// As for TCP, the NIO implementation only when the descriptor asks for it.
				if (desc.isUseNio()) {
					conn = new NIOHttpConnector(ctxGroup, desc);
				} else {
					conn = new HttpConnector(ctxGroup, desc);
				}
				// A duplicate listener id replaces the earlier connector in both maps, but the
				// earlier connector's bean has already been registered, and that connector is
				// never initialized.
				connectors.put(id, conn);
				threadPools.put(id, conn.getThreadPoolManager());
			} else if (type.equals(WEBTOB_CONNECTOR)) {
				conn = new WebtobConnector(ctxGroup, desc);
				connectors.put(id, conn);
				threadPools.put(id, conn.getThreadPoolManager());
			} else if (type.equals(APACHE_CONNECTOR)) {
				conn = new ApacheConnector(ctxGroup, desc);
				connectors.put(id, conn);
				threadPools.put(id, conn.getThreadPoolManager());
			} else if (type.equals(TCP_CONNECTOR)) {
				if (desc.isUseNio()) {
					conn = new NIOTCPConnector(ctxGroup, desc);
				} else {
					conn = new TCPConnector(ctxGroup, desc);
				}
				connectors.put(id, conn);
				threadPools.put(id, conn.getThreadPoolManager());
			} else if (type.equals(UDP_CONNECTOR)) {
				conn = new UDPConnector(ctxGroup, desc);
				connectors.put(id, conn);
				threadPools.put(id, conn.getThreadPoolManager());
			} else if (type.equals(AJP13_CONNECTOR)) {
				conn = new Ajp13Connector(ctxGroup, desc);
				connectors.put(id, conn);
				threadPools.put(id, conn.getThreadPoolManager());
			} else if (type.equals(TMAX_CONNECTOR)) {
				try {
					// Only the Tmax constructors are caught for IOException here, and the
					// exception is wrapped in a StartingException whose localized message includes
					// the port.
					conn = desc.isUseNio() ? new NIOTmaxConnector(ctxGroup, desc) : new TmaxConnector(ctxGroup, desc);
				} catch (IOException ioe) {
					String msg = ErrorMsgManager.getLocalizedString(2059, new String[] { String.valueOf(desc.getPort()) });
					throw new StartingException(msg, ioe);
				}
				connectors.put(id, conn);
				threadPools.put(id, conn.getThreadPoolManager());
			}

			// An unrecognized type leaves conn null, so that descriptor is skipped without any
			// error.
			if (conn != null)
				conn.registerMBean(contextGroupMo, type);
		}

		// HashMap iteration order is unspecified. A StartingException from one init stops the
		// loop, and the connectors already initialized are not undone here.
		for (Iterator itr = connectors.values().iterator(); itr.hasNext();) {
			Connector connector = (Connector) itr.next();
			connector.init();
		}

		return connectors;
	}
}
