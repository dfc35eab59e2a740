/*
 * Per-session handler that a SessionContainer activates with a session ID. It builds and caches
 * client proxies for the bean's EJBObject or EJBLocalObject interface, and exports a
 * RemoteInvokerServer lazily the first time a remote proxy is requested. Remote invokers call in
 * by interface name and method signature. Proxies call in through the InvocationHandler method,
 * where the first argument is the interface Class. Both paths map getEJBHome, remove and getHandle
 * to EJBOBJECT_METHOD requests and everything else to BUSINESS_METHOD, then pass the request to
 * container.invoke, marked deactive if the handler is inactive. _deactivate unexports, drops the
 * same-JVM registration and empties both caches.
 */
package jeus.ejb.baseimpl;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.NoSuchObjectLocalException;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.bean.rmi.StatefulSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.RemoteEJBObjectClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.util.MethodUtils;
import jeus.server.JeusEnvironment;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB1;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB7;

/**
 * <p>Handler of EJBObject or EJBLocalObject calls of a session bean. It exports itself as a remote invoker
 * and creates the client proxies, and turns the calls into invocation requests of the SessionContainer.</p>
 */

public class
        EJBObjectHandler
        implements EJBSessionIfObject, RemoteInvokerHandler, InvocationHandler {
    public static String classname = EJBObjectHandler.class.getName();
    protected static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(classname);

    /**
     * Caches are keyed by the component interface class and hold the proxies getClientProxy built.
     * Both are cleared in _deactivate, so the next request after reactivation builds new proxies.
     */
    private ConcurrentMap<Class, Object> localProxyCache = new ConcurrentHashMap<Class, Object>(3);
    private ConcurrentMap<Class, Object> remoteProxyCache = new ConcurrentHashMap<Class, Object>(3);
    /**
     * Created lazily by export and kept afterwards, so it can be exported again after unexport.
     */
    protected RemoteInvokerServer remoteInvoker;

    private EJBIfObjectType type;

    protected String sessionID;
    /**
     * sessionID cut before its first '.', set by _setSessionID. It is the key passed to client
     * handlers and to the same-JVM registry.
     */
    protected String internalSessionId;
    protected String ejbId;

    protected SessionContainer container;

    /**
     * Set true by _activate and false by _deactivate. Both invoke methods read it; an inactive
     * handler still forwards the request, but marks it deactive.
     */
    protected boolean active;


    @Override
    public synchronized
    void
    _activate(SessionContainer container, String sessionID) {
        // Checked only when assertions are enabled. A null sessionID would otherwise pass through
        // to _setSessionID, which tolerates null.
        assert container != null && sessionID != null;

        this.container = container;
        this.active = true;
        this.ejbId = container.getEJBId();

        _setSessionID(sessionID);
    }

    @Override
    public synchronized
    void
    _deactivate() {
        // Unexports while container is still set, because unexport needs it to build the registry
        // key.
        unexport();
        this.active = false;

        remoteProxyCache.clear();
        localProxyCache.clear();
    }

    private
    String
    getEJBIDForClientHandler() {
        // In a cluster the server name is prefixed: on server "s1" with ejbId "Bean" this gives
        // "s1/Bean". The put at registration and the remove in unexport both call this, so their
        // keys match.
        if (container.isClustered()) {
            return jeus.server.JeusEnvironment.getCurrentServerName() + "/" + ejbId;
        } else {
            return this.ejbId;
        }
    }

    private synchronized
    void
    export()
            throws RemoteException {
        if (this.remoteInvoker == null) {
            this.remoteInvoker = new RemoteInvokerServer(this, container);

        }
        // Exports at most once per export/unexport cycle; a second call on an exported invoker is
        // a no-op.
        if (!this.remoteInvoker.isExported()) {
            this.remoteInvoker.export();
            if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL)) {
                logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, this.toString());
            }
        }
    }

    private synchronized
    void
    unexport() {
        if (this.remoteInvoker != null) {
            this.remoteInvoker.unexport(true);
            if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL)) {
                logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, this.toString());
            }
        }

        // Runs even when no invoker was ever created, removing any same-JVM entry for this
        // session.
        RemoteEJBObjectClientHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId);
    }

    /**
     * Returns the session ID.
     *
     * @return The session ID.
     */
    @Override
    public String _getSessionID() {
        return sessionID;
    }

    /**
     * Sets the session ID.
     */
    public void _setSessionID(String sessionID) {
        this.sessionID = sessionID;
        this.internalSessionId = sessionID;
        // "abc.2" gives internalSessionId "abc". A null, empty or dot-free ID is copied as-is.
        if (sessionID != null && sessionID.length() > 0 && sessionID.indexOf('.') >= 0) {
            this.internalSessionId = sessionID.substring(0, sessionID.indexOf('.'));
        }
    }

    /**
     * Returns the SessionContainer.
     *
     * @return The container for this object.
     */
    public SessionContainer _getContainer() {
        return container;
    }

    /**
     * Sets the SessionContainer.
     */
    public void _setContainer(SessionContainer container) {
        this.container = container;
    }

    public void _setIfObjectType(EJBIfObjectType type) {
        this.type = type;
    }

    /**
     * Remote/Local을 판별하기 위해 interface type을 return한다.
     */
    @Override
    public EJBIfObjectType _getIfObjectType() {
        return this.type;
    }

    public Object
    getClientProxy(boolean remote)
            throws IllegalArgumentException, IOException {

        Class ejbObjectInterface;
        if (remote) {
            ejbObjectInterface = this.container.getEjbObjectInerface();
        } else {
            ejbObjectInterface = this.container.getEjbLocalObjectInterface();
        }

        // A bean without the requested remote or local component interface is rejected here,
        // before any proxy is built.
        if (ejbObjectInterface == null) {
            throw new IllegalArgumentException("Null parameter");
        }

        InterfaceInfo ejbObjctInterfaceInfo = container.getInterfaceInfo(ejbObjectInterface);

        if (ejbObjctInterfaceInfo == null) {
            throw new IllegalArgumentException(ejbObjectInterface.getName() + " is not a valid business interface.");
        }

        // ClientHandler must not be created in each getting invocation
        Object localProxy = null;
        Object remotProxy = null;
        // putIfAbsent keeps the first cached proxy for the interface; this call returns the proxy
        // it built either way.
        if (!remote) {
            localProxy = localProxyCache.get(ejbObjectInterface);
            if (localProxy == null) {
                LocalEJBObjectClientHandler localHandler = new LocalEJBObjectClientHandler(this.ejbId, internalSessionId, ejbObjectInterface, this);
                localProxy = ejbObjctInterfaceInfo.newProxyInstance(localHandler);
                localProxyCache.putIfAbsent(ejbObjectInterface, localProxy);
            }
            return localProxy;
        } else {
            RemoteEJBObjectClientHandler handler = null;
            remotProxy = remoteProxyCache.get(ejbObjectInterface);
            if (remotProxy == null) {
                // Must export before building the handler, because the handler is given the
                // invoker's stub.
                this.export();
                handler = new RemoteEJBObjectClientHandler(getEJBIDForClientHandler(), internalSessionId, ejbObjectInterface, this.remoteInvoker.getStub(), this.container.getBeanInfo().isCallByReference());
                remotProxy = ejbObjctInterfaceInfo.newProxyInstance(handler);
                // Clustered beans get failover support: stateful support carries the current
                // sessionID, stateless support needs none. The bean's remote idempotent methods
                // are passed along with it.
                if (this.container.isClustered()) {
                    StubClusterSupport clusterSupport;
                    if (this.container.isStateful()) {
                        clusterSupport = new StatefulSessionStubClusterSupport(handler, null, this.sessionID);
                    } else {
                        clusterSupport = new StatelessSessionStubClusterSupport(handler);
                    }
                    handler.setStubClusterSupport(clusterSupport, this.container.getBeanInfo().getRemoteIdempotentMethods());
                }
                // Graceful Redeployment라면 setting해 주어야 함
                if (this.container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getGracefulRedeploymentInformation().isGracefulRedeploymentSupported()) {
                    // Under graceful redeployment, the export name falls back to the remote home
                    // JNDI name. Only stateless beans get redeployment support and a version, both
                    // taken from the module's application index.
                    String exportName = this.container.getExportName();
                    if (exportName == null) {
                        exportName = this.container.getRemoteHomeJndiName();
                    }
                    if (!this.container.isStateful()) {
                        handler.setStubRedeploymentSupport(new StatelessSessionStubRedeploymentSupport(handler, exportName, null, JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(), this.container.getModuleDeployer().getApplicationIndex()));
                        handler.setVersion(this.container.getModuleDeployer().getApplicationIndex());
                    }
                }


                // Local Optimization
                if (this.container.isLocalInvocationOptimized()) {
                    handler.setLocalCallHandler(ejbObjectInterface, this);
                    RemoteEJBObjectClientHandler.putEJBInfoInSameJVM(this.getEJBIDForClientHandler(), internalSessionId, this, container.getClassLoader(), container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getApplicationID(), container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getApplicationIndex());
                }

                remoteProxyCache.putIfAbsent(ejbObjectInterface, remotProxy);
            } else {
                // 이전에 생성되었다면 handler의 sessionID만 refresh
                handler = (RemoteEJBObjectClientHandler) Proxy.getInvocationHandler(remotProxy);
                if (this.container.isClustered() && this.container.isStateful()) {
                    handler.setSessionID(this.sessionID);
                }
            }

            return remotProxy;
        }
    }

    @Override
    public Object
    invoke(String interfaze, String signature, Object[] args)
            throws Exception {
        // Entry point for remote invokers. The interface name must belong to the container,
        // otherwise an EJBException is thrown.
        InterfaceInfo bizIntf = this.container.getInterfaceInfo(interfaze);

        if (bizIntf == null) {
            throw new EJBException(interfaze + " is not a valid business interface.");
        }
        InvocationType invocationType = null;
        Object instance = null;
        Method method = null;
        Object[] parameters = null;
        Object caller = this;
        // Calls here always arrive through the remote invoker, so the interface type stays Remote
        // and the caller is this handler.
        MethodInterfaceType methodIntfType = MethodInterfaceType.Remote;
        Class invokedInterface = null;
        boolean isRemoveMethod = false;

        // Name and parameters are parsed from the signature. Only zero-argument forms match the
        // EJBObject methods below, so a business method remove(String) falls through to the
        // business branch.
        String methodName = MethodUtils.getMethodName(signature);
        Vector params = MethodUtils.getParameters(signature);

        //--------------------- getEJBHome

        if (methodName.equals("getEJBHome") && params.size() == 0) {
            invocationType = InvocationType.EJBOBJECT_METHOD;
            instance = this.container;
            method = this.container.getEjbObjectInerface().getMethod("getEJBHome");
            parameters = null;
            invokedInterface = this.container.getEjbObjectInerface();
        }

        //--------------------- getPrimaryKey

        else if (methodName.equals("getPrimaryKey") && params.size() == 0) {
            // getPrimaryKey is always rejected on this path with a RemoteException.
            throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1906));
        }

        //----------------------- remove

        else if (methodName.equals("remove") && params.size() == 0) {
            {
                invocationType = InvocationType.EJBOBJECT_METHOD;
                instance = this.container;
                method = this.container.getEjbObjectInerface().getMethod("remove");
                // The container is the target, and this handler is passed as the argument so the
                // container knows which session object to remove. isRemoveMethod flags the
                // request.
                parameters = new Object[]{this};
                invokedInterface = this.container.getEjbObjectInerface();
                isRemoveMethod = true;
            }
        }

        //------------------------ getHandle

        else if (methodName.equals("getHandle") && params.size() == 0) {
            invocationType = InvocationType.EJBOBJECT_METHOD;
            // Unlike getEJBHome and remove, getHandle targets this handler itself rather than the
            // container.
            instance = this;
            method = this.container.getEjbObjectInerface().getMethod("getHandle");
            parameters = null;
            invokedInterface = this.container.getEjbObjectInerface();
        }

        //------------------------ business method
        else {
            invocationType = InvocationType.BUSINESS_METHOD;
            instance = null;
            // The bean-class method is resolved from the full signature, and the raw arguments are
            // passed on unchanged.
            method = container.getBeanMethodWithSignature(signature);
            parameters = args;
            invokedInterface = bizIntf.getInterfaze();
        }

        assert invocationType != null;
        assert method != null;
        assert methodIntfType != null;
        assert invokedInterface != null;

        InvocationRequest request = InvocationRequest.create(invocationType, instance, method, parameters);
        request.setCaller(caller);
        request.setMethodInterfaceType(methodIntfType);
        request.setInvokedInterface(invokedInterface);
        request.setRemoveMethod(isRemoveMethod);

        // An inactive handler logs the call and marks the request deactive, but still hands it to
        // the container.
        if (!active) {
            logger.log(JeusMessage_EJB7._4537_LEVEL, JeusMessage_EJB7._4537, container.getModuleId(), container.getBeanName(), sessionID);
            request.setDeactive();
        }

        return container.invoke(request);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {

        // The first argument is the invoked interface Class, not a proxy object; it is cast and
        // used for the interface lookup.
        assert proxy instanceof Class;

        Class interfaze = (Class) proxy;
        InterfaceInfo interfaceInfo = this.container.getInterfaceInfo(interfaze);
        if (interfaceInfo == null) {
            throw new EJBException(interfaze.getName() + " is not a valid business interface.");
        }
        InvocationType invocationType = null;
        Object instance = null;
        Object[] parameters = null;
        Object caller = null;
        MethodInterfaceType methodIntfType = null;
        Class invokedInterface = null;
        boolean isRemoveMethod = false;

        Class declaringClass = method.getDeclaringClass();

        if ((declaringClass == EJBObject.class) || (declaringClass == EJBLocalObject.class)) {
            // the fourth character tells the EJBObject/EJBLocalObject method apart
            switch (method.getName().charAt(3)) {
                case 'E': //getEJBHome();
                    if (interfaceInfo.remote) {
                        invocationType = InvocationType.EJBOBJECT_METHOD;
                        instance = this.container;
                        parameters = null;
                        caller = this;
                        methodIntfType = MethodInterfaceType.Remote;
                        invokedInterface = this.container.getEjbObjectInerface();
                    } else {
                        // Local getEJBHome skips container.invoke and returns the local home
                        // directly. It throws NoSuchObjectLocalException once the handler is
                        // deactivated.
                        if (!active) {
                            throw new NoSuchObjectLocalException();
                        }
                        return this.container.getEJBLocalHome();
                    }
                    break;

                case 'o': //remove();
                    invocationType = InvocationType.EJBOBJECT_METHOD;
                    instance = this.container;
                    parameters = new Object[]{this};
                    caller = this;
                    // remove works for both views; the interface type and the invoked interface
                    // follow interfaceInfo.remote.
                    methodIntfType = interfaceInfo.remote ? MethodInterfaceType.Remote : MethodInterfaceType.Local;
                    invokedInterface = interfaceInfo.remote ? this.container.getEjbObjectInerface() : this.container.getEjbLocalObjectInterface();
                    isRemoveMethod = true;
                    break;

                case 'H'://getHandle();
                    if (interfaceInfo.remote) {
                        invocationType = InvocationType.EJBOBJECT_METHOD;
                        instance = this;
                        parameters = null;
                        caller = this;
                        methodIntfType = MethodInterfaceType.Remote;
                        invokedInterface = this.container.getEjbObjectInerface();
                    }
                    break;

                // getPrimaryKey always throws: RemoteException for the remote view, EJBException
                // for the local one.
                case 'P'://getPrimaryKey()
                    if (interfaceInfo.remote) {
                        throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1906));
                    }
                    throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1907));

            }
        } else {
            {
                invocationType = InvocationType.BUSINESS_METHOD;
                instance = null;
                // The interface method is replaced by the matching bean-class method, so the
                // request carries the bean's method.
                method = this.container.getBeanMethodWithInterfaceMethod(method);
                parameters = args;
                caller = this;
                methodIntfType = interfaceInfo.remote ? MethodInterfaceType.Remote : MethodInterfaceType.Local;
                invokedInterface = interfaceInfo.getInterfaze();
            }
        }

        assert invocationType != null;
        assert method != null;
        assert methodIntfType != null;
        assert invokedInterface != null;

        InvocationRequest request = InvocationRequest.create(invocationType, instance, method, parameters);
        request.setCaller(caller);
        request.setMethodInterfaceType(methodIntfType);
        request.setInvokedInterface(invokedInterface);
        request.setRemoveMethod(isRemoveMethod);

        // Same deactive handling as the remote-invoker path, logged with a separate message.
        if (!active) {
            logger.log(JeusMessage_EJB7._4538_LEVEL, JeusMessage_EJB7._4538, container.getModuleId(), container.getBeanName(), sessionID);
            request.setDeactive();
        }

        return container.invoke(request);
    }
}
