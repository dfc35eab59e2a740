package jeus.ejb.interceptor;

import java.lang.reflect.Method;

import jeus.ejb.MethodInterfaceType;

/**
 * An invocation as a client view creates it and hands it to a container.
 */
public class InvocationRequest extends Invocation {
	protected InvocationRequest() {
	}

	public static InvocationRequest create(InvocationType type, Object instance, Method method, Object[] parameters) {
		InvocationRequest request = new InvocationRequest();
		request.type = type;
		request.instance = instance;
		request.method = method;
		request.parameters = parameters;
		return request;
	}

	public void setType(InvocationType type) {
		this.type = type;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void setCaller(Object caller) {
		this.caller = caller;
	}

	public void setMethodInterfaceType(MethodInterfaceType methodInterfaceType) {
		this.methodInterfaceType = methodInterfaceType;
	}

	public void setInvokedInterface(Class invokedInterface) {
		this.invokedInterface = invokedInterface;
	}

	public void setRemoveMethod(boolean isRemoveMethod) {
		this.isRemoveMethod = isRemoveMethod;
	}

	/** Marks the call as made through a client object that is no longer active. */
	public void setDeactive() {
		this.deactive = true;
	}
}
