/*
 * Each operation is passed straight to a single SessionManagerClient built in the constructor for
 * the named server; the int id given to super is the pool's generation number. close() destroys
 * that client, and a failure in the constructor propagates to the pool, which stops creating
 * connectors.
 */
package jeus.servlet.session2.deprecated;

import jeus.sessionserver.central.SessionManagerClient;

final class SessionServerConnectorSocket extends SessionServerConnector{
	private SessionManagerClient connector = null;

	SessionServerConnectorSocket(String svrname, int id, long connectTimeout, long readTimeout) throws Exception {
		super(id);
		connector = new SessionManagerClient(svrname, (int)connectTimeout, (int)readTimeout);
	}

	void addSession(String id, byte[] data) throws Exception {
		connector.addSession(id, data);
	}

	void addSession(String id, byte[] data, int len) throws Exception {
		connector.addSession(id, data, len);
	}

	/**
	 * getSession reads through getServletSession, while findSession below uses the client's plain
	 * getSession.
	 */
	byte[] getSession(String id) throws Exception {
		return connector.getServletSession(id);
	}

	byte[] findSession(String id) throws Exception {
		return connector.getSession(id);
	}

	void removeSession(String id) throws Exception {
		connector.removeSession(id);
	}

	void alive() throws Exception {
		connector.alive();
	}

	int getAllSessionsSize() throws Exception {
		return connector.getAllSessionsSize();
	}

	int getActiveSessionsSize() throws Exception {
		return connector.getActiveSessionsSize();
	}

	int getPassivateSessionsSize() throws Exception {
		return connector.getPassivateSessionsSize();
	}

	void close() throws Exception {
		connector.destroy();
	}

}
