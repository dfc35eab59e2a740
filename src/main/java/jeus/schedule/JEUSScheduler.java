/*
 * Each registerSchedule call turns a Schedule into a ScheduleTask on the shared timer and pool. It
 * wraps the task in a Controller kept in the controllers list, and exports that controller for RMI
 * when the scheduler is exported. The class-name form loads the schedule, fills its timing from a
 * property table, then takes the same path. cancelAll and close empty the list under its lock and
 * cancel outside it; close also sets closed so later registrations fail, and then stops the timer.
 * The controllers list is the lock for both the list and the closed flag.
 */
package jeus.schedule;

import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import jeus.util.JeusBootstrapPropertyValues;

/**
 * The scheduler: a timer decides when a registered schedule is due, and a thread pool runs its
 * onTime (see ScheduleTask). Subclasses make the pool and export the service.
 */
public abstract class JEUSScheduler implements Scheduler {
	/**
	 * Read once when the class loads; each can be overridden by the named system property.
	 */
	public static final int DEFAULT_POOL_MIN = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.schedule.pool.min", 2);
	public static final int DEFAULT_POOL_MAX = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.schedule.pool.max", 10);
	public static final long DEFAULT_POOL_KEEPALIVE =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.schedule.pool.keepalive", 60000L);

	private static final Logger logger = Logger.getLogger("jeus.schedule");

	protected boolean exported;
	protected boolean runAsService;
	protected String schedulerExportName;

	/**
	 * A daemon timer, so its thread does not keep the JVM running.
	 */
	private final Timer timer = new Timer("JEUSScheduler", true);
	private final Executor executor;
	private final List controllers = new ArrayList();
	private boolean closed;

	protected JEUSScheduler() {
		this(DEFAULT_POOL_MIN, DEFAULT_POOL_MAX, DEFAULT_POOL_KEEPALIVE);
	}

	protected JEUSScheduler(boolean runAsService) {
		this(DEFAULT_POOL_MIN, DEFAULT_POOL_MAX, DEFAULT_POOL_KEEPALIVE);
		// The delegated constructor sets runAsService to true; this overwrites it.
		this.runAsService = runAsService;
	}

	protected JEUSScheduler(int pool_min, int pool_max, long pool_keepalive) {
		this.runAsService = true;
		// Called during construction, before any subclass fields are initialized, so
		// initThreadPool must not rely on them.
		this.executor = initThreadPool(pool_min, pool_max, pool_keepalive);
	}

	/** Makes the pool that runs the jobs. */
	protected abstract Executor initThreadPool(int pool_min, int pool_max, long pool_keepalive);

	public abstract void export() throws JeusSchedulerException;

	public abstract void unexport() throws JeusSchedulerException;

	Timer getTimer() {
		return timer;
	}

	Executor getExecutor() {
		return executor;
	}

	public ScheduleController registerSchedule(Schedule schedule) throws RemoteException {
		return registerSchedule(schedule, false);
	}

	public ScheduleController registerSchedule(Schedule schedule, boolean daemon) throws RemoteException {
		// Fails before any task is built once close has set the flag.
		synchronized (controllers) {
			if (closed)
				throw new JeusSchedulerException("the scheduler is closed");
		}
		// Timing values are copied here as primitives; changing the schedule afterwards does not
		// change this task.
		ScheduleTask task = new ScheduleTask(this, schedule, schedule.getStartTime(), schedule.getFinishTime(),
				schedule.getInterval(), schedule.getMaxCount(), daemon);
		Controller controller = new Controller(task);
		synchronized (controllers) {
			controllers.add(controller);
		}
		if (exported)
			UnicastRemoteObject.exportObject(controller, 0);
		log("schedule job " + schedule + " is registered");
		// Started only after the controller is in the list, so cancelAll can reach it from its
		// first run on.
		task.start();
		return controller;
	}

	public ScheduleController registerSchedule(String className, Hashtable props, boolean daemon) throws RemoteException {
		return registerSchedule(className, props, daemon, false);
	}

	public ScheduleController registerSchedule(String className, Hashtable props, boolean daemon, boolean newClassLoader)
			throws RemoteException {
		Schedule schedule;
		try {
			ClassLoader parent = Thread.currentThread().getContextClassLoader();
			if (parent == null)
				parent = getClass().getClassLoader();
			// The new loader has no URLs of its own, so it finds the class through the parent.
			ClassLoader loader = newClassLoader ? new URLClassLoader(new URL[0], parent) : parent;
			schedule = (Schedule) Class.forName(className, true, loader).newInstance();
		} catch (Exception e) {
			throw new JeusSchedulerException("cannot make the schedule " + className + ": " + e);
		}
		if (props != null) {
			// Keys missing from props keep the schedule's own values. Example: {"interval":
			// "5000"} sets a 5-second interval and leaves start, finish and count as the class set
			// them.
			schedule.setStartTime(longValue(props, "start-time", schedule.getStartTime()));
			schedule.setFinishTime(longValue(props, "finish-time", schedule.getFinishTime()));
			schedule.setInterval(longValue(props, "interval", schedule.getInterval()));
			schedule.setMaxCount(longValue(props, "count", schedule.getMaxCount()));
		}
		return registerSchedule(schedule, daemon);
	}

	private static long longValue(Hashtable props, String key, long defaultValue) throws JeusSchedulerException {
		Object value = props.get(key);
		if (value == null)
			return defaultValue;
		try {
			// Accepts Number values or their string forms after trimming: " 5000 " gives 5000,
			// while "5s" throws JeusSchedulerException.
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JeusSchedulerException("invalid " + key + " : " + value);
		}
	}

	/** Cancels every registered schedule. */
	public void cancelAll() {
		List all;
		synchronized (controllers) {
			// Copied and emptied under the lock, then cancelled outside it, because
			// Controller.cancel takes the same lock to remove itself.
			all = new ArrayList(controllers);
			controllers.clear();
		}
		for (Iterator it = all.iterator(); it.hasNext();)
			((Controller) it.next()).cancel();
	}

	/** Cancels every schedule, stops the timer and withdraws the service. */
	public void close() throws JeusSchedulerException {
		synchronized (controllers) {
			// Set before anything is cancelled, so registerSchedule rejects new schedules while
			// the existing ones are being stopped.
			closed = true;
		}
		cancelAll();
		timer.cancel();
		if (exported)
			unexport();
	}

	public void log(String msg) {
		logger.log(Level.INFO, msg);
	}

	public void log_fatal(String msg) {
		logger.log(Level.SEVERE, msg);
	}

	public void log_debug(String msg) {
		logger.log(Level.FINE, msg);
	}

	/** The handle of one schedule; cancelling stops the task that waits for the next run. */
	private class Controller implements ScheduleController {
		private final ScheduleTask master;
		private volatile boolean cancelled;

		Controller(ScheduleTask master) {
			this.master = master;
		}

		public void cancel() {
			// Later calls return at once.
			if (cancelled)
				return;
			cancelled = true;
			master.getLastTask().cancel();
			synchronized (controllers) {
				controllers.remove(this);
			}
		}

		public boolean isCancelled() {
			// Also true once the current task has finished, even if cancel was never called.
			return cancelled || master.getLastTask().isFinished();
		}

		public Schedule getSchedule() {
			return master.getSchedule();
		}
	}
}
