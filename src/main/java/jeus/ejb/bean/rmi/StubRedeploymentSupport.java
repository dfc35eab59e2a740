/*
 * Keeps a client stub together with its home invocation handler and the deployment version, and
 * replaces them after the application is redeployed. When a call fails, changeStub checks whether
 * the exception qualifies for failover and looks the home up again. If the home's handler differs
 * from the stored one, the subclass builds a new stub from it. The stub, version and home are then
 * swapped together by one volatile write of a new Stubs holder. lookupFromServer drops a cached
 * home whose version equals the failed one and looks it up again, so the next lookup returns the
 * redeployed home.
 */
package jeus.ejb.bean.rmi;

import static jeus.util.message.JeusMessage_EJB12.*;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBException;

import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.rmi.RemoteInvokerClient;
import jeus.jndi.CacheableContext;
import jeus.jndi.JNSContextFactory;
import jeus.util.logging.JeusLogger;

public abstract class StubRedeploymentSupport implements Serializable {
    /**
     * changeStub replaces this holder as a whole, but setHomeStub changes the current holder in
     * place.
     */
    private volatile Stubs stubs;
    private String exportName;
    private String providerUrl;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.client");

    /**
     * The home starts as null. The assertions in lookupFromServer expect setHomeStub to have been
     * called before any failover.
     */
    public StubRedeploymentSupport(Object stub, String exportName, String providerUrl, String version) {
        this.exportName = exportName;
        this.providerUrl = providerUrl;
        stubs = new Stubs(stub, version, null);
    }

    public void setHomeStub(Object homeStub) {
        // The new home must be a RemoteInvokerClient. Stubs.setHomeStub casts it and calls
        // getVersion, discarding the result.
        stubs.setHomeStub(homeStub);
    }

    public StubRedeploymentSupport(Object stub, String exportName, String providerUrl, String version, Object homeStub) {
        this.exportName = exportName;
        this.providerUrl = providerUrl;
        stubs = new Stubs(stub, version, homeStub);
    }

    /**
     * Only RemoteException, NullPointerException and EJBException trigger a stub change.
     */
    public static boolean isFailoverException(Throwable e) {
        return (e instanceof RemoteException || e instanceof NullPointerException || e instanceof EJBException);
    }

    /**
     * The return value is mixed. A non-failover exception yields a boxed false, any error yields
     * null, and success yields the current stub. triedVersion is the version of the deployment
     * whose call failed.
     */
    public Object changeStub(Throwable e, String triedVersion) {
        if (!isFailoverException(e)) {
            return false;
        }
        try {
            Object object = lookupFromServer(triedVersion);
            Object objectInvocationHandler = getInvocationHandlerFromProxy(object);

            // current stub is old stub
            if (objectInvocationHandler != stubs.getHomeStub()) {
                // Handlers are compared by identity. A new stub is built only when the looked-up
                // home has a different handler, and its version is read from that handler.
                Object stub = getActualStubFromHome(object);
                Object homeStub = getInvocationHandlerFromProxy(object);

                // This assumes the home handler is also a RemoteInvokerClient. A
                // ClassCastException is caught below and turns into null.
                String version = ((RemoteInvokerClient) homeStub).getVersion();

                // One volatile write publishes stub, version and home together, so readers never
                // see a mixed set.
                stubs = new Stubs(stub, version, homeStub);
            }

            return stubs.getStub();
        } catch (Throwable t) {
            // Every error is logged under message 9007 and turned into null, so callers must check
            // for it.
            if (logger.isLoggable(_9007_LEVEL)) {
                logger.log(_9007_LEVEL, _9007, t);
            }
            return null;
        }
    }

    private static class Stubs implements Serializable {
        private Object stub;
        private String version;
        private Object homeStub;

        public Stubs(Object stub, String version, Object homeStub) {
            this.stub = stub;
            this.version = version;
            this.homeStub = homeStub;
        }

        public Stubs(Stubs stubs) {
            this.stub = stubs.stub;
            this.version = stubs.version;
            this.homeStub = stubs.homeStub;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public Object getHomeStub() {
            return homeStub;
        }

        public void setHomeStub(Object homeStub) {
            this.homeStub = homeStub;
            ((RemoteInvokerClient) homeStub).getVersion();
        }

        public Object getStub() {
            return stub;
        }

        public void setStub(Object stub) {
            this.stub = stub;
        }

        @Override
        public String toString() {
            return "Stubs(stub - " + stub + ", version - " + version + ", homeStub - " + homeStub + ")" + "@"
                    + Integer.toHexString(System.identityHashCode(this));
        }
    }

    /**
     * Starts from the home cached under the export name. While that home's version equals
     * triedVersion, this thread tries to evict exactly that cached object. If it evicts it, a
     * fresh lookup is returned. For example, with triedVersion "3" and a cached home at "3", the
     * eviction makes the next lookup fetch the redeployed home.
     */
    private Object lookupFromServer(String triedVersion) throws Exception {
        Hashtable<String, String> _env = new Hashtable<String, String>();
        _env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        _env.put(javax.naming.Context.PROVIDER_URL, providerUrl);

        CacheableContext ctx = (CacheableContext) new JNSContextFactory().getInitialContext(_env);

        assert exportName != null;
        assert stubs.getHomeStub() != null;

        // lookup current HomeStub(old version)
        Object currentCachedHomeStub = ctx.lookup(exportName);
        Object invocationHandler = null;
        Object newFound = null;
        Object removed = null;

        invocationHandler = getInvocationHandlerFromProxy(currentCachedHomeStub);
        if (invocationHandler instanceof RemoteInvokerClient) {
            while (((RemoteInvokerClient) invocationHandler).getVersion().equals(triedVersion)) {
                newFound = null;
                // A null return means the entry was no longer this object, so another thread
                // evicted or re-cached it first.
                removed = ctx.removeCache(exportName, currentCachedHomeStub);
                if (removed != null) {
                    // This thread invokes unbind method. If lookup method is
                    // called, JNDIClient invokes lookup method to JNDIServer.
                    newFound = ctx.lookup(exportName);
                    return newFound;
                } else {
                    newFound = ctx.lookup(exportName);
                    // The same object came back, so the loop runs again with the same version
                    // check.
                    if (newFound.equals(currentCachedHomeStub)) {
                        continue;
                    }
                    invocationHandler = getInvocationHandlerFromProxy(newFound);
                    // A handler unlike the stored home counts as new. A handler equal to it is
                    // adopted as current and checked again.
                    if (!invocationHandler.equals(stubs.getHomeStub())) {
                        // new HomeStub
                        return newFound;
                    } else {
                        // another thread calls caching method.
                        currentCachedHomeStub = newFound;
                    }
                }
            }
        }

        // Reached when the handler's version differs from triedVersion, or when it is not a
        // RemoteInvokerClient.
        return currentCachedHomeStub;
    }

    protected abstract Object getActualStubFromHome(Object homeStubProxy) throws Exception;

    /**
     * A proxy must carry a RemoteEJBHomeClientHandler or an exception is thrown. Anything that is
     * not a proxy is returned unchanged.
     */
    private Object getInvocationHandlerFromProxy(Object proxy) throws Exception {
        if (proxy instanceof Proxy) {
            InvocationHandler handler = Proxy.getInvocationHandler(proxy);
            if (handler instanceof RemoteEJBHomeClientHandler)
                return handler;
            else
                throw new Exception("Unsupported EJBHome Proxy");
        }

        return proxy;
    }
}
