/*
 * Builds the ordered interceptor methods of one managed bean call as two parallel lists: the
 * interceptor index and the method at each position. The add methods append in call order.
 * Interceptor infos are resolved to their index through the manager's index map, and the bean
 * class's own methods get -1. Readers walk positions 0 to size()-1 with getInterceptorIndex and
 * getMethod.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ordered interceptor methods of one managed bean call: for each entry the index of the
 * interceptor instance (its position in the manager's interceptor array, -1 for the bean itself)
 * and the method.
 */
public class ManagedBeanInvocationChain {
	private final ManagedBeanInterceptorManager manager;
	/**
	 * Both lists always have the same length because add appends to each in step, so position i of
	 * one pairs with position i of the other.
	 */
	private final List<Integer> indexes = new ArrayList<Integer>();
	private final List<Method> methods = new ArrayList<Method>();

	public ManagedBeanInvocationChain(ManagedBeanInterceptorManager manager) {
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

	private int indexOf(ManagedBeanInterceptorInfo info) {
		Map<ManagedBeanInterceptorInfo, Integer> map = manager.getInterceptorIndexMap();
		// A missing map or an unknown info throws IllegalStateException instead of adding a method
		// with no instance.
		Integer index = map == null ? null : map.get(info);
		if (index == null)
			throw new IllegalStateException("Unknown interceptor " + info);
		return index.intValue();
	}

	private void add(int index, List<Method> list) {
		for (Method m : list) {
			indexes.add(Integer.valueOf(index));
			methods.add(m);
		}
	}

	public void addAllAroundInvokes(List<ManagedBeanInterceptorInfo> infos) {
		if (infos == null)
			return;
		for (ManagedBeanInterceptorInfo info : infos)
			add(indexOf(info), info.getOrderedAroundInvokeMethods());
	}

	public void addAllCallbacks(ManagedBeanCallbackType type, List<ManagedBeanInterceptorInfo> infos) {
		if (infos == null)
			return;
		for (ManagedBeanInterceptorInfo info : infos)
			add(indexOf(info), info.getOrderedCallbackMethods(type));
	}

	public void addBeanAroundInvokes(ManagedBeanInterceptorInfo beanClassInfo) {
		// A null bean info adds nothing.
		if (beanClassInfo != null)
			add(-1, beanClassInfo.getOrderedAroundInvokeMethods());
	}

	public void addBeanCallbacks(ManagedBeanCallbackType type, ManagedBeanInterceptorInfo beanClassInfo) {
		if (beanClassInfo != null)
			add(-1, beanClassInfo.getOrderedCallbackMethods(type));
	}
}
