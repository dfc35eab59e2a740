/*
 * Management interface for the resources of a resource adapter, through which its connection
 * factories and their pools are controlled. Most pool commands come in two overloads: one with no
 * arguments and one taking an export name. The pool settings exist only in the export-name form.
 * Every method declares Exception except destroy(), isStandalone, getstats and the two ObjectName
 * getters, so callers of the rest must catch Exception.
 */
package jeus.management.j2ee;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import jeus.connector.CMInfo;

/**
 * The resources of a resource adapter (JSR-77 JCAResource): its connection factories and the control of their pools.
 */
public interface JCAResourceMBean extends J2EEResourceMBean, StatisticsProvider, StateManageable {
	/**
	 * These ObjectNames identify the resource adapter and each connection factory, so a caller can
	 * address those MBeans directly through the MBean server.
	 */
	ObjectName getresourceAdaptor();

	ObjectName[] getconnectionFactories();

	void resyncCM() throws Exception;

	void resyncCM(String exportName) throws Exception;

	void enableCM() throws Exception;

	void enableCM(String exportName) throws Exception;

	void disableCM() throws Exception;

	void disableCM(String exportName) throws Exception;

	boolean isWorking(String exportName) throws Exception;

	void destroy();

	void destroy(String exportName) throws Exception;

	void shrinkCM() throws Exception;

	void shrinkCM(String exportName) throws Exception;

	void invalidateCM() throws Exception;

	void invalidateCM(String exportName) throws Exception;

	void dissociateCM() throws Exception;

	void dissociateCM(String exportName) throws Exception;

	/**
	 * Returns an array of CMInfo, whereas the factory-level getCMInfo returns a single one.
	 */
	CMInfo[] getCMInfo() throws Exception;

	/**
	 * Each pool setting takes the export name first; setters then take the new value.
	 */
	int getmin(String exportName) throws Exception;

	void setmin(String exportName, int min) throws Exception;

	int getmax(String exportName) throws Exception;

	int getmaxWaiter(String exportName) throws Exception;

	void setmaxWaiter(String exportName, int maxWaiter) throws Exception;

	int getmaxDisposableCount(String exportName) throws Exception;

	void setmaxDisposableCount(String exportName, int maxDisposableCount) throws Exception;

	int getwaitTrial(String exportName) throws Exception;

	void setwaitTrial(String exportName, int waitTrial) throws Exception;

	long getwaitingTime(String exportName) throws Exception;

	void setwaitingTime(String exportName, long waitingTime) throws Exception;

	long getpooledTimeout(String exportName) throws Exception;

	void setpooledTimeout(String exportName, long pooledTimeout) throws Exception;

	long getdissociationtimeout(String exportName) throws Exception;

	void setdissociationtimeout(String exportName, long dissociationtimeout) throws Exception;

	long getinvalidationtimeout(String exportName) throws Exception;

	void setinvalidationtimeout(String exportName, long invalidationtimeout) throws Exception;

	boolean getskipMatching(String exportName) throws Exception;

	void setskipMatching(String exportName, boolean skipMatching) throws Exception;

	boolean getuseWrapper(String exportName) throws Exception;

	void setuseWrapper(String exportName, boolean useWrapper) throws Exception;

	boolean isStandalone();

	Stats getstats();
}
