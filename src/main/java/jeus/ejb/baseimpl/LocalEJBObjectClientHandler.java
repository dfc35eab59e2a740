/*
 * Handles client proxies of an EJB 2.x local component view. equals and EJBLocalObject.isIdentical
 * share one identity test, and hashCode follows the target. All other calls go to the
 * EJBObjectHandler with the proxy's interface.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ejb.EJBLocalObject;

/**
 * The invocation handler of a client proxy of an EJB 2.x local component interface of a session
 * bean.
 */
public class LocalEJBObjectClientHandler implements InvocationHandler {
	private final String ejbId;
	private final String sessionID;
	private final Class interfaceClass;
	private final EJBObjectHandler target;

	public LocalEJBObjectClientHandler(String ejbId, String sessionID, Class interfaceClass, EJBObjectHandler target) {
		this.ejbId = ejbId;
		this.sessionID = sessionID;
		this.interfaceClass = interfaceClass;
		this.target = target;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Class declaring = method.getDeclaringClass();
		if (declaring == Object.class) {
			if (method.getName().equals("equals"))
				return Boolean.valueOf(isIdentical(proxy, args[0]));
			if (method.getName().equals("hashCode"))
				return Integer.valueOf(System.identityHashCode(target));
			return "LocalEJBObject[" + ejbId + "/" + sessionID + " " + interfaceClass.getName() + "]";
		}
		if (declaring == EJBLocalObject.class && method.getName().equals("isIdentical"))
			return Boolean.valueOf(isIdentical(proxy, args[0]));
		return target.invoke(interfaceClass, method, args);
	}

	/**
	 * Two proxies are identical when their handlers share the same EJBObjectHandler; unlike the
	 * business handler, the session ID is not compared. A null or non-proxy argument gives false.
	 */
	private boolean isIdentical(Object proxy, Object other) {
		if (other == proxy)
			return true;
		if (!(other instanceof Proxy) || !(Proxy.getInvocationHandler(other) instanceof LocalEJBObjectClientHandler))
			return false;
		LocalEJBObjectClientHandler h = (LocalEJBObjectClientHandler) Proxy.getInvocationHandler(other);
		return h.target == target;
	}
}
