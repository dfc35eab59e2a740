/*
 * Remote home of the alarm bean; its no-argument create returns an Alarm.
 */
package jeus.ejb.ejbserver.bank;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AlarmHome extends EJBHome {
	Alarm create() throws CreateException, RemoteException;
}
