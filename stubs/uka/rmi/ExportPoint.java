// Stand-in for the KaRMI runtime's export point (uka.rmi.ExportPoint): turns a local remote object into its generated stub.
package uka.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import uka.rmi.server.RemoteStub;

public class ExportPoint {

    /** A stub (class name + "_KStub") that calls the local object o directly; a stub stays as it is. */
    public static Remote toStub(Remote o) throws RemoteException {
        if (o == null || o instanceof RemoteStub) return o;
        try {
            RemoteStub stub = (RemoteStub) Class.forName(o.getClass().getName() + "_KStub", true,
                    o.getClass().getClassLoader()).newInstance();
            stub.setLocalServer(o);
            return stub;
        } catch (Exception e) {
            throw new RemoteException("no KaRMI stub for " + o.getClass().getName(), e);
        }
    }
}
