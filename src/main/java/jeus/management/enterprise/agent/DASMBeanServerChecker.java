/*
 * Finds alive group servers that have no cached connection and connects to each by host info,
 * caching the wrapper under its name. Finding any such server marks a connect job as running;
 * callers arriving meanwhile wait on this object's monitor and get an empty list.
 */
package jeus.management.enterprise.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;

import jeus.management.JeusManagementException;
import jeus.security.base.Subject;
import jeus.server.JeusEnvironment;
import jeus.server.ServerContext;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.HostInfo;

public class DASMBeanServerChecker extends MBeanServerChecker {

	public DASMBeanServerChecker(String serverName, MBeanServer localMBeanServer, Subject subject,
			Hashtable jndiEnv) {
		super(serverName, localMBeanServer, subject, jndiEnv);
	}

	public List<String> checkNewMBeanServer() {
		if (isConnecting) {
			synchronized (this) {
				try {
					// wait until the other connect sub-job is finished.
					if (isConnecting) {
						wait();
					}
				} catch (InterruptedException exception) {
					logger.log(Level.FINEST, "This thread has been interrupted.", exception);
				}
			}

			// Even after waking, nothing is returned, so only a call that saw the flag false
			// reports new servers.
			return Collections.<String> emptyList();
		} else {
			List<String> newAddedServers = new ArrayList<String>();
			List<String> serverNames = JEUSGroupManagementService.getInstance().getAliveServers();
			for (final String serverName : serverNames) {
				if (!cachedConnections.containsKey(serverName)) {
					// Set once any alive server is uncached, so later calls wait above.
					isConnecting = true;
					newAddedServers.add(serverName);
				}
			}
			return newAddedServers;
		}
	}

	public MBeanServerConnection getRemoteMBeanServerConnection(String serverName) throws JeusManagementException {
		return getWrapper(serverName);
	}

	protected void connectServer(final String serverName) throws Exception {
		final ServerContext serverContext = JeusEnvironment.currentServerContext();
		final HostInfo hostInfo = serverContext.getServerHostInfo(serverName);
		// A server without host info stays uncached and is reported as new again on the next
		// check.
		if (hostInfo != null) {
			final MBeanServerConnectionWrapper wrapper = (MBeanServerConnectionWrapper) MBeanServerConnectionManager2
					.getInstance().get(hostInfo, this.loginInfo);
			cachedConnections.put(serverName, wrapper);
		}
	}
}
