package jeus.ejb.client;

/**
 * The server side of a remote view: calls the method of the given signature of the given
 * interface with the arguments, for a remote call or a call within the same VM.
 */
public interface RemoteInvokerHandler {
	Object invoke(String interfaceName, String signature, Object[] args) throws Exception;
}
