// Stand-in for the KaRMI runtime's base class of generated skeletons (uka.rmi.server.RemoteSkeleton).
package uka.rmi.server;

import java.io.IOException;
import java.rmi.Remote;

import uka.rmi.ServerConnection;

public abstract class RemoteSkeleton {

    public abstract void setRemoteObject(Remote object);

    protected abstract Remote getRemoteObject();

    /** Reads the call on c, calls the implementation and sends the result back. */
    public abstract void doApplicationCall(ServerConnection c) throws IOException, ClassNotFoundException;
}
