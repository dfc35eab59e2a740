/*
 * Management interface that exposes only the cluster resource's name.
 */
package jeus.jms.server.mbean;

import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface JMSClusterResourceMBean extends J2EEManagedObjectMBean {
    public String getName();
}
