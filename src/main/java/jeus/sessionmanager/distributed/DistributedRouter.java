package jeus.sessionmanager.distributed;

import jeus.sessionmanager.Router;

/**
 * A router that knows the server that created a session (its primary) from the session's id.
 */
public interface DistributedRouter extends Router {
	/**
	 * This server's name.
	 */
	String getPrimary();

	String getBackup();

	/**
	 * The server named in the routing part of the id, or null when the id names none.
	 */
	String getPrimaryFromId(String id);
}
