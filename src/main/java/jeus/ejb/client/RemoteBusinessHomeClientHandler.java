package jeus.ejb.client;

import javax.ejb.EJBException;

import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.client.rmi.RemoteInvokerClient;

/**
 * The client side of the remote business home of a session bean, bound in JNDI and serialized to
 * clients: its create and findByInstanceKey calls go to the server's BusinessHomeImpl.
 */
public class RemoteBusinessHomeClientHandler extends RemoteInvokerClient implements BusinessHome {
	private static final long serialVersionUID = 1L;

	public static final String createMethodSig = "create(java.lang.String)";
	public static final String findByInstanceKeyMethodSig = "findByInstanceKey(java.lang.String,java.lang.String)";
	public static final String pingMethodSig = "ping()";

	public RemoteBusinessHomeClientHandler(RemoteInvoker stub) {
		super(null, stub, false);
	}

	/** The id of the bean, under which a home of the same VM is found. */
	public void setCalleeEJBId(String ejbId) {
		this.ejbId = ejbId;
		this.callByReference = true;
	}

	public static void putEJBInfoInSameJVM(String ejbId, RemoteInvokerHandler home, ClassLoader loader) {
		sameJVMHandlers.put("home:" + ejbId, new Object[] { home, loader });
	}

	public static void removeEJBInfoInSameJVM(String ejbId) {
		sameJVMHandlers.remove("home:" + ejbId);
	}

	@Override
	protected String getSameJVMKey() {
		return ejbId == null ? null : "home:" + ejbId;
	}

	private Object call(String sig, Object[] args) {
		try {
			return invokeRemote(null, sig, args, true);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new EJBException("The call to the business home failed: " + e, e instanceof Exception ? (Exception) e : null);
		}
	}

	public Object create(String interfaceName) {
		return call(createMethodSig, new Object[] { interfaceName });
	}

	public Object findByInstanceKey(String interfaceName, String sessionID) {
		return call(findByInstanceKeyMethodSig, new Object[] { interfaceName, sessionID });
	}

	public void ping() {
		call(pingMethodSig, new Object[0]);
	}

	public String toString() {
		return "RemoteBusinessHome[" + ejbId + "]";
	}
}
