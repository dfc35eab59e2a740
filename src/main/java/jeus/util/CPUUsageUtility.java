package jeus.util;

import java.lang.management.ManagementFactory;
import java.util.concurrent.ScheduledFuture;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Samples the CPU use of this process (com.sun.management.OperatingSystemMXBean) at an interval
 * and exports the last sample as the MBean JEUS:type=ProcessCPUUsage. ProcessCPUMonitorService
 * loads it by name when the JDK has that bean.
 */
public class CPUUsageUtility {
	public static final String OBJECT_NAME = "JEUS:type=ProcessCPUUsage";

	/** The view the MBean gives. */
	public interface ProcessCPUUsage {
		/** The CPU use of the process in percent of all processors (-1 before the first sample). */
		double getProcessCpuPercent();

		long getSamplingInterval();
	}

	private volatile double lastPercent = -1;
	private long interval;
	private ScheduledFuture future;
	private ObjectName name;

	public void initialize(long interval) throws Exception {
		this.interval = interval;
		final com.sun.management.OperatingSystemMXBean os =
				(com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		future = ScheduledExecutor.getInstance().scheduleWithFixedDelay(new Runnable() {
			public void run() {
				double load = os.getProcessCpuLoad();
				lastPercent = load < 0 ? -1 : load * 100.0;
			}
		}, 0, interval);
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		name = new ObjectName(OBJECT_NAME);
		if (!server.isRegistered(name)) {
			server.registerMBean(new StandardMBean(new ProcessCPUUsage() {
				public double getProcessCpuPercent() {
					return lastPercent;
				}

				public long getSamplingInterval() {
					return CPUUsageUtility.this.interval;
				}
			}, ProcessCPUUsage.class), name);
		}
	}

	public void unexport() throws Exception {
		if (future != null) {
			future.cancel(false);
			future = null;
		}
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		if (name != null && server.isRegistered(name))
			server.unregisterMBean(name);
	}

	public double getProcessCpuPercent() {
		return lastPercent;
	}
}
