package jeus.servlet.session2.distributed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.servlet.http.HttpSession;

import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.SessionInfo3;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.session.p2p.FileDBEntry;
import jeus.servlet.session.p2p.SCAddress;
import jeus.servlet.session2.HttpSessionBase;
import jeus.servlet.session2.SessionContainer;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.SecureSessionIdGenerator;
import jeus.xml.binding.jeusDD.FileDbType;

/**
 * The engine-wide distributed session container. Each session id carries the routing id of the
 * server that owns it and of that server's backup ("id.engine:host:port&backupEngine:host:port").
 * Sessions owned here are kept in memory, backed up to the backup server and the file DB by the
 * BackupManager; sessions owned elsewhere are taken over from their owner, or from its backup when
 * the owner is gone. The sessions other servers back up here are kept apart, in memory and in a
 * file DB of their own.
 */
public class SCSessionContainer extends SessionContainer {

	public final SCAddress localId;

	private final P2PSessionServerDescriptor desc;
	private SCRemoteContainer remoteContainer;
	private BackupManager backupManager;

	private final Hashtable backupSessions = new Hashtable();
	private FileDB backupStorage;

	public SCSessionContainer(ContextGroup cg, int intval, P2PSessionServerDescriptor desc) {
		super(cg, intval);
		this.desc = desc;
		String engineName = cg.getContainerManager().SHORT_ENGINE_NAME;
		String host = desc.getNodeName() != null ? desc.getNodeName() : WebContainerManager.NODE_NAME;
		localId = new SCAddress(engineName + ":" + host + ":" + desc.getPort(), desc.getBackupName());
		sessionRouting = true;
	}

	/**
	 * Both stores recover before the acceptor starts, so requests of other servers never see
	 * them half read.
	 */
	public void init() throws StartingException {
		super.init();
		remoteContainer = new SCRemoteContainer(this, desc);
		backupManager = new BackupManager(desc, this);

		String path = BackupManager.getFileDBPath(desc);
		if (path != null) {
			try {
				backupStorage = new FileDB(this, path, contextGroup.getContainerManager().SHORT_ENGINE_NAME + "_backup", desc.getFileDB(), desc.isSessionSync());
			} catch (IOException e) {
				logger.log(Level.WARNING, "fail to open the backup session file in " + path, e);
			}
		}

		backupManager.recover();
		if (backupStorage != null) {
			backupStorage.recover();
		}
		try {
			remoteContainer.startService();
		} catch (Exception e) {
			throw new StartingException("fail to start the session server " + localId, e);
		}
		backupManager.startBackupThread();
	}

	public String getSessionRoutingId() {
		return localId.getSessionRoutingId();
	}

	SCRemoteContainer getRemoteContainer() {
		return remoteContainer;
	}

	/** The server a session id routes to; an id without routing part is local. */
	private SCAddress routingAddress(String sessionId) {
		SCAddress addr = SCAddress.getSCAddressFromSessionId(sessionId);
		return addr == null ? localId : addr;
	}

	/**
	 * Looks in the local table (and file DB) when the id routes here, else takes the session over
	 * from the server it routes to; on a miss there, from that server's backup.
	 */
	public HttpSessionBase accessed(Context ctx, String idorg) {
		String id = getJsessionid(idorg);
		SCAddress addr = routingAddress(idorg);

		SCHttpSession s = null;
		if (localId.equals(addr)) {
			s = getLocalSession(id, false);
			if (s != null) {
				s.activate(ctx);
				if (s.accessed()) {
					return s;
				}
				sessions.remove(id);
				return null;
			}
			addr = addr.getBackupAddress();
		}

		s = remoteContainer.getRemoteSession(addr, id);
		if (s == null) {
			return null;
		}
		s.activate(ctx);
		if (!s.accessed()) {
			return null;
		}
		// the session is owned here from now on
		s.setExternalId("." + getSessionRoutingId());
		sessions.put(id, s);
		return s;
	}

	public HttpSessionBase createSession(Context ctx, String id) {
		HttpSessionBase session = null;
		if (id != null) {
			session = (HttpSessionBase) sessions.get(id);
		}
		if (session == null) {
			String sessionId = SecureSessionIdGenerator.generateId();
			session = new SCHttpSession(sessionId, ctx, this);
			sessions.put(sessionId, session);
		}
		return session;
	}

	/** Like accessed, but a session found elsewhere is only copied here. */
	public HttpSession findSession(Context ctx, String idorg) {
		String id = getJsessionid(idorg);
		SCAddress addr = routingAddress(idorg);
		SCHttpSession s = null;
		if (localId.equals(addr)) {
			s = getLocalSession(id, false);
			addr = addr.getBackupAddress();
		}
		if (s == null) {
			s = remoteContainer.findSession(addr, id);
		}
		if (s != null) {
			s.activate(ctx);
		}
		return s;
	}

	public void removeSession(Context context, String idorg) {
		String id = getJsessionid(idorg);
		sessions.remove(id);
		if (backupManager != null) {
			backupManager.removeSession(id);
		}
	}

	/** A session of this server, loaded from the file DB when it was passivated. */
	SCHttpSession getLocalSession(String id, boolean migrate) {
		synchronized (sessions) {
			SCHttpSession s = (SCHttpSession) sessions.get(id);
			if (s == null && backupManager != null) {
				s = backupManager.getLocalStorageSession(id, migrate);
				if (s != null) {
					sessions.put(id, s);
				}
			}
			return s;
		}
	}

	/** A session another server backed up here; with migrate it leaves the backup store. */
	SCHttpSession getBackupSession(String id, boolean migrate) {
		SCHttpSession s;
		synchronized (backupSessions) {
			s = (SCHttpSession) (migrate ? backupSessions.remove(id) : backupSessions.get(id));
			if (s != null) {
				if (migrate && backupStorage != null) {
					backupStorage.remove(id);
				}
				return s;
			}
			if (backupStorage == null) {
				return null;
			}
			try {
				s = backupStorage.load(id, this, migrate);
			} catch (IOException e) {
				logger.log(Level.WARNING, "fail to load the backup session " + id, e);
				return null;
			}
			if (s != null && !migrate) {
				backupSessions.put(id, s);
			}
		}
		return s;
	}

	/**
	 * Stores count session records that the server remoteId backs up here. A record of an invalid
	 * session removes that session.
	 */
	public void addBackupSession(int count, byte[] records, Object remoteId) {
		ArrayList entries = new ArrayList(count);
		int pos = 0;
		try {
			for (int i = 0; i < count && pos < records.length; i++) {
				int len = SCHttpSession.recordLength(records, pos);
				SCHttpSession s = new SCHttpSession(this, records, pos);
				boolean valid = s.isValid();
				entries.add(new FileDBEntry(s.getInternalId(), pos, valid ? len : -1L));
				if (valid) {
					backupSessions.put(s.getInternalId(), s);
				} else {
					backupSessions.remove(s.getInternalId());
				}
				pos += len;
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, localId + " : bad backup records from " + remoteId, e);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, localId + " : " + entries.size() + " backup sessions from " + remoteId);
		}
		if (backupStorage != null) {
			try {
				backupStorage.store(entries, records, pos);
			} catch (IOException e) {
				logger.log(Level.WARNING, "fail to store the backup sessions of " + remoteId, e);
			}
		}
	}

	/**
	 * Hands a session over to the server that asks for it: its record goes into jbaos and it
	 * leaves this server. False if there is no such valid session.
	 */
	public boolean migrate(String id, boolean fromBackup, JSVByteArrayOutputStream jbaos) {
		SCHttpSession s = fromBackup ? getBackupSession(id, true) : getLocalSession(id, true);
		return s != null && s.migrate(jbaos);
	}

	/** Writes a copy of the session's record into jbaos; false if there is no such valid session. */
	public boolean copy(String id, boolean fromBackup, JSVByteArrayOutputStream jbaos) {
		SCHttpSession s = fromBackup ? getBackupSession(id, false) : getLocalSession(id, false);
		if (s == null || !s.isValid()) {
			return false;
		}
		jbaos.reset();
		s.serialize(jbaos, false, null);
		return true;
	}

	public boolean isSessionRouting() {
		return true;
	}

	public SessionInfo getSessionInfo() {
		SessionInfo3 info = new SessionInfo3();
		info.setVersion(3);
		info.setLocalSessionSize(sessions.size());
		if (backupManager != null) {
			info.setFileDBSessionCount(backupManager.getPassivatedSessionsCount());
			info.setFileDBSize(backupManager.getPassivatedSessionsFileSize());
		}
		if (backupStorage != null) {
			info.setBackupFileDBSessionCount(backupStorage.size());
			info.setBackupFileDBSize(backupStorage.fileSize());
		}
		if (remoteContainer != null) {
			info.setConnectionStatus(remoteContainer.getConnectionStatus());
		}
		return info;
	}

	/** Expires and passivates the local sessions and the backup sessions kept here. */
	public void checkSessions() {
		int passivationTO = -1;
		FileDbType fileDB = desc.getFileDB();
		if (fileDB != null && fileDB.isSetPassivationTimeout()) {
			passivationTO = (int) fileDB.getPassivationTimeout();
		}
		backupManager.checkSession(sessions, passivationTO);
		BackupManager.checkSession(backupSessions, backupStorage, passivationTO, false);
	}

	void backupSession(SCHttpSession session) {
		if (backupManager != null) {
			backupManager.backupToRemote(session);
		}
	}

	/** Sends every local session to the backup server, which has just come (back). */
	public void dumpBackup() {
		if (backupManager != null) {
			backupManager.dumpBackup(sessions);
		}
	}

	/**
	 * With a backup device the sessions stay valid (their copies live on); without one they are
	 * invalidated.
	 */
	public void destroy() {
		if (backupManager != null && backupManager.isBackupDeviceOn()) {
			backupManager.destroy();
		} else {
			super.destroy();
		}
		if (remoteContainer != null) {
			remoteContainer.destroy();
		}
	}
}
