/*
 * Abstract base for the per-bean context that the container hands to an EJB: it holds the bean
 * instance, its interceptor instances, the owning container and the lifecycle state, and answers
 * the standard context calls. Caller identity and role checks go through EJBSecurity, rollback
 * calls go to the current transaction manager, and lookups go through JNDI. Most public operations
 * first call checkOperationsAllowed with an operation code before doing any work. Custom
 * serialization writes the bean and interceptors through SerializableWrapper and leaves the
 * container, user transaction, state and timer service to be supplied again after reading.
 */
package jeus.ejb.baseimpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Identity;
import java.security.Principal;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.TimerService;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.jacc.EJBRoleRefPermission;
import javax.transaction.UserTransaction;

import jeus.ejb.BeanContainer;
import jeus.ejb.BeanContext;
import jeus.ejb.BeanState;
import jeus.ejb.EJBLoggers;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.interceptor.InvocationContextImpl;
import jeus.ejb.io.SerializableWrapper;
import jeus.ejb.timer.TimerServiceImpl;
import jeus.security.container.ejb.EJBSecurity;
import jeus.security.IdentityImpl;
import jeus.transaction.TxHelper;
import jeus.util.ExecutionContext;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB0;

public abstract class EJBContextImpl implements BeanContext, Serializable {
	private static final long serialVersionUID = -4191890554388819186L;

	protected static final JeusLogger logger = EJBLoggers.logger;
	/**
	 * Shared empty argument array, passed to setEJBSecurityContext when a call carries no method
	 * arguments.
	 */
	static final Object[] null_objects=new Object[0];
	
	/**
	 * Not transient, so it is written by defaultWriteObject. It supplies the bean name for
	 * EJBRoleRefPermission in isCallerInRole.
	 */
	protected String ejbName;
	
	/**
	 * Transient because writeObject writes it separately inside a SerializableWrapper.
	 */
	protected transient Object beanInstance;
	protected transient Object[] interceptorInstances;
	protected transient BeanContainer container;
	protected transient UserTransaction usertx;

	/**
	 * Starts as NOT_READY but is transient and not restored by readObject, so it is null after
	 * deserialization until setStatus is called.
	 */
	protected transient BeanState state;

	/**
	 * Volatile and created lazily by getTimerServiceImpl on first use.
	 */
	private transient volatile TimerServiceImpl timerServiceImpl;
	
	/**
	 * Leaves container and ejbName null, so setContainer must be called before any method that
	 * dereferences the container.
	 */
	public EJBContextImpl() {
		state = BeanState.NOT_READY;
	}
	
	protected EJBContextImpl(BeanContainer container) {
		state = BeanState.NOT_READY;
		this.container = container;
		ejbName = container.getBeanName();
	}

	public BeanContainer getContainer() { return container; }
	public void setContainer(BeanContainer con) { container = con; }
	public Object getBean() { return beanInstance; }
	public void setBean(Object bean) { this.beanInstance = bean; }

	public Object[] getInterceptorInstances() { return interceptorInstances; }
	public void setInterceptorInstances(Object[] interceptorInstances) { this.interceptorInstances = interceptorInstances; }

	public BeanState getStatus() { return state; }
	public void setStatus(BeanState status) { state = status; }
	/**
	 * Only the lifecycle state is reset; the bean, interceptors and cached transaction are kept.
	 */
	public void reset() { state = BeanState.NOT_READY; }


	
	/**
	 * Unlike getCallerPrincipal there is no operation check here. The exception for a null
	 * principal is itself caught by the Throwable handler, so the caller sees the message for code
	 * 1008 with that exception as its cause.
	 */
	public Identity getCallerIdentity() {
		try {
			Principal p=EJBSecurity.getEJBCallerPrincipal();
			if (p == null) {
				throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1006));
			} else {
				return new IdentityImpl(p.getName());
			}
		}
		catch (Throwable ex) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1008) + ex, ex);
		}
	}

	/**
	 * Returns whatever EJBSecurity reports, which may be null. Only exceptions are logged and
	 * wrapped in EJBException.
	 */
	public Principal getCallerPrincipal() {
		checkOperationsAllowed(1003);
		try {
			Principal principal = EJBSecurity.getEJBCallerPrincipal();
			return principal;
		}
		catch (Exception ex) {
			logger.log(JeusMessage_EJB0._1011_LEVEL, JeusMessage_EJB0._1011, ex);
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1011), ex);
		}
	}

	/**
	 * Throws IllegalStateException when the container has no remote home, for example a bean
	 * exposed only locally.
	 */
	public EJBHome getEJBHome() {
		EJBHome home = container.getEJBHome();
		if (home == null) {
			logger.log(JeusMessage_EJB0._1013_LEVEL, JeusMessage_EJB0._1013);
			throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1013));
		}
		return home;
	}

	public EJBLocalHome getEJBLocalHome() {
		EJBLocalHome localHome = container.getEJBLocalHome();
		if (localHome == null) {
			logger.log(JeusMessage_EJB0._1016_LEVEL, JeusMessage_EJB0._1016);
			throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1016));
		}
		return localHome;
	}

	/**
	 * Always throws; environment access is not supported through this context.
	 */
	public Properties getEnvironment() {
		throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1018));
	}

	public final boolean getRollbackOnly() throws IllegalStateException {
		checkOperationsAllowed(1007);
		return TxHelper.getTransactionManager().getRollbackOnly();
	}

	public final void setRollbackOnly() throws IllegalStateException {
		checkOperationsAllowed(1006);
		try {
			TxHelper.getTransactionManager().setRollbackOnly();
		}
		catch (IllegalStateException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.log(JeusMessage_EJB0._1031_LEVEL, JeusMessage_EJB0._1031, ex);
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1031), ex);
		}
		logger.log(JeusMessage_EJB0._1032_LEVEL, JeusMessage_EJB0._1032);
	}

	public UserTransaction getUserTransaction() throws IllegalStateException {
		checkOperationsAllowed(1005);
		// The first allowed call fetches the user transaction from EJBServerUtils, and later calls
		// reuse the cached one. It is transient, so it is fetched again after deserialization.
		if (usertx == null) {
			usertx = EJBServerUtils.getEJBUserTransaction();
		}

		return usertx;
	}

	public boolean isCallerInRole(Identity identity) {
		return isCallerInRole(identity.getName());
	}

	/**
	 * A security context is built from the bean instance with no arguments. If that fails, the
	 * method returns false without checking any role. Otherwise the permission check runs, and its
	 * outcome is turned into a boolean.
	 */
	public boolean isCallerInRole(String role) throws IllegalStateException {
		checkOperationsAllowed(1004);
		try {
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), beanInstance,  null_objects, null);
		} catch (Exception ex) {
			if (logger.isLoggable(JeusMessage_EJB0._1033_LEVEL))
				logger.log(JeusMessage_EJB0._1033_LEVEL, 
						JeusMessage_EJB0._1033);
			return false;
		}
		
		try {
			// a run-as bean checks the role of its run-as identity instead of the caller's
			if(container.getRunAsSubject() == null)
				EJBSecurity.checkEJBCallerInRole(new EJBRoleRefPermission(this.ejbName, role));
			else 
				EJBSecurity.checkEJBRunasCallerInRole(new EJBRoleRefPermission(this.ejbName, role));
			return true;
		} catch (jeus.security.base.SecurityException ex) {
			logger.log(JeusMessage_EJB0._1028_LEVEL, JeusMessage_EJB0._1028, role);
			return false;
		} catch (Exception ex) {
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1029, new Object[]{role}), ex);
		}finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}
	
    public TimerService getTimerService() throws IllegalStateException {
        checkOperationsAllowed(1008);
        return getTimerServiceImpl();
    }
    
   /**
    * No operation check, unlike getTimerService, so container code can obtain the service whatever
    * the bean's state.
    */
   public TimerService getTimerServiceImpl() {
        if(timerServiceImpl == null)
            timerServiceImpl = new TimerServiceImpl(this);
        return timerServiceImpl;
    }
    
    /**
     * A name without the java: prefix is made relative to the component environment, so "jdbc/ds"
     * becomes "java:comp/env/jdbc/ds", while "java:global/x" is used as given.
     */
    public Object lookup(String name) throws IllegalArgumentException {
        if(name == null)
            throw new IllegalArgumentException("The name is null.");
        if(name.equals(""))
            throw new IllegalArgumentException("The name is empty.");
        final String jndiName;
        if(name.startsWith("java:"))
            jndiName = name;
        else
            jndiName = "java:comp/env/" + name;
        InitialContext ctx = null;
        try {
            ctx = new InitialContext();
            Object obj = ctx.lookup(jndiName);
            ctx.close();
            return obj;
        } catch (NamingException ex) {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ignore) {
                }
            }
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

	protected String getCheckOperationsAllowedErrorMessage() {
		return "operation not allowed in EJB [" + state + "] state";
	}
	
	/**
	 * Writes ejbName by default, then the wrapped bean, then either null or an array of wrapped
	 * interceptors. readObject must read them in this same order.
	 */
	private void writeObject (java.io.ObjectOutputStream stream) throws java.io.IOException {
		stream.defaultWriteObject();
		SerializableWrapper beanWrapper = new SerializableWrapper (beanInstance);

		stream.writeObject (beanWrapper);
		
		if (interceptorInstances == null) {
			stream.writeObject (null);
		}
		else {
			Object[] interceptorWrappers = new Object[interceptorInstances.length];

			for (int i = 0; i < interceptorWrappers.length; i++) {
				interceptorWrappers[i] = new SerializableWrapper(interceptorInstances[i]);
			}
			stream.writeObject(interceptorWrappers);
		}
	}
	
	/**
	 * Mirrors writeObject. A null marker restores null interceptors; otherwise each wrapper is
	 * unwrapped into a new array of the same length.
	 */
	private void readObject(java.io.ObjectInputStream stream)  throws java.io.IOException, ClassNotFoundException {
		stream.defaultReadObject();
		
		SerializableWrapper beanWrapper = (SerializableWrapper) stream.readObject();
		beanInstance = beanWrapper.getObject();
		
		Object[] interceptorWrappers = (Object[])stream.readObject();
		if (interceptorWrappers == null) {
			interceptorInstances = null;
		}
		else {
			interceptorInstances = new Object[interceptorWrappers.length];
		
			for (int i = 0; i < interceptorWrappers.length; i++) {
				interceptorInstances[i] = ((SerializableWrapper) interceptorWrappers[i]).getObject();
			}
		}
	}
	
	public String toString() {
		return "EJBContextImpl:ejbName=" + ejbName + ",state=" + state; 
	}
	
    /**
     * Reads the invocation context stored under "ejbInvocationContextImpl" in the thread's
     * ExecutionContext. With no invocation active, it returns an immutable empty map.
     */
    public Map<String, Object> getContextData() {
    	ExecutionContext context = ExecutionContext.getExecutionContext();
    	// The assert runs only with assertions enabled. Otherwise a missing execution context
    	// fails with NullPointerException on the next line.
    	assert context != null;

    	InvocationContextImpl invContext = (InvocationContextImpl) context.get("ejbInvocationContextImpl");

    	if(invContext != null) {
    		return invContext.getContextData();
    	}
    	
		return Collections.EMPTY_MAP;
    }

}
