package jeus.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EngineController extends Remote {
	void isWorking() throws RemoteException;

	void down() throws RemoteException;

	/** The engine's status against its thresholds (status-th.properties). */
	jeus.tool.common.StatusMonitorValue getStatus() throws RemoteException;

	/** Reads the engine's thresholds again. */
	void updateThreshold() throws RemoteException;

}
