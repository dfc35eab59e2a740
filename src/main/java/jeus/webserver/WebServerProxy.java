/*
 * Declares the remote view of a web server node: its node descriptor, server count, per-server
 * descriptors by index, by name or all at once, and a running flag.
 */
package jeus.webserver;

import java.rmi.RemoteException;

public interface WebServerProxy {

	public NodeDescriptor getNodeDescriptor() throws RemoteException;

	public int getSvrCount() throws RemoteException;

	public SvrDescriptor getSvrInfo(int index) throws RemoteException;

	public SvrDescriptor[] getAllSvr() throws RemoteException;

	public SvrDescriptor getSvrInfo(String svrname) throws RemoteException, SvrNameNotFoundException;

	public boolean isRunning() throws RemoteException;
}
