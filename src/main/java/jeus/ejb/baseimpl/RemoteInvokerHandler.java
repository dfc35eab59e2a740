/*
 * Contract for calling a method on a bean, where both the bean and the method are named by
 * strings.
 */
package jeus.ejb.baseimpl;

public interface RemoteInvokerHandler {
	public Object invoke(String beanName, String methodName, Object[] args)
			throws Exception;
}
