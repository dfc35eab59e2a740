package jeus.ejb.bean.objectbase;

import java.rmi.RemoteException;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.container.Container;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ArrayListStack;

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

    /**
     * The instance that serves this entity in the call running on this thread: the one the
     * container loaded for its key (and transaction). Outside such a call, the one a home call
     * gave the object.
     */
    public EJBContextImpl getContext() {
        ArrayListStack calls = (ArrayListStack) Container.contexts.get();
        Object current = calls.empty() ? null : calls.peek();
        if (current instanceof EntityContextImpl) {
            EntityContextImpl call = (EntityContextImpl) current;
            if (call.getContainer() == container && primaryKey != null && primaryKey.equals(call.getPrimaryKeyOrNull()))
                return call;
        }
        return context;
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
            throw e;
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
