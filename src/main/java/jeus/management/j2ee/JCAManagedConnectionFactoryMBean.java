package jeus.management.j2ee;

/**
 * A managed connection factory of a resource adapter (JSR-77 JCAManagedConnectionFactory).
 */
public interface JCAManagedConnectionFactoryMBean extends J2EEManagedObjectMBean {

}
