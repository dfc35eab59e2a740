/*
 * Runs the sending side of peer-to-peer session backup. Sessions passed to backupToRemote go into
 * the double-buffered BackupList, and one background thread drains it in batches. Each batch is
 * written to a local FileDB and sent to the backup server, for whichever of the two is configured.
 * dumpBackup replaces the queue with a full session table and re-enables backup after the thread
 * has marked it dead. The thread and its callers share the lock and the waiting and backupDead
 * flags. destroy must run for the last batch to be flushed, and it blocks until the thread ends.
 */
package jeus.servlet.session.p2p;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.JeusProperties;

public final class BackupManager implements SCConstants {
    /**
     * Used whenever no FileDB path is configured or the configured path does not exist. It ends
     * with a separator so that file names can be appended directly.
     */
    public static final String DEFAULT_SESSIONDB_PATH
        = JeusProperties.JEUS_HOME + File.separator + "sessiondb" + File.separator;

    public static final int VALID_SESSION = 0;
    public static final int INVALID_SESSION = 1;
    public static final int PASSIVATE_SESSION = 2;

    private P2PSessionServerDescriptor desc;
    private SCSessionContainer localContainer;
    private SCRemoteContainer remoteContainer;
    private SCAddress backupServer;
    private ErrorLogger logger;

    private boolean running;
    private FileDB localStorage;
    private BackupThread backupThread;

    public BackupManager(P2PSessionServerDescriptor desc, SCSessionContainer localContainer) {
        this.desc = desc;
        this.localContainer = localContainer;
        this.remoteContainer = this.localContainer.getRemoteContainer();
        this.logger = localContainer.getErrorLogger();

        String bname = desc.getBackupName();

        if (bname != null) {
            this.backupServer = new SCAddress(bname, (String) null);
        } else {
            this.backupServer = null;
        }

        init();
    }

    private void init() {
        String ename = localContainer.getContextGroup().getContainerManager().SHORT_ENGINE_NAME;

        FileDBDescriptor fileDB = desc.getFileDBDescriptor();

        if (fileDB != null) {
            String path = fileDB.getPath();
            // A configured path that does not exist is replaced by the default directory, not
            // created.
            if (path == null || !(new File(path).exists())) {
                path = DEFAULT_SESSIONDB_PATH;
            } else {
                if (!path.endsWith(File.separator)) {
                    path += File.separator;
                }
            }

            String fname = ename;
            try {
                localStorage = new FileDB(localContainer, path, fname, fileDB, desc.isSessionSync(), logger);
            } catch (IOException sse) {
                // Setting fileDB to null makes a FileDB that failed to open count as no FileDB
                // when the code below decides whether to start the thread.
                fileDB = null;
                logger.log(2900, path, sse, 0);
            }
        }

        running = true;

        // The thread exists only if there is a target: a backup server, or a FileDB that opened.
        // Without it, backupToRemote and dumpBackup do nothing.
        if (this.backupServer == null && fileDB == null) {
            backupThread = null;
        } else {
            backupThread = new BackupThread(this);
            backupThread.setName("p2p-backup-thread");
            backupThread.start();
        }
    }

    void recover() {
        if (localStorage != null) {
            localStorage.recover();
        }
    }

    /**
     * Applies the same path rules as init and returns null when no FileDB is configured.
     * BackupStore uses it to place its own store.
     */
    static String getFileDBPath(P2PSessionServerDescriptor desc) {
        FileDBDescriptor fileDB = desc.getFileDBDescriptor();

        if (fileDB != null) {
            String path = fileDB.getPath();
            if (path == null || !(new File(path).exists())) {
                path = DEFAULT_SESSIONDB_PATH;
            } else {
                if (!path.endsWith(File.separator)) {
                    path += File.separator;
                }
            }

            return path;
        } else {
            return null;
        }
    }

    public boolean isBackupDeviceOn() {
        return (backupThread != null);
    }

    /**
     * running must be false before finish wakes the thread, so that the woken thread leaves its
     * loop instead of waiting again.
     */
    public void destroy() {
        running = false;

        if (backupThread != null) {
            backupThread.finish();
        }
    }

    SCHttpSession getLocalStorageSession(String id, boolean migrate) {
        SCHttpSession s = null;

        if (localStorage != null) {
            try {
                s = localStorage.load(id, localContainer, migrate);
            } catch (IOException ioe) {
                s = null;
                logger.log(2901, ioe, 1);
            }
        }

        return s;
    }

    void removeSession(String id) {
        if (localStorage != null) {
            localStorage.remove(id);
        }
    }

    void checkSession(Hashtable inMemoryLocalSession, int passivationTO) {
        checkSession(inMemoryLocalSession, localStorage, logger, passivationTO, true);
    }

    /**
     * Each session judges itself through localValidationCheck, which also receives the live
     * iterator. Ids of invalid sessions are collected and removed from storage in one call after
     * the sweep. The table size is read only after the sweep.
     */
    static void checkSession(Hashtable sessions, FileDB storage, ErrorLogger logger, int passivationTO, boolean isLocal) {
        Iterator it = sessions.values().iterator();
        int removeNum = 0;
        int passivateNum = 0;
        int n = 0;

        ArrayList removed = new ArrayList();

        while (it.hasNext()) {
            try {
                // A NoSuchElementException from next is swallowed, and the loop then re-tests
                // hasNext.
                SCHttpSession session = (SCHttpSession)it.next();

                if (session != null) {
                    n = session.localValidationCheck(it, passivationTO);

                    if (n == INVALID_SESSION) {
                        removeNum++;
                        removed.add(session.getInternalId());
                    } else if (n == PASSIVATE_SESSION) {
                        passivateNum++;
                    }
                }
            } catch (NoSuchElementException nsee) {}
        }

        int size = sessions.size();

        if ((removeNum > 0) && (storage != null)) {
            storage.remove(removed);
        }

        removed.clear();

        if (isLocal) {
            logger.log(2903, new String[] { String.valueOf(size), String.valueOf(removeNum), String.valueOf(passivateNum) }, 2);
        } else {
            logger.log(2904, new String[] { String.valueOf(size), String.valueOf(removeNum), String.valueOf(passivateNum) }, 2);
        }
    }

    /**
     * needBackup receives the configured check level and whether the thread is missing. When there
     * is no thread, nothing more happens even if it returns true.
     */
    void backupToRemote(SCHttpSession session) {
        boolean need = session.needBackup(desc.getCheckLevelInt(), (backupThread == null));

        if (!need) {
            return;
        }

        if (backupThread != null) {
            backupThread.backup(session);
        }
    }

    void dumpBackup(Hashtable sessions) {
        if (backupThread != null) {
            backupThread.backupResurrected(sessions);
        }
    }

    private static class BackupThread extends Thread {
        /**
         * A batch stops growing only after the serialized bytes pass this limit, so one batch can
         * exceed it by up to one session.
         */
        public static final int MAX_BODY_SIZE = 1048576;
        private Object lock;
        /**
         * True only while run is inside lock.wait. backup uses it to skip notify while the thread
         * is busy sending.
         */
        private boolean waiting;
        /**
         * Starts true, so backup drops every session until backupResurrected clears the flag. A
         * failed remote send sets it again.
         */
        private boolean backupDead;
        private boolean threadShutdowned;
        private BackupList backupList;
        private JSVByteArrayOutputStream jbaos;
        private final BackupManager manager;

        private BackupThread(BackupManager manager) {
            this.manager = manager;
            this.jbaos = new JSVByteArrayOutputStream(65536);
            this.lock = new Object();
            this.backupList = manager.new BackupList();
            this.waiting = false;
            this.backupDead = true;
            this.threadShutdowned = false;
        }

        /**
         * Replaces the whole pending list with a copy of sessions, which discards anything queued
         * earlier. It then wakes the thread, which may be in an untimed wait because backup was
         * dead.
         */
        private void backupResurrected(Hashtable sessions) {
            synchronized (lock) {
                backupList.add(sessions);
                backupDead = false;
                lock.notify();
            }

            manager.logger.log(2957, new String[] { manager.localContainer.localId.toString(), String.valueOf(manager.backupServer), String.valueOf(sessions.size()) }, 1);
        }

        /**
         * The size and waiting test runs without the lock and is repeated inside it. For example,
         * with a trigger of 10 the tenth add wakes a waiting thread, while smaller batches wait
         * for the timed wake-up. size counts adds since the last get, so each update of one
         * session counts again.
         */
        private void backup(SCHttpSession session) {
            if (backupDead) {
                return;
            }

            int size = backupList.add(session);
            int trigger = manager.desc.getBackupTrigger();

            if (size >= trigger && waiting) {
                synchronized (lock) {
                    if (size >= trigger && waiting) {
                        lock.notify();
                    }
                }
            }
        }

        /**
         * Probes the backup server once at start-up. The isAlive result is not used here.
         */
        private void triggerDumpBackup() {
            if (manager.backupServer != null) {
                manager.remoteContainer.isAlive(manager.backupServer);
            }
        }

        public void run() {
            triggerDumpBackup();

            // Each pass sends one swapped batch and then waits. The wait has no timeout while
            // backup is dead, and otherwise lasts the backup check timeout. It also ends when
            // backup, backupResurrected or finish notifies.
            while(manager.running) {
                HashMap backupData = backupList.get();

                if (backupData != null) {
                    processBackupLocalSession(backupData);
                }

                synchronized (lock) {
                    waiting = true;

                    try {
                        // Reading running under the lock catches a destroy whose notify came
                        // before this wait; otherwise that notify would be missed.
                        if (!manager.running) {
                            // destroy() already ran; skip waiting and leave the loop below.
                        } else if (backupDead) {
                            lock.wait();
                        } else {
                            lock.wait(manager.desc.getBackupCheckTo());
                        }
                    } catch (InterruptedException ie) {}

                    waiting = false;

                    if (manager.running) {
                        continue;
                    } else {
                        break;
                    }
                }
            }

            HashMap backupData = backupList.get();

            if (backupData != null) {
                processBackupLocalSession(backupData);
            }

            manager.logger.log(2905, 3);

            synchronized(lock) {
                threadShutdowned = true;
                lock.notify();
            }
        }

        /**
         * Sends one swapped batch in chunks until the map is empty, because serialize removes each
         * session it writes. sz keeps the starting count for the log.
         */
        private void processBackupLocalSession(HashMap backupData) {
            ArrayList fdbEntries = null;
            int sz = backupData.size();

            while (backupData.size() > 0) {
                if (manager.localStorage != null) {
                    fdbEntries = new ArrayList();
                }

                int scount = serialize(backupData, fdbEntries);

                if (manager.localStorage != null) {
                    try {
                        manager.localStorage.store(fdbEntries, jbaos);
                    } catch (IOException ioe) {
                        manager.logger.log(2906, ioe, 1);
                    }
                }

                if (manager.backupServer != null) {
                    // A failed send clears the pending list and marks backup dead. backupData is
                    // that list's second map, so clear empties it too and the loop ends, dropping
                    // the rest of the batch. The FileDB write for this chunk has already happened.
                    if (!manager.remoteContainer.backupSession(manager.backupServer, scount, jbaos)) {
                        synchronized(lock) {
                            backupList.clear();
                            backupDead = true;
                        }
                    }
                }
            }

            if (!backupDead) {
                manager.logger.log(2958, new String[]{manager.localContainer.localId.toString(), String.valueOf(manager.backupServer), String.valueOf(sz)}, 3);
            }

            // The map must be left empty, because BackupList.get swaps it back in as the target
            // for new adds.
            backupData.clear();
        }

        /**
         * After reset, offsets start at 0. For example, with 400000-byte sessions the third raises
         * the count to 1200000, which is over 1048576. Three sessions are sent and the rest wait
         * for the next pass. An invalid session gets length -1 in its FileDB entry, and fdbEntries
         * is null when there is no FileDB.
         */
        private int serialize(HashMap backupData, ArrayList fdbEntries) {
            int sessionCount = 0;
            Iterator it = backupData.values().iterator();
            SCHttpSession session;
            boolean valid;

            jbaos.reset();

            int start = 0;
            int end = 0;

            while (it.hasNext()) {
                session = (SCHttpSession)it.next();
                start = jbaos.getCount();
                valid = session.serialize(jbaos, true);
                end = jbaos.getCount();
                it.remove();
                sessionCount ++;

                if (fdbEntries != null) {
                    fdbEntries.add(new FileDBEntry(session.getInternalId(), start, valid ? (end - start) : -1L));
                }

                if (manager.logger.isLoggable(3)) {
                    manager.logger.log(2987, new String[] { session.getInternalId(), String.valueOf(valid) }, 3);
                }

                if (jbaos.getCount() > MAX_BODY_SIZE) {
                    break;
                }
            }

            return sessionCount;
        }

        /**
         * Wakes the thread and then blocks until run sets threadShutdowned. If the flag is already
         * set, the wait is skipped.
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
        }
    }

    /**
     * Adders fill list1 while the thread works on the map returned by get. get swaps the two maps,
     * so the emptied map becomes the new list1. count is the number of adds since the last get,
     * and zero means there is nothing to send.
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

        private synchronized int add(SCHttpSession session) {
            // Entries are keyed by getId, so a session queued twice before a swap is sent once, in
            // its latest state.
            list1.put(session.getId(), session);
            return ++ count;
        }

        private synchronized int add(Hashtable sessions) {
            list1 = new HashMap(sessions);
            count = list1.size();
            return count;
        }

        private synchronized HashMap get() {
            if (count == 0) {
                return null;
            }
            count = 0;
            HashMap tmp = list1;
            list1 = list2;
            list2 = tmp;
            return list2;
        }

        private synchronized void clear() {
            list1.clear();
            list2.clear();
            count = 0;
        }
    }

    public int getPassivatedSessionsCount() {
        if (localStorage == null) {
            return 0;
        } else {
            return localStorage.size();
        }
    }

    public long getPassivatedSessionsFileSize() {
        if (localStorage == null) {
            return 0L;
        } else {
            return localStorage.fileSize();
        }
    }

}
