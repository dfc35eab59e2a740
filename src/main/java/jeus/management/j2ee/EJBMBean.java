/*
 * An enterprise bean's management view: its statistics, web-service use and JNDI names.
 */
package jeus.management.j2ee;

import javax.management.j2ee.statistics.Stats;

/**
 * An enterprise bean (JSR-77 EJB).
 */
public interface EJBMBean extends J2EEManagedObjectMBean, StatisticsProvider {
	Stats getstats();

	boolean isWebserviceConsumer();

	String getRemoteJndiName();

	String getLocalJndiName();
}
