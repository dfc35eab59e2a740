/*
 * Collects the interceptor methods of one class, one set per kind (around-invoke, around-timeout
 * and each callback type), and returns them in the order they run. Methods may be added in any
 * order. The getOrdered methods then keep one method per declaring class, drop methods a subclass
 * overrides, and list superclass methods before subclass ones. A bound count records how many
 * bindings hold this interceptor: InterceptorBindingInfo.addInterceptor raises it through
 * setIsBound(true).
 */
package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeus.container.namingenv.NamingEnvironment;
import jeus.ejb.interceptor.CallbackType;

/**
 * The interceptor methods of one class: an interceptor class, or the bean class itself for the
 * interceptor methods the bean declares. Equality is the identity of the class.
 */
public class InterceptorInfo {
	private final Class interceptorClass;
	private NamingEnvironment namingEnvironment;
	private boolean cdiInterceptor;
	/**
	 * Number of bindings holding this interceptor. setIsBound(true) raises it, setIsBound(false)
	 * lowers it but never below zero, and isBound is true while it is positive.
	 */
	private int boundCount;

	/**
	 * Sets, so adding the same Method a second time has no effect.
	 */
	private final Set<Method> aroundInvokeMethods = new HashSet<Method>();
	private final Set<Method> aroundTimeoutMethods = new HashSet<Method>();
	/**
	 * A set is created for a callback type only on its first addCallbackMethod, so a missing key
	 * means the type has no methods.
	 */
	private final Map<CallbackType, Set<Method>> callbackMethods = new EnumMap<CallbackType, Set<Method>>(CallbackType.class);
	private Method postConstructOnBeanClass;
	private Method preDestroyOnBeanClass;

	public InterceptorInfo(Class cls) {
		this.interceptorClass = cls;
	}

	public Class getInterceptorClass() {
		return interceptorClass;
	}

	public NamingEnvironment getNamingEnvironment() {
		return namingEnvironment;
	}

	public void setNamingEnvironment(NamingEnvironment namingEnvironment) {
		this.namingEnvironment = namingEnvironment;
	}

	public boolean isCDIInterceptor() {
		return cdiInterceptor;
	}

	public void setCDIInterceptor(boolean cdiInterceptor) {
		this.cdiInterceptor = cdiInterceptor;
	}

	/**
	 * The add methods are synchronized, but the has methods read the sets without the lock.
	 */
	public synchronized void addAroundInvokeMethod(Method m) {
		aroundInvokeMethods.add(m);
	}

	public synchronized void addAroundTimeoutMethod(Method m) {
		aroundTimeoutMethods.add(m);
	}

	public synchronized void addCallbackMethod(CallbackType type, Method m) {
		Set<Method> set = callbackMethods.get(type);
		if (set == null) {
			set = new HashSet<Method>();
			callbackMethods.put(type, set);
		}
		set.add(m);
	}

	public boolean hasAroundInvokeMethods() {
		return !aroundInvokeMethods.isEmpty();
	}

	public boolean hasAroundTimeoutMethods() {
		return !aroundTimeoutMethods.isEmpty();
	}

	public boolean hasCallbackMethods(CallbackType type) {
		Set<Method> set = callbackMethods.get(type);
		return set != null && !set.isEmpty();
	}

	/**
	 * Each call builds a new list from the set, so callers may change the result without affecting
	 * this object.
	 */
	public synchronized List<Method> getOrderedAroundInvokeMethods() {
		return orderMethods(aroundInvokeMethods);
	}

	public synchronized List<Method> getOrderedAroundTimeoutMethods() {
		return orderMethods(aroundTimeoutMethods);
	}

	public synchronized List<Method> getOrderedCallbackMethods(CallbackType type) {
		Set<Method> set = callbackMethods.get(type);
		// A type that never had a method added gets the shared immutable empty list, not a new
		// one.
		if (set == null)
			return Collections.emptyList();
		return orderMethods(set);
	}

	public void setPostConstructOnBeanClass(Method m) {
		postConstructOnBeanClass = m;
	}

	public Method getPostConstructOnBeanClass() {
		return postConstructOnBeanClass;
	}

	public void setPreDestroyOnBeanClass(Method m) {
		preDestroyOnBeanClass = m;
	}

	public Method getPreDestroyOnBeanClass() {
		return preDestroyOnBeanClass;
	}

	/**
	 * At most one method per declaring class (an overriding method replaces the overridden one),
	 * superclass methods first. Methods of classes outside the hierarchy come last.
	 */
	private List<Method> orderMethods(Set<Method> methods) {
		LinkedList<Method> list = new LinkedList<Method>();
		// Returns a new empty list, not a shared one, when the set is empty.
		if (methods.isEmpty())
			return list;
		// Keyed by declaring class, so only one method per class survives; if a class has several,
		// the one the HashSet iterates last is kept.
		Map<Class, Method> byClass = new HashMap<Class, Method>();
		for (Method m : methods)
			byClass.put(m.getDeclaringClass(), m);
		// Walks from the interceptor class up to, but not including, Object, adding each hit at
		// the front. For B extends A with methods A.a and B.b, B.b is added first and then A.a
		// goes before it, giving [A.a, B.b].
		for (Class c = interceptorClass; c != null && c != Object.class; c = c.getSuperclass()) {
			Method m = byClass.remove(c);
			// An overridden method has already been removed from byClass, so it is dropped for
			// good and not appended below.
			if (m != null && !isOverridden(m))
				list.addFirst(m);
		}
		// What is left comes from classes outside the superclass chain, and it follows HashMap
		// order.
		list.addAll(byClass.values());
		return list;
	}

	/** A private method is never overridden; others are when a subclass declares the same one. */
	private boolean isOverridden(Method m) {
		if (java.lang.reflect.Modifier.isPrivate(m.getModifiers()))
			return false;
		// Checks only the classes strictly below the declaring class, from the interceptor class
		// upward, comparing by name and parameter types.
		for (Class c = interceptorClass; c != null && c != m.getDeclaringClass(); c = c.getSuperclass()) {
			try {
				// getDeclaredMethod throws when c declares no such method; the exception is
				// swallowed and the walk goes on. A private method with the same signature in a
				// subclass does not count as an override.
				Method other = c.getDeclaredMethod(m.getName(), m.getParameterTypes());
				if (!java.lang.reflect.Modifier.isPrivate(other.getModifiers()))
					return true;
			} catch (NoSuchMethodException ignored) {
			}
		}
		return false;
	}

	public boolean isBound() {
		return boundCount > 0;
	}

	public synchronized void setIsBound(boolean bound) {
		if (bound)
			boundCount++;
		else if (boundCount > 0)
			boundCount--;
	}

	public int hashCode() {
		// Equality uses only the Class object, so InterceptorBindingInfo.addInterceptor treats two
		// infos for the same class as one. Class identity also depends on the class loader.
		return interceptorClass.hashCode();
	}

	public boolean equals(Object obj) {
		return obj instanceof InterceptorInfo && ((InterceptorInfo) obj).interceptorClass == interceptorClass;
	}

	public String toString() {
		return interceptorClass.getName();
	}
}
