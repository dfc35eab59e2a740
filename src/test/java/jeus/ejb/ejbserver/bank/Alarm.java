package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** The remote interface of the timer bean of the test module. */
public interface Alarm extends EJBObject {
	void ring(String note, long delay) throws RemoteException;
}
