/*
 * Abstract base for the remote home of session and entity beans, holding the container as a
 * SessionEntityContainer. Create and find calls go to the container after checkState; creation
 * returns the IIOP stub when the server runs IIOP. Metadata and home-handle requests set a
 * temporary security context, check an EJBMethodPermission and clear the context in a finally
 * block. When serialized, the home is replaced by its RMI stub.
 */
package jeus.ejb.baseimpl;

import java.io.ObjectStreamException;
import java.io.WriteAbortedException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container3.ExceptionMapper;
import jeus.ejb.container3.SessionEntityContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB1;

public abstract class EJBHomeBase extends AbstractEJBHome {
    public static String classname = EJBHomeBase.class.getName();

    // This class contains a container reference to avoid CAST, having an
    // container reference of specific type.
    public transient SessionEntityContainer container;

    protected boolean isLocal;
    private transient EJBHomeBase remoteEJBHome;
    private transient EJBLocalHomeBase localHomeImpl;

    protected EJBHomeBase() {
    }

    /**
     * The container builds an EJBOBJECT-type object for the given create method and arguments.
     * Under IIOP the client receives its stub rather than the object itself.
     */
    protected EJBObject _create(Method createMethod, Object[] args) throws Exception {
        checkState();
        EJBIfObject ifObject = container.createObject(EJBIfObjectType.EJBOBJECT, createMethod, args);
        EJBObjectBase ejbObject = (EJBObjectBase) ifObject;
        if (AbstractContainer.isIIOP()) {
            return ejbObject.getIIOPStub();
        } else {
            return ejbObject;
        }
    }

    /**
     * Casts the container to StatefulSessionContainer, so this works only for homes of stateful
     * session beans.
     */
    public final EJBObject _findByInstanceKey(String sesID) throws RemoteException {
        checkState();
        return (EJBObject) ((StatefulSessionContainer) container).findByInstanceKey(EJBIfObjectType.EJBOBJECT, sesID);
    }

    /**
     * Serialization writes the RMI stub in place of the home. Any failure is logged and thrown as
     * WriteAbortedException, so the stream write aborts.
     */
    public Object writeReplace() throws ObjectStreamException {
        try {
            return getRMIStub();
        } catch (Exception t) {
            if (logger.isLoggable(JeusMessage_EJB1._1567_LEVEL))
                logger.logp(JeusMessage_EJB1._1567_LEVEL, "EJBHomeImpl", "writeReplace",
                        JeusMessage_EJB1._1567, t);
            throw new WriteAbortedException(ErrorMsgManager
                    .getLocalizedString(JeusMessage_EJB1._1567), t);
        }
    }

    /**
     * Sets the superclass's container and the typed field here, and reads the useJeusRmi flag from
     * the bean info. It must run before any other method, since they all dereference container.
     */
    public void _setContainer(SessionEntityContainer con) {
        super._setContainer(con);
        container = con;
        useJeusRmi = container.getBeanInfo().useJeusRmi();
    }

    public SessionEntityContainer _getContainer() {
        return container;
    }

    
    @Override
    public EJBMetaData getEJBMetaData() throws RemoteException {
        checkState();
        
        try {
            EJBSecurity.setEJBSecurityContext(
                    container.getSecurityPolicyID(),
                    null, null_objects, null);
        } catch(Throwable e) {
            throw new JeusRuntimeException(
                "An exception occurred while setting EJBSecurityContext.", e);
        }
        
        try {
            EJBMethodPermission rsc = getGetEJBMetaDataRsc(); 
            try {
                EJBSecurity.checkEJBMethodPermission(rsc);
            } catch(ServiceException e) {
                throw new JeusRuntimeException("an exception occurred.", e);
            } catch(jeus.security.base.SecurityException e) {
                if (logger.isLoggable(JeusMessage_EJB1._1588_LEVEL))
                    logger.logp(JeusMessage_EJB1._1588_LEVEL, "EJBHomeImpl", "getEJBMetaData",
                            JeusMessage_EJB1._1588);
                throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1588));
            }
            
            EJBMetaData data = container.getEJBMetaData();
    
            return data;
        } finally {
            EJBSecurity.clearEJBSecurityContext();
        }
    }

    /**
     * Same set, check and clear sequence as getEJBMetaData, guarded by the home-handle permission
     * instead.
     */
    public final HomeHandle getHomeHandle() throws RemoteException {
        checkState();
        
        try {
            EJBSecurity.setEJBSecurityContext(
                    container.getSecurityPolicyID(),
                    null, EJBServerUtils.null_objects, null);
        } catch(Throwable e) {
            throw new JeusRuntimeException(
                "An exception occurred while setting EJBSecurityContext.", e);
        }
        
        try {
            EJBMethodPermission rsc = getGetHomeHandleRsc(); 
            
            try {
                EJBSecurity.checkEJBMethodPermission(rsc);
            } catch(ServiceException e) {
                throw new JeusRuntimeException("an exception occurred.", e);
            } catch(jeus.security.base.SecurityException e) {
                if (logger.isLoggable(JeusMessage_EJB1._1594_LEVEL))
                    logger.logp(JeusMessage_EJB1._1594_LEVEL, "EJBHomeImpl",
                            "getHomeHandle", JeusMessage_EJB1._1594);
                throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1594));
            }
            
            HomeHandle handle = container.getHomeHandle();
            return handle;
        } finally {
            EJBSecurity.clearEJBSecurityContext();
        }
    }

    /**
     * Removal by primary key is always refused after the state check.
     */
    public void __remove(Object primaryKey) throws RemoveException, RemoteException {
        checkState();
        throw new RemoveException("Not allowed.");
    }

    public void remove(Object primaryKey) throws RemoveException, RemoteException {
        checkState();
        throw new RemoveException("Not allowed.");
    }

    /**
     * RemoveException passes through unchanged, and any other failure is converted by
     * ExceptionMapper into a RemoteException for the remote client.
     */
    public void remove(Handle handle) throws RemoveException, RemoteException {
        checkState();
        try {            
            container.removeObjectWithHandle(handle);
        } catch (RemoveException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionMapper.mapToRemoteException(ex);
        }
    }

    public Collection findWithInstantQL(String ejbQL) throws FinderException, RemoteException {
        return null;
    }

    public Collection __findWithInstantQL(String ejbQL) throws FinderException, RemoteException {
        return null;
    }

}
