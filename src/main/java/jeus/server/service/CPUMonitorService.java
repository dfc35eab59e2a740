/*
 * Periodically logs CPU load while the service runs. When enabled by property, startService
 * schedules a CPUMonitorTask on the shared ScheduledExecutor with a fixed delay equal to the
 * interval, and stopService cancels that future. The task logs either the JVM's system load
 * average or, for other providers, a usage percentage from the change in CPU counters since its
 * previous run, so it carries state between runs.
 */
package jeus.server.service;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jeus.management.j2ee.CPUInfo;
import jeus.management.j2ee.sysinfo.BasicSystemInfoProvider;
import jeus.management.j2ee.sysinfo.SystemInfoProvider;
import jeus.util.JeusException;
import jeus.util.ScheduleTask;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusServerProperties;

public class CPUMonitorService implements JeusLifeCycleService {
	/**
	 * Built once in the static initializer, so the properties read by the constructor are fixed at
	 * class load.
	 */
	private static CPUMonitorService INSTANCE;

	/**
	 * Set only after scheduling succeeds and cleared by stopService; volatile so isStarted sees
	 * changes made on another thread.
	 */
	private volatile boolean started;

	private final boolean enabled;

	/**
	 * Milliseconds, used only when the configured interval is negative.
	 */
	private final static long DEFAULT_INTERVAL = 2 * 1000;

	/**
	 * Milliseconds, used both as the initial delay and as the delay between runs.
	 */
	private long interval;

	/**
	 * Kept so stopService can cancel the scheduled task; null before start and after stop.
	 */
	private ScheduledFuture<?> future;

	/**
	 * Defaults to true and is only read back through isStartOnBoot.
	 */
	private boolean startOnBoot;

	static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.monitoring.cpu");

	static {
		INSTANCE = new CPUMonitorService();
	}

	/**
	 * One instance lives for the whole schedule, so its previous-sample fields persist between
	 * runs.
	 */
	private class CPUMonitorTask extends ScheduleTask implements Runnable {
		private long previousSamplingTime;
		private long previousCpuTime;


		CPUMonitorTask() {
			this.previousSamplingTime = 0;
			this.previousCpuTime = 0;
		}

		@Override
		public void run() {
			SystemInfoProvider systemInfoProvider = SystemInfoProvider.getInstance();

			// A BasicSystemInfoProvider reports no CPU counters, so the JMX load average is logged
			// instead. Per the OperatingSystemMXBean contract, that value is negative when the
			// platform cannot supply it.
			if (systemInfoProvider instanceof BasicSystemInfoProvider) {
				OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
				double systemLoadAver = os.getSystemLoadAverage();

				if (logger.isLoggable(JeusMessage_Server._611_LEVEL)) {
					logger.log(JeusMessage_Server._611_LEVEL, JeusMessage_Server._611, Double.valueOf(systemLoadAver));
				}
			} else {
				CPUInfo cpuInfo = systemInfoProvider.getCPUInfo();
				long samplingTime = cpuInfo.getSystemTotalCpuTime();
				long cpuTime = cpuInfo.getSystemTotalUsedCpuTime();
				// Percentage of used time over elapsed total time since the last run. For example,
				// used 400 to 700 and total 1000 to 2000 gives 300 * 100 / 1000 = 30.00. On the
				// first run the previous values are 0, so it covers the whole counter range. If
				// the total has not advanced, double division yields NaN or Infinity rather than
				// throwing.
				double cpuUsage = (cpuTime - previousCpuTime) * 100.0 / (samplingTime - previousSamplingTime);

				if (logger.isLoggable(JeusMessage_Server._611_LEVEL)) {
					logger.log(JeusMessage_Server._611_LEVEL, JeusMessage_Server._611, String.format("%.2f", cpuUsage));
				}

				// The baseline moves only in this branch, after the value has been logged.
				this.previousCpuTime = cpuTime;
				this.previousSamplingTime = samplingTime;
			}
		}
	}


	private CPUMonitorService() {
		this.enabled = JeusServerProperties.CPU_MONITOR_ENABLE;
		this.interval = JeusServerProperties.CPU_MONITOR_INTERVAL;
		this.startOnBoot = true;
	}

	public static CPUMonitorService getInstance() {
		return INSTANCE;
	}

	@Override
	public String getServiceName() {
		return CPUMonitorService.class.getSimpleName();
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public void startService() throws JeusException {
		// When disabled, nothing is scheduled and started stays false.
		if (!this.enabled) {
			return;
		}

		// Zero is kept as is; only a negative value falls back to the default.
		if (this.interval < 0) {
			this.interval = DEFAULT_INTERVAL;
		}

		try {
			this.future = ScheduledExecutor.getInstance().scheduleWithFixedDelay((ScheduleTask) new CPUMonitorTask(),
					this.interval, this.interval, TimeUnit.MILLISECONDS);
		} catch (Throwable t) {
			// Runtime exceptions propagate unchanged, and anything else is wrapped, so
			// startService never throws a JeusException from scheduling.
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			} else {
				throw new RuntimeException(t);
			}
		}

		this.started = true;

		if (logger.isLoggable(JeusMessage_Server._601_LEVEL)) {
			logger.log(JeusMessage_Server._601_LEVEL, JeusMessage_Server._601, this.interval);
		}
	}

	@Override
	public void stopService() throws JeusException {
		// A no-op unless a start succeeded, so calling it twice or before start is harmless.
		if (this.started && this.future != null) {
			try {
				// Passing true lets a run already in progress be interrupted.
				this.future.cancel(true);
				this.future = null;
				this.started = false;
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

			if (logger.isLoggable(JeusMessage_Server._602_LEVEL)) {
				logger.log(JeusMessage_Server._602_LEVEL, JeusMessage_Server._602, interval);
			}
		}
	}

	@Override
	public boolean isStartOnBoot() {
		return this.startOnBoot;
	}

	@Override
	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}
}
