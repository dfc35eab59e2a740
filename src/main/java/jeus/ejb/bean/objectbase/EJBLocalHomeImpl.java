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
    /** Set when the bean's homes are withdrawn; the generated local homes test it. */
    protected volatile boolean unexported;

    protected EJBLocalHomeImpl() {
    }

    public void init(Container container) {
        this.container = container;
        setDelegate(container.getEJBHome());
    }

    /** The home implementation the generated local home forwards its calls to. */
    public void setDelegate(Object delegate) {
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
