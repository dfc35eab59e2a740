/*
 * JMX interface for one servlet: statistics, service time, thread count, details and average
 * execution time, plus suspend, resume and clear-statistics operations that return success.
 */
package jeus.management.j2ee;

import javax.management.j2ee.statistics.Stats;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

/**
 * A servlet of a web module (JSR-77 Servlet).
 */
public interface ServletMBean extends J2EEManagedObjectMBean, StatisticsProvider {
	Stats getstats();

	TimeStatisticImpl getSERVICE_TIME();

	ServletInfo getServletInfo();

	long getAverageExecutionTime();

	boolean resumeServlet();

	boolean suspendServlet();

	boolean clearStatServlet();

	TimeStatisticImpl getALL_THREAD_COUNT();
}
