/*
 * Declares the contract for a session store: creating sessions from a given ID, scope, or index
 * with an attached data name, looking them up by key, and destroying, updating, passivating and
 * scavenging them. It also gives access to the router and configs, a settable name, and login and
 * logout requests by user name. StandardSessionManager implements it with a local in-memory map.
 */
package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

public interface SessionManager {
    int getMaxInactiveInterval();

    void setMaxInactiveInterval(int max);

    Session createSession();

    Session createSession(String sessionID);

    Session createSession(Object scope);

    Session createSession(String sessionID, Object scope);

    Session createIndexedSession(int index, String attachedDataName);

    Session createIndexedSession(int index, String attachedDataName, Object scope);

    Session createIndexedSession(int index, String attachedDataName, String sessionKey, Object scope);

    void destroy(Session session);

    void destroyInternal(Session session);

    Session getSession(String sessionKey);

    void updateSession(Session session, boolean isLocalUpdate) throws Exception;

    void passivate();

    void scavenge(long timestamps);

    void reroute(Invocation invocation);

    void backupLocalSessions(boolean isClusterStarting);

    ManagerConfig getManagerConfig();

    Router getRouter();

    SessionConfig getSessionConfig();

    void setName(String managerName);

    String getName();

    boolean requestLogin(String username, String password);

    String requestLoginSessionId(String username);

    boolean requestLogout(String username, String password);
}
