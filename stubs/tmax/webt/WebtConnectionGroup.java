// Stand-in for the Tmax WebT client library's tmax.webt.WebtConnectionGroup (no registry serves it): a named group of
// pooled connections, kept in WebtConnectionPool.
package tmax.webt;

import tmax.webt.io.WebtConnectionPoolInfo;

public abstract class WebtConnectionGroup {
	private final String name;
	private volatile boolean active = true;

	protected WebtConnectionGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract String getType();

	public boolean isActive() {
		return active;
	}

	/** Connections the group holds, in use or idle. */
	public abstract int size();

	/** Idle connections. */
	public abstract int available();

	public abstract void checkConnections(boolean checkAlive, boolean failback);

	public abstract WebtConnectionPoolInfo getConnectionPoolInfo();

	/** Takes the group out of service. */
	public void destroy() {
		active = false;
	}
}
