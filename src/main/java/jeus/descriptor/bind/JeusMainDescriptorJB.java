/*
 * Builds per-node descriptor objects from the JAXB root of the main server configuration, caches
 * them, and edits that root's application list. checkJeusSystemJAXB refreshes the root through
 * descFile. When configFile reports a change, it clears the descMap cache and validates
 * application paths; both getJeusMainDescriptor overloads call it first.
 * getJeusMainDescriptor(String) copies node names, the named node's settings and engine containers
 * (with their IDs and base ports), and the shared resources into a new JeusMainDescriptor, then
 * validates it and caches it under the node name. While building each container,
 * setApplicationsForContainer and its helpers pick the applications and modules to deploy by
 * matching deployment targets against the local container and node names. addApplication and
 * removeApplication change the shared root in place and write it back through marshalJeusMain.
 */
package jeus.descriptor.bind;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentManager;
import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.descriptor.extresource.JtmaxDescriptor;
import jeus.descriptor.extresource.TmaxClusterDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.descriptor.extresource.TmaxMonitorDescriptor;
import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.server.ConfigFile;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.service.ContainerManagerService;
import jeus.service.descriptor.JeusMainDescriptorFile;
import jeus.servlet.deployment.descriptor.bind.BindedDescriptor;
import jeus.tool.common.xml.XMLConverterException;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.Runner;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusManagerProperties;
import jeus.util.properties.JeusPropertyValues;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ApplicationsType;
import jeus.xml.binding.jeusDD.AutoDeployType;
import jeus.xml.binding.jeusDD.ClientComponentType;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.DataSourceType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.EngineContainerType;
import jeus.xml.binding.jeusDD.ExternalSourceType;
import jeus.xml.binding.jeusDD.JeusNodeType;
import jeus.xml.binding.jeusDD.JeusSystem;
import jeus.xml.binding.jeusDD.JmsSourceType;
import jeus.xml.binding.jeusDD.JtmaxType;
import jeus.xml.binding.jeusDD.MailEntryType;
import jeus.xml.binding.jeusDD.MailPropertyType;
import jeus.xml.binding.jeusDD.MailSourceType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ResourceType;
import jeus.xml.binding.jeusDD.TmaxClusterType;
import jeus.xml.binding.jeusDD.TmaxMonitorType;
import jeus.xml.binding.jeusDD.TmaxSourceType;
import jeus.xml.binding.jeusDD.TmaxType;
import jeus.xml.binding.jeusDD.UrlEntryType;
import jeus.xml.binding.jeusDD.UrlSourceType;
import jeus.xml.binding.jeusDD.WebComponentType;
import jeus.xml.binding.jeusDD.WebContextGroupType;
import jeus.xml.binding.jeusDD.WebadminConfigType;

/**
 * All state and methods here are static, so every caller shares one configuration root and one
 * descriptor cache.
 */
public class JeusMainDescriptorJB extends JeusMainDescriptor implements Serializable, BindedDescriptor {
	/**
	 * Holds null until checkJeusSystemJAXB first assigns it; addApplication, removeApplication and
	 * marshalJeusMain use it without reloading, so one of the getters must have run before them.
	 */
	private static JeusSystem _jeusSystemElem;
	/**
	 * The same ConfigFile is handed to descFile, so isModified in checkJeusSystemJAXB reports on
	 * the load that descFile just performed.
	 */
	private static ConfigFile configFile = new ConfigFile();
	private static JeusMainDescriptorFile descFile = new JeusMainDescriptorFile(VirtualDNS.LOCAL_VIRTUALNAME, configFile);
	/**
	 * Maps a node name to the JeusMainDescriptor built for it; checkJeusSystemJAXB empties it
	 * whenever the configuration is reported modified, so the next lookup rebuilds.
	 */
	private static Hashtable descMap = new Hashtable();
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");
	/**
	 * The local virtual name followed by "_default", e.g. "node1" gives "node1_default"; target
	 * matching compares container names to it only when JeusPropertyValues.JEUS_CATEGORY is 1.
	 */
	private static final Object DEFAULT_CONTAINER_NAME = new StringBuffer().append(VirtualDNS.LOCAL_VIRTUALNAME).append("_default").toString();

	/**
	 * Refreshes the root and returns it. Any failure, including JAXBException and
	 * JeusRuntimeException from path validation, is printed and rethrown as XMLConverterException
	 * carrying only the original message.
	 */
	public static JeusSystem getJeusMainDescriptor() throws IOException {
		try {
			checkJeusSystemJAXB();
			return _jeusSystemElem;
		} catch (Exception e) {
			e.printStackTrace();
			throw new XMLConverterException(e.getMessage());
		}
	}

	/** The root of JEUSMain.xml as getJeusMainDescriptor() gives it (the Ant tasks read its applications). */
	public static JeusSystem getJeusMainDescriptorJAXB() throws IOException {
		return getJeusMainDescriptor();
	}

	/**
	 * Same lookup for the local node, with every exception wrapped in an unchecked
	 * JeusRuntimeException.
	 */
	public static jeus.descriptor.jeusserver.JeusMainDescriptor getLocalJeusMainDescriptor() {
		try {
			return getJeusMainDescriptor(VirtualDNS.LOCAL_VIRTUALNAME);
		} catch (Exception e) {
			throw new JeusRuntimeException(e);
		}
	}

	/**
	 * Returns the cached descriptor for myNodeName when present. Otherwise it builds one from the
	 * refreshed root in three steps: node-wide names, the settings and containers of the node
	 * whose name matches, then resources shared by all nodes.
	 */
	public static jeus.descriptor.jeusserver.JeusMainDescriptor getJeusMainDescriptor(String myNodeName) throws IOException,
			JAXBException {
		try {
			checkJeusSystemJAXB();
		} catch (Exception e) {
			e.printStackTrace();
			throw new XMLConverterException(e.getMessage());
		}

		// This lookup comes after the refresh, so a modified file has already emptied the cache
		// and a stale descriptor is never returned.
		JeusMainDescriptor _mainDesc = (JeusMainDescriptor) descMap.get(myNodeName);
		if (_mainDesc != null)
			return _mainDesc;

		_mainDesc = new JeusMainDescriptor();
		_mainDesc.setJeusMainRoot(_jeusSystemElem);

		List nodeList = _jeusSystemElem.getNode();

		// Every node name in document order; the naming server descriptor receives this list as
		// its primarys.
		Vector nodeNameOnly = new Vector();
		for (int i = 0; i < nodeList.size(); i++) {
			JeusNodeType oneNode = (JeusNodeType) nodeList.get(i);
			String nodeName = oneNode.getName();
			nodeNameOnly.add(nodeName);
		}

		// namingServer 
		JNDIServerDescriptor nsTmpDesc = JNDIServerDescriptorJB.getJNDIServerDescriptor(_jeusSystemElem.getNamingServer());
		if (nsTmpDesc != null) {
			nsTmpDesc.primarys = nodeNameOnly;
			_mainDesc.setJNDIServerDescriptor(nsTmpDesc);
		}

		// Under the academic license, a configuration with three or more nodes is rejected before
		// any node is processed.
		if (Runner.check(Runner.ACADEMIC) && nodeList.size() > 2) {
			throw new RuntimeException("The academic license does not allow more than two nodes");
		}

		for (int i = 0; i < nodeList.size(); i++) {
			JeusNodeType oneNode = (JeusNodeType) nodeList.get(i);

			// primarys and backups grow together, so index i in both refers to the same node; an
			// empty string marks a node without a backup and keeps the two lists aligned.
			_mainDesc.primarys.add(oneNode.getName());
			if (oneNode.getBackupNode() == null)
				_mainDesc.backups.add("");
			else
				_mainDesc.backups.add(oneNode.getBackupNode());

			// config information about "myNodeName"
			if (myNodeName.equals(oneNode.getName())) {
				_mainDesc.setClassFTP(oneNode.isClassFtp());

				_mainDesc.setSerialStart(oneNode.isSequentialStart());

				// Scheduler settings are copied only when the element is set; otherwise the
				// descriptor keeps its own defaults.
				boolean setScheduler = oneNode.isSetScheduler();
				if (setScheduler) {
					_mainDesc.setSchedulerEnabled(oneNode.getScheduler().isEnabled());
					_mainDesc.setSchedulerThreadPool(oneNode.getScheduler().getThreadPool());
					_mainDesc.setJobDescriptor(JobDescriptorJB.getJobDescriptor(oneNode.getScheduler().getJobList(), oneNode.getName()));
				}

				_mainDesc.setEnableJNLP(oneNode.isEnableJnlp());

				_mainDesc.setEnableWA(oneNode.isEnableWebadmin());
				WebadminConfigType webadminConfigType = oneNode.getWebadminConfig();
				if (webadminConfigType != null) {
					_mainDesc.setAllowedServer(webadminConfigType.getAllowedServer());
					_mainDesc.setWebadminConfigType(webadminConfigType);
				}

				// JMX Manager
				JMXManagerDescriptor _jmxDesc = JMXManagerDescriptorJB.getJMSManagerDescriptor(oneNode.getJmxManager());
				_mainDesc.setJMXManagerDescriptor(_jmxDesc);

				List ecList = oneNode.getEngineContainer();

				// The same license limit applies to the engine containers of the matching node:
				// three or more throw.
				if (Runner.check(Runner.ACADEMIC) && ecList.size() > 2) {
					throw new RuntimeException("The academic license does not allow more than two containers");
				}

				// Both maps hold keys seen so far for this node only, ID to container name and
				// base port to container name; put returns the earlier name when a key repeats.
				HashMap conIdList = new HashMap();
				HashMap conBasePortList = new HashMap();
				// The flag only affects the log message here; IDs and base ports are still
				// computed and checked for every container.
				boolean useListenPortPerContainer = JeusManagerProperties.USE_LISTEN_PORT_PER_CONTAINER;
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, new StringBuffer().append("jeus.server.useListenPortPerContainer=").append(
							useListenPortPerContainer).append(
							useListenPortPerContainer ? "" : new StringBuffer().append(", actually all containers use jeus baseport ")
									.append(JeusPort.JeusBase).toString()).toString());
				}

				// EngineContainer
				for (int j = 0; j < ecList.size(); j++) {
					EngineContainerType ecConfig = (EngineContainerType) ecList.get(j);
					EngineContainerDescriptor ecDesc = EngineContainerDescriptorJB.getEngineContainerDescriptor(ecConfig, oneNode
							.getName());
					// Every container receives the same naming server descriptor, which is null
					// when the naming server element produced none.
					ecDesc.setJNDIServerDescriptor(nsTmpDesc);

					// container ID
					ecDesc.setEngineContainerRoot(ecConfig);
					String containerName = ecDesc.getName();

					Integer id;
					// An explicit ID is used as given. Otherwise the ID is derived from the
					// container name and written back into ecConfig, so later reads of the root
					// see it.
					if (ecConfig.isSetId()) {
						id = new Integer(ecDesc.getEngineContainerRoot().getId());
					} else {
						int value = makeContainerID(containerName);
						id = new Integer(value);
						ecConfig.setId(id);
					}

					// Base port
					if (ecConfig.getBasePort() <= 0) {
						ecConfig.setBasePort(makeBasePort(id.intValue(), JeusPort.JeusBase));
					}

					// Explicit and generated IDs are checked alike. Two different names can hash
					// to the same value modulo 128, which is why the message asks for an explicit
					// ID.
					String anotherContainerName = (String) conIdList.put(id, containerName);
					if (anotherContainerName != null) {
						throw new JeusRuntimeException(new StringBuffer().append(
								"the container ID generated is duplicated with another container ").append(anotherContainerName).append(
								" : ").append(containerName).append(", set container ID for the positive ID less than 128").toString());
					}
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, new StringBuffer().append("The id of this container ").append(containerName).append(" is ")
								.append(id).toString());

					// Both derived and configured base ports are checked, so two containers
					// configured with the same port also fail here.
					int basePort = ecConfig.getBasePort();
					anotherContainerName = (String) conBasePortList.put(new Integer(basePort), containerName);
					if (anotherContainerName != null) {
						throw new JeusRuntimeException(new StringBuffer().append(
								"the container base port is duplicated with another container ").append(anotherContainerName).append(" : ")
								.append(containerName).toString());
					}
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, new StringBuffer().append("The base port of this container ").append(containerName).append(
								" is ").append(basePort).toString());

					// Applications are attached before the container is stored, so a failure in
					// target processing leaves the container out of engineContainers.
					setApplicationsForContainer(_mainDesc, ecDesc);
					_mainDesc.engineContainers.put(ecDesc.getName(), ecDesc);
				}

				_mainDesc.setSessionServerDescriptor(SessionServerDescriptorJB.getSessionServerDescriptor(oneNode.getSessionServer()));
			}
		}

		// Resources are read from the root for every node name, whether or not that node matched
		// above.
		ResourceType rt = _jeusSystemElem.getResource();

		if (rt != null) {
			// dbDataSource
			DataSourceType dst = rt.getDataSource();
			if (dst != null) {
				Vector dataSources = new Vector();
				List dbList = dst.getDatabase();
				for (int i = 0; i < dbList.size(); i++) {
					DatabaseType dbt = (DatabaseType) dbList.get(i);
					DBDSBindInfo dbInfo = DBDSBindInfoJB.getDBDSBindInfoDescriptor(dbt);
					dataSources.add(dbInfo);
				}
				// dbDataSource and clusterDataSource are replaced only when a data-source element
				// exists; otherwise the fields keep whatever JeusMainDescriptor sets by default.
				_mainDesc.dbDataSource = dataSources;

				// clusterDataSource
				List clusterList = dst.getClusterDs();
				Vector cdSources = new Vector();
				for (int k = 0; k < clusterList.size(); k++) {
					ClusterDsType cdsType = (ClusterDsType) clusterList.get(k);
					ClusterDSBindInfo cdsInfo = getClusterDBDSInfo(cdsType);
					cdSources.add(cdsInfo);
				}
				_mainDesc.clusterDataSource = cdSources;
			}

			// mail Session
			MailSourceType mailSources = rt.getMailSource();
			if (mailSources != null) {
				List mailEntryList = mailSources.getMailEntry();
				Vector mailEntrys = new Vector();
				for (int k = 0; k < mailEntryList.size(); k++) {
					MailEntryType mailType = (MailEntryType) mailEntryList.get(k);
					MailSessionDescriptor descriptor = getMailSessionDescriptor(mailType);
					mailEntrys.add(descriptor);
				}
				_mainDesc.mailSession = mailEntrys;
			}

			UrlSourceType urlSources = rt.getUrlSource();
			if (urlSources != null) {
				Vector urlEntrys = new Vector();
				List urlEntryList = urlSources.getUrlEntry();
				for (int i = 0; i < urlEntryList.size(); i++) {
					// A URL entry with a null export name or URL leaves that field of the
					// descriptor unset and is still added.
					URLDescriptor desc = new URLDescriptor();
					UrlEntryType urlType = (UrlEntryType) urlEntryList.get(i);
					if (urlType.getExportName() != null)
						desc.setExportName(urlType.getExportName());
					if (urlType.getUrl() != null)
						desc.setURL(urlType.getUrl());
					urlEntrys.add(desc);
				}
				_mainDesc.urls = urlEntrys;
			}

			// extResources is appended in a fixed order: JMS sources, then tmax entries, tmax
			// clusters, jtmax entries, and finally the single monitor.
			ExternalSourceType extst = rt.getExternalSource();
			if (extst != null) {
				List jmsList = extst.getJmsSource();
				for (int k = 0; k < jmsList.size(); k++) {
					JmsSourceType jmsObject = (JmsSourceType) jmsList.get(k);
					JMSSourceDescriptor jmsDesc = JMSSourceDescriptorJB.getJMSDescriptor(jmsObject);
					_mainDesc.extResources.add(jmsDesc);
				}

				TmaxSourceType tmaxSource = extst.getTmaxSource();
				if (tmaxSource != null) {
					// Each tmax sub-list is read only when its isSet flag is true.
					if (tmaxSource.isSetTmax()) {
						List tmaxLIst = tmaxSource.getTmax();
						for (int li = 0; li < tmaxLIst.size(); li++) {
							TmaxType tmaxObject = (TmaxType) tmaxLIst.get(li);
							TmaxDescriptor tmaxDesc = TmaxDescriptorJB.getTmaxDescriptor(tmaxObject);
							_mainDesc.extResources.add(tmaxDesc);
						}
					}

					if (tmaxSource.isSetTmaxCluster()) {
						List tmaxClusters = tmaxSource.getTmaxCluster();
						for (Iterator it = tmaxClusters.iterator(); it.hasNext();) {
							TmaxClusterType cluster = (TmaxClusterType) it.next();
							TmaxClusterDescriptor tmaxClusterDesc = TmaxClusterDescriptorJB.getTmaxDescriptor(cluster);
							_mainDesc.extResources.add(tmaxClusterDesc);
						}
					}

					if (tmaxSource.isSetJtmax()) {
						List jtmaxes = tmaxSource.getJtmax();
						for (Iterator it = jtmaxes.iterator(); it.hasNext();) {
							JtmaxType jtmaxType = (JtmaxType) it.next();
							JtmaxDescriptor jtmaxDesc = new JtmaxDescriptor(jtmaxType);
							_mainDesc.extResources.add(jtmaxDesc);
						}
					}

					// Tmax Monitor
					if (tmaxSource.isSetTmaxMonitor()) {
						TmaxMonitorType monitor = tmaxSource.getTmaxMonitor();
						TmaxMonitorDescriptor monitorDesc = new TmaxMonitorDescriptor(monitor);
						_mainDesc.extResources.add(monitorDesc);
					}
				}
			}
		}

		// The descriptor is cached only after validate runs.
		_mainDesc.validate();
		// If validate throws, nothing is stored under myNodeName and the next call builds the
		// descriptor again.
		descMap.put(myNodeName, _mainDesc);

		return _mainDesc;
	}

	/**
	 * Java's % keeps the sign of the dividend, so a negative hash is negated first and the result
	 * lies in 0..127. Example: "ab".hashCode() is 97*31+98 = 3105, and 3105 % 128 = 33.
	 * Integer.MIN_VALUE stays negative when negated, but it is a multiple of 128, so it yields 0.
	 */
	public static int makeContainerID(String containerName) {
		int value = containerName.hashCode();
		if (value < 0)
			value = -value;
		return value % 128;
	}

	/**
	 * Mail properties become a Hashtable of name to value. A repeated name keeps the later value,
	 * and a null name or value makes Hashtable throw NullPointerException. When getMailProperty
	 * returns null, properties is left as constructed.
	 */
	public static MailSessionDescriptor getMailSessionDescriptor(MailEntryType mailType) {
		MailSessionDescriptor mailDesc = new MailSessionDescriptor();
		if (mailType.getExportName() != null)
			mailDesc.setExportName(mailType.getExportName());
		if (mailType.getMailProperty() != null) {
			List list = mailType.getMailProperty();
			Hashtable env = new Hashtable();
			for (int i = 0; i < list.size(); i++) {
				MailPropertyType type = (MailPropertyType) list.get(i);
				env.put(type.getName(), type.getValue());
			}
			mailDesc.properties = env;
		}
		return mailDesc;
	}

	/**
	 * Each field is copied only when present; isPreConn is read only when set, so an absent flag
	 * leaves ClusterDSBindInfo's default in place.
	 */
	public static ClusterDSBindInfo getClusterDBDSInfo(ClusterDsType cdsType) {
		ClusterDSBindInfo cdsInfo = new ClusterDSBindInfo();
		if (cdsType.getExportName() != null)
			cdsInfo.setExportName(cdsType.getExportName());
		if (cdsType.getDataSource() != null)
			cdsInfo.setDataSourceList(cdsType.getDataSource());
		if (cdsType.isSetIsPreConn())
			cdsInfo.setPreMakeBackupConnection(cdsType.isIsPreConn());
		return cdsInfo;
	}

	/**
	 * descFile receives the current root and its return value replaces it. Only when configFile
	 * then reports a change are the cache cleared and every application group and top-level
	 * application validated. A validation failure throws JeusRuntimeException with the cache
	 * already empty. The result tells the caller whether a change was seen.
	 */
	public static boolean checkJeusSystemJAXB() throws IOException, JAXBException {
		_jeusSystemElem = (JeusSystem) descFile.getConfigDescriptor(_jeusSystemElem);
		boolean isModified = configFile.isModified();

		if (isModified) {
			descMap.clear();
			// _jeusSystemElem might be reloaded.
			List applications = _jeusSystemElem.getApplications();
			for (int i = 0; i < applications.size(); i++) {
				ApplicationsType applicationsType = (ApplicationsType) applications.get(i);
				validate(applicationsType);
			}

			List application = _jeusSystemElem.getApplication();
			for (int i = 0; i < application.size(); i++) {
				ApplicationType applicationType = (ApplicationType) application.get(i);
				validate(applicationType);
			}
		}

		return isModified;
	}

	/**
	 * Synchronized on the class together with removeApplication, so edits to the root's lists do
	 * not interleave. The name derived from the path must be new in the top-level list and in
	 * every group, or JeusRuntimeException is thrown and the file is not written.
	 */
	public static synchronized void addApplication(ApplicationType appType) throws IOException, JAXBException {
		String appName = JeusDeploymentManager.getNameFromPath(appType);

		List applications = _jeusSystemElem.getApplication();
		checkDuplicateApplicationType(applications, appName);

		List applicationsList = _jeusSystemElem.getApplications();
		for (int i = 0; i < applicationsList.size(); i++) {
			ApplicationsType applicationsType = (ApplicationsType) applicationsList.get(i);
			applications = applicationsType.getApplication();
			checkDuplicateApplicationType(applications, appName);
		}

		ObjectFactory objFact = new ObjectFactory();
		// The element stored in the root is what cloneType returns for a fresh ApplicationType
		// from the ObjectFactory, not the argument itself.
		appType = appType.cloneType(objFact.createApplicationType());

		_jeusSystemElem.getApplication().add(appType);

		// The whole root is written after the add; descMap is not touched here.
		marshalJeusMain();
	}

	/**
	 * Names are compared as getNameFromPath returns them; the first match throws, so nothing after
	 * it is checked.
	 */
	private static void checkDuplicateApplicationType(List applications, String appName) {
		for (int i = 0; i < applications.size(); i++) {
			ApplicationType applicationType = (ApplicationType) applications.get(i);
			if (JeusDeploymentManager.getNameFromPath(applicationType).equals(appName)) {
				throw new JeusRuntimeException(new StringBuffer().append("The application already exists in JeusMain.xml : ").append(
						appName).toString());
			}
		}
	}

	/**
	 * Writes the entire current root through descFile, not just the changed part.
	 */
	public static void marshalJeusMain() throws IOException, JAXBException {
		descFile.marshalConfigDescriptor(_jeusSystemElem);
	}

	/**
	 * Removes every application whose derived name is in appName, from the top-level list and from
	 * each group; a group element remains even when emptied. The file is written once per removed
	 * entry, and not at all when nothing matches.
	 */
	public static synchronized void removeApplication(String[] appName) throws IOException, JAXBException {
		List applications = _jeusSystemElem.getApplication();
		for (int i = 0; i < applications.size(); i++) {
			ApplicationType applicationType = (ApplicationType) applications.get(i);
			if (StringUtil.isMemberOf(JeusDeploymentManager.getNameFromPath(applicationType), appName)) {
				applications.remove(i);
				// the next element moved into this slot
				i--;
				marshalJeusMain();
			}
		}

		List applicationsList = _jeusSystemElem.getApplications();
		for (int i = 0; i < applicationsList.size(); i++) {
			ApplicationsType applicationsType = (ApplicationsType) applicationsList.get(i);
			applications = applicationsType.getApplication();

			for (int j = 0; j < applications.size(); j++) {
				ApplicationType applicationType = (ApplicationType) applications.get(j);
				if (StringUtil.isMemberOf(JeusDeploymentManager.getNameFromPath(applicationType), appName)) {
					applications.remove(j);
					// Steps back for the same reason as in the top-level loop, so the element
					// shifted into slot j is checked too.
					j--;
					marshalJeusMain();
				}
			}
		}
	}

	/**
	 * An application passes when its path is non-null; MGR_54 is thrown otherwise.
	 */
	private static void validate(ApplicationType appType) {
		checkApplicationPath(appType);
	}

	private static void checkApplicationPath(ApplicationType applicationType) {
		if (applicationType.getPath() == null) {
			throw new JeusRuntimeException(JeusMessage_Manager.MGR_54);
		}
	}

	/**
	 * Throws MGR_55 with the element name and the offending path when the path is relative.
	 */
	private static void checkAbsolute(File absolutePath, String path, String elementName) {
		if (!absolutePath.isAbsolute()) {
			throw new JeusRuntimeException(JeusMessage_Manager.MGR_55, new String[] { elementName, path });
		}
	}

	/**
	 * Each application is matched against this container, and any match is added to tdesc. For a
	 * grouped application, the context group comes from its own target when that target names this
	 * container, otherwise from the group's target. The returned application then gets paths, EJB
	 * files and auto-deploy from its group. Top-level applications get neither a common target nor
	 * a fallback context group.
	 */
	private static void setApplicationsForContainer(JeusMainDescriptor mdesc, EngineContainerDescriptor tdesc) throws JAXBException {
		List appsTypeList = mdesc.getApplications();

		for (int i = 0; i < appsTypeList.size(); i++) {
			WebContextGroupType contextGroup = null;
			ApplicationsType applicationsType = (ApplicationsType) appsTypeList.get(i);
			DeploymentTargetType commonDeploymentType = applicationsType.getDeploymentTarget();
			boolean isCommonTarget = isTargetContainer(commonDeploymentType);
			AutoDeployType autoDeploy = applicationsType.getAutoDeploy();

			List applications = applicationsType.getApplication();
			for (int j = 0; j < applications.size(); j++) {
				ApplicationType descApp = (ApplicationType) applications.get(j);
				DeploymentTargetType target = descApp.getDeploymentTarget();
				ApplicationType applicationType;
				// When the application's own target exists but names another container, the
				// group's target still supplies the context group, which may be null.
				if (target != null && isTargetContainer(target)) {
					contextGroup = getContextGroupName(target);
					applicationType = checkDeployableApplication(descApp, tdesc, contextGroup, isCommonTarget);
				} else {
					contextGroup = getContextGroupName(commonDeploymentType);
					applicationType = checkDeployableApplication(descApp, tdesc, contextGroup, isCommonTarget);
				}

				if (applicationType != null) {
					// Relative paths are resolved against the group's absolute path. With "/apps"
					// and "a.ear" the result is "/apps/a.ear", and the same comes from "/apps/"; a
					// null path becomes "/apps" itself, and an absolute path is left alone.
					String absolutePathOfApplications = applicationsType.getAbsolutePath();
					if (absolutePathOfApplications != null) {
						String applicationPath = applicationType.getPath();
						if (applicationPath == null) {
							applicationType.setPath(absolutePathOfApplications);
						} else if (!new File(applicationPath).isAbsolute()) {
							if (absolutePathOfApplications.endsWith(File.separator))
								applicationType.setPath(new StringBuffer().append(absolutePathOfApplications).append(applicationPath)
										.toString());
							else
								applicationType.setPath(new StringBuffer().append(absolutePathOfApplications).append(File.separator)
										.append(applicationPath).toString());
						}
					}

					List ejbComponentList = applicationType.getEjbComponent();
					for (int k = 0; k < ejbComponentList.size(); k++) {
						EjbComponentType ejbComponentType = (EjbComponentType) ejbComponentList.get(k);
						// An EJB component missing its jar or descriptor takes the group's
						// absolute value, which may itself be null and then leaves the field
						// unset.
						if (ejbComponentType.getEjbJar() == null) {
							ejbComponentType.setEjbJar(applicationsType.getAbsoluteEjbJar());
						}
						if (ejbComponentType.getJeusEjbDd() == null) {
							ejbComponentType.setJeusEjbDd(applicationsType.getAbsoluteJeusEjbDd());
						}
					}

					// A group-level auto-deploy element replaces the application's own whenever
					// present.
					if (autoDeploy != null)
						applicationType.setAutoDeploy(autoDeploy);
				}
			}
		}

		List applications = mdesc.getApplication();
		for (int i = 0; i < applications.size(); i++) {
			ApplicationType descApp = (ApplicationType) applications.get(i);
			// The return value is not needed here, since top-level applications receive no group
			// defaults.
			checkDeployableApplication(descApp, tdesc, null, false);
		}
	}

	/**
	 * Works on the object from cloneApplicationType, whose module lists are pruned by the checks
	 * below. The outcome is chosen from the module result: positive adds the application; zero
	 * skips it; negative adds the whole application only when its own or the group's target
	 * matches. The added application is returned, or null when skipped.
	 */
	private static ApplicationType checkDeployableApplication(ApplicationType descApp, EngineContainerDescriptor tdesc,
			WebContextGroupType commonContextGroup, boolean isCommonTarget) throws JAXBException {
		ApplicationType applicationType;
		DeploymentTargetType target;

		target = descApp.getDeploymentTarget();
		applicationType = descApp.cloneApplicationType();

		// A context group from the application's own target wins over the one passed in.
		WebContextGroupType contextGroup = getContextGroupName(target);
		if (contextGroup == null) {
			contextGroup = commonContextGroup;
		}

		int isDeployable = checkDeployableModules(applicationType);

		if (isDeployable > 0) {
			if (!isTargetContainer(target)) {
				// delete the not-specified components
				removeNotTargetedComponents(applicationType);
			}
			tdesc.addApplication(applicationType, contextGroup);
			return applicationType;
		} else if (isDeployable < 0 && (isTargetContainer(target) || isCommonTarget)) {
			tdesc.addApplication(applicationType, contextGroup);
			return applicationType;
		} else {
			return null;
		}
	}

	/**
	 * Scans the target entries in order and returns the context group of the first entry that
	 * matches. An AllTargetsType entry returns its group at once, even a null one. A Target
	 * matches on the container name or on the local node name. Every element that is not
	 * AllTargetsType is cast to Target.
	 */
	public static WebContextGroupType getContextGroupName(DeploymentTargetType commonDeploymentType) {
		if (commonDeploymentType == null) {
			return null;
		}

		List list = commonDeploymentType.getAllTargetsOrTarget();
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (o instanceof AllTargetsType) {
				return ((AllTargetsType) o).getWebContextGroup();
			} else {
				DeploymentTargetType.Target t = (DeploymentTargetType.Target) o;
				String containerName = t.getEngineContainerName();
				if (containerName != null) {
					// With JEUS_CATEGORY 1 the default container name matches as well as the
					// running container's name; with other categories only
					// EngineContainer.containerName is compared.
					if (JeusPropertyValues.JEUS_CATEGORY == 1 && containerName.equals(DEFAULT_CONTAINER_NAME))
						return t.getWebContextGroup();
					else if (containerName.equals(EngineContainer.containerName))
						return t.getWebContextGroup();
				}

				// A target naming the local node matches every container on it, even when its
				// container name differs.
				String nodeName = t.getNodeName();
				if (nodeName != null && nodeName.equals(VirtualDNS.LOCAL_VIRTUALNAME))
					return t.getWebContextGroup();
			}
		}
		return null;
	}

	// 1: some modules target this container, 0: every module targets elsewhere, -1: no module targets this container
	private static int checkDeployableModules(ApplicationType applicationType) {
		// As a side effect, modules whose target names another container are removed from the
		// application. The loops run backwards so a removal does not shift entries not yet
		// visited. Modules without a target stay and count as deployable. Example: one client
		// module targeting elsewhere and two untargeted EJB modules leave numModules 3 and
		// numDeployModules 2, giving -1.
		List list = applicationType.getClientComponent();
		boolean isDeployable = false;
		// numModules counts every module before removal; numDeployModules starts from the same
		// count and loses one per removed module.
		int numDeployModules = list.size();
		int numModules = list.size();
		for (int k = list.size() - 1; k >= 0; k--) {
			ClientComponentType clientComponentType = (ClientComponentType) list.get(k);
			DeploymentTargetType deployType = clientComponentType.getDeploymentTarget();
			if (deployType != null) {
				if (isTargetContainer(deployType))
					isDeployable = true;
				else {
					numDeployModules--;
					list.remove(k);
				}
			}
		}

		list = applicationType.getEjbComponent();
		numDeployModules += list.size();
		numModules += list.size();
		for (int k = list.size() - 1; k >= 0; k--) {
			EjbComponentType clientComponentType = (EjbComponentType) list.get(k);
			DeploymentTargetType deployType = clientComponentType.getDeploymentTarget();
			if (deployType != null) {
				if (isTargetContainer(deployType))
					isDeployable = true;
				else {
					numDeployModules--;
					list.remove(k);
				}
			}
		}

		list = applicationType.getWebComponent();
		numDeployModules += list.size();
		numModules += list.size();
		for (int k = list.size() - 1; k >= 0; k--) {
			WebComponentType clientComponentType = (WebComponentType) list.get(k);
			DeploymentTargetType deployType = clientComponentType.getDeploymentTarget();
			if (deployType != null) {
				if (isTargetContainer(deployType))
					isDeployable = true;
				else {
					numDeployModules--;
					list.remove(k);
				}
			}
		}

		// 0 results only when every module carried a target for another container; an application
		// with no modules at all gives -1.
		if (numDeployModules == 0 && numModules > 0)
			return 0;

		if (isDeployable)
			return 1;
		else
			return -1;
	}

	/**
	 * Drops modules that carry no target of their own. It is called only after modules targeting
	 * elsewhere were removed, so what remains are the modules explicitly targeting this container.
	 */
	private static void removeNotTargetedComponents(ApplicationType applicationType) {
		List list = applicationType.getClientComponent();
		for (int k = list.size() - 1; k >= 0; k--) {
			ClientComponentType clientComponentType = (ClientComponentType) list.get(k);
			DeploymentTargetType deployType = clientComponentType.getDeploymentTarget();
			if (deployType == null) {
				list.remove(k);
			}
		}

		list = applicationType.getEjbComponent();
		for (int k = list.size() - 1; k >= 0; k--) {
			EjbComponentType clientComponentType = (EjbComponentType) list.get(k);
			DeploymentTargetType deployType = clientComponentType.getDeploymentTarget();
			if (deployType == null) {
				list.remove(k);
			}
		}

		list = applicationType.getWebComponent();
		for (int k = list.size() - 1; k >= 0; k--) {
			WebComponentType clientComponentType = (WebComponentType) list.get(k);
			DeploymentTargetType deployType = clientComponentType.getDeploymentTarget();
			if (deployType == null) {
				list.remove(k);
			}
		}
	}

	/**
	 * Returns false for null, true for any AllTargets entry, and true for a Target that matches
	 * the same container and node rules as getContextGroupName. Entries of any other type are
	 * skipped.
	 */
	private static boolean isTargetContainer(DeploymentTargetType deployTargets) {
		if (deployTargets == null) {
			return false;
		}

		List targets = deployTargets.getAllTargetsOrTarget();
		for (int j = 0; j < targets.size(); j++) {
			Object target = targets.get(j);
			// application's deployment target
			if (target instanceof DeploymentTargetType.Target) {
				DeploymentTargetType.Target t = (DeploymentTargetType.Target) target;
				String containerName = t.getEngineContainerName();
				if (containerName != null) {
					if (JeusPropertyValues.JEUS_CATEGORY == 1 && containerName.equals(DEFAULT_CONTAINER_NAME))
						return true;
					else if (containerName.equals(EngineContainer.containerName))
						return true;
				}

				String nodeName = t.getNodeName();
				if (nodeName != null && nodeName.equals(VirtualDNS.LOCAL_VIRTUALNAME))
					return true;
			} else if (target instanceof DeploymentTargetType.AllTargets) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each group-level path that is given must be absolute. Per-application paths are required
	 * only when the group has no absolute-path, because setApplicationsForContainer fills a
	 * missing application path from that value.
	 */
	private static void validate(ApplicationsType applicationsType) {
		String path = applicationsType.getAbsolutePath();
		boolean needCheckAppPath = false;
		if (path != null) {
			File absolutePath = new File(path);
			checkAbsolute(absolutePath, path, "absolute-path");
		} else
			needCheckAppPath = true;

		path = applicationsType.getAbsoluteEjbJar();
		if (path != null) {
			File absolutePath = new File(path);
			checkAbsolute(absolutePath, path, "absolute-ejb-jar");
		}

		path = applicationsType.getAbsoluteJeusEjbDd();
		if (path != null) {
			File absolutePath = new File(path);
			checkAbsolute(absolutePath, path, "absolute-jeus-ejb-jar");
		}

		if (needCheckAppPath) {
			List appList = applicationsType.getApplication();
			for (int i = 0; i < appList.size(); i++) {
				ApplicationType applicationType = (ApplicationType) appList.get(i);
				checkApplicationPath(applicationType);
			}
		}
	}

	/**
	 * Gives JeusPort.JeusBase when per-container ports are off or the name is a default container
	 * name. Otherwise it reads the base port stored on the container of the local node's
	 * descriptor, building that descriptor if needed; containerName must name one of those
	 * containers.
	 */
	public static int getContainerBasePort(String containerName) throws JAXBException, IOException {
		if (JeusManagerProperties.USE_LISTEN_PORT_PER_CONTAINER && !StringUtil.isDefaultContainerName(containerName)) {
			JeusMainDescriptor desc = getJeusMainDescriptor(VirtualDNS.LOCAL_VIRTUALNAME);
			EngineContainerDescriptor cdesc = (EngineContainerDescriptor) desc.engineContainers.get(containerName);
			return cdesc.getEngineContainerRoot().getBasePort();
		} else
			return JeusPort.JeusBase;
	}

	/**
	 * Resolves the container through ContainerManagerService from the engine name. A default
	 * container, or per-container ports being off, gives JeusPort.JeusBase.
	 */
	public static int getContainerBasePortFromEngineName(String engineName) throws JAXBException, IOException {
		if (!JeusManagerProperties.USE_LISTEN_PORT_PER_CONTAINER)
			return JeusPort.JeusBase;
		JeusMainDescriptor desc = getJeusMainDescriptor(VirtualDNS.LOCAL_VIRTUALNAME);
		EngineContainerDescriptor cdesc = ContainerManagerService.getEngineContainerDescriptorFromEngineName(desc, engineName);
		if (StringUtil.isDefaultContainerName(cdesc.getName()))
			return JeusPort.JeusBase;
		else
			return cdesc.getEngineContainerRoot().getBasePort();
	}

	/**
	 * Each ID gets its own block of ten ports above JeusPort.JeusBase + 15. ID 0 gives JeusBase +
	 * 15 and ID 127 gives JeusBase + 1285, so IDs from makeContainerID span 1271 ports.
	 */
	public static int makeBasePort(int id, int jeusBasePort) {
		return JeusPort.JeusBase + 15 + (id * 10);
	}
}
