package jeus.management.j2ee.sysinfo;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import jeus.management.j2ee.CPUInfo;
import jeus.management.j2ee.ProcessInfo;

/**
 * The system information the JVM itself can give, used where the native library of the Sigar
 * provider cannot be loaded. Figures the JVM does not report are -1.
 */
public class BasicSystemInfoProvider extends SystemInfoProvider {

	public CPUInfo getCPUInfo() {
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		double load = -1;
		if (os instanceof com.sun.management.OperatingSystemMXBean) {
			load = ((com.sun.management.OperatingSystemMXBean) os).getSystemCpuLoad();
		}
		double usedPercent = load < 0 ? -1 : load * 100.0;
		double idlePercent = load < 0 ? -1 : 100.0 - usedPercent;
		return new CPUInfo(os.getAvailableProcessors(), usedPercent, -1, -1, -1, idlePercent, -1, -1, -1, -1);
	}

	public ProcessInfo getProcessInfo() {
		long pid = -1;
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int at = name.indexOf('@');
		if (at > 0) {
			try {
				pid = Long.parseLong(name.substring(0, at));
			} catch (NumberFormatException e) {
				// not of the form pid@host
			}
		}
		double cpuPercent = -1;
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof com.sun.management.OperatingSystemMXBean) {
			double load = ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuLoad();
			cpuPercent = load < 0 ? -1 : load * 100.0;
		}
		int threads = ManagementFactory.getThreadMXBean().getThreadCount();
		return new ProcessInfo(pid, threads, -1, -1, -1, -1, -1, -1, cpuPercent, System.getProperty("user.name"), null);
	}
}
