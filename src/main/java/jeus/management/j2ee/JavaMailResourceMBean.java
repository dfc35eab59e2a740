package jeus.management.j2ee;

/**
 * A JavaMail session resource (JSR-77 JavaMailResource).
 */
public interface JavaMailResourceMBean extends J2EEResourceMBean {
	String getProperty();
}
