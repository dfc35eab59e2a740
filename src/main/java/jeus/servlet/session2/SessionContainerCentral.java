/*
 * Serves HTTP sessions held on a central session server through SessionManagerCentral, keeping a
 * local copy in the inherited sessions table only when session routing is on. Lookups check that
 * table first, then ask the manager, and cache any valid session it returns. init and destroy each
 * act once, and destroy passivates the cached copies after stopping the manager. checkSessions
 * validates the cached copies and then asks the manager to check its servers. The
 * replication-style methods are not supported here and throw ClassCastException, and the remaining
 * methods report sizes, server state and connection counts for monitoring.
 */
package jeus.servlet.session2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.servlet.http.HttpSession;

import jeus.management.j2ee.servlet.CurrentSessionServerInfo;
import jeus.management.j2ee.servlet.SessionContainerCentralMo;
import jeus.management.j2ee.servlet.SessionContainerCentralStatsImpl;
import jeus.management.j2ee.servlet.SessionServerInfo;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.util.SecureSessionIdGenerator;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer7;

/**
 * The java class for server side distributed session management
 */
public class SessionContainerCentral extends SessionContainer {

    /**
     * Margin handed to each cached session's localValidationCheck during checkSessions; its unit
     * is whatever that method applies.
     */
    private static final int REMOVAL_TIME_MARGIN = 10;

    /* Session Manager */
    private SessionManagerCentral sessionManager;
    /**
     * Set on the first call so that later init calls return without initialising the manager
     * again.
     */
    private boolean inited;
    /**
     * Set on the first call so that later destroy calls neither stop the manager nor passivate
     * sessions twice.
     */
    private boolean destroyed;

    /* JVMRoute */
    private boolean sessionRouting;
    /**
     * Suffix "." plus the routing engine name (engine "e1" gives ".e1", length 3), or null when
     * the context group does not route. It depends on the group's flag, not on the sessionRouting
     * argument.
     */
    private String mySessionRoutingId;
    private int mySessionRoutingIdLength = 0;

    public SessionContainerCentral(ContextGroup cg,
                                   int intval,
                                   SessionServerDescriptor desc,
                                   boolean sessionRouting) {
        // The superclass sets contextGroup, which the routing suffix below reads.
        super(cg, intval);
        this.sessionRouting = sessionRouting;

        /* Set engine name for session routing */
        if (cg.isSessionRouting()) {
            mySessionRoutingId =
                    "." + contextGroup.getSessionRoutingEngineName();
            mySessionRoutingIdLength = mySessionRoutingId.length();
        } else {
            mySessionRoutingId = null;
        }

        // The manager is built last and receives this container once the routing fields are set.
        sessionManager = new SessionManagerCentral(desc, this);
    }

    public void init() throws StartingException {
        if (inited) {
            return;
        }
        inited = true;
        sessionManager.init();
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        // The manager is stopped before the local copies are passivated.
        sessionManager.destroy();

        /* Passivate local sessions */
        synchronized (sessions) {
            // The walk holds the table's lock so no session is added or removed while each one is
            // passivated.
            Enumeration sessionEnum = sessions.elements();
            while (sessionEnum.hasMoreElements()) {
                HttpSessionCentral ses =
                        (HttpSessionCentral) sessionEnum.nextElement();
                ses.passivate();
            }
        }
    }

    public void checkSessionContainer() {
        // do nothing in central session
    }

    public SessionManagerCentral getSessionManager() {
        return sessionManager;
    }

    public SessionInfo getSessionInfo() {
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.setVersion(2);
        sessionInfo.setLocalSessionSize(sessions.size());
        // Uses a null context, like getServerInfo and updateStats.
        int remoteActive = getActiveSessionsSize(null);
        int remotePassive = getPassivateSessionsSize(null);
        sessionInfo.setRemoteActiveSessionSize(remoteActive);
        sessionInfo.setRemotePassivatedSessionSize(remotePassive);
        // Remote total is the sum of two separate manager queries, so it need not come from one
        // instant.
        sessionInfo.setRemoteSessionSize(remoteActive + remotePassive);
        sessionInfo.setServerName(sessionManager.getServerName());
        sessionInfo.setBackupServerName(sessionManager.getBackupServerName());
        sessionInfo.setCurrentServerName(sessionManager.getCurrentServerName());
        sessionInfo.setServerStatus(sessionManager.checkServer());
        sessionInfo.setTotalConnections(sessionManager.getTotalConnections());
        sessionInfo.setUsedConnections(sessionManager.getUsedConnections());
        return sessionInfo;
    }

    /**
     * True when no suffix is configured. Otherwise the request id must end with the suffix and
     * have at least one character before it. With ".e1": "ABC.e1" gives pos 3 and 3+3=6, the
     * length, so true. "ABC.e1.x" fails the length test, and ".e1" alone fails pos > 0.
     */
    private boolean sessionRoutingIdMatched(String reqId) {
        if (mySessionRoutingId == null) {
            return true;
        }
        if (reqId == null) {
            return false;
        }

        int pos = reqId.lastIndexOf(mySessionRoutingId);
        if (pos > 0 && pos + mySessionRoutingIdLength == reqId.length()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a valid local copy only if the raw id carries this engine's suffix. A valid copy
     * with another suffix is kept as a fallback while the server is asked. An expired copy is
     * dropped. A valid server session is cached when routing is on and returned. An invalid one
     * yields the fallback. A null server result is returned as null.
     */
    public HttpSessionBase accessed(Context ctx, String idorg) {
        String id = getJsessionid(idorg);
        HttpSessionCentral session = null;
        HttpSessionCentral saved = null;

        // The local table is read only when routing is on. This is the only place that also guards
        // against a null table.
        if (sessionRouting && sessions != null) {
            session = (HttpSessionCentral) sessions.get(id);
        }
        if (session != null) {
            /* Found */
            boolean valid = session.accessed();
            if (valid) {
                if (sessionRoutingIdMatched(idorg)) {
                    return session;
                }
                // Valid but routed elsewhere, so the server copy is preferred and this one is kept
                // only as a fallback.
                saved = session;
            } else {
                /* Expired : Remove the local session */
                sessions.remove(id);
            }
        }

        // The raw id and the stripped id are both passed to the manager.
        session = sessionManager.getSessionFromServer(idorg, id, ctx, true);
        if (session != null) {
            boolean valid = session.accessed();
            if (valid) {
                if (sessionRouting) {
                    sessions.put(id, session);
                }
                return session;
            }
            return saved;
        }
        return session;
    }

    /**
     * For a caller-supplied id, tries the local cache (routing only) and then the server, using
     * the id with this engine's suffix appended as the raw id. A found session is cached and
     * returned. Otherwise a new session gets a freshly generated id, not the caller's, and is
     * cached only when routing is on.
     */
    public HttpSessionBase createSession(Context ctx, String id) {
        HttpSessionCentral session = null;

        if (id != null) {
            /* Specified by the caller */
            if (sessionRouting) {
                session = (HttpSessionCentral) sessions.get(id);
            }
            if (session == null) {
                session = sessionManager.getSessionFromServer(
                        id + mySessionRoutingId, id, ctx, true);
            }
            if (session != null) {
                if (sessionRouting) {
                    sessions.put(id, session);
                }
                return session;
            }
        }

        /* Not specified by the caller, or not found */
        String sessionId = SecureSessionIdGenerator.generateId();
        session = new HttpSessionCentral(sessionId, ctx, this);

        if (sessionRouting) {
            sessions.put(sessionId, session);
        }
        return session;
    }

    /**
     * Unlike accessed, neither source's result is checked for validity or refreshed.
     */
    public HttpSession findSession(Context ctx, String idorg) {
        String id = getJsessionid(idorg);
        HttpSessionCentral session = null;
        if (sessionRouting) {
            session = (HttpSessionCentral) sessions.get(id);
        }
        if (session != null) {
            return session;
        }
        return sessionManager.findSessionFromServer(idorg, id, ctx, true);
    }

    /**
     * Drops the local copy and the server's copy.
     */
    public void removeSession(Context context, String idorg) {
        String id = getJsessionid(idorg);
        sessions.remove(id);
        sessionManager.removeSessionFromServer(idorg, id, true);
    }

    public int getAllSessionsSize(Context context) {
        return sessionManager.getAllSessionsSize(context, true);
    }

    public int getActiveSessionsSize(Context context) {
        return sessionManager.getActiveSessionsSize(context, true);
    }

    public int getPassivateSessionsSize(Context context) {
        return sessionManager.getPassivateSessionsSize(context, true);
    }

    /**
     * Counts every cached copy and ignores the context.
     */
    public int getLocalSessionsSize(Context context) {
        return sessions.size();
    }

    /**
     * Sums what localValidationCheck returns for each cached session into removeNum, and reads the
     * size after the walk so it counts the remaining entries. Both numbers are logged. The server
     * check runs after the lock is released.
     */
    public void checkSessions() {
        if (logger.isLoggable(JeusMessage_WebContainer7._7731_LEVEL)) {
            logger.log(JeusMessage_WebContainer7._7731_LEVEL,
                    JeusMessage_WebContainer7._7731);
        }

        int removeNum = 0;
        int size = 0;

        synchronized (sessions) {
            Enumeration sessionEnum = sessions.elements();
            while (sessionEnum.hasMoreElements()) {
                // A Hashtable enumeration is not fail-fast, so entries removed during the walk do
                // not throw ConcurrentModificationException. A NoSuchElementException is swallowed
                // and the loop goes on.
                try {
                    HttpSessionCentral session =
                            (HttpSessionCentral) sessionEnum.nextElement();
                    if (session != null) {
                        removeNum += session.localValidationCheck(REMOVAL_TIME_MARGIN);
                    }
                } catch (NoSuchElementException nsee) {
                    /* Ignore */
                }
            }
            size = sessions.size();
        }

        if (logger.isLoggable(JeusMessage_WebContainer7._7732_LEVEL)) {
            logger.log(JeusMessage_WebContainer7._7732_LEVEL,
                    JeusMessage_WebContainer7._7732,
                    new String[]{String.valueOf(size), String.valueOf(removeNum)});
        }

        checkSessionServer();
    }

    private void checkSessionServer() {
        sessionManager.checkSessionServers();
    }

    /**
     * Returns 1 if an entry under the session's internal id was removed, else 0, including when
     * that id is null, so callers can add the result to a count.
     */
    public int removeLocalSession(HttpSessionCentral session) {
        String sid = session.getInternalId();
        if (sid == null) {
            return 0;
        }
        if (sessions.remove(sid) != null) {
            return 1;
        }
        return 0;
    }

    /**
     * The node id and table are ignored, and the call runs the ordinary local check.
     */
    public void checkSessions(String sessNodeId, Hashtable sessiontbl) {
        checkSessions();
    }

    /**
     * This method and those down to remoteSetMaxInactiveIntval are not supported by this
     * container. Each throws ClassCastException with a localized message.
     */
    public Hashtable globalInvalidCheck(String nodeId, Hashtable invalids) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7733));
    }

    public void globalInvalidation(String nodeId, Vector invalids) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7734));
    }

    public Hashtable getSessions() {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7735));
    }

    public Hashtable getBackupSessions(String orgNodeId) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7736));
    }

    public long getLastAccessTime(String id) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7737));
    }

    public void remoteCreateSession(String nodeId,
                                    String sessionId,
                                    int maxInactiveIntval,
                                    long createTime) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7738));
    }

    public void remoteSetAttribute(String sessionId,
                                   Hashtable attrs,
                                   long lastAccessTime) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7739));
    }

    public void remoteRemoveAttribute(String sessionId,
                                      String[] attrs,
                                      long lastAccessTime) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7740));
    }

    public void remoteSetMaxInactiveIntval(String sessionId,
                                           int interval,
                                           long lastAccessTime) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer7._7741));
    }

    /**
     * Register this mbean under given parent
     */
    public void registerMBean(
            ObjectName parent,
            String exportName) {
        // A name already registered is only logged, so registering twice does not fail.
        try {
            SessionContainerCentralMo.createMBean(exportName, parent, this);
        } catch (InstanceAlreadyExistsException e) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7804_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7804_LEVEL,
                        JeusMessage_WebContainer7._7804, exportName, e);
            }
        }
    }

    /**
     * Builds one current-server entry from the manager, with active and passivated counts fetched
     * through a null context.
     */
    public SessionServerInfo getServerInfo() {
        SessionServerInfo info = new SessionServerInfo();
        info.setPrimaryServerName(sessionManager.getServerName());
        info.setBackupServerName(sessionManager.getBackupServerName());

        CurrentSessionServerInfo cinfo = new CurrentSessionServerInfo();
        cinfo.setCurrentServerName(sessionManager.getCurrentServerName());
        cinfo.setServerStatus(sessionManager.checkServer());
        cinfo.setRemoteActiveSessionSize(getActiveSessionsSize(null));
        cinfo.setRemotePassivatedSessionSize(getPassivateSessionsSize(null));
        info.addCurrentServerInfo(cinfo);
        return info;
    }

    /**
     * Casts each statistic to CountStatisticImpl and overwrites its value in place. The returned
     * object is the one passed in.
     */
    public Stats updateStats(SessionContainerCentralStatsImpl stats) {
        ((CountStatisticImpl) stats.getLocalSessionCount()).
                setValue(sessions.size());
        ((CountStatisticImpl) stats.getRemoteActiveSessionCount()).
                setValue(getActiveSessionsSize(null));
        ((CountStatisticImpl) stats.getRemotePassivatedSessionCount()).
                setValue(getPassivateSessionsSize(null));
        ((CountStatisticImpl) stats.getTotalConnectionCount()).
                setValue(sessionManager.getTotalConnections());
        ((CountStatisticImpl) stats.getInuseConnectionCount()).
                setValue(sessionManager.getUsedConnections());
        return stats;
    }
}
