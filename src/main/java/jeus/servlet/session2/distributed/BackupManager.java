/*
 * Keeps copies of distributed HTTP sessions in a local file store, a remote backup server, or
 * both. Sessions queued through backupToRemote go into a double-buffered BackupList. One
 * background thread swaps the buffers, serializes each batch into a shared byte buffer in chunks
 * of about 1 MB, writes each chunk to the file store and sends it to the backup server. When a
 * send fails, the queue is dropped, the server is marked dead and registered for liveness checks,
 * and dumpBackup can later queue a whole session table again. The constructor builds the store,
 * startBackupThread starts the thread and destroy stops it; the static checkSession expires
 * sessions and removes them from a store.
 */
package jeus.servlet.session2.distributed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.session.p2p.FileDBEntry;
import jeus.servlet.session.p2p.SCAddress;
import jeus.servlet.session.p2p.SCConstants;
import jeus.servlet.session2.distributed.network.SessionManagerResurrectListener;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.JeusBootstrapProperties;
import java.util.concurrent.atomic.AtomicInteger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.xml.binding.jeusDD.FileDbType;

public final class BackupManager implements SCConstants {
    /**
     * Ends with a separator, so a file name can be appended to it directly.
     */
    public static final String DEFAULT_SESSIONDB_PATH = JeusBootstrapProperties.JEUS_HOME + File.separator + "sessiondb" + File.separator;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session.distributed");

    /**
     * Result codes of SCHttpSession.localValidationCheck, tested in checkSession.
     */
    public static final int VALID_SESSION = 0;
    public static final int INVALID_SESSION = 1;
    public static final int PASSIVATE_SESSION = 2;

    private P2PSessionServerDescriptor desc;
    private SCSessionContainer localContainer;

    /**
     * Null when the descriptor names no backup server; then only the file store receives copies.
     */
    private SCAddress backupServer;

    private boolean running;
    /**
     * Stays null when no file DB is configured or the FileDB constructor throws IOException; every
     * method that uses it checks for null first.
     */
    private FileDB localStorage;

    private BackupThread backupThread;

    /**
     * Static counter shared by all instances, used only when NODE_NAME is null: with local host
     * name "h" the first such manager gets node name "h0", the next "h1", so their file names
     * differ.
     */
    private static int hostIndex = 0;

    public BackupManager(P2PSessionServerDescriptor desc, SCSessionContainer localContainer) {
        this.desc = desc;
        this.localContainer = localContainer;
        String bname = desc.getBackupName();
        if (bname != null) {
            backupServer = new SCAddress(bname, (String) null);
        } else {
            backupServer = null;
        }

        initStorage();
    }

    private void initStorage() {
        String ename = localContainer.getContextGroup().getContainerManager().SHORT_ENGINE_NAME;
        String nname = WebContainerManager.NODE_NAME;

        if (nname == null) {
            nname = JeusNetPropertyValues.LOCAL_HOSTNAME + hostIndex;
            hostIndex++;
        }

        FileDbType fileDB = desc.getFileDB();
        if (fileDB != null) {
            String path = fileDB.getPath();
            // A configured path is used only if it already exists on disk; e.g. an existing
            // "/data/db" becomes "/data/db/", while a missing path falls back to the default
            // directory.
            if (path != null && new File(path).exists()) {
                if (!path.endsWith(File.separator))
                    path += File.separator;
            } else {
                path = DEFAULT_SESSIONDB_PATH;
            }

            // One file per node and engine pair, e.g. node "n1" and engine "e" give "n1_e" inside
            // the resolved directory.
            String fname = nname + "_" + ename; // <node>_<engine>
            try {
                localStorage = new FileDB(localContainer, path, fname, fileDB, desc.isSessionSync());
            } catch (IOException sse) {
                /* failed to intialize FileDB. */
                fileDB = null;
                if (logger.isLoggable(JeusMessage_WebContainer7._7000_LEVEL))
                    logger.log(JeusMessage_WebContainer7._7000_LEVEL, JeusMessage_WebContainer7._7000, path + fname, sse);
            }
        }
    }

    /**
     * Whether a thread starts depends only on the descriptor, not on whether localStorage was
     * built, so a thread can run while localStorage is null.
     */
    public void startBackupThread() {
        running = true;

        if (backupServer == null && desc.getFileDB() == null) {
            backupThread = null;
        } else {
            backupThread = new BackupThread();
            backupThread.setName("distributed-session-backup-thread");
            backupThread.start();
        }
    }

    /**
     * running is cleared before finish() notifies, so the run loop sees it and leaves.
     */
    private void stopBackupThread() {
        running = false;

        if(backupThread != null) {
            backupThread.finish();
            backupThread = null;
        }
    }

    public void recover() {
        if (localStorage != null) {
            localStorage.recover();
        }
    }

    /**
     * Resolves the directory exactly as initStorage does, without creating a store; returns null
     * when no file DB is configured.
     */
    static String getFileDBPath(P2PSessionServerDescriptor desc) {
        FileDbType fileDB = desc.getFileDB();

        if (fileDB != null) {
            String path = fileDB.getPath();
            if (path != null && new File(path).exists()) {
                if (!path.endsWith(File.separator))
                    path += File.separator;
            } else {
                path = DEFAULT_SESSIONDB_PATH;
            }

            return path;
        }

        return null;
    }

    /**
     * True from a startBackupThread that created a thread until destroy.
     */
    public boolean isBackupDeviceOn() {
        return backupThread != null;
    }


    public void destroy() {
        stopBackupThread();
    }

    /**
     * Returns null when there is no store or loading throws IOException; migrate is passed to
     * FileDB.load unchanged.
     */
    public SCHttpSession getLocalStorageSession(String id, boolean migrate) {
        SCHttpSession s = null;

        if (localStorage != null) {
            try {
                s = localStorage.load(id, localContainer, migrate);
            } catch (IOException ioe) {
                s = null;

                if (logger.isLoggable(JeusMessage_WebContainer7._7001_LEVEL))
                    logger.log(JeusMessage_WebContainer7._7001_LEVEL, JeusMessage_WebContainer7._7001, ioe);
            }
        }

        return s;
    }

    public void removeSession(String id) {
        if (localStorage != null) {
            localStorage.remove(id);
        }
    }

    /**
     * Uses this manager's store; isLocal true selects the local-session log message.
     */
    public void checkSession(Hashtable inMemoryLocalSession, int passivationTO) {
        checkSession(inMemoryLocalSession, localStorage, passivationTO, true);
    }

    // static method for checking distributed session
    static void checkSession(Hashtable sessions, FileDB storage, int passivationTO, boolean isLocal) {
        // check if session is time out
        int removeNum = 0;
        int passivateNum = 0;
        int n = 0;
        int size = 0;
        // Ids of invalid sessions are gathered so the file store removal runs once, after the lock
        // on the table is released.
        ArrayList removed = new ArrayList();

        // The table lock keeps other threads from changing the table during iteration; the
        // iterator itself is handed to localValidationCheck with each session.
        synchronized (sessions) {
            SCHttpSession session;
            for (Iterator it = sessions.values().iterator(); it.hasNext();) {
                try {
                    session = (SCHttpSession) it.next();
                    if (session != null) {
                        n = session.localValidationCheck(it, passivationTO);
                        if (n == INVALID_SESSION) {
                            removeNum++;
                            removed.add(session.getInternalId());
                        } else if (n == PASSIVATE_SESSION) {
                            passivateNum++;
                        }
                    }
                } catch (NoSuchElementException nsee) {
                }
            }

            // Size is read after the checks, still under the lock, so the log reports what
            // remains.
            size = sessions.size();
        }

        if (removeNum > 0 && storage != null) {
            storage.remove(removed);
        }

        removed.clear();

        if (isLocal) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7003_LEVEL))
                logger.log(JeusMessage_WebContainer7._7003_LEVEL, JeusMessage_WebContainer7._7003, new String[]{String.valueOf(size), String.valueOf(removeNum), String.valueOf(passivateNum)});
        } else {
            if (logger.isLoggable(JeusMessage_WebContainer7._7004_LEVEL))
                logger.log(JeusMessage_WebContainer7._7004_LEVEL, JeusMessage_WebContainer7._7004, new String[]{String.valueOf(size), String.valueOf(removeNum), String.valueOf(passivateNum)});
        }
    }

    /**
     * needBackup receives the check level and whether no thread exists; a session that needs
     * backup is queued only when a thread is running.
     */
    public void backupToRemote(SCHttpSession session) {
        if (!session.needBackup(desc.getCheckLevelInt(), backupThread == null)) {
            return;
        }

        if (backupThread != null) {
            backupThread.backup(session);
        }
    }

    /**
     * Replaces, rather than merges into, the pending queue with the given table.
     */
    public void dumpBackup(Hashtable sessions) {
        if (backupThread != null) {
            backupThread.backupResurrected(sessions);
        }
    }

    /**
     * Single consumer of the queue; producers call backup and backupResurrected from other
     * threads.
     */
    private class BackupThread extends Thread {
        /**
         * Checked after each session, so one session may push a message past this size.
         */
        public static final int MAX_BODY_SIZE = 1024 * 1024; // backup up to 1M bytes per message

        /**
         * Guards the wakeups between producers, run and finish, and changes to backupDead.
         */
        private Object lock = new Object();
        /**
         * True only while run is inside lock.wait; backup reads it first without the lock as a
         * quick test, then again under the lock.
         */
        private boolean waiting;
        private boolean backupDead;
        private boolean threadShutdowned;

        private SessionManagerResurrectListener resurrectListener;
        private SCRemoteContainer remoteContainer;

        private BackupList backupList = new BackupList();

        /**
         * Reused for every chunk; serialize resets it, and FileDB entries hold offsets into its
         * current content.
         */
        private JSVByteArrayOutputStream jbaos = new JSVByteArrayOutputStream(64 * 1024); // 64K

        private BackupThread() {
            waiting = false;
            // Starts dead, so run checks liveness before the first send.
            backupDead = true;
            threadShutdowned = false;

            resurrectListener = new SessionManagerResurrectListener();
            remoteContainer = localContainer.getRemoteContainer();
        }

        private void backupResurrected(Hashtable sessions) {
            synchronized (lock) {
                // Marks the server alive and wakes run, which may be in an untimed wait when there
                // is no file store.
                backupList.add(sessions);
                backupDead = false;
                lock.notify();
            }

            if (logger.isLoggable(JeusMessage_WebContainer7._7102_LEVEL))
                logger.log(JeusMessage_WebContainer7._7102_LEVEL, JeusMessage_WebContainer7._7102, new Object[]{localContainer.localId.toString(), backupServer.toString(), String.valueOf(sessions.size())});
        }

        private void backup(SCHttpSession session) {
            // While the backup server is dead, sessions are queued only when a file store exists;
            // the server is re-registered for liveness checks. backupResurrected() later queues
            // the whole table again.
            if (backupDead) {
                // Registration is repeated on every call made while the server is dead.
                remoteContainer.registerServerForChecking(backupServer, resurrectListener, desc.getBackupCheckTo());
                if (localStorage == null) {
                    return;
                }
            }

            // e.g. with a trigger of 10, the tenth add since the last get wakes a waiting thread;
            // smaller batches wait for the timed wakeup.
            int size = backupList.add(session);
            int trigger = desc.getBackupTrigger();
            // Tested again under the lock because run may have stopped waiting in between.
            if (size >= trigger && waiting) {
                synchronized (lock) {
                    if (size >= trigger && waiting) {
                        lock.notify();
                    }
                }
            }
        }

        /**
         * False with no backup server; when the server was dead but the remote container now
         * reports it alive, backupDead is cleared.
         */
        public boolean isBackupAlive() {
            if (backupServer == null) {
                return false;
            }

            if (backupDead) {
                if (!remoteContainer.isAlive(backupServer)) {
                    return false;
                }

                synchronized (lock) {
                    backupDead = false;
                }
            }

            return true;
        }

        public void run() {
            // If the server is not confirmed alive, liveness checks start before the first batch.
            if (!isBackupAlive()) {
                remoteContainer.registerServerForChecking(backupServer, resurrectListener, desc.getBackupCheckTo());
            }

            while (running) {
                // get swaps the buffers, so producers keep adding to the other map while this
                // batch is processed.
                HashMap backupData = backupList.get();
                if (backupData != null) {
                    processBackupLocalSession(backupData);
                }

                synchronized (lock) {
                    waiting = true;
                    try {
                        // Testing running under the lock means a notify from finish() sent before
                        // this point is not lost: the thread skips the wait.
                        if (!running) {
                            // shutdown already requested; finish() may have notified before this point
                        } else if (localStorage == null && backupDead) {
                            // With no file store and a dead server there is nothing to write, so
                            // the thread sleeps until notified; otherwise it wakes at least once
                            // per backup check timeout.
                            lock.wait();
                        } else {
                            lock.wait(desc.getBackupCheckTo());
                        }
                    } catch (InterruptedException ie) {
                    }
                    waiting = false;

                    if (running) {
                        continue;
                    }
                }
                // Reached only after running has turned false.
                break;
            }

            // Drains sessions queued after the last pass before the thread ends.
            HashMap backupData = backupList.get();
            if (backupData != null) {
                processBackupLocalSession(backupData);
            }

            if (logger.isLoggable(JeusMessage_WebContainer7._7005_LEVEL))
                logger.log(JeusMessage_WebContainer7._7005_LEVEL, JeusMessage_WebContainer7._7005);
            remoteContainer.unregisterServerForChecking(backupServer);

            // Releases finish(), which waits for this flag.
            synchronized (lock) {
                threadShutdowned = true;
                lock.notify();
            }
        }

        // serialize session and send to remote server
        private void processBackupLocalSession(HashMap backupData) {
            ArrayList fdbEntries = null;

            int sz = backupData.size();
            if (sz > 0) {
                if (logger.isLoggable(JeusMessage_WebContainer7._7122_LEVEL))
                    logger.log(JeusMessage_WebContainer7._7122_LEVEL, JeusMessage_WebContainer7._7122, new Object[]{localContainer.localId.toString(), String.valueOf(backupServer), String.valueOf(sz)});
            }

            // serialize consumes only about 1 MB per pass, so e.g. 3 MB of queued sessions takes
            // about three passes, each stored and sent on its own.
            while (backupData.size() > 0) {
                // A new list per chunk, because its offsets refer to the buffer that the next
                // serialize resets.
                if (localStorage != null) {
                    fdbEntries = new ArrayList();
                }

                // Removes the serialized sessions from backupData and leaves them in jbaos.
                int scount = serialize(backupData, fdbEntries);

                if (localStorage != null) {
                    try {
                        localStorage.store(fdbEntries, jbaos);
                    } catch (IOException ioe) {
                        if (logger.isLoggable(JeusMessage_WebContainer7._7006_LEVEL))
                            logger.log(JeusMessage_WebContainer7._7006_LEVEL, JeusMessage_WebContainer7._7006, ioe);
                    }
                }

                // With no backup server, or a dead one, only the file store is written. On a failed send, the
                // queue is dropped and the server is marked dead. The rest of this batch is then
                // neither sent nor stored to file, because backupData is cleared below.
                if (backupServer == null || backupDead || remoteContainer.backupSession(backupServer, scount, jbaos)) {
                    continue;
                }

                // Both buffers are emptied, so sessions queued meanwhile are dropped too;
                // backupResurrected refills the queue later.
                synchronized (lock) {
                    backupList.clear();
                    backupDead = true;
                }
                remoteContainer.registerServerForChecking(backupServer, resurrectListener, desc.getBackupCheckTo());
                break;
            }

            // The count logged is the batch size read before the loop, not the number actually
            // sent.
            if (!backupDead) {
                if (logger.isLoggable(JeusMessage_WebContainer7._7103_LEVEL))
                    logger.log(JeusMessage_WebContainer7._7103_LEVEL, JeusMessage_WebContainer7._7103, new Object[]{localContainer.localId.toString(), backupServer.toString(), String.valueOf(sz)});
            }

            // This map is list2, which get hands back as list1 on the next swap, so it must be
            // empty here.
            backupData.clear();
        }

        /**
         * Returns the number of sessions written to jbaos in this chunk, each one removed from
         * backupData.
         */
        private int serialize(HashMap backupData, ArrayList fdbEntries) {
            SCHttpSession session;
            int sessionCount = 0;
            Iterator it = backupData.values().iterator();
            jbaos.reset();

            int start = 0;
            int end = 0;
            AtomicInteger checkLength = new AtomicInteger(0);
            while(it.hasNext()) {
                session = (SCHttpSession) it.next();
                // Offsets before and after each session give its entry; a session whose serialize
                // returns false gets length -1.
                start = jbaos.getCount();
                boolean valid = session.serialize(jbaos, true, checkLength);
                end = jbaos.getCount();

                // Removal makes the caller's while loop advance to the rest of the batch.
                it.remove();

                sessionCount++;

                if (fdbEntries != null) {
                    fdbEntries.add(new FileDBEntry(session.getInternalId(), start, valid ? end - start : -1L));
                }

                if (logger.isLoggable(JeusMessage_WebContainer7._7087_LEVEL))
                    logger.log(JeusMessage_WebContainer7._7087_LEVEL, JeusMessage_WebContainer7._7087, new Object[]{session.getInternalId(), String.valueOf(valid), String.valueOf(start), String.valueOf(end), String.valueOf(end - start)});

                // the limit is checked after each session, so a message may exceed MAX_BODY_SIZE by the last session written
                if (jbaos.getCount() > MAX_BODY_SIZE) {
                    if (logger.isLoggable(JeusMessage_WebContainer7._7123_LEVEL))
                        logger.log(JeusMessage_WebContainer7._7123_LEVEL, JeusMessage_WebContainer7._7123, new Object[]{String.valueOf(MAX_BODY_SIZE), String.valueOf(jbaos.getCount()), String.valueOf(sessionCount)});
                    break;
                }

            }

            // session.serialize adds its expected length to checkLength; a mismatch with the
            // buffer size is only logged.
            if (jbaos.size() != checkLength.intValue()) {
                if (logger.isLoggable(JeusMessage_WebContainer7._7903_LEVEL))
                    logger.log(JeusMessage_WebContainer7._7903_LEVEL, JeusMessage_WebContainer7._7903, new Object[]{String.valueOf(jbaos.size()), checkLength});
            }
            return sessionCount;
        }

        /**
         * Wakes run and blocks until run sets threadShutdowned, so the last drain finishes before
         * destroy returns.
         */
        private void finish() {
            synchronized (lock) {
                lock.notify();

                if (!threadShutdowned) {
                    try {
                        lock.wait();
                    } catch (Exception e) {}
                }
            }

            remoteContainer.unregisterServerForChecking(backupServer);
        }
    }

    /**
     * Two maps keyed by session id: list1 takes new sessions while the map returned by get is
     * being processed.
     */
    private class BackupList {
        private HashMap list1;
        private HashMap list2;
        /**
         * Counts adds, not distinct sessions: adding the same id twice leaves one entry but a
         * count of 2, which is what the backup trigger compares.
         */
        private int count;

        private BackupList() {
            this.list1 = new HashMap();
            this.list2 = new HashMap();
            this.count = 0;
        }

        private synchronized int add(SCHttpSession session) {
            list1.put(session.getId(), session);
            count++;
            return count;
        }

        /**
         * Throws away the current list1 and sets count to the table size.
         */
        private synchronized int add(Hashtable sessions) {
            list1 = new HashMap(sessions);
            count = list1.size();
            return count;
        }

        /**
         * Null when nothing was added since the last call; otherwise swaps the maps, resets count
         * and returns the map that was filling.
         */
        private synchronized HashMap get() {
            if (count == 0) {
                return null;
            } else {
                HashMap tmp;
                count = 0;
                tmp = list1;
                list1 = list2;
                list2 = tmp;

                return list2;
            }
        }

        /**
         * Also empties the map the thread may still hold from get.
         */
        private synchronized void clear() {
            list1.clear();
            list2.clear();
            count = 0;
        }
    }

    /**
     * Zero when there is no file store.
     */
    public int getPassivatedSessionsCount() {
        if (localStorage == null) {
            return 0;
        }
        return localStorage.size();
    }

    /**
     * Zero when there is no file store; otherwise the size reported by FileDB.
     */
    public long getPassivatedSessionsFileSize() {
        if (localStorage == null) {
            return 0;
        }
        return localStorage.fileSize();
    }
}
