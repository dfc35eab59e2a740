package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/** The remote view of the stateful cart of the test module. */
public interface Cart extends EJBObject {
	void add(String item) throws RemoteException;

	List items() throws RemoteException;
}
