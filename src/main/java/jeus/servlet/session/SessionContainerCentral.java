/*
 * Keeps HTTP sessions on central session servers through a session manager, optionally caching
 * them in the inherited `sessions` table when session routing is on. The constructor picks the
 * manager variant from the session-server configuration and an engine property. `init` and
 * `destroy` each run at most once. Lookups check the local table first when routing is on, then
 * fall back to the manager. `checkSessions` validates cached sessions and then asks the manager to
 * check its servers. The peer-replication entry points are unsupported and throw.
 */
package jeus.servlet.session;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.SessionInfo2;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.util.SecureIdGenerator;
import jeus.util.ErrorMsgManager;

public class SessionContainerCentral extends SessionContainer {
    /**
     * Margin passed to each cached session's `localValidationCheck` during `checkSessions`.
     */
    private final static int REMOVAL_TIME_MARGIN = 10;

    private SessionManagerCentral sessionManager;

    private String nodeId;
    private boolean inited;
    private boolean destroyed;

    /**
     * When true, the inherited `sessions` table acts as a local cache; when false, every lookup
     * goes to the manager. It comes from the constructor argument, separately from
     * `cg.isSessionRouting()`, which decides `mySessionRoutingId`.
     */
    private boolean sessionRouting;
    /**
     * Suffix of the form "." plus the routing engine name, compared against the end of incoming
     * session ids; null when the context group has no routing, which makes
     * `sessionRoutingIdMatched` accept any id.
     */
    private String mySessionRoutingId;
    private int mySessionRoutingIdLength = 0;

    public SessionContainerCentral(ContextGroup cg, int intval, SessionServerDescriptor desc, boolean sessionRouting) throws StartingException {
        super(cg, intval);

        this.sessionRouting = sessionRouting;
        if (cg.isSessionRouting()) {
            // ".routingEngineName"
            mySessionRoutingId = new StringBuffer().append(".")
                    .append(contextGroup.getSessionRoutingEngineName()).toString();
            mySessionRoutingIdLength = mySessionRoutingId.length();
        }
        else {
            mySessionRoutingId = null;
        }

        // Any exception from reading the primary list is swallowed and leaves `list` null, so a
        // configuration failure falls back to the plain `SessionManagerCentral`.
        ArrayList list = null;
        try {
            list = SessionManagerCentral2.ssConf.getPrimaryList(false);
        }
        catch (Exception e) {
        }

        // A non-empty primary list selects `SessionManagerCentral3` when `MULTISESSION_DEDICATED`
        // is set, otherwise `SessionManagerCentral2`.
        if (list != null && list.size() > 0) {
            if (EngineProperties.MULTISESSION_DEDICATED)
                sessionManager = new SessionManagerCentral3(desc, this);
            else
                sessionManager = new SessionManagerCentral2(desc, this);
        }
        else {
            sessionManager = new SessionManagerCentral(desc, this);
        }
        // The node id is read only after the manager exists, because the manager supplies it.
        nodeId = sessionManager.getNodeId();
    }

    public void init() throws StartingException {
        if (inited)
            return;
        // The flag is set before the manager's `init`, so a second call returns at once even if
        // the first `init` threw.
        inited = true;

        sessionManager.init();
    }

    public void destroy() {
        if (destroyed)
            return;
        // The manager is shut down first; each cached session is then passivated while holding the
        // lock on `sessions`, so other synchronized users of the table wait meanwhile.
        destroyed = true;

        sessionManager.destroy();

        synchronized (sessions) {
            for (Enumeration enumeration = sessions.elements(); enumeration.hasMoreElements();) {
                HttpSessionCentral ses = (HttpSessionCentral) enumeration.nextElement();
                ses.passivate();
            }
        }
    }

    public void checkSessionContainer() {
    }

    public SessionManagerCentral getSessionManager() {
        return sessionManager;
    }

    public SessionInfo getSessionInfo() {
        // The `SessionManagerCentral2` and `SessionManagerCentral3` branches build identical
        // version-3 info with per-server arrays; any other manager gets version-2 info with a
        // single current server name.
        if (sessionManager instanceof SessionManagerCentral2) {
            SessionManagerCentral2 m = (SessionManagerCentral2) sessionManager;

            SessionInfo2 sessionInfo = new SessionInfo2();

            sessionInfo.setVersion(3);
            sessionInfo.setLocalSessionSize(sessions.size());
            String[] currentServerNames = m.getCurrentServerNames();
            int[] remoteActives = m.getRemoteActiveSessionSize2();
            int[] remotePassives = m.getRemotePassivatedSessionSize2();
            sessionInfo.setRemoteActiveSessionSizes(remoteActives);
            sessionInfo.setRemotePassivatedSessionSizes(remotePassives);
            int remoteActive = 0;
            int remotePassive = 0;
            // Only positive entries are summed, so a per-server array {3, -1, 2} gives a total of
            // 5; a null or empty array gives 0.
            if (remoteActives != null && remoteActives.length > 0) {
                for (int i = 0; i < remoteActives.length; i++) {
                    if (remoteActives[i] > 0)
                        remoteActive += remoteActives[i];
                }
            }
            if (remotePassives != null && remotePassives.length > 0) {
                for (int i = 0; i < remotePassives.length; i++) {
                    if (remotePassives[i] > 0)
                        remotePassive += remotePassives[i];
                }
            }
            sessionInfo.setRemoteActiveSessionSize(remoteActive);
            sessionInfo.setRemotePassivatedSessionSize(remotePassive);
            sessionInfo.setRemoteSessionSize(remoteActive + remotePassive);
            sessionInfo.setServerName(m.getServerName());
            sessionInfo.setBackupServerName(m.getBackupServerName());
            sessionInfo.setCurrentServerNames(currentServerNames);
            // Per-server status comes from `checkServer2`, matching the per-server name and count
            // arrays set above.
            sessionInfo.setServersStatus(m.checkServer2());
            sessionInfo.setTotalConnections(m.getTotalConnections());
            sessionInfo.setUsedConnections(m.getUsedConnections());

            return sessionInfo;
        }

        if (sessionManager instanceof SessionManagerCentral3) {
            SessionManagerCentral3 m = (SessionManagerCentral3) sessionManager;

            SessionInfo2 sessionInfo = new SessionInfo2();

            sessionInfo.setVersion(3);
            sessionInfo.setLocalSessionSize(sessions.size());
            String[] currentServerNames = m.getCurrentServerNames();
            int[] remoteActives = m.getRemoteActiveSessionSize2();
            int[] remotePassives = m.getRemotePassivatedSessionSize2();
            sessionInfo.setRemoteActiveSessionSizes(remoteActives);
            sessionInfo.setRemotePassivatedSessionSizes(remotePassives);
            int remoteActive = 0;
            int remotePassive = 0;
            if (remoteActives != null && remoteActives.length > 0) {
                for (int i = 0; i < remoteActives.length; i++) {
                    if (remoteActives[i] > 0)
                        remoteActive += remoteActives[i];
                }
            }
            if (remotePassives != null && remotePassives.length > 0) {
                for (int i = 0; i < remotePassives.length; i++) {
                    if (remotePassives[i] > 0)
                        remotePassive += remotePassives[i];
                }
            }
            sessionInfo.setRemoteActiveSessionSize(remoteActive);
            sessionInfo.setRemotePassivatedSessionSize(remotePassive);
            sessionInfo.setRemoteSessionSize(remoteActive + remotePassive);
            sessionInfo.setServerName(m.getServerName());
            sessionInfo.setBackupServerName(m.getBackupServerName());
            sessionInfo.setCurrentServerNames(currentServerNames);
            sessionInfo.setServersStatus(m.checkServer2());
            sessionInfo.setTotalConnections(m.getTotalConnections());
            sessionInfo.setUsedConnections(m.getUsedConnections());

            return sessionInfo;
        }

        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.setVersion(2);

        sessionInfo.setLocalSessionSize(sessions.size());
        // Remote counts come from the manager via this class's own size methods, with a null
        // context.
        int remoteActive = getActiveSessionsSize(null);
        int remotePassive = getPassivateSessionsSize(null);
        sessionInfo.setRemoteActiveSessionSize(remoteActive);
        sessionInfo.setRemotePassivatedSessionSize(remotePassive);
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
     * Returns true only when the id ends with the suffix and has at least one character before it.
     * Example: with ".eng1" (length 5), "ABC.eng1" gives pos 3 and 3 + 5 = 8 = length, so true.
     * "ABC.eng1x" fails the length test, and ".eng1" alone gives pos 0, so false.
     */
    private boolean sessionRoutingIdMatched(String reqId) {
        if (mySessionRoutingId == null)
            return true;

        if (reqId == null)
            return false;

        int pos = reqId.lastIndexOf(mySessionRoutingId);
        if (pos > 0 && pos + mySessionRoutingIdLength == reqId.length())
            return true;

        return false;
    }

    /**
     * A local hit that is valid and carries this engine's suffix is returned directly. A valid hit
     * without the suffix is kept only as a fallback. An invalid hit is dropped from the table. The
     * manager copy then wins if it is valid.
     */
    public HttpSession accessed(Context ctx, String idorg) {
        String id = getJsessionid(idorg);
        HttpSessionCentral session = null, saved = null;

        // The table is consulted only with routing on, so `session` can be non-null below only in
        // that case.
        if (sessionRouting && sessions != null) {
            session = (HttpSessionCentral) sessions.get(id);
        }

        if (session != null) {
            boolean valid = session.accessed();
            if (valid) {
                if (sessionRoutingIdMatched(idorg))
                    return session;

                // old local session
                saved = session;
            }
            else {
                // An invalid cached session is removed before the server lookup, so it cannot be
                // returned again.
                sessions.remove(id);
            }
        }

        session = sessionManager.getSessionFromServer(idorg, id, ctx, true);
        if (session != null) {
            boolean valid = session.accessed();
            if (valid) {
                // A valid server copy is cached only with routing on and replaces any stale local
                // entry under the same key.
                if (sessionRouting) {
                    sessions.put(id, session);
                }
                return session;
            }
            else {
                // When the server copy is no longer valid, the earlier valid local session is
                // returned, or null if there was none.
                return saved;
            }
        }
        else {
            // clustered session is removed
            return session;
        }
    }

    /**
     * Here `id` is used as the plain key without `getJsessionid`, and the server lookup gets it
     * with this engine's suffix appended. An existing valid session is reused; an expired one is
     * removed before a fresh id is generated.
     */
    public HttpSession createSession(Context ctx, String id, String clientInfo) {
        HttpSessionCentral session = null;

        if (id != null) {
            // while the session is being used
            if (sessionRouting) {
                session = (HttpSessionCentral) sessions.get(id);
            }

            if (session == null) {
                session = sessionManager.getSessionFromServer(
                        new StringBuffer().append(id).append(mySessionRoutingId).toString(), id, ctx, true);
            }

            // `accessed()` decides revival; only a session that reports valid is reused.
            if (session != null && session.accessed()) {
                // the session is revived
                if (!sessionRouting)
                    return session;

                sessions.put(id, session);
                return session;
            }

            // the session is expired
            if (session != null) {
                // The stale entry is removed both locally and on the server before creating a
                // replacement.
                removeSession(ctx, id);
            }
        }

        // completely new session
        String sessionId = SecureIdGenerator.generateId(clientInfo);

        session = new HttpSessionCentral(sessionId, ctx, this);

        if (sessionRouting) {
            sessions.put(sessionId, session);
        }

        return session;
    }

    /**
     * Unlike `accessed`, this neither touches the session nor checks its validity or routing
     * suffix; it returns the local entry or the manager's lookup result as is.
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

    public void removeSession(Context context, String idorg) {
        String id = getJsessionid(idorg);

        // The local entry is removed whether or not routing is on, then the server copy is removed
        // using both the original and the derived id.
        HttpSessionCentral session = (HttpSessionCentral) sessions.remove(id);

        sessionManager.removeSessionFromServer(idorg, id, true);
    }

    /**
     * The size queries delegate to the manager with the flag `true`; only `getLocalSessionsSize`
     * counts the local table.
     */
    public int getAllSessionsSize(Context context) {
        int size = sessionManager.getAllSessionsSize(context, true);
        return size;
    }

    public int getActiveSessionsSize(Context context) {
        int size = sessionManager.getActiveSessionsSize(context, true);
        return size;
    }

    public int getPassivateSessionsSize(Context context) {
        int size = sessionManager.getPassivateSessionsSize(context, true);
        return size;
    }

    /**
     * Counts cached sessions for all contexts; the context argument is ignored.
     */
    public int getLocalSessionsSize(Context context) {
        return sessions.size();
    }

    // local checking
    public void checkSessions() {
        logger.log(2731, 2);

        int removeNum = 0;
        // The table is walked without a lock. If an element vanishes between `hasMoreElements` and
        // `nextElement`, the exception is swallowed and the loop continues. `removeNum` sums what
        // each session reports.
        for (Enumeration enumeration = sessions.elements(); enumeration.hasMoreElements();) {
            try {
                HttpSessionCentral session = (HttpSessionCentral) enumeration.nextElement();

                if (session != null) {
                    removeNum += session.localValidationCheck(REMOVAL_TIME_MARGIN);
                }
            }
            catch (NoSuchElementException nsee) {
            }
        }
        // The size is read after validation, so the log shows the remaining count next to the
        // number removed.
        int size = sessions.size();
        logger.log(2732, new String[] { String.valueOf(size), String.valueOf(removeNum) }, 2);

        // Server health is checked after the local pass on every call.
        checkSessionServer();
    }

    private void checkSessionServer() {
        sessionManager.checkSessionServers();
    }

    /**
     * Returns 1 only when an entry was actually removed; a null internal id or an absent entry
     * gives 0.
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
     * Both arguments are ignored; only the local check and the server check run.
     */
    public void checkSessions(String sessNodeId, Hashtable sessiontbl) {
        checkSessions(); // check local only.
    }

    /**
     * None of the peer-replication and remote-update operations are supported by this container:
     * each one throws `ClassCastException` with its own localized message instead of returning.
     */
    public Hashtable globalInvalidCheck(String nodeId, Hashtable invalids) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2733));
    }

    public void globalInvalidation(String nodeId, Vector invalids) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2734));
    }

    public Hashtable getSessions() {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2735));
    }

    public Hashtable getBackupSessions(String orgNodeId) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2736));
    }

    public long getLastAccessTime(String id) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2737));
    }

    public void remoteCreateSession(String nodeId, String sessionId, int maxInactiveIntval, long createTime) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2738));
    }

    public void remoteSetAttribute(String sessionId, Hashtable attrs, long lastAccessTime) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2739));
    }

    public void remoteRemoveAttribute(String sessionId, String[] attrs, long lastAccessTime) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2740));
    }

    public void remoteSetMaxInactiveIntval(String sessionId, int interval, long lastAccessTime) {
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2741));
    }
}
