/*
 * Declares what a domain server process knows of itself: its name and mode (admin, independent,
 * rolling patch), its listen address and port, its runtime MBean name, the SSL setup, the paths of
 * the server and installation directories, and host lookups for the other servers of the domain.
 * Server.mainMethod fills the name (and the admin mode), and Server.start then fills the listen
 * address, the port of the base listener and the runtime object name, in that order.
 */
package jeus.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import jeus.io.protocol.ssl.SSLConfig;
import jeus.util.HostInfo;

/**
 * What a server process of a domain knows of itself: its name and mode, its listen address, the
 * directories of the server and of the installation, and the addresses of the other servers.
 */
public interface ServerContext {
	void setServerName(String serverName);

	String getServerName();

	boolean isIndependentMode();

	void setIndependentServerMode(boolean independentMode);

	void setServerMode(ServerModeType serverMode);

	void setAdminServer();

	boolean isAdminServer();

	boolean isRollingPatch();

	void setRollingPatch(boolean rollingPatch);

	String getDomainName();

	DomainContext getCurrentDomain();

	String getDomainsDir();

	/**
	 * Failures are reported as unchecked exceptions, as the declaration shows.
	 */
	SSLContext getSSLContext() throws RuntimeException;

	SSLConfig getSSLConfig() throws RuntimeException;

	ObjectName getRuntimeObjectName();

	/**
	 * Server.start sets this once the server's own MBean exists, and the services' MBeans are then
	 * created under it.
	 */
	void setRuntimeObjectName(ObjectName objectName);

	String getSystemAppsDirPath();

	String getWebAdminPath();

	String getSharedLibDirPath();

	String getTemplatesDirPath();

	String getEjbTimerCommonsDirPath();

	String getServerNMDirPath();

	String getServerLogDirPath();

	String getEmbeddedDerbyLogDirPath();

	String getEmbeddedDerbyLogFilePath();

	String getServerBinDirPath();

	String getSetupBinServerhomeWinDirPath();

	String getSetupBinServerhomeUnixDirPath();

	String getDeployedDirPath();

	String getSessionDirPath();

	String getTmLogDirPath();

	String getJeusMqJournalLogDirPath();

	String getTimerdbDirPath();

	String getWebNioDirPath();

	String getTmpDirPath();

	String getDownloadedDirPath();

	String getDeploymentplansDirPath();

	void setListenPort(int listenport);

	void setListenAddress(String address);

	/**
	 * Declares UnknownHostException, so an implementation can resolve host names here;
	 * Server.start calls it only after setListenAddress and setListenPort.
	 */
	void setServerInfo() throws UnknownHostException;

	void initializeHostInfoMap(Map<String, HostInfo> hostInfoMap);

	HostInfo getServerHostInfo(String serverName);

	/**
	 * Deprecated; the one-argument form is the one to use.
	 */
	@Deprecated
	HostInfo getServerHostInfo(String serverName, int retry);

	HostInfo getLocalServerHostInfo();

	String getDomainAdminServerName();

	HostInfo getDasHostInfo();

	int getListenPort();

	String getListenAddress();

	InetAddress getListenInetAddress();

	InetAddress getLocalInetAddress();

	String getLocalAddress();

	String getLocalHostName();

	String getServerWorkspaceDirPath();

	List<String> getServerNamesFromClusterName(String clusterName);

	String getServerRootPath();
}
