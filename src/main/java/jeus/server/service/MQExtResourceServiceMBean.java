/*
 * Management interface adding nothing beyond the inherited managed-object operations.
 */
package jeus.server.service;

import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface MQExtResourceServiceMBean extends J2EEManagedObjectMBean {
}
