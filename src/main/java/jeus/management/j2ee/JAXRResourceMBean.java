/*
 * Read-only management view of a JAXR registry resource: its two manager URLs, authentication
 * method and properties.
 */
package jeus.management.j2ee;

import java.util.Properties;

/**
 * A JAXR registry resource.
 */
public interface JAXRResourceMBean extends J2EEResourceMBean {
	String getQueryManagerURL();

	String getLifeCycleManagerURL();

	String getAuthenticationMethod();

	Properties getJaxrProperty();
}
