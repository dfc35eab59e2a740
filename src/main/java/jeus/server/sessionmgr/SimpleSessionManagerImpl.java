/*
 * On export, tries first to recover sessions from a backup node, then binds itself in JNDI and, if
 * a backup name is configured, starts a BackupThread. Until recovery ends, ready is false and
 * addSession and removeSession drop their calls. Each later change is applied to sessions and,
 * while buffering, also placed in entryBuffer by key. A shared counter wakes the backup thread
 * once it reaches backupTrigger. unexport runs blockingBackup and closes the backup thread before
 * destroying the connection factory.
 */
package jeus.server.sessionmgr;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.jndi.jns.server.ConnectionManager;
import jeus.util.JeusProperties;
import jeus.util.Logger;

public class SimpleSessionManagerImpl extends SessionManagerImpl {

    public SimpleSessionManagerImpl(SessionManagerDescriptor desc) throws SessionServerException {
        super(desc);
    }


    public void export(String bindName) throws SessionServerException {
        boolean isBackupAlive = true;
        // When a node is named for this backup, recovery runs only if that node's address is
        // present in ConnectionManager.serverTable; a failed lookup counts as absent.
        String myBackupNode = System.getProperty("jeus.server.session.backup." + desc.getBackupName());
        if (myBackupNode != null) {
            try {
                Object isBackup = ConnectionManager.serverTable.get(JeusProperties.getByName(myBackupNode).getHostAddress());
                if (isBackup != null)
                    isBackupAlive = true;
                else
                    isBackupAlive = false;
            } catch (Throwable t) {
                isBackupAlive = false;
            }

            // A live backup node leaves ready and recovered false, so the recovery loop below
            // runs.
            if (isBackupAlive) {
                this.ready = false;
                this.recovered = false;
            } else {
                this.ready = true;
                this.recovered = true;
            }
        } else {
            // Without a node property, any non-blank address property for the backup name turns
            // recovery on.
            String backupIP = System.getProperty("jeus.sessionmgr." + desc.getBackupName());
            if (backupIP != null && !backupIP.trim().equals("")) {
                this.ready = false;
                this.recovered = false;
            } else {
                this.ready = true;
                this.recovered = true;
            }
        }

        if (!this.recovered) {
            Logger.log("[SessionManagerImpl] session recovery starting..", 0);
            // Example: a property of "5" allows 5 attempts, while "0", "-3" or a non-number falls
            // back to 20.
            int recoveryTryCount = 20;
            String s = System.getProperty("jeus.server.session.recovery.trycount");
            if (s != null) {
                try {
                    recoveryTryCount = Integer.parseInt(s);
                    if (recoveryTryCount <= 0)
                        recoveryTryCount = 20;
                } catch (Throwable t) {
                    recoveryTryCount = 20;
                }
            }
            int count = 0;
            // Each pass calls doRecovery, which sets recovered on success; otherwise the count
            // grows and the thread sleeps one second. With 20 tries that is at most 19 seconds of
            // sleep, since the last failure breaks before sleeping. Throwables here are swallowed.
            while (true) {
                try {
                    doRecovery(null);
                    if (this.recovered)
                        break;
                    count++;
                    if (count >= recoveryTryCount)
                        break;
                    Thread.sleep(1000);
                } catch (Throwable t) {
                }
            }
            // Set whether or not recovery succeeded, so sessions are accepted after the last try.
            this.ready = true;
        }


        try {
            InitialContext ctx = new InitialContext();
            // Binds bindName under the descriptor's name; a failure aborts export with code 10006
            // before any backup thread exists.
            ctx.rebind(desc.getName(), bindName);
            Logger.log("[SessionManagerImpl] " + desc.getName() + " SessionManager is exported successfully", 2);
        } catch (Throwable ex) {
            throw new SessionServerException(10006, name, ex);
        }

        // An empty backup name turns buffering off, so adds and removals touch only sessions.
        if (!desc.getBackupName().equals("")) {
            try {
                backupThread = new BackupThread(this, null, desc.getBackupName(), desc.getCheckTO());
                backupTrigger = desc.getBackupTrigger();
                entryBuffer = new Hashtable(1000);
                buffering = true;
                backupThread.start();
            } catch (Throwable t) {
                throw new SessionServerException(10007, t);
            }
        } else {
            buffering = false;
            backupThread = null;
        }
        Logger.log(10006, new String[]{bindName}, 0);
    }

    public void doRecovery(SessionManager abackup) {
        String recoveryMode = desc.getRecoveryMode();
        // "none" and a blank backup name both mark recovery as done without contacting a backup.
        if (recoveryMode.equals("none")) {
            Logger.log("[SessionManagerImpl] session recovery finished", 0);
            recovered = true;
            return;
        }

        String backupName = desc.getBackupName();
        if (backupName == null || backupName.trim().length() == 0) {
            recovered = true;
            return;
        }

        try {
            // export passes null. A backup that cannot be created or does not answer alive leaves
            // recovered false, so export tries again.
            if (abackup == null) {
                try {
                    abackup = new SessionManager(backupName);
                    abackup.alive();
                } catch (Throwable ex) {
                    abackup = null;
                }
            }

            if (abackup != null) {
                Vector list = null;
                int size1 = 0;
                // "all" mode also pulls getBackupDataDB before getBackupData, and size1 sums both
                // lists for the log.
                if (recoveryMode.equals("all")) {
                    list = abackup.getBackupDataDB();
                    if (list != null && list.size() != 0) {
                        size1 = list.size();
                        this.dumpBackup(list);
                    }
                }

                list = abackup.getBackupData();
                if (list != null && list.size() != 0) {
                    size1 += list.size();
                    this.dumpBackup(list);
                }

                recovered = true;
                Logger.log("[SessionManagerImpl] session recovery successful(" + size1 + ")", 0);
            }
        } catch (Throwable t) {
            Logger.log("[SessionManagerImpl] session recovery failed", t, 0);
            abackup = null;
        }
    }


    public void unexport() throws SessionServerException {
        try {
            if (backupThread != null) {
                // blockingBackup runs before close. A failure in either aborts unexport with code
                // 10009, and the connection factory is then not destroyed.
                backupThread.blockingBackup();
                backupThread.close();
                backupThread = null;
            }
        } catch (Throwable ex) {
            throw new SessionServerException(10009, name, ex);
        }

        try {
            ConnectionFactory.destroy();
        } catch (Throwable ex) {
            Logger.log("[SessionManagerImpl] fail to destroy connection factory", 0);
            // Don't care
        }
    }

    public void addSession(Object key, byte[] value) {
        if (ready == false)
            return;

        Entry entry;
        try {
            // The entry is stamped with the current time; an exception here drops the change and
            // logs code 10010, without buffering.
            entry = new Entry(key, value, System.currentTimeMillis());
            sessions.put(key, entry);
        } catch (Throwable ex) {
            Logger.log(10010, new String[]{name, key.toString()}, ex, 3);
            return;
        }

        if (buffering) {
            try {
                // entryBuffer is keyed by session key, so repeated changes to one key keep only
                // the last, while buffered still grows once per call. Example: with backupTrigger
                // 3, three updates of the same key wake the thread with one buffered entry.
                entryBuffer.put(entry.key, entry);
                synchronized (countSync) {
                    buffered++;
                    // Fires once the count reaches backupTrigger.
                    if (buffered >= backupTrigger && backupThread != null) {
                        backupThread.backup();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeSession(Object key) {
        if (ready == false)
            return;

        Entry entry;
        try {
            entry = (Entry) sessions.remove(key);
            // A key not held in memory is looked for in storage with an Entry wrapping the key; if
            // neither holds it, the exception is caught and the call ends without buffering.
            if (entry == null) {
                entry = new Entry(key, null, 0);
                if (storage.remove(entry) == false) {
                    throw new SessionServerException("Session information is not found for ID " + entry);
                }
            }
        } catch (Throwable ex) {
            return;
        }

        if (buffering) {
            // A removal is buffered as an Entry with a null value and zero time, replacing any
            // pending update for the same key.
            entry = new Entry(key, null, 0);
            entryBuffer.put(entry.key, entry);
            synchronized (countSync) {
                buffered++;
                if (buffered >= backupTrigger && backupThread != null) {
                    backupThread.backup();
                }
            }
        }
    }
}
