/*
 * Wraps one Shoal GroupManagementService that start creates and stop shuts down; gms is null while
 * stopped, and most methods read it once into a local so a concurrent stop cannot change it
 * halfway through. Shoal calls processNotification on its own threads. Joins and leaves pass
 * through the joined map, which holds one entry per live member, so each member's join and leave
 * are told once. Messages go straight to deliver. Each listener is kept as a Registration with an
 * optional cluster and hears only of members whose CLUSTER detail matches; SubGroup views reuse
 * members, broadcast and registerListener with their cluster name.
 */
package jeus.gms.shoal;

import java.io.IOException;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureNotificationSignal;
import com.sun.enterprise.ee.cms.core.GMSConstants;
import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.core.GMSFactory;
import com.sun.enterprise.ee.cms.core.GroupManagementService;
import com.sun.enterprise.ee.cms.core.JoinNotificationSignal;
import com.sun.enterprise.ee.cms.core.MessageSignal;
import com.sun.enterprise.ee.cms.core.PlannedShutdownSignal;
import com.sun.enterprise.ee.cms.core.Signal;
import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisementImpl;
import com.sun.enterprise.ee.cms.impl.client.FailureNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.JoinNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.MessageActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.PlannedShutdownActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.common.GroupManagementServiceImpl;

import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.GMSListener;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.MessageNotification;
import jeus.gms.listener.OrderedMessageListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.net.impl.NodeInfo;
import jeus.server.lifecycle.LifeCycle;
import jeus.util.JeusPort;
import jeus.util.logging.JeusLogger;

/**
 * The group of the servers of a domain, a Shoal GMS group: this member joins it as a core member
 * and Shoal's join, planned shutdown, failure and message signals become the jeus.gms.listener
 * notifications. The member details carry the cluster of the member, the address its server
 * listens at and its process id; a member's advertisement is a Shoal SystemAdvertisement whose id
 * holds that NodeInfo.
 * <p>
 * The properties go to Shoal as they are (ServiceProviderConfigurationKeys: MULTICASTADDRESS,
 * MULTICASTPORT, FAILURE_DETECTION_TIMEOUT, BIND_INTERFACE_ADDRESS, VIRTUAL_MULTICAST_URI_LIST,
 * ...); SERVER_HOST and SERVER_PORT say where the member's server listens. On JDK 9 and later
 * Shoal's transport needs the JVM option --add-opens java.base/java.io=ALL-UNNAMED.
 */
public class JeusGMSImpl implements JeusGMS, LifeCycle, CallBack {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.gms");
	/**
	 * Keys of the member details that start publishes and that are read back from other members'
	 * details; HOST and PORT are also the property names saying where this server listens.
	 */
	private static final String CLUSTER = "CLUSTER";
	private static final String HOST = "SERVER_HOST";
	private static final String PORT = "SERVER_PORT";
	private static final String PID = "PID";

	private final String groupName;
	private final String memberToken;
	private final String clusterName;
	private final Properties properties;
	private final NodeInfo serverNode;
	/**
	 * This JVM's process id, or -1 when the runtime name does not start with a number.
	 */
	private final int pid;

	/** The details of the members as they joined, kept to tell of their leaving. */
	private final Map<String, Map<Serializable, Serializable>> joined = new ConcurrentHashMap<String, Map<Serializable, Serializable>>();
	/**
	 * Iterators walk a snapshot, so Shoal's threads can fire to listeners while others are added
	 * or removed.
	 */
	private final CopyOnWriteArrayList<Registration> listeners = new CopyOnWriteArrayList<Registration>();
	/**
	 * Guarded by the synchronized getSubGMS.
	 */
	private final Map<String, JeusGMS> subGroups = new HashMap<String, JeusGMS>();
	/**
	 * Volatile because Shoal's threads and callers read it without holding the lock.
	 */
	private volatile GroupManagementService gms;

	public JeusGMSImpl(String groupName, String memberToken, String clusterName, Properties properties) {
		this.groupName = groupName;
		this.memberToken = memberToken;
		this.clusterName = clusterName;
		// A copy, so the default added below does not change the caller's properties.
		this.properties = new Properties();
		if (properties != null)
			this.properties.putAll(properties);
		// one thread, so that each member's messages reach the listeners in the order they were sent
		if (!this.properties.containsKey("INCOMING_MESSAGE_THREAD_POOL_SIZE"))
			this.properties.setProperty("INCOMING_MESSAGE_THREAD_POOL_SIZE", "1");
		// With no SERVER_HOST, this machine's address is used, or the loopback address if it
		// cannot be found.
		String host = this.properties.getProperty(HOST);
		if (host == null) {
			try {
				host = InetAddress.getLocalHost().getHostAddress();
			} catch (IOException e) {
				host = "127.0.0.1";
			}
		}
		// SERVER_PORT must be a number, or the constructor throws NumberFormatException.
		this.serverNode = new NodeInfo(host, Integer.parseInt(this.properties.getProperty(PORT, String.valueOf(JeusPort.DEFAULT_BASE_PORT))));
		String name = ManagementFactory.getRuntimeMXBean().getName();
		// The runtime name is commonly pid@host, so "12345@box" gives at = 5 and id 12345; with no
		// '@' the whole name is tried.
		int at = name.indexOf('@');
		int id = -1;
		try {
			id = Integer.parseInt(at > 0 ? name.substring(0, at) : name);
		} catch (NumberFormatException e) {
			// unknown
		}
		this.pid = id;
	}

	// ---- life cycle

	public synchronized void start() throws GMSException {
		// A second start while running does nothing.
		if (gms != null)
			return;
		// Shoal keeps the module by group name, and both the failed-join path and stop remove it
		// by that name.
		GroupManagementService g = (GroupManagementService) GMSFactory.startGMSModule(memberToken, groupName,
				GroupManagementService.MemberType.CORE, properties);
		// Join, planned shutdown and failure signals come back to processNotification; message
		// factories are added per component by addMessageFactory.
		g.addActionFactory(new JoinNotificationActionFactoryImpl(this));
		g.addActionFactory(new PlannedShutdownActionFactoryImpl(this));
		g.addActionFactory(new FailureNotificationActionFactoryImpl(this));
		Map<String, String> details = new HashMap<String, String>();
		// An empty cluster is read back as none by cluster().
		details.put(CLUSTER, clusterName == null ? "" : clusterName);
		details.put(HOST, serverNode.getHost());
		details.put(PORT, String.valueOf(serverNode.getBasePort()));
		details.put(PID, String.valueOf(pid));
		((GroupManagementServiceImpl) g).setMemberDetails(memberToken, details);
		// Set before the loop because addMessageFactory does nothing while gms is null; this
		// registers the listeners added before start.
		gms = g;
		for (Registration r : listeners)
			addMessageFactory(r.listener);
		try {
			// If the join fails, gms is cleared and the module removed, leaving this object
			// stopped so that start can be tried again.
			g.join();
		} catch (GMSException e) {
			gms = null;
			GMSFactory.removeGMSModule(groupName);
			throw e;
		}
		// Shoal tells the others of this member's join, not this member itself
		Map<Serializable, Serializable> own = new HashMap<Serializable, Serializable>(details);
		// Recorded first so that any join signal Shoal does send about this member finds it
		// present and is not told twice.
		joined.put(memberToken, own);
		fire(new JoinNotification(memberToken, serverNode), own);
	}

	public synchronized void stop() {
		GroupManagementService g = gms;
		if (g == null)
			return;
		// Cleared before the shutdown so that calls made meanwhile see the group as stopped.
		gms = null;
		g.shutdown(GMSConstants.shutdownType.INSTANCE_SHUTDOWN);
		GMSFactory.removeGMSModule(groupName);
		// Emptied so that after a later start each member's join is told again.
		joined.clear();
	}

	// ---- Shoal's signals

	public void processNotification(Signal signal) {
		String token = signal.getMemberToken();
		if (signal instanceof MessageSignal) {
			MessageSignal m = (MessageSignal) signal;
			deliver(token, m.getTargetComponent(), m.getMessage());
		} else if (signal instanceof JoinNotificationSignal) {
			// A join signal may carry no details; then those Shoal holds for the member are used,
			// or an empty map.
			Map<Serializable, Serializable> details = details(token, signal.getMemberDetails());
			// put returns null only for a token not yet in joined, so a repeated join is not told
			// again, though its details are replaced.
			if (joined.put(token, details) == null)
				fire(new JoinNotification(token, node(details)), details);
		} else if (signal instanceof PlannedShutdownSignal || signal instanceof FailureNotificationSignal) {
			// Shoal may signal one leave more than once: the first is told
			Map<Serializable, Serializable> details = token.equals(memberToken) ? null : joined.remove(token);
			// Null for this member's own token, for a member never seen joining, and for a second
			// leave of the same member; none of these is told.
			if (details != null)
				fire(signal instanceof PlannedShutdownSignal ? new PlannedShutdownNotification(token)
						: new FailureNotification(token), details);
		}
	}

	/**
	 * The details of a member: those given, else those the group holds.
	 */
	private Map<Serializable, Serializable> details(String token, Map<Serializable, Serializable> details) {
		// Given details are used only when they hold SERVER_HOST; otherwise Shoal's current
		// details are used, or an empty map while stopped or when Shoal has none.
		if (details != null && details.containsKey(HOST))
			return details;
		GroupManagementService g = gms;
		Map<Serializable, Serializable> held = g == null ? null : g.getMemberDetails(token);
		return held == null ? new HashMap<Serializable, Serializable>() : held;
	}

	/**
	 * Null when either key is missing; a port that is not a number throws NumberFormatException.
	 */
	private static NodeInfo node(Map<Serializable, Serializable> details) {
		Object host = details.get(HOST);
		Object port = details.get(PORT);
		return host == null || port == null ? null : new NodeInfo(host.toString(), Integer.parseInt(port.toString()));
	}

	private static String cluster(Map<Serializable, Serializable> details) {
		Object cluster = details.get(CLUSTER);
		// An empty CLUSTER detail counts as none, so a member without a cluster reaches only
		// listeners registered without one.
		return cluster == null || cluster.toString().length() == 0 ? null : cluster.toString();
	}

	/**
	 * Tells the membership listeners of the groups the member is in.
	 */
	private void fire(Object notification, Map<Serializable, Serializable> details) {
		// Listeners run on the calling thread; a RuntimeException from one is logged and the rest
		// are still told.
		String cluster = cluster(details);
		for (Registration r : listeners) {
			if (!(r.listener instanceof MembershipListener) || !r.covers(cluster))
				continue;
			MembershipListener l = (MembershipListener) r.listener;
			try {
				if (notification instanceof JoinNotification) {
					JoinNotification join = (JoinNotification) notification;
					// The own join is dropped only for listeners that ignore loopback; other
					// members' joins always reach them.
					if (!(join.getMemberToken().equals(memberToken) && l.ignoreLoopback()))
						l.processJoin(join);
				} else if (notification instanceof FailureNotification) {
					l.processFailure((FailureNotification) notification);
				} else {
					// Anything that is neither a join nor a failure is taken as a planned
					// shutdown; callers pass only these three kinds.
					l.processPlannedShutdown((PlannedShutdownNotification) notification);
				}
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "listener " + l.getComponentName() + " failed", e);
			}
		}
	}

	// ---- messages

	private void deliver(String from, String component, byte[] message) {
		// The sender's cluster comes from its details as joined, else from Shoal's.
		String cluster = cluster(known(from));
		// Each OrderedMessageListener for the target component that covers the sender's cluster
		// gets its own MessageNotification, all sharing the same byte array.
		for (Registration r : listeners) {
			if (r.listener instanceof OrderedMessageListener && component.equals(r.listener.getComponentName())
					&& r.covers(cluster)) {
				try {
					((OrderedMessageListener) r.listener).processMessage(new MessageNotification(from, component, message));
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "listener " + component + " failed", e);
				}
			}
		}
	}

	/**
	 * Shoal routes messages by component name, so each OrderedMessageListener needs a factory for
	 * its name; before start this does nothing, and start calls it for each registration.
	 */
	private void addMessageFactory(GMSListener listener) {
		GroupManagementService g = gms;
		if (g != null && listener instanceof OrderedMessageListener)
			g.addActionFactory(new MessageActionFactoryImpl(this), listener.getComponentName());
	}

	/**
	 * The details of a member as it joined, or as the group holds them now.
	 */
	private Map<Serializable, Serializable> known(String token) {
		// joined holds the details as first seen; Shoal's are used only when those lack
		// SERVER_HOST or the member is not in joined.
		return details(token, joined.get(token));
	}

	Set<String> members(String cluster) {
		// A TreeSet, so the tokens come back sorted; the set is empty while stopped.
		Set<String> result = new TreeSet<String>();
		GroupManagementService g = gms;
		if (g == null)
			return result;
		for (String token : g.getGroupHandle().getCurrentCoreMembers()) {
			if (cluster == null || cluster.equals(cluster(known(token))))
				result.add(token);
		}
		return result;
	}

	/**
	 * Sends message to componentName of the members of cluster (of all, for null), this one
	 * included.
	 */
	void broadcast(String componentName, byte[] message, String cluster) throws JEUSGMSException {
		List<String> targets = new ArrayList<String>(members(cluster));
		// This member is taken out of the Shoal send and is delivered to directly afterwards, on
		// the caller's thread.
		boolean self = targets.remove(memberToken);
		if (!targets.isEmpty()) {
			GroupManagementService g = gms;
			// members returns nothing while stopped, so gms is null here only if stop ran after
			// members was read.
			if (g == null)
				throw new JEUSGMSException("cannot send a message of " + componentName + " to " + targets
						+ ": group " + groupName + " is stopped");
			try {
				g.getGroupHandle().sendMessage(targets, componentName, message);
			} catch (GMSException e) {
				throw new JEUSGMSException("cannot send a message of " + componentName + " to " + targets, e);
			}
		}
		// Local delivery comes only after the send to the others has succeeded; a failed send
		// throws before it.
		if (self)
			deliver(memberToken, componentName, message);
	}

	// ---- JeusGMS

	public String getGroupName() {
		return groupName;
	}

	public String getMemberToken() {
		return memberToken;
	}

	public Set<String> getCurrentCoreMembers() {
		return members(null);
	}

	/**
	 * Checked against Shoal's current core members at call time; false for everyone while stopped.
	 */
	public boolean isMemberAlive(String token) {
		return getCurrentCoreMembers().contains(token);
	}

	/**
	 * Built afresh on each call; null for a member that is not alive or has no host and port in
	 * its details.
	 */
	public SystemAdvertisement getSystemAdvertisementForMember(String token) {
		if (!isMemberAlive(token))
			return null;
		NodeInfo node = node(known(token));
		if (node == null)
			return null;
		SystemAdvertisementImpl ad = new SystemAdvertisementImpl();
		ad.setID(new PeerID<NodeInfo>(node, groupName, token));
		ad.setName(token);
		// The tag is -1 when the member has no PID detail.
		ad.setCustomTag("PID", String.valueOf(getPIDFromSystemAdvertisement(token)));
		return ad;
	}

	public int getPIDFromSystemAdvertisement(String token) {
		// -1 for a member that is not alive or has no PID detail; a detail that is not a number
		// throws NumberFormatException.
		Object id = isMemberAlive(token) ? known(token).get(PID) : null;
		return id == null ? -1 : Integer.parseInt(id.toString());
	}

	public void sendMessage(String componentName, byte[] message) throws JEUSGMSException {
		broadcast(componentName, message, null);
	}

	public void sendMessage(String componentName, String target, byte[] message) throws JEUSGMSException {
		// While started, a message to itself is delivered directly on the caller's thread without
		// Shoal. While stopped it falls through and fails the alive check, since members is empty.
		if (target.equals(memberToken) && gms != null) {
			deliver(memberToken, componentName, message);
			return;
		}
		if (!isMemberAlive(target))
			throw new JEUSGMSException("no member " + target + " in group " + groupName);
		// Read again because stop may have run since the alive check.
		GroupManagementService g = gms;
		if (g == null)
			throw new JEUSGMSException("cannot send a message of " + componentName + " to " + target
					+ ": group " + groupName + " is stopped");
		try {
			g.getGroupHandle().sendMessage(target, componentName, message);
		} catch (GMSException e) {
			throw new JEUSGMSException("cannot send a message of " + componentName + " to " + target, e);
		}
	}

	public void registerListener(GMSListener listener) {
		registerListener(listener, null);
	}

	void registerListener(GMSListener listener, String cluster) {
		// There is no duplicate check, so a listener registered twice is told twice.
		listeners.add(new Registration(listener, cluster));
		addMessageFactory(listener);
	}

	public void deregisterListener(GMSListener listener) {
		// Matches by identity, including registrations made through any SubGroup; removing while
		// iterating is allowed because the iterator walks a snapshot.
		for (Registration r : listeners) {
			if (r.listener == listener)
				listeners.remove(r);
		}
	}

	/**
	 * One SubGroup per name, made on first request and kept; it holds only the name, so every view
	 * shares this group's listeners and members.
	 */
	public synchronized JeusGMS getSubGMS(String cluster) {
		JeusGMS sub = subGroups.get(cluster);
		if (sub == null) {
			sub = new SubGroup(this, cluster);
			subGroups.put(cluster, sub);
		}
		return sub;
	}

	public String toString() {
		return "JeusGMS[" + groupName + ", " + memberToken + "]";
	}

	/** A listener and the cluster (null for all) of whose members it is told. */
	private static class Registration {
		final GMSListener listener;
		final String cluster;

		Registration(GMSListener listener, String cluster) {
			this.listener = listener;
			this.cluster = cluster;
		}

		/**
		 * A registration without a cluster covers every member, including those whose cluster is
		 * null; one with a cluster covers only members whose CLUSTER detail equals it.
		 */
		boolean covers(String memberCluster) {
			return cluster == null || cluster.equals(memberCluster);
		}
	}
}
