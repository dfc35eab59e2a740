/*
 * Remote home of the customer entity: create inserts a row through ejbCreate, and findByPrimaryKey
 * looks one up by its id.
 */
package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface CustomerHome extends EJBHome {
	Customer create(String id, String name) throws CreateException, RemoteException;

	Customer findByPrimaryKey(String id) throws FinderException, RemoteException;
}
