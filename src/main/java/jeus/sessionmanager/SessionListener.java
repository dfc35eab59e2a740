package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * Told of each session that is created or destroyed.
 */
public interface SessionListener {
    void notifySessionCreation(Session session);

    void notifySessionDestruction(Session session);
}
