/*
 * Management interface for one connection factory of a resource adapter and its connection pool.
 * To the JSR-77 managed object, statistics and state interfaces it adds pool commands (enable,
 * disable, shrink, invalidate, dissociate, resync, destroy). It also adds getters and setters for
 * the pool settings, mostly in pairs. The resource-level interface repeats these settings with an
 * export name added as the first argument.
 */
package jeus.management.j2ee;

import javax.management.j2ee.statistics.Stats;
import javax.naming.Reference;
import javax.resource.ResourceException;
import jeus.connector.CMInfo;

/**
 * A connection factory of a resource adapter (JSR-77 JCAConnectionFactory) and the control of its connection pool,
 * also the pool controls the console's pool commands use.
 */
public interface JCAConnectionFactoryMBean extends J2EEManagedObjectMBean, StatisticsProvider, StateManageable,
		jeus.connector.management.JCAConnectionFactoryInternalMBean {
	void resyncCM(Reference ref);

	boolean isWorking();

	void enableCM();

	void disableCM();

	void destroy();

	void shrinkCM();

	void invalidateCM();

	void dissociateCM();

	CMInfo getCMInfo();

	Stats getstats();

	int getmin();

	void setmin(int min);

	int getmax();

	int getmaxWaiter();

	void setmaxWaiter(int maxWaiter);

	int getmaxDisposableCount();

	void setmaxDisposableCount(int maxDisposableCount);

	int getwaitTrial();

	void setwaitTrial(int waitTrial);

	long getwaitingTime();

	void setwaitingTime(long waitingTime);

	long getpooledTimeout();

	void setpooledTimeout(long pooledTimeout);

	long getdissociationtimeout();

	void setdissociationtimeout(long dissociationtimeout);

	long getinvalidationtimeout();

	void setinvalidationtimeout(long invalidationtimeout);

	boolean getskipMatching();

	void setskipMatching(boolean skipMatching);

	boolean getuseWrapper();

	/**
	 * This is the only setter here that declares a checked exception, ResourceException.
	 */
	void setuseWrapper(boolean useWrapper) throws ResourceException;
}
