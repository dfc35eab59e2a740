/*
 * Runs a managed bean's life-cycle callback chain in order. proceed calls the method at pos, on
 * the bean when the chain's interceptor index is -1 and otherwise on the interceptor instance at
 * that index. Parameterless callbacks belong to the bean class, and the context continues the
 * chain for them; the others receive this context and continue it by calling proceed themselves.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.interceptor.InvocationContext;

import jeus.container.managedbean.ManagedBeanObject;
import jeus.util.ReflectionUtils;

/**
 * The InvocationContext of a life-cycle callback chain of a managed bean. Interceptor-class
 * callbacks take the context as argument; callbacks declared on the bean class take none.
 */
public class ManagedBeanCallbackInvocationContextImpl implements InvocationContext {
	private final ManagedBeanInvocationChain chain;
	private final Object bean;
	private final Object[] interceptorInstances;
	private Map<String, Object> contextData;
	private int pos;

	public ManagedBeanCallbackInvocationContextImpl(ManagedBeanObject managedBeanObject, ManagedBeanInvocationChain chain) {
		this.chain = chain;
		this.bean = managedBeanObject.getManagedBeanInstance();
		this.interceptorInstances = managedBeanObject.getInterceptorInstances();
	}

	public Object getTarget() {
		return bean;
	}

	public Object getTimer() {
		return null;
	}

	public Method getMethod() {
		return null;
	}

	public Object[] getParameters() {
		throw new IllegalStateException("A life-cycle callback has no parameters.");
	}

	public void setParameters(Object[] params) {
		throw new IllegalStateException("A life-cycle callback has no parameters.");
	}

	public Map<String, Object> getContextData() {
		if (contextData == null)
			contextData = new HashMap<String, Object>();
		return contextData;
	}

	public Object proceed() throws Exception {
		if (pos >= chain.size())
			return null;
		int index = chain.getInterceptorIndex(pos);
		Method method = chain.getMethod(pos);
		Object target = index == -1 ? bean : interceptorInstances[index];
		// pos moves forward only for the length of the call and is restored in finally. With chain
		// [interceptor A, bean callback B], A runs at pos 1 and its proceed runs B at pos 2; the
		// follow-up proceed then finds the end and returns null.
		pos++;
		try {
			if (!method.isAccessible())
				ReflectionUtils.setAccessible(method, true);
			if (method.getParameterTypes().length == 0) {
				// a callback of the bean class: run it, then the rest of the chain
				method.invoke(target);
				return proceed();
			}
			return method.invoke(target, this);
		} catch (InvocationTargetException ex) {
			// The callback's own exception is rethrown unwrapped; a Throwable that is neither an
			// Exception nor an Error is wrapped in a RuntimeException.
			Throwable t = ex.getTargetException();
			if (t instanceof Exception)
				throw (Exception) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new RuntimeException(t);
		} finally {
			pos--;
		}
	}
}
