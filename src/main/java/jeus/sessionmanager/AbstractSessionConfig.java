package jeus.sessionmanager;

import javax.servlet.http.HttpSessionListener;

/**
 * Keeps the manager and the router. A config without a router routes nothing (DUMMY_ROUTER); a
 * config that is a RouterConfig itself initializes its router with itself. No listener is told
 * anything unless a subclass supplies one.
 */
public abstract class AbstractSessionConfig implements SessionConfig {
    private final Router router;
    private SessionManager manager;

    public AbstractSessionConfig(Router router) {
        this.router = router;
        if (router != null && this instanceof RouterConfig)
            router.init((RouterConfig) this);
    }

    public void setManager(SessionManager manager) {
        this.manager = manager;
    }

    public SessionManager getManager() {
        return manager;
    }

    public Router getRouter() {
        return (router == null) ? Constants.DUMMY_ROUTER : router;
    }

    public HttpSessionListener[] getSessionListeners() {
        return Constants.EMPTY_HTTP_SESSION_LISTENER_ARRAY;
    }

    public SessionListener getPostCreationListenerSupport() {
        return null;
    }

    public SessionListener getPreDestructionListenerSupport() {
        return null;
    }

    public SessionActivationListener getPostActivationListenerSupport() {
        return null;
    }

    public SessionActivationListener getPrePassivationListenerSupport() {
        return null;
    }
}
