/*
 * Holds the reflection data for one interceptor class: its around-invoke methods, its lifecycle
 * callback methods grouped by callback type, an optional naming environment and a count of the
 * bindings that use it. Methods go into unordered sets, and the first request for an ordered list
 * builds that list from the class hierarchy and caches it. Methods added after that first request
 * therefore do not appear in the ordered view, so all methods should be added before any ordered
 * list is asked for. Equality and hashing use only the identity of the interceptor class, so two
 * infos for the same class act as one key in maps and sets.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeus.container.namingenv.NamingEnvironment;

public class ManagedBeanInterceptorInfo {
	private Class interceptorClass;

	private NamingEnvironment namingEnvironment;

	/**
	 * Sets are created lazily by getCallbackMethods, so a type with no entry here simply has no
	 * callbacks yet.
	 */
	private Map<ManagedBeanCallbackType, Set<Method>> callbackMethods = new HashMap<ManagedBeanCallbackType, Set<Method>>();

	/**
	 * Cache filled on the first getOrderedCallbackMethods call for each type and never rebuilt
	 * afterwards.
	 */
	private Map<ManagedBeanCallbackType, List<Method>> orderedCallbackMethods = new HashMap<ManagedBeanCallbackType, List<Method>>();

	private Set<Method> aroundInvokeMethods;

	private List<Method> orderedAroundInvokeMethods;

	// Number of bindings currently referring to this interceptor class.
	private int boundCount;

	/**
	 * Kept apart from callbackMethods; both stay null until their setters are called.
	 */
	private Method postConstructMethod = null;
	private Method preDestroyMethod = null;

	public ManagedBeanInterceptorInfo(Class cls) {
		interceptorClass = cls;
	}

	public Class getInterceptorClass() {
		return interceptorClass;
	}

	public void setPostConstructOnBeanClass(Method m) {
		postConstructMethod = m;
	}

	public void setPreDestroyOnBeanClass(Method m) {
		preDestroyMethod = m;
	}

	public Method getPostConstructMethod() {
		return postConstructMethod;
	}

	public Method getPreDestroyMethod() {
		return preDestroyMethod;
	}

	public void addAroundInvokeMethod(Method method) {
		Set<Method> aroundInvokeMethods = getAroundInvokeMethods();
		aroundInvokeMethods.add(method);
	}

	/**
	 * Creates the set on first use and returns the live, mutable set, which is how
	 * addAroundInvokeMethod adds to it.
	 */
	public Set<Method> getAroundInvokeMethods() {
		if (aroundInvokeMethods == null) {
			aroundInvokeMethods = new HashSet<Method>();
		}
		return aroundInvokeMethods;
	}

	/**
	 * Unlike the getter, this does not create the set, so asking the question leaves the state
	 * unchanged.
	 */
	public boolean hasAroundInvokeMethods() {
		return aroundInvokeMethods != null && aroundInvokeMethods.size() > 0;
	}

	/**
	 * Built once from the current set and cached; callers get a read-only view of the cached list.
	 */
	public List<Method> getOrderedAroundInvokeMethods() {
		if (orderedAroundInvokeMethods == null) {
			orderedAroundInvokeMethods = orderMethods(getAroundInvokeMethods());
		}
		return Collections.unmodifiableList(orderedAroundInvokeMethods);
	}

	public void addCallbackMethod(ManagedBeanCallbackType type, Method method) {
		Set<Method> methods = getCallbackMethods(type);
		methods.add(method);
	}

	public Set<Method> getCallbackMethods(ManagedBeanCallbackType type) {
		Set<Method> set = callbackMethods.get(type);
		if (set == null) {
			set = new HashSet<Method>();
			callbackMethods.put(type, set);
		}
		return set;
	}

	public boolean hasCallbackMethods(ManagedBeanCallbackType type) {
		Set<Method> set = callbackMethods.get(type);
		return set != null && set.size() > 0;
	}

	public List<Method> getOrderedCallbackMethods(ManagedBeanCallbackType type) {
		List<Method> ordered = orderedCallbackMethods.get(type);
		if (ordered == null) {
			ordered = orderMethods(getCallbackMethods(type));
			orderedCallbackMethods.put(type, ordered);
		}
		return Collections.unmodifiableList(ordered);
	}

	/**
	 * Keeps one method per declaring class, then walks from the interceptor class up to Object and
	 * prepends each match, so superclass methods come first. Example: C extends B extends A, with
	 * methods declared in A and C. The walk visits C and gives [C], then B with no match, then A,
	 * which gives [A, C]. Methods declared on classes outside this chain are dropped.
	 */
	private List<Method> orderMethods(Set<Method> methods) {
		LinkedList<Method> list = new LinkedList<Method>();

		if (methods.size() == 0) {
			return list;
		}

		Map<Class, Method> map = new HashMap<Class, Method>();
		for (Method m : methods) {
			map.put(m.getDeclaringClass(), m);
		}

		for (Class next = interceptorClass; next != Object.class; next = next
				.getSuperclass()) {
			Method m = map.get(next);
			if (m != null) {
				list.addFirst(m);
			}
		}

		return list;
	}

	public NamingEnvironment getNamingEnvironment() {
		return namingEnvironment;
	}

	public void setNamingEnvironment(NamingEnvironment namingEnvironment) {
		this.namingEnvironment = namingEnvironment;
	}

	public boolean isBound() {
		return boundCount > 0;
	}

	/**
	 * true adds a binding and false releases one; the assert, when assertions are enabled, catches
	 * more releases than binds.
	 */
	public void setIsBound(boolean flag) {
		if (flag) {
			boundCount++;
		} else {
			boundCount--;
		}
		assert (boundCount >= 0);
	}

	/**
	 * Must agree with equals, which compares only the interceptor class by identity.
	 */
	public int hashCode() {
		return interceptorClass.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof ManagedBeanInterceptorInfo) {
			return interceptorClass == ((ManagedBeanInterceptorInfo) obj).interceptorClass;
		} else {
			return false;
		}
	}

	public String toString() {
		return interceptorClass.getName();
	}
}
