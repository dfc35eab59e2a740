/*
 * Holds what the server side sends back. RemoteInvokerClient.send passes a non-null txContext to
 * the transaction layer, makes a non-null GID the current one, and returns the result.
 */
package jeus.ejb.client.rmi;

/**
 * The response the server side of a remote view returns.
 */
public class RemoteInvocationResponseImpl implements RemoteInvocationResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the invoked method returns void or null.
	 */
	private Object result;
	private byte[] txContext;
	private byte[] gid;

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public byte[] getTxContext() {
		return txContext;
	}

	public void setTxContext(byte[] txContext) {
		this.txContext = txContext;
	}

	public byte[] getGID() {
		return gid;
	}

	public void setGID(byte[] gid) {
		this.gid = gid;
	}
}
