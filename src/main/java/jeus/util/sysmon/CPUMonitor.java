/*
 * Periodically samples host CPU counters and keeps the fraction of non-idle time between the two
 * most recent samples. createInstance picks a subclass by operating system. start runs the
 * lifecycle start, then schedules a repeating task that calls getCurrentCPUStats and updates the
 * shared last-sample fields. getHostCPUUsageRate reads the rate the task writes to a volatile
 * field, and stop runs the lifecycle stop and cancels the task.
 */
package jeus.util.sysmon;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jeus.server.lifecycle.LifeCycleSupport;
import jeus.util.OS;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;

@Deprecated
public abstract class CPUMonitor extends LifeCycleSupport {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(CPUMonitor.class.getName());
	protected static final ScheduledExecutor executor = ScheduledExecutor.getInstance();

	protected int interval;
    protected ScheduledFuture future;

	protected long lastCheckTime;
	protected CPUStats lastCheckStats;
	protected volatile double lastCPUUsageRate;

	/**
	 * Linux reads kernel counters directly, Windows and the UNIX family use the native monitor,
	 * and any other system gives null, which callers must check.
	 */
	public static CPUMonitor createInstance() {
		if (OS.isLinux()) {
			return new LinuxCPUMonitor();
		} else if (OS.isWindows()) {
			return new NativeCPUMonitor();
		} else if (OS.isUNIX() || OS.isSolaris() || OS.isAIX()) {
			return new NativeCPUMonitor();
		} else {
			return null;
		}
	}

	/**
	 * The lifecycle start runs first, so if it throws, nothing is scheduled; interval, in
	 * milliseconds, is passed as both the initial delay and the repeat delay.
	 */
	public final void start(long interval) throws Throwable {
        super.start(null);
        Task task = new Task();
        future = executor.scheduleWithFixedDelay(task, interval, interval, TimeUnit.MILLISECONDS);
    }

    public final void stop() throws Throwable {
        super.stop(null);
        
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }
	
	public final double getHostCPUUsageRate() {
		return lastCPUUsageRate;
	}

    protected abstract CPUStats getCurrentCPUStats();
	
	private class Task implements Runnable {
		public void run() {
			try {
			    if (logger.isLoggable(JeusMessage_Server._610_LEVEL)) {
			        logger.log(JeusMessage_Server._610_LEVEL, JeusMessage_Server._610); 
			    }
			    
				long thisTime = System.currentTimeMillis();
				CPUStats thisStats = getCurrentCPUStats();

				// The first run only stores a baseline, so getHostCPUUsageRate returns 0.0 until a
				// second sample exists.
				if (lastCheckTime != 0) {
					CPUStat thisTotalStat = thisStats.getTotalStat();
					CPUStat lastTotalStat = lastCheckStats.getTotalStat();
                    
					// Change in non-idle time over change in total time: e.g. non-idle 1000 to
					// 1300 and total 4000 to 4600 gives 300/600 = 0.5. If total time has not
					// moved, the double division gives NaN or Infinity rather than throwing.
					lastCPUUsageRate = (double)(thisTotalStat.getNonIdleTime() - lastTotalStat.getNonIdleTime()) 
					    / (thisTotalStat.getTotalTime() - lastTotalStat.getTotalTime()); 
					if (logger.isLoggable(JeusMessage_Server._611_LEVEL)) {
					    logger.log(JeusMessage_Server._611_LEVEL, JeusMessage_Server._611, Double.valueOf(lastCPUUsageRate)); 
					}
				}
				lastCheckTime = thisTime;
				lastCheckStats = thisStats;
			} catch (Throwable t) {
			    if (logger.isLoggable(JeusMessage_Server._612_LEVEL)) {
			        logger.log(JeusMessage_Server._612_LEVEL, JeusMessage_Server._612, t); 
			    }
			}
		}
	}
}
