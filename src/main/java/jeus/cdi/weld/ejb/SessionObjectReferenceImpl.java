/*
 * Weld's handle on one session bean instance, created by EjbServicesImpl.resolveEjb. The
 * container-side handler supplies a client proxy per business interface and reports whether the
 * instance is still active, while removal is passed to the owning container.
 */
package jeus.cdi.weld.ejb;

import javax.ejb.EJBException;

import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;

import org.jboss.weld.ejb.api.SessionObjectReference;

public class SessionObjectReferenceImpl implements SessionObjectReference {

    private BusinessObjectHandler handler;
    private SessionContainer container;

    public SessionObjectReferenceImpl(SessionContainer container, BusinessObjectHandler handler) {
        this.container = container;
        this.handler = handler;
    }

    public <S> S getBusinessObject(Class<S> businessInterface) {
        try {
            return (S) handler.getClientProxy(businessInterface);
        } catch (Exception ex) {
            throw new EJBException("Internal error occurred", ex);
        }
    }

    public void remove() {
        // Only stateful containers accept removal; errors from removeObject are printed and not
        // rethrown.
        if (container instanceof StatefulSessionContainer) {
            try {
                container.removeObject(handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new UnsupportedOperationException(container.getEJBId() + " is not stateful session");
        }
    }

    public boolean isRemoved() {
        return !handler.isActive();
    }
}
