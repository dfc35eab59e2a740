package jeus.ejb.client.rmi;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.application.CompareModuleNameHelper;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.bean.rmi.StubRedeploymentSupport;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.util.MethodTable;
import jeus.ejb.util.MethodUtils;
import jeus.security.base.SecurityCommonService;
import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.client.TMContextCarrier;
import jeus.util.trace.GID;
import jeus.workarea.WorkAreaServiceHelper;

/**
 * The client side of a remote view: sends calls to the server through the remote invoker stub,
 * with the caller's security subject, transaction context and GID, and handles what comes back.
 * A call to a server in the same VM with call-by-reference goes straight to the server side. A
 * failed call is retried on another stub when cluster support or redeployment support finds one.
 */
public abstract class RemoteInvokerClient implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The server sides of the views of this VM, by key (ejb id, and session id for objects). */
	protected static final Map<String, Object[]> sameJVMHandlers = new ConcurrentHashMap<String, Object[]>();

	protected RemoteInvoker stub;
	protected String ejbId;
	protected boolean callByReference;
	protected String version;
	protected StubClusterSupport stubClusterSupport;
	protected MethodTable idempotentMethods;
	protected StubRedeploymentSupport stubRedeploymentSupport;

	protected RemoteInvokerClient(String ejbId, RemoteInvoker stub, boolean callByReference) {
		this.ejbId = ejbId;
		this.stub = stub;
		this.callByReference = callByReference;
	}

	public RemoteInvoker getStub() {
		return stub;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersion(int version) {
		this.version = String.valueOf(version);
	}

	public void setStubClusterSupport(StubClusterSupport support, MethodTable idempotentMethods) {
		this.stubClusterSupport = support;
		this.idempotentMethods = idempotentMethods;
	}

	public void setStubRedeploymentSupport(StubRedeploymentSupport support) {
		this.stubRedeploymentSupport = support;
	}

	/** The key under which the server side of this view is registered in the VM, or null. */
	protected abstract String getSameJVMKey();

	protected boolean isIdempotent(Method method) {
		return idempotentMethods != null && idempotentMethods.contains(method.getName(), method.getParameterTypes());
	}

	protected Object invokeRemote(String interfaceName, Method method, Object[] args) throws Throwable {
		return invokeRemote(interfaceName, MethodUtils.getSignature(method), args, isIdempotent(method));
	}

	/** Sends the call, through the same-VM handler or the stub, retrying on a replaced stub. */
	protected Object invokeRemote(String interfaceName, String signature, Object[] args, boolean idempotent)
			throws Throwable {
		if (callByReference) {
			String key = getSameJVMKey();
			Object[] local = key == null ? null : sameJVMHandlers.get(key);
			if (local != null)
				return ((RemoteInvokerHandler) local[0]).invoke(interfaceName, signature, args);
		}
		try {
			return send(stub, interfaceName, signature, args);
		} catch (Exception e) {
			RemoteInvoker other = findOtherStub(e, idempotent);
			if (other == null)
				throw e;
			stub = other;
			return send(other, interfaceName, signature, args);
		}
	}

	private RemoteInvoker findOtherStub(Exception e, boolean idempotent) {
		try {
			if (stubClusterSupport != null) {
				stubClusterSupport.handleException(e, stubClusterSupport.getExportName(), idempotent);
				Object s = stubClusterSupport.getStub();
				if (s instanceof RemoteInvokerClient && s != this)
					return ((RemoteInvokerClient) s).stub;
			}
			if (stubRedeploymentSupport != null) {
				Object s = stubRedeploymentSupport.changeStub(e, version);
				if (s instanceof RemoteInvokerClient && s != this)
					return ((RemoteInvokerClient) s).stub;
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	private static Object send(RemoteInvoker invoker, String interfaceName, String signature, Object[] args)
			throws Exception {
		RemoteInvocation invocation = new RemoteInvocation(interfaceName, signature, args);
		try {
			invocation.setSecuritySubject(SecurityCommonService.getCurrentSubjectSerialized());
		} catch (Exception e) {
			// sent without a subject: the call runs as the server's default
		}
		byte[] txCtx = null;
		try {
			txCtx = ContextSenderReceiver.getPropagationContext();
		} catch (Throwable e) {
			// no transaction manager on this side
		}
		invocation.setTxContext(txCtx);
		if (GID.useGID)
			invocation.setGID(GID.getCurrentGIDBytes());
		Object workArea = WorkAreaServiceHelper.getPropagatedContext();
		if (workArea != null)
			invocation.setContext("jeus.workarea.context", workArea);
		String moduleName = CompareModuleNameHelper.getModuleName();
		if (moduleName != null)
			invocation.setContext("jeus.jndi.module.name", moduleName);
		RemoteInvocationResponse response;
		try {
			response = invoker.invoke(invocation);
		} catch (TMContextCarrier carrier) {
			if (carrier.ctx != null)
				ContextSenderReceiver.contextPropagated(carrier.ctx);
			throw carrier.ex;
		}
		if (response.getTxContext() != null)
			ContextSenderReceiver.contextPropagated(response.getTxContext());
		if (response.getGID() != null)
			GID.setCurrentGID(response.getGID());
		return response.getResult();
	}
}
