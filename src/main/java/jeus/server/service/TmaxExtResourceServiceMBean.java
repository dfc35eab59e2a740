/*
 * Management interface returning the TMAX descriptor held by a TmaxExtResourceService.
 */
package jeus.server.service;

import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface TmaxExtResourceServiceMBean extends J2EEManagedObjectMBean {

    public TmaxDescriptor getTmaxDescriptor() throws Exception;
}
