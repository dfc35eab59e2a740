package jeus.management.j2ee;

/**
 * A resource of a server (JSR-77 J2EEResource): JDBC, JMS, JCA, JNDI, mail, URL resources.
 */
public interface J2EEResourceMBean extends J2EEManagedObjectMBean {
}
