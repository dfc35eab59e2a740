/*
 * Finds a stateful session again after failover, through the home of another server. It uses
 * either the session id and business interface name given at construction, or the numeric key set
 * by setKey. getActualStubFromHome picks the lookup by the kind of home stub it receives.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.Proxy;

import jeus.ejb.bean.objectbase.SessionCluster;
import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.RemoteEJBHomeClientHandler;

/**
 * Cluster support of a stateful session stub: the session key it carries finds the session again
 * on the server that holds its backup.
 */
public class StatefulSessionStubClusterSupport extends StubClusterSupport {
    /**
     * Stays -1 unless setKey is called; the SessionCluster and reflective lookups pass it as the
     * session key.
     */
    private long key = -1;
    private String sessionID;
    private String businessInterfaceName;

    public StatefulSessionStubClusterSupport(Object stub) {
        super(stub);
    }

    public StatefulSessionStubClusterSupport(Object stub, String businessInterfaceName, String sessionID) {
        super(stub);
        this.businessInterfaceName = businessInterfaceName;
        this.sessionID = sessionID;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getKey() {
        return key;
    }

    protected Object getActualStubFromHome(Object homeStub) throws Exception {
        Object found;
        // Tried in order: a business home by interface name and session id, then a proxy with a
        // RemoteEJBHomeClientHandler by session id, then SessionCluster or a reflective
        // findByInstanceKey(long) by key.
        if (businessInterfaceName != null && homeStub instanceof BusinessHome)
            found = ((BusinessHome) homeStub).findByInstanceKey(businessInterfaceName, sessionID);
        else if (sessionID != null && homeStub instanceof Proxy
                && Proxy.getInvocationHandler(homeStub) instanceof RemoteEJBHomeClientHandler)
            found = ((RemoteEJBHomeClientHandler) Proxy.getInvocationHandler(homeStub)).findByInstanceKey(sessionID);
        else if (homeStub instanceof SessionCluster)
            found = ((SessionCluster) homeStub).findByInstanceKey(key);
        else
            found = homeStub.getClass().getMethod("findByInstanceKey", Long.TYPE).invoke(homeStub, Long.valueOf(key));
        // A null result ends in NoSuchObjectException naming the session id, or the numeric key
        // when there is no id.
        if (found == null)
            throw new java.rmi.NoSuchObjectException("no session " + (sessionID != null ? sessionID : String.valueOf(key)));
        // A proxy result is replaced by its invocation handler; any other result is returned as it
        // is.
        return found instanceof Proxy ? Proxy.getInvocationHandler(found) : found;
    }
}
