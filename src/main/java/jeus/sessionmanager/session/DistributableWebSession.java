package jeus.sessionmanager.session;

import jeus.sessionmanager.SessionConfig;

/**
 * An HTTP session that can be copied to files and other servers.
 */
public class DistributableWebSession extends StandardWebSession implements DistributableSession {

    public DistributableWebSession(SessionConfig config) {
        super(config);
    }
}
