package jeus.webservices.server;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of the bean of the EJB web service endpoint that the tests deploy.
 */
public interface CalcHome extends EJBHome {
	CalcObject create() throws CreateException, RemoteException;
}
