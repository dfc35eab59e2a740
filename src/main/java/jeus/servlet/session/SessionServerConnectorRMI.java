/*
 * Connector backed by a remote session-manager stub found through JNDI at construction. Each
 * operation forwards to the stub, and the id passed to the superclass carries the pool generation
 * that pools compare in `putConnector`.
 */
package jeus.servlet.session;

import javax.naming.InitialContext;
import javax.naming.NamingException;

final class SessionServerConnectorRMI extends SessionServerConnector {

    private jeus.server.session.SessionManager connector = null;

    SessionServerConnectorRMI(InitialContext ctx, String svrname, int id)
        throws NamingException {
        super(id);
        // A failed lookup throws `NamingException`, which the RMI pool's create loops catch and
        // log.
        connector = (jeus.server.session.SessionManager) ctx.lookup(svrname);
    }

    void addSession(String id, byte[] data) throws Exception {
        connector.addSession(id, data);
    }

    void addSession(String id, byte[] data, int len) throws Exception {
        connector.addSession(id, data, len);
    }

    /**
     * `getSession` maps to the manager's `getServletSession`, while `findSession` maps to its
     * `getSession`.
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

    /**
     * Does nothing, since a stub holds no local connection; the RMI pool discards stubs without
     * calling it.
     */
    void close() throws Exception { }
}
