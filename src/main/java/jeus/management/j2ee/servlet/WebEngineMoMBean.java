/*
 * Declares the management operations of a web engine: listing its context groups and their MBean
 * names, reading its configuration and statistics, deploying and undeploying contexts in a named
 * group, and changing the state of one group at a time by name. The per-group operations return a
 * boolean result instead of declaring an exception. The listing, configuration and deployment
 * methods declare Exception or RemoteException.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.StatisticsProvider;
import jeus.management.j2ee.manager.EngineMoMBean;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import jeus.security.base.Policy;
import jeus.server.enginecontainer.EngineContainerException;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.xml.binding.jeusDD.WebContainerType;

/**
 * The web engine of an engine container: its context groups and their control.
 */
public interface WebEngineMoMBean extends EngineMoMBean, StatisticsProvider {
	String[] getContextGroups() throws Exception;

	ObjectName getContextGroup(String ctxGrpName);

	String[] getDestroyedGroups() throws Exception;

	ObjectName getSessionContainer() throws Exception;

	String[] getWebtConnectionGroup() throws Exception;

	WebContainerType getConfiguration();

	WebContainerDescriptor getConfigInfo() throws Exception;

	Stats getstats();

	boolean getServerStatus();

	/**
	 * Returns the deployment API's TargetModuleID for the new context; virtualHostName is a raw
	 * List.
	 */
	TargetModuleID deployContext(String contextGroupName, List virtualHostName, ContextDescriptor ctxDesc, Policy appPolicy) throws RemoteException;

	ObjectName undeployContext(String contextGroupName, String contextName) throws RemoteException;

	Vector getContextGroupNames() throws RemoteException;

	void down() throws EngineContainerException;

	boolean restartContextGroup(String groupName);

	boolean resumeContextGroup(String groupName);

	boolean suspendContextGroup(String groupName);

	boolean terminateContextGroup(String groupName);

	boolean clearStatContextGroup(String groupName);

	long getcheckClassReload();

	long getcheckSession();

	long getcheckThreadPool();

	/**
	 * These three setters pair with the getcheck getters above and take the same long period
	 * values.
	 */
	void setcheckClassReload(long period);

	void setcheckSession(long period);

	void setcheckThreadPool(long period);
}
