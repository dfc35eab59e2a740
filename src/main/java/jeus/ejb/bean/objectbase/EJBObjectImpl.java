package jeus.ejb.bean.objectbase;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.container.Container;
import jeus.util.logging.JeusLogger;

/**
 * The server-side object of a bean's client view: the EJB compiler generates a subclass per bean
 * that implements the bean's remote and local interfaces and runs each business method through
 * the container. It is exported over RMI for remote clients and wrapped in an EJBLocalObjectImpl
 * for local clients.
 */
public abstract class EJBObjectImpl implements EJBObject, Remote, Serializable {
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.bean");

    public transient Container container;
    public transient EJBContextImpl context;
    private transient Remote rmiStub;
    private transient Object iiopStub;
    private transient EJBLocalObjectImpl localObject;
    private transient volatile boolean unexported;

    protected EJBObjectImpl() {
    }

    public void init(Container container, EJBContextImpl context) {
        this.container = container;
        this.context = context;
    }

    public Container getContainer() {
        return container;
    }

    public EJBContextImpl getContext() {
        return context;
    }

    public void setContext(EJBContextImpl context) {
        this.context = context;
    }

    /** The RMI stub of this object, exported on first use. */
    public synchronized EJBObject getRMIStub() throws RemoteException {
        if (unexported)
            throw new NoSuchObjectException(toString() + " has been removed");
        if (rmiStub == null)
            rmiStub = UnicastRemoteObject.exportObject(this, 0);
        return (EJBObject) rmiStub;
    }

    /** The IIOP stub; without an ORB export the RMI stub serves IIOP clients too. */
    public EJBObject getIIOPStub() throws RemoteException {
        return iiopStub instanceof EJBObject ? (EJBObject) iiopStub : getRMIStub();
    }

    public void setIIOPStub(Object iiopStub) {
        this.iiopStub = iiopStub;
    }

    public synchronized EJBLocalObjectImpl getEJBLocalObjectImpl() {
        if (localObject == null) {
            // the local stub the EJB compiler generated for the bean, else the plain local view
            try {
                localObject = (EJBLocalObjectImpl) container.getClassLoader()
                        .loadClass(container.getBeanPair().getEJBLocalObjectImplClassName()).newInstance();
                localObject.setDelegate(this);
            } catch (Exception e) {
                localObject = new EJBLocalObjectImpl(this);
            }
        }
        return localObject;
    }

    /** Withdraws the object from its remote and local clients. */
    public synchronized void unexport() {
        unexported = true;
        if (localObject != null)
            localObject.unexported = true;
        if (rmiStub != null) {
            try {
                UnicastRemoteObject.unexportObject(this, true);
            } catch (NoSuchObjectException e) {
                // not exported any more
            }
            rmiStub = null;
        }
    }

    public boolean isUnexported() {
        return unexported;
    }

    public EJBHome getEJBHome() throws RemoteException {
        return container.getEJBHome();
    }

    public EJBLocalHome __getEJBLocalHome() {
        return container.getEJBLocalHome();
    }

    public Handle getHandle() throws RemoteException {
        return container.isIIOP() ? getIIOPHandle() : getRMIHandle();
    }

    public void remove() throws RemoteException, RemoveException {
        container.remove(this);
    }

    /** remove() of the generated remote view: the container removes this object. */
    protected void innerRemove(jeus.ejb.bean.RemoteRequest request) throws RemoteException, RemoveException {
        container.remove(this, request);
    }

    public void __remove() throws RemoveException, RemoteException {
        try {
            container.remove(this);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    public abstract Handle getRMIHandle() throws RemoteException;

    public abstract Handle getIIOPHandle() throws RemoteException;

    public abstract Object __getPrimaryKey();

    public abstract boolean __isIdentical(EJBLocalObject obj);

    /** Puts the identity of this object (session key) into a cluster stub obj. */
    protected abstract void setKey(EJBObject obj) throws Exception;

    /** Permissions checked by isIdentical on the remote and the local view; given by the generated class. */
    public abstract EJBMethodPermission getIsIdenticalRRsc();

    public abstract EJBMethodPermission getIsIdenticalLRsc();

    public String toString() {
        return getClass().getName() + "[" + (container == null ? "" : container.getEJBId()) + "]";
    }
}
