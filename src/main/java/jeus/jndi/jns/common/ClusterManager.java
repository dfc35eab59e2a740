/*
 * Tracks which naming servers are unreachable in process-wide static state and rechecks them in
 * the background until they respond. Names are first normalized by checkServerName to a resolved
 * address, so every set lookup uses the same key. addFailList records a failure and, when the set
 * was empty and no timer exists, schedules a one-shot task. Its run method probes each failed
 * server by creating a JNDI client and reschedules itself while any server is still failed.
 * Per-thread flags let a health-checking thread bypass the fail list and mark a clustering call as
 * in progress.
 */
package jeus.jndi.jns.common;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;

import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.util.EnvironmentCall;
import jeus.util.HostInfo;
import jeus.util.ScheduleTask;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSCommon;
import jeus.util.net.NetworkConstants;
import jeus.util.properties.JeusJNDIProperties;

public class ClusterManager extends ScheduleTask {
	/**
	 * Normalized addresses of failed servers; the set is synchronized, yet multi-step updates also
	 * take the ClusterManager class lock.
	 */
	private static final Set<String> failedServerSet;
	/**
	 * Caches the normalized address for each name as given, so DNS is resolved once per distinct
	 * name.
	 */
	private static final ConcurrentHashMap<String, String> validServerNameMap;
	/**
	 * The pending recheck task, or null when none is scheduled; addFailList and run change it
	 * under the class lock.
	 */
	private static ScheduleTask timerTask;
	private static final JeusLogger logger;
	private static final Set<String> failedLinkSet;
	/**
	 * Non-null on a thread between startClustering and endClustering; the stored value is only a
	 * marker.
	 */
	private static final ThreadLocal isInClustering;
	/**
	 * Set only on threads that called ignoreFailList(true); when absent, the fail list applies.
	 */
	private static final ThreadLocal<Boolean> failListIgnored = new ThreadLocal<Boolean>();

	public ClusterManager() {
	}

	public static void addCluster(String serverName) {
		serverName = checkServerName(serverName);
		failedServerSet.remove(serverName);
		if (logger.isLoggable(JeusMessage_JNSCommon._1_LEVEL)) {
			logger.log(JeusMessage_JNSCommon._1_LEVEL, JeusMessage_JNSCommon._1, serverName, failedServerSet);
		}
		// stop the recheck timer once no failed server remains
		if (failedServerSet.size() == 0 && timerTask != null) {
			if (logger.isLoggable(JeusMessage_JNSCommon._2_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._2_LEVEL, JeusMessage_JNSCommon._2);
			}
			// Cancelling the pending task and clearing the field lets the next addFailList
			// schedule a fresh one.
			timerTask.cancel();
			timerTask = null;
		}
	}

	private static String checkServerName(String serverName) {
		String validServerName = validServerNameMap.get(serverName);
		// On a cache miss the host part is resolved to its IP address and recombined with the
		// port, so a host name and its IP map to one key.
		if (validServerName == null) {
			HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(serverName);
			String hostname = hostInfo.getHostname();
			int port = hostInfo.getPort();
			try {
				hostname = NetworkConstants.getByName(hostname).getHostAddress();
			} catch (UnknownHostException e) {
				// An unresolvable host is returned with its name as given and is not cached, so
				// later calls try to resolve it again.
				e.printStackTrace();
				return HostInfo.composeServerAddress(hostname, port);
			}
			validServerName = HostInfo.composeServerAddress(hostname, port);
			// If another thread cached a value first, putIfAbsent returns it and that value wins,
			// keeping one key per name.
			String oldValidServerName = validServerNameMap.putIfAbsent(serverName, validServerName);
			if (oldValidServerName != null) {
				validServerName = oldValidServerName;
			}
		}
		return validServerName;
	}

	public static boolean isFailedServer(String serverName) {
		serverName = checkServerName(serverName);
		boolean result = failedServerSet.contains(serverName);
		if (logger.isLoggable(JeusMessage_JNSCommon._3_LEVEL)) {
			logger.log(JeusMessage_JNSCommon._3_LEVEL, JeusMessage_JNSCommon._3, serverName, failedServerSet, ClusterManager.class.getClassLoader());
		}
		return result;
	}

	public static boolean isFailedServer(String hostaddr, int port) {
		return isFailedServer(HostInfo.composeServerAddress(hostaddr, port));
	}

	public static synchronized void addFailList(String serverName) {
		serverName = checkServerName(serverName);
		int prevSize = failedServerSet.size();
		if (!failedServerSet.contains(serverName)) failedServerSet.add(serverName);
		if (logger.isLoggable(JeusMessage_JNSCommon._4_LEVEL)) {
			logger.log(JeusMessage_JNSCommon._4_LEVEL, JeusMessage_JNSCommon._4, serverName, failedServerSet);
		}
		// The timer starts only on a failure into an empty set; later failures are picked up by
		// the running recheck cycle.
		if (prevSize == 0 && timerTask == null) {
			if (logger.isLoggable(JeusMessage_JNSCommon._5_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._5_LEVEL, JeusMessage_JNSCommon._5, JeusJNDIProperties.CLUSTER_RECHECK_PERIOD);
			}
			timerTask = new ClusterManager();
			ScheduledExecutor.getInstance().schedule(timerTask, JeusJNDIProperties.CLUSTER_RECHECK_PERIOD);
		}
	}

	public static void addFailList(String hostaddr, int port) {
		addFailList(HostInfo.composeServerAddress(hostaddr, port));
	}

	/**
	 * Runs once per schedule; the rescheduling below makes the recheck periodic.
	 */
	public void run() {
		try {
			if (logger.isLoggable(JeusMessage_JNSCommon._7_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._7_LEVEL, JeusMessage_JNSCommon._7, failedServerSet);
			}
			List<String> failServerNames = new ArrayList<String>();
			// The set is copied under the class lock so network probing happens without holding it
			// and without iterating a set that addCluster changes.
			synchronized (ClusterManager.class) {
				failServerNames.addAll(failedServerSet);
			}
			for (String failServerName : failServerNames) {
				checkFailServer(failServerName);
			}
			// While any server is still failed, a new task runs after CLUSTER_RECHECK_PERIOD;
			// otherwise the field is cleared so addFailList can start a new cycle.
			synchronized (ClusterManager.class) {
				if (failedServerSet.size() > 0) {
					timerTask = new ClusterManager();
					ScheduledExecutor.getInstance().schedule(timerTask, JeusJNDIProperties.CLUSTER_RECHECK_PERIOD);
				} else {
					if (logger.isLoggable(JeusMessage_JNSCommon._6_LEVEL)) {
						logger.log(JeusMessage_JNSCommon._6_LEVEL, JeusMessage_JNSCommon._6);
					}
					timerTask = null;
				}
			}
		} catch (Throwable t) {
			// An error in one pass still re-arms the cycle while failures remain.
			t.printStackTrace();
			synchronized (ClusterManager.class) {
				if (failedServerSet.size() > 0) {
					timerTask = new ClusterManager();
					ScheduledExecutor.getInstance().schedule(timerTask, JeusJNDIProperties.CLUSTER_RECHECK_PERIOD);
				} else {
					timerTask = null;
				}
			}
		}
	}

	public static boolean checkFailServer(String failServerName) {
		failServerName = checkServerName(failServerName);
		// A server no longer in the set counts as recovered, so true is returned without a probe.
		if (!isFailedServer(failServerName)) {
			return true;
		}
		Hashtable table = new Hashtable();
		table.put(Context.PROVIDER_URL, failServerName);
		try {
			// a successful lookup of the client means the server is reachable again
			JNDIClientFactory.getJNDIClient(table, false);
			// Taking the class lock keeps addCluster's size check and timer cancel from
			// interleaving with addFailList or run.
			synchronized (ClusterManager.class) {
				ClusterManager.addCluster(failServerName);
			}
			if (logger.isLoggable(JeusMessage_JNSCommon._8_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._8_LEVEL, JeusMessage_JNSCommon._8, failServerName, failedServerSet);
			}
			return true;
		} catch (NamingException e) {
			if (logger.isLoggable(JeusMessage_JNSCommon._9_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._9_LEVEL, JeusMessage_JNSCommon._9, failServerName, e);
			}
			return false;
		}
	}

	public static boolean checkFailServers() {
		List<String> failServerNames = new ArrayList<String>();
		synchronized (ClusterManager.class) {
			failServerNames.addAll(failedServerSet);
		}
		return checkFailServers(failServerNames);
	}

	/**
	 * Stops at the first server that is reachable or no longer failed and returns true, leaving
	 * later servers unprobed. An empty list returns false.
	 */
	public static boolean checkFailServers(List<String> failServerNames) {
		for (String failServerName : failServerNames) {
			if (checkFailServer(failServerName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets the current thread connect to servers in the fail list, to find out whether they are
	 * back (see {@link #isInFailList(String)}).
	 *
	 * @return true when the setting changed
	 */
	public static boolean ignoreFailList(boolean ignore) {
		// Example: ignoreFailList(true) on a thread with no flag gives before=false, so it returns
		// true; a second identical call returns false.
		boolean before = failListIgnored.get() != null;
		if (ignore)
			failListIgnored.set(Boolean.TRUE);
		else
			failListIgnored.remove();
		return before != ignore;
	}

	/**
	 * @return whether a connection to the server must be refused because the server failed,
	 *         which a thread checking the server's health does not do
	 */
	public static boolean isInFailList(String serverName) {
		return failListIgnored.get() == null && isFailedServer(serverName);
	}

	public static boolean isServerInFailList(String serverName) {
		return isFailedServer(serverName);
	}

	/**
	 * @return whether a connection to the server can be made now, fail list or not
	 */
	public static boolean checkServerAlive(String serverName) {
		Hashtable table = new Hashtable();
		table.put(Context.PROVIDER_URL, serverName);
		try {
			// Unlike checkFailServer, this neither reads nor updates the fail list and only
			// reports the client's isRunning result.
			return JNDIClientFactory.getJNDIClient(table, false).isRunning();
		} catch (NamingException e) {
			return false;
		}
	}

	/**
	 * Takes the servers of a cluster (named in a jeus:// URL) out of the fail list.
	 */
	public static void resetFailedList(String jeusUrl) {
		// The cluster address is a comma-separated server list. Empty entries, as after a trailing
		// comma, are skipped, and each name is normalized before removal.
		for (String server : EnvironmentCall.getCall().getClusterAddress(jeusUrl).split(",")) {
			if (server.length() > 0)
				failedServerSet.remove(checkServerName(server));
		}
	}

	public static int getFailedServersSize() {
		return failedServerSet.size();
	}

	public static String[] getFailedServerSet() {
		// Returns a snapshot array, while getCurrenctFailedServerSet hands out the live shared
		// set.
		return failedServerSet.toArray(new String[failedServerSet.size()]);
	}

	public static Set<String> getCurrenctFailedServerSet() {
		return failedServerSet;
	}

	/**
	 * Links are kept as given, with no address normalization and no recheck timer.
	 */
	public static void addFailedLink(String link) {
		failedLinkSet.add(link);
	}

	public static void removeFailedLink(String link) {
		failedLinkSet.remove(link);
	}

	public static boolean isFailedLink(String link) {
		return failedLinkSet.contains(link);
	}

	public static boolean startClustering() {
		// Only the outermost call on a thread gets true; nested calls get false while the marker
		// is set.
		if (isInClustering.get() != null) {
			return false;
		}
		isInClustering.set(isInClustering);
		return true;
	}

	public static void endClustering() {
		// Setting null instead of removing still lets the next startClustering on this thread
		// return true.
		isInClustering.set(null);
	}

	static {
		// The static block runs at class load, so the shared sets and the logger exist before any
		// static method runs.
		failedServerSet = Collections.synchronizedSet(new HashSet<String>());
		validServerNameMap = new ConcurrentHashMap<String, String>();
		logger = (JeusLogger) JeusLogger.getLogger("jeus.jndi.cluster");
		failedLinkSet = Collections.synchronizedSet(new HashSet<String>());
		isInClustering = new ThreadLocal();
	}
}
