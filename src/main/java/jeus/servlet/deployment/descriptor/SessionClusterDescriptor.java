package jeus.servlet.deployment.descriptor;

import java.util.Vector;

/**
 * SessionClusterDescriptor is the &lt;session-cluster&gt; setting of the container or of a
 * context group: the routing and sharing flags and the session server of
 * DistributedSessionDescriptor, plus the node list of the clustered (SCP) session managers.
 */
public class SessionClusterDescriptor extends DistributedSessionDescriptor {
	public static final int DEFAULT_SESSION_PORT = 3101;

	private int sessionPort = DEFAULT_SESSION_PORT;
	private int backLog = 50;
	private String contextGroupName;
	/** elements are String[] {host, port} of the other cluster nodes */
	private Vector nodeList = new Vector();
	/** {connect trial count, interval between trials in milliseconds} */
	private int[] connectTrialInfo = new int[] { 3, 1000 };
	private int updateTimeout = 0;

	public SessionClusterDescriptor() {
	}

	/**
	 * The setting of a descriptor made as a plain DistributedSessionDescriptor (by the older
	 * configuration converters); the same object when it already is a SessionClusterDescriptor.
	 */
	public static SessionClusterDescriptor valueOf(DistributedSessionDescriptor desc) {
		if (desc == null || desc instanceof SessionClusterDescriptor)
			return (SessionClusterDescriptor) desc;
		SessionClusterDescriptor copy = new SessionClusterDescriptor();
		copy.setSessionRouting(String.valueOf(desc.isSessionRouting()));
		copy.setSharedSession(String.valueOf(desc.isSharedSession()));
		copy.setSessionServerDescriptor(desc.getSessionServerDescriptor());
		return copy;
	}

	public int getSessionPort() {
		return sessionPort;
	}

	public int getBackLog() {
		return backLog;
	}

	/**
	 * Null means the name of the context group that owns the cluster.
	 */
	public String getContextGroupName() {
		return contextGroupName;
	}

	public Vector getNodeList() {
		return nodeList;
	}

	public int[] getConnectTrialInfo() {
		return connectTrialInfo;
	}

	public int getUpdateTimeout() {
		return updateTimeout;
	}
}
