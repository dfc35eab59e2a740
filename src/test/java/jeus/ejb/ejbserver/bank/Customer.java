package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** The remote view of the bean-managed customer entity of the test module. */
public interface Customer extends EJBObject {
	String getName() throws RemoteException;

	void setName(String name) throws RemoteException;
}
