package jeus.ejb.session;

import jeus.sessionmanager.AbstractSessionConfig;
import jeus.sessionmanager.Router;

/**
 * The session-manager configuration of the stateful session beans of a container: their
 * sessions (EJBSession) are kept and replicated by the session manager.
 */
public class EJBSessionConfig extends AbstractSessionConfig {
    public EJBSessionConfig() {
        this(null);
    }

    public EJBSessionConfig(Router router) {
        super(router);
    }
}
