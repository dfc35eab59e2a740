/*
 * Linux monitor that parses /proc/stat on every call to getCurrentCPUStats, reading the leading
 * lines that start with "cpu": the aggregate "cpu" line becomes the total and each numbered line
 * fills the next per-CPU slot. Start and stop do no setup, so sampling also works on a monitor
 * that was never started.
 */
package jeus.util.sysmon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

@Deprecated
public class LinuxCPUMonitor extends CPUMonitor {
	static final File statFile = new File("/proc/stat");
	/**
	 * The per-CPU array size comes from availableProcessors, not from /proc/stat; if the file
	 * lists more CPU lines, the store throws ArrayIndexOutOfBoundsException, and if it lists
	 * fewer, the trailing slots stay null.
	 */
	static final int numProcessors = Runtime.getRuntime().availableProcessors();

	static final int CPU_USER = 0;
	static final int CPU_SYS = 2;
	static final int CPU_IDLE = 3;
	static final int CPU_WAIT = 5;
	
	LinuxCPUMonitor() {
	}

    protected CPUStats getCurrentCPUStats() {
		CPUStat[] stats = new CPUStat[numProcessors];
		CPUStat totalStat = null;
		BufferedReader reader = null;
		try {
		    reader = new BufferedReader(new FileReader(statFile));
	        int cpuIndex = 0;
	        String line;
	        // Reading stops at the first line that does not start with "cpu", so only the leading
	        // block of CPU lines is parsed.
	        while ((line = reader.readLine()) != null && line.startsWith("cpu")) {
	            StringTokenizer tokens = new StringTokenizer(line, " \t", false);
	            ArrayList<String> list = new ArrayList<String>(8);
	            while (tokens.hasMoreTokens()) {
                    list.add(tokens.nextToken());
                }
	            
	            // At least six tokens are needed because index 5 is read. The assert only runs
	            // with -ea.
	            assert list.size() >= 6;
	            String cpuId = list.get(0);
                // Tokens 1, 3, 4 and 5 are read as user, system, idle and wait; token 2 is not
                // read, so it counts toward neither non-idle nor total time. A non-numeric token
                // throws NumberFormatException, which is not caught here.
                long user = Long.parseLong(list.get(1));
                long system = Long.parseLong(list.get(3));
                long wait = Long.parseLong(list.get(5));
                long idle = Long.parseLong(list.get(4));
                CPUStat stat = new CPUStat(cpuId, user, system, wait, idle);
                
	            if (cpuId.equals("cpu")) {
	                totalStat = stat;
	            } else {
	                int index = cpuIndex++;
	                stats[index] = stat;
	            }
	        }
		} catch (IOException e) {
		    // The IOException is wrapped so callers see an unchecked failure; the reader is still
		    // closed in the finally block.
		    throw new RuntimeException("Could not read file /proc/stat", e);
		} finally {
		    if (reader != null) {
		        try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
		    }
		}
		return new CPUStats(totalStat, stats);
	}
	
	protected void doStart(Object[] startOptions) throws Throwable {
    }

    protected void doStop(Object[] stopOptions) throws Throwable{
    }

}
