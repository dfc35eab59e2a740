package jeus.server.session;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is remote server for the jeus.server.session.SessionManager
 */
public interface SessionServer extends Remote
{
    /**
     * The array crosses RMI, so each element is serialized to the caller.
     */
    SessionManagerInfo[] getInfo() throws RemoteException;
}
