/*
 * Stands for one session bean's business-object identity. Once activated with a container and
 * session id, it hands out one cached client proxy per business interface. It turns calls arriving
 * from those proxies or from the remote invoker into InvocationRequests for container.invoke2.
 * Local interfaces get proxies backed by LocalBusinessObjectClientHandler, wrapped for the
 * no-interface view when needed. Remote interfaces export a RemoteInvokerServer and wrap its stub
 * in a RemoteBusinessObjectClientHandler, adding cluster, redeployment and same-JVM support.
 * _deactivate unexports, marks the object inactive and clears both caches; calls arriving after
 * that still reach the container but are flagged deactive.
 */
package jeus.ejb.baseimpl;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.EJBException;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.bean.rmi.StatefulSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.RemoteBusinessObjectClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.generator.GeneratedInterfaceProvider;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.server.JeusEnvironment;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB7;

public class BusinessObjectHandler implements BusinessObject, RemoteInvokerHandler, InvocationHandler {
    public static String classname = BusinessObjectHandler.class.getName();
    protected static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(classname);
    /**
     * Proxy caches keyed by interface class, starting at capacity 3. _deactivate clears them, so a
     * reactivated handler builds fresh proxies bound to its new session.
     */
    private ConcurrentMap<Class, Object> localProxyCache = new ConcurrentHashMap<Class, Object>(3);
    private ConcurrentMap<Class, Object> remoteProxyCache = new ConcurrentHashMap<Class, Object>(3);
    protected RemoteInvokerServer remoteInvoker;
    protected String sessionID;
    /**
     * The session id up to its first '.'. It serves as the session key for client handlers and for
     * the same-JVM registry.
     */
    protected String internalSessionId;
    /**
     * Volatile so both invoke paths can read it without taking the object lock.
     */
    protected volatile boolean active;
    protected String ejbId;
    protected SessionContainer container;

    @Override
    public synchronized void _activate(SessionContainer container, String sessionID) {
        assert container != null && sessionID != null;
        this.container = container;
        active = true;
        this.ejbId = container.getEJBId();
        _setSessionID(sessionID);
    }

    @Override
    public synchronized void _deactivate () {
        // unexport runs first, while container and internalSessionId are still set, because its
        // same-JVM removal uses them.
        unexport ();
        active = false;
        remoteProxyCache.clear ();
        localProxyCache.clear ();
    }

    private String getEJBIDForClientHandler() {
        if (container.isClustered()) {
            return JeusEnvironment.getCurrentServerName() + "/" + ejbId;
        } else {
            return ejbId;
        }
    }

    /**
     * Creates the invoker lazily and exports it again if an earlier unexport left it unexported.
     */
    private synchronized void export() throws RemoteException {
        if (remoteInvoker == null)
            remoteInvoker = new RemoteInvokerServer(this, container);

        if (!remoteInvoker.isExported()) {
            remoteInvoker.export();

            if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL))
                logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, this.toString());
        }
    }

    /**
     * The same-JVM registry entry for this ejb id and internal session id is removed whether or
     * not an invoker exists.
     */
    private synchronized void unexport () {
        if (remoteInvoker != null) {
            remoteInvoker.unexport(true);

            if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL))
                logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, this.toString());
        }

        RemoteBusinessObjectClientHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId);
    }

    public String _getSessionID() {
        return this.sessionID;
    }

    /**
     * The internal id drops everything from the first '.'. For example, "abc.node1" gives "abc";
     * an id without a dot, an empty id or null is copied unchanged.
     */
    public void _setSessionID(String sessionID) {
        this.sessionID = sessionID;

        this.internalSessionId = sessionID;
        if (sessionID != null && sessionID.length() > 0 && sessionID.indexOf('.') >= 0)
            this.internalSessionId = sessionID.substring(0, sessionID.indexOf('.'));
    }

    public SessionContainer _getContainer() {
        return this.container;
    }

    public void _setContainer(SessionContainer container) {
        this.container = container;
    }

    public EJBIfObjectType _getIfObjectType() {
        return EJBIfObjectType.BUSINESSOBJECT;
    }

    /**
     * The interface is resolved through the container's class loader, not the caller's.
     */
    public Object getClientProxy(String interfaceName) throws ClassNotFoundException, IllegalArgumentException, IOException, InstantiationException, IllegalAccessException {
        Class interfaceCls = container.getClassLoader().loadClass(interfaceName);
        return getClientProxy(interfaceCls);
    }

    /**
     * Throws IllegalArgumentException for a null class or one the container does not know as a
     * business interface.
     */
    public Object getClientProxy(Class interfaceClass) throws IllegalArgumentException, IOException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        if (interfaceClass == null) {
            throw new IllegalArgumentException("Null parameter");
        }

        InterfaceInfo bizIntf = this.container.getInterfaceInfo(interfaceClass);
        if (bizIntf == null) {
            throw new IllegalArgumentException(interfaceClass.getName() + " is not a valid business interface.");
        }
        if (!bizIntf.isRemote()) {
            Object localProxy = localProxyCache.get(interfaceClass);
            if (localProxy == null) {
                LocalBusinessObjectClientHandler localHandler = new LocalBusinessObjectClientHandler(ejbId, internalSessionId, interfaceClass, this);
                localProxy = bizIntf.newProxyInstance(localHandler);
                //For supporting no-interface view
                if (bizIntf.isGenIntf()) {
                    Class subClass = this.container.getNoInterfaceClientObject();
                    GeneratedInterfaceProvider provider = (GeneratedInterfaceProvider) subClass.newInstance();
                    provider.setGeneratedIntfProxy((Proxy) localProxy);
                    localProxy = provider;
                }
                localProxyCache.putIfAbsent(interfaceClass, localProxy);
            }
            return localProxy;
        }
        else {
            Object remotProxy = remoteProxyCache.get(interfaceClass);
            RemoteBusinessObjectClientHandler handler;
            if (remotProxy == null) {
                // Export has to happen first, because the remote handler is built around the
                // invoker's stub.
                export();
                handler = new RemoteBusinessObjectClientHandler(getEJBIDForClientHandler(),
                    this.internalSessionId, interfaceClass, this.remoteInvoker
                    .getStub(), this.container.getBeanInfo()
                    .isCallByReference());
                remotProxy = bizIntf.newProxyInstance(handler);
                if (this.container.isClustered()) {
                    StubClusterSupport stubClusterSupport;
                    // Stateful cluster support carries the full sessionID, including any '.'
                    // suffix, while stateless support carries only the interface name.
                    if (this.container.isStateful()) {
                        stubClusterSupport = new StatefulSessionStubClusterSupport(handler, interfaceClass.getName(), this.sessionID);
                    } else {
                        stubClusterSupport = new StatelessSessionStubClusterSupport(handler, interfaceClass.getName());
                    }
                    handler.setStubClusterSupport(stubClusterSupport, container.getBeanInfo()
                        .getRemoteIdempotentMethods());
                }
                if (this.container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getGracefulRedeploymentInformation().isGracefulRedeploymentSupported()) {
                    String exportName = this.container.getExportName();
                    if (exportName == null)
                        exportName = this.container.getRemoteHomeJndiName();
                    // Redeployment support and versioning are attached only to stateless beans.
                    if (!this.container.isStateful()) {
                        handler.setStubRedeploymentSupport(new StatelessSessionStubRedeploymentSupport(handler, exportName, interfaceClass.getName(), JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(), this.container.getModuleDeployer().getApplicationIndex()));
                        handler.setVersion(this.container.getModuleDeployer().getApplicationIndex());
                    }
                }

                // When local invocation is optimized, the handler can call back into this object
                // directly. This object is also registered under the ejb id and internal session
                // id for same-JVM lookup.
                if (this.container.isLocalInvocationOptimized()) {
                    handler.setLocalCallHandler(interfaceClass, this);
                    RemoteBusinessObjectClientHandler.putEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId, this, container.getClassLoader(), this.container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getApplicationID(), this.container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getApplicationIndex());
                }

                // If another thread cached a proxy first, that cached proxy is returned and the
                // one just built is dropped.
                Object cachedProxy = remoteProxyCache.putIfAbsent(interfaceClass, remotProxy);
                if (cachedProxy != null)
                    remotProxy = cachedProxy;
            } else {
                // On a cache hit, the handler is recovered from the proxy. For clustered stateful
                // beans it gets the current sessionID, which _setSessionID may have changed since
                // the proxy was built.
                handler = (RemoteBusinessObjectClientHandler) Proxy.getInvocationHandler(remotProxy);
                if (this.container.isClustered() && this.container.isStateful()) {
                    handler.setSessionID(sessionID);
                }
            }
            return remotProxy;
        }
    }

    /**
     * This entry point serves the remote invoker and names the interface by string and the method
     * by signature. The interface's remote flag picks Remote or Local as the method interface
     * type. An inactive object logs the call and marks the request deactive, but the request is
     * still passed to the container.
     */
    public Object invoke(String interfaze, String signature, Object[] args) throws Exception {
		InterfaceInfo bizIntf = container.getInterfaceInfo(interfaze);
		if (bizIntf == null) {
			throw new EJBException(interfaze + " is not a valid business interface.");
		}
		MethodInterfaceType methodIntfType;
		
		if ( bizIntf.remote ) {
			methodIntfType = MethodInterfaceType.Remote;
		} else {                                 
			methodIntfType = MethodInterfaceType.Local;
		}
		
		Method beanMethod = container.getBeanMethodWithSignature(signature);
		InvocationRequest request = InvocationRequest.create(InvocationType.BUSINESS_METHOD, null, beanMethod, args);
		request.setCaller(this);
		request.setMethodInterfaceType(methodIntfType);
		request.setInvokedInterface(bizIntf.getInterfaze());
		if ( !active ) {
			logger.log(JeusMessage_EJB7._4537_LEVEL, JeusMessage_EJB7._4537, container.getModuleId(), container.getBeanName(), sessionID);
			request.setDeactive();
		}
		
		return container.invoke2(request);
	}

	public Object invoke(Object interfaceObj, Method method, Object[] args) throws Exception {
	    // This entry point serves client handlers passing a Method. interfaceObj must be a Class;
	    // anything else fails the assertion or the cast. It then follows the same steps as the
	    // signature-based invoke.
	    assert interfaceObj instanceof Class;
	    Class interfaze = (Class) interfaceObj;
		InterfaceInfo bizIntf = container.getInterfaceInfo(interfaze);
		if (bizIntf == null) {
			throw new EJBException(interfaze.getName() + " is not a valid business interface.");
		}
		
		MethodInterfaceType methodIntfType;
		if ( bizIntf.remote ) {
			methodIntfType = MethodInterfaceType.Remote;
		} else {			
			methodIntfType = MethodInterfaceType.Local;
		}
		
        Method beanMethod = container.getBeanMethodWithInterfaceMethod(method);
        InvocationRequest request = InvocationRequest.create(InvocationType.BUSINESS_METHOD, null, beanMethod, args);
        request.setCaller(this);
		request.setMethodInterfaceType(methodIntfType);
        request.setInvokedInterface(bizIntf.getInterfaze());
		if ( !active ) {
			logger.log(JeusMessage_EJB7._4538_LEVEL, JeusMessage_EJB7._4538, container.getModuleId(), container.getBeanName(), sessionID);
			request.setDeactive();
		}
		
		return container.invoke2(request);
	}
	
	public boolean isActive() {
		return active;
	}
}
