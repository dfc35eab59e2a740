package jeus.server.service;

import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface JtmaxExtResourceServiceMBean extends J2EEManagedObjectMBean {
    /**
     * Returns the context name.
     */
    String getContextName();

    /**
     * Returns the number of total requests.
     */
    int getTotalRequests();    
}
