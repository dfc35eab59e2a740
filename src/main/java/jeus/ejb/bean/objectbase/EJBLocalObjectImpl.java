package jeus.ejb.bean.objectbase;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * The local view of an EJBObjectImpl: local clients and container-managed relationships hold
 * this object; it delegates to the server-side object.
 */
public class EJBLocalObjectImpl implements EJBLocalObject, Cloneable {
    private EJBObjectImpl delegate;
    /** Set when the server-side object is withdrawn; the generated local stubs test it. */
    protected volatile boolean unexported;

    public EJBLocalObjectImpl(EJBObjectImpl delegate) {
        this.delegate = delegate;
    }

    /** The local stub the EJB compiler generates for a bean's local interface; setDelegate follows. */
    protected EJBLocalObjectImpl() {
    }

    public void setDelegate(Object delegate) {
        this.delegate = (EJBObjectImpl) delegate;
    }

    public EJBObjectImpl getDelegate() {
        return delegate;
    }

    /**
     * Identifies the bean that the object belongs to, as the relationship fields record it: the
     * hash of the module name plus the hash of the bean name.
     */
    public int getInterfaceHash() {
        return getDelegate().container.getModuleName().hashCode() + getDelegate().container.getBeanName().hashCode();
    }

    public boolean isUnexported() {
        return unexported || getDelegate().isUnexported();
    }

    public EJBLocalHome getEJBLocalHome() throws EJBException {
        return delegate.__getEJBLocalHome();
    }

    public Object getPrimaryKey() throws EJBException {
        return delegate.__getPrimaryKey();
    }

    public void remove() throws RemoveException, EJBException {
        try {
            delegate.__remove();
        } catch (java.rmi.RemoteException e) {
            throw new EJBException(e);
        }
    }

    public boolean isIdentical(EJBLocalObject obj) throws EJBException {
        return delegate.__isIdentical(obj);
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** Two local objects are equal when they stand for the same bean instance (entity identity). */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof EJBLocalObjectImpl))
            return false;
        EJBObjectImpl other = ((EJBLocalObjectImpl) o).getDelegate();
        EJBObjectImpl delegate = getDelegate();
        if (other == delegate)
            return true;
        if (other.container != delegate.container || !(delegate instanceof EJBEntityObjectImpl))
            return false;
        Object pk = delegate.__getPrimaryKey();
        return pk != null && pk.equals(other.__getPrimaryKey());
    }

    public int hashCode() {
        EJBObjectImpl delegate = getDelegate();
        if (delegate instanceof EJBEntityObjectImpl) {
            Object pk = delegate.__getPrimaryKey();
            if (pk != null)
                return pk.hashCode();
        }
        return System.identityHashCode(delegate);
    }

    public String toString() {
        return "Local" + getDelegate();
    }
}
