/*
 * Builds the interceptor chains for one managed bean and dispatches invocations through them. The
 * constructor gathers every distinct interceptor from the default, class and method bindings into
 * an array with a matching index map, so that a ManagedBeanObject can hold one instance per entry
 * and chains can refer to instances by index. Business calls get an around-invoke chain per
 * method, and lifecycle calls get a chain per callback type. Each chain is built on first use and
 * cached in a concurrent map, and an empty chain sends the call straight on. setManagedBeanObject
 * must be called before invoke, because the contexts read the bean and the interceptor instances
 * from that object.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jeus.container.managedbean.ManagedBeanInfo;
import jeus.container.managedbean.ManagedBeanObject;

/**
 * 
 * Interceptor manager for managed bean
 */
public class ManagedBeanInterceptorManager implements ManagedBeanInterceptor {
	private ManagedBeanInfo managedBeanInfo;

	private ManagedBeanObject managedBeanObject;

	/**
	 * Cached per callback type; empty chains are cached as well, so later calls skip rebuilding.
	 */
	private ConcurrentMap<ManagedBeanCallbackType, ManagedBeanInvocationChain> callbackChainMap = new ConcurrentHashMap<ManagedBeanCallbackType, ManagedBeanInvocationChain>();

	/**
	 * Keyed by business Method; methods without a method binding all map to the shared
	 * commonAroundInvokeChain.
	 */
	private ConcurrentMap<Method, ManagedBeanInvocationChain> aroundInvokeChainMap = new ConcurrentHashMap<Method, ManagedBeanInvocationChain>();

	protected ManagedBeanInterceptorInfo[] interceptorInfos;

	/*
	 * A mapping from an interceptor info object to the index of the
	 * corresponding interceptor in the interceptor array maintained by the
	 * ManagedBeanObject
	 */
	protected Map<ManagedBeanInterceptorInfo, Integer> interceptorIndexMap;

	/**
	 * Default interceptors, then class interceptors, in binding order; stays null when no binding
	 * names any interceptor.
	 */
	protected List<ManagedBeanInterceptorInfo> classLevelInterceptorList;

	/**
	 * Shared by every method that has no method-level binding; built on the first such method.
	 */
	protected ManagedBeanInvocationChain commonAroundInvokeChain;

	public ManagedBeanInterceptorManager(ManagedBeanInfo managedBeanInfo) {
		this.managedBeanInfo = managedBeanInfo;
		initInterceptors();
	}

	/**
	 * LinkedHashMap keeps first-insertion order, and putting an equal key again does not move it,
	 * so the array lists default, then class, then method interceptors without repeats. Default
	 * interceptors are skipped when the class binding excludes them or is full-order; in the
	 * full-order case the class list itself carries the order, as the filtering in
	 * getAroundInvokeChain relies on.
	 */
	private void initInterceptors() {
		LinkedHashMap<ManagedBeanInterceptorInfo, ManagedBeanInterceptorInfo> interceptors = new LinkedHashMap<ManagedBeanInterceptorInfo, ManagedBeanInterceptorInfo>();

		List<ManagedBeanInterceptorInfo> classLevelList = new LinkedList<ManagedBeanInterceptorInfo>();

		ManagedBeanInterceptorBindingInfo defaultBinding = managedBeanInfo
				.getDefaultInterceptorBinding();

		ManagedBeanInterceptorBindingInfo classBinding = managedBeanInfo
				.getClassInterceptorBinding();

		boolean excludeDefaultInterceptors = (classBinding != null &&
				classBinding.isExcludeDefaultInterceptors());

		boolean isFullOrder = (classBinding != null
				&& classBinding.isFullOrder());

		if ((excludeDefaultInterceptors == false) && (isFullOrder == false)
				&& (defaultBinding != null)) {
			for (ManagedBeanInterceptorInfo itc : defaultBinding
					.getInterceptorList()) {
				interceptors.put(itc, itc);
				classLevelList.add(itc);
			}
		}

		if (classBinding != null) {
			for (ManagedBeanInterceptorInfo itc : classBinding
					.getInterceptorList()) {
				interceptors.put(itc, itc);
				classLevelList.add(itc);
			}
		}

		Map<Method, ManagedBeanInterceptorBindingInfo> methodBindings = managedBeanInfo
				.getMethodInterceptorBindingMap();

		for (ManagedBeanInterceptorBindingInfo binding : methodBindings.values()) {
			for (ManagedBeanInterceptorInfo itc : binding
					.getInterceptorList()) {
				interceptors.put(itc, itc);
			}
		}

		// Example: default [A], class [B, C], method [C, D] gives the array [A, B, C, D] with
		// indices 0 to 3, and the class-level list [A, B, C].
		if (interceptors.size() > 0) {
			interceptorInfos = new ManagedBeanInterceptorInfo[interceptors
					.size()];
			interceptorIndexMap = new HashMap<ManagedBeanInterceptorInfo, Integer>();

			int index = 0;
			for (ManagedBeanInterceptorInfo interceptorInfo : interceptors
					.values()) {
				interceptorInfos[index] = interceptorInfo;
				interceptorIndexMap.put(interceptorInfo, index++);
			}

			classLevelInterceptorList = classLevelList;
		}
	}

	public void setManagedBeanObject(ManagedBeanObject managedBeanObject) {
		this.managedBeanObject = managedBeanObject;
	}

	@Override
	public String getName() {
		return "ManagedBean Interceptor Handler";
	}

	/**
	 * Lifecycle callbacks have no result, so both callback cases return null.
	 */
	@Override
	public Object invoke(ManagedBeanInvocation invocation) throws Exception {
		switch (invocation.getType()) {
		case BUSINESS_METHOD:
			return invokeBusinessMethod(invocation);

		case POSTCONSTRUCT_METHOD:
			invokeCallback(ManagedBeanCallbackType.POST_CONSTRUCT);
			return null;

		case PREDESTROY_METHOD:
			invokeCallback(ManagedBeanCallbackType.PRE_DESTROY);
			return null;
		}
		return null;
	}

	/**
	 * A null context means no interceptor wraps this method, so the call goes directly to the next
	 * invocation.
	 */
	private Object invokeBusinessMethod(ManagedBeanInvocation invocation)
			throws Exception {
		Method method = invocation.getMethod();
		Object[] params = invocation.getParameters();

		ManagedBeanInvocationContextImpl invContext = getAroundInvokeInvocationContext(invocation, method, params);

		if (invContext != null) {
			return invContext.proceed();
		} else {
			return invocation.invokeNext();
		}
	}

	/**
	 * putIfAbsent lets threads that race here each build a chain, and the thread that loses still
	 * uses its own equivalent chain for this call.
	 */
	public void invokeCallback(ManagedBeanCallbackType type) throws Exception {
		ManagedBeanInvocationChain chain = callbackChainMap.get(type);
		if (chain == null) {
			chain = getCallbackInvocationChain(type);
			callbackChainMap.putIfAbsent(type, chain);
		}

		// Returning here also avoids creating a context when neither the interceptors nor the bean
		// declare a callback of this type.
		if (chain.size() == 0) {
			// nothing to do
			return;
		}

		try {
			ManagedBeanCallbackInvocationContextImpl invocation = new ManagedBeanCallbackInvocationContextImpl(managedBeanObject, chain);

			invocation.proceed();

		} catch (Throwable ex) {
			// Any Throwable from a callback, including an Error, reaches the caller wrapped in a
			// plain Exception.
			throw new Exception("exception during callback", ex);
		}
	}

	public Map<ManagedBeanInterceptorInfo, Integer> getInterceptorIndexMap() {
		return interceptorIndexMap;
	}

	/**
	 * Uses the same lazy build-and-cache pattern as invokeCallback, keyed by the business method.
	 */
	private ManagedBeanInvocationContextImpl getAroundInvokeInvocationContext(
			ManagedBeanInvocation invocation, Method method, Object[] params) {
		ManagedBeanInvocationChain chain = aroundInvokeChainMap.get(method);
		if (chain == null) {
			chain = getAroundInvokeChain(method);
			aroundInvokeChainMap.putIfAbsent(method, chain);
		}
		if (chain.size() == 0) {
			return null;
		}
		return new ManagedBeanInvocationContextImpl(chain, invocation,
				managedBeanObject, method, params);
	}

	/**
	 * Picks the interceptors for one method from its method binding, then appends the bean class's
	 * own around-invoke methods. Methods without a binding share one chain built from the
	 * class-level list.
	 */
	private ManagedBeanInvocationChain getAroundInvokeChain(Method method) {
		ManagedBeanInterceptorBindingInfo methodBinding = managedBeanInfo
				.getMethodInterceptorBinding(method);

		ManagedBeanInvocationChain chain;

		if (methodBinding == null) {
			// quick check
			if (commonAroundInvokeChain != null) {
				return commonAroundInvokeChain;
			}

			chain = new ManagedBeanInvocationChain(this);

			chain.addAllAroundInvokes(classLevelInterceptorList);

		} else {
			chain = new ManagedBeanInvocationChain(this);

			// A full-order method binding lists the complete interceptor order, so no default or
			// class interceptors are inherited.
			if (methodBinding.isFullOrder()) {
				List<ManagedBeanInterceptorInfo> list = methodBinding
						.getInterceptorList();
				chain.addAllAroundInvokes(list);

			} else {
				boolean excludeDefaultInterceptors = methodBinding
						.isExcludeDefaultInterceptors();

				boolean excludeClassInterceptors = methodBinding
						.isExcludeClassInterceptors();

				ManagedBeanInterceptorBindingInfo defaultBinding = managedBeanInfo
						.getDefaultInterceptorBinding();

				ManagedBeanInterceptorBindingInfo classBinding = managedBeanInfo
						.getClassInterceptorBinding();

				// A class-level exclusion of default interceptors also applies to every method
				// binding.
				if (classBinding != null
						&& classBinding.isExcludeDefaultInterceptors()) {
					excludeDefaultInterceptors = true;
				}

				if (excludeDefaultInterceptors && excludeClassInterceptors) {
					// neither default nor class-level interceptors apply
				} else if (excludeDefaultInterceptors) {
					if (classBinding != null) {
						if (classBinding.hasInterceptors()) {
							List<ManagedBeanInterceptorInfo> classOnes = classBinding
									.getInterceptorList();

							// A full-order class list may name default interceptors, and those are
							// removed here. Example: default [A] and full-order class list [A, B]
							// give [B].
							if (classBinding.isFullOrder()
									&& (defaultBinding != null)) {
								List<ManagedBeanInterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();
								List<ManagedBeanInterceptorInfo> list = new LinkedList<ManagedBeanInterceptorInfo>();
								for (ManagedBeanInterceptorInfo itc : classOnes){
									if (defaultOnes.contains(itc) == false){
										list.add(itc);
									}
								}
								chain.addAllAroundInvokes(list);
							} else {
								chain.addAllAroundInvokes(classOnes);
							}
						}
					}
				} else if (excludeClassInterceptors) {
					if (defaultBinding != null) {
						if (defaultBinding.hasInterceptors()) {
							List<ManagedBeanInterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();

							// Keeps only the default interceptors, in the order the full-order
							// class list gives them. Example: default [A, C] and class list [C, B,
							// A] give [C, A].
							if ((classBinding != null)
									&& classBinding.isFullOrder()) {
								List<ManagedBeanInterceptorInfo> list = new LinkedList<ManagedBeanInterceptorInfo>();
								
								for (ManagedBeanInterceptorInfo itc : classBinding.getInterceptorList()){
									if (defaultOnes.contains(itc)){
										list.add(itc);
									}
								}
									
								chain.addAllAroundInvokes(list);
							} else {
								chain.addAllAroundInvokes(defaultOnes);
							}
						}
					}
				} else {
					// With nothing excluded, the method inherits the same default-then-class list
					// used by unbound methods.
					chain.addAllAroundInvokes(classLevelInterceptorList);
				}

				// Method-level interceptors run after the inherited ones.
				if (methodBinding.hasInterceptors()) {
					chain.addAllAroundInvokes(methodBinding.getInterceptorList());
				}
			}
		}

		// The bean class's own around-invoke methods go last, so they run innermost, just before
		// the business method.
		chain.addBeanAroundInvokes(managedBeanInfo
				.getBeanClassInterceptorInfo());

		// Only the chain for unbound methods is shared; a chain for a bound method is cached per
		// method by the caller.
		if (methodBinding == null) {
			commonAroundInvokeChain = chain;
		}

		return chain;
	}

	/**
	 * Callback chains use only the class-level interceptors followed by the bean's own callbacks;
	 * method bindings play no part.
	 */
	private ManagedBeanInvocationChain getCallbackInvocationChain(
			ManagedBeanCallbackType type) {

		ManagedBeanInvocationChain c = new ManagedBeanInvocationChain(this);
		c.addAllCallbacks(type, classLevelInterceptorList);
		c.addBeanCallbacks(type, managedBeanInfo.getBeanClassInterceptorInfo());

		return c;
	}

	/**
	 * Creates one new instance per info, in the same order as interceptorInfos, so indices from
	 * interceptorIndexMap address this array. Returns null when there are no interceptors, and
	 * instantiation errors propagate to the caller.
	 */
	public Object[] createInterceptorInstances() throws IllegalAccessException,
			InstantiationException {
		if (interceptorInfos == null) {
			return null;
		}

		Object[] interceptors = new Object[interceptorInfos.length];
		for (int i = 0; i < interceptors.length; i++) {
			Class cls = interceptorInfos[i].getInterceptorClass();
			interceptors[i] = cls.newInstance();
		}

		return interceptors;
	}

	public ManagedBeanInterceptorInfo[] getInterceptorInfos() {
		return interceptorInfos;
	}
}
