package jeus.management.j2ee;

/**
 * The management domain (JSR-77 J2EEDomain): the servers it holds.
 */
public interface J2EEDomainMBean extends J2EEManagedObjectMBean {
	/** The object names of the J2EEServers of the domain. */
	String[] getservers() throws Exception;
}
