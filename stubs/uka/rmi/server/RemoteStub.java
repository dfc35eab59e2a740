// Stand-in for the KaRMI runtime's base class of generated stubs (uka.rmi.server.RemoteStub).
package uka.rmi.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

import uka.rmi.ClientConnection;

public abstract class RemoteStub implements Remote, java.io.Serializable {

    /** Opens a connection for one call of a remote method. */
    public interface ClientRef {
        ClientConnection getContext(int methodId) throws RemoteException;
    }

    /** Reference to the remote server object; null while the server is local. */
    protected ClientRef remoteClientRef;

    /** Set by the generated stub class to the local server object. */
    protected abstract void _KARMI_setRemoteServer(Remote remoteServer);

    public final void setLocalServer(Remote server) {
        _KARMI_setRemoteServer(server);
    }
}
