/*
 * Handles the EJBObject, EJBLocalObject and home methods of a session bean in the container rather
 * than in the bean. invoke picks remove, getEJBMetaData, getHomeHandle, getEJBHome or getHandle by
 * method name alone, and the SessionContainer given at construction serves each one. Thrown system
 * exceptions go through ExceptionMapper, and any other method name ends in a RuntimeException.
 */
package jeus.ejb.container3;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.NoSuchEJBException;

import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.bean.objectbase.RMIHandleImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.properties.JeusServerProperties;

public class EJBObjectInterceptor implements Interceptor {
	protected SessionContainer container;
	protected SessionBeanInfo beanInfo;
	protected boolean isStateful;
	
	public EJBObjectInterceptor(SessionContainer container) {
		this.container = container;
		this.beanInfo = (SessionBeanInfo) container.getBeanInfo();
		this.isStateful = container.isStateful();
	}
	
	public String getName() {
		return "EJBObject/EJBLocalObject and EJBHome method interceptor";
	}
	
	public Object invoke(Invocation invocation) throws Exception {
		// Thread.interrupted() also clears the interrupt flag. The check runs only when the server
		// property enables it.
		if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && Thread.interrupted())
			throw new EJBException("The current thread has been interrupted.");
		
		String beanMethod = invocation.getMethod().getName();
		try {
			// NoSuchEJBException is unchecked, so the catch below maps it, and a remote caller
			// gets NoSuchObjectException unless the module declares it an application exception.
			if (invocation.isDeactive()) {
				throw new NoSuchEJBException("Unexported object");
			}
				
			// The remove overloads are told apart by parameter count, and the one-parameter form
			// takes a Handle. With two or more parameters, nothing is removed and null is
			// returned.
			if (beanMethod.equals("remove")) {
				Class[] paramTypes = invocation.getMethod().getParameterTypes();
				if (paramTypes.length == 0) {
					Object[] params = invocation.getParameters();
					container.removeObject((EJBIfObject) params[0]);
					return null;
				}
				if (paramTypes.length == 1) {
					Object[] params = invocation.getParameters();
					container.removeObjectWithHandle((Handle) params[0]);
				}
				return null;
			} else if (beanMethod.equals("getEJBMetaData")) {
				return container.getEJBMetaData();
			}else if (beanMethod.equals("getHomeHandle")) {
				return container.getHomeHandle();
			} else if (beanMethod.equals("getEJBHome")) {
				return container.getEJBHome();
			}else if (beanMethod.equals("getHandle")) {
				EJBObjectHandler object = (EJBObjectHandler) invocation.getCaller();
				
				return new RMIHandleImpl((EJBObject) object.getClientProxy(true),
						object._getSessionID(), container.getHomeHandle(), true);
			}
		} catch (Exception e) {
			// Declared application exceptions reach the client unchanged. Other unchecked or
			// remote exceptions are mapped for the caller's interface kind, and checked exceptions
			// are rethrown as they are.
			if (e instanceof RuntimeException || e instanceof RemoteException) {
				Class appExcepClass = e.getClass();
				if (beanInfo.getModuleInfo().isAppException(appExcepClass, true)) {
					throw e;
				}
				throw ExceptionMapper.mapSystemException(invocation, e);
			}
			throw e;
		}
		
		throw new RuntimeException("Unexpected method: " + beanMethod);
	}
}
