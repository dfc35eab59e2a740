package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * Told of each session that is activated (brought back from storage or another server) or
 * passivated.
 */
public interface SessionActivationListener {
    void notifySessionActivation(Session session);

    void notifySessionPassivation(Session session);
}
