/*
 * Singleton that checks on a single daemon thread whether the manager is alive, and brings the
 * engine container down once checks keep failing. startService stores the manager and container
 * details and schedules a HealthMonitor at a fixed rate. HealthMonitor counts failed checks
 * against tryCount and then calls processShutdown. processShutdown sets the shutdownCalled flag,
 * which stops later checks and makes stopService do nothing. getCurrentManagerPid is a separate
 * static lookup of the manager's PID through its management bean.
 */
package jeus.server.enginecontainer;

import java.io.IOException;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.security.base.ServiceException;
import jeus.security.spi.LoginService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusEngineContainerProperties;
import jeus.util.properties.JeusManagerProperties;

import static jeus.util.message.JeusMessage_Manager.*;

/**
 * Periodically checks that the manager process is alive and brings the
 * engine container down once the manager has stopped responding.
 */
public class ManagerHealthMonitor {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");
	private static final ManagerHealthMonitor instance = new ManagerHealthMonitor();
	
	private final long interval = JeusEngineContainerProperties.CONTAINER_MONITOR_PERIOD;
	private final int tryCount = JeusEngineContainerProperties.CONTAINER_MONITOR_RETRY_COUNT;
	private final long maxDownTime = JeusManagerProperties.DOWN_TIMEOUT_PER_CONTAINER;
	private final long initialDelay = 1000;
	/**
	 * One thread means checks never overlap, and daemon threads do not keep the JVM running.
	 */
	private ScheduledThreadPoolExecutor schedule = new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory("ManagerHealthMonitor"));
	private Future future = null;
	
	private boolean started = false;
	
	private int managerPid = -1;
	private String managerName = null;
	private EngineContainer engineContainer = null;
	private String containerName = null;
	
	/**
	 * Set once by processShutdown and never cleared, so shutdown runs at most once per instance.
	 */
	private final AtomicBoolean shutdownCalled = new AtomicBoolean(false);
	
	public static ManagerHealthMonitor getInstance() {
		return instance;
	}
	
	/**
	 * Any invalid argument makes this return silently without scheduling, though managerPid or
	 * managerName may already be stored by then. The first check runs after initialDelay (1000 ms)
	 * and later checks run every interval ms.
	 */
	public synchronized void startService(int managerPid, String managerName, final HealthChecker healthChecker, final EngineContainer engineContainer, String containerName) {
		if (started) return;
		
		if (managerPid <= 0) return;
		this.managerPid = managerPid;
		
		if (managerName == null) return;
		this.managerName = managerName;
		
		if (healthChecker == null) return;
		
		if (engineContainer == null) return;
		this.engineContainer = engineContainer;
		this.containerName = containerName;
		
		future = schedule.scheduleAtFixedRate(new HealthMonitor(healthChecker), initialDelay, interval, TimeUnit.MILLISECONDS);
		started = true;
		
		if (logger.isLoggable(_501_LEVEL)) logger.log(_501_LEVEL, _501, new String[]{String.valueOf(initialDelay), String.valueOf(interval), this.managerName, String.valueOf(this.managerPid)}); 
	}
	
	public synchronized void stopService() {
		if (!started) return;
		
		// Once shutdown has begun, only the shutdown path itself cancels the task.
		if (shutdownCalled.get()) return;
		
		stopServiceForcefully();
	}
	
	/**
	 * When reached from processShutdown, this runs on the scheduler thread itself. cancel(true)
	 * then only sets that thread's interrupt flag, so the current run finishes but no further runs
	 * are scheduled.
	 */
	private synchronized void stopServiceForcefully() {
		if (!started) return;
		
		if (future != null) {
			future.cancel(true);
			future = null;
		}
		
		started = false;
		
		if (logger.isLoggable(_503_LEVEL)) logger.log(_503_LEVEL, _503);
	}
	
	public int getManagerPid() {
		return managerPid;
	}
	
	public String getManagerName() {
		return managerName;
	}
	
	/**
	 * Logs in as the code subject, finds the manager's MBean by name, and reads its PID. The
	 * finally block logs out even when the lookup throws, and that exception propagates to the
	 * caller.
	 */
	public static int getCurrentManagerPid(String managerName) throws IOException, jeus.security.base.SecurityException, ServiceException {
		int currentPid = -1; 

		LoginService.loginCodeSubject();
		try {
		    MEJBUtility mejbUtility = MEJBUtility.getMEJBUtility();
		    ObjectName objName = JMXUtility.queryJeusManager(mejbUtility, managerName);
		    JEUSManagerMBean mbean =
		            (JEUSManagerMBean) JMXUtility.getProxy(mejbUtility, objName, jeusManagerMBeanClass == null ? (jeusManagerMBeanClass = ManagerHealthMonitor.classForName("jeus.management.j2ee.JEUSManagerMBean")) : jeusManagerMBeanClass, false);
		    currentPid = mbean.getPID();
		} finally {
			LoginService.logout();
		}
		
		return currentPid;
	}
	
	private void processShutdown() {
		// compareAndSet lets only the first caller through, even if several checks reach this
		// point.
		if (!shutdownCalled.compareAndSet(false, true)) return;
		
		if (logger.isLoggable(_504_LEVEL)) logger.log(_504_LEVEL, _504, new String[]{containerName, String.valueOf(maxDownTime)});
		
		if (maxDownTime > 0) {
			// Try a normal shutdown in the background; if it has not finished
			// within maxDownTime, exit the container forcibly.
			Thread th = new ShutdownThread("ManagerHealthMonitor ShutdownThread");
			th.start();
			
			// An interrupt ends the wait early and goes straight to the forced exit.
			try { Thread.sleep(maxDownTime); } catch (InterruptedException e) {}
			
			// After the sleep, the task is cancelled and exit is called whatever state the
			// background down() is in. For example, with maxDownTime 30000, exit follows 30 s
			// after the shutdown thread starts.
			stopServiceForcefully();
			containerDown(false);
		} else {
			stopServiceForcefully();
			containerDown(true);
		}
	}
	
	/**
	 * With normal true, down() runs under a code-subject login, any failure is logged, and logout
	 * always follows. With false, exit() is called with no login.
	 */
	private void containerDown(boolean normal) {
		if (engineContainer == null) return;
		
		if (normal) {
			try {
				LoginService.loginCodeSubject();
				engineContainer.down();
			} catch (Throwable t) {
				if (logger.isLoggable(_505_LEVEL)) logger.log(_505_LEVEL, _505, containerName, t);
			} finally {
				try { LoginService.logout(); } catch (ServiceException e) {} catch (jeus.security.base.SecurityException e) {}
			}
		} else {
			if (logger.isLoggable(_511_LEVEL)) logger.log(_511_LEVEL, _511, new String[]{containerName, String.valueOf(maxDownTime)});
			engineContainer.exit();
		}
	}
	  					
	private class HealthMonitor implements Runnable {
		private static final int NO_STATUS = 0;
		private static final int FAIL = 1;
		private static final int ALIVE = 2;
		private static final int INDOUBT = 3;
		
		private int status = NO_STATUS;
		/**
		 * Counts down on failed checks and is refilled only when the status changes to ALIVE.
		 */
		private int remainCount = tryCount;
		private HealthChecker checker;
		  
		private HealthMonitor(HealthChecker checker) {
			this.checker = checker;
		}
		  
		public void run() {
			if (shutdownCalled.get()) {
				return;
			}
			
			if (checker == null) return;
			
			if (logger.isLoggable(_506_LEVEL)) logger.log(_506_LEVEL, _506, new String[]{checker.toString(), managerName});
			
			try {
				boolean alive = checker.isAlive();
				
				// With tryCount 3: fail gives 2 (INDOUBT), fail gives 1 (INDOUBT), fail gives 0
				// (FAIL) and shutdown. A success in between resets the count to 3, so only
				// consecutive failures lead to shutdown.
				if (alive) {
					if (status != ALIVE) {
						remainCount = tryCount;
					}
					
					status = ALIVE;
					
					if (logger.isLoggable(_507_LEVEL)) logger.log(_507_LEVEL, _507, new String[]{checker.toString(), managerName});
				} else {
					remainCount--;
					
					if (remainCount <= 0) {
						status = FAIL;
						if (logger.isLoggable(_508_LEVEL)) logger.log(_508_LEVEL, _508, new String[]{checker.toString(), managerName});
						
						processShutdown();
					} else {
						status = INDOUBT;
						
						if (logger.isLoggable(_509_LEVEL)) logger.log(_509_LEVEL, _509, new String[]{checker.toString(), managerName, String.valueOf(remainCount)});
					}
				}
			} catch (Throwable t) {
				if (logger.isLoggable(_510_LEVEL)) logger.log(_510_LEVEL, _510, new String[]{checker.toString(), managerName}, t);
			}
		}
	}
	
	private class ShutdownThread extends Thread {
		private ShutdownThread(String name) {
			super(name);
		}
		
		public void run() {
			containerDown(true);
		}
	}
	
	private class DaemonThreadFactory implements ThreadFactory {
		final String namePrefix;
		  
		public DaemonThreadFactory(String namePrefix) {
			this.namePrefix = namePrefix;
		}
		  
		public Thread newThread(Runnable r) {
			// Every thread gets the same name; with one core thread there is normally only one.
			Thread t = new Thread(r, namePrefix);
			t.setDaemon(true);
			return t;
		}
	}

      static Class jeusManagerMBeanClass;
      /**
       * Turns ClassNotFoundException into NoClassDefFoundError and rethrows it unchecked. The
       * caller caches the result in jeusManagerMBeanClass.
       */
      static Class classForName(String className) { try {
			try {
			return Class.forName(className);
			} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError().initCause(e);
			}
		} catch(Throwable t) { throwUnchecked(t); return null; } }
  /**
   * The unchecked generic cast is erased, so any Throwable escapes without being declared.
   */
  private static <T extends Throwable> RuntimeException throwUnchecked(Throwable throwable) throws T { throw (T) throwable; } }
