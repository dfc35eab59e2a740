/*
 * Tracks NodeMonitor objects for the nodes the tool has connected to, alongside an optional
 * JeusSystemConfig that is either injected or loaded from a JEUSMain.xml stored under a directory
 * named after the local short host name. connectTo reuses a monitor that already has the requested
 * name; otherwise it first probes the node with a NodeControllerStub and then builds a monitor,
 * using the node's config and backup table when the config lists that node. getEngineList and
 * getEngineGroupList walk the config to group each node with its backup nodes.
 * getNodeListToConnect merges the configured nodes with those reported by the local node
 * controller and removes any that are already monitored. With no config loaded, the config-based
 * methods return false or empty tables.
 */
package jeus.tool.admin;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.server.NodeControllerStub;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.manager.WIOParameters;
import jeus.tool.util.KeyTable;
import jeus.util.JeusProperties;

public class SystemMonitor {

    /**
     * Platform path separator, used only to build the JEUSMain.xml path in loadJeusSystemConfig.
     */
    private static final String fs = System.getProperty("file.separator");
    private static final String CONFIG_DIR = WIOParameters.CONFIG_DIR;
    private static final String JEUS_MAIN_XML = "JEUSMain.xml";

    private JeusSystemConfig systemConfig = null;

    /**
     * Expected to hold only NodeMonitor instances, since getNodeMonitorList and getNodeMonitor
     * cast each element; connectTo only adds a monitor when no monitor with that node name is
     * already present.
     */
    public Vector nodeMonitors = new Vector();

    /**
     * Returns the names in the order their monitors were added.
     */
    public Vector<String> getNodeMonitorList(){
	Vector<String> nodeList = new Vector<String>();
	Enumeration<NodeMonitor> e = nodeMonitors.elements();
	while(e.hasMoreElements()){
	    NodeMonitor nodeMonitor = e.nextElement();
	    nodeList.addElement(nodeMonitor.getNodeName());
	}

	return nodeList;
    }

    /**
     * Returns false when no config has been set or loaded, even if the node is actually running.
     */
    public boolean isInJeusSystemConfig(String nodeName) {
	if(systemConfig == null) 
	    return false;

	Object object = systemConfig.nodeConfigTable.get(nodeName);
	if(object == null)
	    return false;

	return true;
    }

    /**
     * The probe runs before the monitor is added, so if the connection fails the exception
     * propagates and nodeMonitors is left unchanged.
     */
    public NodeMonitor connectTo(String nodeName) throws Exception {
	Vector nodeList = getNodeMonitorList();
	if(nodeList.contains(nodeName)){
	    return getNodeMonitor(nodeName);
	}

	// Connecting and then disconnecting right away only checks that the node controller is
	// reachable; the stub is not kept.
	NodeControllerStub nodeController = new NodeControllerStub();
	nodeController.connectTo(nodeName);
	nodeController.disconnect();

	NodeConfig nodeConfig = null;
	Hashtable backupConfigTable = null;
	if(systemConfig != null){
	     nodeConfig = (NodeConfig)systemConfig.nodeConfigTable.get(nodeName);
	    backupConfigTable = systemConfig.getBackupConfigTable(nodeName);
	}

	NodeMonitor nodeMonitor;
	// This branch is taken when no config is loaded or the node is missing from it, so the monitor
	// knows only the node's name.
	if(nodeConfig == null) {
	    nodeMonitor = new NodeMonitor(nodeName);
	}
	else {
	    nodeMonitor = new NodeMonitor(nodeConfig, backupConfigTable);
	}

	nodeMonitors.addElement(nodeMonitor);
	return nodeMonitor;
    }

    public boolean disconnect(NodeMonitor nodeMonitor){
	return nodeMonitors.removeElement(nodeMonitor);
    }

    /**
     * Returns node name → group name → engine names, where each engine name is node, type and name
     * joined by underscores; for example, node n1 with a command of type T named E gives n1_T_E.
     * The inner table has the node's own group plus one entry for each backup node.
     */
    public Hashtable<String, Hashtable<String, Vector<String>>> getEngineList() {
	Hashtable<String, Hashtable<String, Vector<String>>> nodeTable = new Hashtable<String, Hashtable<String, Vector<String>>>();
	if(systemConfig != null) {
	    Enumeration<String> e = systemConfig.nodeConfigTable.keys();
	    while(e.hasMoreElements()){
		String nodeName = e.nextElement();
		NodeConfig nodeConfig = (NodeConfig)systemConfig.nodeConfigTable.get(nodeName);
		Hashtable<String, Vector<String>> groupTable = new Hashtable<String, Vector<String>>();

		// The primary group is keyed by the node's own name.
		String groupName = nodeName;
		KeyTable engineContainerList = nodeConfig.engineContainers;
		Vector<String> engineList = new Vector<String>();
		Enumeration enumeration = engineContainerList.elements();
		while(enumeration.hasMoreElements()){
		    EngineContainerConfig engineContainer = 
			(EngineContainerConfig)enumeration.nextElement();
		    Vector engineCommandList = engineContainer.getEngineCommands();
		    Enumeration enumEng = engineCommandList.elements();
		    while(enumEng.hasMoreElements()){
			EngineCommandConfig engineCommand = (EngineCommandConfig)enumEng.nextElement();
			String engineName = new StringBuffer().append(nodeName).
			    append("_").append(engineCommand.getType()).append("_").
			    append(engineCommand.getName()).toString();
			engineList.addElement(engineName);
		    }
		}
		groupTable.put(groupName, engineList);

		// Each backup node becomes its own group, and its engine names are prefixed with the
		// backup node's name rather than the primary's.
		Hashtable backupTable = systemConfig.getBackupConfigTable(nodeName);
		Enumeration enumeration1 = backupTable.keys();
		while(enumeration1.hasMoreElements()){
		    String backupNodeName = (String)enumeration1.nextElement();
		    NodeConfig backupNodeConfig = (NodeConfig)backupTable.get(backupNodeName);
		    KeyTable backupEngineContainerList = backupNodeConfig.engineContainers;
		    Vector backupEngineList = new Vector();
		    Enumeration enumBack = backupEngineContainerList.elements();
		    while(enumBack.hasMoreElements()){
			EngineContainerConfig backupEngineContainer = (EngineContainerConfig)enumBack.nextElement();
			Vector backupEngineCommandList = backupEngineContainer.getEngineCommands();
			Enumeration enumBackupEng = backupEngineCommandList.elements();
			while(enumBackupEng.hasMoreElements()){
			    EngineCommandConfig backupEngineCommand = (EngineCommandConfig)enumBackupEng.nextElement();
			    String backupEngineName = new StringBuffer().append(backupNodeName).
				append("_").append(backupEngineCommand.getType()).append("_").
				append(backupEngineCommand.getName()).toString();
			    backupEngineList.addElement(backupEngineName);
			}
		    }
		    groupTable.put(backupNodeName, backupEngineList);
		}
		nodeTable.put(nodeName, groupTable);
	    }
	}
	return nodeTable;
    }

    /**
     * Same grouping as getEngineList, but each group name maps to itself and no engine data is
     * collected.
     */
    public Hashtable<String, Hashtable<String, String>> getEngineGroupList() {
	Hashtable<String, Hashtable<String, String>> nodeTable = new Hashtable();
	if(systemConfig != null) {
	    Enumeration<String> e = systemConfig.nodeConfigTable.keys();
	    while(e.hasMoreElements()){
		String nodeName = e.nextElement();
		NodeConfig nodeConfig = (NodeConfig)systemConfig.nodeConfigTable.get(nodeName);
		Hashtable<String, String> groupTable = new Hashtable<String, String>();
		String groupName = nodeName;

		groupTable.put(groupName, groupName);

		Hashtable backupTable = systemConfig.getBackupConfigTable(nodeName);
		Enumeration enumeration = backupTable.keys();
		while(enumeration.hasMoreElements()){
		    String backupNodeName = (String)enumeration.nextElement();
		    groupTable.put(backupNodeName, backupNodeName);
		}
		nodeTable.put(nodeName, groupTable);
	    }
	}
	return nodeTable;
    }

    /**
     * Does a linear scan and returns the first monitor whose name matches, or null when none does.
     */
    public NodeMonitor getNodeMonitor(String nodeName){
	for(int i = 0; i < nodeMonitors.size(); i++){
	    NodeMonitor nodeMonitor = (NodeMonitor)nodeMonitors.get(i);
	    if(nodeMonitor.getNodeName().equals(nodeName))
		    return nodeMonitor;
	}
	return null;
    }

    /**
     * Returns the configured nodes plus any extra nodes the local node controller reports, minus
     * the nodes that already have a monitor.
     */
    public Vector<String> getNodeListToConnect() {
	Vector<String> nodeList = new Vector<String>();	    
	if(systemConfig != null) {
	    nodeList.addAll(Arrays.asList(systemConfig.getNodeList()));
	}

	try {
	    // The host name is cut at its first dot, so alpha.beta becomes alpha; a name with no dot,
	    // or one that starts with a dot, is kept whole.
	    String localhost = JeusProperties.getLocalInetAddress().getHostName();

	    int index = localhost.indexOf('.');
	    if(index > 0)
		localhost = localhost.substring(0, index);
	    NodeControllerStub nodeController = new NodeControllerStub();
	    nodeController.connectTo(localhost);

	    Vector curNodeList;
	    // The finally block disconnects the stub even when getNodeList throws.
	    try {
		curNodeList = nodeController.getNodeList();
	    } finally {
		nodeController.disconnect();
	    }

	    Enumeration enumeration = curNodeList.elements();
	    while(enumeration.hasMoreElements()){
		String node = (String)enumeration.nextElement();
		// Adds only nodes that are not already listed, so a node named both in the config and by
		// the controller appears once.
		if(!nodeList.contains(node))
		    nodeList.addElement(node);
	    }
	}catch (Exception ex ) {
	}

	// Any failure while asking the local controller is swallowed above, so this step still runs on
	// just the configured nodes.
	Enumeration e = nodeMonitors.elements();
	while(e.hasMoreElements()){
	    NodeMonitor nodeMonitor = (NodeMonitor)e.nextElement();
	    String nodeName = nodeMonitor.getNodeName();
	    if(nodeList.contains(nodeName))
		nodeList.remove(nodeName);
	}
	return nodeList;
    }

    public void setJeusSystemConfig(JeusSystemConfig systemConfig){
	this.systemConfig = systemConfig;
    }

    /**
     * Reads CONFIG_DIR/<short host>/JEUSMain.xml, for example CONFIG_DIR/alpha/JEUSMain.xml; if
     * the host lookup or the load throws, the previously held config is kept.
     */
    public void loadJeusSystemConfig() throws Exception {
	String localhost = JeusProperties.getLocalInetAddress().getHostName();
	int index = localhost.indexOf('.');
	if(index > 0)
	    localhost = localhost.substring(0, index);
	String configFilePath = new StringBuffer().append(CONFIG_DIR).
	    append(fs).append(localhost).append(fs).append(JEUS_MAIN_XML).toString();

	File configFile = new File(configFilePath);
	ConfigFileManager manager = new ConfigFileManager(new JeusSystemConfigConverter());
	systemConfig = (JeusSystemConfig)manager.load(configFile);			
    }

    public JeusSystemConfig getJeusSystemConfig(){
	return systemConfig;
    }

    public String toString(){
	return "JEUS System";
    }
}
