package jeus.schedule;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The handle of a registered schedule.
 */
public interface ScheduleController extends Remote {
	/** Stops the schedule: no further run starts. */
	void cancel() throws RemoteException;

	boolean isCancelled() throws RemoteException;

	Schedule getSchedule() throws RemoteException;
}
