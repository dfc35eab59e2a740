/*
 * Implements the client side of a local business view as a dynamic-proxy handler. Object methods
 * are answered here from the target handler and the session ID. Every other call goes to the
 * server-side BusinessObjectHandler together with the interface it came through.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The invocation handler of a client proxy of a local business interface (or no-interface view):
 * calls go to the server side of the session in the same VM.
 */
public class LocalBusinessObjectClientHandler implements InvocationHandler {
	private final String ejbId;
	private final String sessionID;
	private final Class interfaceClass;
	private final BusinessObjectHandler target;

	public LocalBusinessObjectClientHandler(String ejbId, String sessionID, Class interfaceClass,
			BusinessObjectHandler target) {
		this.ejbId = ejbId;
		this.sessionID = sessionID;
		this.interfaceClass = interfaceClass;
		this.target = target;
	}

	public BusinessObjectHandler getTarget() {
		return target;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			String name = method.getName();
			// Two such proxies are equal when they share the same target handler and session ID;
			// String.valueOf lets two null IDs match.
			if (name.equals("equals")) {
				Object other = args[0];
				// A generated no-interface wrapper is asked in turn, so that object's own equals
				// decides.
				if (other instanceof jeus.ejb.generator.GeneratedInterfaceProvider)
					return Boolean.valueOf(other.equals(proxy));
				if (!(other instanceof Proxy) || !(Proxy.getInvocationHandler(other) instanceof LocalBusinessObjectClientHandler))
					return Boolean.FALSE;
				LocalBusinessObjectClientHandler h = (LocalBusinessObjectClientHandler) Proxy.getInvocationHandler(other);
				return Boolean.valueOf(h.target == target && String.valueOf(h.sessionID).equals(String.valueOf(sessionID)));
			}
			// Hashes by the identity of the shared target, so equal proxies hash alike.
			if (name.equals("hashCode"))
				return Integer.valueOf(System.identityHashCode(target));
			// Proxies pass only equals, hashCode and toString from Object, so this is toString.
			return "LocalBusinessObject[" + ejbId + "/" + sessionID + " " + interfaceClass.getName() + "]";
		}
		return target.invoke(interfaceClass, method, args);
	}
}
