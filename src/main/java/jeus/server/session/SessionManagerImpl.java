/*
 * Serves sessions over RMI from an in-memory Hashtable and moves idle ones out to a file-backed
 * SessionStorage. The constructor reads limits and file locations from the descriptor. export()
 * then tries to recover sessions from a backup peer, binds this object in JNDI and, when a backup
 * name is set, starts a BackupThread. Client calls are refused until ready is true. While
 * buffering is on, each add or remove is also queued in entryBuffer; the BackupThread drains that
 * queue through getBackupData, and a peer writes the received changes in through dumpBackup.
 */
package jeus.server.session;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

import javax.naming.InitialContext;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.jndi.jns.server.ConnectionManager;
import jeus.util.JeusProperties;
import jeus.util.JeusRMIClientSocketFactory;
import jeus.util.Logger;

public class SessionManagerImpl implements SessionManager {
	// 여러 쓰레드가 동시에 access 할 수 있는 object에 걸린 sync
	public Object sync = new Object();

	private SessionManagerDescriptor desc;
	private String backupname;
	public String name;
	private int passivationTO;

	// passivation timeout 시간과 removal timeout 시간이 동시에 access되려면.
	// removal 시간이 된 object를 passivate하려 할 때 생김.
	private Object sync2 = new Object();
	private int removalTO;

	private SessionStorage storage;
	private java.util.Hashtable sessions;

	private BackupThread backupThread = null;
	/**
	 * Changes not yet sent to the backup; it is created only in export when a backup name is set,
	 * and it is replaced rather than emptied when drained.
	 */
	private java.util.Vector entryBuffer;
	/**
	 * Number of buffered changes that wakes the backup thread before its timeout.
	 */
	private int backupTrigger;
	/**
	 * Turned on by a full snapshot and off by backupDead.
	 */
	private boolean buffering = false;
	private int buffered = 0;

	private Object countSync = new Object();
	private Object sync3 = new Object();
	private int operationTO;
	/**
	 * Until export sets this, every client call throws RemoteException.
	 */
	boolean ready = false;
	/**
	 * While false, the BackupThread retries doRecovery on each round.
	 */
	boolean recovered = false;

	/**
	 * Initial capacity used for both the Hashtable and the storage.
	 */
	private static int initCap = 1000;

	public SessionManagerImpl(SessionManagerDescriptor desc)
			throws SessionServerException {
		try {
			this.desc = desc;

			name = desc.getName();
			passivationTO = desc.getPassivationTO();
			removalTO = desc.getRemovalTO();
			// An empty path defaults to JEUS_HOME/workspace/<name>, and an empty file name
			// defaults to the manager name.
			if (desc.getFileDBPath().equals(""))
				desc.setFileDBPath(JeusProperties.JEUS_HOME + File.separator + "workspace" + File.separator + name);
			if (desc.getFileDBName().equals("")) {
				desc.setFileDBName(name);
			}
			operationTO = desc.getOperationTO();
			storage = new SessionStorage(desc.getFileDBPath(), desc
					.getFileDBName(), removalTO, initCap);
			storage.setMinHole(desc.getMinHole());
			storage.setPackingRate(desc.getPackingRate());
			backupname = desc.getBackupName();
			sessions = new java.util.Hashtable(initCap);

		} catch (Throwable ex) {
			throw new SessionServerException(10005, name, ex);
		}
	}

	public void export() throws SessionServerException {
		// check recovery
		String myBackupNode = System.getProperty("jeus.server.session.backup."
				+ desc.getBackupName());

		if (myBackupNode != null) {
			// this means that this SessionManagerImpl has backup info.
			try {
				// Recovery is attempted only when the backup node's address is in the connection
				// manager's server table; a lookup error counts as nothing to recover.
				Object isBackup = ConnectionManager.serverTable.get(JeusProperties.getByName(myBackupNode)
								.getHostAddress());
				if (isBackup != null) {
					ready = false;
					recovered = false;
				} else {
					ready = true;
					recovered = true;
				}
			} catch (Throwable t) {
				ready = true;
				recovered = true;
			}
		} else {
			ready = true;
			recovered = true;
		}

		if (recovered == false) {
			// Defaults to 60 tries at one-second intervals, about a minute; a non-positive or
			// unparsable property falls back to 60.
			int recoveryTryCount = 60;
			String s = System
					.getProperty("jeus.server.session.recovery.trycount");
			if (s != null) {
				try {
					recoveryTryCount = Integer.parseInt(s);
					if (recoveryTryCount <= 0)
						recoveryTryCount = 60;
				} catch (Throwable t) {
					recoveryTryCount = 60;
				}
			}
			int count = 0;
			while (true) {
				try {
					doRecovery(null);
					// ready becomes true after success or after the last try, so service starts
					// even if recovery failed, and the BackupThread then retries because recovered
					// stays false.
					if (recovered == true || ++count >= recoveryTryCount) {
						ready = true;
						break;
					}
					Thread.sleep(1000);
				} catch (Throwable t) {
				}
			}
		}

		try {
			// Port 0 lets RMI choose a port; the client socket factory carries the operation
			// timeout.
			UnicastRemoteObject.exportObject(this, 0, new JeusRMIClientSocketFactory(operationTO),
					RMISocketFactory.getDefaultSocketFactory());
			InitialContext ctx = new InitialContext();
			ctx.rebind(desc.getExportName(), this);
		} catch (Throwable ex) {
			throw new SessionServerException(10006, name, ex);
		}

		// The backup buffer exists only on this path, so the buffering code in add and remove
		// relies on a backup name being set.
		if (!desc.getBackupName().equals("")) {
			try {
				backupThread = new BackupThread(this, desc.getBackupName(),
						desc.getCheckTO());
				backupTrigger = desc.getBackupTrigger();
				entryBuffer = new java.util.Vector(backupTrigger + 100);
				backupThread.start();
			} catch (Throwable t) {
				throw new SessionServerException(10007, t);
			}
		}

		Logger.log(10008, 0);
	}

	/**
	 * With a null argument, looks the backup up by name in a fresh context and checks it with
	 * alive(); then fetches its full session list and merges it through dumpBackup. recovered is
	 * set only on success, and failures are logged, not thrown.
	 */
	final void doRecovery(SessionManager backupManager) { // called from export and BackupThread
		try {
			if (backupManager == null) {
				InitialContext ctx = new InitialContext();
				try {
					backupManager = (SessionManager) ctx.lookup(backupname);
				} finally {
					ctx.close();
				}
				backupManager.alive();
			}

			java.util.Vector list = backupManager.getBackupData();

			if (list != null && list.size() != 0) {
				dumpBackup(list);
			}
			recovered = true;
			Logger.log(
					"[SessionManagerImpl] session recovery successful", 0);
		} catch (Throwable t) {
			Logger.log("[SessionManagerImpl] session recovery failed", t, 0);
		}
	}

	public void unexport() throws SessionServerException {
		try {
			UnicastRemoteObject.unexportObject(this, true);
			if (backupThread != null) {
				backupThread.close();
				backupThread = null;
			}
		} catch (Throwable ex) {
			throw new SessionServerException(10009, name, ex);
		}
	}

	public void addSession(Object key, byte[] value) throws RemoteException {
		if (!ready)
			throw new RemoteException("not ready to service");

		Entry entry;
		try {
			// Replaces any entry under the same key with a new timestamp.
			entry = new Entry(key, value, System.currentTimeMillis());
			sessions.put(key, entry);
		} catch (Throwable ex) {
			// A failed put is logged and skipped, so it is not queued for backup.
			Logger.log(10010, new String[] { name, key.toString() }, ex, 3);
			return;
		}

		if (buffering) {
			synchronized (entryBuffer) {
				entryBuffer.add(entry);
			}
			synchronized (countSync) {
				buffered++;
				// With backupTrigger 50, the fiftieth queued change since the last drain wakes the
				// backup thread.
				if (buffered >= backupTrigger) {
					backupThread.backup();
				}
			}
		}
	}

	public void addSession(Object key, byte[] value, int len)
			throws RemoteException {
		if (!ready)
			throw new RemoteException("not ready to service");

		if (value == null)
			return;

		// Trims value to len bytes: with a 10-byte value and len 4, the first 4 bytes are copied;
		// with len 20, len is clamped to 10 and value is stored as given.
		if (value.length != len) {
			if (len > value.length)
				len = value.length;
			if (len < value.length) {
				byte[] tmp = new byte[len];
				System.arraycopy(value, 0, tmp, 0, len);
				value = tmp;
			}
		}

		addSession(key, value);
	}

	public byte[] getSession(Object key) throws RemoteException {
		if (!ready)
			throw new RemoteException("not ready to service");

		try {
			byte[] value;
			Entry entry = (Entry) sessions.get(key);

			// A hit refreshes the access time; a miss loads the session from storage and puts it
			// back into memory.
			if (entry != null) {
				entry.lastAccessTime = System.currentTimeMillis();
				return entry.contents;
			} else {
				// check for passivated session
				entry = new Entry(key, null, 0);
				value = storage.load(entry);
				entry.contents = value;
				entry.lastAccessTime = System.currentTimeMillis();

				sessions.put(key, entry);
				return value;
			}
		} catch (Throwable ex) {
			// An unknown key yields null instead of an error.
			if (notFound(ex))
				return null;
			Logger.log("[SessionManagerImpl] session load failed", ex, 3);
			throw new RemoteException("session load failed", ex);
		}
	}

	public byte[] getServletSession(Object key) throws RemoteException {
		if (!ready)
			throw new RemoteException("not ready to service");

		try {
			byte[] value;
			Entry entry = (Entry) sessions.get(key);

			if (entry != null) {
				// Same lookup as getSession, but the first 8 bytes of the stored array are
				// overwritten in place with the previous access time, or with the load time for a
				// session read from storage.
				long lastAccessTime = entry.lastAccessTime;
				entry.lastAccessTime = System.currentTimeMillis();
				if (entry.contents != null)
					writeLong(entry.contents, 0, lastAccessTime);

				return entry.contents;
			} else {
				// check for passivated session
				entry = new Entry(key, null, 0);
				value = storage.load(entry);
				entry.contents = value;
				entry.lastAccessTime = System.currentTimeMillis();

				sessions.put(key, entry);
				if (value != null)
					writeLong(value, 0, entry.lastAccessTime);
				return value;
			}
		} catch (Throwable ex) {
			if (notFound(ex))
				return null;
			Logger.log("[SessionManagerImpl] session load failed", ex, 3);
			throw new RemoteException("session load failed", ex);
		}
	}

	// storage reports an unknown key as 10023, wrapped in its load or remove error
	private static boolean notFound(Throwable ex) {
		return ex.getCause() instanceof SessionServerException
				&& ((SessionServerException) ex.getCause()).getMessageNumber() == 10023;
	}

	/**
	 * Writes v big-endian into data[off..off+7]; 0x0102030405060708 becomes bytes 01 through 08.
	 */
	private void writeLong(byte[] data, int off, long v) {
		data[off + 0] = (byte) ((v >>> 56) & 0xFF);
		data[off + 1] = (byte) ((v >>> 48) & 0xFF);
		data[off + 2] = (byte) ((v >>> 40) & 0xFF);
		data[off + 3] = (byte) ((v >>> 32) & 0xFF);
		data[off + 4] = (byte) ((v >>> 24) & 0xFF);
		data[off + 5] = (byte) ((v >>> 16) & 0xFF);
		data[off + 6] = (byte) ((v >>> 8) & 0xFF);
		data[off + 7] = (byte) ((v >>> 0) & 0xFF);
	}

	public void removeSession(Object key) throws RemoteException {
		if (!ready)
			throw new RemoteException("not ready to service");

		try {
			Entry entry = (Entry) sessions.remove(key);

			// A key not held in memory may have been moved to storage, so removal is tried there;
			// an unknown key returns quietly.
			if (entry == null) {
				entry = new Entry(key, null, 0);
				storage.remove(entry);
			}
		} catch (Throwable ex) {
			if (notFound(ex))
				return;
			Logger.log("[SessionManagerImpl] session removal failed", ex, 3);
			throw new RemoteException("session removal failed", ex);
		}

		if (buffering) {
			// Queued with lastAccessTime 0 so that the peer's dumpBackup removes the key.
			Entry entry = new Entry(key, null, 0);
			synchronized (entryBuffer) {
				entryBuffer.add(entry);
			}
			synchronized (countSync) {
				buffered++;
				if (buffered >= backupTrigger) {
					backupThread.backup();
				}
			}
		}
	}

	/**
	 * With all false, returns the changes queued since the last call and resets the count. With
	 * all true, returns a snapshot of the in-memory sessions only, starts a fresh buffer and turns
	 * buffering on.
	 */
	public java.util.Vector getBackupData(boolean all) {
		java.util.Vector list;

		if (!all) {
			synchronized (countSync) {
				buffered = 0;
			}

			synchronized (entryBuffer) {
				list = entryBuffer;
				entryBuffer = new java.util.Vector(backupTrigger + 100);
			}
		} else {
			synchronized (entryBuffer) {
				list = new java.util.Vector(sessions.values());
				entryBuffer = new java.util.Vector(backupTrigger + 100);
				buffered = 0;
				buffering = true;
			}
		}
		return list;
	}

	public java.util.Vector getBackupData() {
		java.util.Vector list;
		synchronized (sync3) {
			// Used by a peer's doRecovery; sessions held only in storage are not included.
			list = new java.util.Vector(sessions.values());
		}
		return list;
	}

	/**
	 * Drops pending changes, so the next successful connection must send a full snapshot.
	 */
	public void backupDead() {
		buffering = false;
		entryBuffer.clear();
	}

	/**
	 * Times are in milliseconds. If both timeouts are -1, nothing happens. If only passivation is
	 * -1, entries idle longer than removalTO are dropped from memory without being stored.
	 * Otherwise entries idle longer than passivationTO, e.g. 700000 ms idle against 600000, move
	 * to storage with their last access time.
	 */
	public void passivateSession() {
		long currentTime = System.currentTimeMillis();

		if (passivationTO == -1) {
			if (removalTO == -1)
				return;

			java.util.Enumeration entries = sessions.elements();
			while (entries.hasMoreElements()) {
				Entry entry = (Entry) entries.nextElement();
				boolean isRemove = false;
				synchronized (sync2) {
					isRemove = (currentTime - entry.lastAccessTime) > removalTO;
				}
				if (isRemove) {
					sessions.remove(entry.key);
				}
			}
		} else {
			java.util.Enumeration entries = sessions.elements();
			while (entries.hasMoreElements()) {
				Entry entry = (Entry) entries.nextElement();
				boolean isPassivate = false;
				synchronized (sync2) {
					isPassivate = (currentTime - entry.lastAccessTime) > passivationTO;
				}
				// Stored only if this call removed the key, so the entry is written once.
				if (isPassivate && sessions.remove(entry.key) != null) {
					byte[] contents = entry.contents;
					Entry tmpentry = new Entry(entry.key, null,
							entry.lastAccessTime);

					try {
						storage.store(tmpentry, contents);
					} catch (Throwable ex) {
						// The session goes back into the active table unless a newer one has taken its key.
						if (!sessions.containsKey(entry.key))
							sessions.put(entry.key, entry);
						Logger.log(10011, new String[] { name,
								entry.key.toString() }, ex, 3);
					}
				}
			}
			storage.removeSession();
		}
		return;
	}

	//////////////////////////////////////////////////////////
	// ////////////// BACKUP THREAD INTERFACE //////////////
	// entries with lastAccessTime 0 mark removed sessions
	public void dumpBackup(java.util.Vector list) throws RemoteException {
		// Entries are applied in list order, so the last change for a key wins; a failing entry is
		// logged and the rest still apply.
		synchronized (sessions) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Entry entry = (Entry) list.elementAt(i);
				try {
					if (entry.lastAccessTime == 0) {
						if (sessions.remove(entry.key) == null) {
							storage.remove(entry);
						}
					} else {
						sessions.put(entry.key, entry);
					}
				} catch (Throwable ex) {
					Logger.log(10012, entry.toString(), ex, 3);
				}
			}
		}
	}

	public boolean isRecovery() {
		return ready;
	}

	public void alive() throws RemoteException {
		Logger.log(10013, 3);
	}

	// /////////////////////////////////////
	// ////////////// MANAGEMENT INTERFACE //////////////
	public int getAllSessionsSize() {
		// Counts sessions in memory plus those held in storage.
		return sessions.size() + storage.getSessionSize();
	}

	public int getActiveSessionsSize() {
		return sessions.size();
	}

	public int getPassivateSessionsSize() {
		return storage.getSessionSize();
	}

	public void setPassivationTO(int timeout) {
		// Negative values are ignored, so -1 cannot be set after construction.
		if (timeout < 0)
			return;
		synchronized (sync2) {
			passivationTO = timeout;
		}
	}

	public void setRemovalTO(int timeout) {
		if (timeout < 0)
			return;
		synchronized (sync2) {
			removalTO = timeout;
			// The storage keeps its own copy of the removal timeout.
			storage.setRemovalTO(timeout);
		}
	}

	public void setBackupTrigger(int trigger) {
		if (trigger < 0)
			return;
		synchronized (countSync) {
			backupTrigger = trigger;
		}
	}

	public void setCheckTO(int timeout) {
		// only a manager with a backup runs the thread that checks it
		if (backupThread != null)
			backupThread.setCheckTO(timeout);
	}

	public SessionManagerInfo getInfo() {
		SessionManagerInfo info = new SessionManagerInfo();
		info.setDescriptor(desc);
		info.setNumActiveSession(sessions.size());
		info.setNumPassivatedSession(storage.size());
		return info;
	}
}
