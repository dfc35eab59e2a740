/*
 * Manual check that prints each per-CPU line and the total from /proc/stat once a second, 100
 * times, calling getCurrentCPUStats without starting the monitor.
 */
package jeus.util.sysmon;

import java.util.Date;

@Deprecated
public class LinuxCPUMonitorTest {
	LinuxCPUMonitor monitor = new LinuxCPUMonitor();

	public void testGetCurrentCPUStats() throws Exception {
		for (int i = 0; i < 100; i++) {
			System.out.println("Date: " + new Date());
			CPUStats cpustats = monitor.getCurrentCPUStats();
			for (CPUStat cpuStat : cpustats.getStats()) {
				System.out.println(cpuStat.toString());
			}
			System.out.println(cpustats.getTotalStat());
			Thread.sleep(1000);
		}
	}

	public static void main(String args[]) throws Exception {
		LinuxCPUMonitorTest test = new LinuxCPUMonitorTest();
		test.testGetCurrentCPUStats();
	}
}
