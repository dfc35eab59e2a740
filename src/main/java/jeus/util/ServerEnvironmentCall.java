/*
 * Server-side environment lookups. The security, keystore and truststore paths and the config
 * archive come from the current domain, or are null without one; host names and the base port come
 * from constants; the cluster address lists alive members. Loading the class registers a JVM
 * shutdown hook that destroys active endpoints and then resets JEUS logging.
 */
package jeus.util;

import java.io.IOException;
import java.util.List;
import java.util.logging.LogManager;

import jeus.deploy.archivist.FileArchive;
import jeus.net.Endpoint;
import jeus.server.DomainContext;
import jeus.server.JeusEnvironment;
import jeus.server.ServerContext;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.logging.JeusLogManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.net.NetworkConstants;
import jeus.util.properties.JeusNetProperties;

public class ServerEnvironmentCall extends EnvironmentCall {
	/**
	 * Set on the hook's first run; a later run returns early, though its finally block still
	 * resets logging.
	 */
	private static boolean isRunCalled = false;
	protected static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");
	static {
		Thread t = new Thread() {
			public void run() {
				// Both hook log messages are skipped when JeusEnvironment.isRunningInOthers() is
				// true.
				if (!JeusEnvironment.isRunningInOthers())
					logger.log(JeusMessage_Server1._565_LEVEL, JeusMessage_Server1._565);

				try {
					if (isRunCalled) return;
					else isRunCalled = true;

					if (!JeusNetProperties.DISABLE_ENDPOINT_LINGERING) {
						Endpoint.destroyAllActiveEndpoints();
					}

					if (!JeusEnvironment.isRunningInOthers()) {
						logger.log(JeusMessage_Server1._566_LEVEL, JeusMessage_Server1._566);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				} finally {
					// Runs even if endpoint teardown failed. enableReset is called before
					// jeusReset, and resetting last lets the messages above be written first.
					JeusLogManager.enableReset();
					LogManager logManager = JeusLogManager.getLogManager();
					if (logManager instanceof JeusLogManager) {
						((JeusLogManager) logManager).jeusReset();
					}
				}
			}
		};
		t.setName("JEUS_SHUTDOWN_THREAD");
		Runtime.getRuntime().addShutdownHook(t);
	}

	protected FileArchive getConfigArchiveInternal() {
		DomainContext domain = JeusEnvironment.currentDomain();
		if (domain == null)
			return null;
		else {
			// The IOException is rethrown unchecked because this method declares no checked
			// exceptions.
			try {
				return domain.getConfigDirArchive();
			} catch(IOException ie) {
				throw new RuntimeException(ie);
			}
		}
	}

	@Override
	public String getConfigSecurityDirPath() {
		DomainContext domain = JeusEnvironment.currentDomain();
		if (domain == null)
			return null;
		else
			return domain.getSecurityDirPath();
	}

	@Override
	public String getKeyStorePath() {
		DomainContext domain = JeusEnvironment.currentDomain();
		if (domain == null)
			return null;
		else
			return domain.getSSLKeyStorePath();
	}

	@Override
	public String getTrustStorePath() {
		DomainContext domain = JeusEnvironment.currentDomain();
		if (domain == null)
			return null;
		else
			return domain.getSSLTrustStorePath();
	}

	protected String getEnvNameInternal() {
		return ExecutionContext.getExecutionContext().getApplicationName();
	}

	protected int getJeusBasePortInternal() {
		return JeusPort.JeusBase;
	}

	/**
	 * The full and the short host name both return the same constant.
	 */
	protected String getLocalFullHostNameInternal() {
		return NetworkConstants.LOCAL_HOSTNAME;
	}

	protected String getLocalHostNameInternal() {
		return NetworkConstants.LOCAL_HOSTNAME;
	}

	@Override
	public String getClusterAddress(String clusterName) {
		ServerContext serverContext = JeusEnvironment.currentServerContext();
		List<String> serverNamesInCluster = serverContext.getServerNamesFromClusterName(clusterName);
		List<String> aliveServerNames = JEUSGroupManagementService.getInstance().getAliveServers();
		StringBuilder clusterAddress = new StringBuilder();
		HostInfo hostInfo;
		for (String serverName : serverNamesInCluster) {
			if(!aliveServerNames.contains(serverName)) continue;
			if (clusterAddress.length() > 0) {
				clusterAddress.append(",");
			}
			try {
				hostInfo = serverContext.getServerHostInfo(serverName);
			} catch(Exception e) {
				continue;
			}
			clusterAddress.append(hostInfo.getHostname());
			clusterAddress.append(":");
			clusterAddress.append(hostInfo.getPort());
		}
		return clusterAddress.toString();
	}
}
