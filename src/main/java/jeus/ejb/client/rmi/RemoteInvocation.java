package jeus.ejb.client.rmi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A call sent to a remote view: the interface, method signature and arguments, with the caller's
 * security subject, transaction context, GID and context entries (work area, module name). The
 * transient context holds what the server notes while it serves the call.
 */
public class RemoteInvocation implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String interfaceName;
	private final String signature;
	private final Object[] args;
	private byte[] securitySubject;
	private byte[] txContext;
	private byte[] gid;
	private HashMap<String, Object> context;
	private transient Map<String, Object> transientContext;

	public RemoteInvocation(String interfaceName, String signature, Object[] args) {
		this.interfaceName = interfaceName;
		this.signature = signature;
		this.args = args;
	}

	public String getInterface() {
		return interfaceName;
	}

	public String getSignature() {
		return signature;
	}

	public Object[] getArgs() {
		return args;
	}

	public Object getSecuritySubject() {
		return securitySubject;
	}

	public void setSecuritySubject(byte[] subject) {
		this.securitySubject = subject;
	}

	public Object getTxContext() {
		return txContext;
	}

	public void setTxContext(byte[] txContext) {
		this.txContext = txContext;
	}

	public byte[] getGID() {
		return gid;
	}

	public void setGID(byte[] gid) {
		this.gid = gid;
	}

	public Object getContext(String key) {
		return context == null ? null : context.get(key);
	}

	public void setContext(String key, Object value) {
		if (context == null)
			context = new HashMap<String, Object>();
		context.put(key, value);
	}

	public Object getTransientContext(String key) {
		return transientContext == null ? null : transientContext.get(key);
	}

	public void setTransientContext(String key, Object value) {
		if (transientContext == null)
			transientContext = new HashMap<String, Object>();
		transientContext.put(key, value);
	}

	public String toString() {
		return "RemoteInvocation[" + interfaceName + "." + signature + "]";
	}
}
