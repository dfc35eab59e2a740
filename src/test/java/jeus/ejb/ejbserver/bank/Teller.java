package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** The remote view of the stateless teller of the test module. */
public interface Teller extends EJBObject {
	int add(int a, int b) throws RemoteException;
}
