package jeus.ejb.bean.rmi;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * The super class of the Java RMI stubs the EJB compiler generates for homes and EJB objects: a
 * clustered stub carries the cluster support that moves it to another server after a failure.
 */
public abstract class RMIStub extends RemoteStub {
    /** Separates the server address in a cluster export name ("name" + prefix + "host:port"). */
    public static final String CLUSTER_ADDR_PREFIX = "@";

    private StubClusterSupport clusterSupport;

    protected RMIStub() {
    }

    protected RMIStub(RemoteRef ref) {
        super(ref);
    }

    public StubClusterSupport getClusterSupport() {
        return clusterSupport;
    }

    public void setClusterSupport(StubClusterSupport clusterSupport) {
        this.clusterSupport = clusterSupport;
    }
}
