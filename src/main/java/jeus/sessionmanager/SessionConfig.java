package jeus.sessionmanager;

import javax.servlet.http.HttpSessionListener;

/**
 * What the sessions of one manager share: the manager itself, its router and the listeners told
 * of the sessions' life cycle.
 */
public interface SessionConfig {
    void setManager(SessionManager manager);

    SessionManager getManager();

    Router getRouter();

    HttpSessionListener[] getSessionListeners();

    SessionListener getPostCreationListenerSupport();

    SessionListener getPreDestructionListenerSupport();

    SessionActivationListener getPostActivationListenerSupport();

    SessionActivationListener getPrePassivationListenerSupport();
}
