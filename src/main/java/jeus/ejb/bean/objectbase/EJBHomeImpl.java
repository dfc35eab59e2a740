package jeus.ejb.bean.objectbase;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import jeus.ejb.container.Container;

/**
 * The server-side remote home of a bean; the EJB compiler generates a subclass that implements
 * the bean's home interface. The home is exported over RMI and bound in JNDI by its container.
 */
public abstract class EJBHomeImpl implements EJBHome, Remote, Serializable {
    public transient Container container;
    private transient Remote stub;
    /**
     * Whether the generated create methods hand out the object itself rather than its stub: a
     * home exported over RMI serves callers in other VMs, so it hands out stubs.
     */
    protected transient boolean isLocal;

    protected EJBHomeImpl() {
    }

    public void init(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public synchronized Object getRMIStub() throws RemoteException {
        if (stub == null)
            stub = UnicastRemoteObject.exportObject(this, 0);
        return stub;
    }

    public synchronized void unexport() {
        if (stub != null) {
            try {
                UnicastRemoteObject.unexportObject(this, true);
            } catch (NoSuchObjectException e) {
                // already unexported
            }
            stub = null;
        }
    }

    public EJBMetaData getEJBMetaData() throws RemoteException {
        return new EJBMetaDataImpl((EJBHome) getRMIStub(), container);
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        return new HomeHandleImpl((EJBHome) getRMIStub());
    }

    public void remove(Handle handle) throws RemoteException, RemoveException {
        container.remove(handle);
    }

    public void remove(Object primaryKey) throws RemoteException, RemoveException {
        container.removeWithPrimaryKey(primaryKey);
    }

    /** The metadata of the bean, serializable to the client. */
    public static class EJBMetaDataImpl implements EJBMetaData, Serializable {
        private static final long serialVersionUID = 1L;
        private final EJBHome home;
        private final Class homeClass, remoteClass, keyClass;
        private final boolean session, stateless;

        public EJBMetaDataImpl(EJBHome home, Class homeClass, Class remoteClass, Class keyClass, boolean session,
                boolean stateless) {
            this.home = home;
            this.homeClass = homeClass;
            this.remoteClass = remoteClass;
            this.keyClass = keyClass;
            this.session = session;
            this.stateless = stateless;
        }

        EJBMetaDataImpl(EJBHome home, Container container) {
            this.home = home;
            homeClass = container.getHomeInterfaceClass();
            remoteClass = container.getRemoteInterfaceClass();
            keyClass = container.getPrimaryKeyClass();
            session = container.isSession();
            stateless = container.isStatelessSession();
        }

        public EJBHome getEJBHome() {
            return home;
        }

        public Class getHomeInterfaceClass() {
            return homeClass;
        }

        public Class getRemoteInterfaceClass() {
            return remoteClass;
        }

        public Class getPrimaryKeyClass() {
            if (session)
                throw new javax.ejb.EJBException("a session bean has no primary key");
            return keyClass;
        }

        public boolean isSession() {
            return session;
        }

        public boolean isStatelessSession() {
            return stateless;
        }
    }

    /** A serializable handle of the home: its stub. */
    public static class HomeHandleImpl implements HomeHandle {
        private static final long serialVersionUID = 1L;
        private final EJBHome home;

        public HomeHandleImpl(EJBHome home) {
            this.home = home;
        }

        public EJBHome getEJBHome() {
            return home;
        }
    }
}
