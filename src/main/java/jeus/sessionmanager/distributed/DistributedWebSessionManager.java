/*
 * Keeps web sessions in memory on the server that owns them, writes idle ones to a local
 * passivation store, holds byte copies that other servers back up here, and fetches or hands over
 * sessions across servers through a remote engine using SessionPacket requests. getSession tries
 * cheaper sources first: the local copy when this server is the session's primary, then the
 * primary server, then that server's previous backup servers, then this server's backup store, and
 * last every current server. A server that answers a fetch gives the session up through migrate,
 * so the session moves to the requester. doStart must run before the other methods do real work,
 * because the stores and the engine are created there, and most methods return early or return
 * empty values while the manager is not started.
 */
package jeus.sessionmanager.distributed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.servlet.DistributedSessionServerInfoImpl;
import jeus.management.j2ee.servlet.SessionContainerCentralStatsHolder;
import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.servlet.SessionRouterMo;
import jeus.management.j2ee.servlet.SessionRouterStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.AbstractSessionManager;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.ManagerConfig;
import jeus.sessionmanager.Router;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionFactory;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SessionPacket;
import jeus.sessionmanager.distributed.replication.DynamicRemoteWebEngine;
import jeus.sessionmanager.distributed.replication.DynamicRemoteWebEngineFactory;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.SessionInfo3;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.message.JeusMessage_Session4;

/**
 * Implementation of SessionManager that is used to provide distributed session.
 */
public class DistributedWebSessionManager extends AbstractSessionManager implements DistributedSessionMonitoring {
	/**
	 * Source of the cluster name, backup level, passivation timeout and network timeouts; the
	 * timeout setters at the end write straight into it, so later scavenge passes see new values.
	 */
	private DistributedManagerConfig distManagerConfig;

	/**
	 * Built from the config in the constructor; its manager name becomes this manager's name and
	 * is the packet address whenever the manager is not shared.
	 */
	private final SCAddress localId;

	public static String SHARED_SCOPE = "domain_shared";

	/**
	 * Carries all cross-server traffic: remote fetches, remote deletes and backup-server lookups.
	 * It is created in doStart and set to null in doStop.
	 */
	private DynamicRemoteWebEngine dynamicRemoteEngine;

	/**
	 * Sends session copies to the backup server; it is built from the remote engine, so it can
	 * only be created after the engine exists.
	 */
	private DynamicBackupManager dynamicBackupManager;

	/**
	 * Holds local sessions written out of memory; getLocalSession reads from it when the in-memory
	 * map has no entry.
	 */
	private WebSessionPassivationManager passivationManager;

	/**
	 * Holds byte copies of sessions that other servers sent here for backup; these are served back
	 * when a request asks this server as a backup.
	 */
	private BackupStore backupStore;


	/**
	 * When true, outgoing fetch and delete packets are addressed to the target server's name
	 * instead of the local manager name.
	 */
	private boolean shared = false;

	/**
	 * Constructor of DistributedWebSessionManager.
	 */
	public DistributedWebSessionManager(SessionFactory sessionFactory, SessionConfig config, DistributedManagerConfig distManagerConfig) {
		super(sessionFactory, config);
		this.distManagerConfig = distManagerConfig;
		localId = new SCAddress(this.distManagerConfig);

		// getName must return this value, because getSessionFromServer passes getName() to the
		// engine when it fetches a session.
		setName(localId.getSmName());

		if (logger.isLoggable(JeusMessage_Session3._37056_LEVEL)) {
			logger.log(JeusMessage_Session3._37056_LEVEL, JeusMessage_Session3._37056, new String[] { getInfo(), localId.toString(), localId.toString() });
		}
	}

	@Override
	protected void doStart(Object[] param) throws Throwable {
		super.doStart(param);
		// Each helper is created only when it is absent; doStop sets them to null, so a start
		// after a stop builds new ones and runs recover on them again.
		if (passivationManager == null) {
			this.passivationManager = new WebSessionPassivationManager(this.distManagerConfig);
			passivationManager.recover();
		}

		if (backupStore == null) {
			this.backupStore = new BackupStore(localId, distManagerConfig);
			backupStore.recover();
		}

		// The remote engine is created for the cluster name as its scope.
		final String scope = distManagerConfig.getClusterName();

		if (dynamicRemoteEngine == null) {
			this.dynamicRemoteEngine = DynamicRemoteWebEngineFactory.createRemoteEngine(scope, distManagerConfig);
			dynamicRemoteEngine.start(param);
		}

		// register with the remote engine
		dynamicRemoteEngine.registerSessionManager(this);

		// Created after the engine because it takes the engine as an argument.
		if (dynamicBackupManager == null) {
			this.dynamicBackupManager = new DynamicBackupManager(localId, dynamicRemoteEngine);
		}
	}

	@Override
	protected void doStop(Object[] param) throws Throwable {
		// Passivation runs before any helper is torn down, since passivateLocal and
		// passivateBackup need the stores and accept the stopping state; failures are swallowed so
		// the rest of the shutdown still runs.
		if (distManagerConfig.isStopWithPassivation()) {
			try {
				passivate();
			} catch (Throwable t) { }
		}

		// Teardown goes backup manager, passivation store, backup store, then unregistering from
		// the engine, and the superclass stop comes last.
		if (dynamicBackupManager != null) {
			dynamicBackupManager.destroy();
			dynamicBackupManager = null;
		}

		if (passivationManager != null) {
			passivationManager.destroy();
			passivationManager = null;
		}

		if (backupStore != null) {
			backupStore.destroy();
			backupStore = null;
		}

		if (dynamicRemoteEngine != null) {
			dynamicRemoteEngine.unRegisterSessionManager(this);
			dynamicRemoteEngine = null;
		}

		super.doStop(param);
	}

	/**
	 * Create session of DistributableSession.
	 *
	 * @return The newly created session
	 */
	@Override
	public Session createSession(String sessionId, Object param) {
		// Only a DistributableSession is accepted; any other type the factory returns is logged
		// and the caller gets null, so a misconfigured factory yields no sessions instead of
		// non-distributable ones.
		final Session session = super.createSession(sessionId, param);

		if (!(session instanceof DistributableSession)) {
			if (logger.isLoggable(JeusMessage_Session3._39301_LEVEL)) {
				logger.log(JeusMessage_Session3._39301_LEVEL, JeusMessage_Session3._39301, new Object[] { getInfo(), localId, session });
			}

			return null;
		}

		// Putting session to local storage without limit
		sessions.put(session.getInternalId(), session);

		return session;
	}

	@Override
	public Session createIndexedSession(int index, String contextKey, String sessionId,Object param) {
		// Same rule as createSession: a session that is not distributable is logged and null is
		// returned.
		final Session session = super.createIndexedSession(index, contextKey, sessionId, param);

		if (!(session instanceof DistributableSession)) {
			if (logger.isLoggable(JeusMessage_Session3._39301_LEVEL)) {
				logger.log(JeusMessage_Session3._39301_LEVEL, JeusMessage_Session3._39301, new Object[] { getInfo(), localId, session });
			}

			return null;
		}

		// Putting session to local storage without limit
		sessions.put(session.getInternalId(), session);

		return session;
	}

	/**
	 * Destroy session.
	 *
	 * @param session
	 *            The session to be destroyed
	 */
	@Override
	public void destroy(Session session) {
		// A null session is ignored.
		if(session == null)
				return;

		String internalId = session.getInternalId();

		// The map entry and the passivated copy are removed under the same lock that
		// getLocalSession holds, so a lookup running at the same time cannot bring the session
		// back from the passivation store in between.
		synchronized (sessions) {
			sessions.remove(internalId);
			if (isStarted()) {
				passivationManager.removeSession(internalId);
			}
		}

		// After the local removal, this server's backup copy is dropped and a delete packet goes
		// to this server's backup server; both helpers do nothing when the manager is not started.
		removeBackupSession(internalId);
		String backupServer = dynamicRemoteEngine.getBackupServerName();
		destroyFromServer(backupServer, internalId);

		if (logger.isLoggable(JeusMessage_Session3._37090_LEVEL)) {
			logger.log(JeusMessage_Session3._37090_LEVEL, JeusMessage_Session3._37090, new String[] { getInfo(), session.getId() });
		}

		super.destroy(session);
	}

	/**
	 * Get session from current server.
	 *
	 * @param sessionId
	 *            The id of session
	 * @return The session
	 */
	@Override
	public Session getSession(String sessionId) {
		if (sessionId == null) {
			return null;
		}

		if (logger.isLoggable(JeusMessage_Session3._37060_LEVEL)) {
			logger.log(JeusMessage_Session3._37060_LEVEL, JeusMessage_Session3._37060, new String[] { getInfo(), sessionId });
		}

		// The router gives the internal id and the server that was primary for this id; when the
		// id names no primary, this server is assumed to be the primary.
		DistributedRouter distRouter = (DistributedRouter) getRouter();
		String internalId = distRouter.strip(sessionId);
		String requestFrom = distRouter.getPrimaryFromId(sessionId);

		if (requestFrom == null) {
			if (logger.isLoggable(JeusMessage_Session3._39302_LEVEL)) {
				logger.log(JeusMessage_Session3._39302_LEVEL, JeusMessage_Session3._39302, new String[] { getInfo(), localId.toString(), sessionId });
			}
			
			requestFrom = distRouter.getPrimary();
		}

		// With migrate set, a passivated session is loaded back into the in-memory map by this
		// call.
		DistributableSession localSession = getLocalSession(internalId, true);

		// Fast path, taken only when this server is the id's primary and a local copy exists. If
		// activation throws, the session is destroyed everywhere; if validation fails, null is
		// returned but the entry stays in the map.
		if (distRouter.getPrimary().equals(requestFrom) && localSession != null) {
			boolean activation;
			try {
				activation = localSession.activateSession();
			} catch (Exception e) {
				// if session is not valid, destroy it
				destroy(localSession);
				return null;
			}
			if (activation) {
				notifySessionActivation(localSession);
				if (logger.isLoggable(JeusMessage_Session4._49005_LEVEL)) {
					logger.log(JeusMessage_Session4._49005_LEVEL, JeusMessage_Session4._49005, new String[] { getInfo(), localSession.getId() });
				}
			}

			if (validate(localSession)) {
				if (logger.isLoggable(JeusMessage_Session3._37062_LEVEL)) {
					logger.log(JeusMessage_Session3._37062_LEVEL, JeusMessage_Session3._37062, new String[] { getInfo(), sessionId });
				}
				return localSession;
			} else {
				if (logger.isLoggable(JeusMessage_Session3._37063_LEVEL)) {
					logger.log(JeusMessage_Session3._37063_LEVEL, JeusMessage_Session3._37063, new String[] { getInfo(), sessionId });
				}
				return null;
			}
		}

		// Fallback chain, each step tried only when the one before found nothing: the primary
		// server, that server's previous backups, this server's own backup store, then every
		// server. For example, if the id names s2 and this server is s1, the local fast path is
		// skipped and s2 is asked first.
		DistributableSession remoteSession = getSessionFromServer(requestFrom, false, internalId, false);

		if (remoteSession == null) {
			remoteSession = findBackupSession(requestFrom, internalId);

			if (remoteSession == null) {
				remoteSession = getBackupSession(internalId, true);

				if (remoteSession == null) {
					remoteSession = fullSearchSession(internalId);
				}
			}
		}

		// selectLastSession chooses between the local copy, which may be null or may not be used
		// by the fast path, and the fetched copy.
		DistributableSession session = (DistributableSession) selectLastSession(localSession, remoteSession);

		if (session == null) {
			return null;
		}

		boolean activation;
		try {
			activation = session.activateSession();
		} catch (Exception e) {
			// if session is not valid, destroy it
			destroy(session);
			return null;
		}
		// The chosen session is put into the map only after it activates without throwing, so
		// later requests take the fast path.
		sessions.put(internalId, session);

		if (activation) {
			// notify session activation
			notifySessionActivation(session);
			if (logger.isLoggable(JeusMessage_Session4._49005_LEVEL)) {
				logger.log(JeusMessage_Session4._49005_LEVEL, JeusMessage_Session4._49005, new String[] { getInfo(), session.getId() });
			}
		}

		return session;
	}

	/**
	 * Asks each server from the engine's previous-backup iterator for requestFrom in turn, as a
	 * backup holder, and stops at the first hit; a null iterator yields null.
	 */
	private DistributableSession findBackupSession(String requestFrom, String internalId) {
		DistributableSession session = null;
		Iterator serverIterator = dynamicRemoteEngine.getPreviousBackupIterator(requestFrom);

		if (serverIterator != null) {
			while (serverIterator.hasNext()) {
				String targetServer = (String) serverIterator.next();

				session = getSessionFromServer(targetServer, true, internalId, false);

				if (session != null) {
					break;
				}
			}
		}

		return session;
	}

	/**
	 * Asks every current server with the full-search marker; getSessionFromServer returns null for
	 * this server itself in that mode, since this server's backup store was already checked before
	 * this step.
	 */
	private DistributableSession fullSearchSession(String internalId) {
		DistributableSession session = null;
		Set<String> servers = dynamicRemoteEngine.getAllCurrentServers();

		if (servers == null) {
			return null;
		}

		for (String targetServer : servers) {
			session = getSessionFromServer(targetServer, false, internalId, true);

			if (session != null) {
				break;
			}
		}

		return session;
	}

	/**
	 * Fetches one session from targetServer as a primary copy, a backup copy or a full search; a
	 * null target gives null.
	 */
	private DistributableSession getSessionFromServer(String targetServer, boolean isBackup, String internalId, boolean isFullSearch) {
		DistributableSession session = null;

		final DistributedRouter router = (DistributedRouter) getRouter();
		String myServerName = router.getPrimary();

		if (targetServer == null) {
			return session;
		}

		// When the target is this server: a backup request reads the local backup store, a full
		// search returns null, and a primary request goes to this server's backup server as a
		// backup request. When there is no backup server or it is this server itself, the code
		// falls through and sends the packet to itself.
		if (targetServer.equals(myServerName)) {
			if (isBackup) {
				return getBackupSession(internalId, true);
			}
			if (isFullSearch) {
				return null;
			}

			String backupServer = dynamicRemoteEngine.getBackupServer(targetServer);

			if (backupServer != null && !myServerName.equals(backupServer)) {
				return getSessionFromServer(backupServer, true, internalId, isFullSearch);
			}
		}

		// The request carries the internal id in the platform's default charset. The flag is 4 for
		// a backup request, 8 for a full search, 12 when both are set, and is not set for a plain
		// primary request.
		SessionPacket sendPacket = SessionPacket.makeSessionPacket(256,	isSharedSessionManager() ? targetServer : localId.getSmName());
		sendPacket.setContents(internalId.getBytes());

		if (isBackup) {
			if (isFullSearch) {
				sendPacket.setFlag(12);
			} else {
				sendPacket.setFlag(4);
			}
		} else if (isFullSearch) {
			sendPacket.setFlag(8);
		}

		// A null reply, the 131328 reply that migrate sends when the remote manager is not
		// started, or a reply with null contents all leave the session null.
		SessionPacket receivePacket = dynamicRemoteEngine.getRemoteSession(getName(), targetServer, sendPacket, internalId);

		if (receivePacket != null) {
			if (receivePacket.getOpcode() == 131328) {
				if (logger.isLoggable(JeusMessage_Session3._39200_LEVEL)) {
					logger.log(JeusMessage_Session3._39200_LEVEL, JeusMessage_Session3._39200, new String[] { localId.toString(), targetServer });
				}
			} else {
				byte[] result = receivePacket.getContents();

				if (result != null) {

					// A blank distributable session is filled from the reply bytes; a session type
					// that cannot be built, or bytes that cannot be read, give null instead of a
					// half-read session.
					session = createDistributableSessionType();

					if (session == null) {
						return null;
					}

					session.initialize(internalId);

					try {
						session.readSession(result);
					} catch (Exception e) {
						if (logger.isLoggable(JeusMessage_Session3._39201_LEVEL)) {
							logger.log(JeusMessage_Session3._39201_LEVEL, JeusMessage_Session3._39201, new String[] { localId.toString(), internalId, targetServer });
						}
						return null;
					}
				}
			}
		}

		return session;
	}

	public boolean isSharedSessionManager() {
		return shared;
	}

	public void setSharedSessionManager(boolean shared) {
		this.shared = shared;
	}

	/**
	 * Called when request is processed each time.
	 *
	 * @param synchronousSending
	 *            whether the backup is sent synchronously
	 *
	 */
	@Override
	public void updateSession(Session session, boolean synchronousSending) throws Exception {
		// Nothing is backed up when the manager is stopped, when the session is not distributable,
		// or when it has expired.
		if (!isStarted()) {
			return;
		}

		if (!(session instanceof DistributableSession)) {
			return;
		}

		if(session.isExpired()) return;

		DistributableSession distSession = (DistributableSession) session;

		// Backup level 2 marks the session only when it was accessed, level 3 always marks it, and
		// any other level leaves the session's own flag unchanged. For example, at level 2 with no
		// access and no earlier flag, nothing is sent.
		switch (distManagerConfig.getBackupLevelInt()) {
			case 2:
				if (distSession.getAccess()) {
					distSession.setNeedUpdate(true);
				}
				break;
			case 3:
				distSession.setNeedUpdate(true);
				break;
			default:
				// do nothing
				break;
		}

		// Both flags are cleared only after backupToRemote returns; if it throws, the exception
		// reaches the caller and the flags stay set, so the next update sends the session again.
		if (session.isNeedUpdate()) {
			dynamicBackupManager.backupToRemote(distSession, synchronousSending);
			distSession.setNeedUpdate(false);
			distSession.setGetAccess(false);
		}
	}

	/**
	 * Passivate session.
	 */
	@Override
	public void passivate() {
		// Passivates every local and backup session, ignoring the passivation timeout.
		passivateLocal(true);
		passivateBackup(true);
	}
	
	/*
	 * Only one scavenge runs at a time, guarded by scavengeFlag.
	 * 
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#scavenge(long)
	 */
	@Override
	public void scavenge(long timeStamp) {
		// compareAndSet lets one caller in and makes every other caller return at once instead of
		// waiting; the early return for a timestamp that was already done still releases the flag
		// through finally.
		if(!scavengeFlag.compareAndSet(false, true)) {
			return;
		}
		
		try{
			if (scavengeTimeStamp == timeStamp) {
				return;
			}
			
			if (logger.isLoggable(JeusMessage_Session3._37731_LEVEL)) {
				logger.log(JeusMessage_Session3._37731_LEVEL, JeusMessage_Session3._37731, getInfo());
			}
			
			// Expired sessions are removed from memory and stores first, then timed passivation
			// runs, then the backup thread is checked; the timestamp is recorded only after all
			// steps succeed.
			scavengeLocal();
			scavengeBackup();
			passivateLocal(false);
			passivateBackup(false);
			dynamicBackupManager.checkBackupThread();
			scavengeTimeStamp = timeStamp;
		} catch (Throwable t) {
			// A failed pass is reported and not marked done, so it is retried for the same timestamp.
			Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
		} finally {
			scavengeFlag.compareAndSet(true, false);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#getManagerConfig()
	 */
	@Override
	public ManagerConfig getManagerConfig() {
		return distManagerConfig;
	}

	/*
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#getSessionInfo()
	 */
	@Override
	public SessionInfo getSessionInfo() {
		// Store sizes and connection status are filled in only while started, because the stores
		// and the engine are null otherwise.
		SessionInfo3 info = new SessionInfo3();
		info.setVersion(3);
		info.setLocalSessionSize(sessions.size());

		if (isStarted()) {
			info.setFileDBSessionCount(passivationManager.getPassivatedSessionsCount());
			info.setFileDBSize(passivationManager.getPassivatedSessionsFileSize());
			info.setBackupFileDBSessionCount(backupStore.getPassivatedSessionsCount());
			info.setBackupFileDBSize(backupStore.getPassivatedSessionsFileSize());
			info.setConnectionStatus(dynamicRemoteEngine.getConnectionStatus());
		}

		return info;
	}

	/*
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#getAllSessionsSize()
	 */
	@Override
	public int getAllSessionsSize() {
		// Counts only come from getCurrentSessionCount, so the active and local sizes below report
		// the same number.
		return getCurrentSessionCount();
	}

	/*
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#getActiveSessionsSize()
	 */
	@Override
	public int getActiveSessionsSize() {
		return getAllSessionsSize();
	}

	/*
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#getPassivatedSessionsSize()
	 */
	@Override
	public int getPassivatedSessionsSize() {
		// -1 means not started, because the passivation store does not exist then.
		if (!isStarted()) {
			return -1;
		}

		return passivationManager.getPassivatedSessionsCount();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * jeus.sessionmanager.AbstractSessionManager#getLocalSessionsSize()
	 */
	@Override
	public int getLocalSessionsSize() {
		return getAllSessionsSize();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * jeus.sessionmanager.AbstractSessionManager#createMBean(javax.management.ObjectName,
	 * java.lang.String)
	 */
	@Override
	public void createMBean(ObjectName parent, String exportName) {
		// The MBean is created once; if the name is already registered, the error is logged and
		// the field stays null, so a later call tries again.
		if (sessionManagedObject == null) {
			try {
				sessionManagedObject = SessionRouterMo.createMBean("Distributed_Session_Server-" + exportName, parent, this);
			} catch (InstanceAlreadyExistsException e) {
				if (logger.isLoggable(JeusMessage_Session3._37804_LEVEL)) {
					logger.log(JeusMessage_Session3._37804_LEVEL, JeusMessage_Session3._37804, new String[] { getInfo(), exportName }, e);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#updateStats(jeus.management.j2ee.
	 * servlet.SessionContainerStatsHolder)
	 */
	@Override
	public StatsHolder updateStats(final SessionContainerStatsHolder stats) {
		// SessionManagerStats
		if (stats instanceof SessionRouterStatsHolder) {
			// Only a SessionRouterStatsHolder is filled in; for any other holder a new, empty
			// central holder is returned instead of the argument.
			final SessionRouterStatsHolder distributedStats = (SessionRouterStatsHolder) stats;

			int active_size = sessions.size();
			distributedStats.getLocalSessionCount().setValue(active_size);

			if (isStarted()) {
				int passivated_size = passivationManager.getPassivatedSessionsCount();
				distributedStats.getPassivatedSessionCount().setValue(passivated_size);
				distributedStats.getLocalFileDbSize().setValue(passivationManager.getPassivatedSessionsFileSize());
				distributedStats.getBackupSessionCount().setValue(backupStore.getInMemorySessionsCount());
				distributedStats.getPassivatedBackupSessionCount().setValue(backupStore.getPassivatedSessionsCount());
				distributedStats.getBackupFileDbSize().setValue(backupStore.getPassivatedSessionsFileSize());
				distributedStats.getConnectionCount().setValue(dynamicRemoteEngine.getConnectionCount());
			}

			return stats;
		}

		return new SessionContainerCentralStatsHolder();
	}

	@Override
	public boolean isExist(String key) {
		// Passivated sessions also count as existing; because getLocalSession stores any
		// passivated hit in the map, this check can load the session back into memory. Always
		// false while stopped.
		if (key == null) {
			return false;
		}
		Router router = config.getRouter();
		String internalSessionID = router.strip(key);
		Session session = getLocalSession(internalSessionID, false);
		return session != null;
	}

	@Override
	public ArrayList getLocalSessionKeys() {
		// Union of the in-memory and passivated keys taken under the map lock, and the set drops
		// an id found in both; the cast requires the map to be an AbstractMap.
		Set keySet = new HashSet();
		synchronized (sessions) {
			keySet.addAll(((AbstractMap) sessions).keySet());
			keySet.addAll(passivationManager.getLocalStorageSessionKeys());
		}
		ArrayList sessionKeys = new ArrayList(keySet);

		return sessionKeys;
	}

	/*
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#invalidateSession(java.lang.String)
	 */
	@Override
	public boolean invalidateSession(String id) {
		// The id is looked up as given, without router stripping, and destroying the session also
		// deletes its backup copies.
		if (id == null) {
			return false;
		}
		// check session
		Session session = getLocalSession(id, false);

		if (session != null) {
			destroy(session);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The session is activated before it is destroyed; if either step throws, the trace is printed
	 * and the session stays where it was.
	 */
	public void invalidatePassviatedSession(String id) {
		if (id == null) {
			return;
		}
		// check session
		DistributableSession session = getLocalSession(id, false);

		if (session != null) {
			try {
				session.activateSession();
				destroy(session);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * As this session manager has connections to different servers, return the
	 * connection state table of the servers.
	 */
	@Override
	public Hashtable getConnectionStatus() {
		// An empty table is returned while stopped, since there is no engine to ask.
		if (isStarted()) {
			return dynamicRemoteEngine.getConnectionStatus();
		} else {
			return Constants.EMPTY_HASHTABLE;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see jeus.sessionmanager.AbstractSessionManager#getServerInfo()
	 */
	@Override
	public DistributedSessionServerInfo getServerInfo() {
		DistributedSessionServerInfo info = new DistributedSessionServerInfoImpl();
		info.setServerName(distManagerConfig.getServerName());
		String backupServerName = dynamicRemoteEngine.getBackupServerName();

		// The scope reported is this manager's name, taken from localId in the constructor.
		info.setManagerScope(this.getName());

		if (backupServerName != null) {
			info.setBackupName(backupServerName);
		} else {
			info.setBackupName(null);
		}

		return info;
	}

	/**
	 * Passivate session.
	 *
	 * @param session
	 *            The session to be passivated
	 */
	@Override
	public void passivate(Session session) {
		// The session is removed from the map after the superclass passivates it, so memory no
		// longer holds it.
		if(session == null) return;

		super.passivate(session);
		sessions.remove(session.getInternalId());
	}

	@Override
	public String toString() {
		return "DistributedWebSessionManager[" + getName() + "]";
	}

	public void dumpBackup() {
		if (!isStarted()) {
			return;
		}

		// The whole in-memory map is handed to the backup manager.
		dynamicBackupManager.dumpBackup(sessions);
	}

	/*-------------------------------------
	* distributed web session methods
	-------------------------------------*/
	public DistributableSession createDistributableSessionType() {
		// Builds a blank session from the factory with no parameter; callers treat a null result,
		// meaning the type is not distributable, as "not found".
		Session session = this.sessionFactory.createSession(config, null);

		if (!(session instanceof DistributableSession)) {
			return null;
		}

		return (DistributableSession) session;
	}

	/**
	 * Wraps stored backup bytes in a new session that is marked as not new; migrate is passed
	 * through to the backup store.
	 */
	public DistributableSession getBackupSession(String internalId, boolean migrate) {
		if (!isStarted()) {
			return null;
		}

		ByteArraySession byteSession = backupStore.getSession(internalId, migrate);

		if (byteSession == null) {
			return null;
		}

		DistributableSession session = createDistributableSessionType();
		if (session == null) {
			return null;
		}

		session.setByteSession(byteSession);
		session.setNewStatus(false);

		return session;
	}

	public void removeBackupSession(String internalId) {
		if (!isStarted()) {
			return;
		}
		backupStore.destroy(internalId);
	}

	/**
	 * Sends opcode 258 with the id bytes, and sets flag 4 when the target is this server's backup
	 * server, the same flag used for backup fetches. Nothing is sent while stopped or when there
	 * is no target name.
	 */
	protected void destroyFromServer(String targetServer, String internalId) {
		if (!isStarted() || targetServer == null || targetServer.isEmpty()) {
			return;
		}

		if (logger.isLoggable(JeusMessage_Session3._39304_LEVEL)) {
			logger.log(JeusMessage_Session3._39304_LEVEL, JeusMessage_Session3._39304, new String[] { getInfo(), localId.toString(), internalId, (targetServer == null) ? "none" : targetServer });
		}

		SessionPacket sendPacket = SessionPacket.makeSessionPacket(258,
				isSharedSessionManager() ? targetServer : localId.getSmName());
		sendPacket.setContents(internalId.getBytes());

		if (targetServer.equals(dynamicRemoteEngine.getBackupServerName())) {
			sendPacket.setFlag(4);
		}

		dynamicRemoteEngine.removeSession(targetServer, sendPacket, internalId);
	}

	/**
	 * The in-memory map is checked first, then the passivation store; a passivated hit is wrapped
	 * and put back into the map whatever migrate is. Holding the lock keeps this check and load
	 * atomic with destroy and migrate.
	 */
	private DistributableSession getLocalSession(String internalId, boolean migrate) {
		if (!isStarted()) {
			return null;
		}

		synchronized (sessions) {
			Object obj = sessions.get(internalId);

			if (obj instanceof DistributableSession) {
				return (DistributableSession) obj;
			}

			// if session is passivated in DB
			ByteArraySession byteSession = passivationManager.getLocalStorageSession(internalId, migrate);

			if (byteSession != null) {
				DistributableSession session = createDistributableSessionType();
				if (session == null) {
					return null;
				}

				session.setByteSession(byteSession);
				session.setNewStatus(false);

				sessions.put(internalId, session);

				return session;
			}

			return null;
		}
	}

	/**
	 * In-memory expiry runs through the inherited scavenge, then the passivation store scavenges,
	 * with this manager passed in.
	 */
	private void scavengeLocal() {
		scavenge();
		passivationManager.scavenge(this);
	}

	private void scavengeBackup() {
		if (!isStarted()) {
			return;
		}

		backupStore.scavenge();
	}

	/**
	 * Runs while started or while stopping, so doStop can passivate everything before the stores
	 * are destroyed.
	 */
	private void passivateLocal(boolean all) {
		if (!isStarted() && !this.isStopping()) {
			return;
		}

		if (sessions.size() <= 0) {
			return;
		}

		long passivationTo = distManagerConfig.getPassivationTimeout();

		// A timeout of zero or less turns off timed passivation, but a full passivation with all
		// true still runs.
		if ((all == false) && (passivationTo <= 0)) {
			return;
		}

		final long currentTime = System.currentTimeMillis();

		final Map<String, DistributableSession> passivationSessions = new HashMap<String, DistributableSession>();

		// Sessions are picked under the lock and written to the store outside it. With a 600000 ms
		// timeout, checkPassivation(currentTime, 600000) decides for each session.
		synchronized (sessions) {
			for (Object object : sessions.values()) {
				if (!(object instanceof DistributableSession)) {
					continue;
				}
				
				DistributableSession session = (DistributableSession)object;

				if (all) {
					passivate(session);
					passivationSessions.put(session.getInternalId(), session);
					continue;
				}

				if (session.checkPassivation(currentTime, passivationTo)) {
					passivate(session);
					passivationSessions.put(session.getInternalId(), session);
				}
			}
		}

		/*
		* revert to storage
		* when failed to passivation session to DB 
		*/
		final Map<String, DistributableSession> failToPassivationMap = passivationManager.storeSessions(passivationSessions);
		
		// Sessions the store failed to write go back into memory; putIfAbsent keeps any newer
		// session created under the same id in the meantime.
		if(failToPassivationMap != null && !failToPassivationMap.isEmpty() ) {
			for(DistributableSession session : failToPassivationMap.values()) {
				sessions.putIfAbsent(session.getInternalId(), session);				
			}			
		}

		passivationSessions.clear();
	}

	private void passivateBackup(boolean all) {
		if (!isStarted() && !this.isStopping()) {
			return;
		}

		// Backup copies use the same timeout and all-or-timed rule as local sessions.
		backupStore.passivate(all, distManagerConfig.getPassivationTimeout());
	}

	/**
	 * Stores backup sessions received from another server.
	 *
	 * @param sessionCount
	 *            The number of sessions
	 * @param robj
	 *            The serialized sessions
	 * @param targetServer
	 *            The target server for backup
	 */
	public void addBackupSession(int sessionCount, byte[] robj, String targetServer) {
		// Incoming backup batches are dropped while the manager is stopped.
		if (!isStarted()) {
			return;
		}

		backupStore.backup(sessionCount, robj, targetServer);
	}

	/*-------------------------------------
	* route support methods
	-------------------------------------*/
	public SessionPacket migrate(String internalId, SessionPacket receivePacket, boolean fromBackup, boolean isFullSearch) {
		// Serves another server's fetch request, and a session it finds here is given up to the
		// requester. While stopped, the reply uses the 131328 opcode with error code 0.
		if (!isStarted()) {
			// has no session
			receivePacket.setOpcode(131328);
			receivePacket.setErrorCode(0);
			return receivePacket;
		}

		DistributableSession session;
		// A backup request reads only the backup store. A primary request drops a session that
		// fails validation and, only for a full search, falls back to the backup store.
		if (fromBackup == true) {
			session = getBackupSession(internalId, true);
		} else {
			session = getLocalSession(internalId, true);

			if (!validate(session)) {
				session = null;
			}

			if (session == null && isFullSearch) {
				session = getBackupSession(internalId, true);
			}
		}

		// Not found is sent back as opcode 65792 with null contents, which the requester reads as
		// no session.
		if (session == null) {
			receivePacket.setOpcode(65792);
			receivePacket.setContents(null);
			return receivePacket;
		}

		// A primary copy that moves away also has its copy on this server's backup server deleted.
		if (fromBackup == false) {
			if (logger.isLoggable(JeusMessage_Session3._39303_LEVEL)) {
				logger.log(JeusMessage_Session3._39303_LEVEL, JeusMessage_Session3._39303, new String[] { getInfo(), localId.toString(), internalId });
			}

			destroyFromServer(dynamicRemoteEngine.getBackupServerName(), internalId);
		}

		// Under the map lock, a primary session leaves memory through passivate, and any
		// passivated copy is removed either way, so this server no longer holds the session.
		synchronized (sessions) {
			if (!fromBackup) {
				passivate(session);
			}

			passivationManager.removeSession(internalId);
		}

		// The thread-local stream is reset before writing and cleared in finally, so each request
		// starts empty.
		SessionByteArrayOutputStream sbaos = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();
		sbaos.reset();

		try {
			// Writing holds the session's write lock, so no other writer changes the session while
			// it is serialized.
			session.getWriteLock().lock();

			// On a write failure the session is kept in this server's memory, and the reply
			// carries null contents, which the requester treats as "not found".
			boolean written = true;
			try {
				session.writeSession(sbaos);
			} catch (Exception ioe) {
				written = false;
				sessions.putIfAbsent(internalId, session);
			} finally {
				session.getWriteLock().unlock();
			}

			receivePacket.setOpcode(65792);
			receivePacket.setContents(written ? sbaos.getByteArray() : null);
		} finally {
			sbaos.clear();
		}

		return receivePacket;
	}

	/**
	 * Silent destroy session.
	 *
	 * @param session
	 *            The session to be destroyed
	 */
	@Override
	public void destroyInternal(Session session) {
		// Removes the session from the map and then calls the superclass; unlike destroy, it
		// removes neither the passivated copy nor any backup copy, local or remote.
		if(session == null) {
			return;
		}
		
		String internalId = session.getInternalId();
		sessions.remove(internalId);

		super.destroyInternal(session);
	}

	/**
	 * Removes a session locally and from the backup store when notified by GMS.
	 */
	public void destroyByGMSNotify(String sessionId) throws Exception {
		// The id is used as an internal id without stripping; a passivated session is loaded first
		// so it can be destroyed, and a null result is ignored by destroyInternal.
		Session session = this.getLocalSession(sessionId, true);
		this.destroyInternal(session);
		this.removeBackupSession(sessionId);
	}

	@Override
	public void setPassivationTimeout(long value) {
		// The new value takes effect on the next scavenge pass, because passivateLocal and
		// passivateBackup read it from the config each time.
		distManagerConfig.setPassivationTimeout(value);
	}

	@Override
	public long getPassivationTimeout() {
		// Reports -1 when file storage is off, even though the stored timeout is still read by the
		// passivation passes.
		if (distManagerConfig.useFile() == true) {
			return distManagerConfig.getPassivationTimeout();
		} else {
			return -1;
		}
	}

	@Override
	public void setReadTimeout(long value) {
		distManagerConfig.setReadTimeout(value);
	}

	@Override
	public void setConnectTimeout(long value) {
		distManagerConfig.setConnectTimeout(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jeus.sessionmanager.distributed.DistributedSessionMonitoring#getReadTimeout
	 * ()
	 */
	@Override
	public long getReadTimeout() {
		return distManagerConfig.getReadTimeout();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jeus.sessionmanager.distributed.DistributedSessionMonitoring#
	 * getConnectTimeout()
	 */
	@Override
	public long getConnectTimeout() {
		return distManagerConfig.getConnectTimeout();
	}
}
