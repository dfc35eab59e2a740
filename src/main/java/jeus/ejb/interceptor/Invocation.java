package jeus.ejb.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.util.ReflectionUtils;

/**
 * One call travelling through a container's system interceptor chain. invokeNext() hands the call
 * to the next interceptor; after the last one it calls the method on the target instance (the
 * instance set on the invocation, else the bean of the EJB context).
 */
public abstract class Invocation {
	protected InvocationType type;
	protected Object instance;
	protected Method method;
	protected Object[] parameters;
	protected Object caller;
	protected MethodInterfaceType methodInterfaceType;
	protected Class invokedInterface;
	public boolean isRemoveMethod;
	protected boolean deactive;
	protected EJBContextImpl ejbContext;

	/** Values the interceptors pass to one another (e.g. "timerState", "redeliver"). */
	protected Map<String, Object> context;
	/** The context data of javax.interceptor.InvocationContext, shared with user interceptors. */
	protected Map<String, Object> messageContext;

	protected Interceptor[] interceptors;
	protected int position;

	public InvocationType getType() {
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

	public Object getCaller() {
		return caller;
	}

	public MethodInterfaceType getMethodInterfaceType() {
		return methodInterfaceType;
	}

	public Class getInvokedInterface() {
		return invokedInterface;
	}

	public boolean isDeactive() {
		return deactive;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

	public EJBContextImpl getEJBContext() {
		return ejbContext;
	}

	public void setEJBContext(EJBContextImpl ejbContext) {
		this.ejbContext = ejbContext;
	}

	public Object getContext(String key) {
		return context == null ? null : context.get(key);
	}

	public void setContext(String key, Object value) {
		if (context == null)
			context = new HashMap<String, Object>();
		context.put(key, value);
	}

	public Map<String, Object> getMessageContext() {
		if (messageContext == null)
			messageContext = new HashMap<String, Object>();
		return messageContext;
	}

	/** Sets the chain this invocation runs through and starts again at its first interceptor. */
	public void setInterceptors(Interceptor[] interceptors) {
		this.interceptors = interceptors;
		this.position = 0;
	}

	/**
	 * Runs the next interceptor, or the target method when the chain is done. The position is
	 * restored afterwards so that an interceptor may continue the chain again.
	 */
	public Object invokeNext() throws Exception {
		if (interceptors != null && position < interceptors.length) {
			Interceptor next = interceptors[position++];
			try {
				return next.invoke(this);
			} finally {
				position--;
			}
		}
		return invokeTarget();
	}

	public Object proceed() throws Exception {
		return invokeNext();
	}

	protected Object invokeTarget() throws Exception {
		Object target = instance;
		if (target == null && ejbContext != null)
			target = ejbContext.getBean();
		if (target == null)
			throw new IllegalStateException("No target instance for " + method);
		try {
			if (!method.isAccessible())
				ReflectionUtils.setAccessible(method, true);
			return method.invoke(target, parameters);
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
		return getClass().getSimpleName() + "[" + type + " " + method + "]";
	}
}
