package jeus.container.managedbean.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jeus.util.ReflectionUtils;

/**
 * One call of a managed bean travelling through its system interceptor chain. invokeNext() hands
 * the call to the next interceptor; after the last one it calls the method on the bean instance.
 */
public class ManagedBeanInvocation {
	private final ManagedBeanInvocationType type;
	private final Object instance;
	private final Method method;
	private Object[] parameters;
	private final ManagedBeanInterceptor[] interceptors;
	private int position;
	/** The context data of javax.interceptor.InvocationContext, shared with the user interceptors. */
	private Map<String, Object> messageContext;

	public ManagedBeanInvocation(ManagedBeanInvocationType type, Object instance, Method method, Object[] parameters,
			ManagedBeanInterceptor[] interceptors) {
		this.type = type;
		this.instance = instance;
		this.method = method;
		this.parameters = parameters;
		this.interceptors = interceptors;
	}

	public ManagedBeanInvocationType getType() {
		return type;
	}

	public Object getInstance() {
		return instance;
	}

	public Method getMethod() {
		return method;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}

	public Map<String, Object> getMessageContext() {
		if (messageContext == null)
			messageContext = new HashMap<String, Object>();
		return messageContext;
	}

	/**
	 * Runs the next interceptor, or the bean method when the chain is done. The position is restored
	 * afterwards so that an interceptor may continue the chain again.
	 */
	public Object invokeNext() throws Exception {
		if (interceptors != null && position < interceptors.length) {
			ManagedBeanInterceptor next = interceptors[position++];
			try {
				return next.invoke(this);
			} finally {
				position--;
			}
		}
		if (method == null)
			return null;
		try {
			if (!method.isAccessible())
				ReflectionUtils.setAccessible(method, true);
			return method.invoke(instance, parameters);
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getTargetException();
			if (t instanceof Exception)
				throw (Exception) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new RuntimeException(t);
		}
	}

	public String toString() {
		return "ManagedBeanInvocation[" + type + " " + method + "]";
	}
}
