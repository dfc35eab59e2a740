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
    private final EJBObjectImpl delegate;

    public EJBLocalObjectImpl(EJBObjectImpl delegate) {
        this.delegate = delegate;
    }

    public EJBObjectImpl getDelegate() {
        return delegate;
    }

    /**
     * Identifies the bean that the object belongs to, as the relationship fields record it: the
     * hash of the module name plus the hash of the bean name.
     */
    public int getInterfaceHash() {
        return delegate.container.getModuleName().hashCode() + delegate.container.getBeanName().hashCode();
    }

    public boolean isUnexported() {
        return delegate.isUnexported();
    }

    public EJBLocalHome getEJBLocalHome() throws EJBException {
        return delegate.__getEJBLocalHome();
    }

    public Object getPrimaryKey() throws EJBException {
        return delegate.__getPrimaryKey();
    }

    public void remove() throws RemoveException, EJBException {
        delegate.__remove();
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
        EJBObjectImpl other = ((EJBLocalObjectImpl) o).delegate;
        if (other == delegate)
            return true;
        if (other.container != delegate.container || !(delegate instanceof EJBEntityObjectImpl))
            return false;
        Object pk = delegate.__getPrimaryKey();
        return pk != null && pk.equals(other.__getPrimaryKey());
    }

    public int hashCode() {
        if (delegate instanceof EJBEntityObjectImpl) {
            Object pk = delegate.__getPrimaryKey();
            if (pk != null)
                return pk.hashCode();
        }
        return System.identityHashCode(delegate);
    }

    public String toString() {
        return "Local" + delegate;
    }
}
