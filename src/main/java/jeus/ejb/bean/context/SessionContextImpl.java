/*
 * Adds the EJB 2.x session-bean views to EJBContextImpl: a caller principal captured at create
 * time, the remote and local EJB objects, and refusals for every EJB 3 and web service operation.
 */
package jeus.ejb.bean.context;

import java.security.Principal;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.xml.rpc.handler.MessageContext;

import jeus.ejb.container.Container;

/**
 * The SessionContext of a session bean instance of an EJB 2.x container.
 */
public class SessionContextImpl extends EJBContextImpl implements SessionContext {
    private Principal callerPrincipal;

    public SessionContextImpl(Container container) {
        super(container);
    }

    /** Keeps the caller of the create method, for a stateful bean to see later. */
    public void setCallerPrincipal() {
        // The underlying check and the security lookup both fail with IllegalStateException, so
        // the stored principal is simply null when no caller is available.
        try {
            callerPrincipal = super.getCallerPrincipal();
        } catch (IllegalStateException e) {
            callerPrincipal = null;
        }
    }

    public Principal getCallerPrincipal() {
        // The stored principal is used only while status is STATUS_CRE_REM. In any other status,
        // or when none was stored, the normal caller check and lookup run.
        Principal p = status == STATUS_CRE_REM && callerPrincipal != null ? callerPrincipal : null;
        return p != null ? p : super.getCallerPrincipal();
    }

    public EJBObject getEJBObject() throws IllegalStateException {
        // Needs the EJB object and a remote home; a failure to get the RMI stub is wrapped in
        // IllegalStateException.
        if (ejbObject == null || container.getEJBHome() == null)
            throw new IllegalStateException("the bean has no remote view");
        try {
            return ejbObject.getRMIStub();
        } catch (Exception e) {
            throw new IllegalStateException("the remote object is not available", e);
        }
    }

    public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
        if (ejbObject == null || container.getEJBLocalHome() == null)
            throw new IllegalStateException("the bean has no local view");
        return ejbObject.getEJBLocalObjectImpl();
    }

    public MessageContext getMessageContext() throws IllegalStateException {
        throw new IllegalStateException("the call did not come through a web service endpoint");
    }

    public <T> T getBusinessObject(Class<T> businessInterface) throws IllegalStateException {
        throw new IllegalStateException("an EJB 2.x bean has no business interface");
    }

    public Class getInvokedBusinessInterface() throws IllegalStateException {
        throw new IllegalStateException("an EJB 2.x bean has no business interface");
    }

    public boolean wasCancelCalled() throws IllegalStateException {
        throw new IllegalStateException("the call is not asynchronous");
    }
}
