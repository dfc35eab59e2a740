package jeus.sessionmanager;

/**
 * A session config with no listeners, for sessions that need none.
 */
public class DummySessionConfig extends AbstractSessionConfig {

    public DummySessionConfig() {
        this(null);
    }

    public DummySessionConfig(Router router) {
        super(router);
    }
}
