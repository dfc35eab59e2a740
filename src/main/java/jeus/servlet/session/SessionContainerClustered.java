/*
 * Keeps HTTP sessions for a clustered container. Sessions created on this node live in the
 * inherited sessions table. Copies of other nodes' sessions live in one Hashtable per configured
 * node, indexed in step with nodeIds. A SessionManager2 built from the descriptor handles cluster
 * work, and init must run before any of it. Lookups try the local table first, then each node's
 * table in descriptor order. Periodic checks expire sessions in two phases: candidates are
 * collected into invalidSessions, other nodes are asked for newer access times, and only sessions
 * that no node reports are dropped and announced. When a node is inactivated its table is also
 * kept in backupSessions, and getBackupSessions hands it back once.
 */
package jeus.servlet.session;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.VirtualClusterNodeInfo;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.util.SecureIdGenerator;

public class SessionContainerClustered extends SessionContainer {

    /**
     * Built in the constructor with this container. init, destroy, checkSessionContainer and the
     * cross-node expiry in checkSessions all go through it.
     */
    private SessionManager sessionManager;

    // nodeids for multinode-sessions
    private String[] nodeIds;
    /**
     * One table per configured node, at the same index as that node's entry in nodeIds, mapping a
     * session id to the HttpSessionClustered copy held here. A node's index is always found by a
     * linear equals search over nodeIds.
     */
    private Hashtable[] remoteSessions;
    /**
     * Maps a node id to that node's remoteSessions table. put stores the same Hashtable object, so
     * the backup entry and remoteSessions[i] see the same changes.
     */
    private Hashtable backupSessions;
    /**
     * Scratch map from session id to a Long last access time. checkSessions reads it after running
     * globalValidation and clears it at the start and end of each check.
     */
    private Hashtable invalidSessions = new Hashtable();

    /**
     * Node id reported by the manager. It labels the local-table check in checkSessions.
     */
    private String thisNodeId;
    private int nodeSize;
    private Thread reconnectThread;
    private int reconnectIntval = 30;
    private boolean tryReconnect = true;
    /**
     * Set before the guarded work, so init and destroy each run their body at most once per
     * instance. A later init call returns at once even if the first one threw.
     */
    private boolean inited = false;
    private boolean destroyed = false;


    /**
     * Each node list element is a String[] whose first three parts are joined with ':' to form the
     * node id, so parts "x", "y", "z" give "x:y:z". Node ids passed to the other methods must
     * match this form exactly, because lookups use equals.
     */
    public SessionContainerClustered(ContextGroup cg, int intval, SessionClusterDescriptor desc) {
        super(cg, intval);

        sessionManager = new SessionManager2(desc, this);

        Vector nodeList = desc.getNodeList();
        nodeSize = nodeList.size();

        remoteSessions = new Hashtable[nodeSize];
        nodeIds = new String[nodeSize];
        for (int i = 0; i < nodeSize; i++) {
            remoteSessions[i] = new Hashtable();
            String[] nodeInfo = (String[]) nodeList.elementAt(i);

            nodeIds[i] = (new StringBuffer())
                .append(nodeInfo[0])
                .append(":").append(nodeInfo[1])
                .append(":").append(nodeInfo[2])
                .toString();
        }

        // At most one backup table per node, so nodeSize is the expected capacity.
        backupSessions = new Hashtable(nodeSize);
        thisNodeId = sessionManager.getNodeId();
    }

    //------------------------------------------------------------------------------------------------
    /**
     * appserver initializes the container
     * - make manager running properly
     * - make manager connect running
     */
    public void init() throws StartingException {
        if (inited) return;
        inited = true;
        // Calls run in this order: manager init, then start, then cluster-node setup.
        sessionManager.init();
        sessionManager.start();
        sessionManager.initClusterNodes();
    }

    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        // The manager is shut down first. Only local sessions are invalidated; remote copies and
        // backup tables are left alone.
        sessionManager.destroy();

        // invalidate all local sessions
        Enumeration enumeration = sessions.elements();
        while (enumeration.hasMoreElements()) {
            HttpSession ses = (HttpSession) enumeration.nextElement();
            // An IllegalStateException from a session that is already invalid is ignored, so the
            // loop still reaches the rest.
            try {
                ses.invalidate();
            } catch (IllegalStateException ise) {}
        }
    }

    public void checkSessionContainer() {
        sessionManager.checkVirtualNodes();
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

//--------------------------------------------------------------------------
    public void setInvalidSession(String id, Long lastAccessed) {
        invalidSessions.put(id, lastAccessed);
    }
    /**
     * Reports the local session count plus one VirtualClusterNodeInfo per configured node, keyed
     * by node id. Each carries the size of that node's copy table.
     */
    public SessionInfo getSessionInfo() {
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.setLocalSessionSize(sessions.size());

        Hashtable nodeInfos = new Hashtable(nodeIds.length);
        for (int i = 0; i < nodeIds.length; i++) {
            VirtualClusterNodeInfo nodeInfo = sessionManager.getNodeInfo(nodeIds[i]);
            nodeInfo.setRemoteSessionSize(remoteSessions[i].size());
            nodeInfos.put(nodeIds[i], nodeInfo);
        }
        sessionInfo.setClusterNodeInfo(nodeInfos);
        return sessionInfo;
    }

    //--------------------------------------------------------------------------
    /**
     * inactivate the given cluster node
     */
    public void inactivateClusterNode(String nodeId) {
        int i;
        for (i = 0; i < nodeSize; i++) {
            if (nodeIds[i].equals(nodeId))
                break;
        }

        if (i < nodeSize) {
            // keep the node's remote sessions as backup sessions
            backupSessions.put(nodeIds[i], remoteSessions[i]);
        }
    }

    //-------------------------------------------------------------------------
    public void getRemoteSessions(String nodeId, Hashtable allSessionInfos) {
        long startTime = System.currentTimeMillis();

        logger.log(2742, new String[] {nodeId} , 2);
        if (allSessionInfos == null || allSessionInfos.isEmpty()) return;

        // handle backupSessions
        Hashtable backupSessionInfos = (Hashtable)allSessionInfos.get("BackupSessions");

        // Backup entries go into the local table. A missing id gets a new session filled from the
        // info vector; an existing one is compared against the vector instead of being replaced.
        if (!backupSessionInfos.isEmpty()) {
            Enumeration ids = backupSessionInfos.keys();
            while (ids.hasMoreElements()) {
                String id = (String)ids.nextElement();
                Vector sessionInfo = (Vector)backupSessionInfos.get(id);
                HttpSessionClustered session = (HttpSessionClustered)sessions.get(id);
                if (session == null) {
                    // Rebuilt sessions use the group's default context and a false flag, unlike
                    // createSession, which uses the request's context and true.
                    session = new HttpSessionClustered(id, contextGroup.getDefaultContext(), this, false);
                    session.remoteCreate(sessionInfo);
                    sessions.put(id, session);
                } else {
                    session.compareRemoteSessionInfo(sessionInfo);
                }
            }
        }

        Hashtable remoteSessionInfos = (Hashtable)allSessionInfos.get("RemoteSessions");
        int i;
        for (i = 0; i < nodeSize; i++) {
            if (nodeIds[i].equals(nodeId))
                break;
        }

        // An unknown nodeId skips only this part; the backup entries above have already been
        // applied.
        if (i < nodeSize) {
            Enumeration ids = remoteSessionInfos.keys();
            while (ids.hasMoreElements()) {
                String id = (String)ids.nextElement();
                Vector sessionInfo = (Vector)remoteSessionInfos.get(id);
                HttpSessionClustered session = (HttpSessionClustered)remoteSessions[i].get(id);
                if (session == null) {
                    session = new HttpSessionClustered(id, contextGroup.getDefaultContext(), this, false);
                    session.remoteCreate(sessionInfo);
                    remoteSessions[i].put(id, session);
                } else {
                    session.compareRemoteSessionInfo(sessionInfo);
                }
            }
        }
        long endTime = System.currentTimeMillis();
        logger.log(2743, new String[] {nodeId, String.valueOf(endTime - startTime)}, 2);
    }

//------------------------------------------------------------------------------------------------
// HttpSession contexts
    public HttpSession accessed(Context ctx, String idorg) {
        String id = getJsessionid(idorg);
        HttpSessionClustered session = (HttpSessionClustered)sessions.get(id);
        if (session != null) {
            boolean valid = session.accessed();
            if (valid) {
                return session;
            } else {
                // invalid
                sessions.remove(id);
                return null;
            }
        } else {
            // check remote sessions
            for (int i = 0; i < nodeSize; i++) {
                session = (HttpSessionClustered)remoteSessions[i].get(id);
                if (session != null) {
                    session.updateLastAccessTime();
                    break;
                }
            }
            return session;
        }
    }
    
    /**
     * A given id is reused only if a local session has it. An id known only as a remote copy, or
     * unknown, gets a fresh id from SecureIdGenerator seeded with clientInfo.
     */
    public HttpSession createSession(Context ctx, String id, String clientInfo, String cookieName) {
        HttpSessionClustered session = null;
        if (id != null) {
            session = (HttpSessionClustered)sessions.get(id);
            if (session == null) {
                // id is not valid
                id = null;
            }
        }

        if (id == null) {
            // create totally new session
            String sessionId = SecureIdGenerator.generateId(clientInfo);
            session = new HttpSessionClustered(sessionId, ctx, this, true);
            sessions.put(sessionId, session);
        }

        return session;
    }

    /**
     * find session by id
     * we don't care about the context
     */
    public HttpSession findSession(Context ctx, String id) {
        // find from local sessions
        HttpSessionClustered session = (HttpSessionClustered)sessions.get(id);

        if (session != null)
            return session;

        // find from remote sessions
        int i = 0;
        for (i = 0; i < nodeSize; i++) {
            session  = (HttpSessionClustered)remoteSessions[i].get(id);
            if (session != null) break;
        }

        // When no table matched, session is still null from the last get, so null is returned.
        return session;
    }

    /**
     * Takes the session out of the local table, or else out of the first node table holding it.
     * The removed and modified flags are set before updateRemoteSession so that the update carries
     * the removal to the other nodes. An unknown id does nothing.
     */
    public void removeSession(Context context, String id) {
        HttpSessionClustered session = null;
        session = (HttpSessionClustered)sessions.remove(id);
        if (session == null) {
            // not local session
            // find from remote sessions
            for (int i = 0; i < nodeSize; i++) {
                session = (HttpSessionClustered)remoteSessions[i].remove(id);
                if (session != null) break;
            }
        }
        if (session !=null) {
            // we have to inform to remote node
            session.removed = true;
            session.modified = true;
            session.updateRemoteSession();
        }
    }

    /**
     * The local table is checked under thisNodeId, then each backup table under the id of the node
     * it came from. Node copy tables without a backup entry are not checked here.
     */
    public void checkSessions() {
        // local sessions checking
        logger.log(2744, 2);
        checkSessions(thisNodeId, sessions);

        // backup sessions checking
        // backupSessions --> node->sessions
        Enumeration enumeration = backupSessions.keys();
        while (enumeration.hasMoreElements()) {
            String sessNodeId = (String) enumeration.nextElement();
            Hashtable remoteSess = (Hashtable) backupSessions.get(sessNodeId);
            checkSessions(sessNodeId, remoteSess);
        }
    }
    
    /**
     * Two-phase expiry of one table. Example: A and B are candidates. The replies give A a time of
     * 1000 from one node and say nothing of B. A's access time is set to 1000. B keeps -1, loses
     * its attributes, leaves the table and is announced through globalInvalidation. If the manager
     * returns null, every candidate still in the table is invalidated locally with no
     * announcement.
     */
    public void checkSessions(String sessNodeId, Hashtable sessiontbl) {
        logger.log(2745, new String[]{sessNodeId, String.valueOf(sessiontbl.size())}, 2);
        long startTime = System.currentTimeMillis();
        long endTime = 0;
        
        // Cleared first so entries left from an earlier table do not count as candidates for this
        // one.
        invalidSessions.clear();
        Enumeration enumeration;
        // The table is locked only while enumerating for validation. Later removals rely on
        // Hashtable's per-call synchronization.
        synchronized (sessiontbl) {
            enumeration = sessiontbl.elements();
            while (enumeration.hasMoreElements()) {
                HttpSessionClustered session = (HttpSessionClustered) enumeration.nextElement();
                session.globalValidation();
            }
        }
        // now we have list of possibly-invalid sessions
        if (invalidSessions.isEmpty()) {
            endTime = System.currentTimeMillis();
            logger.log(2746, new String[] {sessNodeId, String.valueOf(endTime - startTime)} , 2);
            return;
        }

        // Some session might not be removed
        Vector removedSessions = new Vector(invalidSessions.size());

        // ask the other nodes for newer lastAccessTimes
        Hashtable[] checkedSessions = sessionManager.globalInvalidCheck(sessNodeId, invalidSessions);
        if (checkedSessions == null) {
            // check fail...
            // so invalidate these sessions
            Enumeration ids = invalidSessions.keys();
            while (ids.hasMoreElements()) {
                String id = (String) ids.nextElement();
                HttpSessionClustered session = (HttpSessionClustered) sessiontbl.remove(id);
                if (session != null) session.localInvalidate();
            }
            endTime = System.currentTimeMillis();
            logger.log(2747,
                              new String[] {sessNodeId, String.valueOf(invalidSessions.size()), 
                                            String.valueOf(endTime - startTime)}, 2);
        } else {
            // find real invalid sessions
            // get greatest value of lastAccessTime
            Enumeration ids = invalidSessions.keys();
            long lastAccessed;
            while (ids.hasMoreElements()) {
                String id = (String) ids.nextElement();
                lastAccessed = -1;
                // Takes the greatest time across all replies. The starting -1, and also a reported
                // 0 because of the > 0 test below, both mean no node reported a newer access.
                for (int i = 0; i < checkedSessions.length; i++) {
                    Long remoteTime = (Long) checkedSessions[i].get(id);
                    if (remoteTime != null) {
                        long remotelastAccessed = remoteTime.longValue();
                        if (remotelastAccessed > lastAccessed)
                            lastAccessed = remotelastAccessed;
                    }
                }

                HttpSessionClustered session = (HttpSessionClustered) sessiontbl.get(id);
                if (session != null) {
                    if (lastAccessed > 0l) {
                        session.updateLastAccessTime(lastAccessed);
                    } else {
                        session.removeAttributes();
                        sessiontbl.remove(id);
                        removedSessions.addElement(id);
                    }
                }
            }
            if (!removedSessions.isEmpty()) {
                sessionManager.globalInvalidation(sessNodeId, removedSessions);
            }
            endTime = System.currentTimeMillis();
            logger.log(2748,
                              new String[]{sessNodeId, String.valueOf(removedSessions.size()), String.valueOf(endTime - startTime)}, 2);
        }

        // Cleared again so the next table's check, such as a backup table after the local one,
        // starts empty.
        invalidSessions.clear();
    }


    // return newer lastAccessTime
    public Hashtable globalInvalidCheck(String nodeId, Hashtable invalids) {
        Hashtable validSessions = new Hashtable();
        int i;
        for (i = 0; i < nodeSize; i++) {
            if (nodeIds[i].equals(nodeId))
                break;
        }

        if (i < nodeSize) {
            Enumeration ids = invalids.keys();
            long lastAccessed;
            while (ids.hasMoreElements()) {
                String id = (String)ids.nextElement();
                lastAccessed = ((Long)invalids.get(id)).longValue();

                HttpSessionClustered session = (HttpSessionClustered)remoteSessions[i].get(id);
                if (session != null) {
                    long newLastAccessed = session.compareLastAccessTime(lastAccessed);
                    if (newLastAccessed > 0) {
                        validSessions.put(id, new Long(newLastAccessed));
                    }
                }
            }
        }

        return validSessions;
    }

    /**
     * Drops the listed ids from nodeId's copy table without invalidating them. An unknown node id
     * is ignored.
     */
    public void globalInvalidation(String nodeId, Vector invalids) {
        int i;
        for (i = 0; i < nodeSize; i++) {
            if (nodeIds[i].equals(nodeId))
                break;
        }

        if (i < nodeSize) {
            Enumeration ids = invalids.elements();
            while (ids.hasMoreElements()) {
                String id = (String)ids.nextElement();
                remoteSessions[i].remove(id);
            }
        }
    }


    /**
     * Snapshot of local sessions mapping id to a four-element Vector: last access time (Long),
     * creation time (Long), max inactive interval (Integer), then the serializable attributes.
     * getBackupSessions builds the same layout, and getRemoteSessions passes such vectors to
     * remoteCreate.
     */
    public Hashtable getSessions() {
        Hashtable sessionInfos = new Hashtable(sessions.size());
        HttpSessionClustered session;
        // Hashtable's own methods lock the table itself, so holding this lock keeps other callers
        // from changing it during the enumeration.
        synchronized (sessions) {
            Enumeration ids = sessions.keys();
            while (ids.hasMoreElements()) {
                String id = (String)ids.nextElement();
                session = (HttpSessionClustered)sessions.get(id);
                Vector sessionInfo = new Vector(4);
                sessionInfo.addElement(new Long(session.getReallyLastAccessTime()));
                sessionInfo.addElement(new Long(session.getCreationTime()));
                sessionInfo.addElement(new Integer(session.getMaxInactiveInterval()));
                sessionInfo.addElement(session.getSerializableAttributes());
                sessionInfos.put(id, sessionInfo);
            }
        }

        return sessionInfos;
    }

    public Hashtable getBackupSessions(String orgNodeId) {
        Hashtable sessionInfos = null;
        // remove hands the backup over only once; a second call for the same node returns an empty
        // table. The sessions still stay in remoteSessions.
        Hashtable backupSess = (Hashtable) backupSessions.remove(orgNodeId);

        if (backupSess != null) {
            sessionInfos = new Hashtable(backupSess.size());
            HttpSessionClustered session;
            synchronized (backupSess) {
                Enumeration ids = backupSess.keys();
                while (ids.hasMoreElements()) {
                    String id = (String)ids.nextElement();
                    session = (HttpSessionClustered)backupSess.get(id);
                    Vector sessionInfo = new Vector(4);
                    sessionInfo.addElement(new java.lang.Long(session.getReallyLastAccessTime()));
                    sessionInfo.addElement(new Long(session.getCreationTime()));
                    sessionInfo.addElement(new Integer(session.getMaxInactiveInterval()));
                    sessionInfo.addElement(session.getSerializableAttributes());
                    sessionInfos.put(id, sessionInfo);
                }
            }
        } else {
            // no backup sessions for this node: return empty Hashtable
            sessionInfos = new Hashtable();
        }
        return sessionInfos;
    }

    /**
     * Searches local sessions, then node copies in order. It returns -1 when no table has the id.
     */
    public long getLastAccessTime(String id) {
        // find local sessions
        HttpSessionClustered session = (HttpSessionClustered)sessions.get(id);

        // if local session is alive, return
        if (session != null)
            return session.getReallyLastAccessTime();

        // find from remote sessions
        for (int i = 0; i < nodeSize; i++) {
            session = (HttpSessionClustered)remoteSessions[i].get(id);
            if (session != null)
                return session.getReallyLastAccessTime();
        }

        // can't find. may be invalidated
        return -1;
    }

    /**
     * Registers a new copy of a session created on nodeId, replacing any copy with the same id. An
     * unknown node id is ignored.
     */
    public void remoteCreateSession(String nodeId, String sessionId, int maxInactiveIntval, long createTime) {

        int i;
        for (i = 0; i < nodeSize; i++) {
            if (nodeIds[i].equals(nodeId))
                break;
        }

        if (i < nodeSize) {
            HttpSessionClustered session = new HttpSessionClustered(sessionId, contextGroup.getDefaultContext(), this, false);
            remoteSessions[i].put(sessionId, session);
            session.remoteCreate(maxInactiveIntval, createTime);
        } else {
            // we can't find remote nodeId
            return;
        }
    }

    /**
     * Removes the id from the local table, or else from the first node table holding it. Unlike
     * removeSession, it sets no flags and sends no update to other nodes.
     */
    public void remoteRemoveSession(String sessionId) {

        HttpSessionClustered session = (HttpSessionClustered)sessions.remove(sessionId);
        if (session == null) {
            // not local session
            // find from remote sessions
            for (int i = 0; i < nodeSize; i++) {
                session = (HttpSessionClustered)remoteSessions[i].remove(sessionId);
                if (session != null) break;
            }
        } else {
            return;
        }
    }

    public void remoteSetAttribute(String sessionId, Hashtable attrs, long lastAccessTime) {

        // findSession ignores its context, so null is fine here. A session missing everywhere is
        // silently skipped.
        HttpSessionClustered session = (HttpSessionClustered)findSession(null, sessionId);
        if (session == null) {
            // Cannot find this session.
            // may be invalidated
            return;
        }

        session.remoteSetAttribute(attrs, lastAccessTime);
    }

    public void remoteRemoveAttribute(String sessionId, String[] attrs, long lastAccessTime) {

        // Same lookup as remoteSetAttribute. A missing session makes this a no-op.
        HttpSessionClustered session = (HttpSessionClustered)findSession(null, sessionId);
        if (session == null) {
            // cannot find this session.
            // may be invalidated.
            return;
        }

        session.remoteRemoveAttribute(attrs, lastAccessTime);
    }

    public void remoteSetMaxInactiveIntval(String sessionId, int interval, long lastAccessTime) {

        // Same lookup as remoteSetAttribute. A missing session makes this a no-op.
        HttpSessionClustered session = (HttpSessionClustered)findSession(null, sessionId);
        if (session == null) {
            // cannot find this session.
            // may be invalidated.
            return;
        }
        session.remoteSetMaxInactiveIntval(interval, lastAccessTime);
    }
}
