package jeus.container.managedbean.interceptor;

/**
 * One element of the system interceptor chain of a managed bean. It does its work around the call
 * and continues the chain with invocation.invokeNext().
 */
public interface ManagedBeanInterceptor {
	String getName();

	Object invoke(ManagedBeanInvocation invocation) throws Exception;
}
