package jeus.management.j2ee;

/**
 * A resource adapter (JSR-77 ResourceAdapter).
 */
public interface ResourceAdapterMBean extends J2EEManagedObjectMBean, StateManageable {
	String J2EE_TYPE = "ResourceAdapter";

	String getjcaResource();
}
