/*
 * Keeps sessions in local memory in the inherited sessions map, keyed by each session's internal
 * ID. The create methods delegate to the superclass and then register the result. Lookups strip
 * the router suffix from the incoming key before reading the map. destroy, invalidateSession and
 * passivate remove entries. The monitoring counts all come from the current session count and
 * report zero passivated sessions. scavenge uses a compare-and-set flag so that only one caller
 * runs a cycle, and at most once per cycle count.
 */
package jeus.sessionmanager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.servlet.SessionContainerMo;
import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.session.Session;
import jeus.servlet.common.SessionInfo;
import jeus.util.message.JeusMessage_Session4;

public class StandardSessionManager extends AbstractSessionManager {

    public StandardSessionManager(SessionFactory factory, SessionConfig config) {
        super(factory, config);
        // A fixed name, so toString gives "StandardSessionManager[LocalMemory]" unless setName is
        // called later.
        setName("LocalMemory");
    }

    //destroy all sessions before stopping
    @Override
    protected void doStop(Object[] vars) throws Throwable {

        Iterator i = sessions.values().iterator();
        while (i.hasNext()) {
            destroy((Session) i.next());
        }

        super.doStop(vars);
    }

    @Override
    public Session createSession(String sessionKey, Object scope) {
        Session session = super.createSession(sessionKey, scope);

        // Stored under the internal ID, which is the key getSession reads after stripping the
        // router suffix.
        sessions.put(session.getInternalId(), session);

        return session;
    }

    @Override
    public Session createIndexedSession(int index, String attachedDataName, String sessionKey, Object scope) {
        Session session = super.createIndexedSession(index, attachedDataName, sessionKey, scope);

        sessions.put(session.getInternalId(), session);
        return session;
    }

    @Override
    public void destroy(Session session) {
        if (session == null)
            return;

        // The map entry goes first so lookups stop finding the session; null sessions are ignored.
        sessions.remove(session.getInternalId());
        super.destroy(session);
    }

    @Override
    public Session getSession(String sessionKey) {
        if (sessionKey == null)
            return null;

        //remove routername
        Session session = (Session) sessions.get(config.getRouter().strip(sessionKey));
        if (!validate(session))
            return null;
        else
            return session;
    }

    @Override
    public void updateSession(Session session, boolean isLocalUpdate) throws Exception {
        // Sessions live only in local memory here, so this method does nothing.
        ;
    }

    //runs a scavenge at most once per time stamp
    @Override
    public void scavenge(long cycleCount) {
        // Only one thread gets in; the others return at once instead of waiting.
        if (!scavengeFlag.compareAndSet(false, true))
            return;

        // If this cycle count already ran, the flag is released and the call is skipped, so a
        // second call with 7 after a successful 7 returns here.
        if (scavengeTimeStamp == cycleCount) {
            scavengeFlag.compareAndSet(true, false);
            return;
        }

        try {
            scavenge();
            scavengeTimeStamp = cycleCount;
        } catch (Throwable t) {
            // Failures are reported. A failed cycle is not marked done, so it is retried with the
            // same count.
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
        } finally {
            // Releasing the flag in finally keeps a failed cycle from blocking later ones.
            scavengeFlag.compareAndSet(true, false);
        }
    }

    @Override
    public ManagerConfig getManagerConfig() {
        // This manager has no manager configuration, so callers receive null.
        return null;
    }

    @Override
    public SessionInfo getSessionInfo() {
        SessionInfo sessionInfo = new SessionInfo();
        // Only the local size is filled in.
        sessionInfo.setLocalSessionSize(sessions.size());

        return sessionInfo;
    }

    @Override
    public int getAllSessionsSize() {
        // getAllSessionsSize, getActiveSessionsSize and getLocalSessionsSize all report the
        // current session count.
        return getCurrentSessionCount();
    }

    @Override
    public int getActiveSessionsSize() {
        return getAllSessionsSize();
    }

    @Override
    public int getPassivatedSessionsSize() {
        return 0;
    }

    @Override
    public int getLocalSessionsSize() {
        return getAllSessionsSize();
    }

    @Override
    public void createMBean(ObjectName parent, String containerName) {
        // The MBean is created only once; if the name is already registered, the failure is logged
        // and the field stays null, so a later call tries again.
        if (sessionManagedObject == null) {
            try {

                sessionManagedObject = SessionContainerMo.createMBean(containerName, parent, this);

            } catch (InstanceAlreadyExistsException e) {
                if (logger.isLoggable(JeusMessage_Session4._47804_LEVEL))
                    logger.log(JeusMessage_Session4._47804_LEVEL, JeusMessage_Session4._47804,
                            new String[]{getInfo(), containerName}, e);
            }
        }
    }

    @Override
    public StatsHolder updateStats(SessionContainerStatsHolder sessionContainerStatsHolder) {
        int active_size = getActiveSessionsSize();

        // Only the local session count is set, and the same holder is returned.
        sessionContainerStatsHolder.getLocalSessionCount().setValue(active_size);

        return sessionContainerStatsHolder;
    }

    @Override
    public boolean isExist(String sessionId) {
        if (sessionId == null)
            return false;

        // Unlike getSession, this skips validate, so any session still in the map counts as
        // existing.
        Session session = (Session) sessions.get(config.getRouter().strip(sessionId));
        if (session == null)
            return false;

        return true;
    }

    @Override
    public ArrayList getLocalSessionKeys() {
        // Returns a copy of the keys; the cast requires sessions to be an AbstractMap.
        return new ArrayList(((AbstractMap) sessions).keySet());
    }

    @Override
    public boolean invalidateSession(String sessionId) {
        if (sessionId == null)
            return false;

        Session session = (Session) sessions.get(config.getRouter().strip(sessionId));
        if (session == null)
            return false;

        // destroy removes the map entry and then runs the superclass teardown.
        destroy(session);
        return true;
    }


    @Override
    public void passivate(Session session) {
        if (session == null)
            return;

        // The superclass passivation runs first, and then the entry leaves the map so getSession
        // and isExist no longer find it.
        super.passivate(session);
        sessions.remove(session.getInternalId());
    }

    @Override
    public String toString() {
        return "StandardSessionManager[" + getName() + "]";
    }
}
