package jeus.server.service;

import jeus.descriptor.extresource.TmaxClusterDescriptor;
import jeus.management.j2ee.J2EEManagedObjectMBean;

/**
 * Read-only view; the descriptor is its only attribute beyond the inherited ones.
 */
public interface TmaxClusterExtResourceServiceMBean extends J2EEManagedObjectMBean {

    /**
     * Return Tmax Descriptor information.
     * 
     * @return TmaxClusterDescriptor TmaxCluster descriptor information
     */
    public TmaxClusterDescriptor getTmaxDescriptor() throws Exception;
}
