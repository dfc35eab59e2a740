/*
 * Serializes distributed sessions into a thread-local byte buffer while holding each session's
 * write lock, then writes them to a local file store, sends them to a remote backup server, or
 * both. Asynchronous backups are queued in BackupList, a pair of maps that are swapped on each
 * take. BackupThread wakes when the queued count reaches a trigger, when it is notified, or when
 * its wait times out, and then drains the queue in batches. Synchronous backups serialize and send
 * one session on the caller's thread. If a send fails, the backup server is marked dead and
 * registered for liveness checking. Backups happen only after startBackupThread, and destroy stops
 * the thread before it destroys the storage.
 */
package jeus.sessionmanager.distributed;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.servlet.common.WebContainerManager;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SCConstants;
import jeus.sessionmanager.distributed.network.SessionManagerResurrectListener;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.JeusBootstrapProperties;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusNetPropertyValues;

import static jeus.util.message.JeusMessage_Session3.*;

public final class BackupManager implements SCConstants {
	@SuppressWarnings({"NonFinalLogger", "StaticVariableMayNotBeInitialized"})
	private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

	public static final String DEFAULT_SESSIONDB_PATH =
		JeusBootstrapProperties.JEUS_HOME + File.separator + "logs" + File.separator + "sessiondb" + File.separator + "distributed";
	/**
	 * The buffer limit is 1,048,576 bytes. It is checked only after a session has been appended,
	 * so one batch can go over it by one session.
	 */
	public static final int MAX_BACKUP_BODY_SIZE = 1024 * 1024;
	public static final int VALID_SESSION = 0;
	public static final int INVALID_SESSION = 1;
	public static final int PASSIVATE_SESSION = 2;
	/**
	 * milliseconds to wait for the write-lock of a session before giving up serializing it.
	 */
	public static final long WRITE_LOCK_TIMEOUT = 500L;
	/**
	 * This is the number of retry passes allowed for sessions whose write lock could not be taken.
	 * With the 500 ms timeout, one session can wait about 10 × 500 ms = 5 s in
	 * serializeNstoreSession before it is given up.
	 */
	public static final int WRITE_LOCK_CRITICAL_COUNT = 10;
	private static int hostIndex = 0;

	/**
	 * compareAndSet on this flag makes each start and each stop of the backup thread happen at
	 * most once.
	 */
	private AtomicBoolean running = new AtomicBoolean();
	private DistributedManagerConfig desc;
	private SCAddress backupServer;
	private FileDB localStorage;
	private BackupThread backupThread;
	private SCAddress localId;

	public BackupManager(SCAddress localId, DistributedManagerConfig desc) {
		running.set(false);
		this.localId = localId;
		this.desc = desc;
		backupServer = localId.getBackupAddress();
		initStorage();
	}

	private void initStorage() {
		String smName = localId.getSmName();
		String nodeName = WebContainerManager.NODE_NAME;
		if (nodeName == null) {
			nodeName = JeusNetPropertyValues.LOCAL_HOSTNAME + hostIndex;
			hostIndex++;
		}
		// The path is null when file storage is disabled. localStorage then stays null, and most
		// methods below check for that before using it.
		String path = getFileDBPath(desc);
		if (path == null)
			return;
		try {
			localStorage = new FileDB(path, smName, desc);
		} catch (IOException sse) {
			if (logger.isLoggable(_37000_LEVEL))
				logger.log(_37000_LEVEL, _37000, path + smName, sse);
		}
	}

	public void startBackupThread(SCRemoteContainer remoteContainer) {
		// Only the first call gets past this check, so the backup thread is created at most once
		// per running period.
		if (!running.compareAndSet(false, true))
			return;
		// A thread is needed only if there is a remote backup server or file storage. Otherwise
		// isBackupDeviceOn returns false and backupToRemote and dumpBackup do nothing.
		if (backupServer != null || desc.useFile()) {
			backupThread = new BackupThread(remoteContainer);
			backupThread.setName("distributed-session-backup-thread");
			backupThread.start();
		} else
			backupThread = null;
	}

	private void stopBackupThread() {
		// finish blocks until the thread has left its loop, so storage is not destroyed while a
		// batch is still being written.
		if (!running.compareAndSet(true, false))
			return;
		if (backupThread != null) {
			backupThread.finish();
			backupThread = null;
		}
	}

	public void recover() {
		if (localStorage != null)
			localStorage.recover();
	}

	/**
	 * Takes the keys of expired entries from file storage and invalidates each one through the
	 * manager. localStorage is used here without a null check.
	 */
	public void scavenge(DistributedSessionManager manager) {
		List list = localStorage.getExpiredSessions();
		Iterator it = list.iterator();
		String key = null;
		while (it.hasNext()) {
			key = (String)it.next();
			manager.invalidatePassviatedSession(key);
		}
	}

	/**
	 * A null configured path falls back to the default, and any other path gets a trailing
	 * separator, so "/data/sess" becomes "/data/sess/". mkdir creates only the last directory
	 * level. If that fails the default path is returned, and it is not created here.
	 */
	public static String getFileDBPath(DistributedManagerConfig desc) {
		if (!desc.useFile())
			return null;
		String path = desc.getFilePath();
		if (path == null)
			path = DEFAULT_SESSIONDB_PATH;
		else if (!path.endsWith(File.separator))
			path += File.separator;

		File target = new File(path);
		if (!target.exists()) {
			if (target.mkdir())
				return path;
			else
				return DEFAULT_SESSIONDB_PATH;
		}
		return path;
	}

	public boolean isBackupDeviceOn() {
		return backupThread != null;
	}

	public void destroy() {
		stopBackupThread();
		if (localStorage != null)
			localStorage.destroy();
	}

	/**
	 * Returns null when there is no file storage or when loading fails. A load failure is logged,
	 * not thrown.
	 */
	public ByteArraySession getLocalStorageSession(String id, boolean migrate) {
		ByteArraySession fileDBSession = null;
		if (localStorage != null) {
			try {
				fileDBSession = localStorage.load(id, migrate);
			} catch (IOException ioe) {
				fileDBSession = null;
				if (logger.isLoggable(_37001_LEVEL))
					logger.log(_37001_LEVEL, _37001, ioe);
			}
		}
		return fileDBSession;
	}

	public Set getLocalStorageSessionKeys() {
		if (localStorage != null)
			return localStorage.getSessionKeys();
		else
			return new HashSet();
	}

	public void removeSession(String internalId) {
		if (localStorage != null) {
			try {
				localStorage.purge(internalId);
			} catch (IOException e) {
				if (logger.isLoggable(_39001_LEVEL))
					logger.log(_39001_LEVEL, _39001, new String[] {localId.toString(), internalId}, e);
			}
		}
	}

	public void backupToRemote(DistributableSession session, boolean synchronousSending) throws Exception {
		if (backupThread != null)
			backupThread.backup(session, synchronousSending);
	}

	/**
	 * Replaces whatever is queued with the given map and marks the backup server alive, so the
	 * next pass of the thread sends these sessions.
	 */
	public void dumpBackup(Map sessions) {
		if (backupThread != null)
			backupThread.backupResurrected(sessions);
	}

	/**
	 * Runs several passes because each pass removes the sessions it handled but leaves those whose
	 * write lock timed out, and it may also stop at the size limit. After 10 passes, any sessions
	 * still left are logged with their concurrent access count.
	 */
	public void storeSessions(HashMap passivations) {
		if (passivations == null || localStorage == null)
			return;
		int criticalCnt = 0;
		while (passivations.size() > 0 && criticalCnt < WRITE_LOCK_CRITICAL_COUNT) {
			serializeNstoreSessions(passivations, null, localStorage);
			criticalCnt++;
		}

		if (criticalCnt >= WRITE_LOCK_CRITICAL_COUNT && logger.isLoggable(_39305_LEVEL)) {
			Session notResolvedSession;
			Iterator iter = passivations.values().iterator();
			while (iter.hasNext()) {
				notResolvedSession = (Session)iter.next();
				logger.log(_39305_LEVEL, _39305, new Object[] {localId.toString(), notResolvedSession.getId(),
						Integer.valueOf(notResolvedSession.getConcurrentAccessCount())});
			}
		}
	}

	/**
	 * Writes as many sessions as fit into one buffer and removes each handled session from the
	 * map. Sessions whose lock timed out stay in the map for a later pass. Returns how many
	 * sessions are in the buffer, which callers send as the remote batch count.
	 */
	public static int serializeNstoreSessions(HashMap sessions, SessionByteArrayOutputStream sbaos, FileDB storage) {
		int sessionCount = 0;
		List fdbEntries = null;
		// Entries are collected only when there is storage to receive them. Each entry holds an
		// offset and a length inside the shared buffer.
		if (storage != null)
			fdbEntries = new CopyOnWriteArrayList();

		// A null stream means the thread-local backup stream is used, reset so that offsets start
		// at zero.
		if (sbaos == null) {
			sbaos = (SessionByteArrayOutputStream)Constants.BACKUP_OUTPUT_STREAM.get();
			sbaos.reset();
		}
		Object obj;
		DistributableSession session;
		FileDBEntry fileEntry;
		for (Iterator it = sessions.values().iterator(); it.hasNext();) {
			obj = it.next();
			if (!(obj instanceof DistributableSession))
				continue;

			session = (DistributableSession)obj;
			if (session.isExpired()) {
				if (logger.isLoggable(_39004_LEVEL))
					logger.log(_39004_LEVEL, _39004, session.getId());
				it.remove();
				continue;
			}

			fileEntry = null;
			try {
				fileEntry = serialize(session, sbaos);
				if (fileEntry == null)
					continue;
				if (fdbEntries != null)
					fdbEntries.add(fileEntry);
			} catch (IllegalStateException ise) {
				// occur when session is expired
				if (logger.isLoggable(_39004_LEVEL))
					logger.log(_39004_LEVEL, _39004, session.getId(), ise);
				it.remove();
				continue;
			} catch (Exception e) {
				if (logger.isLoggable(_39002_LEVEL))
					logger.log(_39002_LEVEL, _39002, session.getId(), e);
				// The buffer is reset and the collected entries are dropped because their recorded
				// offsets would no longer match the emptied buffer. Sessions already removed from
				// the map are not queued again.
				session.destroy();
				it.remove();
				sbaos.reset();
				sessionCount = 0;
				if (fdbEntries != null)
					fdbEntries.clear();
				continue;
			}
			it.remove();
			sessionCount++;

			// Suppose the buffer holds 1,000,000 bytes and the next session adds 100,000. That
			// session is kept, the loop breaks at 1,100,000 bytes, and the rest stay in the map.
			if (sbaos.getCount() > MAX_BACKUP_BODY_SIZE) {
				if (logger.isLoggable(_37123_LEVEL))
					logger.log(_37123_LEVEL, _37123, new Object[] {String.valueOf(MAX_BACKUP_BODY_SIZE),
							String.valueOf(sbaos.getCount()), String.valueOf(sessionCount)});
				break;
			}
		}

		if (storage != null) {
			try {
				storage.storeEntries(fdbEntries, sbaos.getByteArray(), sbaos.getCount());
			} catch (IOException ioe) {
				if (logger.isLoggable(_37006_LEVEL))
					logger.log(_37006_LEVEL, _37006, ioe);
			}
			// The list is cleared after the store call, whether or not storing succeeded.
			fdbEntries.clear();
		}
		return sessionCount;
	}

	/**
	 * Single-session variant. The buffer is reset before every attempt so a timed-out attempt
	 * leaves no partial bytes. It returns false when the session expired, could not be locked
	 * within 10 tries, failed to serialize, or failed to store.
	 */
	private boolean serializeNstoreSession(DistributableSession session, SessionByteArrayOutputStream sbaos,
			FileDB storage) {
		if (session.isExpired()) {
			if (logger.isLoggable(_39004_LEVEL))
				logger.log(_39004_LEVEL, _39004, session.getId());
			return false;
		}
		if (sbaos == null) {
			sbaos = (SessionByteArrayOutputStream)Constants.BACKUP_OUTPUT_STREAM.get();
			sbaos.reset();
		}
		boolean result = false;
		FileDBEntry fileEntry = null;

		int criticalCnt = 0;
		while (criticalCnt < WRITE_LOCK_CRITICAL_COUNT) {
			sbaos.reset();
			try {
				fileEntry = serialize(session, sbaos);
				if (fileEntry == null) {
					criticalCnt++;
					continue;
				}
			} catch (IllegalStateException ise) {
				// occur when session is expired
				if (logger.isLoggable(_39004_LEVEL))
					logger.log(_39004_LEVEL, _39004, session.getId(), ise);
				return false;
			} catch (Exception e) {
				if (logger.isLoggable(_39002_LEVEL))
					logger.log(_39002_LEVEL, _39002, session.getId(), e);
				session.destroy();
				return false;
			}
			result = true;
			break;
		}

		if (!result) {
			if (logger.isLoggable(_39307_LEVEL))
				logger.log(_39307_LEVEL, _39307, new Object[] {localId.toString(), session.getId(),
						Integer.valueOf(session.getConcurrentAccessCount())});
			return false;
		}

		if (storage != null) {
			try {
				storage.storeEntry(fileEntry, sbaos.getByteArray(), sbaos.getCount());
			} catch (IOException ioe) {
				if (logger.isLoggable(_37006_LEVEL))
					logger.log(_37006_LEVEL, _37006, ioe);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null when the write lock is not acquired within 500 ms. A session with no cached
	 * byte form gets a ByteArraySessionImpl built from its metadata. Its content is serialized
	 * through the separate thread-local session stream and copied out, which keeps the caller's
	 * backup buffer intact. The unlock sits in finally so an exception cannot leave the lock held.
	 */
	private static FileDBEntry serialize(DistributableSession session, SessionByteArrayOutputStream sbaos)
			throws Exception {
		if (!session.getWriteLock().tryLock(WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
			if (logger.isLoggable(_39005_LEVEL))
				logger.log(_39005_LEVEL, _39005, new Object[] {session.getInternalId(), session.getWriteLock().toString()});
			return null;
		}
		try {
			ByteArraySession byteSession = session.getByteSession();
			int start, end;
			if (byteSession == null) {
				byteSession = new ByteArraySessionImpl();
				byteSession.initialize(session.getInternalId());
				byteSession.initialize(session.getCreationTime(), session.getLastAccessedTime(),
						session.getThisAccessedTime(), session.getMaxInactiveInterval(), session.getDataVersion());

				SessionByteArrayOutputStream sbaosTmp = (SessionByteArrayOutputStream)Constants.SESSION_OUTPUT_STREAM.get();
				try {
					sbaosTmp.reset();
					start = sbaosTmp.getCount();
					session.writeContent(sbaosTmp);
					end = sbaosTmp.getCount();
					// The copy takes exactly the bytes written by writeContent. With start 0 and
					// end 240, a 240-byte array is made.
					byte[] byteData = new byte[end - start];
					System.arraycopy(sbaosTmp.getByteArray(), start, byteData, 0, end - start);
					byteSession.setBytesData(byteData);
				} catch (Exception e) {
					throw e;
				} finally {
					sbaosTmp.clear();
				}
			}

			start = sbaos.getCount();
			try {
				byteSession.writeSession(sbaos);
			} catch (Exception e) {
				throw e;
			}
			end = sbaos.getCount();
			// Expiry is checked again after writing, because the session may have expired while it
			// was being serialized.
			boolean valid = !session.isExpired();
			if (logger.isLoggable(_39003_LEVEL)) {
				logger.log(_39003_LEVEL, _39003, new Object[] {session.getInternalId(), String.valueOf(valid),
						String.valueOf(start), String.valueOf(end), String.valueOf(end - start)});
			}
			// With start 4096 and end 4352, the entry records offset 4096 and length 256. A
			// session that has expired is recorded with length -1.
			FileDBEntry entry = new FileDBEntry(session.getInternalId(), start, valid ? end - start : -1L);
			entry.setTimeout(session.getMaxInactiveInterval());
			entry.setLastAccessedTime(session.getThisAccessedTime());
			return entry;
		} finally {
			session.getWriteLock().unlock();
		}
	}

	/**
	 * Runs the asynchronous backup loop. The lock object guards the backupDead, waiting and
	 * threadShutdowned handshake with producers and with finish.
	 */
	private class BackupThread extends Thread {
		private Object lock;
		private boolean waiting;
		private boolean backupDead;
		private boolean threadShutdowned;
		private SessionManagerResurrectListener resurrectListener;
		private BackupList backupList;
		private SCRemoteContainer remoteContainer;

		private BackupThread(SCRemoteContainer remoteContainer) {
			this.remoteContainer = remoteContainer;
			lock = new Object();
			backupList = new BackupList();
			waiting = false;
			// Starting as dead makes the first backup call or the first run check remote liveness
			// before anything is sent.
			backupDead = true;

			threadShutdowned = false;
			resurrectListener = new SessionManagerResurrectListener();
		}

		private void backupResurrected(Map sessions) {
			synchronized (lock) {
				backupList.add(sessions);
				backupDead = false;
				lock.notify();
			}
			if (logger.isLoggable(_37102_LEVEL))
				logger.log(_37102_LEVEL, _37102, new Object[] {localId, backupServer, String.valueOf(sessions.size())});
		}

		/**
		 * When a remote server is configured and not reachable, it is registered for checking. A
		 * synchronous call then throws, and an asynchronous call drops the session. Asynchronous
		 * calls queue the session and wake the thread once the queued count reaches the trigger.
		 * With a trigger of 50, the 50th add notifies a waiting thread. The condition is checked
		 * again under the lock because waiting may change in between.
		 */
		private void backup(DistributableSession session, boolean synchronousSending) throws Exception {
			if (backupServer != null && !isBackupAlive()) {
				remoteContainer.registerServerForChecking(backupServer, resurrectListener, desc.getBackupCheckTo());
				if (synchronousSending) {
					IOException ioe = new IOException("backup server(" + backupServer + ") is dead");
					if (logger.isLoggable(_37104_LEVEL))
						logger.log(_37104_LEVEL, _37104, new Object[] {localId, backupServer, session.getId()}, ioe);
					throw ioe;
				} else
					return;
			}
			if (synchronousSending) {
				if (!processBackupLocalSession(session))
					throw new Exception("failed to backup the session. id=" + session.getId());
			} else {
				int size = backupList.add(session);
				int trigger = desc.getBackupTrigger();
				if (size >= trigger && waiting) {
					synchronized (lock) {
						if (size >= trigger && waiting)
							lock.notify();
					}
				}
			}
		}

		/**
		 * Asks the remote container only while the server is marked dead. Once it answers alive,
		 * the flag is cleared and later calls return true without a remote check.
		 */
		public boolean isBackupAlive() {
			if (backupDead) {
				if (remoteContainer.isAlive(backupServer)) {
					synchronized (lock) {
						backupDead = false;
					}
				} else
					return false;
			}
			return true;
		}

		@Override
		public void run() {
			try {
				if (backupServer != null && !isBackupAlive())
					remoteContainer.registerServerForChecking(backupServer, resurrectListener, desc.getBackupCheckTo());

				for (;;) {
					if (running.get()) {
						HashMap backupData = backupList.get();
						if (backupData != null)
							processBackupLocalSessions(backupData);
					} else
						break;

					synchronized (lock) {
						if (!running.get())
							break;
						waiting = true;
						try {
							if (localStorage == null && backupDead)
								lock.wait();
							else
								lock.wait(desc.getBackupCheckTo());
						} catch (InterruptedException ie) {
						}
						waiting = false;

						if (!running.get())
							break;
					}
				}
				HashMap backupData = backupList.get();
				if (backupData != null)
					processBackupLocalSessions(backupData);

				if (logger.isLoggable(_37005_LEVEL))
					logger.log(_37005_LEVEL, _37005);
				remoteContainer.unregisterServerForChecking(backupServer);
				backupList.clear();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				synchronized (lock) {
					threadShutdowned = true;
					lock.notify();
				}
			}
		}

		/**
		 * Processes the batch in up to 10 rounds, because each round may stop at the size limit or
		 * leave sessions whose lock timed out. Each round is stored locally first and then sent
		 * with its session count. A failed send empties the batch, marks the server dead,
		 * registers it for checking and stops.
		 */
		private void processBackupLocalSessions(HashMap backupData) {
			int sz = backupData.size();
			if (sz > 0 && logger.isLoggable(_37122_LEVEL))
				logger.log(_37122_LEVEL, _37122, new Object[] {localId, backupServer, String.valueOf(sz)});

			int criticalCnt = 0;
			while (backupData.size() > 0 && criticalCnt < WRITE_LOCK_CRITICAL_COUNT) {
				SessionByteArrayOutputStream backupOutputStream = (SessionByteArrayOutputStream)Constants.BACKUP_OUTPUT_STREAM.get();
				backupOutputStream.reset();
				try {
					int scount = serializeNstoreSessions(backupData, backupOutputStream, localStorage);

					if (backupServer != null && !remoteContainer.backupSession(backupServer, scount, backupOutputStream)) {
						synchronized (lock) {
							backupData.clear();
							backupDead = true;
						}
						remoteContainer.registerServerForChecking(backupServer, resurrectListener, desc.getBackupCheckTo());
						break;
					}
				} finally {
					backupOutputStream.clear();
				}
				criticalCnt++;
			}

			if (criticalCnt >= WRITE_LOCK_CRITICAL_COUNT && logger.isLoggable(_39307_LEVEL)) {
				Session notResolvedSession;
				Iterator iter = backupData.values().iterator();
				while (iter.hasNext()) {
					notResolvedSession = (Session)iter.next();
					logger.log(_39307_LEVEL, _39307, new Object[] {BackupManager.this.localId.toString(),
							notResolvedSession.getId(), Integer.valueOf(notResolvedSession.getConcurrentAccessCount())});
				}
			}

			// The count sent is the original size minus the sessions still left unresolved. It is
			// logged only while the backup is alive.
			if (!backupDead && logger.isLoggable(_37103_LEVEL))
				logger.log(_37103_LEVEL, _37103, new Object[] {localId, backupServer,
						String.valueOf(sz - backupData.size())});
			// The map must be empty here, because BackupList.get hands this map back as the add
			// side on the next swap.
			backupData.clear();
		}

		/**
		 * Synchronous path for a single session, sent with a count of 1. A failed send marks the
		 * server dead and registers it for checking, as the batch path does.
		 */
		private boolean processBackupLocalSession(DistributableSession session) {
			SessionByteArrayOutputStream backupOutputStream = (SessionByteArrayOutputStream)Constants.BACKUP_OUTPUT_STREAM.get();
			backupOutputStream.reset();
			try {
				if (!serializeNstoreSession(session, backupOutputStream, localStorage))
					return false;

				if (backupServer != null
						&& !remoteContainer.backupSession(backupServer, 1, backupOutputStream)) {
					synchronized (lock) {
						backupDead = true;
					}
					remoteContainer.registerServerForChecking(backupServer, resurrectListener, desc.getBackupCheckTo());
					return false;
				}
			} finally {
				backupOutputStream.clear();
			}

			if (logger.isLoggable(_37105_LEVEL))
				logger.log(_37105_LEVEL, _37105, new Object[] {localId, backupServer, session.getId()});
			return true;
		}

		/**
		 * Wakes the thread, which has already had running set to false and so leaves its loop. It
		 * then waits until the thread reports threadShutdowned. If the thread has already
		 * finished, it does not wait at all.
		 */
		private void finish() {
			synchronized (lock) {
				lock.notify();
				if (!threadShutdowned) {
					try {
						lock.wait();
					} catch (Exception e) {
						// ignore
					}
				}
			}
			remoteContainer.unregisterServerForChecking(backupServer);
		}
	}

	/**
	 * A double buffer. Producers add to list1, and get swaps the maps so the thread can process
	 * list2 without holding the lock while new adds go to the other map. Entries are keyed by
	 * session id, but count goes up on every add. Adding the same session 3 times gives one entry
	 * and a count of 3, so the trigger counts adds, not distinct sessions.
	 */
	private class BackupList {
		private HashMap list1;
		private HashMap list2;
		private int count;

		private BackupList() {
			list1 = new HashMap();
			list2 = new HashMap();
			count = 0;
		}

		synchronized private int add(DistributableSession session) {
			list1.put(session.getId(), session);
			return ++count;
		}

		/**
		 * Replaces all pending entries with the given map, and the count becomes that map's size.
		 */
		synchronized private int add(Map sessions) {
			list1.clear();
			list1.putAll(sessions);
			count = list1.size();
			return count;
		}

		/**
		 * Returns null if nothing was added since the last get. The returned map stays owned by
		 * the caller until it is swapped back, so the caller must clear it first.
		 */
		synchronized private HashMap get() {
			if (count == 0)
				return null;
			count = 0;
			HashMap tmp = list1;
			list1 = list2;
			list2 = tmp;
			return list2;
		}

		public synchronized void clear() {
			list1.clear();
			list2.clear();
			count = 0;
		}
	}

	public int getPassivatedSessionsCount() {
		if (localStorage == null)
			return 0;
		return localStorage.size();
	}

	public long getPassivatedSessionsFileSize() {
		if (localStorage == null)
			return 0;
		return localStorage.fileSize();
	}
}
