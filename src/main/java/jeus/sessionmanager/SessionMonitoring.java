package jeus.sessionmanager;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;
import javax.servlet.http.HttpSession;

import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.servlet.common.SessionInfo;

/**
 * Ids passed here may carry a routing suffix. StandardSessionManager strips it before lookup.
 */
public interface SessionMonitoring {
    SessionInfo getSessionInfo();

    int getAllSessionsSize();

    int getActiveSessionsSize();

    int getPassivatedSessionsSize();

    int getLocalSessionsSize();

    void createMBean(ObjectName objectName, String containerName);

    void destroyMBean();

    StatsHolder updateStats(SessionContainerStatsHolder sessionContainerStatsHolder);

    boolean isExist(String id);

    /**
     * StandardSessionManager returns a fresh copy of the internal ids, so callers may change it
     * freely.
     */
    ArrayList getLocalSessionKeys();

    /**
     * Returns false when no session matches the id; otherwise the session is destroyed.
     */
    boolean invalidateSession(String id);

    /**
     * Delete sessions whose invalidation time has passed within the count range
     * and return the number of deleted sessions
     *
     * @param count It deletes as many as the count of sessions.
     * @return The number of sessions that are actually deleted.
     */
    int removeTimeExceededSession(int count);

    /**
     * Provide a monitorable session list within the {@code count} range.
     * Only active sessions are included in this list and a monitorable session
     * is an instance that implements the {@code HttpSession} interface
     *
     * @param count Desired maximum count of monitorable sessions.
     *              A smaller number can be returned.
     * @return {@code List} object of monitorable sessions.
     */
    List<HttpSession> getMonitorableSessions(int count);
}
