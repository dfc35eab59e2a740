package jeus.connector;

import java.util.logging.Level;

import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;

/**
 * ConnectorTimer schedules the periodic shrink, dissociate and invalidate
 * calls on the ManagedConnectionPool.
 */
final class
ConnectorTimer extends Thread {
	private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

	private ManagedConnectionPool managedConnectionPool;

	/** time for processing ManagedConnectionPool.shrink() **/
	private long shrinkTimeout;

	/** time for processing ManagedConnectionPool.dissociate() **/
	private long dissociateTimeout;

	/** time for processing ManagedConnectionPool.invalidate() **/
	private long invalidateTimeout;

	/** Scheduled time for processing ManagedConnectionPool.shrink(). **/
	private long shrinkTime = Long.MAX_VALUE;

	/** Scheduled time for processing {@link ManagedConnectionPool#dissociate}. **/
	private long dissociateTime = Long.MAX_VALUE;

	/** Scheduled time for processing {@link ManagedConnectionPool#invalidate}. **/
	private long invalidateTime = Long.MAX_VALUE;

	/** Set by stopTimer; the thread ends when it next wakes. */
	private boolean stopped;

	ConnectorTimer(ManagedConnectionPool mcp) {
		super("Connector Timer");
		// daemon, so the timer does not keep the JVM alive
		setDaemon(true);

		managedConnectionPool = mcp;

		if (logger.isLoggable(JeusMessage_JCA0._1301_LEVEL))
			logger.logp(JeusMessage_JCA0._1301_LEVEL, "ConnectorTimer", "<init>", JeusMessage_JCA0._1301);
	}

	/**
	 * Bootstraps the newly created timer.
	 */
	void startTimer() {
		if (logger.isLoggable(Level.CONFIG) == true) {
			logger.logp(JeusMessage_JCA0._1302_LEVEL, "ConnectorTimer", "<init>", JeusMessage_JCA0._1302,
					String.valueOf(shrinkTimeout));
			logger.logp(JeusMessage_JCA0._1303_LEVEL, "ConnectorTimer", "<init>", JeusMessage_JCA0._1303,
					String.valueOf(dissociateTimeout));
			logger.logp(JeusMessage_JCA0._1304_LEVEL, "ConnectorTimer", "<init>", JeusMessage_JCA0._1304,
					String.valueOf(invalidateTimeout));
		}

		// All timeouts start at 0, so change() must run before start() to schedule every non-zero
		// configured task. A task configured as 0 stays at Long.MAX_VALUE.
		change();
		start();
	}

	/**
	 * This method is synchronized method and is used to change timeout value.
	 */
	synchronized void change() {
		ConnectionPoolInfo poolInfo = managedConnectionPool.getPoolInfo();

		// A negative timeout is clamped to 0, which disables that task.
		long sout = Math.max(0L, poolInfo.getPooledTimeout());
		long dout = Math.max(0L, poolInfo.getDissociationTimeout());
		long iout = Math.max(0L, poolInfo.getInvalidationTimeout());

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ConnectorTimer.change] shrinkTimeout="
					+ sout + ", dissociateTimeout=" + dout + ", invalidateTimeout=" + iout);

		long currentTime = System.currentTimeMillis();
		// Only a changed timeout is rescheduled, measured from now. notify wakes the timer thread
		// so it recomputes its wait.
		if (sout != shrinkTimeout) {
			shrinkTimeout = sout;
			updateShrinkTime(currentTime);
			notify();
		}
		if (dout != dissociateTimeout) {
			dissociateTimeout = dout;
			updateDissociateTime(currentTime);
			notify();
		}
		if (iout != invalidateTimeout) {
			invalidateTimeout = iout;
			updateInvalidateTime(currentTime);
			notify();
		}
	}

	/**
	 * Ends the thread of this timer, as the pool is destroyed.
	 */
	synchronized void stopTimer() {
		stopped = true;
		notify();
	}

	/**
	 * Runs the schedule loop for the life of the thread.
	 */
	public void run() {
		if (logger.isLoggable(JeusMessage_JCA0._1305_LEVEL))
			logger.logp(JeusMessage_JCA0._1305_LEVEL, "ConnectorTimer", "start", JeusMessage_JCA0._1305);

		mainLoop();
	}

	/**
	 * The thread holds this lock for its whole life except inside wait(). So change() only takes
	 * effect while the thread waits, and the pool tasks run under this lock.
	 */
	private synchronized void mainLoop() {
		while (!stopped) {
			processSchedule();
			waitForNextSchedule();
		}
	}

	/**
	 * The next run is scheduled from the time the task finished, so a slow task delays its next
	 * run instead of causing catch-up. For example, with shrinkTimeout 60000 and a shrink at t=0
	 * that takes 2000 ms, the next shrink is due at 62000.
	 */
	private void processSchedule() {
		long currentTime = System.currentTimeMillis();

		if (currentTime >= shrinkTime) {
			managedConnectionPool.shrink();
			currentTime = System.currentTimeMillis();
			updateShrinkTime(currentTime);
		}

		if (currentTime >= dissociateTime) {
			managedConnectionPool.dissociate();
			currentTime = System.currentTimeMillis();
			updateDissociateTime(currentTime);
		}

		if (currentTime >= invalidateTime) {
			managedConnectionPool.invalidate();
			currentTime = System.currentTimeMillis();
			updateInvalidateTime(currentTime);
		}
	}

	private void waitForNextSchedule() {
		long wakeTime = shrinkTime;

		if (wakeTime > dissociateTime)
			wakeTime = dissociateTime;

		if (wakeTime > invalidateTime)
			wakeTime = invalidateTime;

		long currentTime = System.currentTimeMillis();

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev(
					"[ConnectorTimer.run] waitTime=" + (wakeTime - currentTime)
							+ ", shrinkRemain=" + (shrinkTime - currentTime)
							+ ", dissociateRemain=" + (dissociateTime - currentTime)
							+ ", invalidateRemain=" + (invalidateTime - currentTime));

		try {
			// Long.MAX_VALUE means every task is disabled, so the thread waits until change()
			// notifies it. A wake time already past skips the wait and processes at once.
			if (wakeTime == Long.MAX_VALUE)
				wait();
			else if (wakeTime > currentTime)
				wait(wakeTime - currentTime);
		} catch (InterruptedException ine) {
		}
	}

	// ---------- update time methods ----------

	private void updateShrinkTime(long currentTime) {
		// A timeout of 0 disables further shrink calls.
		if (shrinkTimeout == 0)
			shrinkTime = Long.MAX_VALUE;
		else
			shrinkTime = currentTime + shrinkTimeout;
	}

	/**
	 * Sets 'dissociateTime' from dissociateTimeout. If dissociateTimeout is
	 * zero, no more dissociate() calls will be scheduled.
	 */
	private void updateDissociateTime(long currentTime) {
		if (dissociateTimeout == 0)
			dissociateTime = Long.MAX_VALUE;
		else
			dissociateTime = currentTime + dissociateTimeout;
	}

	private void updateInvalidateTime(long currentTime) {
		if (invalidateTimeout == 0)
			invalidateTime = Long.MAX_VALUE;
		else
			invalidateTime = currentTime + invalidateTimeout;
	}
}
