/*
 * Sessions reach the backup server by one of two paths: a synchronous backup goes straight to
 * send() in a one-entry map, while all others go into the shared pending map under lock, from
 * which backupLoop takes them in batches. The backup thread swaps pending for a fresh map, sends
 * outside the lock, and puts back whatever send() left unsent. The running flag, pending and
 * backupThread are all guarded by lock. destroy() clears running and wakes the thread, which
 * drains what is queued before it exits.
 */
package jeus.sessionmanager.distributed;

import java.util.HashMap;
import java.util.Map;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SessionPacket;
import jeus.sessionmanager.distributed.replication.DynamicRemoteWebEngine;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_Session3.*;

/**
 * Copies a distributed web session manager's sessions to the server the remote engine currently
 * chooses as this server's backup. A synchronous backup is sent at once; the others are queued and
 * sent in batches by a backup thread, when the backup trigger is reached or the check period is
 * up.
 */
public class DynamicBackupManager {
	private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

	private final SCAddress localId;
	private final DynamicRemoteWebEngine engine;
	private final Object lock = new Object();
	/**
	 * Keyed by internal id, so a session queued twice is sent once, in its latest state;
	 * backupLoop replaces the map rather than clearing it, so it must only be touched under lock.
	 */
	private HashMap pending = new HashMap();
	private volatile boolean running = true;
	private Thread backupThread;

	public DynamicBackupManager(SCAddress localId, DynamicRemoteWebEngine engine) {
		this.localId = localId;
		this.engine = engine;
		checkBackupThread();
	}

	public void backupToRemote(DistributableSession session, boolean synchronousSending) throws Exception {
		if (synchronousSending) {
			HashMap one = new HashMap();
			one.put(session.getInternalId(), session);
			if (!send(one))
				throw new Exception("failed to backup the session. id=" + session.getId());
			if (logger.isLoggable(_37105_LEVEL))
				logger.log(_37105_LEVEL, _37105, new Object[] { localId, engine.getBackupServerName(), session.getId() });
			return;
		}
		int size;
		synchronized (lock) {
			pending.put(session.getInternalId(), session);
			size = pending.size();
			// Below the trigger the session waits for the check period. With a trigger of 10, the
			// ninth queued session waits for the timeout, while the tenth wakes the thread at
			// once.
			if (size >= engine.getBackupTrigger())
				lock.notify();
		}
	}

	/**
	 * Queues every session, as when the backup server changed.
	 */
	public void dumpBackup(Map sessions) {
		synchronized (lock) {
			pending.putAll(sessions);
			lock.notify();
		}
		if (logger.isLoggable(_37102_LEVEL))
			logger.log(_37102_LEVEL, _37102, new Object[] { localId, engine.getBackupServerName(), String.valueOf(sessions.size()) });
	}

	/**
	 * Starts the backup thread again if it is gone.
	 */
	public void checkBackupThread() {
		synchronized (lock) {
			if (running && (backupThread == null || !backupThread.isAlive())) {
				backupThread = new Thread(new Runnable() {
					public void run() {
						backupLoop();
					}
				}, "distributed-session-dynamic-backup-thread");
				backupThread.setDaemon(true);
				backupThread.start();
			}
		}
	}

	public void destroy() {
		synchronized (lock) {
			running = false;
			lock.notify();
		}
		// The join is skipped on the backup thread itself, which would only wait out the full
		// timeout joining itself; otherwise shutdown waits at most WRITE_LOCK_TIMEOUT *
		// WRITE_LOCK_CRITICAL_COUNT for the drain.
		Thread t = backupThread;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(BackupManager.WRITE_LOCK_TIMEOUT * BackupManager.WRITE_LOCK_CRITICAL_COUNT);
			} catch (InterruptedException e) {
			}
		}
		if (logger.isLoggable(_37005_LEVEL))
			logger.log(_37005_LEVEL, _37005);
	}

	private void backupLoop() {
		while (true) {
			HashMap batch;
			synchronized (lock) {
				// Once running is false there is no wait, so the queue is sent without delay and
				// the loop ends on the first empty swap.
				if (running && pending.isEmpty()) {
					try {
						lock.wait(engine.getBackupCheckTo());
					} catch (InterruptedException e) {
					}
				}
				batch = pending;
				pending = new HashMap();
				if (!running && batch.isEmpty())
					return;
			}
			if (!batch.isEmpty()) {
				int size = batch.size();
				if (logger.isLoggable(_37122_LEVEL))
					logger.log(_37122_LEVEL, _37122, new Object[] { localId, engine.getBackupServerName(), String.valueOf(size) });
				send(batch);
				if (logger.isLoggable(_37103_LEVEL))
					logger.log(_37103_LEVEL, _37103, new Object[] { localId, engine.getBackupServerName(), String.valueOf(size - batch.size()) });
				if (!batch.isEmpty()) {
					synchronized (lock) {
						if (running) {
							// Sessions queued meanwhile overwrite the unsent copies of the same
							// id, so the newer state wins. The wait that follows spaces out
							// retries to a failing server. After destroy the unsent batch is
							// dropped instead.
							batch.putAll(pending);
							pending = batch;
							try {
								lock.wait(engine.getBackupCheckTo());
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Serializes and sends the sessions, a batch of about MAX_BACKUP_BODY_SIZE at a time; the ones
	 * left in the map were not sent.
	 */
	private boolean send(HashMap sessions) {
		String backupServer = engine.getBackupServerName();
		// With no backup server chosen, the sessions are discarded and reported as sent.
		if (backupServer == null) {
			sessions.clear();
			return true;
		}
		int passes = 0;
		// Each pass serializes one body's worth; after WRITE_LOCK_CRITICAL_COUNT passes the rest
		// stay in the map and false is returned.
		while (!sessions.isEmpty() && passes < BackupManager.WRITE_LOCK_CRITICAL_COUNT) {
			SessionByteArrayOutputStream out = (SessionByteArrayOutputStream) Constants.BACKUP_OUTPUT_STREAM.get();
			out.reset();
			// Serialization takes the written sessions out of the map, so this copy lets a failed
			// send put this pass's sessions back.
			HashMap unsent = new HashMap(sessions);
			try {
				int count = BackupManager.serializeNstoreSessions(sessions, out, null);
				if (count > 0) {
					// The stream is reused and cleared in finally, so the packet gets its own copy
					// of just the getCount() bytes written.
					byte[] body = new byte[out.getCount()];
					System.arraycopy(out.getByteArray(), 0, body, 0, body.length);
					SessionPacket packet = SessionPacket.makeSessionPacket(259, localId.getSmName(), body);
					// The flag carries how many sessions the body holds.
					packet.setFlag(count);
					if (!engine.backup(backupServer, packet)) {
						sessions.putAll(unsent);
						if (logger.isLoggable(_37044_LEVEL))
							logger.log(_37044_LEVEL, _37044, new String[] { localId.toString(), backupServer });
						return false;
					}
				}
			} finally {
				out.clear();
			}
			passes++;
		}
		return sessions.isEmpty();
	}
}
