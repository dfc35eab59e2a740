/*
 * JMX interface for a deployed resource adapter module: it lists the module's resource adapter
 * names and reads and writes its min, max, step, keep-alive, release-timeout and reject-timeout
 * settings, each of which may throw; it also reports standalone deployment, module type and stats.
 */
package jeus.management.j2ee;

import javax.enterprise.deploy.shared.ModuleType;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

/**
 * A resource adapter module (RAR) deployed on a server (JSR-77 ResourceAdapterModule).
 */
public interface ResourceAdapterModuleMBean extends J2EEModuleMBean, StatisticsProvider {
	ObjectName[] getresourceAdaptors();

	void setmin(int min) throws Exception;

	void setmax(int max) throws Exception;

	void setstep(int step) throws Exception;

	void setkeepAliveTime(long time) throws Exception;

	void setreleaseTimeout(long releaseTimeout) throws Exception;

	void setrejectTimeout(long rejectTimeout) throws Exception;

	int getmax() throws Exception;

	int getmin() throws Exception;

	int getstep() throws Exception;

	long getkeepAliveTime() throws Exception;

	long getreleaseTimeout() throws Exception;

	long getrejectTimeout() throws Exception;

	boolean isStandaloneDeploy();

	ModuleType getModuleType();

	Stats getstats();
}
