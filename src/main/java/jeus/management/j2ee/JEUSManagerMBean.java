package jeus.management.j2ee;

import java.io.IOException;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanNotificationInfo;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.deploy.ModuleInfo;
import jeus.util.StringUtil;
import jeus.xml.binding.jeusDD.ApplicationType;

public interface JEUSManagerMBean extends J2EEManagedObjectMBean, EventProvider {
	/**
	 * These values are the notification type strings, so editing one, including the "manger"
	 * spelling, changes the type that receivers see, while renaming a constant does not.
	 */
	String JEUSMANAGER_STARTED = "jeus.manger.started";
	String JEUSSERVER_STARTED = "jeus.server.started";
	String JEUSSERVER_STOPPED = "jeus.server.stopped";
	String JEUSSERVER_STOPPING = "jeus.server.stopping";
	String JEUSMANAGER_CLUSTER_DOWNED = "jeus.manger.cluster.downed";
	String JEUSMANAGER_CLUSTER_FAILED = "jeus.manger.cluster.failed";
	String JEUSMANAGER_CLUSTER_RESURRECTED = "jeus.manger.cluster.resurrected";
	String JEUSMANAGER_BACKUP_CLUSTER_RESURRECTED = "jeus.manger.cluster.backup.resurrected";
	String JEUSMANAGER_BACKUP_CLUSTER_FAILED = "jeus.manger.cluster.backup.failed";

	/**
	 * Only types listed in these two arrays reach eventType and eventNotificationInfo; a constant
	 * declared above but left out of both is not advertised as a notification.
	 */
	String[] managerEventType = { JEUSMANAGER_STARTED,
			JEUSMANAGER_CLUSTER_DOWNED, JEUSMANAGER_CLUSTER_RESURRECTED };
	String[] serverEventType = { JEUSSERVER_STARTED, JEUSSERVER_STOPPED,
			JEUSSERVER_STOPPING };
	/**
	 * Interface fields initialize in declaration order and cannot refer forward, so both source
	 * arrays must stay declared above this line.
	 */
	String[] eventType = StringUtil.mergeStringArray(
			new String[][] { managerEventType, serverEventType });
	/**
	 * One descriptor per event group, both naming the same notification class; a new group needs
	 * its own entry here as well as in eventType.
	 */
	MBeanNotificationInfo eventNotificationInfo[] = {
			new MBeanNotificationInfo(managerEventType,
					J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME,
					"Notify manager lifecycle events"),
			new MBeanNotificationInfo(serverEventType,
					J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME,
					"Notify server lifecycle events") };

	public String getserverVersion();

	public String getserverVendor();
	
	public String[] getjavaVMs();

	public String[] getjeusServices();

	public String[] getj2eeServers();
	
	public ObjectName[] getj2eeServerNames();

	public boolean isWorking();

	public boolean isInCluster(String serverName);

	public ApplicationType getApplicationType(String appName) throws Exception;
	
	public ModuleType getModuleType(String appName) throws Exception;

	public void addApplicationType(ApplicationType appType) throws IOException, JAXBException;

	public void removeApplicationType(String appName) throws IOException, JAXBException;

	public void removeApplicationType(String[] appNames) throws IOException, JAXBException;

	public String[] getNodesFromDescriptor() throws IOException;

	public String[] getAliveNodeNames();

	/**
	 * @return String[] Booted server engine object name. Null is returned if failed to launch server engine.
	 */
	public String[] boot();

	public boolean down();
	
	public FileView[] listFiles(String dirPath);
	
	public FileView getjeusHome();
	
	public void dumpThread();	
	
	public TargetModuleID deploy(String id, String archivePath, ApplicationType deploymentDescriptor) throws Exception;

	public TargetModuleID deploy(ApplicationType deploymentDescriptor) throws Exception;

	public void undeploy(String appName) throws Exception;

	public int getPID();

	public String getConfigModifyInfo();

	public boolean isBackupNode();

	/** The state of the node manager (e.g. RUNNING). */
	public String getCurrentStatus();

	public String getAppHome();

	/**
	 * This method returns ModuleInfo List in error which is distribution
	 * failed.
	 */
	public ModuleInfo[] getDistributedModules(String parentID, Vector bucketNameList) throws IOException;

	/**
	 * This method searches proper container base port number for node in
	 * jeusManager.xml file. If it is not exist, it searches in the file in base
	 * node directory and returns the port.
	 * 
	 * @param engineName
	 *            name of the server engine.
	 * @return container base port number.
	 */
	public int getContainerBasePort(String engineName);

	/**
	 * Deploy configuration has engine name to boot or find. But in
	 * JEUSManagerMBeanImpl or EngineLauncherService, it has to use nodename,
	 * host, port. It converts engine name to host and port name using xml.
	 * 
	 * @param engineName
	 *            ObjectName in String for the server engine.
	 * @return container base port number.
	 */
	public int getContainerBasePortFromEngineName(String engineName);
}
