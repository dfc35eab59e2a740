/*
 * Runs a loop that pushes a SessionManager's backup data to one backup node through a
 * SessionManagerClient. Each round waits on backupSyn for up to checkTO ms and reconnects if the
 * client is missing or alive() fails. It then fetches data from the manager, runs recovery while
 * the manager has not recovered, and sends the data with dumpBackup. backup() interrupts the wait
 * so a round starts early, while blockingBackup() sets a flag that skips the wait and blocks the
 * caller until a round finishes or fails. Every connect or send failure drops the client and calls
 * manager.backupDead().
 */
package jeus.sessionserver.central;

import java.util.Vector;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session0;

public class BackupThread extends Thread
{
    private static final JeusLogger logger = 
        (JeusLogger) JeusLogger.getLogger("jeus.session");

    private SessionManager manager;

    private boolean closed = false;
    private Thread thread;  

    private SessionManagerClient backup = null;
    private String backupName;

    /**
     * Guards the timed wait in run and the isSleeping/isInterrupted pair that backup() checks
     * before it interrupts.
     */
    private final Object backupSyn = new Object();
    private boolean isInterrupted = false;
    private boolean isSleeping = false;

    /**
     * Set by blockingBackup and cleared by run, with notifyAll on blockingBackupSyn. While it is
     * set, run skips its timed wait.
     */
    private boolean isBlockingBackup = false;
    private final Object blockingBackupSyn = new Object();
    // 10 seconds maximum wait time
    private static int BLOCKING_BACKUP_MAX_WAIT_TIME = 10000;

    private int checkTO = 15000;
    private int connectionTimeout;
    private int replyWaitTimeout;

    /**
     * run must have started before backup() or close() is used, because both interrupt thread,
     * which run assigns.
     */
    public BackupThread(SessionManager manager, 
                        SessionManagerClient node,
                        String name,
                        int checkTO,
                        int connectionTimeout,
                        int replyWaitTimeout)
    {
        super("jeus.server.session.BackupThread");

        this.manager = manager;
        this.backup = node;
        this.backupName = name;
        this.checkTO = checkTO;
        this.connectionTimeout = connectionTimeout;
        this.replyWaitTimeout = replyWaitTimeout;
    }


    /**
     * The flags are checked once without the lock to skip locking in the common case, then again
     * under backupSyn. isInterrupted prevents a second interrupt for the same wait, and run resets
     * it when it catches the interrupt.
     */
    public void backup() 
    {
        /* if the thread is at interrupted state, we need not interrupt it */
        if (isSleeping && ! isInterrupted) {

            synchronized (backupSyn) {
                if (isSleeping && ! isInterrupted) {
                    thread.interrupt();
                    isInterrupted = true;
                }
            }
        }
    }


    public void setCheckTO(int checkTO) 
    {
        synchronized (backupSyn) {
            this.checkTO = checkTO;
        }
    }


    public int getCheckTO() 
    {
        return checkTO;
    }


    public String getBackupServerName() 
    {
        return backupName;
    }


    /**
     * Any exception from alive() counts as disconnected, which makes run open a new client.
     */
    public boolean isBackupConnected() 
    {
        if (backup == null)
            return false;
        try {
            backup.alive();
            return true;
        }
        catch (Exception ex1) {
            return false;
        }
    }


    /**
     * closed is set before the interrupt so that run returns when its wait throws. If run is
     * mid-round, the pending interrupt makes its next wait throw at once.
     */
    public void close()
    {
        closed = true;

        if (backup != null) {
            backup.destroy();
            backup = null;
        }

        thread.interrupt();
    }


    public void run()
    {
        thread = Thread.currentThread();

        Vector list;

        boolean errorLoggingDone = false;

        // updating session data and timestamp in a backup node
        // this thread sends backup message and blocks until timeout
        while (true) {
            // An interrupt from backup() or close() lands in the catch below, which exits if
            // closed is set and otherwise clears any remaining interrupt status so the next wait
            // is not cut short.
            synchronized (backupSyn) {
                try {
                    isSleeping = true;
                    if (! isBlockingBackup)
                        backupSyn.wait(checkTO);
                    isSleeping = false;
                }
                catch (Throwable ex1) {
                    if (closed)
                        return;

                    isInterrupted = false;
                    isSleeping = false;
                    Thread.interrupted();
                }
            }

            // Snapshot taken at round start: a request raised mid-round is released only after the
            // next full round, not this one.
            boolean requested = isBlockingBackup;

            if (!isBackupConnected()) {

                backup = new SessionManagerClient(backupName,
                                                  connectionTimeout,
                                                  replyWaitTimeout);

                try {
                    backup.initialize();
                    backup.alive();
                }
                catch (Throwable ex1) {
                    // After a connect failure, repeated connect failures stay silent until a send
                    // failure resets errorLoggingDone.
                    if (!errorLoggingDone) {
                        if (logger.isLoggable(JeusMessage_Session0._1002_LEVEL))
                            logger.log(JeusMessage_Session0._1002_LEVEL, JeusMessage_Session0._1002, new String[]{manager.name, backupName}, ex1);

                        errorLoggingDone = true;
                    }

                    backup.destroy();
                    backup = null;
                    manager.backupDead();

                    // A caller blocked in blockingBackup is released on failure too, rather than
                    // waiting out its full timeout.
                    if (isBlockingBackup) {
                        synchronized(blockingBackupSyn) {
                            if (isBlockingBackup) {
                                blockingBackupSyn.notifyAll();
                                isBlockingBackup = false;
                            }
                        }
                    }

                    continue;
                }

                if (logger.isLoggable(JeusMessage_Session0._1003_LEVEL)) 
                    logger.log(JeusMessage_Session0._1003_LEVEL, JeusMessage_Session0._1003, new String[]{manager.name, backupName});

                // A freshly connected node gets getBackupData(true), while an existing connection
                // gets getBackupData(false).
                list = manager.getBackupData(true);
            }
            else {
                list = manager.getBackupData(false);
            }

            // Recovery runs with the current client in every round while manager.recovered is
            // false.
            if (manager.recovered == false) {
                manager.doRecovery(backup);
            }

            // An empty list sends nothing, yet still counts as a finished round for a blocking
            // caller.
            if (list.size() != 0 && backup != null) {
                try {
                    backup.dumpBackup(list);
                    if (logger.isLoggable(JeusMessage_Session0._1303_LEVEL))
                        logger.log(JeusMessage_Session0._1303_LEVEL, JeusMessage_Session0._1303, new String[]{manager.name, backupName});

                }
                catch (Throwable ex1) {
                    if (logger.isLoggable(JeusMessage_Session0._1002_LEVEL))
                        logger.log(JeusMessage_Session0._1002_LEVEL, JeusMessage_Session0._1002, new String[]{manager.name, backupName}, ex1);

                    if (backup != null ) {
                        backup.destroy();
                        backup = null;
                    }

                    manager.backupDead();

                    // Every send failure is logged, and this reset lets the next connect failure
                    // be logged as well.
                    errorLoggingDone = false;

                    if (isBlockingBackup) {
                        synchronized(blockingBackupSyn) {
                            if (isBlockingBackup) {
                                blockingBackupSyn.notifyAll();
                                isBlockingBackup = false;
                            }
                        }
                    }

                    continue;
                }
            }

            if (requested && isBlockingBackup) {
                synchronized(blockingBackupSyn) {
                    if (isBlockingBackup) {
                        blockingBackupSyn.notifyAll();
                        isBlockingBackup = false;
                    }
                }
            }
        }
    } 

    /**
     * Returns at once if a request is already pending. Otherwise it waits up to
     * BLOCKING_BACKUP_MAX_WAIT_TIME, 10000 ms, for run's notifyAll; a timeout or interrupt simply
     * returns, so the caller cannot tell whether the backup ran.
     */
    public void blockingBackup() 
    {
        if (! isBlockingBackup) {

            synchronized (blockingBackupSyn) {
                if (! isBlockingBackup) {
                    isBlockingBackup = true;
                    this.backup();
                }
                try {
                    blockingBackupSyn.wait(BLOCKING_BACKUP_MAX_WAIT_TIME);
                }
                catch (InterruptedException ex) {
                }
            }
        }
    }
}
