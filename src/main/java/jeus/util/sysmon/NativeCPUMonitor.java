/*
 * Monitor that gets per-CPU counters from a native library loaded when the class initializes.
 * doStart requires the library, calls initialize to learn the processor count and stores it.
 * getCurrentCPUStats needs the monitor started and that count positive; it fills a buffer through
 * getCPUStates and builds per-CPU and summed stats. doStop clears the count and calls destroy. A
 * load failure is only logged, so it surfaces later as an IllegalStateException from doStart or
 * getCurrentCPUStats.
 */
package jeus.util.sysmon;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;

@Deprecated
public class NativeCPUMonitor extends CPUMonitor {
	private static final String LIBRARY_NAME = "cpumon";
    /**
     * Each CPU takes four consecutive longs in the native buffer, ordered idle, user, system, wait
     * by the offsets below.
     */
    private static final int STAT_SIZE_PER_CPU = 4;
	
	private static final int CPU_IDLE = 0;
    private static final int CPU_USER = 1;
    private static final int CPU_SYS = 2;
    private static final int CPU_WAIT = 3;
    
    private static boolean LOAD_LIBRARY = false;
    static {
    	if (!LOAD_LIBRARY) {
    		try {
    			// Any Throwable from loading is caught and logged, so the class still initializes
    			// with LOAD_LIBRARY left false.
    			System.loadLibrary(LIBRARY_NAME);
    			if (logger.isLoggable(JeusMessage_Server._620_LEVEL)) {
    			    logger.log(JeusMessage_Server._620_LEVEL, JeusMessage_Server._620, LIBRARY_NAME); 
    			}
    			LOAD_LIBRARY = true;
    		} catch (Throwable t) {
    		    if (logger.isLoggable(JeusMessage_Server._621_LEVEL)) {
    		        logger.log(JeusMessage_Server._621_LEVEL, JeusMessage_Server._621, LIBRARY_NAME, t); 
    		    }
    		}
    	}
    }
    
    private int numProcessors;
	
	public NativeCPUMonitor() { 
	}
	
	 protected void doStart(Object[] startOptions) throws Throwable {
	     if (!LOAD_LIBRARY) {
	         throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_Server._622, new Object[]{LIBRARY_NAME}));
         }
         
         int result;
         
         // Negative results are error codes; zero is stored but later makes getCurrentCPUStats
         // fail its positive-count check.
         result = initialize();
         if (result < 0) {
             throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server._623, new String[]{LIBRARY_NAME, String.valueOf(result)})); 
         } else {
             numProcessors = result;
         }
         if (logger.isLoggable(JeusMessage_Server._624_LEVEL)) {
             logger.log(JeusMessage_Server._624_LEVEL, JeusMessage_Server._624, Integer.valueOf(numProcessors)); 
         }
	 }
	 
	 protected void doStop(Object[] startOptions) throws Throwable {
	     // Without the library there is nothing to release, so stop returns quietly.
	     if (!LOAD_LIBRARY) {
	         return;
         }
	     
	     // Cleared before destroy, so getCurrentCPUStats fails from here on even if destroy
	     // reports an error.
	     numProcessors = 0;
	     
	     int result;
	     result = destroy();
	     if (result < 0) {
	         throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server._625, new String[]{LIBRARY_NAME, String.valueOf(result)})); 
         }
	     if (logger.isLoggable(JeusMessage_Server._626_LEVEL)) {
	         logger.log(JeusMessage_Server._626_LEVEL, JeusMessage_Server._626); 
	     }
	 }
	
    protected CPUStats getCurrentCPUStats() {
		if (!LOAD_LIBRARY || !this.isStarted()) {
		    throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_Server._627, new String[]{String.valueOf(LOAD_LIBRARY), String.valueOf(isStarted())})); 
        }
        if (numProcessors <= 0) {
            throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server._628, new Object[]{Integer.valueOf(numProcessors)}));
        }
		
		// For example, 2 processors give an 8-long buffer; the native call must report exactly
		// that many values, or one of the checks below throws.
		long[] buffer = new long[numProcessors * STAT_SIZE_PER_CPU];
		int result = getCPUStates(buffer);
		if (result <= 0) {
		    throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server._629, new Object[]{Integer.valueOf(result)})); 
        } else {
            if (result != buffer.length) {
                throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server._630, new String[]{String.valueOf(result), String.valueOf(buffer.length)})); 
            }
        }
		
        CPUStat[] stats = new CPUStat[numProcessors];
        CPUStat totalStat = null;
        long t_idle = 0, t_user = 0, t_sys = 0, t_wait = 0;
		
		int cpuIndex = 0;
        // Walks the buffer one CPU at a time: with 2 CPUs, CPU 0 reads indices 0 to 3 and CPU 1
        // reads 4 to 7. Per-CPU names are their indices as strings.
        for (int i = 0; i < buffer.length; i += STAT_SIZE_PER_CPU) {
            long idle = buffer[i + CPU_IDLE];
            long user = buffer[i + CPU_USER];
            long system = buffer[i + CPU_SYS];
            long wait = buffer[i + CPU_WAIT];
            t_idle += idle;
            t_user += user;
            t_sys += system;
            t_wait += wait;
            CPUStat stat = new CPUStat(String.valueOf(cpuIndex), user, system, wait, idle);    
            stats[cpuIndex] = stat;
            cpuIndex++;
        }
        
        // The total is the sum of the per-CPU counters, named "cpu" like the aggregate line
        // LinuxCPUMonitor reads.
        totalStat = new CPUStat("cpu", t_user, t_sys, t_wait, t_idle);
		return new CPUStats(totalStat, stats);
	}

    private static native int initialize();
    
    private static native int getCPUStates(long[] buffer);
	
	private static native int destroy();
}
