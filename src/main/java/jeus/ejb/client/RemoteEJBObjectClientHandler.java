/*
 * Handles calls on a proxy of an EJB 2.x remote component interface by sending them through the
 * inherited invokeRemote under the interface name. The Object methods and EJBObject.isIdentical
 * are answered locally by one comparison of ejb id and session id, so neither needs a round trip.
 * A call-by-reference handler finds the server side in this VM under "obj:" + ejbId + "/" +
 * sessionID, which putEJBInfoInSameJVM must build from the same values.
 */
package jeus.ejb.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ejb.EJBObject;

import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.client.rmi.RemoteInvokerClient;

/**
 * The invocation handler of a client proxy of an EJB 2.x remote component interface of a session
 * bean: business methods and the EJBObject methods go to the server side of the object.
 */
public class RemoteEJBObjectClientHandler extends RemoteInvokerClient implements InvocationHandler {
	private static final long serialVersionUID = 1L;

	/**
	 * Changing it with setSessionID moves both the same-VM lookup and the identity of this proxy.
	 */
	private String sessionID;
	private final String interfaceName;
	private transient Object localCallHandler;

	public RemoteEJBObjectClientHandler(String ejbId, String sessionID, Class ejbObjectInterface, RemoteInvoker stub,
			boolean callByReference) {
		super(ejbId, stub, callByReference);
		this.sessionID = sessionID;
		this.interfaceName = ejbObjectInterface.getName();
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setLocalCallHandler(Class intf, Object handler) {
		this.localCallHandler = handler;
	}

	public static void putEJBInfoInSameJVM(String ejbId, String sessionID, RemoteInvokerHandler handler,
			ClassLoader loader, String applicationId, Object applicationIndex) {
		// Element 0 is the handler the base class calls; the other elements are stored but not
		// read there.
		sameJVMHandlers.put("obj:" + ejbId + "/" + sessionID, new Object[] { handler, loader, applicationId, applicationIndex });
	}

	public static void removeEJBInfoInSameJVM(String ejbId, String sessionID) {
		sameJVMHandlers.remove("obj:" + ejbId + "/" + sessionID);
	}

	@Override
	protected String getSameJVMKey() {
		// A null session id gives a key ending in "/null", matching an entry registered with null.
		return "obj:" + ejbId + "/" + sessionID;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Class declaring = method.getDeclaringClass();
		// Object methods never reach the server.
		if (declaring == Object.class) {
			if (method.getName().equals("equals"))
				return Boolean.valueOf(isIdentical(proxy, args[0]));
			if (method.getName().equals("hashCode"))
				return Integer.valueOf((String.valueOf(ejbId) + sessionID).hashCode());
			return "RemoteEJBObject[" + ejbId + "/" + sessionID + " " + interfaceName + "]";
		}
		// isIdentical uses the same rule as equals, so the two always agree.
		if (declaring == EJBObject.class && method.getName().equals("isIdentical"))
			return Boolean.valueOf(isIdentical(proxy, args[0]));
		// All other EJBObject methods go to the server, with idempotency taken from the method.
		return invokeRemote(interfaceName, method, args);
	}

	private boolean isIdentical(Object proxy, Object other) {
		if (other == proxy)
			return true;
		// Only proxies backed by this handler type can be identical.
		if (!(other instanceof Proxy) || !(Proxy.getInvocationHandler(other) instanceof RemoteEJBObjectClientHandler))
			return false;
		RemoteEJBObjectClientHandler h = (RemoteEJBObjectClientHandler) Proxy.getInvocationHandler(other);
		// Null ids compare as the text "null", without throwing.
		return String.valueOf(ejbId).equals(String.valueOf(h.ejbId))
				&& String.valueOf(sessionID).equals(String.valueOf(h.sessionID));
	}
}
