package jeus.schedule;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * The scheduler service (bound as jeus_service/Scheduler when exported).
 */
public interface Scheduler extends Remote {
	ScheduleController registerSchedule(Schedule schedule) throws RemoteException;

	/** daemon: the job may be dropped when the process ends (no effect on when it runs). */
	ScheduleController registerSchedule(Schedule schedule, boolean daemon) throws RemoteException;

	/**
	 * Makes the schedule of the class className (a Schedule with a public no-argument
	 * constructor) and sets its properties from props: "start-time", "finish-time" (epoch
	 * milliseconds), "interval" (milliseconds) and "count".
	 */
	ScheduleController registerSchedule(String className, Hashtable props, boolean daemon) throws RemoteException;

	/** The same, with the class loaded by a class loader of its own when newClassLoader is set. */
	ScheduleController registerSchedule(String className, Hashtable props, boolean daemon, boolean newClassLoader)
			throws RemoteException;
}
