/*
 * Contract for making a Remote object reachable and returning its stub, and for later withdrawing
 * it, optionally by force.
 */
package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteExporter {
	public Remote export(Remote remote) throws RemoteException;

	public void unexport(Remote remote, boolean force) throws NoSuchObjectException;
}
