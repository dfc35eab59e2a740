package jeus.ejb.bean.objectbase;

import java.rmi.RemoteException;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.security.jacc.EJBMethodPermission;

import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;

/**
 * The server-side object of an entity bean: its identity is the primary key; the instance that
 * serves a call is found by the container from the key and the transaction.
 */
public abstract class EJBEntityObjectImpl extends EJBObjectImpl {
    protected Object primaryKey;

    protected EJBEntityObjectImpl() {
    }

    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Object getPrimaryKey() throws RemoteException {
        return primaryKey;
    }

    public Object __getPrimaryKey() {
        return primaryKey;
    }

    protected void setKey(EJBObject obj) {
        // an entity stub carries its key in the stub itself
    }

    private boolean permitted(EJBMethodPermission permission) {
        try {
            EJBSecurity.checkEJBMethodPermission(permission);
            return true;
        } catch (ServiceException e) {
            return false;
        } catch (jeus.security.base.SecurityException e) {
            return false;
        }
    }

    public boolean isIdentical(EJBObject obj) throws RemoteException {
        if (!permitted(getIsIdenticalRRsc()))
            throw new RemoteException("isIdentical is not permitted");
        if (obj == null)
            return false;
        try {
            return obj.getEJBHome() != null && obj.getEJBHome().getEJBMetaData().getHomeInterfaceClass()
                    == getEJBHome().getEJBMetaData().getHomeInterfaceClass()
                    && primaryKey.equals(obj.getPrimaryKey());
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean __isIdentical(EJBLocalObject obj) {
        if (!permitted(getIsIdenticalLRsc()))
            throw new javax.ejb.EJBException("isIdentical is not permitted");
        return obj instanceof EJBLocalObjectImpl && getEJBLocalObjectImpl().equals(obj);
    }

    public Handle getRMIHandle() throws RemoteException {
        return new RMIHandleImpl(this, -1);
    }

    public Handle getIIOPHandle() throws RemoteException {
        return new IIOPHandleImpl(getIIOPStub(), -1);
    }

    public int hashCode() {
        return primaryKey == null ? System.identityHashCode(this) : primaryKey.hashCode();
    }

    public boolean equals(Object o) {
        return o instanceof EJBEntityObjectImpl && ((EJBEntityObjectImpl) o).container == container
                && primaryKey != null && primaryKey.equals(((EJBEntityObjectImpl) o).primaryKey);
    }
}
