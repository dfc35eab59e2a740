package jeus.webservices.deploy.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Endpoint interface of the web service that the tests deploy.
 */
public interface Calc extends Remote {
	int add(int a, int b) throws RemoteException;

	String echo(String text) throws RemoteException;
}
