package jeus.ejb.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import javax.ejb.EJBHome;

import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.client.rmi.RemoteInvokerClient;

/**
 * The invocation handler of a client proxy of an EJB 2.x remote home interface: create, remove,
 * getEJBMetaData and getHomeHandle go to the server's EJBHomeHandler.
 */
public class RemoteEJBHomeClientHandler extends RemoteInvokerClient implements InvocationHandler {
	private static final long serialVersionUID = 1L;

	private final Class ejbHomeClass;
	private final String ejbHomeClassName;

	public RemoteEJBHomeClientHandler(String ejbId, Class ejbHomeInterface, RemoteInvoker stub, boolean callByReference) {
		super(ejbId, stub, callByReference);
		this.ejbHomeClass = ejbHomeInterface;
		this.ejbHomeClassName = ejbHomeInterface.getName();
	}

	public Class getEJBHomeClass() {
		return ejbHomeClass;
	}

	public static void putEJBInfoInSameJVM(String ejbId, RemoteInvokerHandler handler, ClassLoader loader) {
		sameJVMHandlers.put("ejbhome:" + ejbId, new Object[] { handler, loader });
	}

	public static void removeEJBInfoInSameJVM(String ejbId) {
		sameJVMHandlers.remove("ejbhome:" + ejbId);
	}

	@Override
	protected String getSameJVMKey() {
		return "ejbhome:" + ejbId;
	}

	/**
	 * Finds the session of a clustered stateful bean again on the server of this home (the
	 * failover of its EJB objects), by the server's EJBHomeHandler.findByInstanceKey.
	 */
	public Object findByInstanceKey(String sessionID) throws Exception {
		try {
			return invokeRemote(ejbHomeClassName, "findByInstanceKey(java.lang.String)", new Object[] { sessionID }, true);
		} catch (Exception e) {
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable t) {
			throw new java.rmi.RemoteException("findByInstanceKey failed", t);
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals"))
				return Boolean.valueOf(proxy == args[0]);
			if (method.getName().equals("hashCode"))
				return Integer.valueOf(String.valueOf(ejbId).hashCode());
			return "RemoteEJBHome[" + ejbId + " " + ejbHomeClassName + "]";
		}
		boolean idempotent = method.getDeclaringClass() == EJBHome.class || isIdempotent(method);
		return invokeRemote(ejbHomeClassName, jeus.ejb.util.MethodUtils.getSignature(method), args, idempotent);
	}
}
