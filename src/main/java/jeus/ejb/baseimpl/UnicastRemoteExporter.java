/*
 * Exports and unexports remote objects through UnicastRemoteObject on one fixed port.
 */
package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exports remote objects with the JRMP runtime of the VM, on an anonymous port.
 */
public class UnicastRemoteExporter implements RemoteExporter {
	private final int port;

	public UnicastRemoteExporter() {
		// The port comes from the system property jeus.ejb.rmi.port. When it is unset the value is
		// 0, which lets the RMI runtime pick any free port.
		this(Integer.getInteger("jeus.ejb.rmi.port", 0).intValue());
	}

	public UnicastRemoteExporter(int port) {
		this.port = port;
	}

	public Remote export(Remote remote) throws RemoteException {
		return UnicastRemoteObject.exportObject(remote, port);
	}

	public void unexport(Remote remote, boolean force) throws NoSuchObjectException {
		UnicastRemoteObject.unexportObject(remote, force);
	}
}
