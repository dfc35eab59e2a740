package jeus.container.managedbean.interceptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.container.managedbean.ManagedBeanInfo;
import jeus.container.managedbean.ManagedBeanObject;

/**
 * The handler of the proxy of a managed bean: a call of the generated interface or of an
 * interface of the bean class goes to the bean method of the same signature, through the
 * interceptor manager of the bean (around-invoke interceptors, then the method).
 */
public class ManagedBeanInvocationHandler implements InvocationHandler {
	private ManagedBeanInfo managedBeanInfo;
	private ManagedBeanObject managedBeanObject;
	private Class genInterface;
	private Class managedBeanClass;
	private final Map<Method, Method> beanMethods = new ConcurrentHashMap<Method, Method>();

	public ManagedBeanInvocationHandler(ManagedBeanInfo managedBeanInfo, ManagedBeanObject managedBeanObject,
			Class genInterface, Class managedBeanClass) {
		this.managedBeanInfo = managedBeanInfo;
		this.managedBeanObject = managedBeanObject;
		this.genInterface = genInterface;
		this.managedBeanClass = managedBeanClass;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals"))
				return Boolean.valueOf(proxy == args[0]);
			if (method.getName().equals("hashCode"))
				return Integer.valueOf(System.identityHashCode(proxy));
			if (method.getName().equals("toString"))
				return "ManagedBean[" + managedBeanInfo.getName() + "]";
		}
		if (managedBeanObject == null)
			throw new IllegalStateException("The managed bean " + managedBeanInfo.getName() + " is destroyed.");

		Method beanMethod = beanMethods.get(method);
		if (beanMethod == null) {
			beanMethod = managedBeanClass.getMethod(method.getName(), method.getParameterTypes());
			beanMethods.put(method, beanMethod);
		}

		ManagedBeanInterceptor[] chain = new ManagedBeanInterceptor[] { managedBeanInfo.getManagedBeanInterceptorManager() };
		ManagedBeanInvocation invocation = new ManagedBeanInvocation(ManagedBeanInvocationType.BUSINESS_METHOD,
				managedBeanObject.getManagedBeanInstance(), beanMethod, args, chain);
		return invocation.invokeNext();
	}

	public Class getGeneratedInterface() {
		return genInterface;
	}

	/** Drops the bean; later calls of the proxy fail. */
	public void clear() {
		beanMethods.clear();
		managedBeanObject = null;
	}
}
