// Stand-in for the JavaParty compiler's names of the remote-call runtime (gjc.v6.jp.RemoteNames): java.rmi interfaces, the KaRMI runtime in uka.rmi.
package gjc.v6.jp;

import gjc.v6.util.Name;

public class RemoteNames {

    /** Remote interfaces extend this one; the generated stubs implement them. */
    public final Name nameRemote = Name.fromString("java.rmi.Remote");
    public final Name nameRemoteException = Name.fromString("java.rmi.RemoteException");
    /** Package of the connections, transport and export point of the generated code. */
    public final Name nameKaRMIPackage = Name.fromString("uka.rmi");
    public final Name nameRemoteStub = Name.fromString("uka.rmi.server.RemoteStub");
    public final Name nameRemoteSkeleton = Name.fromString("uka.rmi.server.RemoteSkeleton");

    /** Smart stubs extend the stub of the server's superclass; full stubs are made here. */
    public final boolean karmi_with_smartstubs = false;
    /** Stubs serialized by uka.transport; they use java.io serialization here. */
    public final boolean karmi_with_transport = false;
}
