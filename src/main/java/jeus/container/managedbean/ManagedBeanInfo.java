package jeus.container.managedbean;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.container.managedbean.interceptor.ManagedBeanInterceptorBindingInfo;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorInfo;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorManager;
import jeus.container.namingenv.NamingEnvManager;
import jeus.container.namingenv.NamingEnvironment;

/**
 * The metadata of one managed bean (a class annotated with javax.annotation.ManagedBean): its name
 * and class, its environment, the interceptors of the bean class and the interceptor bindings of
 * the default, class and method levels.
 */
public class ManagedBeanInfo {
	private String name;
	private String managedBeanClassName;
	private Class managedBeanClass;
	private NamingEnvironment namingEnvironment;
	private NamingEnvManager namingEnvManager;
	private String envRoot;

	/** The interceptor methods declared on the bean class itself. */
	private ManagedBeanInterceptorInfo beanClassInterceptorInfo;
	private ManagedBeanInterceptorBindingInfo defaultInterceptorBinding;
	private ManagedBeanInterceptorBindingInfo classInterceptorBinding;
	private final Map<Method, ManagedBeanInterceptorBindingInfo> methodInterceptorBindings = new LinkedHashMap<Method, ManagedBeanInterceptorBindingInfo>();
	private final Map<Class, ManagedBeanInterceptorInfo> interceptorInfos = new HashMap<Class, ManagedBeanInterceptorInfo>();
	private ManagedBeanInterceptorManager interceptorManager;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getManagedBeanClassName() {
		return managedBeanClassName;
	}

	public void setManagedBeanClassName(String managedBeanClassName) {
		this.managedBeanClassName = managedBeanClassName;
	}

	public Class getManagedBeanClass() {
		return managedBeanClass;
	}

	public void setManagedBeanClass(Class managedBeanClass) {
		this.managedBeanClass = managedBeanClass;
	}

	public NamingEnvironment getNamingEnvironment() {
		return namingEnvironment;
	}

	public void setNamingEnvironment(NamingEnvironment namingEnvironment) {
		this.namingEnvironment = namingEnvironment;
	}

	/** The JNS name the java:comp/env of the bean resolves to. */
	public String getEnvRoot() {
		return envRoot;
	}

	public void setEnvRoot(String envRoot) {
		this.envRoot = envRoot;
	}

	/** Injects the bean's environment into its instances; made on first use. */
	public synchronized NamingEnvManager getNamingEnvManager() {
		if (namingEnvManager == null)
			namingEnvManager = new NamingEnvManager(namingEnvironment, envRoot);
		return namingEnvManager;
	}

	public void setNamingEnvManager(NamingEnvManager namingEnvManager) {
		this.namingEnvManager = namingEnvManager;
	}

	public synchronized ManagedBeanInterceptorInfo getBeanClassInterceptorInfo() {
		if (beanClassInterceptorInfo == null)
			beanClassInterceptorInfo = new ManagedBeanInterceptorInfo(managedBeanClass);
		return beanClassInterceptorInfo;
	}

	public ManagedBeanInterceptorBindingInfo getDefaultInterceptorBinding() {
		return defaultInterceptorBinding;
	}

	public void setDefaultInterceptorBinding(ManagedBeanInterceptorBindingInfo binding) {
		this.defaultInterceptorBinding = binding;
	}

	public ManagedBeanInterceptorBindingInfo getClassInterceptorBinding() {
		return classInterceptorBinding;
	}

	/** Adds the binding's interceptors and exclusions to those of the class level. */
	public void mergeClassInterceptorBinding(ManagedBeanInterceptorBindingInfo binding) {
		if (classInterceptorBinding == null)
			classInterceptorBinding = new ManagedBeanInterceptorBindingInfo();
		classInterceptorBinding.merge(binding);
	}

	public void setMethodInterceptorBinding(Method method, ManagedBeanInterceptorBindingInfo binding) {
		methodInterceptorBindings.put(method, binding);
	}

	public ManagedBeanInterceptorBindingInfo getMethodInterceptorBinding(Method method) {
		ManagedBeanInterceptorBindingInfo binding = methodInterceptorBindings.get(method);
		if (binding == null && managedBeanClass != null && method.getDeclaringClass() != managedBeanClass) {
			// a method of an interface of the bean: its binding is kept under the bean class's method
			try {
				binding = methodInterceptorBindings.get(managedBeanClass.getMethod(method.getName(), method.getParameterTypes()));
			} catch (NoSuchMethodException e) {
				// no such bean method, no binding
			}
		}
		return binding;
	}

	public Map<Method, ManagedBeanInterceptorBindingInfo> getMethodInterceptorBindingMap() {
		return Collections.unmodifiableMap(methodInterceptorBindings);
	}

	public ManagedBeanInterceptorInfo getInterceptorInfo(Class cls) {
		return interceptorInfos.get(cls);
	}

	public void putInterceptorInfo(Class cls, ManagedBeanInterceptorInfo info) {
		interceptorInfos.put(cls, info);
	}

	/** The interceptor manager of the bean, made once all the bindings are known (on first use). */
	public synchronized ManagedBeanInterceptorManager getManagedBeanInterceptorManager() {
		if (interceptorManager == null)
			interceptorManager = new ManagedBeanInterceptorManager(this);
		return interceptorManager;
	}

	public String toString() {
		return "ManagedBeanInfo[" + name + ", " + managedBeanClassName + "]";
	}
}
