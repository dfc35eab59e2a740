/*
 * Abstract managed-object base whose constructors, with or without a parent ObjectName, only
 * forward to J2EEManagedObjectSupport.
 */
package jeus.management.j2ee.manager;

import javax.management.ObjectName;

import jeus.management.j2ee.J2EEManagedObjectSupport;

public abstract class EngineMo extends J2EEManagedObjectSupport implements EngineMoMBean {
    public EngineMo() {
        super();
    }
    public EngineMo(ObjectName parent) {
        super(parent);
    }
}
