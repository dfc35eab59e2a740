/*
 * Exposes one servlet, held through a ServletWrapper, as a JMX managed object. A static factory
 * builds the instance and registers it under the parent's ObjectName, and its permission names are
 * derived from the parent's permission name. Query and control calls check the matching permission
 * before delegating to the wrapper or reading the stats object. The service-time statistic is
 * created lazily on first access, under a lock on that stats object.
 */
package jeus.management.j2ee;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.management.j2ee.servlet.ServletStatsImpl;
import jeus.management.j2ee.statistics.StatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.servlet.engine.ServletWrapper;

public class Servlet extends J2EEManagedObjectSupport implements ServletMBean
{
	private ServletStatsImpl stats;
	protected static final String[] parentKeyMap = {"J2EEServer", J2EEApplication.J2EE_TYPE, "JeusManager", "WebEngine", "ContextGroup"};
	public static String J2EE_TYPE = "Servlet";
	private ServletWrapper target;
	private ResourcePermission servletInfoPermission;
	private ResourcePermission servletControlPermission;
	
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target)
	{
		try { 
			// Create instance..
			Servlet object = new Servlet(parent, target);
			// Any failure while building or registering is rethrown as an unchecked
			// RuntimeException, so callers need no checked handling.
			return object.createMBean(mBeanName,J2EE_TYPE,parent, parentKeyMap, null);			
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Servlet(ObjectName parent, Object _target)
	{
		super(parent);
		// The target must be a ServletWrapper, or the cast throws ClassCastException; a null
		// target is accepted, and getServletInfo then returns null.
		target = (ServletWrapper)_target;
		stats = new ServletStatsImpl();
	}

	protected String initPermissionName()
	{
		J2EEManagedObjectMBean module = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		String name = module.getPermissionName();
		// Appends to the parent module's permission name, so a parent name "P" and servlet name
		// "hello" give "P.servlet.hello".
		name += ".servlet." + myNameString;

		return name;
	}
	
	protected void makePermissions() {
		// The superclass permissions are built first; both servlet permissions below then use the
		// current permissionName as their base.
		super.makePermissions();
		servletInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "servletInfo");
		servletControlPermission = PermissionMaker.makeResourcePermission(permissionName, "servletControl");
	}

	public Stats getstats()
	{
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
		return stats;
	}

	public void setStatistic(StatisticImpl statistic)
	{ 
		stats.setStatistic(statistic); 
	}

	public TimeStatisticImpl getSERVICE_TIME()
	{
		if (stats == null) return null;

		// Fast path without locking, used once the statistic exists.
		TimeStatisticImpl stat = (TimeStatisticImpl)stats.getSERVICE_TIME();
		if (stat != null) {
			return stat;
		} else {
			synchronized(stats) {
				// Reads again inside the lock so that two threads racing past the first check do
				// not both create the statistic.
				stat = (TimeStatisticImpl)stats.getSERVICE_TIME();
				if (stat != null) {
					return stat;
				} else {
					return stats.createSERVICE_TIME();
				}
			}
		}
	}

	public ServletInfo getServletInfo()
	{
		LoginUtil.checkPermissionWithRuntimeException(servletInfoPermission);
		if (target == null) return null;
		return target.getServletInfo();
	}

	/**
	 * Returns the average execution time.
	 */
	public long getAverageExecutionTime()
	{
		LoginUtil.checkPermissionWithRuntimeException(servletInfoPermission);
		// Reads the same service-time statistic that getSERVICE_TIME returns, via
		// getALL_THREAD_COUNT.
		TimeStatisticImpl timeStat = getALL_THREAD_COUNT();
		long _count = timeStat.getCount();
		// A zero count returns 0 instead of dividing by zero; otherwise a total of 500 over 4
		// calls gives 125, using integer division.
		if (_count == 0) return 0;
		return timeStat.getTotalTime() / timeStat.getCount();
	}

	/**
	 * Resumes the servlet.
	 */
	public boolean resumeServlet()
	{
		LoginUtil.checkPermissionWithRuntimeException(servletControlPermission);
		return target.execResume();
	}

	/**
	 * Suspends the servlet.
	 */
	public boolean suspendServlet()
	{
		LoginUtil.checkPermissionWithRuntimeException(servletControlPermission);
		return target.execSuspend();
	}

	/**
	 * Clears the statistic of the servlet.
	 */
	public boolean clearStatServlet()
	{
		LoginUtil.checkPermissionWithRuntimeException(servletControlPermission);
		return target.clearRequestCount();
	}
	
	public TimeStatisticImpl getALL_THREAD_COUNT()
	{
		if (stats == null) return null;

		// Returns the SERVICE_TIME statistic with the same lazy, lock-checked creation as
		// getSERVICE_TIME.
		TimeStatisticImpl stat = (TimeStatisticImpl)stats.getSERVICE_TIME();
		if (stat != null) {
			return stat;
		} else {
			synchronized(stats) {
				stat = (TimeStatisticImpl)stats.getSERVICE_TIME();
				if (stat != null) {
					return stat;
				} else {
					return stats.createSERVICE_TIME();
				}
			}
		}
	}
}
