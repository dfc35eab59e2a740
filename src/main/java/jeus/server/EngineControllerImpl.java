package jeus.server;

import java.rmi.RemoteException;

import jeus.tool.common.StatusMonitorValue;

/**
 * Base implementation of the engine controller.
 *
 */
public abstract class EngineControllerImpl implements EngineController {

	//===========================================================
	// Method Definitions
	//===========================================================
	/**
	 * Does nothing; returns normally when the controller is reachable.
	 */
	public void isWorking() throws RemoteException {}

	/**
	 * An engine without threshold checks of its own answers that it runs: it answers at all.
	 */
	public StatusMonitorValue getStatus() throws RemoteException {
		return new StatusMonitorValue(StatusMonitorValue.STATUS_OK);
	}

	/** An engine without threshold checks of its own has no thresholds to read. */
	public void updateThreshold() throws RemoteException {
	}

}
