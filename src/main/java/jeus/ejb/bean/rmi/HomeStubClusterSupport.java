package jeus.ejb.bean.rmi;

/**
 * Cluster support of a home stub: after failover the home found on another server is the stub.
 */
public class HomeStubClusterSupport extends StubClusterSupport {
    public HomeStubClusterSupport(Object stub) {
        super(stub);
    }

    protected Object getActualStubFromHome(Object homeStub) {
        return homeStub;
    }
}
