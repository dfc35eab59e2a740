package jeus.sessionmanager.session;

import jeus.sessionmanager.SessionConfig;

/**
 * An object session that can be copied to files and other servers.
 */
public class DistributableObjectSession extends StandardObjectSession implements DistributableSession {

    public DistributableObjectSession(SessionConfig config) {
        super(config);
    }
}
