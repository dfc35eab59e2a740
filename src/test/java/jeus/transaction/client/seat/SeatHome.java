/*
 * Home through which a client creates the remote Seat seller of the transaction test.
 */
package jeus.transaction.client.seat;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SeatHome extends EJBHome {
	Seat create() throws CreateException, RemoteException;
}
