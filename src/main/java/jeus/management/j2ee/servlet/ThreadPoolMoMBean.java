package jeus.management.j2ee.servlet;

import jeus.management.j2ee.StatisticsProvider;
import jeus.management.j2ee.StateManageable;
import java.util.Vector;
import javax.management.j2ee.statistics.Stats;
import jeus.management.j2ee.J2EEManagedObjectMBean;

/**
 * A thread pool of a web listener.
 */
public interface ThreadPoolMoMBean extends J2EEManagedObjectMBean, StatisticsProvider, StateManageable {
	Stats getstats();

	Vector getThreadState_ALL_INFO();

	Vector getThreadState(int mode);

	int getmax();

	long getmaxIdleTime();

	int getmaxQueue();

	int getmaxWaitQueue();

	int getmin();

	int getstep();

	void setmax(int value);

	void setmaxIdleTime(long value);

	void setmaxQueue(int value);

	void setmaxWaitQueue(int value);

	void setmin(int value);

	void setstep(int value);

	void setMaxThreadActiveTime(String value);

	void setNotifyThreshold(String value);

	void setRestartThreshold(String value);

	String getMaxThreadActiveTime();

	String getNotifyThreshold();

	String getRestartThreshold();

	int getActiveCount();

	int getPoolSize();

	long getTaskCount();

	long getAvgProcTime();

	long getMinProcTime();

	long getMaxProcTime();

	/** Starts the statistics of the workers of the pool over. */
	void clearStats();

	/** The stack trace of the worker of the pool with the thread id, or null if it has none. */
	String getThreadStackTrace(long tid);

	/** Interrupts the worker of the pool with the thread id; false if the pool has none. */
	boolean interruptThread(long tid);
}
