// Stand-in for the Tmax WebT client library's tmax.webt.WebtConnectionPool (no registry serves it): the registry of
// the connection groups of this JVM and the monitor that checks them periodically.
package tmax.webt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class WebtConnectionPool {
	private static final Hashtable groups = new Hashtable();
	private static Thread monitor;

	public static void addGroup(WebtConnectionGroup group) {
		groups.put(group.getName(), group);
	}

	public static WebtConnectionGroup getGroup(String name) {
		return (WebtConnectionGroup) groups.get(name);
	}

	/** A copy of the groups by name. */
	public static Hashtable getGroupList() {
		return new Hashtable(groups);
	}

	public static Enumeration getGroupNames() {
		return getGroupList().keys();
	}

	/**
	 * Every interval milliseconds, checks the connections of every active group. A new call
	 * replaces the running monitor.
	 */
	public static synchronized void startMonitor(final long interval, final boolean checkAlive, final boolean failback) {
		stopMonitor();
		if (interval <= 0)
			return;
		monitor = new Thread("WebtConnectionPoolMonitor") {
			public void run() {
				while (monitor == this) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						return;
					}
					for (Iterator it = getGroupList().values().iterator(); it.hasNext();) {
						WebtConnectionGroup group = (WebtConnectionGroup) it.next();
						if (group.isActive())
							group.checkConnections(checkAlive, failback);
					}
				}
			}
		};
		monitor.setDaemon(true);
		monitor.start();
	}

	private static synchronized void stopMonitor() {
		if (monitor != null) {
			Thread t = monitor;
			monitor = null;
			t.interrupt();
		}
	}

	/** Stops the monitor and takes every group out of service. */
	public static void destroy() {
		stopMonitor();
		synchronized (groups) {
			for (Iterator it = groups.values().iterator(); it.hasNext();)
				((WebtConnectionGroup) it.next()).destroy();
			groups.clear();
		}
	}
}
