/*
 * Serves home-interface calls for a session bean's container, taking them either as a method
 * signature string from remote callers or as a reflected Method from proxies. export lazily builds
 * and exports a RemoteInvokerServer, then wraps its stub in a client handler that may gain
 * cluster, graceful-redeployment and same-JVM support; unexport undoes the export and the same-JVM
 * registration. Both invoke paths check the container status, raise the container's request count,
 * check again, dispatch, and lower the count in a finally block. create and findByInstanceKey
 * return client proxies from object handlers, while remove, getEJBMetaData and getHomeHandle
 * become Home-type InvocationRequests run by the container.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import jeus.application.CompareModuleNameHelper;
import jeus.ejb.MethodInterfaceType;
import jeus.ejb.bean.rmi.HomeStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.container3.SessionEntityContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.util.MethodUtils;
import jeus.server.JeusEnvironment;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB8;

public class EJBHomeHandler implements RemoteInvokerHandler, InvocationHandler {
    public static String classname = EJBHomeHandler.class.getName();
    protected static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(classname);
    /**
     * Created on the first export and kept after unexport, so a later export re-exports the same
     * invoker rather than building a new one.
     */
    protected RemoteInvokerServer remoteInvoker;
    /**
     * Null until the first export; rebuilt each time the invoker is actually exported, and
     * returned unchanged by export when the invoker is already exported.
     */
    protected RemoteEJBHomeClientHandler remoteHomeCH;
    protected Class ejbHomeIterface;

    protected SessionEntityContainer container;
    /**
     * Cached from the container at construction; used for the client-handler id and in the
     * not-running error messages.
     */
    protected String ejbId;

    /**
     * Signature strings matched against the signature argument of the string-based invoke; they
     * are computed once in the static initializer with MethodUtils.getSignature.
     */
    public static final String findByInstanceKeyMethodSig;
    public static final String removeWithHandleMethodSig;
    public static final String removeWithPrimaryKeyMethodSig;
    public static final String getEJBMetatDataMethodSig;
    public static final String getHomeHandleMethodSig;

    /**
     * Method objects matched with equals in the reflective invoke; findByInstanceKeyMethod is
     * looked up on this class because it is not part of EJBHome.
     */
    public static final Method findByInstanceKeyMethod;
    public static final Method removeWithHandleMethod;
    public static final Method removeWithPrimaryKeyMethod;
    public static final Method getEJBMetatDataMethod;
    public static final Method getHomeHandleMethod;

    /**
     * Only the reflective invoke checks this EJBLocalHome variant; the signature-based dispatch
     * compares only against the EJBHome remove(Object).
     */
    public static final String removeWithPrimaryKeyMethodSig_Local;
    public static final Method removeWithPrimaryKeyMethod_Local;

    static {
        // A failed lookup is rethrown as a RuntimeException, so static initialization fails and
        // the class cannot be loaded.
        try {
            findByInstanceKeyMethod =
                    EJBHomeHandler.class.getMethod(
                            "findByInstanceKey",
                            new Class[]{String.class});
            findByInstanceKeyMethodSig = MethodUtils.getSignature(findByInstanceKeyMethod);
            removeWithHandleMethod =
                    EJBHome.class.getMethod(
                            "remove",
                            new Class[]{Handle.class});
            removeWithHandleMethodSig = MethodUtils.getSignature(removeWithHandleMethod);
            removeWithPrimaryKeyMethod =
                    EJBHome.class.getMethod(
                            "remove",
                            new Class[]{Object.class});
            removeWithPrimaryKeyMethodSig = MethodUtils.getSignature(removeWithPrimaryKeyMethod);
            getEJBMetatDataMethod = EJBHome.class.getMethod("getEJBMetaData");
            getEJBMetatDataMethodSig = MethodUtils.getSignature(getEJBMetatDataMethod);
            getHomeHandleMethod = EJBHome.class.getMethod("getHomeHandle");
            getHomeHandleMethodSig = MethodUtils.getSignature(getHomeHandleMethod);
            removeWithPrimaryKeyMethod_Local =
                    EJBLocalHome.class.getMethod(
                            "remove",
                            new Class[]{Object.class});
            removeWithPrimaryKeyMethodSig_Local =
                    MethodUtils.getSignature(removeWithPrimaryKeyMethod_Local);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public EJBHomeHandler(SessionEntityContainer con, Class ejbHomeIterface) {
        container = con;
        this.ejbHomeIterface = ejbHomeIterface;
        ejbId = con.getEJBId();
    }

    public Class getEjbHomeIterface() {
        return ejbHomeIterface;
    }

    /**
     * In a cluster the id is prefixed with the current server name, so server "s1" and ejbId "b"
     * give "s1/b"; otherwise the plain ejbId is used. export and unexport both use it so they
     * register and remove under the same key.
     */
    private String getEJBIDForClientHandler() {
        if (container.isClustered())
            return JeusEnvironment.getCurrentServerName() + "/" + ejbId;
        else
            return ejbId;
    }

    /**
     * Synchronized so concurrent callers cannot create two invokers or export twice; when the
     * invoker is already exported, no new handler is built and the cached one is returned.
     */
    public synchronized RemoteEJBHomeClientHandler export() throws RemoteException {
        if (remoteInvoker == null) {
            remoteInvoker = new RemoteInvokerServer(this, container);
        }

        if (!remoteInvoker.isExported()) {
            remoteInvoker.export();
            if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL)) {
                logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, toString());
            }

            // The client handler carries the stub and the bean's call-by-reference setting, so the
            // stub must come from an exported invoker.
            remoteHomeCH =
                    new RemoteEJBHomeClientHandler(
                            getEJBIDForClientHandler(),
                            ejbHomeIterface,
                            remoteInvoker.getStub(),
                            container.getBeanInfo().isCallByReference());

            // Clustered containers get stub cluster support created with index 0, plus the bean's
            // idempotent home methods.
            if (container.isClustered()) {
                remoteHomeCH.setStubClusterSupport(
                        StubClusterSupport.
                                createStubClusterSupport(0, remoteHomeCH),
                        container.getBeanInfo().getHomeIdempotentMethods());
            }

            // With graceful redeployment the stub learns the export name, this server's address
            // and the application index, and the same index becomes the handler's version.
            if (container.getBeanInfo().
                    getModuleInfo().getEjbModuleDeployer().
                    getGracefulRedeploymentInformation().isGracefulRedeploymentSupported()) {
                String exportName = container.getExportName();
                remoteHomeCH.setStubRedeploymentSupport(new HomeStubRedeploymentSupport(remoteHomeCH, exportName,
                        JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(),
                        container.getModuleDeployer().getApplicationIndex()));
                remoteHomeCH.setVersion(container.getModuleDeployer().getApplicationIndex());
            }

            // Registers this handler with the container's class loader under the client-handler
            // id, so same-JVM clients can reach it without going through the stub.
            if (container.isLocalInvocationOptimized())
                RemoteEJBHomeClientHandler.putEJBInfoInSameJVM(getEJBIDForClientHandler(), this, container.getClassLoader());
        }
        return remoteHomeCH;
    }

    /**
     * The invoker reference is kept for a later export; the same-JVM entry is removed even if
     * export was never called.
     */
    public synchronized void unexport() {
        if (remoteInvoker != null) {
            remoteInvoker.unexport(true);

            if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL)) {
                logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, toString());
            }
        }
        RemoteEJBHomeClientHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler());
    }

    /**
     * Handles remote calls by signature string; a signature starting with "create" is resolved by
     * the container and always produces a remote proxy. An unknown signature raises a
     * RuntimeException whose message is followed by interfaceName.
     */
    public Object invoke(String interfaceName, String signature, Object[] args) throws Exception {
        Method method;

        // Check the container status.
        checkContainerStatus();

        // The second status check catches a state change between the first check and this
        // increment; the decrement in finally keeps the count balanced even when dispatch throws.
        container.increaseRequestCount();
        try {
            // Check the container status again when invoking the method.
            checkContainerStatus();

            if (signature.startsWith("create")) {
                Method createMethod = container.getCreateMethodWithSignature(signature);
                return create(createMethod, args, true);
            } else if (signature.equals(findByInstanceKeyMethodSig)) {
                // findByInstanceKey is defined in EJBHomeHandler
                return findByInstanceKey((String) args[0]);
            } else if (signature.equals(removeWithHandleMethodSig)) {
                // remove is defined in EJBHome.
                method =
                        container.getEjbHomeInterface().getMethod(
                                "remove",
                                new Class[]{Handle.class});
                // The Method is taken from the bean's own home interface rather than EJBHome, so
                // the request carries the concrete interface's method; args[0] must be a Handle.
                return remove(method, (Handle) args[0]);
            } else if (signature.equals(removeWithPrimaryKeyMethodSig)) {
                // remove(Object primary) is defined in EJBHome too.
                throw new RemoveException("Session beans cannot call the 'void remove(Object primaryKey)' method.");
            } else if (signature.equals(getEJBMetatDataMethodSig)) {
                // As with remove, the Method comes from the bean's home interface before the
                // request is built.
                method = container.getEjbHomeInterface().getMethod("getEJBMetaData");
                return getEJBMetaData(method);
            } else if (signature.equals(getHomeHandleMethodSig)) {
                method = container.getEjbHomeInterface().getMethod("getHomeHandle");
                return getHomeHandle(method);
            } else {
                // Reached for any signature not matched above, including an unknown interface
                // method.
                throw new RuntimeException(
                        ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8156, signature)
                                + interfaceName);
            }
        } finally {
            container.decreaseRequestCount();
        }
    }

    /**
     * Reflective entry point; the first argument must be the home interface Class, and the given
     * Method is passed on as is to remove, getEJBMetaData and getHomeHandle.
     */
    public Object invoke(Object ejbHomeInterfaceClass, Method method, Object[] args) throws Exception {
        // Check the container status.
        checkContainerStatus();

        container.increaseRequestCount();
        try {
            // Check the container status again when invoking the method.
            checkContainerStatus();

            if (method.getName().startsWith("create")) {
                // A home extending EJBHome yields true and a remote proxy; a home extending
                // EJBLocalHome yields false, so the container builds an EJBLOCALOBJECTHANDLER and
                // a local proxy is returned.
                boolean remote = EJBHome.class.isAssignableFrom((Class) ejbHomeInterfaceClass);
                return create(method, args, remote);
            } else if (method.equals(findByInstanceKeyMethod)) {
                // findByInstanceKey is defined in EJBHomeHandler
                return findByInstanceKey((String) args[0]);
            } else if (method.equals(removeWithHandleMethod)) {
                // remove is defined in EJBHome.
                return remove(method, (Handle) args[0]);
            } else if (method.equals(removeWithPrimaryKeyMethod) ||
                       method.equals(removeWithPrimaryKeyMethod_Local)) {
                // remove(Object primary) is defined in EJBHome too.
                throw new RemoveException("Session beans cannot call the 'void remove(Object primaryKey)' method.");
            } else if (method.equals(getEJBMetatDataMethod)) {
                return getEJBMetaData(method);
            } else if (method.equals(getHomeHandleMethod)) {
                return getHomeHandle(method);
            } else {
                // Any method not matched above, including one declared only on the bean's home,
                // ends here.
                throw new RuntimeException(
                        "Invalid call: there is no such method " +
                        method);
            }
        } finally {
            container.decreaseRequestCount();
        }
    }

    /**
     * The container creates a remote or local object handler for the create method and args, and
     * the proxy matching that side is returned. Failures are logged; CreateException and
     * EJBException pass through unchanged, and any other exception becomes an EJBException
     * carrying only its message.
     */
    public Object create(Method createMethod, Object args[], boolean remote) throws CreateException {
        try {
            EJBObjectHandler eoh =
                    (EJBObjectHandler) container.createObject(
                            remote ? EJBIfObjectType.EJBOBJECTHANDLER :
                                     EJBIfObjectType.EJBLOCALOBJECTHANDLER,
                            createMethod,
                            args);

            return eoh.getClientProxy(remote);
        } catch (Exception ex) {
            if (logger.isLoggable(JeusMessage_EJB8._5210_LEVEL)) {
                logger.log(JeusMessage_EJB8._5210_LEVEL, JeusMessage_EJB8._5210, ex);
            }

            if (ex instanceof CreateException)
                throw (CreateException) ex;
            else if (ex instanceof EJBException)
                throw (EJBException) ex;
            else
                throw new EJBException(ex.getMessage());
        }
    }

    /**
     * Rules in order: a non-running application is rejected unless it is retiring and the caller
     * is in the same application; then a stopped container rejects every call, except that a
     * suspended one still admits same-application callers. Undeployed and other stopped states get
     * distinct NoSuchObjectException messages.
     */
    private void checkContainerStatus() throws NoSuchObjectException {
        // check if the EJB application module corresponds to this EJB container is running or not.
        // If it is not fully running or already retired application module, exception should be thrown.
        // For retiring application module, if the caller is located same application, then this call be allowed.
        if (container.isEJBApplicationNotRunning() &&
            (!container.isEJBApplicationRetiring() || !isSameApplicationName())) {
            if (logger.isLoggable(JeusMessage_EJB12._9200_LEVEL)) {
                // Logs the module id and the deployer state before refusing the call.
                logger.log(JeusMessage_EJB12._9200_LEVEL, JeusMessage_EJB12._9200,
                        new Object[]{container.getModuleId(), container.getModuleDeployer().getState()});
            }
            // Thrown as an EJBException, not the declared NoSuchObjectException.
            throw new EJBException("The EJB object is not ready.");

        } else if (!container.isRunning()) {
            if (container.isSuspended()) {

                // If caller from same application, allow this request.
                if (isSameApplicationName()) {
                    return;
                }

                throw new NoSuchObjectException(
                        ErrorMsgManager.getErrorStringMessage(
                                JeusMessage_EJB._8144, ejbId));
            } else if (container.isUndeployed()) {
                throw new NoSuchObjectException(
                        ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8145, ejbId));
            } else {
                throw new NoSuchObjectException(
                        ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8146, ejbId));
            }
        }
    }

    /**
     * Compares the caller's module name from CompareModuleNameHelper with this container's module
     * id; a caller name of null never matches.
     */
    private boolean isSameApplicationName() {
        String applicationNameOfCaller = CompareModuleNameHelper.getModuleName();
        String applicationNameOfCallee = container.getModuleId();

        // The module id may carry a version suffix after '#'.
        if (applicationNameOfCallee.indexOf("#") > 0) {
            // Text from the first '#' on is dropped, so callee "shop#2" matches caller "shop"; a
            // leading '#' (index 0) is kept as part of the name.
            applicationNameOfCallee = applicationNameOfCallee.substring(0, applicationNameOfCallee.indexOf("#"));
            if (applicationNameOfCallee.equals(applicationNameOfCaller))
                return true;
        } else {
            if (applicationNameOfCallee.equals(applicationNameOfCaller))
                return true;
        }
        return false;
    }

    /**
     * Valid only for a StatefulSessionContainer; any other container fails the cast, and like
     * every other failure it is logged and rethrown as an EJBException. The proxy returned is
     * always the remote one.
     */
    public Object findByInstanceKey(String sessionID) {
        try {
            EJBObjectHandler eoh =
                    (EJBObjectHandler) ((StatefulSessionContainer) container).
                    findByInstanceKey(EJBIfObjectType.EJBOBJECTHANDLER, sessionID);

            return eoh.getClientProxy(true);
        } catch (Exception ex) {
            if (logger.isLoggable(JeusMessage_EJB8._5211_LEVEL)) {
                logger.log(JeusMessage_EJB8._5211_LEVEL, JeusMessage_EJB8._5211, ex);
            }

            if (ex instanceof EJBException)
                throw (EJBException) ex;
            else
                throw new EJBException(ex.getMessage());
        }
    }

    public Object remove(Method method, Handle handle) throws Exception {

        // The Handle is the only argument; the second argument of create is left null.
        InvocationRequest inv =
                InvocationRequest.create(
                        InvocationType.EJBOBJECT_METHOD,
                        null,
                        method,
                        new Object[]{handle});

        inv.setMethodInterfaceType(MethodInterfaceType.Home);
        inv.setInvokedInterface(container.getEjbHomeInterface());
        // The container itself is the target instance, and the remove flag marks the request as a
        // removal for the container.
        inv.setInstance(container);
        inv.setRemoveMethod(true);

        return container.invoke(inv);
    }

    public Object getEJBMetaData(Method method) throws Exception {

        // Built like the remove request but with no arguments and without the remove flag.
        InvocationRequest inv =
                InvocationRequest.create(
                        InvocationType.EJBOBJECT_METHOD,
                        null,
                        method,
                        null);

        inv.setMethodInterfaceType(MethodInterfaceType.Home);
        inv.setInvokedInterface(container.getEjbHomeInterface());
        inv.setInstance(container);

        return container.invoke(inv);
    }

    public Object getHomeHandle(Method method) throws Exception {

        // Same request shape as getEJBMetaData; only the Method differs.
        InvocationRequest inv =
                InvocationRequest.create(
                        InvocationType.EJBOBJECT_METHOD,
                        null,
                        method,
                        null);

        inv.setMethodInterfaceType(MethodInterfaceType.Home);
        inv.setInvokedInterface(container.getEjbHomeInterface());
        inv.setInstance(container);

        return container.invoke(inv);
    }

    /**
     * Null until export has been called.
     */
    public RemoteEJBHomeClientHandler getRemoteHomeClientHandler() {
        return remoteHomeCH;
    }
}
