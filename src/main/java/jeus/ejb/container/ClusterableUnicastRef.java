package jeus.ejb.container;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.transaction.TMInfo;
import sun.rmi.server.UnicastRef;
import sun.rmi.transport.LiveRef;

/**
 * The RMI reference of a clustered EJB stub: it knows the reference of the remote object on each
 * server of the cluster and calls one of them; when a server leaves the cluster another one is
 * used. The references of a client are kept by cluster id and EJB id.
 */
public class ClusterableUnicastRef extends UnicastRef {
	private static final long serialVersionUID = 1L;

	private static final Map<String, Map<String, ClusterableUnicastRef>> refs = new ConcurrentHashMap<String, Map<String, ClusterableUnicastRef>>();

	private final String clusterId;
	private final String ejbId;
	/** server name -> (TM info, live ref) */
	private final transient Map<String, Object[]> tuples = new LinkedHashMap<String, Object[]>();
	private transient String currentServer;

	public ClusterableUnicastRef(String clusterId, String ejbId, LiveRef ref) {
		super(ref);
		this.clusterId = clusterId;
		this.ejbId = ejbId;
	}

	public static String getClusterId(String domainId, String clusterName) {
		return domainId + "/" + clusterName;
	}

	/** The reference of a clustered EJB registered in this VM, or null. */
	public static ClusterableUnicastRef getClusterableUnicastRef(String clusterId, String ejbId) {
		Map<String, ClusterableUnicastRef> m = refs.get(clusterId);
		return m == null ? null : m.get(ejbId);
	}

	public static synchronized void register(ClusterableUnicastRef ref) {
		Map<String, ClusterableUnicastRef> m = refs.get(ref.clusterId);
		if (m == null) {
			m = new ConcurrentHashMap<String, ClusterableUnicastRef>();
			refs.put(ref.clusterId, m);
		}
		m.put(ref.ejbId, ref);
	}

	/** Records the reference of the object on a server of the cluster. */
	public synchronized void updateTuple(String serverName, TMInfo tmInfo, LiveRef liveRef) {
		tuples.put(serverName, new Object[] { tmInfo, liveRef });
		if ((currentServer == null || serverName.equals(currentServer)) && liveRef != null) {
			currentServer = serverName;
			this.ref = liveRef;
		}
	}

	/** Forgets a server that left the cluster and moves to another one if it was the current one. */
	public synchronized void removeServer(String serverName) {
		tuples.remove(serverName);
		if (serverName.equals(currentServer)) {
			currentServer = null;
			for (Map.Entry<String, Object[]> e : tuples.entrySet()) {
				if (e.getValue()[1] != null) {
					currentServer = e.getKey();
					this.ref = (LiveRef) e.getValue()[1];
					break;
				}
			}
		}
	}

	public synchronized String getCurrentServer() {
		return currentServer;
	}

	public synchronized TMInfo getTMInfo(String serverName) {
		Object[] t = tuples.get(serverName);
		return t == null ? null : (TMInfo) t[0];
	}

	public String getEjbId() {
		return ejbId;
	}
}
