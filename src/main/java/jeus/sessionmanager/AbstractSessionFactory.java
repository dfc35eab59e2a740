package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * A factory whose subclasses only allocate the session object.
 */
public abstract class AbstractSessionFactory implements SessionFactory {

    public Session createSession(SessionConfig config, Object param) {
        return allocateSession(config);
    }

    public abstract Session allocateSession(SessionConfig config);
}
