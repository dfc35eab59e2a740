/*
 * Remote home for carts: create opens one bound to an owner.
 */
package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CartHome extends EJBHome {
	Cart create(String owner) throws CreateException, RemoteException;
}
