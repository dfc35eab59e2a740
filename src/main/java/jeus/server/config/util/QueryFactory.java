package jeus.server.config.util;

/**
 * The queries (see jeus.server.config.Utils) of the elements of domain.xml that the observers and
 * the configuration services address.
 */
public class QueryFactory {
	/** The properties of the domain root that DomainTypeObserver applies or marks pending. */
	public static final String[] DOMAIN_SUBS = { "id", "groupCommunicationInfo", "gms", "lifecycleInvocation",
			"httpSessionConfig", "sessionClusterConfig", "productionMode", "adminServerName", "enableWebadmin",
			"enableJsonCommand", "enableToResynchronizeApplications", "domainBackup", "applicationRepositories",
			"domainLogHome", "description" };

	public static final String[] DOMAIN_BACKUP_SUBS = { "backupOnBoot", "backupDir", "nodeName" };

	public static final String[] GROUP_COMMUNICATION_INFO_SUBS = { "useVirtualMulticast" };

	public static final String[] USER_LOGGING_SUBS = { "level", "useParentHandlers", "filterClass", "handler" };

	public static String getServerList() {
		return "servers.server";
	}

	public static String getServer(String serverName) {
		return getServerList() + "[name=" + serverName + "]";
	}

	public static String getClusterList() {
		return "clusters.cluster";
	}

	public static String getCluster(String clusterName) {
		return getClusterList() + "[name=" + clusterName + "]";
	}

	/** Relative to a server's query. */
	public static String getEjbEngine() {
		return ".ejbEngine";
	}

	public static String getListeners(String serverName) {
		return getServer(serverName) + ".listeners";
	}

	public static String getListenerList(String serverName) {
		return getListeners(serverName) + ".listener";
	}

	public static String getSystemThreadPool(String serverName) {
		return getServer(serverName) + ".systemThreadPool";
	}

	public static String getNamingServer(String serverName) {
		return getServer(serverName) + ".namingServer";
	}

	public static String getUserLogHandlerList(String serverName) {
		return getServer(serverName) + ".userLogging.handler.fileHandlerOrSmtpHandlerOrSocketHandler";
	}

	public static String getSecurityDomainList() {
		return "securityManager.securityDomains.securityDomain";
	}

	public static String getCustomResourceList() {
		return "resources.customResource";
	}

	public static String getCustomResource(String exportName) {
		return getCustomResourceList() + "[exportName=" + exportName + "]";
	}

	public static String getCustomResourceRefsInServer(String serverName) {
		return getServer(serverName) + ".customResourceRefs";
	}

	/** The list of names itself. */
	public static String getCustomResourceRefsInCluster(String clusterName) {
		return getCluster(clusterName) + ".customResourceRefs.name";
	}

	public static String getExternalResourceRefsInCluster(String clusterName) {
		return getCluster(clusterName) + ".externalResourceRefs";
	}

	public static String getDatabase(String dataSourceId) {
		return "resources.dataSource.database[dataSourceId=" + dataSourceId + "]";
	}

	public static String getConnectionPool(String dataSourceId) {
		return getDatabase(dataSourceId) + ".connectionPool";
	}

	public static String getWaitFreeConnection(String dataSourceId) {
		return getConnectionPool(dataSourceId) + ".waitFreeConnection";
	}

	public static String getDeployedApplicationList() {
		return "deployedApplications.deployedApplication";
	}

	public static String getDeployedApplication(String applicationId) {
		return getDeployedApplicationList() + "[id=" + applicationId + "]";
	}

	public static String getApplicationPath(String applicationId) {
		return getDeployedApplication(applicationId) + ".path";
	}

	public static String getDeploymentPlan(String applicationId) {
		return getDeployedApplication(applicationId) + ".options.plan";
	}

	/** The server targets of the application, or its cluster targets. */
	public static String getTargetsOfDeployedApplication(String applicationId, boolean cluster) {
		return getDeployedApplication(applicationId) + ".targets." + (cluster ? "cluster" : "server");
	}

	public static String getDomainBackup() {
		return "domainBackup";
	}

	public static String getApplicationRepositories() {
		return "applicationRepositories.applicationRepository";
	}
}
