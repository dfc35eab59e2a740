package jeus.server;

import java.rmi.RemoteException;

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

}
