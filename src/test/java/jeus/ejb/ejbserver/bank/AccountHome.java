/*
 * Remote home for account entities: create builds one from an id and opening balance, and finders
 * return one by its String key or a collection.
 */
package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface AccountHome extends EJBHome {
	Account create(String id, int balance) throws CreateException, RemoteException;

	Account findByPrimaryKey(String id) throws FinderException, RemoteException;

	Collection findRich(int min) throws FinderException, RemoteException;
}
