/*
 * Defines a connection to one session server, tagged with an int id that the pool compares with
 * its current poolId so that connectors left over from a replaced pool are dropped. Subclasses
 * supply storing, reading, removing, counting, liveness checks and closing.
 */
package jeus.servlet.session2.deprecated;

abstract class SessionServerConnector {
	protected int id;

	protected SessionServerConnector(int id) {
		this.id = id;
	}

	int getId() {
		return id;
	}

	abstract void addSession(String id, byte[] data) throws Exception;
	abstract void addSession(String id, byte[] data, int len) throws Exception;
	abstract byte[] getSession(String id) throws Exception;
	abstract byte[] findSession(String id) throws Exception;
	abstract void removeSession(String id) throws Exception;
	abstract void alive() throws Exception;
	abstract int getAllSessionsSize() throws Exception;
	abstract int getActiveSessionsSize() throws Exception;
	abstract int getPassivateSessionsSize() throws Exception;
	abstract void close() throws Exception;
}
