package jeus.management.j2ee;

/**
 * A managed connection factory of a resource adapter (JSR-77 JCAManagedConnectionFactory).
 */
public interface JCAManagedConnectionFactoryMBean extends J2EEManagedObjectMBean {
	/** The keys a managed connection factory copies from its parent connection factory's name. */
	String[] parentKeyMap = {"JeusManager", "J2EEServer", "J2EEApplication", "ResourceAdapterModule", "ResourceAdapter",
			"JCAResource"};
}
