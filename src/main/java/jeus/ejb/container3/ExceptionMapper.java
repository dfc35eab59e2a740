/*
 * Turns a container system exception into the form a given caller expects, working only through
 * static methods with no shared state. mapSystemException first decides the caller kind from the
 * web services provider, the caller's own EJBIfObject type, or the invocation's method interface
 * type. It then delegates to mapToRemoteException or mapToLocalException, or handles a business
 * interface inline. Under IIOP it converts the remote result once more into a CORBA system
 * exception.
 */
package jeus.ejb.container3;

import java.rmi.AccessException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.AccessLocalException;
import javax.ejb.ConcurrentAccessException;
import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;
import javax.ejb.EJBTransactionRequiredException;
import javax.ejb.EJBTransactionRolledbackException;
import javax.ejb.NoSuchEJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.interceptor.Invocation;
import jeus.webservices.spi.EWSProvider;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.TRANSACTION_REQUIRED;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;

/**
 * Maps exceptions thrown from the EJB container so they can be
 * thrown to the requester.
 * <p>
 * For RMI, system exceptions are mapped to one of RemoteException,
 * NoSuchObjectException, AccessException, MarshalException, or a CORBA system
 * exception if IIOP is used.
 * <p>
 * For local objects, system exceptions are mapped to EJBException or one
 * of its subclasses.
 *
 */
public class ExceptionMapper {

	/**
	 * Maps system exceptions.
	 */
	public static Exception mapSystemException(Invocation invocation, Exception e) {
		// Precondition: callers filter first, as EJBObjectInterceptor does, so checked application
		// exceptions never arrive here.
		assert (e instanceof RemoteException || e instanceof RuntimeException);
		
		Object ifObject = invocation.getCaller();
		EJBIfObjectType type;
		EWSProvider provider = EWSProvider.getProvider();
		// The service endpoint test comes first, so an endpoint caller is always mapped as remote.
		// A null provider means no web services provider is present, and the test is skipped.
		if(provider != null && provider.isServiceEndpoint(ifObject)){
			type = EJBIfObjectType.SERVICE_ENDPOINT;
		} else if (ifObject instanceof EJBIfObject) {
			type = ((EJBIfObject) ifObject)._getIfObjectType();
		} else {
			// With no EJBIfObject caller, Home and Remote invocations count as remote, and every
			// other interface type counts as local.
			if (invocation.getMethodInterfaceType() == MethodInterfaceType.Home
					|| invocation.getMethodInterfaceType() == MethodInterfaceType.Remote)
				type = EJBIfObjectType.EJBOBJECT;
			else {
				type = EJBIfObjectType.EJBLOCALOBJECT;
			}
		}
		
		switch (type) {
		case EJBOBJECT:
		case SERVICE_ENDPOINT:
		case EJBOBJECTHANDLER:
			e = mapToRemoteException(e);
			// Each RemoteException subtype here becomes its CORBA counterpart, marked
			// COMPLETED_MAYBE. For example, NoSuchEJBException becomes NoSuchObjectException and
			// then OBJECT_NOT_EXIST, and an unmatched RemoteException is returned as is.
			if (AbstractContainer.isIIOP()) {
				if (e instanceof NoSuchObjectException)
					return new OBJECT_NOT_EXIST(9998, CompletionStatus.COMPLETED_MAYBE);
				if (e instanceof AccessException)
					return new NO_PERMISSION(9998, CompletionStatus.COMPLETED_MAYBE);
				if (e instanceof MarshalException)
					return new MARSHAL(9998, CompletionStatus.COMPLETED_MAYBE);
				if (e instanceof TransactionRolledbackException)
					return new TRANSACTION_ROLLEDBACK(9998, CompletionStatus.COMPLETED_MAYBE);
				if (e instanceof TransactionRequiredException)
					return new TRANSACTION_REQUIRED(9998, CompletionStatus.COMPLETED_MAYBE);
				if (e instanceof InvalidTransactionException)
					return new INVALID_TRANSACTION(9998, CompletionStatus.COMPLETED_MAYBE);
			}
			return e;
			
		case EJBLOCALOBJECT:
		case EJBLOCALOBJECTHANDLER:
			return mapToLocalException(e);

		case BUSINESSOBJECT:
			Class interfaze = invocation.getInvokedInterface();
			// A business interface counts as remote only when it extends java.rmi.Remote.
			boolean isRemote = Remote.class.isAssignableFrom(interfaze);
			if (isRemote) {
				return mapToRemoteException(e);
			}
			
			// Local interface
			if(e instanceof TransactionRequiredLocalException){
				// Old-style local transaction exceptions are replaced by their EJB 3 equivalents,
				// and the original is kept as the cause.
				Exception newex = new EJBTransactionRequiredException();
				newex.initCause(e);
				return newex;
			}
			
			if(e instanceof TransactionRolledbackLocalException){
				Exception newex = new EJBTransactionRolledbackException();
				newex.initCause(e);
				return newex;
			}
			
			if(e instanceof RemoteException){
				return new EJBException(e);
			}
			
			// Any other runtime exception reaches a local business caller unchanged.
			return e;

		default:
			return e;
		}
	}
	
	/**
	 * A RemoteException is returned as is. For types whose constructor takes only a message, the
	 * original is stored in the public detail field instead. ConcurrentAccessException keeps only
	 * its message, and anything unmatched becomes a RemoteException with the original as its
	 * cause.
	 */
	public static RemoteException mapToRemoteException(Exception e) {
		if (e instanceof RemoteException) {
			return (RemoteException) e;
		}
		
		RemoteException ret = null;
		if (e instanceof NoSuchEJBException) {
			ret = new NoSuchObjectException(e.getMessage());
			((NoSuchObjectException) ret).detail = e;
			
		} else if (e instanceof EJBAccessException) {
			ret = new AccessException(e.getMessage(), e);
		} else if(e instanceof TransactionRequiredLocalException){
			ret = new TransactionRequiredException(e.getMessage());
			((TransactionRequiredException) ret).detail = e;
		} else if(e instanceof TransactionRolledbackLocalException){
			ret = new TransactionRolledbackException(e.getMessage());
			((TransactionRolledbackException) ret).detail = e;
		} else if(e instanceof ConcurrentAccessException){
			ret = new RemoteException(e.getMessage());
		} else {
			ret = new RemoteException(e.getMessage(), e);
		}
		
		return ret;
	}
	
	/**
	 * Order matters here. NoSuchEJBException, EJBAccessException and ConcurrentAccessException are
	 * EJBException subclasses, so they are tested before the branch that passes other
	 * EJBExceptions through unchanged. For example, an IllegalStateException becomes
	 * EJBException(message, cause).
	 */
	public static EJBException mapToLocalException(Exception e) {
		EJBException ex = null;
		if (e instanceof NoSuchEJBException) {
			ex = new NoSuchObjectLocalException(e.getMessage());
		} else if (e instanceof EJBAccessException) {
			ex = new AccessLocalException(e.getMessage(), e);
		} else if (e instanceof ConcurrentAccessException) {
			ex = new EJBException(e.getMessage());
		} else if (e instanceof NoSuchObjectException) {
			NoSuchObjectException ex1 = (NoSuchObjectException) e;
			// A NoSuchObjectException made by mapToRemoteException carries the original in detail,
			// and that original becomes the cause here. Otherwise the remote exception itself is
			// the cause.
			if (ex1.detail instanceof Exception) {
				ex = new NoSuchObjectLocalException("", (Exception) ex1.detail);
			} else {
				ex = new NoSuchObjectLocalException("", ex1);
			}
		} else if(e instanceof EJBException){
			ex = (EJBException)e;
		} else {
			ex = new EJBException(e.getMessage(), e);
		}
		
		return ex;
	}
}
