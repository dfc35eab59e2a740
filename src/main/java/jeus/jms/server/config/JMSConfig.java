/*
 * Loads the engine's JMS server descriptor and exposes its sections. init must run first: it
 * checks that JEUS_HOME is set and that JMSMain.xml exists under the engine's config directory,
 * loads the descriptor, publishes the local broker name to ClusterManager and sets up storage
 * through StorageManager. Every getter reads the loaded descriptor, so calling one before a
 * successful init fails on a null reference.
 */
package jeus.jms.server.config;

import java.io.File;
import java.util.List;

import javax.jms.JMSException;

import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.manager.StorageManager;
import jeus.jms.server.persistent.StorageCreator;
import jeus.server.JeusServer;
import jeus.service.descriptor.JMSMainDescriptorFile;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_JMS;
import jeus.xml.binding.jeusDD.JmsServer;
import jeus.xml.binding.jeusDD.JmsServerClusterType;
import jeus.xml.binding.jeusDD.JmsThreadPoolType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

public final class JMSConfig {
	private String engineName;
	private JmsServer serverConf;
	
	public JMSConfig(String engineName) {
		this.engineName = engineName;
	}
	
	public void init() throws JMSException {
		try {
			// JEUS_HOME
			if (JeusBootstrapProperties.JEUS_HOME == null) {
				throw new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4040));
			}
			
			String configRoot = new StringBuffer().append(JeusProperties.JEUS_CONFIG_HOME).append(File.separator).toString();
			// The engine directory is the config root, then the local virtual host name, then the
			// engine name, each followed by a separator.
			String engineHome = new StringBuffer().append(configRoot).append(File.separator).append(VirtualDNS.LOCAL_VIRTUALNAME).append(File.separator).append(engineName)
				.append(File.separator).toString();
			String configPath = new StringBuffer().append(engineHome).append("JMSMain.xml").toString();
			// File Check
			File tpfile = new File(configPath);
			// This is only an existence check; the descriptor itself is loaded through
			// JMSMainDescriptorFile from the engine name, not from this path.
			if (!tpfile.exists()) {
				throw new JMSException("JMSConfig cannot find JMSMain.xml");
			}
			
			// load descriptor
			JMSMainDescriptorFile descFile = new JMSMainDescriptorFile(engineName);
			this.serverConf = (JmsServer)descFile.getDeploymentDescriptor(JeusServer.configArchive);
			
			// local broker name
			ClusterManager.LOCAL_BROKER_NAME = (serverConf.isSetBrokerName()) ? serverConf.getBrokerName() : VirtualDNS.LOCAL_VIRTUALNAME;
			
			StorageCreator creator = StorageCreator.getStorageCreator(serverConf.getStorage()); 
			StorageManager.initStorage(creator); 
		} catch (Exception ex) {
			ex.printStackTrace();
			throw JMSExceptionFactory.createJMSException("failed initializing jms configuration", ex);
		} 
	}
	
	public JmsThreadPoolType getThreadPool() { return serverConf.getThreadPool(); }
	public SystemLoggingType getAccessLog() { return serverConf.getAccessLog(); }
	public List getDestinations() { return serverConf.getDestination(); }
	public List getFactories() { return serverConf.getConnectionFactory(); }
	public List getDurables() { return serverConf.getDurableSubscriber(); }
	public JmsServerClusterType getCluster() { return serverConf.getJmsServerCluster(); }
	public List getQueueClusterConfig() { return serverConf.getQueueCluster(); }
	public List getTopicClusterConfig() { return serverConf.getTopicCluster(); }
	public JmsThreadPoolType getThreadPoolType() { return serverConf.getThreadPool(); }
	public List getServiceConfig() { return serverConf.getServiceConfig(); }
}
