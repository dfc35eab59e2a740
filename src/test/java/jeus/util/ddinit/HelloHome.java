/*
 * A home interface whose create returns the Hello remote interface.
 */
package jeus.util.ddinit;

public interface HelloHome extends javax.ejb.EJBHome {
	Hello create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
