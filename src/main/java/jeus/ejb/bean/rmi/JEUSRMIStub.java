package jeus.ejb.bean.rmi;

import jeus.rmi.spec.server.RemoteRef;
import jeus.rmi.spec.server.RemoteStub;

/**
 * The super class of the JEUS RMI stubs the EJB compiler generates (JEUS RMI mode): like RMIStub,
 * a clustered stub carries its cluster support.
 */
public abstract class JEUSRMIStub extends RemoteStub {
    private StubClusterSupport clusterSupport;

    protected JEUSRMIStub() {
    }

    protected JEUSRMIStub(RemoteRef ref) {
        super(ref);
    }

    public StubClusterSupport getClusterSupport() {
        return clusterSupport;
    }

    public void setClusterSupport(StubClusterSupport clusterSupport) {
        this.clusterSupport = clusterSupport;
    }
}
