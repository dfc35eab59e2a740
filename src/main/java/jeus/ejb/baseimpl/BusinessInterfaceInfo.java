/*
 * Describes one business interface of a bean: whether it is used remotely, whether it extends
 * java.rmi.Remote, and which class to instantiate as its proxy. The proxy class's
 * InvocationHandler constructor is looked up once, when the object is built, and newProxyInstance
 * reuses it for each proxy. Two instances are equal when both the remote flag and the interface
 * match, so the object can serve as a map key.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;

public class BusinessInterfaceInfo {
	protected boolean remote;
	protected Class interfaze;
	protected boolean isRmiRemote;

	protected Class proxyClass;
	/**
	 * Cached by the constructor so each newProxyInstance call skips the reflective lookup; it must
	 * be public and take exactly one InvocationHandler.
	 */
	protected Constructor constructor;

	public BusinessInterfaceInfo(Class in, boolean isRemote, Class proxyClass) {
		try {
			remote = isRemote;
			interfaze = in;
			// True when the interface is java.rmi.Remote or extends it.
			isRmiRemote = Remote.class.isAssignableFrom(in);

			this.proxyClass = proxyClass;
			constructor = proxyClass.getConstructor(InvocationHandler.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();

			// A proxy class without such a constructor makes the whole object unusable, so
			// construction fails with an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public boolean isRemote() {
		return remote;
	}

	public Class getInterfaze() {
		return interfaze;
	}

	public boolean isRmiRemote() {
		return isRmiRemote;
	}

	public Object newProxyInstance(InvocationHandler handler) {
		try {
			// The handler passed here receives every call made on the returned proxy.
			return constructor.newInstance(handler);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * proxyClass takes no part in equality.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		BusinessInterfaceInfo that = (BusinessInterfaceInfo) o;

		if (remote != that.remote)
			return false;

		return interfaze.equals(that.interfaze);
	}

	public int hashCode() {
		int result = remote ? 1 : 0;
		// For example, a remote interface gives 29 * 1 + interfaze.hashCode(), and a local one
		// gives 29 * 0 + interfaze.hashCode().
		result = 29 * result + interfaze.hashCode();
		return result;
	}
}
