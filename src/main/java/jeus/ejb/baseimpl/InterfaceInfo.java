package jeus.ejb.baseimpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * A view interface of a session bean (business interface, EJB 2.x component interface or the
 * generated interface of a no-interface view) and the proxy class of its client objects.
 */
public class InterfaceInfo {
	protected final Class interfaze;
	protected final boolean remote;
	protected final boolean genIntf;
	private final Constructor proxyConstructor;

	public InterfaceInfo(Class interfaze, boolean remote, boolean genIntf) {
		this.interfaze = interfaze;
		this.remote = remote;
		this.genIntf = genIntf;
		ClassLoader loader = interfaze.getClassLoader();
		if (loader == null)
			loader = Thread.currentThread().getContextClassLoader();
		Class proxyClass = Proxy.getProxyClass(loader, new Class[] { interfaze });
		try {
			proxyConstructor = proxyClass.getConstructor(InvocationHandler.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	public Class getInterfaze() {
		return interfaze;
	}

	public boolean isRemote() {
		return remote;
	}

	/** Whether this is the generated interface of a no-interface view. */
	public boolean isGenIntf() {
		return genIntf;
	}

	public Object newProxyInstance(InvocationHandler handler) {
		try {
			return proxyConstructor.newInstance(handler);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getTargetException());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String toString() {
		return (remote ? "remote " : "local ") + interfaze.getName();
	}
}
