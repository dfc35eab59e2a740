package jeus.rmi.spec.server;

/**
 * The handle of a remote object inside a JEUS RMI stub. It is written into the stub's stream
 * with {@link RemoteObject#writeRemoteRef} and read back with {@link RemoteObject#readRemoteRef}.
 */
public interface RemoteRef extends java.rmi.server.RemoteRef {
}
