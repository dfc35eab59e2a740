package jeus.ejb.bean.objectbase;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.RemoveException;

import jeus.ejb.container.Container;

/**
 * The local home of a bean; the EJB compiler generates a subclass that implements the bean's
 * local home interface.
 */
public abstract class EJBLocalHomeImpl implements EJBLocalHome {
    public Container container;

    protected EJBLocalHomeImpl() {
    }

    public void init(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public void remove(Object primaryKey) throws RemoveException, EJBException {
        try {
            container.removeWithPrimaryKey(primaryKey);
        } catch (java.rmi.RemoteException e) {
            throw new EJBException(e);
        }
    }
}
