/*
 * Router whose primary and backup are always null, since nothing assigns these private fields; it
 * reads a session's primary server from the session id.
 */
package jeus.sessionmanager.distributed;

import jeus.sessionmanager.DummyRouter;

public class DistributedDummyRouter extends DummyRouter implements DistributedRouter {
	private String primary = null;
	private String backup = null;

	@Override
	public String getPrimary() {
		return primary;
	}

	@Override
	public String getBackup() {
		return backup;
	}

	@Override
	public String getPrimaryFromId(String id) {
		if (id == null)
			return null;
		int pos = id.indexOf('.');
		// An id with no dot or a leading dot yields null, and "abc.node1" yields "node1".
		if (pos <= 0)
			return null;

		return id.substring(pos + 1);
	}
}
