/*
 * JMX interface for a JVM: its Java and OS versions, system properties, node and container,
 * statistics and machine figures, plus a garbage-collection trigger; getstats gives plain Stats,
 * getStats the typed JVMStats.
 */
package jeus.management.j2ee;

import java.util.Properties;
import javax.management.j2ee.statistics.Stats;
import jeus.management.j2ee.statistics.JVMStats;

/**
 * The JVM a node or an engine container runs in (JSR-77 JVM).
 */
public interface JVMMBean extends J2EEManagedObjectMBean, StatisticsProvider {
	String J2EE_TYPE = "JVM";

	String getjavaVersion() throws Exception;

	String getjavaVendor() throws Exception;

	String getOSName() throws Exception;

	String getOSVersion() throws Exception;

	Properties getAllProperties() throws Exception;

	String getnode() throws Exception;

	String getContainer();

	void runGC() throws Exception;

	Stats getstats();

	JVMStats getStats();

	SystemInfo getSystemInfo();
}
