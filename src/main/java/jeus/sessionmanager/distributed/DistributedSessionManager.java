/*
 * Runs the session manager of one server in a pair that back each other up. Sessions created here
 * are kept in the sessions map and sent by a BackupManager to the other server, while copies
 * received from that server are kept in a BackupStore. getSession looks in memory, then in this
 * server's passivation file, then asks the other server through SCRemoteContainer, and finally
 * falls back to the backup copies kept here. migrate answers the other server's takeover request
 * from the same places. doStart must have run before any of this, since the transceiver, remote
 * container, store and backup manager are only built there, and most methods return early while
 * the manager is not started.
 */
package jeus.sessionmanager.distributed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.servlet.SessionContainerMo;
import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.net.SocketStream;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.SessionInfo3;
import jeus.sessionmanager.AbstractSessionManager;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.ManagerConfig;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionFactory;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SCConstants;
import jeus.sessionmanager.distributed.network.SCPacket;
import jeus.sessionmanager.distributed.network.SCTransceiver;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.message.JeusMessage_Session4;

/**
 * A session manager whose sessions live on the server that created them (their primary) and are
 * copied to one backup server, the other of the two servers its config names. A request that
 * reaches this server with a session of the other server takes the session over from it, or,
 * when that server is down, from the copy kept here. Idle sessions are passivated to a file.
 */
public class DistributedSessionManager extends AbstractSessionManager implements DistributedSessionMonitoring, SCConstants {
	protected final DistributedManagerConfig distManagerConfig;
	/**
	 * Built from the config; its backup address names the partner server.
	 */
	private final SCAddress localId;
	/** the other server, as the primary of its sessions, with this server as its backup */
	private final SCAddress otherPrimary;

	private SCTransceiver transceiver;
	private SCRemoteContainer remoteContainer;
	private BackupManager backupManager;
	private BackupStore backupStore;

	public DistributedSessionManager(SessionFactory sessionFactory, SessionConfig config, DistributedManagerConfig distManagerConfig) {
		super(sessionFactory, config);
		this.distManagerConfig = distManagerConfig;
		this.localId = new SCAddress(distManagerConfig);
		// Null when no backup server is configured; getSession then never asks another server.
		this.otherPrimary = (localId.getBackupAddress() == null) ? null : new SCAddress(localId.getBackupAddress(), localId);
		setName(localId.getSmName());
	}

	public SCAddress getLocalId() {
		return localId;
	}

	@Override
	protected void doStart(Object[] param) throws Throwable {
		super.doStart(param);
		// The transceiver is created and registered first so that packets from the other server
		// reach this manager; the remote container needs it.
		transceiver = SCTransceiver.getTransceiver(localId, distManagerConfig.getConnectTimeout(), distManagerConfig.getReadTimeout());
		transceiver.register(this);
		remoteContainer = new SCRemoteContainer(this, transceiver);

		backupStore = new BackupStore(localId, distManagerConfig);
		// Both stores recover their files before the backup thread starts, and the thread is
		// handed the remote container it sends through.
		backupStore.recover();

		backupManager = new BackupManager(localId, distManagerConfig);
		backupManager.recover();
		backupManager.startBackupThread(remoteContainer);
	}

	@Override
	protected void doStop(Object[] param) throws Throwable {
		// Passivation runs while the backup manager still exists, since passivateLocal stores
		// through it; any failure is swallowed so the teardown below still runs.
		if (distManagerConfig.isStopWithPassivation()) {
			try {
				passivateLocal(true);
			} catch (Throwable t) {
			}
		}
		// Teardown goes in roughly the reverse order of doStart.
		backupManager.destroy();
		backupStore.destroy();
		transceiver.unregister(this);
		remoteContainer.destroy();
		super.doStop(param);
	}

	// ---------------------------------------------------------------- sessions

	@Override
	public Session createSession(String sessionId, Object param) {
		Session session = super.createSession(sessionId, param);
		// A session that is not distributable cannot be backed up or migrated, so it is logged and
		// null is returned instead.
		if (!(session instanceof DistributableSession)) {
			if (logger.isLoggable(JeusMessage_Session3._39301_LEVEL))
				logger.log(JeusMessage_Session3._39301_LEVEL, JeusMessage_Session3._39301, new Object[] { getInfo(), localId, session });
			return null;
		}
		// The map is keyed by internal id, the id without its routing part.
		sessions.put(session.getInternalId(), session);
		return session;
	}

	@Override
	public Session createIndexedSession(int index, String contextKey, String sessionId, Object param) {
		Session session = super.createIndexedSession(index, contextKey, sessionId, param);
		if (!(session instanceof DistributableSession)) {
			if (logger.isLoggable(JeusMessage_Session3._39301_LEVEL))
				logger.log(JeusMessage_Session3._39301_LEVEL, JeusMessage_Session3._39301, new Object[] { getInfo(), localId, session });
			return null;
		}
		sessions.put(session.getInternalId(), session);
		return session;
	}

	/**
	 * Destroys the session here, in the passivation file and on the backup server.
	 */
	@Override
	public void destroy(Session session) {
		if (session == null)
			return;
		String internalId = session.getInternalId();
		// Removing from memory and from the local file under the map's lock means getLocalSession,
		// which takes the same lock, cannot reload the session from the file between the two
		// steps.
		synchronized (sessions) {
			sessions.remove(internalId);
			if (isStarted())
				backupManager.removeSession(internalId);
		}
		// The remote destroy runs outside the lock, so the lock is not held during the call to the
		// other server.
		if (isStarted())
			destroyFromServer(localId.getBackupAddress(), internalId);
		if (logger.isLoggable(JeusMessage_Session3._37090_LEVEL))
			logger.log(JeusMessage_Session3._37090_LEVEL, JeusMessage_Session3._37090, new String[] { getInfo(), session.getId() });
		super.destroy(session);
	}

	@Override
	public void destroyInternal(Session session) {
		if (session == null)
			return;
		// Unlike destroy, this touches neither the file nor the backup server.
		sessions.remove(session.getInternalId());
		super.destroyInternal(session);
	}

	/**
	 * Looks for the session here (in memory, then in the passivation file), then on the server
	 * the id names as its primary, then among the copies kept here for the other server.
	 */
	@Override
	public Session getSession(String sessionId) {
		if (sessionId == null || !isStarted())
			return null;
		if (logger.isLoggable(JeusMessage_Session3._37060_LEVEL))
			logger.log(JeusMessage_Session3._37060_LEVEL, JeusMessage_Session3._37060, new String[] { getInfo(), sessionId });

		DistributedRouter router = (DistributedRouter) getRouter();
		// The internal id is the map key; the routing part tells which server created the session.
		String internalId = router.strip(sessionId);
		String requestFrom = router.getPrimaryFromId(sessionId);

		// With migrate true a session found in the file is taken out of it and cached in memory.
		DistributableSession session = getLocalSession(internalId, true);
		// The other server is asked only when the id names it as primary; ids of this server or of
		// no server skip the remote call.
		if (session == null && otherPrimary != null && requestFrom != null && requestFrom.equals(otherPrimary.getEngineId())) {
			// from the other server, or from the copy kept here when it does not answer
			session = getSessionFromServer(otherPrimary, internalId);
			// taken over: the copy kept here for the other server is stale now
			if (session != null)
				removeBackupSession(internalId);
		}
		if (session == null)
			session = getBackupSession(internalId, true);
		if (session == null)
			return null;

		boolean activation;
		try {
			// A session that fails to activate is destroyed everywhere and the lookup reports no
			// session.
			activation = session.activateSession();
		} catch (Exception e) {
			destroy(session);
			return null;
		}
		// The session is cached here even when it came from another server or a backup copy; this
		// server now owns it.
		sessions.put(internalId, session);
		if (activation) {
			notifySessionActivation(session);
			if (logger.isLoggable(JeusMessage_Session4._49005_LEVEL))
				logger.log(JeusMessage_Session4._49005_LEVEL, JeusMessage_Session4._49005, new String[] { getInfo(), session.getId() });
		}
		// An invalid session gives null, though it was already put back into the map.
		if (!validate(session)) {
			if (logger.isLoggable(JeusMessage_Session3._37063_LEVEL))
				logger.log(JeusMessage_Session3._37063_LEVEL, JeusMessage_Session3._37063, new String[] { getInfo(), sessionId });
			return null;
		}
		return session;
	}

	/**
	 * Copies the session to the backup server when it changed (or, with the backup levels that
	 * ask for it, when it was read).
	 */
	@Override
	public void updateSession(Session session, boolean synchronousSending) throws Exception {
		if (!isStarted() || !(session instanceof DistributableSession) || session.isExpired())
			return;
		DistributableSession distSession = (DistributableSession) session;
		// Level 2 also backs up a session that was only read; level 3 backs up on every update;
		// any other level only when the session itself was marked changed.
		switch (distManagerConfig.getBackupLevelInt()) {
		case 2:
			if (distSession.getAccess())
				distSession.setNeedUpdate(true);
			break;
		case 3:
			distSession.setNeedUpdate(true);
			break;
		default:
			break;
		}
		if (session.isNeedUpdate()) {
			// After sending, both flags are cleared so an unchanged session is not sent again on
			// the next update.
			backupManager.backupToRemote(distSession, synchronousSending);
			distSession.setNeedUpdate(false);
			distSession.setGetAccess(false);
		}
	}

	@Override
	public void passivate() {
		// Every local session and every backup copy go to their files, whatever the timeout.
		passivateLocal(true);
		backupStore.passivate(true, distManagerConfig.getPassivationTimeout());
	}

	@Override
	public void passivate(Session session) {
		if (session == null)
			return;
		super.passivate(session);
		// The superclass passivates; the session then leaves the in-memory map.
		sessions.remove(session.getInternalId());
	}

	@Override
	public void scavenge(long timeStamp) {
		// The flag lets one scavenge run at a time; a concurrent caller returns at once.
		if (!scavengeFlag.compareAndSet(false, true))
			return;
		try {
			// A timestamp equal to the last finished run means this tick was handled already.
			if (scavengeTimeStamp == timeStamp || !isStarted())
				return;
			// Expired sessions go first, so only live ones are passivated afterwards.
			scavenge();
			backupManager.scavenge(this);
			backupStore.scavenge();
			passivateLocal(false);
			backupStore.passivate(false, distManagerConfig.getPassivationTimeout());
			scavengeTimeStamp = timeStamp;
		} catch (Throwable t) {
			// Failures go to the thread's uncaught-exception handler instead of escaping; the
			// finally block always clears the flag.
			Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
		} finally {
			scavengeFlag.compareAndSet(true, false);
		}
	}

	/**
	 * Stores the idle sessions (or all) in the passivation file; the ones that cannot be stored
	 * stay in memory.
	 */
	private void passivateLocal(boolean all) {
		if (backupManager == null || sessions.isEmpty())
			return;
		long passivationTO = distManagerConfig.getPassivationTimeout();
		// Example: a timeout of 0 with all false passivates nothing.
		if (!all && passivationTO <= 0)
			return;
		long now = System.currentTimeMillis();
		HashMap passivations = new HashMap();
		// Sessions are chosen under the map lock, and each is passivated and removed from the map
		// as it is chosen.
		synchronized (sessions) {
			Iterator i = sessions.values().iterator();
			while (i.hasNext()) {
				Object object = i.next();
				if (!(object instanceof DistributableSession))
					continue;
				DistributableSession session = (DistributableSession) object;
				if (all || session.checkPassivation(now, passivationTO)) {
					passivate(session);
					passivations.put(session.getInternalId(), session);
				}
			}
		}
		// Every session still left in the map after storeSessions goes back into memory, unless
		// another session under that id is already there.
		backupManager.storeSessions(passivations);
		Iterator failed = passivations.values().iterator();
		while (failed.hasNext()) {
			Session session = (Session) failed.next();
			sessions.putIfAbsent(session.getInternalId(), session);
		}
	}

	public void invalidatePassviatedSession(String id) {
		// Without migrate the session is found in memory or loaded from the file without taking it
		// out there.
		DistributableSession session = getLocalSession(id, false);
		if (session == null)
			return;
		try {
			// Activation restores the session's state before destroy; a failure here does not stop
			// the destroy.
			session.activateSession();
		} catch (Exception e) {
			// expired: destroyed all the same
		}
		destroy(session);
	}

	private DistributableSession getLocalSession(String internalId, boolean migrate) {
		if (!isStarted())
			return null;
		// Under the map lock, so a session is loaded from the file and cached at most once even
		// with concurrent callers.
		synchronized (sessions) {
			Object object = sessions.get(internalId);
			if (object instanceof DistributableSession)
				return (DistributableSession) object;
			ByteArraySession byteSession = backupManager.getLocalStorageSession(internalId, migrate);
			if (byteSession == null)
				return null;
			// The stored bytes are wrapped in a fresh session from the factory; null when the
			// factory makes no distributable session.
			DistributableSession session = createDistributableSessionType();
			if (session == null)
				return null;
			session.setByteSession(byteSession);
			// Marked not new, since the session existed before it was stored.
			session.setNewStatus(false);
			sessions.put(internalId, session);
			return session;
		}
	}

	public DistributableSession createDistributableSessionType() {
		// The factory is given no param, so the new session carries only what setByteSession puts
		// in.
		Session session = sessionFactory.createSession(config, null);
		return (session instanceof DistributableSession) ? (DistributableSession) session : null;
	}

	// ---------------------------------------------------------------- the other server

	protected DistributableSession getSessionFromServer(SCAddress destination, String internalId) {
		return remoteContainer.getRemoteSession(destination, internalId);
	}

	protected void destroyFromServer(SCAddress destination, String internalId) {
		// Null when no backup server is configured; then there is nothing to destroy remotely.
		if (destination == null)
			return;
		if (logger.isLoggable(JeusMessage_Session3._39304_LEVEL))
			logger.log(JeusMessage_Session3._39304_LEVEL, JeusMessage_Session3._39304, new String[] { getInfo(), localId.toString(), internalId, destination.toString() });
		remoteContainer.removeSession(destination, internalId);
	}

	/**
	 * Answers another server that takes a session over: the session (or, fromBackup, the copy
	 * kept here) is serialized into the reply and leaves this server.
	 */
	public SCPacket migrate(String internalId, SCPacket packet, boolean fromBackup) {
		DistributableSession session;
		// From the backup the copy is taken out of the store; otherwise the local session, taken
		// out of the file if it is there, and an invalid one counts as not found.
		if (fromBackup) {
			session = getBackupSession(internalId, true);
		} else {
			session = getLocalSession(internalId, true);
			if (session != null && !validate(session))
				session = null;
		}

		packet.resetBody();
		// The reply always carries the reply opcode; an empty body tells the asker the session was
		// not found.
		packet.header.setOpcode(MIGRATE_SESSION + REPLY);
		if (session == null)
			return packet;

		if (!fromBackup) {
			if (logger.isLoggable(JeusMessage_Session3._39303_LEVEL))
				logger.log(JeusMessage_Session3._39303_LEVEL, JeusMessage_Session3._39303, new String[] { getInfo(), localId.toString(), internalId });
			// The local session leaves memory and the local file together, under the lock
			// getLocalSession uses.
			synchronized (sessions) {
				passivate(session);
				backupManager.removeSession(internalId);
			}
		}

		SessionByteArrayOutputStream sbaos = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();
		sbaos.reset();
		try {
			// The write lock keeps the session from changing while it is serialized.
			session.getWriteLock().lock();
			try {
				session.writeSession(sbaos);
			} finally {
				session.getWriteLock().unlock();
			}
			// Only the first count bytes of the buffer belong to this session, so exactly those
			// are copied into the reply.
			byte[] record = new byte[sbaos.getCount()];
			System.arraycopy(sbaos.getByteArray(), 0, record, 0, record.length);
			packet.addBody(record);
		} catch (Exception e) {
			// the reply goes without the session, which stays here
			if (!fromBackup)
				sessions.putIfAbsent(internalId, session);
		} finally {
			sbaos.clear();
		}
		return packet;
	}

	/**
	 * Keeps the sessions the other server backs up here.
	 */
	public void addBackupSession(int sessionCount, byte[] body, SocketStream sockStream) {
		// The socket id only names the sender in the store's log message; null when unknown.
		String from = (sockStream == null || sockStream.getSocketID() == null) ? null : sockStream.getSocketID().toString();
		backupStore.backup(sessionCount, body, from);
	}

	public DistributableSession getBackupSession(String internalId, boolean migrate) {
		if (!isStarted())
			return null;
		// With migrate true the copy leaves the store; the returned session is not put into the
		// map here.
		ByteArraySession byteSession = backupStore.getSession(internalId, migrate);
		if (byteSession == null)
			return null;
		DistributableSession session = createDistributableSessionType();
		if (session == null)
			return null;
		session.setByteSession(byteSession);
		session.setNewStatus(false);
		return session;
	}

	public void removeBackupSession(String internalId) {
		if (isStarted())
			backupStore.destroy(internalId);
	}

	/**
	 * Sends every session to the backup server anew, as when it comes back.
	 */
	public void dumpBackup() {
		// The whole in-memory map is handed over; sessions in the passivation file are not part of
		// it.
		if (isStarted())
			backupManager.dumpBackup(sessions);
	}

	// ---------------------------------------------------------------- monitoring

	@Override
	public ManagerConfig getManagerConfig() {
		return distManagerConfig;
	}

	@Override
	public SessionInfo getSessionInfo() {
		SessionInfo3 info = new SessionInfo3();
		// The file counts and the connection status are filled in only once the manager is
		// started.
		info.setVersion(3);
		info.setLocalSessionSize(sessions.size());
		if (isStarted()) {
			info.setFileDBSessionCount(backupManager.getPassivatedSessionsCount());
			info.setFileDBSize(backupManager.getPassivatedSessionsFileSize());
			info.setBackupFileDBSessionCount(backupStore.getPassivatedSessionsCount());
			info.setBackupFileDBSize(backupStore.getPassivatedSessionsFileSize());
			info.setConnectionStatus(transceiver.getConnectionStatus());
		}
		return info;
	}

	@Override
	public int getAllSessionsSize() {
		return getCurrentSessionCount();
	}

	@Override
	public int getActiveSessionsSize() {
		return sessions.size();
	}

	@Override
	public int getPassivatedSessionsSize() {
		// -1 while not started, when there is no backup manager to ask.
		return isStarted() ? backupManager.getPassivatedSessionsCount() : -1;
	}

	@Override
	public int getLocalSessionsSize() {
		return sessions.size();
	}

	@Override
	public void createMBean(ObjectName parent, String containerName) {
		// The MBean is created only once; a name that is already registered is logged and the
		// field stays null.
		if (sessionManagedObject == null) {
			try {
				sessionManagedObject = SessionContainerMo.createMBean(containerName, parent, this);
			} catch (InstanceAlreadyExistsException e) {
				if (logger.isLoggable(JeusMessage_Session3._37804_LEVEL))
					logger.log(JeusMessage_Session3._37804_LEVEL, JeusMessage_Session3._37804, new String[] { getInfo(), containerName }, e);
			}
		}
	}

	@Override
	public StatsHolder updateStats(SessionContainerStatsHolder stats) {
		stats.getLocalSessionCount().setValue(sessions.size());
		return stats;
	}

	@Override
	public boolean isExist(String id) {
		// The routing part is stripped first; a session found in the file is loaded into memory as
		// a side effect.
		return id != null && getLocalSession(getRouter().strip(id), false) != null;
	}

	@Override
	public ArrayList getLocalSessionKeys() {
		// A set joins the in-memory and file ids so an id in both is listed once.
		Set keys = new HashSet(((AbstractMap) sessions).keySet());
		if (isStarted())
			keys.addAll(backupManager.getLocalStorageSessionKeys());
		return new ArrayList(keys);
	}

	@Override
	public boolean invalidateSession(String id) {
		if (id == null)
			return false;
		// Only sessions held here, in memory or in the file, can be invalidated; backup copies
		// cannot.
		Session session = getLocalSession(getRouter().strip(id), false);
		if (session == null)
			return false;
		destroy(session);
		return true;
	}

	public Hashtable getConnectionStatus() {
		// Before start there is no transceiver, so an empty table is returned.
		return isStarted() ? transceiver.getConnectionStatus() : Constants.EMPTY_HASHTABLE;
	}

	public DistributedSessionServerInfo getServerInfo() {
		DistributedSessionServerInfo info = new jeus.management.j2ee.servlet.DistributedSessionServerInfoImpl();
		info.setServerName(distManagerConfig.getServerName());
		info.setManagerScope(getName());
		SCAddress backup = localId.getBackupAddress();
		info.setBackupName(backup == null ? null : backup.getEngineId());
		return info;
	}

	public void setPassivationTimeout(long value) {
		distManagerConfig.setPassivationTimeout(value);
	}

	public long getPassivationTimeout() {
		// -1 when the config uses no file, since passivation then has nowhere to go.
		return distManagerConfig.useFile() ? distManagerConfig.getPassivationTimeout() : -1;
	}

	public void setReadTimeout(long value) {
		distManagerConfig.setReadTimeout(value);
	}

	public long getReadTimeout() {
		return distManagerConfig.getReadTimeout();
	}

	public void setConnectTimeout(long value) {
		distManagerConfig.setConnectTimeout(value);
	}

	public long getConnectTimeout() {
		return distManagerConfig.getConnectTimeout();
	}

	public String toString() {
		return "DistributedSessionManager[" + getName() + "]";
	}
}
