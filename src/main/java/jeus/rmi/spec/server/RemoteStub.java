package jeus.rmi.spec.server;

/**
 * The client-side proxy of a JEUS RMI remote object.
 */
public abstract class RemoteStub extends RemoteObject {
    private static final long serialVersionUID = 2960640932098932932L;

    protected RemoteStub() {
    }

    protected RemoteStub(RemoteRef ref) {
        super(ref);
    }
}
