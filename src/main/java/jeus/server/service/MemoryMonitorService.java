package jeus.server.service;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import jeus.management.j2ee.J2EEServer;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.ServerContext;
import jeus.util.CUtility;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusException;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;
import jeus.util.properties.JeusServerProperties;

/**
 * Singleton service that samples heap use on a fixed delay. When used memory stays at or above
 * maxRatio of the JVM maximum for duration ms, it takes a thread dump and a heap dump, and it
 * shuts the server down if the restart property is set.
 */
public class MemoryMonitorService implements JeusLifeCycleService {
	private static final MemoryMonitorService INSTANCE = new MemoryMonitorService();
	private boolean startOnBoot = true;

	public static MemoryMonitorService getInstance() {
		return INSTANCE;
	}

	public String getServiceName() {
		return MemoryMonitorService.class.getSimpleName();
	}

	private static final ScheduledExecutor EXECUTOR = ScheduledExecutor.getInstance();

	private static final long DEFAULT_INTERVAL = 2000L;
	private static final long DEFAULT_DURATION = 60000L;
	private static final double DEFAULT_OVERFLOW_RATIO = 0.8;

	/*
	 * Maximum amount of memory the JVM will attempt to use.
	 */
	private static final long SYSTEM_MAX_MEMORY = Runtime.getRuntime().maxMemory();

	private static final boolean ENABLED = JeusServerProperties.MEMORY_MONITOR_ENABLE;
	private static final long MAX_DOWN_TIME = JeusServerProperties.DOWN_TIMEOUT_FOR_SERVER;

	/**
	 * Interval that checks memory. Use 1/1000 sec.
	 */
	private long interval = JeusServerProperties.MEMORY_MONITOR_INTERVAL;

	/**
	 * Interval duration that JeusServer is down of memory. if value is
	 * small, JeusServer down does sooner. Use 1/1000 sec.
	 */
	private long duration = JeusServerProperties.MEMORY_MONITOR_DURATION;

	/**
	 * Max jvm memory usage ratio. if value is small, JeusServer down does
	 * sooner.
	 */
	private double maxRatio = JeusServerProperties.MEMORY_MONITOR_RATIO;

	private ScheduledFuture future;

	private Server server = Server.getInstance();
	private boolean started;
	private final AtomicBoolean shutdownCalled = new AtomicBoolean(false);

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.monitoring.memory");

	/**
	 * Records the current memory state when called. This task will be
	 * performed at every time interval through a time scheduler and a memory
	 * threshold will be checked.
	 */
	private class MemoryMonitorTask implements Runnable {
		private long firstSnapshotTime;

		public void run() {
			// Once a shutdown has begun, later samples do nothing, so the dumps are not repeated
			// while the server goes down.
			if(shutdownCalled.get()) {
				return;
			}
			// Any Throwable is swallowed so that no failure escapes the scheduled task.
			try {
				if (determineMemoryOverflow()) {
					execThreadDump();
					execHeapDump();
					if (JeusServerProperties.ENABLE_RESTART_SERVER_IN_MEMORY_SERVICE) {
						processShutdown();
					}
				}
			} catch(Throwable t) {
			}
		}

		/**
		 * The memory statuses are estimated as bellows. he first shot is
		 * checked to be over a threshold. If over, the shot is stored and the
		 * recording timer will measure the length and ratio whether the memory
		 * over above the threshold hos been occurred continuously from the
		 * stored shot. if happened continuously for for certain periods, it
		 * estimates that the memory exhausted.
		 * 
		 * 
		 * @returns true if the state is so serious that the server should go
		 *          down. 
		 */
		private boolean determineMemoryOverflow() {
			long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			// The ratio is taken against maxMemory, not totalMemory, so a heap that can still grow
			// counts against its ceiling. For example, 1600 MB used of a 2000 MB maximum gives
			// 0.8, which meets the default ratio.
			double currentRatio = (usedMemory / (double) SYSTEM_MAX_MEMORY);

			// currentRatio >= MAX_RATIO : wrning
			if (currentRatio >= maxRatio) {
				// if MEMORY_OVERFLOW_DURATION is 0, server down becomes ready
				// at first checking point because duration length of
				// overflow(current - firstSnapshotTime) is bigger than 0,
				// therefore the value is not useful in this case.
				if (duration == 0) {
					if (logger.isLoggable(JeusMessage_Server._512_LEVEL)) {
						logger.log(JeusMessage_Server._512_LEVEL,
								JeusMessage_Server._512,
								new String[] { String.valueOf((int) (usedMemory / 1000000)),
										String.valueOf((int) (currentRatio * 100)),
										String.valueOf((int) (maxRatio * 100)), String.valueOf(0),
										String.valueOf(duration) });
					}

					return true;
				}

				// this case means an initial checking point.
				if (firstSnapshotTime == 0) {
					// A firstSnapshotTime of 0 means no overflow run is in progress. The first
					// sample over the threshold starts the run, and reset() ends it.
					firstSnapshotTime = System.currentTimeMillis();
					if (logger.isLoggable(JeusMessage_Server._512_LEVEL)) {
						logger.log(JeusMessage_Server._512_LEVEL,
								JeusMessage_Server._512,
								new String[] { String.valueOf((int) (usedMemory / 1000000)),
										String.valueOf((int) (currentRatio * 100)),
										String.valueOf((int) (maxRatio * 100)), String.valueOf(0),
										String.valueOf(duration) });
					}

					return false;
				}

				// this case means checking points after the initial point.
				long currentDuration = System.currentTimeMillis() - firstSnapshotTime;
				if (logger.isLoggable(JeusMessage_Server._512_LEVEL)) {
					logger.log(JeusMessage_Server._512_LEVEL,
							JeusMessage_Server._512,
							new String[] { String.valueOf((int) (usedMemory / 1000000)),
									String.valueOf((int) (currentRatio * 100)),
									String.valueOf((int) (maxRatio * 100)), String.valueOf(currentDuration),
									String.valueOf(duration) });
				}

				// The run must be unbroken, because any sample below the ratio resets it. With
				// duration 60000, the server goes down on the first sample that is still over 60 s
				// after the run started.
				if (currentDuration >= duration) {
					reset(); // reset monitoring status
					
					return true;
				}
			} else {
				reset(); // reset monitoring status
			}

			return false;
		}

		private void reset() {
			firstSnapshotTime = 0L;
		}
	}

	public void startService() throws JeusException {
		if (started) {
			return;
		}

		if (!ENABLED) {
			return;
		}
		
		if (server == null) {
			return;
		}

		if (interval < 0) {
			interval = DEFAULT_INTERVAL;
		}
		if (duration < 0) {
			duration = DEFAULT_DURATION;
		}
		// If duration is not longer than interval, no second sample can fall inside it. It then
		// collapses to 0, which means trigger on the first sample over the threshold. For example,
		// interval 2000 and duration 1500 give 0.
		if (duration <= interval) {
			duration = 0;
		}
		// Only ratios outside 0..1 fall back to 0.8. A ratio of 0 is kept and is met by every
		// sample.
		if (maxRatio < 0 || maxRatio > 1) {
			maxRatio = DEFAULT_OVERFLOW_RATIO;
		}

		try {
			// The first check runs one interval after start, not immediately.
			future = EXECUTOR.scheduleWithFixedDelay(new MemoryMonitorTask(), interval,
					interval, TimeUnit.MILLISECONDS);
		} catch (Throwable t) {
			throw new JeusException(t);
		}

		started = true;

		if (logger.isLoggable(JeusMessage_Server._514_LEVEL)) {
			logger.log(JeusMessage_Server._514_LEVEL,
					JeusMessage_Server._514, new String[] {
							String.valueOf(interval), String.valueOf(interval),
							String.valueOf(maxRatio), String.valueOf(duration) });
		}
	}

	public void stopService() {
		if (!started) {
			return;
		}
		
		//when this method returns `true`, the server will go down.
		//so, do not stop this service. 
		if(shutdownCalled.get()) {
			return;
		}

		stopServiceForcefully();
	}
	
	public boolean isStartOnBoot() {
        return startOnBoot;
    }

    public void setStartOnBoot(boolean start) {
        this.startOnBoot = start;
    }

	/**
	 * Clearing future and started lets a later startService schedule again. shutdownCalled is
	 * never cleared, so a rescheduled task would return at once.
	 */
	private synchronized void stopServiceForcefully() {
		if(future != null) {
			future.cancel(true);
			future = null;
		}
		started = false;
	}

	// if maxDownTime is 0, shut down immediately without waiting.
	private void processShutdown() {
		// Only the first caller proceeds, so the shutdown sequence runs at most once.
		if (!shutdownCalled.compareAndSet(false, true)) {
			return;
		}

		if (logger.isLoggable(JeusMessage_Server._504_LEVEL)) {
			logger.log(JeusMessage_Server._504_LEVEL,
					JeusMessage_Server._504, String.valueOf(MAX_DOWN_TIME));
		}

		// normal shutdown runs in a separate thread; exit forcefully after MAX_DOWN_TIME
		if (MAX_DOWN_TIME > 0) {
			Thread shutdownThread = new Thread(
					"MemoryMonitorService ShutdownThread") {
				@Override
				public void run() {
					shutdownServer(true);
				}
			};
			shutdownThread.start();

			try {
				// This sleep runs on the caller's thread, the monitor task. The forced exit below
				// always follows it, whether or not the normal shutdown has finished.
				Thread.sleep(MAX_DOWN_TIME);
			} catch (InterruptedException e) {
			}
			
			stopServiceForcefully();
			shutdownServer(false);
		} else {
			stopServiceForcefully();
			shutdownServer(true);
		}
	}

	private void shutdownServer(boolean normal) {
		if (server == null) {
			return;
		}

		if (normal) {
			try {
				// The shutdown runs under the code subject. If login fails, no shutdown is
				// attempted, and logout always follows in the finally block.
				SecurityCommonService.loginCodeSubject();
			} catch (ServiceException e) {
				if (logger.isLoggable(JeusMessage_Server._513_LEVEL)) {
					logger.log(JeusMessage_Server._513_LEVEL,
							JeusMessage_Server._513, e);
				}
				return;
			} catch (jeus.security.base.SecurityException e) {
				if (logger.isLoggable(JeusMessage_Server._513_LEVEL)) {
					logger.log(JeusMessage_Server._513_LEVEL,
							JeusMessage_Server._513, e);
				}
				return;
			}

			try {
				server.shutdown(true, -1);
			} catch(Throwable t) {
				if(logger.isLoggable(JeusMessage_Server._505_LEVEL)) {
					logger.log(JeusMessage_Server._505_LEVEL, JeusMessage_Server._505, t);
				}
			} finally {
				try {
					SecurityCommonService.logout();
				} catch (ServiceException e) {
				} catch (jeus.security.base.SecurityException e) {
				}
			}
		} else {
			if (logger.isLoggable(JeusMessage_Server._511_LEVEL)) {
				logger.log(JeusMessage_Server._511_LEVEL,
						JeusMessage_Server._511, String.valueOf(MAX_DOWN_TIME));
			}
			server.exit();
		}
	}
	
	/**
	 * The flag is static and never reset, so at most one heap dump is taken per JVM.
	 */
	private static final AtomicBoolean isStartedHeapDump = new AtomicBoolean();
	
	private void execThreadDump() {
		try {
			J2EEServer.getInstance().dumpThread();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void execHeapDump() {
		try {
			if (isStartedHeapDump.compareAndSet(false, true)) {
				Method ibmHeapMethod = null;
				try {
					// The IBM dump class is looked up reflectively so this runs on other JVMs. If
					// the lookup fails, jmap is used instead.
					ibmHeapMethod = Class.forName("com.ibm.jvm.Dump").getMethod("HeapDump");
				} catch (Exception e) {
				}
				if (ibmHeapMethod != null) {
					ibmHeapMethod.invoke(null);
				} else {
					execJmap();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void execJmap() throws IOException {
		// The trailing space separates the command from its arguments. Runtime.exec(String) splits
		// the whole line on whitespace, so JDK_HOME and the log directory must not contain spaces.
		final String jmap = JeusBootstrapProperties.JDK_HOME + File.separator +"bin" + File.separator + "jmap ";
		
		Process proc;
		if (JeusServerProperties.JMAP_OPTION == null) {
            final ServerContext context = JeusEnvironment.currentServerContext();
            final String logDir = context.getServerLogDirPath();

			String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
			// The trailing space separates the file name from the PID argument.
			String heapFileName = "HeapDump_" + date + ".bin ";
			proc = Runtime.getRuntime().exec(jmap + "-dump:file="
					+ logDir + File.separator + heapFileName + CUtility.thisProcessPID);
		} else {
            //provides memory usage information by an internal class or histogram. (-histo)
            //prints information related stacks. (-finalizerinfo), (-heap)
			proc = Runtime.getRuntime().exec(jmap + JeusServerProperties.JMAP_OPTION + " " + CUtility.thisProcessPID);
		}
		
		BufferedInputStream errStream = new BufferedInputStream(proc.getErrorStream(), 2048);
		BufferedInputStream outStream = new BufferedInputStream(proc.getInputStream(), 2048);
		int avail;
		byte[] errMsg = new byte[2048];
		
		boolean dead = false;
		// Polls at most 10 times at 500 ms, about 5 s in all, and returns without waiting for jmap
		// to end. Stderr is logged when bytes are available or the process has exited. The loop
		// stops after the first stdout output.
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {;}
			try {
				proc.exitValue();
				dead = true;
			} catch (Exception e) {;}
			
			if (((avail = errStream.available()) > 0) || dead) {
				while (errStream.available() > 0) {
					// The read is capped at the avail value taken before the loop and at the
					// 2048-byte buffer.
					int len = errStream.read(errMsg, 0, Math.min(avail, errMsg.length));
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "{0}", new String(errMsg, 0, len));
					}
				}
			}
			
			if (((avail = outStream.available()) > 0)) {
				while (outStream.available() > 0) {
					int len = outStream.read(errMsg, 0, Math.min(avail, errMsg.length));
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "{0}", new String(errMsg, 0, len));
					}
				}
				break;
			}
		}
	}
}
