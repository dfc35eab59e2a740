/*
 * Remote home of the stateless teller; its only create method takes no arguments.
 */
package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TellerHome extends EJBHome {
	Teller create() throws CreateException, RemoteException;
}
