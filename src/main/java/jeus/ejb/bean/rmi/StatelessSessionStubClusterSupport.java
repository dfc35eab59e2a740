package jeus.ejb.bean.rmi;

import java.lang.reflect.Proxy;

import jeus.ejb.client.BusinessHome;

/**
 * Cluster support of a stateless session stub: after failover a new object is created through
 * the home found on another server (create(), or the business home for a business interface).
 */
public class StatelessSessionStubClusterSupport extends StubClusterSupport {
    private String businessInterfaceName;

    public StatelessSessionStubClusterSupport(Object stub) {
        super(stub);
    }

    public StatelessSessionStubClusterSupport(Object stub, String businessInterfaceName) {
        super(stub);
        this.businessInterfaceName = businessInterfaceName;
    }

    protected Object getActualStubFromHome(Object homeStub) throws Exception {
        Object created;
        if (businessInterfaceName != null && homeStub instanceof BusinessHome)
            created = ((BusinessHome) homeStub).create(businessInterfaceName);
        else
            created = homeStub.getClass().getMethod("create").invoke(homeStub);
        return created instanceof Proxy ? Proxy.getInvocationHandler(created) : created;
    }
}
