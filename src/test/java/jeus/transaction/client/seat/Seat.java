package jeus.transaction.client.seat;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** The remote view of the seat seller of the client transaction test. */
public interface Seat extends EJBObject {
	void sell(String seat) throws RemoteException;
}
