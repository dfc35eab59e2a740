/*
 * Keeps a central session manager's sessions in memory, first recovering them from a backup peer
 * when one is configured. After that it binds the manager's name through JNDI and, when a backup
 * name is set, starts a backup thread. export0 leaves the manager not ready while it retries
 * doRecovery, so addSession, addNewSession and removeSession ignore calls until ready is set. Each
 * accepted add or remove is also put in entryBuffer and counted, and reaching backupTrigger asks
 * the backup thread to run. unexport0 pushes everything to the backup before closing the thread.
 */
package jeus.sessionserver.central;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Session0;

public class SessionManagerImpl extends SessionManager {
	public SessionManagerImpl(SessionManagerDescriptor desc, int backupTO, int replyTO)
			throws SessionServerException {

		super(desc, backupTO, replyTO);

	}

	/**
	 * 이 매니저를 준비시킨다.
	 * <BR>1. 네이밍 서비스에 이름을 등록한다.
	 * <BR>2. 백업이 지정된 경우 백업 스레드를 시작한다.
	 */
	protected void export0(String bindName) throws SessionServerException {
		// The property jeus.sessionmgr.<backupName> tells whether a backup peer is available; an
		// absent or blank value means nothing to recover, so the manager is ready at once.
		String backupIP = System.getProperty("jeus.sessionmgr." + desc.getBackupName());

		//if backup existed, it will be recovered.
		if (backupIP != null && !backupIP.trim().equals("")) {
			ready = false;
			recovered = false;
		} else {
			ready = true;
			recovered = true;
		}

		// 2. 이전것에서의 복구
		if (!recovered) {
			if (logger.isLoggable(JeusMessage_Session0._1307_LEVEL)) {
				logger.log(JeusMessage_Session0._1307_LEVEL, JeusMessage_Session0._1307, name);
			}

			// Recovery is tried at most tryCount times, one second apart; the property overrides
			// the default of 5, and non-positive or unparsable values fall back to 5. With the
			// property set to 3 and a peer that never answers, doRecovery runs three times and
			// then the loop ends.
			int tryCount = 5, count = 0;

			String countStr = System.getProperty("jeus.server.session.recovery.trycount");
			if (countStr != null) {
				try {
					tryCount = Integer.parseInt(countStr);
					if (tryCount <= 0)
						tryCount = 5;
				} catch (Throwable t) {
					tryCount = 5;
				}
			}

			while (true) {
				try {
					doRecovery(null);
					if (recovered || ++count >= tryCount) {
						break;
					}

					Thread.sleep(1000);
				} catch (Throwable t) {
					// retry after any failure
				}
			}

			// ready is set even if recovery never succeeded, so the manager starts serving with
			// whatever sessions were recovered, possibly none.
			ready = true;
		}

		// 1. 컨테이너에 등록
		try {
			InitialContext ctx = new InitialContext();
			// A failed bind aborts export with a SessionServerException, so no backup thread is
			// started.
			ctx.rebind(desc.getName(), bindName);
		} catch (Throwable t) {
			throw new SessionServerException(JeusMessage_Session0._1008, name, t);
		}

		// With no backup name, buffering stays off and adds and removes only change local state.
		if (desc.getBackupName().equals("")) {
			buffering = false;
			backupThread = null;
		} else {
			try {
				// buffering is set to true only after entryBuffer exists, so an add that sees
				// buffering on always finds a buffer.
				backupThread = new BackupThread(this, null, desc.getBackupName(), checkTo, connectionTimeout, replyWaitTimeout);
				backupTrigger = desc.getBackupTrigger();
				entryBuffer = new Hashtable<Object, Entry>(1000);
				buffering = true;
				backupThread.start();
			} catch (Throwable t) {
				throw new SessionServerException(JeusMessage_Session0._1007, t);
			}
		}

		if (logger.isLoggable(JeusMessage_Session0._1006_LEVEL)) {
			logger.log(JeusMessage_Session0._1006_LEVEL, JeusMessage_Session0._1006, bindName);
		}
	}

	/**
	 * 백업 서버에 있는 세션 정보로부터 복구한다.
	 */
	public void doRecovery(SessionManagerClient backup) {
		// Mode "none" or an empty backup name counts as recovered with zero sessions. Otherwise a
		// null argument makes this method connect to the peer by name and probe it with alive();
		// an unreachable peer leaves recovered false, so export0 tries again.
		String recoveryMode = desc.getRecoveryMode();

		//if the recovery mode is none, the recovery would not occur.
		if (recoveryMode.equals("none")) {
			if (logger.isLoggable(JeusMessage_Session0._1308_LEVEL)) {
				logger.log(JeusMessage_Session0._1308_LEVEL, JeusMessage_Session0._1308, new Object[]{name, "0"});
			}

			recovered = true;
			return;
		}

		// there are no peers to backup
		String backupName = desc.getBackupName();
		if (backupName == null || backupName.trim().length() == 0) {
			recovered = true;
			return;
		}

		try {
			if (backup == null) {
				backup = new SessionManagerClient(backupName, connectionTimeout, replyWaitTimeout);
				try {
					backup.initialize();
					backup.alive();
				} catch (Throwable t) {
					backup.destroy();
					backup = null;
				}
			}

			if (backup != null) {
				int size = 0;

				// Mode "all" also pulls the backup's DB-held data before its in-memory data, and
				// size adds both for the log: 4 DB entries plus 6 live ones log 10.
				if (recoveryMode.equals("all")) {
					Vector list = backup.getBackupDataDB();

					if (list != null && list.size() != 0) {
						size = list.size();
						dumpBackup(list);
					}
				}

				Vector list = backup.getBackupData();

				if (list != null && list.size() != 0) {
					size += list.size();
					dumpBackup(list);
				}

				recovered = true;

				if (logger.isLoggable(JeusMessage_Session0._1308_LEVEL)) {
					logger.log(JeusMessage_Session0._1308_LEVEL, JeusMessage_Session0._1308, new Object[]{name, String.valueOf(size)});
				}
			}
		} catch (Throwable t) {
			// Any failure is only logged; recovered keeps its value, so the caller's retry loop
			// decides what happens next.
			if (logger.isLoggable(JeusMessage_Session0._1309_LEVEL)) {
				logger.log(JeusMessage_Session0._1309_LEVEL, JeusMessage_Session0._1309, name, t);
			}

			backup = null;
		}
	}

	/**
	 * 이 매니저에 할당 되었던 세션들을 백업에 저장하고 정리한다.
	 */
	protected void unexport0() throws SessionServerException {
		try {
			// if you have a backup set then perform a blocking backup
			// and wait for writing all the sessions into backup's db
			if (backupThread != null) {
				backupThread.blockingBackup();

				backupThread.close();
				backupThread = null;
			}
		} catch (Throwable t) {
			throw new SessionServerException(JeusMessage_Session0._1009, name, t);
		}
	}

	/**
	 * Stores a fresh Entry stamped with the current time, replacing any earlier one for the id.
	 * The statistics get the replaced entry and the new one, so the memory total moves by their
	 * size difference.
	 */
	public void addSession(Object id, byte[] data) {
		if (!ready) {
			return;
		}

		Entry entry;
		try {
			entry = new Entry(id, data, System.currentTimeMillis());

			if (sessionStat != null)
				sessionStat.gather((Entry) sessions.get(id), entry);

			sessions.put(id, entry);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Session0._1010_LEVEL)) {
				logger.log(JeusMessage_Session0._1010_LEVEL, JeusMessage_Session0._1010, new String[]{name, id.toString()}, t);
			}

			return;
		}

		if (buffering) {
			try {
				entryBuffer.put(entry.key, entry);
				// The count is kept under countSync and compared for equality, so with a trigger
				// of 100 it is the 100th buffered change that requests a backup.
				synchronized (countSync) {
					buffered++;
					if (buffered == backupTrigger && backupThread != null) {
						backupThread.backup();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addNewSession(Object id, byte[] data) {
		if (!ready) {
			return;
		}

		// An id that is already present is logged as inconsistent and not stored; new ids go
		// through addSession.
		if (sessions.get(id) != null) {
			// The session id is inconsistent.
			if (logger.isLoggable(JeusMessage_Session0._1337_LEVEL)) {
				logger.log(JeusMessage_Session0._1337_LEVEL,
						   ErrorMsgManager.getLocalizedString(JeusMessage_Session0._1337, new String[]{name, id.toString()}),
						   new SessionServerException("The session id is inconsistent"));
			}
			return;
		}

		addSession(id, data);
	}

	/**
	 * 파라미터로 넘어온 id 의 세션을 이 매니저가 관장하던 세션에서 제거한다.
	 */
	public void removeSession(Object id) {
		if (!ready) {
			return;
		}

		try {
			// Removing from sessions, updating statistics and removing from storage happen
			// together under passivationLock.
			synchronized (passivationLock) {
				Entry removeEntry = (Entry) sessions.remove(id);

				if (sessionStat != null)
					sessionStat.gather(removeEntry, null);

				// A data-less Entry serves as the lookup key into storage; a miss there is only
				// logged.
				Entry entry = new Entry(id, null, 0);
				if (!storage.remove(entry)) {
					if (logger.isLoggable(JeusMessage_Session0._1311_LEVEL))
						logger.log(JeusMessage_Session0._1311_LEVEL, JeusMessage_Session0._1311, entry);
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Session0._1312_LEVEL)) {
				logger.log(JeusMessage_Session0._1312_LEVEL, JeusMessage_Session0._1312, id, t);
			}

			return;
		}

		if (buffering) {
			// A data-less Entry is buffered for the id so the backup receives the removal as a
			// change.
			Entry entry = new Entry(id, null, 0);
			entryBuffer.put(entry.key, entry);
			synchronized (countSync) {
				buffered++;
				if (buffered == backupTrigger && backupThread != null) {
					backupThread.backup();
				}
			}
		}
	}
}
