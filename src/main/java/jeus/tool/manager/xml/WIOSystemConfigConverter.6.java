package jeus.tool.manager.xml;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.ejb.JNDIInfo;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.LogInfo;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.admin.config.SessionServerConfig;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.util.KeyTable;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

/**
 * This class reads or writes the JEUS system configuration from or to the XMLTree.
 */
public class WIOSystemConfigConverter extends XMLConverter
{
	/**
	 * Builds the jeus-system tree in a fixed order: nodes, name server, security manager,
	 * resource, then applications. The argument must be a JeusSystemConfig, or the cast throws
	 * ClassCastException.
	 */
	public XMLTree constructXMLTree(Object object)
	{
		XMLTree xmlTree = new XMLTree("jeus-system");
		JeusSystemConfig systemConfig = (JeusSystemConfig) object;

		/*--------------------------------------
		 *  Transform for NodeConfig
		 *--------------------------------------*/
		KeyTable nodeConfigTable = systemConfig.nodeConfigTable;
		Enumeration nodeEnum = nodeConfigTable.elements();

		while (nodeEnum.hasMoreElements())
		{
			NodeConfig nodeConfig = (NodeConfig) nodeEnum.nextElement();
			XMLTree nodeTree = new XMLTree("node");

			XMLUtil.constructSubtree(nodeTree, "name", nodeConfig.getNodeName());
			XMLUtil.constructStrictSubtree(nodeTree, "backup-node", nodeConfig.getBackupNode());

			// Construct EngineContainerTree
			KeyTable engineContainers = nodeConfig.engineContainers;

			if (engineContainers != null)
			{
				Enumeration enumeration = engineContainers.elements();
				while (enumeration.hasMoreElements())
				{
					EngineContainerConfig engineContainer = (EngineContainerConfig) enumeration.nextElement();
					XMLTree engineContainerTree = new XMLTree("engine-container");

					XMLUtil.constructSubtree(engineContainerTree, "name", engineContainer.getName());

					XMLUtil.constructStrictSubtree(engineContainerTree, "command-option", engineContainer.getCommandOption());
					Vector engineCommands = engineContainer.getEngineCommands();

					if (engineCommands != null)
					{
						Enumeration enumEng = engineCommands.elements();
						while (enumEng.hasMoreElements())
						{
							EngineCommandConfig engineCommand = (EngineCommandConfig) enumEng.nextElement();
							XMLTree engineTree = new XMLTree("engine-command");

							XMLUtil.constructSubtree(engineTree, "type", engineCommand.getType());
							XMLUtil.constructSubtree(engineTree, "name", engineCommand.getName());

							// Every engine type except "ws" gets startup-mode, and only "ejb" also
							// gets deploy-mode. Both checks ignore case and call getType directly,
							// so the type must be non-null.
							if (!engineCommand.getType().equalsIgnoreCase("ws"))
							{
								XMLUtil.constructSubtree(engineTree, "startup-mode", engineCommand.getStartupMode());
							}

							if (engineCommand.getType().equalsIgnoreCase("ejb"))
							{
								XMLUtil.constructSubtree(engineTree, "deploy-mode", engineCommand.getDeployMode());
							}

							engineContainerTree.addElement(engineTree);
						}
					}

					XMLUtil.constructSubtreeDefault(engineContainerTree, "sequential-start", String.valueOf(engineContainer.getSequentialStart()), "false");
					XMLUtil.constructStrictSubtree(engineContainerTree, "user-class-path", engineContainer.getUserClassPath());

					TransactionManagerDescriptor tmDesc = engineContainer.getTMDesc();

					if (tmDesc != null)
					{
						WIOCommonXMLConverter.constructTMConfigTree(engineContainerTree, tmDesc);
					}

					XMLUtil.constructSubtreeDefault(engineContainerTree, "security-switch", String.valueOf(engineContainer.getSecuritySwitch()), "true");
					XMLUtil.constructSubtreeDefault(engineContainerTree, "scheduler", String.valueOf(engineContainer.getScheduling()), "false");

					LogInfo userLogInfo = engineContainer.getUserLogInfo();
					// user-notify gathers user-log and email-notify for the container. It is
					// attached only if one of them was added, so a container with neither writes
					// no user-notify.
					XMLTree userNotifyTree = new XMLTree("user-notify");

					if (userLogInfo != null)
					{
						XMLTree userLogTree = new XMLTree("user-log");
						XMLUtil.constructSubtreeDefault(userLogTree, "target", userLogInfo.getTarget(), "stdout");
						XMLUtil.constructSubtreeDefault(userLogTree, "buffer-size", userLogInfo.getBufferSize(), "4096");

						if (userLogTree.getElementCount() > 0)
						{
							userNotifyTree.addElement(userLogTree);
						}
					}

					// At container level email-notify sits inside user-notify. At node level
					// (below) it goes directly under node.
					EmailDescriptor emailConfig = engineContainer.getUserLogEmail();

					if (emailConfig != null)
					{
						XMLTree emailTree = new XMLTree("email-notify");
						XMLUtil.constructSubtree(emailTree, "smtp-address", emailConfig.getSMTPHostAddress());
						XMLUtil.constructSubtree(emailTree, "to-address", emailConfig.getToRecipients());
						XMLUtil.constructSubtree(emailTree, "from-address", emailConfig.getFromEmailAddress());

						XMLUtil.constructStrictSubtree(emailTree, "cc-address", emailConfig.getCcRecipients());
						XMLUtil.constructStrictSubtree(emailTree, "bcc-address", emailConfig.getBccRecipients());

						userNotifyTree.addElement(emailTree);
					}

					if (userNotifyTree.getElementCount() > 0)
					{
						engineContainerTree.addElement(userNotifyTree);
					}

					LogInfo logEngInfo = engineContainer.getLogInfo();

					if (logEngInfo != null)
					{
						XMLTree logEngTree = new XMLTree("system-log");
						XMLUtil.constructSubtreeDefault(logEngTree, "target", logEngInfo.getTarget(), "stdout");
						XMLUtil.constructSubtreeDefault(logEngTree, "buffer-size", logEngInfo.getBufferSize(), "4096");
						XMLUtil.constructSubtreeDefault(logEngTree, "level", logEngInfo.getLevel(), "fatal");
						XMLUtil.constructSubtreeDefault(logEngTree, "files-per-day", String.valueOf(logEngInfo.getLogFilesPerDay()), "1");

						if (logEngTree.getElementCount() > 0)
						{
							engineContainerTree.addElement(logEngTree);
						}
					}

					XMLUtil.constructSubtreeDefault(engineContainerTree, "invocation-manager-action", 
							engineContainer.getInvocationManagerActionValue(), EngineContainerConfig.NO_ACTION);

					JMXManagerDescriptor jmxConfig = engineContainer.getJMXConfig();
					// constructJMXTree returns at once for a null descriptor, so no check is
					// needed here.
					constructJMXTree(engineContainerTree, jmxConfig);
					constructResRefTree(engineContainerTree, engineContainer.getResourceRefs());

					// auto-deploy is written only when auto deploy is on, and enable-auto-deploy
					// inside it is then always "true".
					if (engineContainer.isAutoDeploy())
					{
						XMLTree autoDeployTree = new XMLTree("auto-deploy");
						XMLUtil.constructSubtree(autoDeployTree, "enable-auto-deploy", "true");

						XMLUtil.constructSubtreeDefault(autoDeployTree, "auto-deploy-path",
								engineContainer.getAutoDeployPath(), JeusProperties.JEUS_AUTO_DEPLOY_HOME);

						XMLUtil.constructSubtreeDefault(autoDeployTree, "auto-deploy-check-interval",
								String.valueOf(engineContainer.getAutoDeployCheckInterval()), "10000");

						XMLUtil.constructSubtreeDefault(autoDeployTree, "fast-deploy",
								String.valueOf(engineContainer.isFastAutoDeploy()), "false");

						XMLUtil.constructSubtreeDefault(autoDeployTree, "context-group-name",
								engineContainer.getAutoDeployContextGroup(), "_NULL");

						if (autoDeployTree.getElementCount() > 0)
						{
							engineContainerTree.addElement(autoDeployTree);
						}
					}

					nodeTree.addElement(engineContainerTree);
				}
			}

			XMLUtil.constructSubtreeDefault(nodeTree, "class-ftp", nodeConfig.getClassFTP(), "false");
			XMLUtil.constructSubtreeDefault(nodeTree, "sequential-start", nodeConfig.getSerialStart(), "false");
			XMLUtil.constructSubtreeDefault(nodeTree, "scheduler", nodeConfig.getScheduling(), "false");
			XMLUtil.constructSubtreeDefault(nodeTree, "enable-jnlp", nodeConfig.getJNLP(), "false");
			XMLUtil.constructSubtreeDefault(nodeTree, "enable-webadmin", nodeConfig.getWebAdmin(), "false");

			LogInfo logInfo = nodeConfig.getLogInfo();

			if (logInfo != null)
			{
				XMLTree logTree = new XMLTree("system-log");
				XMLUtil.constructSubtreeDefault(logTree, "target", logInfo.getTarget(), "stdout");
				XMLUtil.constructSubtreeDefault(logTree, "buffer-size", logInfo.getBufferSize(), "4096");
				XMLUtil.constructSubtreeDefault(logTree, "level", logInfo.getLevel(), "fatal");
				XMLUtil.constructSubtreeDefault(logTree, "files-per-day", String.valueOf(logInfo.getLogFilesPerDay()), "1");

				if (logTree.getElementCount() > 0)
				{
					nodeTree.addElement(logTree);
				}
			}

			SessionServerConfig ssDesc = nodeConfig.getSsDesc();
			constructSessionServerTree(nodeTree, ssDesc);

			SessionRouterConfigDescriptor srConfigDes = nodeConfig.getSessionRouterConfig();
			constructSessionRouterTree(nodeTree, srConfigDes);

			EmailDescriptor emailConfig = nodeConfig.getEmailConfig();

			if (emailConfig != null)
			{
				XMLTree emailTree = new XMLTree("email-notify");
				XMLUtil.constructSubtree(emailTree, "smtp-address", emailConfig.getSMTPHostAddress());
				XMLUtil.constructSubtree(emailTree, "to-address", emailConfig.getToRecipients());
				XMLUtil.constructSubtree(emailTree, "from-address", emailConfig.getFromEmailAddress());

				XMLUtil.constructStrictSubtree(emailTree, "cc-address", emailConfig.getCcRecipients());
				XMLUtil.constructStrictSubtree(emailTree, "bcc-address", emailConfig.getBccRecipients());

				nodeTree.addElement(emailTree);
			}

			JMXManagerDescriptor jmxConfig = nodeConfig.getJMXConfig();
			constructJMXTree(nodeTree, jmxConfig);

			xmlTree.addElement(nodeTree);
		}

		/*--------------------------------------
		 *  Transform for NameServer
		 *--------------------------------------*/
		JNDIServerDescriptor nsDesc = systemConfig.getNsDesc();
		constructJNDITree(xmlTree, nsDesc);

		/*--------------------------------------
		 *  Transform for Security Manager
		 *--------------------------------------*/
		JSMDescriptor jsmDesc = systemConfig.getJsmDesc();

		if (jsmDesc != null)
		{
			XMLTree smConfigTree = new XMLTree("security-manager");

			if (smConfigTree != null)
			{
				XMLUtil.constructSubtreeDefault(smConfigTree, "realm-type", String.valueOf(jsmDesc.getRealmType()), "xml");

				// db-realm-info is written only for the "db" realm type, in any case. getRealmType
				// must be non-null for this check.
				if (jsmDesc.getRealmType().equalsIgnoreCase("db"))
				{
					XMLTree dbinfoTree = new XMLTree("db-realm-info");
					XMLUtil.constructSubtree(dbinfoTree, "driver", jsmDesc.getSecurityDBInfo().Driver);
					XMLUtil.constructSubtree(dbinfoTree, "url", jsmDesc.getSecurityDBInfo().Url);
					XMLUtil.constructSubtree(dbinfoTree, "user", jsmDesc.getSecurityDBInfo().UserName);
					XMLUtil.constructSubtree(dbinfoTree, "password", jsmDesc.getSecurityDBInfo().PassWord);
					smConfigTree.addElement(dbinfoTree);
				}

				if (smConfigTree.getElementCount() > 0)
				{
					xmlTree.addElement(smConfigTree);
				}
			}
		}

		/*--------------------------------------
		 *  Transform for Resources
		 *--------------------------------------*/

		// Resource
		XMLTree resourceTree = new XMLTree("resource");

		// DS
		XMLTree dataSourceTree = new XMLTree("data-source");
		Vector dataSources = systemConfig.getDataSources();

		if (dataSources != null)
		{
			Enumeration enumeration = dataSources.elements();
			while (enumeration.hasMoreElements())
			{
				DBDSBindInfo dbInfo = (DBDSBindInfo) enumeration.nextElement();
				WIOCommonXMLConverter.constructDatabaseTree(dataSourceTree, dbInfo);
			}
		}

		// cluster-ds entries are appended after all plain data sources, so in the output every
		// plain entry comes first.
		Vector cdsSources = systemConfig.getClusterDataSources();

		if (cdsSources != null)
		{
			Enumeration cdsEnum = cdsSources.elements();
			while (cdsEnum.hasMoreElements())
			{
				ClusterDSBindInfo cdsInfo = (ClusterDSBindInfo) cdsEnum.nextElement();
				XMLTree cdsSourceTree = new XMLTree("cluster-ds");
				XMLUtil.constructSubtree(cdsSourceTree, "export-name", cdsInfo.getExportName());
				XMLUtil.constructSubtreeDefault(cdsSourceTree, "is-pre-conn", String.valueOf(cdsInfo.isPreConn()), "false");
				XMLUtil.constructSubtree(cdsSourceTree, "backup-data-source", cdsInfo.getBackupDelegate());
				dataSourceTree.addElement(cdsSourceTree);
			}
		}

		// data-source is added only when it holds at least one database or cluster-ds entry.
		if (dataSourceTree.getElementCount() > 0)
		{
			resourceTree.addElement(dataSourceTree);
		}

		// MailSrc
		Vector mailSources = systemConfig.getMailSources();

		if (mailSources != null)
		{
			XMLTree mailSourceTree = new XMLTree("mail-source");
			Enumeration enumeration = mailSources.elements();

			while (enumeration.hasMoreElements())
			{
				MailSessionDescriptor mailDesc = (MailSessionDescriptor) enumeration.nextElement();
				XMLTree mailTree = new XMLTree("mail-entry");

				XMLUtil.constructSubtree(mailTree, "export-name", mailDesc.getExportName());
				// Properties are read in Hashtable key order, which need not match insertion
				// order. Every key and value must be a String, or the casts throw
				// ClassCastException.
				Hashtable mailProperty = mailDesc.properties;
				Enumeration propertyKeys = mailProperty.keys();

				while (propertyKeys.hasMoreElements())
				{
					XMLTree propertyTree = new XMLTree("mail-property");
					String name = (String) propertyKeys.nextElement();
					String value = (String) mailProperty.get(name);

					XMLUtil.constructSubtree(propertyTree, "name", name);
					XMLUtil.constructSubtree(propertyTree, "value", value);

					// A mail-property goes in only if it gained a child; an entry with no
					// properties and no export-name is dropped.
					if (propertyTree.getElementCount() > 0)
					{
						mailTree.addElement(propertyTree);
					}
				}

				if (mailTree != null)
				{
					if (mailTree.getElementCount() > 0)
					{
						mailSourceTree.addElement(mailTree);
					}
				}
			}

			if (mailSourceTree != null)
			{
				if (mailSourceTree.getElementCount() > 0)
				{
					resourceTree.addElement(mailSourceTree);
				}
			}
		}

		// UrlSrc
		Vector urlSources = systemConfig.getUrlSources();

		if (urlSources != null)
		{
			XMLTree urlSourceTree = new XMLTree("url-source");
			Enumeration enumeration = urlSources.elements();
			while (enumeration.hasMoreElements())
			{
				URLDescriptor urlDesc = (URLDescriptor) enumeration.nextElement();
				XMLTree urlEntryTree = new XMLTree("url-entry");
				XMLUtil.constructSubtree(urlEntryTree, "export-name", urlDesc.getExportName());
				XMLUtil.constructSubtree(urlEntryTree, "url", urlDesc.getURL());

				if (urlEntryTree.getElementCount() > 0)
				{
					urlSourceTree.addElement(urlEntryTree);
				}
			}

			if (urlSourceTree.getElementCount() > 0)
			{
				resourceTree.addElement(urlSourceTree);
			}
		}

		// ExtSrc
		Vector extSources = systemConfig.getExtSources();
		// An XMLConverterException from the ext-source step is only printed to stdout. The
		// ext-source element is then left out, but connectors, the resource element and
		// applications are still written.
		try
		{
			XMLTree extSourceTree = getExtSourceTree(extSources);
			if (extSourceTree != null)
			{
				if (extSourceTree.getElementCount() > 0)
				{
					resourceTree.addElement(extSourceTree);
				}
			}
		}
		catch (XMLConverterException ex)
		{
			String msg = ErrorMsgManager.getLocalizedString(ex);
			System.out.println(msg);
		}

		// Connector
		WIOConnectorJeusConfigConverter conv = new WIOConnectorJeusConfigConverter(systemConfig);
		// The connector converter appends straight into resourceTree. It has to run before the
		// count check below, so that a resource element holding only connectors is still emitted.
		conv.constructXMLTree(resourceTree);

		// resource is added only when at least one child (data-source, mail-source, url-source,
		// ext-source or connector output) went into it.
		if (resourceTree.getElementCount() > 0)
		{
			xmlTree.addElement(resourceTree);
		}

		/*--------------------------------------
		 *  Transform for Applications
		 *--------------------------------------*/
		constructApplicationTree(xmlTree, systemConfig);

		return xmlTree;
	}
	/**
	 * Writes res-ref under the container tree. A null or empty vector adds nothing. Each element
	 * must be a JNDIInfo whose target is a String, and jndi-info entries with no children are
	 * skipped.
	 */
	private void constructResRefTree(XMLTree xmlTree, Vector resRefs)
	{
		if (resRefs == null)
		{
			return;
		}

		if ((resRefs != null) && !resRefs.isEmpty())
		{
			XMLTree resRefTree = new XMLTree("res-ref");

			XMLTree jndiTree;
			JNDIInfo jndiInfo;

			for (int i=0; i<resRefs.size(); i++)
			{
				jndiTree = new XMLTree("jndi-info");
				jndiInfo = (JNDIInfo)resRefs.get(i);

				XMLUtil.constructStrictSubtree(jndiTree, "ref-name", jndiInfo.getRefName());
				// The target is cast to String; any other type throws ClassCastException.
				XMLUtil.constructStrictSubtree(jndiTree, "export-name", (String)jndiInfo.getTarget());

				if (jndiTree.getElementCount() > 0)
				{
					resRefTree.addElement(jndiTree);
				}
			}

			if (resRefTree.getElementCount() > 0)
			{
				xmlTree.addElement(resRefTree);
			}
		}
	}

	/**
	 * Writes jmx-manager under the given tree and does nothing for a null descriptor. The mlet,
	 * startup and shutdown vectors are used without null checks, so the descriptor must return
	 * non-null vectors.
	 */
	private void constructJMXTree(XMLTree nodeTree, JMXManagerDescriptor jmxDesc)
	{
		if (jmxDesc == null)
		{
			return;
		}

		XMLTree jmxTree = new XMLTree("jmx-manager");

		int htmlAdaptorPort = jmxDesc.getHTMLAdaptorPort();
		XMLUtil.constructSubtreeDefault(jmxTree, "html-adaptor-port", String.valueOf(htmlAdaptorPort), "-1");

		int rmiConnectorPort = jmxDesc.getRMIConnectorPort();
		XMLUtil.constructSubtreeDefault(jmxTree, "rmi-connector-port", String.valueOf(rmiConnectorPort), "-1");

		XMLTree snmpTree = new XMLTree("snmp-adaptor");

		XMLUtil.constructSubtreeDefault(snmpTree, "snmp-adaptor-port", String.valueOf(jmxDesc.getSNMPAdaptorPort()), "-1");
		XMLUtil.constructSubtreeDefault(snmpTree, "snmp-version", String.valueOf(jmxDesc.getSNMPVersion()), "3");
		XMLUtil.constructSubtreeDefault(snmpTree, "snmp-max-packet-size", String.valueOf(jmxDesc.getSNMPMaxPacketSize()), "4096");
		XMLUtil.constructSubtreeDefault(snmpTree, "snmp-security", String.valueOf(jmxDesc.getSNMPSecurity()), "false");

		if (snmpTree.getElementCount() > 0)
		{
			jmxTree.addElement(snmpTree);
		}

		Vector mletFileURLs = jmxDesc.getMletFileURLs();
		Enumeration mletEnum = mletFileURLs.elements();

		while (mletEnum.hasMoreElements())
		{
			XMLUtil.constructSubtree(jmxTree, "mlet-url", (String) mletEnum.nextElement());
		}

		Vector startupMethods = jmxDesc.getStartupMethods();
		Vector startupParameters = jmxDesc.getStartupParameters();
		Vector shutdownMethods = jmxDesc.getShutdownMethods();
		Vector shutdownParameters = jmxDesc.getShutdownParameters();

		// Methods and parameters are paired by position; a missing parameter aborts the whole JMX tree.
		if (!startupMethods.isEmpty() && !startupParameters.isEmpty())
		{
			Enumeration enumeration = startupMethods.elements();
			Enumeration startupParamEnum = startupParameters.elements();

			while (enumeration.hasMoreElements())
			{
				if (!startupParamEnum.hasMoreElements())
				{
					System.out.println("Startup Class element is not appropriate");
					// This return skips the attach step at the end of the method, so the node or
					// container loses its ports, snmp-adaptor and mlet-url entries too. For
					// example, 3 startup methods with 2 parameters print the message and write no
					// jmx-manager. Parameters beyond the last method are silently ignored.
					return;
				}

				String startupMethod = (String) enumeration.nextElement();
				String startupParameter = (String) startupParamEnum.nextElement();

				XMLTree startupTree = new XMLTree("startup-class");
				XMLUtil.constructSubtree(startupTree, "startup-method", startupMethod);
				XMLUtil.constructSubtree(startupTree, "startup-parameter", startupParameter);

				if (startupTree.getElementCount() > 0)
				{
					jmxTree.addElement(startupTree);
				}
			}
		}

		// Shutdown entries follow the same pairing rule as startup entries, but a short parameter
		// list returns without any message. Because the return comes before jmx-manager is
		// attached, startup-class entries already built are lost as well. For example, 2 shutdown
		// methods with 1 parameter leave no jmx-manager element at all.
		if (!shutdownMethods.isEmpty() && !shutdownParameters.isEmpty())
		{
			Enumeration enumeration = shutdownMethods.elements();
			Enumeration shutdownParamEnum = shutdownParameters.elements();

			while (enumeration.hasMoreElements())
			{
				if (!shutdownParamEnum.hasMoreElements())
				{
					return;
				}

				String shutdownMethod = (String) enumeration.nextElement();
				String shutdownParameter = (String) shutdownParamEnum.nextElement();

				XMLTree shutdownTree = new XMLTree("shutdown-class");
				XMLUtil.constructSubtree(shutdownTree, "shutdown-method", shutdownMethod);
				XMLUtil.constructSubtree(shutdownTree, "shutdown-parameter", shutdownParameter);

				if (shutdownTree.getElementCount() > 0)
				{
					jmxTree.addElement(shutdownTree);
				}
			}
		}

		if (jmxTree.getElementCount() > 0)
		{
			nodeTree.addElement(jmxTree);
		}
	}
}
