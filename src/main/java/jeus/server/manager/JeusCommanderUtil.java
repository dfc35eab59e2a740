/*
 * Builds the fixed-width text tables that the console prints for data sources, WebT resources,
 * deployed modules and EJB beans, each from an array of management beans. Most table methods start
 * with the dashed LINE, add a header row written with the same format string as the data rows, add
 * another LINE, then one row per bean, and end with a closing LINE. Some also add a total count.
 * The JDBC pool and connection tables are handed to DBPoolConsoleUtil. The two EJB methods print
 * straight to standard output instead of returning text. The only shared state is the LINE
 * constant, and every method expects a non-null array.
 */
package jeus.server.manager;

import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

import jeus.descriptor.extresource.TmaxClusterDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.jdbc.connectionpool.DBPoolConsoleUtil;
import jeus.management.j2ee.EJBMBean;
import jeus.management.j2ee.EJBModuleMBean;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.JDBCDataSourceMBean;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.management.j2ee.webt.WebtSharedResourceMBean;
import jeus.server.service.JDBCDataSourceServiceMBean;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.server.service.TmaxClusterExtResourceServiceMBean;
import jeus.server.service.TmaxExtResourceServiceMBean;
import tmax.webt.io.WebtConnectionPoolInfo;

/**
 * The tables the node console (jeusadmin) prints of the data sources, the WebT resources and the
 * EJB modules and beans of a node.
 */
public class JeusCommanderUtil {
	/**
	 * Eighty dashes and a newline; because every table ends with this string, every returned table
	 * ends with a newline.
	 */
	private static final String LINE = "--------------------------------------------------------------------------------\n";

	public static String getJDBCServiceInfo(JDBCDataSourceServiceMBean[] dataSources) {
		StringBuilder sb = new StringBuilder(LINE);
		// Header and rows share the same widths so the columns line up. Padding never cuts a
		// value, so an export name longer than 25 characters pushes the later columns of its row
		// to the right.
		sb.append(String.format("%-25s %-20s %-25s%n", "export name", "vendor", "data source type")).append(LINE);
		for (JDBCDataSourceServiceMBean ds : dataSources)
			sb.append(String.format("%-25s %-20s %-25s%n", ds.getExportName(), ds.getVendor(), ds.getDataSourceType()));
		// The total is the array length, so an empty array gives just the header, the rules and
		// "total 0 data sources".
		return sb.append(LINE).append("total ").append(dataSources.length).append(" data sources\n").toString();
	}

	public static String getWebtServiceInfo(TmaxExtResourceServiceMBean[] services) throws Exception {
		StringBuilder sb = new StringBuilder(LINE);
		sb.append(String.format("%-20s %-30s %-30s %s%n", "export name", "address", "backup address", "pool (min/max/step)")).append(LINE);
		for (TmaxExtResourceServiceMBean service : services) {
			TmaxDescriptor d = service.getTmaxDescriptor();
			// Host and port are joined before formatting so they fill a single 30-wide column. The
			// backup column shows "-" when there is no backup host, and the pool column shows
			// min/max/step, for example "2/10/1".
			sb.append(String.format("%-20s %-30s %-30s %d/%d/%d%n", d.getExportName(), d.getHostName() + ":" + d.getPort(),
					d.getBackupHostName() == null ? "-" : d.getBackupHostName() + ":" + d.getBackupPort(), d.getMin(), d.getMax(),
					d.getStep()));
		}
		return sb.append(LINE).toString();
	}

	public static String getWebtClusterServiceInfo(TmaxClusterExtResourceServiceMBean[] services) throws Exception {
		StringBuilder sb = new StringBuilder(LINE);
		sb.append(String.format("%-20s %s%n", "export name", "delegation source")).append(LINE);
		for (TmaxClusterExtResourceServiceMBean service : services) {
			TmaxClusterDescriptor d = service.getTmaxDescriptor();
			// The delegation source is the last column and is not padded, so a long value cannot
			// misalign anything.
			sb.append(String.format("%-20s %s%n", d.getExportName(), d.getTmaxDelegationSource()));
		}
		return sb.append(LINE).toString();
	}

	public static String printPoolInfo(JDBCDataSourceMBean[] dataSources) throws Exception {
		// The overload is picked by the array's element type; both versions only delegate.
		return DBPoolConsoleUtil.printPoolInfo(dataSources);
	}

	public static String printPoolInfo(JDBCResourceMBean[] resources) throws Exception {
		return DBPoolConsoleUtil.printPoolInfo(resources);
	}

	public static String printConnectionInfo(JDBCDataSourceMBean[] dataSources) {
		return DBPoolConsoleUtil.printConnectionInfo(dataSources);
	}

	public static String getWebtResourceInfo(WebtSharedResourceMBean[] resources) {
		StringBuilder sb = new StringBuilder(LINE);
		sb.append(String.format("%-20s %-15s %8s %8s %8s%n", "export name", "group", "current", "active", "free")).append(LINE);
		for (WebtSharedResourceMBean resource : resources) {
			WebtConnectionPoolInfo info = resource.getWebtConnectionPooInfo();
			// Counts are right-aligned in 8-wide columns; a value wider than 8 digits shifts the
			// columns after it.
			sb.append(String.format("%-20s %-15s %8d %8d %8d%n", resource.getexportName(), info.getGroupName(),
					info.getCurrentPoolSize(), info.getActiveConnectionNum(), info.getFreeConnectionNum()));
		}
		return sb.append(LINE).toString();
	}

	public static String getWebtDetailInfo(WebtSharedResourceMBean[] resources) {
		// This method prints no header. Each resource gets its own block that opens with a rule,
		// and one rule closes the output, so an empty array returns a single LINE.
		StringBuilder sb = new StringBuilder();
		for (WebtSharedResourceMBean resource : resources) {
			WebtConnectionPoolInfo info = resource.getWebtConnectionPooInfo();
			sb.append(LINE).append("export name        : ").append(resource.getexportName()).append('\n')
					.append("group              : ").append(info.getGroupName()).append('\n')
					.append("initial capacity   : ").append(info.getInitCapacity()).append('\n')
					.append("maximum capacity   : ").append(info.getMaxCapacity()).append('\n')
					.append("increment rate     : ").append(info.getIncrementRate()).append('\n')
					.append("maximum idle time  : ").append(info.getMaxIdleTime()).append('\n')
					.append("current pool size  : ").append(info.getCurrentPoolSize()).append('\n')
					.append("active connections : ").append(info.getActiveConnectionNum()).append('\n')
					.append("free connections   : ").append(info.getFreeConnectionNum()).append('\n');
		}
		return sb.append(LINE).toString();
	}

	/** Prints the beans of each module. */
	public static void getEJBModuleStatistics(EJBModuleMBean[] modules) {
		// Each module prints as its object name, followed by its beans indented two spaces.
		StringBuilder sb = new StringBuilder(LINE);
		for (EJBModuleMBean module : modules) {
			sb.append(module.getobjectName()).append('\n');
			for (String bean : module.getejbs())
				sb.append("  ").append(bean).append('\n');
		}
		// print rather than println is used, because LINE already ends the output with a newline.
		System.out.print(sb.append(LINE));
	}

	/** Prints the statistics of each bean. */
	public static void getBeanStatistics(EJBMBean[] beans) {
		StringBuilder sb = new StringBuilder(LINE);
		for (EJBMBean bean : beans) {
			sb.append(bean.getobjectName()).append('\n');
			Stats stats = bean.getstats();
			// A bean with no stats still gets its name line but no statistic lines under it.
			if (stats == null)
				continue;
			// Each statistic is written using its toString form.
			for (Statistic statistic : stats.getStatistics())
				sb.append("  ").append(statistic).append('\n');
		}
		System.out.print(sb.append(LINE));
	}

	/** The deployed applications and modules, one a line with their kind and path. */
	public static String getModuleInfo(J2EEDeployedObjectMBean[] modules) {
		StringBuilder sb = new StringBuilder(LINE);
		sb.append(String.format("%-30s %-12s %s%n", "name", "type", "path")).append(LINE);
		for (J2EEDeployedObjectMBean module : modules) {
			// A module without an application type shows "-" in the path column.
			ApplicationType type = module.getApplicationType();
			// The name column comes from the "name" key property of the object name. The type
			// column is the J2EE type, with "(system)" appended for system applications.
			sb.append(String.format("%-30s %-12s %s%n", module.getObjectName().getKeyProperty("name"),
					module.getJ2EEType() + (module.getSystemApp() ? "(system)" : ""), type == null ? "-" : type.getPath()));
		}
		return sb.append(LINE).append("total ").append(modules.length).append(" modules\n").toString();
	}
}
