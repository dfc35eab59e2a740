package jeus.ejb.bean.objectbase;

import java.rmi.RemoteException;

/**
 * Implemented by the remote home of a clustered stateful session bean: a stub that fails over
 * finds the session with its key on the server it moves to.
 */
public interface SessionCluster {
    Object findByInstanceKey(long instanceKey) throws RemoteException;
}
