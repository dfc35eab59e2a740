package jeus.ejb.client.rmi;

import java.io.Serializable;

/**
 * The result of a remote invocation, with the transaction context and GID the server returns.
 */
public interface RemoteInvocationResponse extends Serializable {
	Object getResult();

	byte[] getTxContext();

	byte[] getGID();
}
