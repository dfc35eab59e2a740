/*
 * Builds the ordered interceptor methods of one call or callback as two parallel lists, instance
 * indexes and methods, which add() keeps at the same length. Entries are appended in the order the
 * add methods are called, so the caller fixes the chain order by its call order. Invocation
 * contexts then read entry pos through getInterceptorIndex and getMethod.
 */
package jeus.ejb.interceptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jeus.ejb.metadata.InterceptorInfo;

/**
 * The ordered interceptor methods of one call: for each entry the index of the interceptor
 * instance (position in the manager's interceptor array, -1 for the bean itself) and the method.
 */
public class InvocationChain {
	private final UserInterceptorManager manager;
	private final List<Integer> indexes = new ArrayList<Integer>();
	private final List<Method> methods = new ArrayList<Method>();

	public InvocationChain(UserInterceptorManager manager) {
		this.manager = manager;
	}

	public int size() {
		return methods.size();
	}

	public int getInterceptorIndex(int pos) {
		return indexes.get(pos).intValue();
	}

	public Method getMethod(int pos) {
		return methods.get(pos);
	}

	private int indexOf(InterceptorInfo info) {
		// The slot comes from the manager's interceptorIndexMap. An InterceptorInfo missing there,
		// or a manager with no map, fails with IllegalStateException.
		Integer index = manager.interceptorIndexMap == null ? null : manager.interceptorIndexMap.get(info);
		if (index == null)
			throw new IllegalStateException("Unknown interceptor " + info);
		return index.intValue();
	}

	/**
	 * Each method gets its own entry with the same index. An interceptor at slot 2 with ordered
	 * methods m1, m2 adds (2,m1) then (2,m2).
	 */
	private void add(int index, List<Method> list) {
		for (Method m : list) {
			indexes.add(Integer.valueOf(index));
			methods.add(m);
		}
	}

	public void addAllAroundInvokes(List<InterceptorInfo> infos) {
		// A null list adds nothing; the same holds for the other two list methods.
		if (infos == null)
			return;
		for (InterceptorInfo info : infos)
			add(indexOf(info), info.getOrderedAroundInvokeMethods());
	}

	public void addAllAroundTimeouts(List<InterceptorInfo> infos) {
		if (infos == null)
			return;
		for (InterceptorInfo info : infos)
			add(indexOf(info), info.getOrderedAroundTimeoutMethods());
	}

	public void addAllCallbacks(CallbackType type, List<InterceptorInfo> infos) {
		if (infos == null)
			return;
		for (InterceptorInfo info : infos)
			add(indexOf(info), info.getOrderedCallbackMethods(type));
	}

	/**
	 * Bean-class methods are stored under index -1; a null info adds nothing.
	 */
	public void addBeanAroundInvokes(InterceptorInfo beanClassInfo) {
		if (beanClassInfo != null)
			add(-1, beanClassInfo.getOrderedAroundInvokeMethods());
	}

	public void addBeanAroundTimeouts(InterceptorInfo beanClassInfo) {
		if (beanClassInfo != null)
			add(-1, beanClassInfo.getOrderedAroundTimeoutMethods());
	}

	public void addBeanCallbacks(CallbackType type, InterceptorInfo beanClassInfo) {
		if (beanClassInfo != null)
			add(-1, beanClassInfo.getOrderedCallbackMethods(type));
	}
}
