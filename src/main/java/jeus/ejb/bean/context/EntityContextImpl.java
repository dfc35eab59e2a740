/*
 * Gives an entity bean instance its primary key and its EJB 2.x client objects, on top of the
 * shared EJBContextImpl checks.
 */
package jeus.ejb.bean.context;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;

import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.container.Container;

/**
 * The EntityContext of an entity bean instance: the identity it is bound to while it is not
 * pooled.
 */
public class EntityContextImpl extends EJBContextImpl implements EntityContext {
    private Object primaryKey;

    public EntityContextImpl(Container container) {
        super(container);
    }

    public Object getPrimaryKey() throws IllegalStateException {
        // While no key has been set, the key of the attached entity EJB object is used; the call
        // fails only when neither is there.
        if (primaryKey == null && ejbObject instanceof EJBEntityObjectImpl)
            return ((EJBEntityObjectImpl) ejbObject).__getPrimaryKey();
        if (primaryKey == null)
            throw new IllegalStateException("the instance is not associated with an entity identity");
        return primaryKey;
    }

    /** The key the instance is bound to, or null while it is pooled. */
    public Object getPrimaryKeyOrNull() {
        // Unlike getPrimaryKey, this never throws and never consults the EJB object.
        return primaryKey;
    }

    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    public EJBObject getEJBObject() throws IllegalStateException {
        // Both the EJB object and a remote home are needed; a failure to get the RMI stub is
        // wrapped in IllegalStateException.
        if (ejbObject == null || container.getEJBHome() == null)
            throw new IllegalStateException("the bean has no remote view");
        try {
            return ejbObject.getRMIStub();
        } catch (Exception e) {
            throw new IllegalStateException("the remote object is not available", e);
        }
    }

    public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
        // The local view likewise needs the EJB object and a local home.
        if (ejbObject == null || container.getEJBLocalHome() == null)
            throw new IllegalStateException("the bean has no local view");
        return ejbObject.getEJBLocalObjectImpl();
    }
}
