package jeus.container.managedbean.interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * One interceptor binding of a managed bean (default, class or method level): the interceptors in
 * order, the exclusion of default and class interceptors, and whether the list is a full ordering
 * that replaces the inherited levels.
 */
public class ManagedBeanInterceptorBindingInfo {
	private final List<ManagedBeanInterceptorInfo> interceptors = new ArrayList<ManagedBeanInterceptorInfo>();
	private boolean excludeDefaultInterceptors;
	private boolean excludeClassInterceptors;
	private boolean fullOrder;

	public void addInterceptor(ManagedBeanInterceptorInfo info) {
		if (!interceptors.contains(info)) {
			interceptors.add(info);
			info.setIsBound(true);
		}
	}

	/** The live list. */
	public List<ManagedBeanInterceptorInfo> getInterceptorList() {
		return interceptors;
	}

	public boolean hasInterceptors() {
		return !interceptors.isEmpty();
	}

	public boolean isExcludeDefaultInterceptors() {
		return excludeDefaultInterceptors;
	}

	public void setExcludeDefaultInterceptors(boolean b) {
		excludeDefaultInterceptors = b;
	}

	public boolean isExcludeClassInterceptors() {
		return excludeClassInterceptors;
	}

	public void setExcludeClassInterceptors(boolean b) {
		excludeClassInterceptors = b;
	}

	public boolean isFullOrder() {
		return fullOrder;
	}

	public void setFullOrder(boolean fullOrder) {
		this.fullOrder = fullOrder;
	}

	/** Adds the other binding's interceptors after these and ORs its exclusions. */
	public void merge(ManagedBeanInterceptorBindingInfo other) {
		if (other == null)
			return;
		for (ManagedBeanInterceptorInfo info : other.interceptors)
			addInterceptor(info);
		excludeDefaultInterceptors |= other.excludeDefaultInterceptors;
		excludeClassInterceptors |= other.excludeClassInterceptors;
		fullOrder |= other.fullOrder;
	}

	public String toString() {
		return "ManagedBeanInterceptorBinding" + interceptors + (excludeDefaultInterceptors ? " excludeDefault" : "")
				+ (excludeClassInterceptors ? " excludeClass" : "");
	}
}
