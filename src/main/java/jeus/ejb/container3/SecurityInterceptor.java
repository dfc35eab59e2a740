/*
 * Checks whether the caller may call the invoked bean method, then passes the call on, under the
 * container's run-as subject when it has one. The security context used for the check and the
 * run-as identity are each set and cleared around their own step, so neither stays on the thread
 * after this interceptor returns.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;

import javax.ejb.EJBAccessException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.security.base.Subject;
import jeus.security.container.ejb.EJBSecurity;

/**
 * Checks the caller's permission to call the bean method, then runs the call with the bean's
 * run-as identity, if it has one.
 */
public class SecurityInterceptor implements Interceptor {
	private final BaseBeanContainer container;

	public SecurityInterceptor(BaseBeanContainer container) {
		this.container = container;
	}

	public String getName() {
		return "Security Interceptor";
	}

	public Object invoke(Invocation invocation) throws Exception {
		Method method = invocation.getMethod();
		Object bean = invocation.getEJBContext() == null ? null : invocation.getEJBContext().getBean();
		// The context set here is cleared in the finally block below, before the call moves on.
		EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), bean, invocation.getParameters(), null);
		try {
			// No check when the invocation names no method or the container is not access
			// controlled.
			if (method != null && container.isAccessControlled()) {
				MethodInterfaceType intf = invocation.getMethodInterfaceType();
				String intfName = intf == null ? null : intf.name();
				try {
					EJBSecurity.checkEJBMethodPermission(new EJBMethodPermission(container.getBeanName(), intfName, method));
				} catch (jeus.security.base.SecurityException e) {
					// The security layer's exception becomes the EJBAccessException of the EJB
					// API; its cause is not kept.
					throw new EJBAccessException("The caller is not allowed to call " + method.getName() + " of "
							+ container.getEJBId() + ".");
				}
			}
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}

		// The run-as identity covers the rest of the chain and the bean method, and is cleared
		// even if they throw.
		Subject runAs = container.getRunAsSubject();
		if (runAs == null)
			return invocation.invokeNext();
		EJBSecurity.setEJBRunAsIdentity(runAs);
		try {
			return invocation.invokeNext();
		} finally {
			EJBSecurity.clearEJBRunAsIdentity();
		}
	}
}
