package jeus.management.j2ee;

/**
 * A URL resource (JSR-77 URLResource).
 */
public interface URLResourceMBean extends J2EEResourceMBean {
	String getURLInfo();
}
