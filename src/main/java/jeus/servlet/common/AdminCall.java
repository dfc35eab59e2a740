package jeus.servlet.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface, so callers must handle RemoteException on every call.
 */
public interface AdminCall extends Remote {
	/**
	 * put web container log.
	 * @param container web container information
	 */
	public void putContainerLog (WebContainerInfo container) throws RemoteException;
}
