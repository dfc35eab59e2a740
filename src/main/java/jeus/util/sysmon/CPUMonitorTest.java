/*
 * Manual check that creates the monitor for the current system and samples it once a second about
 * 100 times, printing the rate to at most four decimal places, then stops it.
 */
package jeus.util.sysmon;

import java.text.DecimalFormat;

public class CPUMonitorTest {
	private static final DecimalFormat decimalFormat = new DecimalFormat();
	
	public CPUMonitorTest() {}
	
	public void testGetTotalCPUUsageRate() throws InterruptedException {
		CPUMonitor cpuMonitor = CPUMonitor.createInstance();
		assert cpuMonitor != null;
		
		decimalFormat.setMaximumFractionDigits(4);
		
		// If createInstance returned null and assertions are off, the NullPointerException from
		// start is caught here and printed before returning.
		try {
			cpuMonitor.start(1000);
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		
		for (int i=0; i<100; i++) {
			Thread.sleep(1000);
			System.out.println("Rate = " + decimalFormat.format(cpuMonitor.getHostCPUUsageRate()));
		}
		
		try {
			cpuMonitor.stop();
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}		 
	}
	
	public static void main(String args[]) throws Exception {
		CPUMonitorTest test = new CPUMonitorTest();
		
		test.testGetTotalCPUUsageRate();
	}

}
