/*
 * Binds a remote session object to a session container and a session ID, forwards foreign business
 * calls into that container, and decides whether another EJBObject reference names the same
 * object. _activate prepares a pooled object for a session, and _deactivate marks it removed,
 * clears its ID and unexports it. _invoke and remove call checkState before touching the
 * container. isIdentical sets an EJB security context and checks the method permission before
 * comparing references, and its finally block clears that context.
 */
package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Arrays;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.RemoveException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.container3.ExceptionMapper;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB1;

import org.omg.PortableServer.POA;

public abstract class EJBSessionObjectBase extends EJBObjectBase implements EJBSessionIfObject {
	/**
	 * Shadows the superclass container with the session-specific type. _setContainer keeps both in
	 * step, so set it only through that method.
	 */
	public transient SessionContainer container;
	protected String sessionID;
	/**
	 * Non-negative hash of the session ID. The 0x7FFFFFFF mask clears the sign bit, so a hashCode
	 * of -5 (0xFFFFFFFB) becomes 2147483643. A null ID leaves the previous hash in place.
	 */
	protected int hash;

    protected EJBSessionObjectBase() {}

	public SessionContainer _getContainer() {
		return container;
	}
	public void _setContainer(SessionContainer container) {
        super._setContainer(container);
		this.container = container;
	}

    public String _getSessionID() {
        return sessionID;
    }

    public void _setSessionID(String sessionID) {
        this.sessionID = sessionID;
        if (sessionID != null) {
            // Computed only for a non-null ID, so deactivation does not reset the hash.
            this.hash = sessionID.hashCode() & 0x7FFFFFFF;
        }
    }

    /**
     * The assert checks its condition only when assertions are enabled. Clearing the removed flag
     * and the transaction makes a reused object start with no leftover state.
     */
    public void _activate(SessionContainer container, String sessionID) {
        assert container != null && sessionID != null;
        _setContainer(container);
        resetIsInvoking();
        _setSessionID(sessionID);
        setIsRemoved(false);
        setTransaction(null);
    }

    public void _deactivate() {
        // The removed flag is set first, so a later _invoke fails with NoSuchObjectException
        // instead of reaching the container with a null session ID.
        setIsRemoved(true);
        _setSessionID(null);
        unexport();
    }

	//-----------------------
	// For foreign invocation
	//-----------------------
    public Object _invoke(InvocationRequest inv) throws Exception {
        checkState();

        if (isRemoved()) {
            throw new NoSuchObjectException("Unexported object.");
        }

        // Marks the request as a Remote business-method call with this object as the caller before
        // the container dispatches it.
        inv.setType(InvocationType.BUSINESS_METHOD);
        inv.setCaller(this);
        inv.setMethodInterfaceType(MethodInterfaceType.Remote);

        try {
            try {
                return container.invoke(inv);
            } catch (EJBException ex) {
                // An EJBException becomes a RemoteException for remote clients. Every other
                // exception passes through unchanged.
                throw new RemoteException("An exception from a remote EJB.", ex);
            } catch (Exception ex) {
                throw ex;
            }
        } finally {
        }
    }
    //-----------------------
	// EJBObject Interfaces
	//-----------------------
	public Object getPrimaryKey() throws RemoteException {
        // Always throws, because this object exposes no primary key.
        throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1906));
    }

	public void remove() throws RemoveException, RemoteException {
        checkState();
		try {
			container.removeObject(this);
		} catch (RemoveException ex) {
			throw ex;
		} catch (Exception ex) {
			throw ExceptionMapper.mapToRemoteException(ex);
		} finally {
		}
	}

    public boolean isIdentical(EJBObject ejbObj) throws RemoteException {
        checkState();
        try {
            // Passes the bean from the context when one exists, with ejbObj as the only argument.
            // If setup fails, a JeusRuntimeException is thrown before the try whose finally clears
            // the context.
            EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(),
                    context == null ? null : context == null ? null : context.getBean(), new Object[] { ejbObj }, null);
        } catch (Throwable ex) {
            throw new JeusRuntimeException("Exception occurred.", ex);
        }
        try {
            EJBMethodPermission rsc = getIsIdenticalRRsc();
            try {
                // A denied permission is logged and turned into a RemoteException. A service
                // failure becomes a runtime exception.
                EJBSecurity.checkEJBMethodPermission(rsc);
            } catch (ServiceException e) {
                throw new JeusRuntimeException("Exception occurred.", e);
            } catch (jeus.security.base.SecurityException e) {
                if (logger.isLoggable(JeusMessage_EJB1._1955_LEVEL))
                    logger.logp(JeusMessage_EJB1._1955_LEVEL, "EJBStatelessSessionObjectImpl", "isIdentical",
                            JeusMessage_EJB1._1955);
                throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1955));
            }

            // The checks run from cheapest to costliest: same reference; RMI stubs by remote
            // reference; another in-VM object only when it is the same instance; then ORB stubs by
            // equals when there is no POA, or by POA object ID bytes when there is one.
            if (ejbObj == this)
                return true;
            if (ejbObj instanceof RemoteStub) {
                RemoteRef ref = ((RemoteStub) ejbObj).getRef();
                return ((RemoteStub) this.getRMIStub()).getRef().remoteEquals(ref);
            }
            if (ejbObj instanceof EJBSessionObjectBase)
                return (ejbObj == this);
            // Stub from ORB
            if (container.ejbPOA == null)
                return ejbObj.equals(this.getIIOPStub());
            else {
                byte[] id1, id2;
                try {
                    id1 = ((POA) container.ejbPOA).reference_to_id((org.omg.CORBA.Object) ejbObj);
                    id2 = ((POA) container.ejbPOA).reference_to_id((org.omg.CORBA.Object) this.getIIOPStub());
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_EJB1._1915_LEVEL))
                        logger.logp(JeusMessage_EJB1._1915_LEVEL, "EJBStatefulSessionObjectImpl", "isIdentical",
                                JeusMessage_EJB1._1915, ejbObj);
                    return false;
                }
                return Arrays.equals(id1, id2);
            }
        } finally {
            // Runs on every path after the security context was set, including the early returns.
            EJBSecurity.clearEJBSecurityContext();
        }
    }
}
