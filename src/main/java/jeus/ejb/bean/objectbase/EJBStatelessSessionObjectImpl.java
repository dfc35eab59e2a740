/*
 * Represents a stateless session bean object, which has no per-instance key. setKey leaves the
 * stub untouched. Primary key requests fail on both views, with RemoteException on the remote view
 * and EJBException on the local view. isIdentical and __isIdentical set a security context, check
 * the isIdentical method permission, and clear the context in a finally block. If the check passes
 * they return true whatever the argument is. Handles are built with key -1.
 */
package jeus.ejb.bean.objectbase;

import static jeus.util.ErrorMsgManager.getLocalizedString;
import static jeus.util.message.JeusMessage_EJB1.*;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.security.jacc.EJBMethodPermission;

import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.JeusRuntimeException;

public abstract class EJBStatelessSessionObjectImpl 
    extends EJBObjectImpl
    implements EJBObject, Remote {

    /**
     * Stateless objects have no instance key to push into the stub, unlike the stateful variant.
     */
    protected void setKey(EJBObject obj) {
        /*
         * do nothing
         */
    }

    protected EJBStatelessSessionObjectImpl()
        throws RemoteException {
    }

    public Object getPrimaryKey() throws RemoteException {
        throw new RemoteException(getLocalizedString(_1951));
    }

    public Object __getPrimaryKey() {
        // Logged before throwing, unlike the remote getPrimaryKey above, which throws without
        // logging.
        if (logger.isLoggable(_1952_LEVEL)) {
            logger.logp(_1952_LEVEL, "EJBStatelessSessionObjectImpl", 
                  "__getPrimaryKey", _1952);
        }
        throw new EJBException(getLocalizedString(_1952));
    }

    public boolean isIdentical(EJBObject obj) throws RemoteException {
        try {
            // When context is null, both branches of the nested conditional give null, so the bean
            // argument is then null. Failure to set the context is wrapped as unchecked before the
            // try/finally begins.
            EJBSecurity.setEJBSecurityContext(
                    container.getSecurityPolicyID(),
                    this.context == null? null : 
                        (this.context == null? null : this.context.ejbBean),
                    new Object[] {obj},
                    null);
        } catch (Throwable th) {
            throw new JeusRuntimeException("Exception occurred", th);
        }

        try {
            // Only the permission outcome decides the result. obj itself is never examined, so any
            // argument passes once the check succeeds.
            EJBMethodPermission rsc = getIsIdenticalRRsc();
            try {
                EJBSecurity.checkEJBMethodPermission(rsc);
            } catch (ServiceException ex) {
                throw new JeusRuntimeException("Exception occurred", ex);
            } catch (jeus.security.base.SecurityException ex) {
                if (logger.isLoggable(_1955_LEVEL)) {
                    logger.logp(_1955_LEVEL, "EJBStatelessSessionObjectImpl", 
                            "isIdentical", _1955);
                }
                throw new RemoteException(getLocalizedString(_1955));
            }

            // stateless session objects are always identical
            return true;	
        } finally {
            EJBSecurity.clearEJBSecurityContext();
        }
    }

    public boolean __isIdentical(EJBLocalObject obj) {
        try {
            EJBSecurity.setEJBSecurityContext(
                    container.getSecurityPolicyID(),
                    this.context == null? null : 
                        (this.context == null? null : this.context.ejbBean),
                    new Object[] {obj},
                    null);
        } catch (Throwable th) {
            throw new JeusRuntimeException("Exception occurred", th);
        }

        try {
            EJBMethodPermission rsc = getIsIdenticalLRsc();
            try {
                EJBSecurity.checkEJBMethodPermission(rsc);
            } catch (ServiceException ex) {
                throw new JeusRuntimeException("Exception occurred", ex);
            } catch (jeus.security.base.SecurityException ex) {
                // On the local view a denial is logged and surfaces as EJBException instead of
                // RemoteException.
                if (logger.isLoggable(_1960_LEVEL)) {
                    logger.logp(_1960_LEVEL, "EJBStatelessSessionObjectImpl", 
                          "__isIdentical", _1960);
                }
                throw new EJBException(getLocalizedString(_1960));
            }

            // As on the remote view, any argument is identical once the permission check passes.
            return true;
        } finally {
            // Clears the context on both the success path and the exception paths.
            EJBSecurity.clearEJBSecurityContext();
        }
    }

    public Handle getRMIHandle() throws RemoteException { 
        // -1 stands for no instance key, the same value a stateful object holds before
        // setInstanceKey.
        return new RMIHandleImpl(this, -1); 
    }

    public Handle getIIOPHandle() throws RemoteException { 
        return new IIOPHandleImpl(getIIOPStub(), -1); 
    }

}
