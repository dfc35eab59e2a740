package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.StandardObjectSession;

/**
 * A factory of sessions that each hold one object: the param given to createSession.
 */
public abstract class AbstractObjectSessionFactory extends AbstractSessionFactory {

    public Session createSession(SessionConfig config, Object param) {
        Session session = super.createSession(config, param);
        if (param != null && session instanceof StandardObjectSession)
            ((StandardObjectSession) session).setObject(param);
        return session;
    }
}
