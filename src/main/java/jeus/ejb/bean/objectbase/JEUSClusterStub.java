package jeus.ejb.bean.objectbase;

import jeus.jndi.jns.common.DynamicLinkRef;

/**
 * A stub that belongs to a cluster of servers deploying the same bean: the naming service gives
 * it the export name and the link reference of the cluster when it is looked up.
 */
public interface JEUSClusterStub {
    void __jeus_setCluster(String exportName, DynamicLinkRef linkRef);
}
