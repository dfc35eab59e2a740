/*
 * Gathers whole-system configuration and turns it into the JeusMainDescriptor of one chosen node.
 * The configuration is a table of per-node settings, shared JNDI and security descriptors, and
 * vectors of resource and application definitions. toJeusMainDescriptor first walks every node to
 * list names and backups. It then copies the chosen node's flags, engine containers, logging,
 * session server and email settings. Last it appends the resource vectors, the connectors merged
 * with their RAR files by getFinalConnectorDesc, and the EAR descriptors grouped by fillEARList.
 * The shared descriptors and the vector elements go into the result as the same objects and are
 * changed in place.
 */
package jeus.tool.admin.config;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.jeusserver.ConnectorDescriptor;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.descriptor.tool.RARModuleDescriptor;
import jeus.tool.common.Parameters;
import jeus.tool.common.xml.RARModuleDescriptorConverter;
import jeus.tool.util.KeyTable;

public class JeusSystemConfig implements Serializable
{
    /**
     * getNodeList casts keys to String and the other methods cast values to NodeConfig. A null or
     * empty table makes getNodeList and toJeusMainDescriptor return null.
     */
    public KeyTable nodeConfigTable = null;
    public Vector dataSources = null;
    public Vector clusterDataSources = null;
    public Vector mailSources = null;
    public Vector urlSources = null;
    public Vector extSources = null;
    /**
     * Holds ConnectorDescriptor objects, which getFinalConnectorDesc fills in place from their RAR
     * files.
     */
    public Vector connectorSources = null;
    /**
     * Holds EARConfig objects; fillEARList skips null entries.
     */
    public Vector earConfigList = null;
    
	/**
	 * Created up front, so toJeusMainDescriptor has a descriptor to fill even when no setter is
	 * called. It sets primarys on this same instance; passing null to the setter leaves the JNDI
	 * part out of the result.
	 */
	private JNDIServerDescriptor nsDesc = new JNDIServerDescriptor();
	/**
	 * Same handling as nsDesc, but for the security descriptor.
	 */
	private JSMDescriptor jsmDesc = new JSMDescriptor();
	
	public void setConnectorSources(Vector connectorSources) { this.connectorSources = connectorSources; }
	public Vector getConnectorSources() { return connectorSources; }
		
    public void setDataSources(Vector dataSources) { this.dataSources = dataSources; }
    public Vector getDataSources() { return dataSources; }
    
    public void setClusterDataSources(Vector values) { clusterDataSources = values; }
    public Vector getClusterDataSources() { return clusterDataSources; }

    public void setEARList(Vector list) { earConfigList = list; }
    public Vector getEARList() { return earConfigList; }
    
    public void setExtSources(Vector exResources) { extSources = exResources; }
    public Vector getExtSources() { return extSources; }
    
    public void setMailSources(Vector mailSources) { this.mailSources = mailSources; }
    public Vector getMailSources() { return mailSources; }
    
    public void setUrlSources(Vector urlSources) { this.urlSources = urlSources; }
    public Vector getUrlSources() { return urlSources; }	     

	public void setNsDesc( JNDIServerDescriptor nsDesc ) { this.nsDesc = nsDesc; }
	public JNDIServerDescriptor getNsDesc() { return this.nsDesc; }	

	public void setJsmDesc( JSMDescriptor jsmDesc ) { this.jsmDesc = jsmDesc; }
	public JSMDescriptor getJsmDesc() { return this.jsmDesc; }	
	
    /**
     * Collects the nodes whose backup node equals nodeName, keyed by their own names. E.g. with A
     * backed by B, C backed by B and B with no backup, asking for B returns {A, C}. Returns null
     * only when there is no node table; an empty table or no match gives an empty Hashtable.
     */
    public Hashtable getBackupConfigTable(String nodeName)
    {   
        if(nodeConfigTable == null)
            return null;
        
        Hashtable backupConfigTable = new Hashtable();
        
        NodeConfig nodeConfig;
        Enumeration e = nodeConfigTable.elements();
        while(e.hasMoreElements())
        {
            nodeConfig = (NodeConfig)e.nextElement();
            String backup = nodeConfig.getBackupNode();
            
            // A node without a backup holds the empty string, since NodeConfig never stores null
            // here. This check keeps such nodes out even when nodeName itself is empty.
            if(!backup.equals(""))
            {
                if(backup.equals(nodeName))
                {
                    // Hashtable rejects a null key, so a node whose name was never set makes this
                    // put throw.
                    backupConfigTable.put(nodeConfig.getNodeName(), nodeConfig);
                }
            }
        }
        
        return backupConfigTable;
    }

	
	/**
	 * Returns the table's keys in enumeration order. When the table is missing or empty it returns
	 * null rather than an empty array, so callers must check for null.
	 */
	public String[] getNodeList()
	{
		if (nodeConfigTable == null)
			return null;		
        int size = nodeConfigTable.size();	
        if (size == 0)
        	return null;
        String[] nodeList = new String[ size ];
        Enumeration e = nodeConfigTable.keys();
        int i = 0;
        while(e.hasMoreElements())
        {
            nodeList[ i++ ] = (String) e.nextElement();
        }
        return nodeList;
	}

	/**
	 * Returns its argument unchanged. Every node-name comparison and every name added to the
	 * descriptor passes through it, so both sides of each comparison stay in the same form.
	 */
	public static String getRefinedNodeName(String anyName)
	{
		return anyName;
	}

	/**
	 * Returns null when there are no nodes. If nodeNameArg matches no node, the result still has
	 * the name and backup lists, JNDI and security descriptors, resources, connectors and EARs,
	 * but no node-specific settings. Exceptions from email validation and fillEARList reach the
	 * caller.
	 */
	public JeusMainDescriptor toJeusMainDescriptor(String nodeNameArg) throws Exception
	{
		String nodeName = getRefinedNodeName( nodeNameArg );
		if (nodeConfigTable == null)
			return null;		
        int size = nodeConfigTable.size();	
        if (size == 0)
        	return null;
       		
		Vector nodeNames = new Vector();

		JeusMainDescriptor mainDescriptor = new JeusMainDescriptor();
		
		// get nsDesc and jsmDesc
		Enumeration preEnum = nodeConfigTable.elements();
		NodeConfig preNodes;
		
		// This first pass only gathers every node name, because the JNDI and security descriptors
		// and each engine container need the full list.
		while(preEnum.hasMoreElements())
		{
			preNodes = (NodeConfig) preEnum.nextElement();
			
			nodeNames.addElement( getRefinedNodeName(preNodes.getNodeName()) );
		}
		
		JNDIServerDescriptor nsTmpDesc = this.getNsDesc();
		
		if( nsTmpDesc != null ){
			// Assigns the list to this config's own descriptor, not a copy. Each call overwrites
			// its primarys, and the returned descriptor shares the object.
			nsTmpDesc.primarys = nodeNames;
			mainDescriptor.setJNDIServerDescriptor( nsTmpDesc );			
		}

		JSMDescriptor jsmTmpDesc = this.getJsmDesc();
		
		if( jsmTmpDesc != null ){

			jsmTmpDesc.primarys = nodeNames;
			mainDescriptor.setJSMDescriptor( jsmTmpDesc );			
		}

		NodeConfig nodeConfig;		
		EngineContainerConfig engineContainer;
		EngineContainerDescriptor engContainerDesc;
		EngineCommandConfig engineCommand;
		String engineName;
		String engineContainerName;
		KeyTable engineContainers;
		int level, bufferSize, bufferSizeEng, userLogBufSize;
		String levelStr, logDest;
		LogInfo logInfo, logEngInfo;
		Enumeration enumEng, enumEngCom;

		SessionServerDescriptor ssDesc;
		SessionServerConfig ssConfig;

		for(Enumeration e = nodeConfigTable.elements(); e.hasMoreElements();)
		{
			nodeConfig = (NodeConfig) e.nextElement();
			
			// Both lists grow by one per node in the same order, so index i of backups is the
			// backup of index i of primarys. A node without a backup adds an empty string.
			mainDescriptor.primarys.addElement(getRefinedNodeName(nodeConfig.getNodeName()));
			mainDescriptor.backups.addElement(getRefinedNodeName(nodeConfig.getBackupNode()));	

			if( nodeName.equals( getRefinedNodeName( nodeConfig.getNodeName() ) )){
			
				String classFTP = nodeConfig.getClassFTP();
				// A null value turns class FTP on, while the null defaults below turn their
				// features off. Boolean.valueOf yields true only for "true" in any letter case.
				if(classFTP == null)
					classFTP = "true";
				mainDescriptor.setClassFTP( Boolean.valueOf(classFTP) );
	
				String serialStart = nodeConfig.getSerialStart();
				if(serialStart == null)
					serialStart = "false";
				mainDescriptor.setSerialStart( Boolean.valueOf(serialStart) );
	
				String scheduling = nodeConfig.getScheduling();
				if(scheduling == null)
					scheduling = "false";
				mainDescriptor.setScheduling( Boolean.valueOf(scheduling) );
				
				String enableJNLP = nodeConfig.getJNLP();
				if (enableJNLP == null)
					enableJNLP = "false";
				mainDescriptor.setEnableJNLP(Boolean.valueOf(enableJNLP));
				
				String enableWB = nodeConfig.getWebAdmin();
				if (enableWB == null)
					enableWB = "false";
				mainDescriptor.setEnableWA(Boolean.valueOf(enableWB));
				mainDescriptor.setJMXManagerDescriptor(nodeConfig.getJMXConfig());	

				engineContainers = nodeConfig.engineContainers;
				if( engineContainers != null ){
				 	enumEng = engineContainers.elements();
					while(enumEng.hasMoreElements())
					{
						engineContainer = (EngineContainerConfig) enumEng.nextElement();
		
						engContainerDesc = new EngineContainerDescriptor();
		
						// Container names are prefixed with the node name, e.g. "node1" and "c1"
						// give "node1_c1". This is also the key of the put below, so two
						// same-named containers in one node overwrite each other.
						engineContainerName = nodeName + "_" + engineContainer.getName();

						engContainerDesc.setName(engineContainerName);
						engContainerDesc.setCommandOption(engineContainer.getCommandOption());
						engContainerDesc.setSequentialStart(engineContainer.getSequentialStart());
						engContainerDesc.setUserClassPath(engineContainer.getUserClassPath());
						engContainerDesc.setInvocationManagerAction(engineContainer.getInvocationManagerAction());
						engContainerDesc.setTransactionManagerDescriptor(engineContainer.getTMDesc());		
						// security 
						engContainerDesc.setSecuritySwitch( engineContainer.getSecuritySwitch()); 
						engContainerDesc.setScheduling( engineContainer.getScheduling());
						engContainerDesc.setJMXManagerDescriptor( engineContainer.getJMXConfig());
						engContainerDesc.setResourceRefs( engineContainer.getResourceRefs());
						engContainerDesc.setAutoDeploy(engineContainer.isAutoDeploy());
						if (engineContainer.isAutoDeploy()) {
							engContainerDesc.setAutoDeployContextGroup(engineContainer.getAutoDeployContextGroup());
							engContainerDesc.setFastAutoDeploy(engineContainer.isFastAutoDeploy());
							engContainerDesc.setAutoDeployCheckInterval(engineContainer.getAutoDeployCheckInterval());
							engContainerDesc.setAutoDeployPath(engineContainer.getAutoDeployPath());
						}

						// Every container gets the same JNDI descriptor instance, carrying the
						// full node name list.
						JNDIServerDescriptor nsEngDesc = this.getNsDesc();
						
						if( nsEngDesc != null ){
							nsEngDesc.primarys = nodeNames;
							engContainerDesc.setJNDIServerDescriptor( nsEngDesc );			
						}
					
						Vector engineCommands = engineContainer.getEngineCommands();
		
						if( engineCommands != null ){
							enumEngCom = engineCommands.elements();
		
							while(enumEngCom.hasMoreElements())
							{
								engineCommand = (EngineCommandConfig) enumEngCom.nextElement();
			
								// Engine names take the form node_type_name, e.g. "node1", "ejb",
								// "e1" give "node1_ejb_e1". engineNames and engineOptions are
								// appended together, so they stay index-aligned.
								engineName = nodeName + "_" + engineCommand.getType() + "_" + engineCommand.getName();
								
								engContainerDesc.engineNames.addElement(engineName);
								engContainerDesc.engineOptions.addElement(engineCommand.toEngineOption());
							}
						}
		
						logEngInfo = engineContainer.getLogInfo();
						// A missing LogInfo falls back to its defaults: stdout target, 4096
						// buffer, fatal level and one file per day.
						if(logEngInfo == null)	
							logEngInfo = new LogInfo();

						logDest = logEngInfo.getTarget();
						// Maps stdout or null to 0, file to 1 and stdout:file to 2. Any other
						// target makes no call, leaving the descriptor's own destination.
						if(logDest == null || logDest.equals(LogInfo.STD_OUT))engContainerDesc.setLogDestination(0);
						else if(logDest.equals(LogInfo.FILE))			engContainerDesc.setLogDestination(1);
						else if(logDest.equals(LogInfo.BOTH))			engContainerDesc.setLogDestination(2);
						
						// A null or non-numeric buffer size such as "abc" throws
						// NumberFormatException, which falls back to 4096.
						try{
							bufferSizeEng = Integer.valueOf(logEngInfo.getBufferSize()).intValue();
						}catch(Exception exp){
							bufferSizeEng = LogInfo.DEFAULT_BUFFER_SIZE_INT;
						}
						engContainerDesc.setLogBufferSize(bufferSizeEng);
						engContainerDesc.setLogFilesPerDay(logEngInfo.getLogFilesPerDay());
						
						levelStr = logEngInfo.getLevel();
						// Maps fatal, notice and information to 0, 1 and 2. Null and every other
						// string, debug included, become 3. The node log below repeats this
						// mapping.
						if(levelStr == null)		level = LogInfo.DEBUG_LEVEL;
						else if(levelStr.equals(LogInfo.FATAL))		level = LogInfo.FATAL_LEVEL;
						else if(levelStr.equals(LogInfo.NOTICE))		level = LogInfo.NOTICE_LEVEL;
						else if(levelStr.equals(LogInfo.INFORMATION))	level = LogInfo.INFORMATION_LEVEL;
						else											level = LogInfo.DEBUG_LEVEL;
						
						engContainerDesc.setLogLevel(level);
						
						LogInfo userLogInfo = engineContainer.getUserLogInfo();
						// Only the exact target "file" turns on file output for the user log;
						// "stdout:file" leaves it unset.
						if( userLogInfo.getTarget().equals(LogInfo.FILE) )
							engContainerDesc.setULogtoFile( true );
						
						try	{
							userLogBufSize = Integer.valueOf(userLogInfo.getBufferSize()).intValue();
						} catch(Exception ex) {
							userLogBufSize = LogInfo.DEFAULT_BUFFER_SIZE_INT;
						}
						engContainerDesc.setULogBufferSize(userLogBufSize);
						engContainerDesc.setUserLogEmail(engineContainer.getUserLogEmail());
						
						mainDescriptor.engineContainers.put(engContainerDesc.getName(), engContainerDesc);		
					}
				}

				// The node log follows the same target, buffer and level rules as each container
				// log above.
				logInfo = nodeConfig.getLogInfo();
			
				if(logInfo == null)	logInfo = new LogInfo();
		
				logDest = logInfo.getTarget();
				if(logDest == null || logDest.equals(LogInfo.STD_OUT))	mainDescriptor.setLogDestination(0);
				else if(logDest.equals(LogInfo.FILE))		mainDescriptor.setLogDestination(1);
				else if(logDest.equals(LogInfo.BOTH))		mainDescriptor.setLogDestination(2);
				
				try{
					bufferSize = Integer.valueOf(logInfo.getBufferSize()).intValue();
				}catch(Exception exp){
					bufferSize = LogInfo.DEFAULT_BUFFER_SIZE_INT;
				}
				mainDescriptor.setLogBufferSize(bufferSize);
				
				levelStr = logInfo.getLevel();
				if(levelStr == null)		level = LogInfo.DEBUG_LEVEL;
				else if(levelStr.equals(LogInfo.FATAL))		level = LogInfo.FATAL_LEVEL;
				else if(levelStr.equals(LogInfo.NOTICE))		level = LogInfo.NOTICE_LEVEL;
				else if(levelStr.equals(LogInfo.INFORMATION))	level = LogInfo.INFORMATION_LEVEL;
				else											level = LogInfo.DEBUG_LEVEL;

				mainDescriptor.setLogLevel(level);
				mainDescriptor.setLogFilesPerDay(logInfo.getLogFilesPerDay());
		
				ssConfig = nodeConfig.getSsDesc();	
				// A fresh SessionServerDescriptor is built field by field. Without a session
				// server config the descriptor's value is set to null explicitly.
				if(ssConfig != null){
					ssDesc = new SessionServerDescriptor();
					ssDesc.setResolution(ssConfig.getResolution());
					ssDesc.setPort(ssConfig.getPort());
					ssDesc.setBufferSize(ssConfig.getBufferSize());
					ssDesc.setBackLogSize(ssConfig.getBackLogSize());
					ssDesc.setPoolResolution(ssConfig.getPoolResolution());
					ssDesc.setPoolMin(ssConfig.getPoolMin());
					ssDesc.setPoolMax(ssConfig.getPoolMax());
					ssDesc.setPoolStep(ssConfig.getPoolStep());
					ssDesc.setPoolPeriod(ssConfig.getPoolResizePeriod());				
					ssDesc.setSessionManagerDescs( ssConfig.getSessionManagerDescs() );
					mainDescriptor.setSessionServerDescriptor(ssDesc);
				} else {
					mainDescriptor.setSessionServerDescriptor(null);
				}

				// Email settings are validated before they are attached. A null email config is
				// stored as null without validation.
				if( nodeConfig.getEmailConfig() != null)
					nodeConfig.getEmailConfig().validate();
				mainDescriptor.setEmailDescriptor( nodeConfig.getEmailConfig() );
			}
		}
		
	    // These resource vectors are appended whichever node is chosen, with no filtering by node.
	    if(dataSources != null && dataSources.size() > 0)
    		mainDescriptor.dbDataSource.addAll(dataSources);

	    if(clusterDataSources != null && clusterDataSources.size() > 0)
    		mainDescriptor.clusterDataSource.addAll(clusterDataSources);

	    if(extSources !=null && extSources.size() > 0)
        	mainDescriptor.extResources.addAll(extSources);
        
	    if(mailSources != null && mailSources.size() > 0)
        	mainDescriptor.mailSession.addAll(mailSources);
        
	    if(urlSources !=null && urlSources.size() > 0)
    		mainDescriptor.urls.addAll(urlSources);
    	
	    // Connectors whose RAR file fails to load are left out of what is appended.
	    if(connectorSources != null && connectorSources.size() > 0)
    		mainDescriptor.conDescs.addAll(this.getFinalConnectorDesc());
    	
	    fillEARList(mainDescriptor);
	    
    	return mainDescriptor;
	}
	
	/**
	 * Groups EAR descriptors by engine container name into mainDescriptor.earList. Each name maps
	 * to a Vector created on first use and appended to after that. E.g. two EARConfigs that both
	 * yield an entry for "node1_c1" leave a two-element vector there. Existing entries are kept,
	 * so a second call on the same descriptor adds duplicates.
	 */
	public void fillEARList(JeusMainDescriptor mainDescriptor) throws Exception
	{
        if(earConfigList == null) return;
	    
        EARConfig oneConfig;
        Hashtable earDescPerEC;
        Enumeration earEnum = earConfigList.elements();
        String ecName;
        EARDescriptor earDesc;
        Enumeration earECKeys;
        Vector earList;
        
        while(earEnum.hasMoreElements()) {
            oneConfig = (EARConfig)earEnum.nextElement();
            if(oneConfig == null) continue;
            // Returns EARDescriptors keyed by container name, so one EARConfig can add to several
            // containers.
            earDescPerEC = oneConfig.toEARDescriptor();
            earECKeys = earDescPerEC.keys();
            while(earECKeys.hasMoreElements()) {
                ecName = (String)earECKeys.nextElement();
                earDesc = (EARDescriptor)earDescPerEC.get(ecName);
                earList = (Vector)mainDescriptor.earList.get(ecName);
                if(earList == null) {
                    earList = new Vector();
                    mainDescriptor.earList.put(ecName, earList);
                }
                earList.add(earDesc);
            }
        }
	}

    /*
     * fill values of RAR descriptor to Connection factory Descriptor
     *  added genuine Properties ConnDesc has on top
     */
    public Vector getFinalConnectorDesc()
    {        
        // Returns null when there are no connectors; toJeusMainDescriptor calls this only for a
        // non-empty vector.
        if(connectorSources == null) return null;
        Vector newConnDesc = new Vector();
        Enumeration enumeration = connectorSources.elements();
        ConnectorDescriptor connDesc;
        String rarName, source;
        RARModuleDescriptor rarDescriptor;
        RARModuleDescriptorConverter converter;
        ConnectorProperty oneP;
        ConnectorProperty alreadyP;
        ConnectorProperty checkP;
        String compareName;
        boolean found;
        int j,k;

        while(enumeration.hasMoreElements())
        {
            rarDescriptor = null;
            connDesc = (ConnectorDescriptor)enumeration.nextElement();
            rarName = connDesc.getRarName();
            // The path joins RAR_LIB_DIR, the file separator, rarName and ".xml", e.g. rar name
            // "myra" gives myra.xml in that directory.
            source = Parameters.RAR_LIB_DIR + Parameters.FS + rarName + ".xml";
            converter = new RARModuleDescriptorConverter();
            
            // A load failure prints the path and moves to the next connector. That connector then
            // is missing from the returned vector, though it stays in connectorSources.
            try{
                rarDescriptor = (RARModuleDescriptor)converter.load(new File(source));
            }catch(Exception ee1){
            	System.out.println("RAR Open Error : " + source );
            rarDescriptor=null;
            }

            if(rarDescriptor == null) {
            	continue;
            }else connDesc.setManagedConnectionFactoryClassName(   rarDescriptor.getMCFClassName());

            connDesc.setConnectionIntClassName(rarDescriptor.getConnectorInterface() );
            connDesc.setReauthenticationSupport( rarDescriptor.getReauthSupport());
            // authenticationInfo is shared with the RAR descriptor, not copied.
            connDesc.authenticationInfo = rarDescriptor.authInfo;

            // Merges RAR properties into the connector's own by name. A connector value wins, and
            // a null connector value is filled from the RAR. A RAR property the connector lacks is
            // appended only if its value is non-blank. E.g. connector {x=null} and RAR {x="5", y="
            // "} give {x="5"}.
            if(rarDescriptor.properties != null)
            {
	            for(k = 0; k < rarDescriptor.properties.size(); k ++)
	            {
	                oneP = (ConnectorProperty)rarDescriptor.properties.get(k);
	                compareName = oneP.getName();
	                
	                if(connDesc.properties == null) connDesc.properties = new Vector();
	
	                found = false;
	                for(j = 0; j < connDesc.properties.size(); j++)
	                {
	                	alreadyP = (ConnectorProperty)connDesc.properties.get(j);
	                	if(alreadyP.getName() != null && alreadyP.getName().equals(compareName))
	                    {
	                	    found = true;
	                        if(alreadyP.getValue() == null && oneP.getValue() != null)
	                	        alreadyP.setValue(oneP.getValue());
	                    }
	                }
	
	                // The RAR's own ConnectorProperty object is appended, so both descriptors
	                // share it.
	                if(!found && oneP.getValue() != null && !oneP.getValue().trim().equals(""))
	                    connDesc.properties.add(oneP);	                
	            }
			}

            // Drops every property still null. After a removal the index is set to -1, which the
            // loop increment makes 0, so the shift skips nothing. E.g. [a=null, b="1", c=null]
            // becomes [b="1"].
            if(connDesc.properties != null)
            {
                for(int i = 0; i < connDesc.properties.size(); i++)
                {
                	checkP = (ConnectorProperty)connDesc.properties.get(i);
                    if( checkP.getValue() == null )
                    {
                        connDesc.properties.remove(checkP); // list is changed, must rewind
                        i = -1;
                    }
                }
            }
            
            newConnDesc.add(connDesc);
        }

        return newConnDesc;
    }

    
    /**
     * True for null, empty or whitespace-only strings such as "  "; false once any non-space
     * character appears.
     */
    public boolean isDefaultString(String val)
    {
        if(val == null || val.trim().equals(""))
            return true;
        else
            return false;
    }
    
}
