/*
 * Base class for the remote EJB object of a session or entity bean. It holds the container, the
 * context and the paired local object, and it serializes itself as its RMI stub. getEJBHome and
 * getHandle follow the same steps: checkState, set an EJB security context for the container's
 * policy, and check the subclass-supplied permission. They then choose the IIOP or RMI form, using
 * it only when the container exports IIOP and the current call is IIOP, and clear the security
 * context in finally. Subclasses supply the permissions, the type code and the two handle
 * factories.
 */
package jeus.ejb.baseimpl;

import java.io.ObjectStreamException;
import java.io.WriteAbortedException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.container3.SessionEntityContainer;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB1;

/**
 * EJB object base to manage object
 */

abstract public class EJBObjectBase
        extends AbstractEJBObject
        implements EJBIfObject {

    public static final String classname = EJBObjectBase.class.getName();

    /**
     * Transient, and assigned only through _setContainer. getEJBHome and getHandle dereference it,
     * so they need _setContainer to have run first.
     */
    public transient SessionEntityContainer container;
    transient EJBContextImpl context;
    // Reference to the EJBLocalObjectImpl
    public transient EJBLocalObjectBase localObjectImpl;

    protected EJBObjectBase() {}
    public EJBLocalObjectBase getEJBLocalObjectImpl () { return localObjectImpl; }

    abstract Handle getRMIHandle()
            throws RemoteException;

    abstract Handle getIIOPHandle()
            throws RemoteException;

    /**
     * replace this object with its RMI stub on serialization
     */
    public Object writeReplace()
            throws ObjectStreamException {

        try {
            // getRMIStub is inherited. Any exception it throws is wrapped in
            // WriteAbortedException, an ObjectStreamException subtype, so it fits this method's
            // throws clause.
            return getRMIStub();
        } catch (Exception ex) {

            if (logger.isLoggable(JeusMessage_EJB1._1779_LEVEL))
                logger.logp(JeusMessage_EJB1._1779_LEVEL,
                        "EJBObjectImpl", "writeReplace", JeusMessage_EJB1._1779, ex);

            throw new WriteAbortedException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1779), ex);
        }
    }

    /**
     * Sets both the superclass copy and this field. con must be non-null and have bean info, or
     * reading useJeusRmi fails with a NullPointerException.
     */
    public void _setContainer (SessionEntityContainer con) {
        super._setContainer(con);
        container = con;

        useJeusRmi = container.getBeanInfo().useJeusRmi();
    }

    public SessionEntityContainer _getContainer () {
        return container;
    }

    public EJBHome getEJBHome ()
            throws RemoteException {

        checkState();

        try {
            // This call runs before the try whose finally clears the context. If setting fails, a
            // JeusRuntimeException is thrown and the clear step is never reached.
            EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, empty_objects, null);
        } catch (Throwable e) {
            throw new JeusRuntimeException("Exception occurred while setting EJBSecurityContext.", e);
        }
        try {
            // check method permission
            EJBMethodPermission rsc = getGetEJBHomeRsc();

            // if exception is thrown, going directly to the catch statement
            EJBSecurity.checkEJBMethodPermission(rsc);

            // The permission check has already passed at this point. A denied check jumps to the
            // SecurityException handler, which rethrows a RemoteException without the cause.
            EJBHomeBase home = (EJBHomeBase) container.getEJBHome();

            try {
                // The IIOP stub is returned only when the container exports IIOP and the current
                // call arrived over IIOP. Otherwise the home object itself is returned.
                if (container.exportIIOP && SessionEntityContainer.isIIOP()) {
                    // if getting IIOPStub fails, RuntimeException is thrown.
                    return home.getIIOPStub();
                }
                return home;
            } catch (RuntimeException ex) {

                // Only RuntimeExceptions from getIIOPStub or the return path reach here. They are
                // logged and rethrown as RemoteException with the cause kept.
                if (logger.isLoggable(JeusMessage_EJB1._1792_LEVEL))
                    logger.logp(JeusMessage_EJB1._1792_LEVEL,
                            "EJBObjectImpl", "getEJBHome", JeusMessage_EJB1._1792, ex);

                throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1792), ex);
            }

        } catch (jeus.security.base.SecurityException e) {

            if (logger.isLoggable(JeusMessage_EJB1._1793_LEVEL))
                logger.logp(JeusMessage_EJB1._1793_LEVEL,
                        "EJBObjectImpl", "getEJBHome", JeusMessage_EJB1._1793);

            throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1793));
        } catch (ServiceException e) {
            throw new JeusRuntimeException("Exception occurred.", e);
        } finally {
            // Runs on every exit from the guarded block, including the permission failure and the
            // ServiceException paths.
            EJBSecurity.clearEJBSecurityContext();
        }
    }

    public final Handle getHandle ()
            throws RemoteException {

        checkState();

        try {
            // Same sequence as getEJBHome, but it passes EJBServerUtils.null_objects where
            // getEJBHome passes empty_objects.
            EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, EJBServerUtils.null_objects, null);
        } catch (Throwable e) {
            throw new JeusRuntimeException("Exception occurred while setting EJBSecurityContext.", e);
        }
        try {
            // check method permission
            EJBMethodPermission rsc = getGetHandleRsc();

            // if exception is thrown, going directly to the catch statement
            EJBSecurity.checkEJBMethodPermission(rsc);

            try {
                if (container.exportIIOP && SessionEntityContainer.isIIOP()) {
                    return getIIOPHandle();
                }
                return getRMIHandle();
            } catch (RemoteException ex) {

                if (logger.isLoggable(JeusMessage_EJB1._1820_LEVEL))
                    logger.logp(JeusMessage_EJB1._1820_LEVEL,
                            "EJBObjectImpl", "getHandle", JeusMessage_EJB1._1820, ex);

                // Unlike getEJBHome's handler, the localized message here has the nested
                // exception's text appended, and the cause is also kept.
                throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1820) + ex, ex);
            }

        } catch (jeus.security.base.SecurityException e) {

            if (logger.isLoggable(JeusMessage_EJB1._1821_LEVEL))
                logger.logp(JeusMessage_EJB1._1821_LEVEL,
                        "EJBObjectImpl", "getHandle", JeusMessage_EJB1._1821);

            throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1821));
        } catch (ServiceException e) {
            throw new JeusRuntimeException("Exception occurred.", e);
        } finally {
            EJBSecurity.clearEJBSecurityContext();
        }
    }

    /**
     * Writes the inherited isRemoved flag directly, with no state check or security context.
     */
    public final void setIsRemoved (boolean b) {
        isRemoved = b;
    }

    /**
     * Get the type of implementation.
     *
     * @return EJBOBJECT
     */
    @Override
    public EJBIfObjectType _getIfObjectType () {
        return EJBIfObjectType.EJBOBJECT;
    }

    /**
     * Get the type of this object
     *
     * @return type code
     */
    public abstract int __jeus_getType ();

    /**
     * Method used in checking security rule
     *
     * @return permission for getEJBHome() method
     */
    abstract public EJBMethodPermission getGetEJBHomeRsc ();

    /**
     * Method used in checking security rule
     *
     * @return permission for getHandle() method
     */
    abstract public EJBMethodPermission getGetHandleRsc ();

    /**
     * Method used in checking security rule
     *
     * @return permission for isIdenticalR() method
     */
    abstract public EJBMethodPermission getIsIdenticalRRsc ();

    /**
     * Method used in checking security rule
     *
     * @return permission for getPrimaryKeyR() method
     */
    abstract public EJBMethodPermission getGetPrimaryKeyRRsc ();


    /**
     * Returns the IIOP object implementation.
     */
    public Object getIIOPObjectImpl () {
        // Returns the inherited iiopObj unchanged.
        return iiopObj;
    }
}
