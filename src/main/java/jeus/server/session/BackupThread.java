/*
 * Runs a background thread that pushes session changes from one SessionManagerImpl to a remote
 * backup manager found by JNDI name. The thread sleeps up to checkTO milliseconds per round;
 * backup() interrupts that sleep once the owner has buffered enough changes. On the first
 * successful lookup it sends a full snapshot, which also turns on change buffering in the manager,
 * and later rounds send only buffered changes. If a send fails, the manager is told to stop
 * buffering and the next round looks the backup up again. close() ends the loop, and both backup()
 * and close() need run() to have started.
 */
package jeus.server.session;

import java.util.Vector;

import javax.naming.InitialContext;

import jeus.util.Logger;

public class BackupThread extends Thread {
	private boolean closed = false;
	/**
	 * Static, so every BackupThread shares one wait time; the latest constructor call or
	 * setCheckTO applies to all of them.
	 */
	private static int checkTO;
	private SessionManagerImpl manager;
	private Thread thread;
	private SessionManager backup = null;
	private String backupName;
	private InitialContext ctx;
	/**
	 * Guards the sleep flags and the wait, so that backup() interrupts only a thread that is
	 * really waiting.
	 */
	private Object backupSyn = new Object();
	private boolean isInterrupted = false;
	private boolean isSleeping = false;

	public BackupThread(SessionManagerImpl manager, String backupName, int checkTO)
			throws SessionServerException {
		super("jeus.server.session.BackupThread");
		this.manager = manager;
		this.backupName = backupName;
		BackupThread.checkTO = checkTO;
		try {
			ctx = new InitialContext();
		} catch (Throwable ex) {
			throw new SessionServerException(10001, ex);
		}
	}

	public void backup() {
		// Checked once without the lock to skip locking in the common case, then again under the
		// lock; isInterrupted stops a burst of calls from interrupting the same sleep twice.
		if (isSleeping && !isInterrupted) {
			synchronized (backupSyn) {
				if (isSleeping && !isInterrupted) {
					thread.interrupt();
					isInterrupted = true;
				}
			}
		}
	}

	public void setCheckTO(int timeout) {
		synchronized (backupSyn) {
			checkTO = timeout;
		}
	}

	public void close() {
		closed = true;
		thread.interrupt();
	}

	public void run() {
		thread = Thread.currentThread();
		boolean errorLoggingDone = false;

		while (true) {
			synchronized (backupSyn) {
				try {
					isSleeping = true;
					// With checkTO 0, Object.wait waits until interrupted.
					backupSyn.wait(checkTO);
					isSleeping = false;
				} catch (Throwable ex) {
					// An interrupt from close() ends the thread; an interrupt from backup() clears
					// the flags and falls through to an early backup round.
					if (closed)
						return;

					isInterrupted = false;
					isSleeping = false;
					Thread.interrupted(); // clear flag
				}
			}

			Vector list;
			if (backup == null) {
				try {
					backup = (SessionManager) ctx.lookup(backupName);
					backup.alive();
				} catch (Throwable ex) {
					// Lookup failures are logged once; the flag is reset only after a send fails,
					// so each outage is reported once.
					if (!errorLoggingDone) {
						Logger.log(10002, manager.name, ex, 3);
						errorLoggingDone = true;
					}
					backup = null;
					continue;
				}
				Logger.log(10003, 0);

				list = manager.getBackupData(true);
			} else {
				list = manager.getBackupData(false);
			}

			if (!manager.recovered) {
				manager.doRecovery(backup);
			}

			if (list.size() != 0) {
				try {
					backup.dumpBackup(list);
				} catch (Throwable ex) {
					Logger.log(10002, manager.name, ex, 0);
					// Stops the manager buffering so the next successful lookup starts again from
					// a full snapshot.
					manager.backupDead();
					backup = null;
					errorLoggingDone = false;
					continue;
				}
			}
		}
	}
}
