/*
 * Turns calls on a proxy of a remote business interface into remote invocations tagged with the
 * interface name, using the inherited invokeRemote, which picks the idempotency of each method
 * itself. The Object methods are answered locally from the ejb id and session id, so two proxies
 * of the same bean session are equal and hash alike. A call-by-reference handler finds the server
 * side in this VM under the key "biz:" + ejbId + "/" + sessionID. putEJBInfoInSameJVM must
 * register with the same ejbId and sessionID for that lookup to hit.
 */
package jeus.ejb.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.client.rmi.RemoteInvokerClient;

/**
 * The invocation handler of a client proxy of a remote business interface: its calls go to the
 * bean's server side, the session of a stateful bean named by the session id.
 */
public class RemoteBusinessObjectClientHandler extends RemoteInvokerClient implements InvocationHandler {
	private static final long serialVersionUID = 1L;

	/**
	 * Not final: setSessionID changes which same-VM entry is found and how equals and hashCode
	 * treat this proxy.
	 */
	private String sessionID;
	private final Class interfaceClass;
	private final String interfaceName;
	private transient Object localCallHandler;

	public RemoteBusinessObjectClientHandler(String ejbId, String sessionID, Class interfaceClass, RemoteInvoker stub,
			boolean callByReference) {
		super(ejbId, stub, callByReference);
		this.sessionID = sessionID;
		this.interfaceClass = interfaceClass;
		this.interfaceName = interfaceClass.getName();
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	/** The server side of this object when it lives in the same VM. */
	public void setLocalCallHandler(Class intf, Object handler) {
		this.localCallHandler = handler;
	}

	public static void putEJBInfoInSameJVM(String ejbId, String sessionID, RemoteInvokerHandler handler,
			ClassLoader loader, String applicationId, Object applicationIndex) {
		// The base class reads only element 0 of this array, as the RemoteInvokerHandler that
		// serves the call.
		sameJVMHandlers.put("biz:" + ejbId + "/" + sessionID, new Object[] { handler, loader, applicationId, applicationIndex });
	}

	public static void removeEJBInfoInSameJVM(String ejbId, String sessionID) {
		sameJVMHandlers.remove("biz:" + ejbId + "/" + sessionID);
	}

	@Override
	protected String getSameJVMKey() {
		// A null session id becomes "null" in the key, e.g. "biz:E1/null", just as
		// putEJBInfoInSameJVM builds it, so both sides still agree.
		return "biz:" + ejbId + "/" + sessionID;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// A proxy passes only equals, hashCode and toString of Object to its handler, so none of
		// these reaches the server.
		if (method.getDeclaringClass() == Object.class)
			return invokeObjectMethod(proxy, method, args);
		return invokeRemote(interfaceName, method, args);
	}

	private Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("equals")) {
			Object other = args[0];
			if (other == proxy)
				return Boolean.TRUE;
			// A proxy with any other handler type is never equal, even for the same bean.
			if (!(other instanceof Proxy) || !(Proxy.getInvocationHandler(other) instanceof RemoteBusinessObjectClientHandler))
				return Boolean.FALSE;
			RemoteBusinessObjectClientHandler h = (RemoteBusinessObjectClientHandler) Proxy.getInvocationHandler(other);
			// String.valueOf turns null into "null", so two null ids compare equal instead of
			// throwing.
			return Boolean.valueOf(String.valueOf(ejbId).equals(String.valueOf(h.ejbId))
					&& String.valueOf(sessionID).equals(String.valueOf(h.sessionID)));
		}
		if (name.equals("hashCode"))
			return Integer.valueOf((String.valueOf(ejbId) + sessionID).hashCode());
		// Only toString can reach this line.
		return "RemoteBusinessObject[" + ejbId + "/" + sessionID + " " + interfaceName + "]";
	}
}
