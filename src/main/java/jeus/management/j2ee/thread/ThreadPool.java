/*
 * Exposes one thread pool as a managed bean that reads and changes the settings and counters of a
 * wrapped executor, and shows its worker threads and stack traces. Statistics come separately from
 * a map of time statistic holders and are turned into a value object on request. The permission is
 * built by makePermissions from the parent's permission name, so it must run before any operation
 * that checks it. Every executor operation checks that permission first and then falls back to -1,
 * Unavailable or an empty list when no executor was supplied.
 */
package jeus.management.j2ee.thread;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.util.ThreadPoolExecutor;

public class ThreadPool extends J2EEManagedObjectSupport implements ThreadPoolMBean {

	/**
	 * This is null when the constructor received an object of any other type; getters then return
	 * their fallback values and setters do nothing.
	 */
	private final ThreadPoolExecutor executor;
	
	/**
	 * It is set by makePermissions and checked at the start of each executor operation below;
	 * before then it is null.
	 */
	private ResourcePermission threadPoolPermission;

	private final ThreadPoolStatsHolder statHolder;

	/**
	 * This shared empty list is returned whenever no thread details can be given.
	 */
	private static final List EMPTY_LIST = new Vector();

	public ThreadPool(Object executor,
                      Map<String, TimeStatisticHolder> statsMap) {
		if (executor instanceof ThreadPoolExecutor) {
			this.executor = (ThreadPoolExecutor) executor;
		} else {
			this.executor = null;
		}
		// The check runs only when assertions are enabled; otherwise a null map reaches
		// ThreadPoolStatsHolder as is.
		assert statsMap != null;
		this.statHolder = new ThreadPoolStatsHolder(statsMap); 
	}

	protected String initPermissionName() {
		 J2EEManagedObjectMBean parent = JMXUtility.getProxy
				 (mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		// Example: a parent permission name p with this pool named q gives p.threadpool.q.
		return parent.getPermissionName() + ".threadpool." + myNameString;
	}

	@Override
	protected void makePermissions() {
		super.makePermissions();

		// This runs after the superclass permissions are made; the resource permission built from
		// this object's permission name carries the control action.
		threadPoolPermission = PermissionMaker.makeResourcePermission(getPermissionName(), "control");
	}

	/** A pool MBean without statistics of its own (the executor's ThreadPool view only). */
	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object executor)
	            throws InstanceAlreadyExistsException {
		return createMBean(name, parent, executor, new java.util.HashMap<String, TimeStatisticHolder>());
	}

	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object executor, Map<String, TimeStatisticHolder>statsMap)
	            throws InstanceAlreadyExistsException {

		ThreadPool threadPool = new ThreadPool(executor, statsMap);

		// Builds the pool, then registers it under the given parent through the inherited
		// createMBean, passing the parent key map declared by ThreadPoolMBean.
		return threadPool.createMBean(name, "JeusService", parent, ThreadPoolMBean.parentKeyMap, "ThreadPool");
	}

	public boolean allowsCoreThreadTimeOut() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);

		// Without an executor, core threads are reported as not timing out.
		return executor != null && executor.allowsCoreThreadTimeOut();
    }

	public void allowCoreThreadTimeOut(boolean value) {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);

		if(executor != null) {
       		executor.allowCoreThreadTimeOut(value);
		}
    }
	public long getKeepAliveTime() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);

		if(executor != null) {
			// Both this getter and setKeepAliveTime work in milliseconds.
			return executor.getKeepAliveTime(TimeUnit.MILLISECONDS);
		}

		return -1;
	}

	public void setKeepAliveTime(long time) {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
		if(executor != null) {
			executor.setKeepAliveTime(time, TimeUnit.MILLISECONDS);
		}
	}

	public int getMaximumPoolSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);

		if(executor != null) {
			return executor.getMaximumPoolSize();
		}

		return -1;
	}

	public void setMaximumPoolSize(int max) { 
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
		if(executor != null) {
			executor.setMaximumPoolSize(max);
		}
	}

	public int getCorePoolSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
		if(executor != null) {
			return executor.getCorePoolSize();
		}
		return -1;
	}

	public void setCorePoolSize(int max) { 
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
		if(executor != null) {
			executor.setCorePoolSize(max);
		}
	}

	public int getActiveCount() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    return executor.getActiveCount();
		}

		return -1;
	}

	public int getPoolSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    return executor.getPoolSize();
		}

		return -1;
	}

	public long getTaskCount() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    return executor.getTaskCount();
		}

		return -1;
	}

	public long getCompletedTaskCount() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    return executor.getCompletedTaskCount();
		}

		return -1;
	}

	public long getLargestPoolSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    return executor.getLargestPoolSize();
		}

		return -1;
	}

	public String getWorkQueueName() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    // Reports the class name of the work queue, not its contents.
		    return executor.getQueue().getClass().getName();
		}

		return UNAVAILABLE_STRING;
	}

	public int getWorkQueueRemainingCapacity() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    return executor.getQueue().remainingCapacity();
		}

		return -1;
	}

	public int getWorkQueueSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    return executor.getQueue().size();
		}

		return -1;
	}

	public List getActiveThreadInfo () {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
		// always empty
		return EMPTY_LIST;
	}

	public List<jeus.util.ThreadInfo> getThreadInfoList() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    // getSnapshotOfThreads differs only by passing true to the same executor call.
		    return executor.getThreadInfoList(false);
		}

		return EMPTY_LIST;
	}

	public List<jeus.util.ThreadInfo> getSnapshotOfThreads() {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
	    if(executor != null) {
		    return executor.getThreadInfoList(true);
		}

		return EMPTY_LIST;
	}

	public void interruptWorker(long tid, boolean forcefully) {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);

	    if(executor != null) {
		    executor.interruptWorker(tid, forcefully);
		}
	}

	public String getStackTrace (long tid) {
		SecurityCommonService.checkPermissionWithRuntimeException(threadPoolPermission);
		
		if(executor != null) {
			String [] elements = new String[1];
			StackTraceElement[] stackTrace = executor.getStackTrace(tid, null, elements);
			
			// A null or empty trace gives Unavailable. Otherwise each frame goes on its own
			// tab-indented line after a header, like a printed Java stack trace.
			if(stackTrace!= null && stackTrace.length != 0){
				StringBuilder strBuffer = new StringBuilder(768);
	
				strBuffer.append("Current Stack Trace:");
	
				for (int i=0; i < stackTrace.length ; i++) {
					strBuffer.append("\n\tat ").append(stackTrace[i]);
				}
	
				return strBuffer.toString();
				
			} else {
				return UNAVAILABLE_STRING;
			}
		} else {
			return UNAVAILABLE_STRING;
		}
	}

	/**
	 * @return Returns the stats.
	 */
	public Stats getstats() {
		// A new value object is built from the holder on each call, so callers get a snapshot
		// rather than live counters.
		return statHolder.toValueObject();
	}
	
	/**
	 * This text is returned in place of a queue name or stack trace when none is available.
	 */
	private static final String UNAVAILABLE_STRING = "Unavailable";
}
