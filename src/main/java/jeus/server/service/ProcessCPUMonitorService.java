/*
 * Reports the CPU usage of this server process at a fixed interval, but only when the enable
 * property is set. startService first tries a reflective path: it checks that the
 * com.sun.management OperatingSystemMXBean class is present, then creates
 * jeus.util.CPUUsageUtility and calls its initialize method with the interval. If any step throws,
 * it clears those fields and instead schedules ProcessCPUMonitorTask on the shared
 * ScheduledExecutor. stopService undoes whichever path was taken, calling unexport on the utility
 * or cancelling the future. Whether cpuUsageInstance is null is what tells stopService which path
 * was used.
 */
package jeus.server.service;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jeus.management.j2ee.ProcessInfo;
import jeus.management.j2ee.sysinfo.SystemInfoProvider;
import jeus.util.JeusException;
import jeus.util.ScheduleTask;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusServerProperties;

/**
 * This class monitors the CPU usage of the process running JeusServer.
 */
public class ProcessCPUMonitorService implements JeusLifeCycleService {
	
	private static ProcessCPUMonitorService INSTANCE = new ProcessCPUMonitorService();
	private volatile boolean started;
	
	private static final long DEFAULT_INTERVAL = 2000L;
	
	private final boolean enabled = JeusServerProperties.PROCESS_CPU_MONITOR_ENABLE;
	private long interval = JeusServerProperties.PROCESS_CPU_MONITOR_INTERVAL;
	private double ratio = JeusServerProperties.PROCESS_CPU_MONITOR_RATIO;
	private Class cpuUsageClass;
	private Object cpuUsageInstance;
	private ScheduledFuture<?> future;
	private boolean startOnBoot = true;
	static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.monitoring.process.cpu");

	private ProcessCPUMonitorService() {
	}
	
	public static ProcessCPUMonitorService getInstance() {
		return INSTANCE;
	}
	
	@Override
	public String getServiceName() {
		return ProcessCPUMonitorService.class.getSimpleName();
	}
	
	public boolean isStarted() {
		return started;
	}
	
	@Override
	public void startService() throws JeusException {
		if (!enabled) {
			return;
		}
		
		// A negative configured interval falls back to 2000 ms; zero is kept and passed on as it
		// is.
		if (interval < 0) {
			interval = DEFAULT_INTERVAL;
		}
		
		try {
			// This call only checks that the class is loadable; if it is missing,
			// ClassNotFoundException sends control to the scheduled-task fallback.
			Class.forName("com.sun.management.OperatingSystemMXBean");
			cpuUsageClass = Class.forName("jeus.util.CPUUsageUtility");
			cpuUsageInstance = cpuUsageClass.newInstance();
			Method m = cpuUsageClass.getDeclaredMethod("initialize", Long.TYPE);
			m.invoke(cpuUsageInstance, interval);
			if (logger.isLoggable(JeusMessage_Server._622_LEVEL)) {
				logger.log(JeusMessage_Server._622_LEVEL, JeusMessage_Server._622, interval);
			}
		} catch (Exception e) {
			// Both fields are nulled so that stopService sees a null instance and takes the
			// future-cancelling branch.
			cpuUsageInstance = null;
			cpuUsageClass = null;
			try {
				// The first run comes after one interval, and each later run starts one interval
				// after the previous run ends.
				future = ScheduledExecutor.getInstance().scheduleWithFixedDelay((ScheduleTask) new ProcessCPUMonitorTask(), interval, interval, TimeUnit.MILLISECONDS);
			} catch (Throwable t) {
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				} else {
					throw new RuntimeException(t);
				}
			}
		}
		started = true;
	}
	
	/**
	 * Uninstalls the job from ScheduledExecutor.
	 */
	@Override
	public void stopService() throws JeusException {
		// started is cleared on both paths once the job is removed.
		if (!started) {
			return;
		}
		
		try {
			// A non-null instance means the reflective path succeeded in startService, so no
			// future was scheduled.
			if (cpuUsageInstance != null) {
				Method m = cpuUsageClass.getDeclaredMethod("unexport");
				m.invoke(cpuUsageInstance);
				started = false;
			} else {
				if (future != null) {
					future.cancel(true);
					future = null;
					started = false;
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Server1._517_LEVEL)) {
				logger.log(JeusMessage_Server1._517_LEVEL, JeusMessage_Server1._517, t);
			}
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			} else {
				throw new RuntimeException(t);
			}
		}
		
		if (logger.isLoggable(JeusMessage_Server._623_LEVEL)) {
			logger.log(JeusMessage_Server._623_LEVEL, JeusMessage_Server._623, interval);
		}
	}
	
	public boolean isStartOnBoot() {
        return startOnBoot;
    }

    public void setStartOnBoot(boolean start) {
        this.startOnBoot = start;
    }

	/**
	 * Each run reads the process info from SystemInfoProvider and logs its CPU percent formatted
	 * to two decimals; for example, 37.5 is logged as "37.50".
	 */
	private class ProcessCPUMonitorTask extends ScheduleTask implements Runnable {
		@Override
		public void run() {
			SystemInfoProvider systemInfoProvider = SystemInfoProvider.getInstance();
			ProcessInfo processInfo = systemInfoProvider.getProcessInfo();
			if (logger.isLoggable(JeusMessage_Server._624_LEVEL)) {
				logger.log(JeusMessage_Server._624_LEVEL, JeusMessage_Server._624, 
						String.format("%.2f", processInfo.getCpuPercent()));
			}
		}
	}
}
