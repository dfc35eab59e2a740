/*
 * Runs delayed message events and other tasks on a single Timer that is shared by the whole
 * process. The timer is created lazily on first use and dropped by shutdown, and all public
 * methods synchronize on the class.
 */
package jeus.jms.server.manager;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.server.message.MessageEventTask;
import jeus.jms.server.message.ServerMessage;
import jeus.util.logging.JeusLogger;

/**
 * {@code Scheduler} class schedules message events and other tasks.
 * 
 * <p>
 * A message event is wrapped in a {@code MessageEventTask} and registered to
 * the shared {@code Timer} of the scheduler. Tasks whose delay is already
 * negative are run immediately.
 * </p>
 * 
 * 
 * @see MessageEventTask
 * @see Timer
 */
public class Scheduler {
	/**
	 * Read once from the default time zone and used only in the timer-creation log line.
	 */
	private static long UTC_OFFSET;
	private static Timer timer;
	private static JeusLogger logger;

	static {
		TimeZone time = TimeZone.getDefault();
		UTC_OFFSET = time.getRawOffset();
		logger = JMSLogger.getLogger(Scheduler.class);
	}

	public static synchronized MessageEventTask scheduleMessageEvent(ServerMessage message, byte event, long delay) {
		createTimer();
		MessageEventTask task = new MessageEventTask(message, event);
		timer.schedule(task, delay);
		logger.debug(
				new StringBuffer().append(" ------ [Scheduler/schedule] ").append(task).append(" : ").append(delay)
						.append(" msec").toString());
		return task;
	}

	public static synchronized MessageEventTask scheduleMessageEventTo(ServerMessage message, byte event, long due) {
		// The due time is turned into a delay from now. For example, with due = now - 5, the delay
		// is -5 and the event runs at once.
		return scheduleMessageEvent(message, event, due - System.currentTimeMillis());
	}

	public static synchronized void scheduleTask(TimerTask task, long delay) {
		createTimer();
		timer.schedule(task, delay);
		logger.debug(new StringBuffer().append(" ------ [Scheduler/schedule] ").append(task).append(" , delay : ")
				.append(delay).append(" msec").toString());
	}

	/**
	 * Negative delays are not shortened here, because JMSTimer overrides only the one-shot
	 * schedule, and Timer rejects a negative delay with IllegalArgumentException.
	 */
	public static synchronized void scheduleTask(TimerTask task, long delay, long interval) {
		createTimer();
		timer.schedule(task, delay, interval);
		logger.debug(new StringBuffer().append(" ------ [Scheduler/schedule] ").append(task).append(" , delay : ")
				.append(delay).append(" msec, interval : ").append(interval).append(" msec").toString());
	}

	public static synchronized void shutdown() {
		if (timer != null) {
			logger.debug(" ------ [Scheduler/shutdown]");
			// A cancelled Timer accepts no new tasks, so the field is cleared and the next
			// schedule call builds a new one.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Callers must hold the class lock, which the synchronized public methods provide.
	 */
	private static void createTimer() {
		if (timer == null) {
			timer = new JMSTimer();
			logger.debug(new StringBuffer().append(" ------ [Scheduler/createTimer] offset ").append(UTC_OFFSET)
					.append(" msec").toString());
		}
	}

	private static class JMSTimer extends Timer {
		public void schedule(TimerTask task, long delay) {
			if (delay < 0) {
				// An overdue task runs on the caller's thread, while the Scheduler class lock is
				// held.
				task.run();
			} else {
				super.schedule(task, delay);
			}
		}
	}

}
