/*
 * Tracks, for the domain administration server, the set of servers in the domain and the last
 * known state of each. A concurrent map holds the states. Group membership events, the states
 * servers report through changeServerState, and explicit addServer and removeServer calls all
 * write to it. Server and cluster names come from the runtime domain descriptor when one is
 * loaded, else from the descriptor given to initialize, plus any names added at runtime. All state
 * is static, so initialize is meant to run once, before the listener can be of use.
 */
package jeus.server.admin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.transport.unification.UnifiedTransportServerInfo;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.ClusterType;

/**
 * The domain administration server's view of the servers of the domain: which exist, which
 * cluster each belongs to, and the state each is in. The administration server reports its own
 * state; the others are followed through the domain's group (join: RUNNING, planned leave:
 * SHUTDOWN, failure: FAILED) and through the states they report.
 */
public class ManagedServerManager {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.server");

	/**
	 * Holds only servers that have been seen or added; a server that is missing from it is
	 * resolved by getServerState.
	 */
	private static final Map<String, ManagedServerState> states = new ConcurrentHashMap<String, ManagedServerState>();
	/**
	 * Keeps insertion order, so added servers are listed after the descriptor's servers, in the
	 * order they were added.
	 */
	private static final Set<String> addedServers = java.util.Collections.synchronizedSet(new LinkedHashSet<String>());
	private static volatile JEUSDomainDescriptor domainDescriptor;
	private static volatile String adminServerName;

	private static final MembershipListener membershipListener = new MembershipListener() {
		public String getComponentName() {
			return ManagedServerManager.class.getSimpleName();
		}

		public boolean ignoreLoopback() {
			return true;
		}

		public void processJoin(JoinNotification notification) {
			changeServerState(notification.getMemberToken(), ManagedServerState.RUNNING);
		}

		public void processPlannedShutdown(PlannedShutdownNotification notification) {
			changeServerState(notification.getMemberToken(), ManagedServerState.SHUTDOWN);
		}

		public void processFailure(FailureNotification notification) {
			changeServerState(notification.getMemberToken(), ManagedServerState.FAILED);
		}
	};

	/**
	 * Registers the listener before reading the current members. A member that joins in between is
	 * still recorded, by the join event or by the snapshot. Without a domain GMS no membership
	 * events arrive, and states change only through the static calls.
	 */
	public static void initialize(Server adminServer, JEUSDomainDescriptor domainDesc) {
		domainDescriptor = domainDesc;
		adminServerName = adminServer.getServerName();
		JeusGMS gms = JEUSGroupManagementService.getJeusDomainGMS();
		if (gms != null) {
			gms.registerListener(membershipListener);
			for (String member : gms.getCurrentCoreMembers()) {
				// The administration server is left out, because it reports its own state.
				if (!member.equals(adminServerName))
					states.put(member, ManagedServerState.RUNNING);
			}
		}
	}

	private static JEUSDomainDescriptor descriptor() {
		// With no current domain (or before any runtime descriptor is loaded), the descriptor
		// saved by initialize is used; it is null before initialize runs.
		if (JeusEnvironment.currentDomain() == null)
			return domainDescriptor;
		JEUSDomainDescriptor runtime = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
		return runtime != null ? runtime : domainDescriptor;
	}

	public static void changeServerState(String serverName, ManagedServerState state) {
		if (serverName == null || state == null)
			return;
		// put returns the previous state (null the first time), so the FINE log fires only on a
		// real change, for example RUNNING -> FAILED.
		ManagedServerState old = states.put(serverName, state);
		if (old != state && logger.isLoggable(java.util.logging.Level.FINE))
			logger.fine("server " + serverName + " : " + old + " -> " + state);
	}

	/** The state named as JeusServerState names it; UNKNOWN for any other name. */
	public static ManagedServerState changeStringToManagedServerState(String state) {
		// valueOf is case-sensitive and throws on a null or an unknown name. For example,
		// "RUNNING" gives RUNNING, but "running" or null gives UNKNOWN.
		try {
			return ManagedServerState.valueOf(state);
		} catch (RuntimeException e) {
			return ManagedServerState.UNKNOWN;
		}
	}

	public static void addServer(String serverName) {
		addedServers.add(serverName);
		// An existing state is kept, so adding a server that has already joined leaves it RUNNING.
		if (!states.containsKey(serverName))
			states.put(serverName, ManagedServerState.SHUTDOWN);
	}

	public static void removeServer(String serverName) {
		addedServers.remove(serverName);
		// If the descriptor still lists the server, getServerState then reports SHUTDOWN for it,
		// not UNKNOWN.
		states.remove(serverName);
	}

	/** The state of the server; SHUTDOWN for a server of the domain not seen yet, UNKNOWN for no such server. */
	public static ManagedServerState getServerState(String serverName) {
		ManagedServerState state = serverName == null ? null : states.get(serverName);
		if (state != null)
			return state;
		// A known name that has no recorded state counts as shut down; a name found neither in the
		// descriptor nor among the added servers is UNKNOWN.
		return allServerNamesInDomain().contains(serverName) ? ManagedServerState.SHUTDOWN : ManagedServerState.UNKNOWN;
	}

	public static boolean isRunning(String serverName) {
		return getServerState(serverName).isRunning();
	}

	public static boolean isServiceUp(String serverName) {
		return getServerState(serverName).isServiceUp();
	}

	public static String getClusterName(String serverName) {
		JEUSDomainDescriptor desc = descriptor();
		if (desc == null)
			return null;
		ClusterType cluster = desc.getClusterTypeOf(serverName);
		return cluster == null ? null : cluster.getName();
	}

	public static List<String> allServerNamesInDomain() {
		Set<String> names = new LinkedHashSet<String>();
		JEUSDomainDescriptor desc = descriptor();
		if (desc != null)
			names.addAll(desc.getAllServerNames());
		names.addAll(addedServers);
		// The LinkedHashSet drops a name that is both configured and added, while keeping the
		// descriptor's order first.
		return new ArrayList<String>(names);
	}

	public static List<String> aliveServerNamesInDomain() {
		List<String> alive = new ArrayList<String>();
		for (String name : allServerNamesInDomain()) {
			// Counts every state in which the service is up (STANDBY, RESUMING, RUNNING,
			// SUSPENDING, SUSPENDED), not only RUNNING.
			if (isServiceUp(name))
				alive.add(name);
		}
		return alive;
	}

	public static Collection<String> allClusterNamesInDomain() {
		JEUSDomainDescriptor desc = descriptor();
		return desc == null ? new ArrayList<String>() : new ArrayList<String>(desc.getAllClusterNames());
	}

	public static List<String> allServerNamesInCluster(String clusterName) {
		JEUSDomainDescriptor desc = descriptor();
		return desc == null ? new ArrayList<String>() : new ArrayList<String>(desc.getServerNamesFromClusterName(clusterName));
	}

	public static Set<String> aliveServerNamesInCluster(String clusterName) {
		Set<String> alive = new LinkedHashSet<String>();
		for (String name : allServerNamesInCluster(clusterName)) {
			if (isServiceUp(name))
				alive.add(name);
		}
		return alive;
	}

	/** The listeners of a server, one "name=host:port (io, secure)" line each. */
	public static String getPortInfoResult(Collection<UnifiedTransportServerInfo> listenerInfos) {
		// For example, a listener "base" on host "node1" at port 9736 with secure set gives
		// "base=node1:9736 (<io type>, secure)" and a newline. An empty collection gives an empty
		// string.
		StringBuilder sb = new StringBuilder();
		for (UnifiedTransportServerInfo info : listenerInfos) {
			sb.append(info.getName()).append('=').append(info.getHostName()).append(':').append(info.getPort())
					.append(" (").append(info.getIoType()).append(info.isSecure() ? ", secure" : "").append(")\n");
		}
		return sb.toString();
	}
}
