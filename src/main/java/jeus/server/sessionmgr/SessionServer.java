/*
 * Remote interface that returns a status snapshot for each session manager.
 */
package jeus.server.sessionmgr;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SessionServer extends Remote {
    SessionManagerInfo[] getInfo() throws RemoteException;
}
