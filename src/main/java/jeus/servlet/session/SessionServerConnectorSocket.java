/*
 * Connector owning one socket session-manager connection, opened at construction either by server
 * name or from a `MultiSessionInfo` with a size value. Each session operation forwards to that
 * connection, and `close` releases it. The id passed to the superclass records the pool
 * generation, which pools use to discard connectors from before a rebuild.
 */
package jeus.servlet.session;

import jeus.descriptor.tool.MultiSessionInfo;

final class SessionServerConnectorSocket extends SessionServerConnector {

    private jeus.server.sessionmgr.SessionManager connector = null;

    SessionServerConnectorSocket(
        String svrname,
        int id,
        long connectTimeout,
        long readTimeout) throws Exception {
        super(id);
        // Both timeouts must fit in an int, because the cast keeps only the low 32 bits of each
        // long.
        connector = new jeus.server.sessionmgr.SessionManager(
            svrname,
            (int) connectTimeout,
            (int) readTimeout);
    }

    SessionServerConnectorSocket(
        MultiSessionInfo info,
        int id,
        long connectTimeout,
        long readTimeout,
        int size) throws Exception {
        super(id);
        // The multi pool passes its `maxCapacity` as `size`.
        connector = new jeus.server.sessionmgr.SessionManager(
            info,
            (int) connectTimeout,
            (int) readTimeout,
            size);
    }

    void addSession(String id, byte[] data) throws Exception {
        connector.addSession(id, data);
    }

    void addSession(String id, byte[] data, int len) throws Exception {
        connector.addSession(id, data, len);
    }

    /**
     * Mapped to the manager's `getServletSession`, while `findSession` below maps to its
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
     * Called by the socket pools' `internalDestroy` for every connector they tracked, including
     * ones lent out.
     */
    void close() throws Exception {
        connector.close();
    }
}
