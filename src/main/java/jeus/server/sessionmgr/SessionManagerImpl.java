/*
 * Keeps an in-memory table of session Entry objects, keyed by session key and backed by an on-disk
 * SessionStorage; subclasses supply export, recovery, add and remove. Reads go through getSession
 * or getServletSession, which load from storage on a miss and then cache the result.
 * passivateSession runs each time SessionServerImpl's timer sweeps; it moves idle entries out to
 * storage or drops them. Backup support hands out either the buffered changes or the whole table,
 * and dumpBackup applies incoming batches. The timeouts are shared with their setters under sync2,
 * while countSync guards the buffer count and the trigger.
 */
package jeus.server.sessionmgr;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.tool.MultiSessionInfo;
import jeus.util.JeusProperties;
import jeus.util.Logger;

public abstract class SessionManagerImpl {
    /**
     * Lock shared by the passivation sweep and the two timeout setters, so that a sweep reads each
     * timeout while no setter is changing it.
     */
    public Object sync2 = new Object();
    /**
     * Used here only to take the snapshot of the session table in getBackupData().
     */
    public Object sync3 = new Object();
    protected SessionManagerDescriptor desc;
    public String name;
    protected int passivationTO;
    protected int removalTO;
    protected SessionStorage storage;
    protected Hashtable sessions;
    protected BackupThread backupThread = null;
    /**
     * Changes waiting to go to backup; getBackupData swaps in a fresh table instead of clearing
     * this one, so the Vector it returns is not emptied afterwards.
     */
    protected Hashtable entryBuffer;
    protected int backupTrigger;
    protected boolean buffering = false;
    protected int buffered = 0;
    protected Object countSync = new Object();
    protected int operationTO;
    /**
     * Gates getSession and getServletSession, which both return null until this is true;
     * isRecovery reports it.
     */
    boolean ready = false;
    boolean recovered = false;
    protected static final int RECOVERY_TRY_COUNT = 20;

    /**
     * Initial capacity for both the storage and the in-memory table.
     */
    protected static int initCap = 1000;
    protected int numSession = 0;

    protected boolean multiSessionMode = false;
    protected MultiSessionInfo multiSessionBackup = null;
    protected int multiSessionNodeId = 0;

    //constructor
    public SessionManagerImpl(SessionManagerDescriptor desc) throws SessionServerException {
        try {
            this.desc = desc;
            this.name = desc.getName();
            this.passivationTO = desc.getPassivationTO();
            this.removalTO = desc.getRemovalTO();

            // An empty path in the descriptor falls back to <JEUS_HOME>/sessiondb/central/<name>,
            // and the default is written back into the descriptor so later readers see it.
            if (desc.getFileDBPath().equals(""))
                desc.setFileDBPath(JeusProperties.JEUS_HOME+File.separator+"sessiondb"+
                        File.separator+"central"+File.separator+name);
            // Without a configured file name the manager name is used.
            if (desc.getFileDBName().equals("")) desc.setFileDBName(name);
            this.operationTO = desc.getOperationTO();

            //creates a storage
            storage = new SessionStorage(desc.getFileDBPath(), desc.getFileDBName(), removalTO, initCap);
            storage.setMinHole(desc.getMinHole());
            storage.setPackingRate(desc.getPackingRate());

            // will store session datas
            sessions = new Hashtable(initCap);

        } catch (Throwable ex) {
            // Any failure, including a null descriptor, is rethrown as message 10005 with the
            // manager name, which is still null if getName was not reached.
            throw new SessionServerException(10005, name, ex);
        }
    }


    public abstract void export(String serverName) throws SessionServerException;

    public abstract void doRecovery(SessionManager SessionServer);

    public abstract void unexport() throws SessionServerException;

    public abstract void addSession(Object key, byte[] contents);


    /**
     * On a cache hit only the access time moves. On a miss a blank Entry is loaded from storage
     * and cached even when the load returns null, so later calls for that key find the cached
     * entry. Every failure, including a storage error, is reported as null, the same as an unknown
     * key.
     */
    public byte[] getSession(Object key) {
        if (!ready) return null;

        try {
            Entry entry = (Entry) sessions.get(key);

            if (entry != null) {
                entry.lastAccessTime = System.currentTimeMillis();
                return entry.contents;
            }

            entry = new Entry(key, null, 0L);
            byte[] tmp = storage.load(entry);
            entry.contents = tmp;
            entry.lastAccessTime = System.currentTimeMillis();

            sessions.put(key, entry);
            return tmp;
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Same lookup as getSession, but the first eight bytes of the returned array are overwritten
     * in place with a big-endian timestamp. On a hit that is the access time from before this
     * call; on a miss it is the time just set. An array shorter than eight bytes raises an index
     * error, which the catch turns into null.
     */
    public byte[] getServletSession(Object key) {
        if (!ready) return null;
        try {
            Entry entry = (Entry) sessions.get(key);

            if (entry != null) {
                // Captured before the update so the caller sees when the session was last touched
                // before now.
                long oldLastAccess = entry.lastAccessTime;
                entry.lastAccessTime = System.currentTimeMillis();

                if (entry.contents != null) {
                    writeLong(entry.contents, 0, oldLastAccess);
                }

                return entry.contents;
            }

            entry = new Entry(key, null, 0L);
            byte[] tmp = storage.load(entry);
            entry.contents = tmp;
            entry.lastAccessTime = System.currentTimeMillis();

            sessions.put(key, entry);

            if (tmp != null) {
                writeLong(tmp, 0, entry.lastAccessTime);
            }
			
            return tmp;
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Writes l most significant byte first into data[i..i+7]; for example 0x0102030405060708L
     * becomes the bytes 01 02 03 04 05 06 07 08.
     */
    private void writeLong(byte[] data, int i, long l) {
        data[i + 0] = (byte) ((int) (l >>> 56) & 0xFF);
        data[i + 1] = (byte) ((int) (l >>> 48) & 0xFF);
        data[i + 2] = (byte) ((int) (l >>> 40) & 0xFF);
        data[i + 3] = (byte) ((int) (l >>> 32) & 0xFF);
        data[i + 4] = (byte) ((int) (l >>> 24) & 0xFF);
        data[i + 5] = (byte) ((int) (l >>> 16) & 0xFF);
        data[i + 6] = (byte) ((int) (l >>> 8) & 0xFF);
        data[i + 7] = (byte) ((int) (l >>> 0) & 0xFF);
    }

    public abstract void removeSession(Object key);

    /**
     * Get sessions.
     */
    public Vector getBackupData(boolean fullFlush) {
        Vector data;

        // Incremental mode returns only the buffered changes and starts a new buffer. Full mode
        // returns every active entry, resets the buffer and the count, and sets buffering to true.
        // Both modes return a new Vector, so the caller can iterate it while the tables keep
        // changing.
        if (!fullFlush) {
            synchronized (countSync) {
                // The count is reset under countSync, apart from the buffer swap that follows.
                this.buffered = 0;
            }

            synchronized (entryBuffer) {
                data = new Vector(entryBuffer.values());
                entryBuffer = new Hashtable(1000);
            }
        } else {
            synchronized (entryBuffer) {
                data = new Vector(sessions.values());
                entryBuffer = new Hashtable(1000);
                buffered = 0;
                buffering = true;
            }
        }

        return data;
    }

    public Vector getNewData(int last) {
        return null;
    }

    /**
     * Reads straight from storage without touching the in-memory table. Returns null when there is
     * no storage or when load throws SessionServerException.
     */
    final byte[] getDBData(Object key) {
        if (storage == null) {
            return null;
        }
        try {
            return storage.load(key, false);
        } catch (SessionServerException e) {
            return null;
        }
    }

    /**
     * Returns the keys, not the entries, of everything storage reports; null when there is no
     * storage.
     */
    public Vector getBackupDataDB() {
        if (storage != null) {
            Hashtable t = storage.getEntries();
            Enumeration e = t.keys();
            Vector v = new Vector();
            while (e.hasMoreElements()) {
                v.add(e.nextElement());
            }
            return v;
        } else return null;

    }

    /**
     * Snapshot of the active entries only; passivated sessions held in storage are not included.
     */
    public Vector getBackupData() {
        synchronized (sync3) {
            return new Vector(sessions.values());
        }
    }

    /**
     * Stops buffering and discards the pending changes.
     */
    public void backupDead() {
        buffering = false;
        entryBuffer.clear();
    }

    //passivation
    public void passivateSession() {
        // Timeouts are in milliseconds and are compared with the time since lastAccessTime. A
        // passivationTO of -1 can only come from the descriptor, since the setter rejects
        // negatives. It keeps sessions in memory until removalTO, after which they are dropped
        // without being stored; with both at -1 nothing happens. Example: last access at 1000, now
        // 5000 and passivationTO 3000 give 4000 > 3000, so the entry is written to storage and
        // removed from the table.
        Enumeration enumeration;
        long currentTime = System.currentTimeMillis();

        if (passivationTO == -1) {
            if (removalTO == -1)
                return;

            enumeration = sessions.elements();
            while (enumeration.hasMoreElements()) {
                Entry entry = (Entry) enumeration.nextElement();
                boolean remove = false;

                synchronized (sync2) {
                    remove = ((currentTime - entry.lastAccessTime) > removalTO);
                }

                if (remove)
                    sessions.remove(entry.key);
            }
        } else {

            enumeration = sessions.elements();
            while (enumeration.hasMoreElements()) {
                Entry entry = (Entry) enumeration.nextElement();
                boolean passivate = false;

                synchronized (sync2) {
                    passivate = ((currentTime - entry.lastAccessTime) > passivationTO);
                }

                if (passivate) {
                    // have to check again : entry could be changed while skipping above conditional sentence.
                    if (sessions.remove(entry.key) == null)
                        continue;

                    byte[] tmp = entry.contents;
                    // Storage gets a fresh Entry carrying only the key and the access time; the
                    // bytes travel as the separate argument.
                    Entry tmpentry = new Entry(entry.key, null, entry.lastAccessTime);
                    try {
                        storage.store(tmpentry, tmp);
                        Logger.log("[SessionManagerImpl] (" + name + ") passivate (key:" + entry.key + ") successfully", 2);
                    } catch (Throwable ex) {
                        // The session goes back into the active table unless a newer one has taken
                        // its key.
                        if (!sessions.containsKey(entry.key))
                            sessions.put(entry.key, entry);
                        Logger.log(10011, new String[]{name, entry.key.toString()}, ex, 3);
                    }
                }
            }

            // Called once after each passivating sweep; this is not reached when passivation is
            // off.
            storage.removeSession();
        }
    }

    /**
     * Applies a batch received from backup while holding the table's lock. An entry whose
     * lastAccessTime is 0 is a delete: it is removed from memory, or failing that from storage. If
     * neither held it, the thrown exception is logged as 10012 and the loop goes on with the next
     * entry. Any other entry replaces whatever is held under its key.
     */
    public void dumpBackup(Vector data) {
        synchronized (sessions) {
            int size = data.size();

            for (int i = 0; i < size; i++) {
                Entry entry = (Entry) data.elementAt(i);

                try {
                    if (entry.lastAccessTime == 0) {
                        if (sessions.remove(entry.key) == null && storage.remove(entry) == false)
                            throw new SessionServerException("Session information is not found for ID " + entry);
                    } else {
                        sessions.put(entry.key, entry);
                    }
                } catch (Throwable ex) {
                    Logger.log(10012, entry.toString(), ex, 3);
                }
            }
        }
    } //dumpBackup

    public boolean isRecovery() {
        return ready;
    }

    public void alive() {
        Logger.log(10013, 3);
    }

    /**
     * Sum of the active table size and storage's session count.
     */
    public int getAllSessionsSize() {
        return sessions.size() + storage.getSessionSize();
    }

    public int getActiveSessionsSize() {
        return sessions.size();
    }

    public int getPassivateSessionsSize() {
        return storage.getSessionSize();
    }

    public void setPassivationTO(int passivationTO) {
        // Negative values are ignored, so -1 (passivation off) cannot be set here.
        if (passivationTO < 0) return;

        synchronized (sync2) {
            this.passivationTO = passivationTO;
        }
    }

    public void setRemovalTO(int removalTO) {
        // Negative values are ignored; the new value is also pushed to storage under the same
        // lock.
        if (removalTO < 0) return;

        synchronized (sync2) {
            this.removalTO = removalTO;
            this.storage.setRemovalTO(removalTO);
        }
    }

    public void setBackupTrigger(int event) {
        if (event < 0) return;

        synchronized (countSync) {
            this.backupTrigger = event;
        }
    }

    public void setCheckTO(int event) {
        // Delegates to backupThread, which starts as null here and must be assigned before this is
        // called.
        this.backupThread.setCheckTO(event);
    }

    public SessionManagerInfo getInfo() {
        SessionManagerInfo info = new SessionManagerInfo();

        info.setDescriptor(desc);
        info.setNumActiveSession(sessions.size());
        // The passivated count comes from storage.size(), a different call from the getSessionSize
        // used by getPassivateSessionsSize.
        info.setNumPassivatedSession(storage.size());

        return info;
    }
}
