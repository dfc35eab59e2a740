/*
 * Remote view of an account entity, giving its balance, deposits and entry count.
 */
package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Account extends EJBObject {
	int getBalance() throws RemoteException;

	void deposit(int amount) throws RemoteException;

	int entryCount() throws RemoteException;
}
