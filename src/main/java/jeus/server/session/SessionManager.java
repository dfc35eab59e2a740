/*
 * Defines the RMI remote interface of a session manager: storing, fetching and removing serialized
 * sessions by key, exchanging backup data between peers, and monitoring and tuning.
 */
package jeus.server.session;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface SessionManager extends Remote {
	public void addSession(Object key, byte[] data) throws RemoteException;

	public void addSession(Object key, byte[] data, int length)
			throws RemoteException;

	public byte[] getSession(Object key) throws RemoteException;

	public byte[] getServletSession(Object key) throws RemoteException;

	public void removeSession(Object key) throws RemoteException;

	// backup, recovery interface
	public Vector getBackupData() throws RemoteException;

	/**
	 * SessionManagerImpl applies the list in order, treating entries whose lastAccessTime is 0 as
	 * removals.
	 */
	public void dumpBackup(Vector list) throws RemoteException;

	public void alive() throws RemoteException;

	// monitoring and tuning interface

	public int getAllSessionsSize() throws RemoteException;

	public int getActiveSessionsSize() throws RemoteException;

	public int getPassivateSessionsSize() throws RemoteException;

	public void setPassivationTO(int timeout) throws RemoteException;

	public void setRemovalTO(int timeout) throws RemoteException;

	public void setBackupTrigger(int timeout) throws RemoteException;

	public void setCheckTO(int timeout) throws RemoteException;

	/**
	 * SessionManagerImpl returns its ready flag here, which becomes true once export has finished
	 * its recovery attempts.
	 */
	public boolean isRecovery() throws RemoteException;
}
