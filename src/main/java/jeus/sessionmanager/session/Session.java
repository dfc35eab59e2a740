package jeus.sessionmanager.session;

import jeus.sessionmanager.SessionActivationListener;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionListener;

/**
 * A session of a session manager. Managers key it by its internal id; getId adds the routing part
 * of the manager's router. Times are in milliseconds, the inactive interval in seconds.
 */
public interface Session {
    String getId();

    String getInternalId();

    void initialize(String internalId);

    void initialize(long creationTime, long lastAccessedTime, long thisAccessedTime, int maxInactiveInterval);

    SessionConfig getSessionConfig();

    long getCreationTime();

    long getLastAccessedTime();

    long getThisAccessedTime();

    int getMaxInactiveInterval();

    void setMaxInactiveInterval(int interval);

    /**
     * Whether the session changed since its copies were last updated.
     */
    boolean isNeedUpdate();

    void setNeedUpdate(boolean needUpdate);

    /**
     * False once the session is destroyed or its inactive interval has passed.
     */
    boolean validate();

    boolean isExpired();

    void destroy();

    /**
     * Marks the session to be copied again, as when the servers that keep copies change.
     */
    void backupSessions();

    /**
     * How many threads use the session now (hold or wait for its write lock).
     */
    int getConcurrentAccessCount();

    SessionListener getPostCreationListenerSupport();

    SessionListener getPreDestructionListenerSupport();

    SessionActivationListener getPostActivationListenerSupport();

    SessionActivationListener getPrePassivationListenerSupport();
}
