/*
 * Runs a distributed session manager with backup and migration turned off. The constructor
 * delegates to DistributedSessionManager. The five backup and migration operations each throw a
 * RuntimeException with a localized message. Fetching a session from another server returns null,
 * and destroying one there does nothing, so only what the parent does locally still runs.
 */
package jeus.sessionmanager.distributed.network;

import jeus.net.SocketStream;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionFactory;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.sessionmanager.distributed.DistributedSessionManager;
import jeus.sessionmanager.session.DistributableSession;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Session3;

/**
 * equal to distSessionManager, but you can't use backup session.
 */
public class LightSessionManager extends DistributedSessionManager {
	public LightSessionManager(SessionFactory factory, SessionConfig sessionConfig, DistributedManagerConfig config) {
		super(factory, sessionConfig, config);
	}

	public SCPacket migrate(String internalId, SCPacket data, boolean isFailover) {
		throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
	}

	public void dumpBackup() {
		throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
	}

	public void addBackupSession(int cnt, byte[] blob, SocketStream sockStream) {
		throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
	}

	public DistributableSession getBackupSession(String internalId, boolean changeBackUp) {
		throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
	}

	public void removeBackupSession(String internalId) {
		throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
	}

	protected DistributableSession getSessionFromServer(SCAddress destination, String internalId) {
		// Returns null for every destination and id, so no session is ever obtained from a remote
		// server.
		return null;
	}

	/**
	 * Intentionally empty: no remote destroy request is sent.
	 */
	protected void destroyFromServer(SCAddress destination, String internalId) {
	}
}
