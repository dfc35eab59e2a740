package jeus.ejb.interceptor;

/**
 * One element of a container's system interceptor chain. An interceptor does its work around the
 * call and continues the chain with invocation.invokeNext().
 */
public interface Interceptor {
	String getName();

	Object invoke(Invocation invocation) throws Exception;
}
