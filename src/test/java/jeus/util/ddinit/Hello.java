package jeus.util.ddinit;

/** The remote interface of the bean that JeusDDInitTest describes. */
public interface Hello extends javax.ejb.EJBObject {
	String hi(String name) throws java.rmi.RemoteException;
}
