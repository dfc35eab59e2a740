package jeus.ejb.client.rmi;

import java.rmi.Remote;

/**
 * The remote object of a client view: runs a remote invocation on the server side of the view.
 */
public interface RemoteInvoker extends Remote {
	RemoteInvocationResponse invoke(RemoteInvocation invocation) throws Exception;
}
