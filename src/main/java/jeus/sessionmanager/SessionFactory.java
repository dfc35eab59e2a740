package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * Makes the sessions of a manager.
 */
public interface SessionFactory {
    /**
     * @param param what the manager's createSession was given, or null
     */
    Session createSession(SessionConfig config, Object param);
}
