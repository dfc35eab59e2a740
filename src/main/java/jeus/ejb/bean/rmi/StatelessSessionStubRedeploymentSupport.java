/*
 * Builds the real remote stub of a stateless session bean from a home that was just looked up
 * again, for the redeployment support base class to swap in after a failure. With no business
 * interface name it calls the no-argument create() on the home. For a dynamic proxy it finds that
 * method through the handler's home class; otherwise it uses the object's own class. With a name
 * it asks a BusinessHome to create a stub for that interface. Both proxy paths hand back the
 * created proxy's invocation handler rather than the proxy itself.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.RemoteEJBHomeClientHandler;

public class StatelessSessionStubRedeploymentSupport extends StubRedeploymentSupport {
    private String businessInterfaceName;

    /** version: the application index of the deployment. */
    public StatelessSessionStubRedeploymentSupport(Object stub, String exportName, String businessInterfaceName,
            String providerUrl, int version) {
        // The int version becomes its decimal string, so 3 is passed on as "3".
        this(stub, exportName, businessInterfaceName, providerUrl, String.valueOf(version));
    }

    public StatelessSessionStubRedeploymentSupport(Object stub, String exportName, String businessInterfaceName,
            String providerUrl, String version) {
        super(stub, exportName, providerUrl, version);
        this.businessInterfaceName = businessInterfaceName;
    }

    @Override
    protected Object getActualStubFromHome(Object homeStubProxy) throws Exception {
        // A null interface name selects the create() path. Any non-null name requires the home to
        // be a BusinessHome.
        if (businessInterfaceName == null) {
            if (homeStubProxy instanceof Proxy) {
                InvocationHandler handler = Proxy.getInvocationHandler(homeStubProxy);
                if (handler instanceof RemoteEJBHomeClientHandler) {
                    RemoteEJBHomeClientHandler ejbhomeCH = (RemoteEJBHomeClientHandler) handler;
                    if (ejbhomeCH.getEJBHomeClass() != null) {
                        // getMethod finds only a public no-argument create. A missing one throws
                        // NoSuchMethodException out of this method.
                        Method createMethod = ejbhomeCH.getEJBHomeClass().getMethod("create");
                        Object ejbObjectStub = createMethod.invoke(homeStubProxy);
                        // The caller gets the handler, not the proxy. If the created object is not
                        // a proxy, Proxy.getInvocationHandler throws IllegalArgumentException.
                        return Proxy.getInvocationHandler(ejbObjectStub);
                    } else
                        throw new Exception("cannot find EJBHome Class");
                } else
                    throw new Exception("unsupported EJBHome Proxy");
            } else {
                // For a home that is not a dynamic proxy, create is found by reflection on its
                // runtime class, and the created object itself is returned unwrapped.
                Method createMethod = homeStubProxy.getClass().getMethod("create");
                Object ejbObjectStub = createMethod.invoke(homeStubProxy);
                return ejbObjectStub;
            }
        } else {
            if (homeStubProxy instanceof BusinessHome) {
                BusinessHome bizHome = (BusinessHome) homeStubProxy;
                // The interface name chooses which business object the home creates. The result
                // must be a proxy for the next line to succeed.
                Object bizObjectStub = bizHome.create(businessInterfaceName);
                return Proxy.getInvocationHandler(bizObjectStub);
            } else
                throw new Exception("unsupported EJBHome Proxy");
        }
    }
}
