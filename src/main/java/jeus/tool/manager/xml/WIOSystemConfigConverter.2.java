package jeus.tool.manager.xml;

import java.util.Enumeration;
import java.util.Vector;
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
import jeus.util.Logger;

public class WIOSystemConfigConverter extends XMLConverter {

    public Object getUserObject(XMLTree xmlTree)
	    throws XMLConverterException {
	XMLTree subTree;
	
	// Any root other than jeus-system yields null rather than an exception, so this converter
	// declines trees it does not recognise.
	if (!xmlTree.getName().equals("jeus-system"))
	    return null;

	JeusSystemConfig systemConfig = new JeusSystemConfig();

	// Attached to systemConfig before the loop, which fills it one entry per node.
	KeyTable nentries = new KeyTable();
	systemConfig.nodeConfigTable = nentries;

	for (Enumeration e = xmlTree.elements("node"); e.hasMoreElements(); ) {

	    /* node */
	    XMLTree nodeTree = (XMLTree)e.nextElement();
	    NodeConfig nodeConfig = new NodeConfig();
	    
	    String nodeName = XMLUtil.getSubtreeValue(nodeTree, "name");
	    // Node-level errors use code 5101; engine-container errors below use 5102.
	    if (nodeName == null)
		throw new XMLConverterException(5101, 
						new String[]{"name", "setting required"});
	    nodeConfig.setNodeName(XMLUtil.getSubtreeValue(nodeTree, "name"));
	    nodeConfig.setBackupNode(XMLUtil.getSubtreeValue(nodeTree, "backup-node"));

	    // Missing class-ftp defaults to "false"; "TRUE" is stored as "true", and any other text
	    // throws 5101.
	    String classFTP = XMLUtil.getSubtreeValueDefault(nodeTree, "class-ftp", "false");
	    if (classFTP != null) {
		if (classFTP.compareToIgnoreCase("true") == 0) {
		    classFTP = "true";
		} else if (classFTP.compareToIgnoreCase("false") == 0) {
		    classFTP = "false";
		} else {
		    throw new XMLConverterException(5101, 
						    new String[]{"class-ftp", "wrong type of value"});
		}
		nodeConfig.setClassFTP(classFTP);
	    }

	    // Node-level sequential-start is stored as raw text without validation.
	    String serialStartValue = XMLUtil.getSubtreeValue(nodeTree, "sequential-start");
	    if (serialStartValue != null)
	    {
		nodeConfig.setSerialStart(XMLUtil.getSubtreeValue(nodeTree, "sequential-start"));
	    }

	    // Scheduler is checked for true/false but kept in its original case, so "TRUE" is stored
	    // as given.
	    String scheduling = XMLUtil.getSubtreeValueDefault(nodeTree, "scheduler", "false");        
	    if (scheduling != null)
	    {                
		if ( (scheduling.equalsIgnoreCase("true") == false) && 
			(scheduling.equalsIgnoreCase("false") == false) )
		    throw new XMLConverterException(5101, 
						    new String[]{"scheduler", "wrong type of value"});        		
	    }
	    nodeConfig.setScheduling(scheduling);

	    String useJNLP = XMLUtil.getSubtreeValueDefault(nodeTree, "enable-jnlp", "false");
	    if (useJNLP != null) {
		if (useJNLP.compareToIgnoreCase("true") == 0) {
                    useJNLP = "true";
                } else if (useJNLP.compareToIgnoreCase("false") == 0) {
                    useJNLP = "false";
                } else {
                    throw new XMLConverterException(5101, 
                                                    new String[]{"enable-jnlp", "wrong type of value"});
                }
                nodeConfig.setJNLP(useJNLP);
	    }
	    String useWB = XMLUtil.getSubtreeValueDefault(nodeTree, "enable-webadmin", "false");
	    if (useWB != null) {
		if (useWB.compareToIgnoreCase("true") == 0) {
                    useWB = "true";
                } else if (useWB.compareToIgnoreCase("false") == 0) {
                    useWB = "false";
                } else {
                    throw new XMLConverterException(5101,
                                                    new String[]{"enable-webadmin", "wrong type of value"});
                }
                nodeConfig.setWebAdmin(useWB);
	    }
	    /* LogInfo */
	    subTree = nodeTree.getFirstElement("system-log");
	    if (subTree != null) {
		LogInfo logInfo = new LogInfo();
		String target = XMLUtil.getSubtreeValueDefault(subTree, "target", "stdout");
		// An unknown target is not fatal: it becomes stdout and a warning is logged, unlike level,
		// which throws.
		if (target.compareToIgnoreCase("stdout") == 0)
		    target = "stdout";
		else if (target.compareToIgnoreCase("file") == 0)
		    target = "file";
		else if (target.compareToIgnoreCase("stdout:file") == 0)
		    target = "stdout:file";
		else {
		    target = "stdout";
		    Logger.log(5400, "Target value is wrong. Set default type [stdout].", 0);
		}
		
		logInfo.setTarget(target);
		
		String bufferSize =  XMLUtil.getSubtreeValueDefault(subTree, 
								    "buffer-size", 
								    "4096");
		// Parsed only to reject non-integer text such as "4k" or values beyond int range; the
		// original string is what gets stored.
		try {
		    Integer.valueOf(bufferSize).intValue();
		    logInfo.setBufferSize(bufferSize);
		    
		} catch (Exception ex) {
		    throw new XMLConverterException(5101, 
						    new String[]{"buffer-size", "wrong type of value"});
		}
		
		// Level must be one of four names, matched ignoring case and stored in lowercase; anything
		// else throws.
		String level = XMLUtil.getSubtreeValueDefault(subTree, "level", "fatal");
		if (level.compareToIgnoreCase("fatal") == 0) {
		    level = "fatal";
		}
		else if (level.compareToIgnoreCase("notice") == 0) {
		    level = "notice";
		}
		else if (level.compareToIgnoreCase("information") == 0) {
		    level = "information";
		}
		else if (level.compareToIgnoreCase("debug") == 0) {
		    level = "debug";
		}
		else {
		    throw new XMLConverterException(5101, 
						new String[]{"level", "wrong type of value"});
		}
		
		logInfo.setLevel(level);
		
		String logsPerDay = XMLUtil.getSubtreeValueDefault(subTree, 
								  "files-per-day", 
								  "1");
		// Any int parses here, so zero or negative counts pass this check.
		try {
		    int days = Integer.valueOf(logsPerDay).intValue();
		    logInfo.setLogFilesPerDay(days);
		    
		} catch (Exception ex) {
		    throw new XMLConverterException(5101,
						    new String[]{"files-per-day", "wrong type of value"});
		}
		
		nodeConfig.setLogInfo(logInfo);
	    }
	    
	    KeyTable engineContainers = new KeyTable();
	    // Created once per node, so engine-command duplicates are caught across all containers of
	    // this node but not across nodes.
	    Vector engineNameList = new Vector();
	    nodeConfig.engineContainers = engineContainers;

	    /* Engine Container */
	    for (Enumeration e1 = nodeTree.elements("engine-container"); e1.hasMoreElements(); ) {
		XMLTree engineContainerTree = (XMLTree)e1.nextElement();
		EngineContainerConfig enginContainer = new EngineContainerConfig();
		
		String checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "name");
		if (checkValue == null)
		    throw new XMLConverterException(5102, 
						    new String[]{"name", "setting required"});
		enginContainer.setName(checkValue);

		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "command-option");
		if (checkValue != null)
		    enginContainer.setCommandOption(checkValue);

		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "user-class-path");
		if (checkValue != null)
		    enginContainer.setUserClassPath(checkValue);
		
		// A missing invocation-manager-action falls back to EngineContainerConfig.NO_ACTION.
		checkValue = XMLUtil.getSubtreeValueDefault(engineContainerTree, 
							    "invocation-manager-action", 
							    EngineContainerConfig.NO_ACTION);

		if (checkValue != null)
		    enginContainer.setInvocationManagerActionValue(checkValue);

		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "sequential-start");

		// Only parsed when the element exists, so the container keeps its own default otherwise.
		if (checkValue != null)
		    enginContainer.setSequentialStart(getBooleanValueOfSubtree(engineContainerTree, "sequential-start"));
		
		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "security-switch");

		if (checkValue != null)
		    enginContainer.setSecuritySwitch(getBooleanValueOfSubtree(engineContainerTree, "security-switch"));

		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "scheduler");

		if (checkValue != null)
		    enginContainer.setScheduling(getBooleanValueOfSubtree(engineContainerTree, "scheduler"));
		
		XMLTree autoDeployTree = engineContainerTree.getFirstElement("auto-deploy");
                    
		// Auto-deploy is on when the auto-deploy element is absent, and also when it is present
		// without enable-auto-deploy.
		if (autoDeployTree != null)
		{
		    checkValue = XMLUtil.getSubtreeValue(autoDeployTree, "enable-auto-deploy");

		    // Boolean.valueOf treats any text other than "true" (any case) as false, so a misspelt
		    // value turns auto-deploy off instead of raising an error.
		    if (checkValue == null || 
			Boolean.valueOf(checkValue).booleanValue() == true)
		    {
			enginContainer.setAutoDeploy(true);

			checkValue = XMLUtil.getSubtreeValue(autoDeployTree, "auto-deploy-path");

			if (checkValue != null)
			    enginContainer.setAutoDeployPath(checkValue);

			// A missing auto-deploy-check-interval falls back to "10000".
			enginContainer.setAutoDeployCheckInterval(
							getLongValueOfSubtreeDefault(autoDeployTree, 
									 "auto-deploy-check-interval", 
									 "10000")); 

			checkValue = XMLUtil.getSubtreeValue(autoDeployTree, "context-group-name");

			if (checkValue != null)
			    enginContainer.setAutoDeployContextGroup(checkValue);
			enginContainer.setFastAutoDeploy(getBooleanValueOfSubtreeDefault(autoDeployTree, "fast-deploy", "false"));
		    }
		    else
			enginContainer.setAutoDeploy(false);
		}
		else    //autoDeployTree == null
		    enginContainer.setAutoDeploy(true);
	
		/* JMXManagerDescriptor */
		XMLTree jmxTree = engineContainerTree.getFirstElement("jmx-manager");
		    
		JMXManagerDescriptor jmxConfig = getJMXDescriptor(jmxTree);
		enginContainer.setJMXConfig(jmxConfig);

		/* LogInfo */
		XMLTree subTree1 = engineContainerTree.getFirstElement("system-log");
		if (subTree1 != null) {
		    LogInfo engLogInfo = new LogInfo();
		    
		    String target = XMLUtil.getSubtreeValueDefault(subTree1, "target", "stdout");
		    // Container logs accept more spellings than node logs; "default:stdout" and
		    // "file:stdout" both map to "stdout:file".
		    if (target.compareToIgnoreCase("stdout") == 0)
			target = "stdout";
		    else if (target.compareToIgnoreCase("file") == 0)
			target = "file";
		    else if (target.compareToIgnoreCase("stdout:file") == 0 ||
			     target.equalsIgnoreCase("default:stdout") ||
			     target.equalsIgnoreCase("stdout:file") ||
			     target.equalsIgnoreCase("file:stdout"))
			target = "stdout:file";
		    else {
			target = "stdout";
			Logger.log(5400, "Target value is wrong. Set default type [stdout].", 0);
		    }
		    
		    engLogInfo.setTarget(target);
		
		    String bufferSize =  XMLUtil.getSubtreeValueDefault(subTree1, 
									"buffer-size", 
									"4096");
		    
		    try {
			Integer.valueOf(bufferSize).intValue();
			engLogInfo.setBufferSize(bufferSize);
			
		    } catch (Exception ex) {
			throw new XMLConverterException(5102, 
							new String[]{"buffer-size", "wrong type of value"});
		    }
		    
		    String level = XMLUtil.getSubtreeValueDefault(subTree1, "level", "fatal");
		    if (level.compareToIgnoreCase("fatal") == 0) {
			level = "fatal";
		    }
		    else if (level.compareToIgnoreCase("notice") == 0) {
			level = "notice";
		    }
		    else if (level.compareToIgnoreCase("information") == 0) {
			level = "information";
		    }
		    else if (level.compareToIgnoreCase("debug") == 0) {
			level = "debug";
		    }
		    else {
			throw new XMLConverterException(5102,
							new String[]{"level", "wrong type of value"});
		    }
		    
		    engLogInfo.setLevel(level);
		    
		    String filesPerDay = XMLUtil.getSubtreeValueDefault(subTree1, 
									"files-per-day", 
									"1");
		    
		    try {
			int days = Integer.valueOf(filesPerDay).intValue();
			engLogInfo.setLogFilesPerDay(days);
			
		    } catch (Exception ex) {
			throw new XMLConverterException(5102, 
							new String[]{"files-per-day", "wrong type of value"});
		    }
		    
		    enginContainer.setLogInfo(engLogInfo);
		}
		
		subTree = engineContainerTree.getFirstElement("user-notify");
		if (subTree != null) 
		{
		    XMLTree subTree2 = subTree.getFirstElement("user-log");
		    if (subTree2 != null)
		    {
			LogInfo userLogInfo = new LogInfo();
			
			String target = XMLUtil.getSubtreeValueDefault(subTree2, 
								       "target", 
								       "stdout");
			
			// User logs only allow stdout or file; "stdout:file" here falls back to stdout with a
			// logged warning.
			if (target.compareToIgnoreCase("stdout") == 0)
			    target = "stdout";
			else if (target.compareToIgnoreCase("file") == 0)
			    target = "file";
			else {
			    target = "stdout";
			    Logger.log(5400, "Target value is wrong. Set default type [stdout].", 0);
				}
			
			userLogInfo.setTarget(target);
			
			String bufferSize =  XMLUtil.getSubtreeValueDefault(subTree2, 
									    "buffer-size", 
									    "4096");
			try {
			    Integer.valueOf(bufferSize).intValue();
			    userLogInfo.setBufferSize(bufferSize);
			    
			} catch (Exception ex) {
			    throw new XMLConverterException(5102, 
							    new String[]{"buffer-size", "wrong type of value"});
			}
			
			enginContainer.setUserLogInfo(userLogInfo);
		    }

		    XMLTree subTree3 = subTree.getFirstElement("email-notify");
		    if (subTree3 != null)
		    {
			/* EmailDescriptor */        
			EmailDescriptor emailConfig = getEmailDescriptor(subTree3);
			enginContainer.setUserLogEmail(emailConfig);
		    }
		}

		// Attached before the loop and then filled, so the container sees every command added
		// below.
		Vector engineCommands = new Vector();
		enginContainer.setEngineCommands(engineCommands);

		/* Engine Commands */
		for (Enumeration e3 = engineContainerTree.elements("engine-command"); e3.hasMoreElements(); ) {
		    XMLTree engineTree = (XMLTree)e3.nextElement();
		    EngineCommandConfig engineCommand = new EngineCommandConfig();
		    
		    String type = XMLUtil.getSubtreeValue(engineTree, "type");
		    if (type == null)
			throw new XMLConverterException(5102, 
							new String[]{"type", "setting required"});

		    // Type is matched ignoring case and stored in lowercase, so the duplicate key at the
		    // name check is case-normalised.
		    if (type.compareToIgnoreCase("ejb") == 0)
			type = "ejb";
		    else if (type.compareToIgnoreCase("servlet") == 0)
			type = "servlet";
		    else if (type.compareToIgnoreCase("jms") == 0)
			type = "jms";
		    else if (type.compareToIgnoreCase("ws") == 0)
			type = "ws";
		    else
			throw new XMLConverterException(5102, 
							new String[]{"type", "wrong type of value"});

		    engineCommand.setType(type);

		    checkValue = XMLUtil.getSubtreeValue(engineTree, "name");
		    if (checkValue == null)
		    {
			throw new XMLConverterException(5102,
							new String[]{"engine-command", "setting required"});        	    
		    }
		    engineCommand.setName(checkValue);

		    /* check for duplicated engine-command name */
		    String engineName = new String(type + "_" + checkValue);
		    if (engineNameList.contains(engineName) == true)
		    {
			throw new XMLConverterException(5102,
							new String[]{engineName, "setting duplicated"});         
		    }
		    engineNameList.addElement(engineName);

		    checkValue = XMLUtil.getSubtreeValue(engineTree, "startup-mode");
		    // Startup and deploy modes default to "xml"; only "ser" or "xml" are accepted, in any
		    // case.
		    if (checkValue == null)
			checkValue = "xml"; // default mode
		    if (checkValue.compareToIgnoreCase("ser") == 0)
			checkValue = "ser";
		    else if (checkValue.compareToIgnoreCase("xml") == 0)
			checkValue = "xml";
		    else
			throw new XMLConverterException(ErrorMsgManager.getLocalizedString(5102,
											   new String[]{"startup-mode", "wrong type of value"}));

		    engineCommand.setStartupMode(checkValue);

		    checkValue = XMLUtil.getSubtreeValue(engineTree, "deploy-mode");
		    if (checkValue == null)
			checkValue = "xml"; // default mode
		    if (checkValue.compareToIgnoreCase("ser") == 0)
			checkValue = "ser";
		    else if (checkValue.compareToIgnoreCase("xml") == 0)
			checkValue = "xml";
		    else
			throw new XMLConverterException(5102,
							new String[]{"deploy-mode", "wrong type of value"});

		    engineCommand.setDeployMode(checkValue);

		    engineCommands.addElement(engineCommand);
		}
		
		/* Resource */
		XMLTree subTree4 = engineContainerTree.getFirstElement("tm-config");
		
		// A transaction manager descriptor is always set; without tm-config it keeps its
		// constructor defaults.
		TransactionManagerDescriptor tmDesc = new TransactionManagerDescriptor();

		if (subTree4 != null)
		{
		    WIOCommonXMLConverter.getTMConfig(subTree4, tmDesc);
		}
		
		enginContainer.setTMDesc(tmDesc);
		
		XMLTree resTree = engineContainerTree.getFirstElement("res-ref");
		// res-ref only gates the call; the whole container tree is passed to getResRefDescriptor.
		if (resTree != null)
		{
		    enginContainer.setResourceRefs(getResRefDescriptor(engineContainerTree));
		}
		
		// Key joins node and container name; for example, node "n1" with container "c1" gives
		// "n1_c1".
		engineContainers.put(nodeName + "_" + enginContainer.getName(), enginContainer);
	    }

	    /* session-server */
	    XMLTree sessionTree = nodeTree.getFirstElement("session-server");
	    
	    // sessionTree may be null when session-server is absent; the helper receives it unchecked.
	    SessionServerConfig ssDesc = getSessionServerConfig(sessionTree);
	    nodeConfig.setSsDesc(ssDesc);
	    
	    // Registers this node's session manager under nodeName, which was checked non-null above.
	    setSessionManagerNodeMap(nodeName, sessionTree);
	    
	    XMLTree sessionRouterConfigTree = nodeTree.getFirstElement("session-router-config");
	    SessionRouterConfigDescriptor srConfigDes = getSessionRouterConfig(sessionRouterConfigTree);
	    nodeConfig.setSessionRouterConfig(srConfigDes);
	    
	    XMLTree emailTree = nodeTree.getFirstElement("email-notify");
	    /* EmailDescriptor */        
	    EmailDescriptor emailConfig = getEmailDescriptor(emailTree);
	    nodeConfig.setEmailConfig(emailConfig);
	    
	    /* JMXManagerDescriptor */        
	    XMLTree jmxTree = nodeTree.getFirstElement("jmx-manager");
	    
	    JMXManagerDescriptor jmxConfig = getJMXDescriptor(jmxTree);
	    nodeConfig.setJMXConfig(jmxConfig);
	    
	    // Nodes are keyed by node name, matching the prefix used for engine-container keys.
	    systemConfig.nodeConfigTable.put(nodeConfig.getNodeName(), nodeConfig);        
	}
	
	/* data-source */
	Vector dataSources = new Vector();
	Vector cdsSources = new Vector();

	XMLTree resourceTree = xmlTree.getFirstElement("resource");

	// Without a resource element, no data, mail, URL, external or connector sources are set on
	// systemConfig.
	if (resourceTree != null)
	{    
	    XMLTree dataSourceTree = resourceTree.getFirstElement("data-source");

	    if (dataSourceTree != null)
	    {
		for (Enumeration e1 = dataSourceTree.elements("database"); e1.hasMoreElements();  ) 
		{
		    XMLTree databaseTree = (XMLTree)e1.nextElement();
		    DBDSBindInfo dbInfo = WIOCommonXMLConverter.getDBDSBindInfo(databaseTree);
		    dataSources.addElement(dbInfo);		
		}

		// Set even when no database entries exist, which gives an empty vector.
		systemConfig.setDataSources(dataSources);

		for (Enumeration cenum = dataSourceTree.elements("cluster-ds"); cenum.hasMoreElements();  )
		{
		    XMLTree clusterDsTree = (XMLTree)cenum.nextElement();
		    ClusterDSBindInfo cdsInfo = new ClusterDSBindInfo();

		    String exportName = XMLUtil.getSubtreeValue(clusterDsTree, "export-name");
		    
		    if (exportName == null)
		    {
			// Cluster data source errors use code 5107, mail entries 5139 and URL entries 5156.
			throw new XMLConverterException(5107, 
							new String[]{"export-name", "setting required"});
		    }

		    cdsInfo.setExportName(exportName);
		    
		    if (XMLUtil.getSubtreeValue(clusterDsTree, "backup-data-source") != null)
		        cdsInfo.setBackupDelegate(XMLUtil.getSubtreeValue(clusterDsTree, "backup-data-source"));

		    String isPre = XMLUtil.getSubtreeValueDefault(clusterDsTree, "is-pre-conn", "false");
		    
		    // Any is-pre-conn text other than "true" (any case) means false; no error is raised.
		    cdsInfo.setPreMakeBackupConnection(Boolean.valueOf(isPre));

		    cdsSources.addElement(cdsInfo);
		}
		
		systemConfig.setClusterDataSources(cdsSources);
	    }
	    
	    /* mail-source */
	    Vector mailSources = new Vector();
	    
	    XMLTree mailSourceTree = resourceTree.getFirstElement("mail-source");
	    
	    if (mailSourceTree != null)
	    {    
		for (Enumeration e1 = mailSourceTree.elements("mail-entry"); e1.hasMoreElements();  ) 
		{
		    XMLTree mailTree = (XMLTree)e1.nextElement();
		    MailSessionDescriptor mailDesc = new MailSessionDescriptor();
		    
		    String exportName = XMLUtil.getSubtreeValue(mailTree, "export-name");
		    
		    if (exportName == null)
		    {
			throw new XMLConverterException(5139, 
							new String[]{"export-name", "setting required"}); 
		    }

		    mailDesc.setExportName(exportName);

		    for (Enumeration e2 = mailTree.elements("mail-property"); e2.hasMoreElements();  ) 
		    {
			XMLTree propertyTree = (XMLTree)e2.nextElement();

			String propertyName = XMLUtil.getSubtreeValue(propertyTree, "name");
			String propertyValue = XMLUtil.getSubtreeValue(propertyTree, "value");


			if (propertyName == null)
                            throw new XMLConverterException(5139,
                                                            new String[]{"name", "setting required"});
                        // Each mail-property needs both name and value; either missing aborts the
                        // whole conversion.
                        if (propertyValue == null)
                            throw new XMLConverterException(5139, 
                                                            new String[]{"value", "setting required"});
			
			mailDesc.properties.put(propertyName, propertyValue);
		    }

		    mailSources.addElement(mailDesc);
		}
		
		systemConfig.setMailSources(mailSources);
	    }
	    
	    Vector urlSources = new Vector();
	    
	    XMLTree urlSourceTree = resourceTree.getFirstElement("url-source");
	    
	    if (urlSourceTree != null)
	    {    
		for (Enumeration e1 = urlSourceTree.elements("url-entry"); e1.hasMoreElements();  ) 
		{
		    XMLTree urlEntryTree = (XMLTree)e1.nextElement();
		    URLDescriptor urlDesc = new URLDescriptor();
		    
		    String exportName = XMLUtil.getSubtreeValue(urlEntryTree, "export-name");
		    
		    if (exportName == null)
		    {
			throw new XMLConverterException(5156, 
							new String[]{"export-name", "setting required"});
		    }

		    urlDesc.setExportName(exportName);
        
		    String urlName = XMLUtil.getSubtreeValue(urlEntryTree, "url");
		    
		    if (urlName == null)
                        throw new XMLConverterException(5156,
                                               		new String[]{"url", "setting required"});

		    urlDesc.setURL(urlName);

		    urlSources.addElement(urlDesc);
		}
		
		systemConfig.setUrlSources(urlSources);
	    }

	    Vector extSources = getExtSourceValue(resourceTree);
	    
	    // Only replaces the external source list when the helper returns one.
	    if (extSources != null)
	    {
		systemConfig.setExtSources(extSources);
	    }

	    // Runs after the other resource types, so it receives a systemConfig that already holds
	    // them.
	    WIOConnectorJeusConfigConverter connConv = new WIOConnectorJeusConfigConverter(systemConfig);
	    connConv.fillJeusSystemDescriptor(resourceTree, systemConfig);
	}
	
	/* application-descriptor */
	Vector earConfigs = getApplicationDescriptor(xmlTree);
	if (earConfigs != null)
	{
	    systemConfig.setEARList(earConfigs);
	}
	
	/* naming server descriptor*/
	XMLTree nsConfigTree = xmlTree.getFirstElement("naming-server"); // do not check NULL
	
	JNDIServerDescriptor nsDesc = getJNDIDescriptor(nsConfigTree);
	// The naming server and security manager descriptors are only set when their helpers return
	// non-null.
	if (nsDesc != null)
	    systemConfig.setNsDesc(nsDesc);        
	
	/* Security manager */
	XMLTree smConfigTree = xmlTree.getFirstElement("security-manager");
	
	JSMDescriptor jsmDesc = getJSMDescriptor(smConfigTree);
	if (jsmDesc != null)
	    systemConfig.setJsmDesc(jsmDesc);        
	
	return systemConfig;
    }
}
