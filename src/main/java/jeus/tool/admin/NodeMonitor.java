/*
 * Builds and holds the monitor tree for one node: group name to container monitors, each with its
 * engine monitors, plus a flat engine-name index handed to a WholeMonitor. refresh() rebuilds
 * everything. It first adds monitors from the local NodeConfig, then, only if the node reports it
 * is working, asks the node controller for groups, containers and engines and adds any not already
 * present. The control methods each open a new NodeControllerStub connection, make one call and
 * disconnect. startEngineGroup() uses the group map from the last refresh, so its result depends
 * on refresh() having been run.
 */
package jeus.tool.admin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.util.KeyTable;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class NodeMonitor {
	// Values that status can take: not booted at first, booted or not booted after a refresh, and
	// not connected after a JeusServerException.
	public static final String NOT_CONNECTED = "Not Connected";
	public static final String BOOT_STATE = "Booted";
	public static final String NOT_BOOT_STATE = "Not Booted";
	private String nodeName;
	private NodeConfig nodeConfig = null;
	// Maps a group name to the NodeConfig used to find engine commands for groups other than this
	// node's own.
	public Hashtable backupConfigTable = null;
	// Group name to a Hashtable of container name to EngineContainerMonitor; replaced with a new
	// table on every refresh.
	public Hashtable groupMonitors = null;
	public WholeMonitor wholeMonitor = null;
	// Engine name to engine monitor across all groups; given to wholeMonitor as its monitor list.
	private Hashtable wholeMonitors = null;
	private String status = NOT_BOOT_STATE;

	public NodeMonitor(String nodeName) throws Exception
	{
		this.nodeName = nodeName;
		refresh();
	}

	// The node name comes from the config, so the config must not be null.
	public NodeMonitor(NodeConfig nodeConfig, Hashtable backupConfigTable) throws Exception
	{
		this.nodeName = nodeConfig.getNodeName();
		this.nodeConfig = nodeConfig;
		this.backupConfigTable = backupConfigTable;
		refresh();
	}

	// Each call throws away the old maps and WholeMonitor, so references taken from them before
	// the call stop being updated.
	public void refresh() throws Exception
	{
		try {
			NodeControllerStub nodeController = new NodeControllerStub();
				nodeController.connectTo(nodeName);
			boolean isWorking = nodeController.isWorking();
				nodeController.disconnect();

			// The new tables are assigned before they are filled, so if an exception is thrown
			// later, the fields keep a partly built tree.
			groupMonitors = new Hashtable();
			wholeMonitor = new WholeMonitor();
			wholeMonitors = new Hashtable();

			// Monitors from local config are grouped under the node's own name. Containers are
			// keyed as node_container, and engines as node_type_name, for example "node1_ejb_e1".
			if (nodeConfig != null) {
				KeyTable engineContainers = nodeConfig.engineContainers;

				if (engineContainers != null) {
					Hashtable engineContainerMonitors = new Hashtable();

					Enumeration e = engineContainers.elements();
					while (e.hasMoreElements()) {
						EngineContainerConfig engineContainer = (EngineContainerConfig) e.nextElement();

						String containerName = nodeName + "_" + engineContainer.getName();
						EngineContainerMonitor engMonitor = new EngineContainerMonitor(containerName, isWorking);

						Vector engineCommands = engineContainer.getEngineCommands();
						if (engineCommands != null) {
							Hashtable engineMonitors = new Hashtable();

							Enumeration engEnum = engineCommands.elements();
							while (engEnum.hasMoreElements()) {
								EngineCommandConfig engineCommand = (EngineCommandConfig) engEnum.nextElement();
								String type     = engineCommand.getType();
								String name     = nodeName + "_" + type + "_" + engineCommand.getName();

								// Only the types ejb, servlet, jms and ws get a monitor; any other
								// type is skipped without error.
								if (type.equals("ejb")) {
									EJBMonitor ejbMonitor = new EJBMonitor(nodeName, containerName, name, engineCommand, isWorking);
									engineMonitors.put(name, ejbMonitor);
									wholeMonitors.put(name, ejbMonitor);
								} else if (type.equals("servlet")) {
									WEBMonitor webMonitor = new WEBMonitor(nodeName, containerName, name, engineCommand, isWorking);
									engineMonitors.put(name, webMonitor);
									wholeMonitors.put(name, webMonitor);
								} else if (type.equals("jms")) {
									JMSMonitor jmsMonitor = new JMSMonitor(nodeName, containerName, name, engineCommand, isWorking);
									engineMonitors.put(name, jmsMonitor);
									wholeMonitors.put(name, jmsMonitor);
								} else if (type.equals("ws")) {
									WSMonitor wsMonitor = new WSMonitor(nodeName, containerName, name, engineCommand, isWorking);
									engineMonitors.put(name, wsMonitor);
									wholeMonitors.put(name, wsMonitor);
								}
							}
							engMonitor.setEngineMonitors(engineMonitors);
						}
						engineContainerMonitors.put(containerName, engMonitor);
					}
					groupMonitors.put(nodeName, engineContainerMonitors);
				}
			}

			// When the node is not working, only the config-based monitors are published and the
			// node is not queried for groups.
			if (isWorking == false) {
				status = NOT_BOOT_STATE;
				wholeMonitor.setStatus(status);
				wholeMonitor.setMonitorList(wholeMonitors);
				return;
			} else {
				status = BOOT_STATE;
				wholeMonitor.setStatus(status);
			}

			nodeController.connectTo(nodeName);
				Vector groupList = nodeController.getGroupList();
			nodeController.disconnect();
			Enumeration e = groupList.elements();
			while (e.hasMoreElements()) {
				String groupName = (String) e.nextElement();
				nodeController.connectTo(nodeName);
				Vector engineContainerList;
				try {
					engineContainerList = nodeController.getContainerList(groupName);
				} finally {
					nodeController.disconnect();
				}

				Hashtable engineContainerMonitors;
				// A group with the node's own name reuses the map built from config, so a
				// container the node reports under an existing key is not rebuilt.
				if (groupMonitors.containsKey(groupName)) {
					engineContainerMonitors = (Hashtable) groupMonitors.get(groupName);
				} else {
					engineContainerMonitors = new Hashtable();
					groupMonitors.put(groupName, engineContainerMonitors);
				}

				Enumeration enumeration = engineContainerList.elements();
				while (enumeration.hasMoreElements()) {
					String engineContainerName  = (String) enumeration.nextElement();
					if (engineContainerMonitors.containsKey(engineContainerName) == false) {
						EngineContainerMonitor engContainerMonitor = new EngineContainerMonitor(engineContainerName, isWorking);
						engineContainerMonitors.put(engineContainerName, engContainerMonitor);

						Vector engList = engContainerMonitor.getEngineList();
						Hashtable engineMonitors = engContainerMonitor.getEngineMonitors();
						Enumeration enumEng = engList.elements();

						while (enumEng.hasMoreElements()) {
							String engineName = (String) enumEng.nextElement();
							if (engineMonitors.containsKey(engineName) == false) {
								// The type is taken from between the first and last underscore.
								// For example, "node1_servlet_web1" gives "servlet"; a name with
								// more underscores puts the extra parts into the type.
								String type = engineName.substring(engineName.indexOf('_') + 1, engineName.lastIndexOf('_'));
								// May return null when no matching config exists, and the monitor
								// is then built without a command config.
								EngineCommandConfig engineCommand = getEngineCommandConfig(groupName, engineName);

								if (type.equals("ejb")) {
									EJBMonitor ejbMonitor = new EJBMonitor(nodeName, engineName, engineCommand, isWorking);
									engineMonitors.put(engineName, ejbMonitor);
									wholeMonitors.put(engineName, ejbMonitor);
								} else if (type.equals("servlet")) {
									WEBMonitor webMonitor = new WEBMonitor(nodeName, engineName, engineCommand, isWorking);
									engineMonitors.put(engineName, webMonitor);
									wholeMonitors.put(engineName, webMonitor);
								} else if (type.equals("jms")) {
									JMSMonitor jmsMonitor = new JMSMonitor(nodeName, engineName, engineCommand, isWorking);
									engineMonitors.put(engineName, jmsMonitor);
									wholeMonitors.put(engineName, jmsMonitor);
								} else if (type.equals("ws")) {
									WSMonitor wsMonitor = new WSMonitor(nodeName, engineName, engineCommand, isWorking);
									engineMonitors.put(engineName, wsMonitor);
									wholeMonitors.put(engineName, wsMonitor);
								}
							}
						}
					}
				}
			}
			wholeMonitor.setMonitorList(wholeMonitors);
		} catch (JeusServerException e) {
			status = NOT_CONNECTED;
			throw e;
		}
	}

	// Errors from refresh are swallowed. A failure before the maps are replaced returns the
	// previous WholeMonitor, and a later failure returns the new, partly filled one.
	public WholeMonitor getWholeMonitor() {
		try {
			refresh();
		} catch (Exception e) {
		}
		return wholeMonitor;
	}

	public NodeConfig getNodeConfig() {
		return nodeConfig;
	}

	// The node's own config is used when the group name equals the node name; otherwise the backup
	// table is used. All engine commands are flattened and matched on name (after the last
	// underscore) and type (between the first and last underscore). For example, "node1_jms_q1"
	// matches type "jms" and name "q1". It returns null when there is no config, no containers or
	// no match.
	public EngineCommandConfig getEngineCommandConfig(String groupName, String engineName)
	{
		NodeConfig config = null;
		if (nodeName.equals(groupName)) {
			config = nodeConfig;
		} else if (backupConfigTable != null) {
			config = (NodeConfig) backupConfigTable.get(groupName);
		}

		if (config == null) return null;

		Vector engineCommands = new Vector();
		KeyTable engineContainerList = config.engineContainers;
		if (engineContainerList == null) return null;
		Enumeration enumeration = engineContainerList.elements();
		while (enumeration.hasMoreElements()) {
			EngineContainerConfig engineContainer = (EngineContainerConfig) enumeration.nextElement();
			Vector engineCommandList = engineContainer.getEngineCommands();
			if (engineCommandList == null) continue;
			Enumeration enumEng = engineCommandList.elements();
			while (enumEng.hasMoreElements()) {
				EngineCommandConfig engineCommand = (EngineCommandConfig) enumEng.nextElement();
				engineCommands.addElement(engineCommand);
			}
		}

		Enumeration e =  engineCommands.elements();
		while(e.hasMoreElements()) {
			EngineCommandConfig engineCommand = (EngineCommandConfig) e.nextElement();

			String type = engineName.substring(engineName.indexOf('_') + 1, engineName.lastIndexOf('_'));
			String name = engineName.substring(engineName.lastIndexOf('_') + 1);
			if (engineCommand.getName().equals(name) && engineCommand.getType().equals(type)) return engineCommand;
		}
		return null;
	}

	// Any failure gives an empty Vector, so an unreachable node looks the same as a node with no
	// groups.
	public Vector getGroupList()
	{
		try {
			NodeControllerStub nodeController = new NodeControllerStub();
				nodeController.connectTo(nodeName);
			Vector groupList = nodeController.getGroupList();
				nodeController.disconnect();
			return groupList;
		} catch (Exception ex) {
			return new Vector();
		}
	}

	// As with getGroupList, a failure and an empty engine list both give an empty Vector.
	public Vector getAllEngineList()
	{
		try {
			NodeControllerStub nodeController = new NodeControllerStub();
				nodeController.connectTo(nodeName);
			Vector engineList = nodeController.getAllEngineList();
				nodeController.disconnect();
			return engineList;
		} catch (Exception ex) {
			return new Vector();
		}
	}


	public Vector boot(boolean isDynamic, boolean isXMLMode) throws Exception {
		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		Vector activeEngines = nodeController.boot(isDynamic, isXMLMode);
			nodeController.disconnect();
		return activeEngines;
	}


	public boolean down() throws Exception
	{
		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		boolean result = nodeController.down();
			nodeController.disconnect();
		return result;
	}


	public boolean downEngineGroup(String groupName) throws Exception
	{
		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		boolean result = nodeController.downEngineGroup(groupName);
			nodeController.disconnect();
		return result;
	}

	public boolean downEngine(String engineName) throws Exception
	{
		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		boolean result = nodeController.downEngine(engineName);
			nodeController.disconnect();
		return result;
	}

	// Only the engine name is sent to the node controller.
	public boolean startEngine(String engineName, String commandOptions, String engineOptions) throws Exception
	{
		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		boolean result = nodeController.startEngine(engineName);
			nodeController.disconnect();
		return result;
	}

	// Returns true if at least one container in the group reported a successful start. It returns
	// false for an unknown group or when every start returns false. A throwing start disconnects
	// and rethrows, so containers after it are not tried.
	public boolean startEngineGroup(String engineGroupName) throws Exception
	{
		boolean allResult = false;

		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		// The group is looked up in the tree from the last refresh, not fetched from the node, so
		// groups added since then are not found.
		Hashtable engineContainerTable = (Hashtable) groupMonitors.get(engineGroupName);
		if (engineContainerTable != null) {
			Enumeration enumeration = engineContainerTable.elements();
			while (enumeration.hasMoreElements()) {
				EngineContainerMonitor engineContainerMonitor = (EngineContainerMonitor) enumeration.nextElement();
				String engineContainerName = engineContainerMonitor.getEngineContainerName();
				boolean result;
				try {
					result = nodeController.startContainer(engineContainerName);
				} catch (Exception ex) {
					nodeController.disconnect();
					throw ex;
				}
				if (result) allResult = true;
			}
		}
			nodeController.disconnect();
		return allResult;
	}

	public boolean startEngineContainer(String engineContainerName) throws Exception
	{
		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		boolean result = nodeController.startContainer(engineContainerName);
			nodeController.disconnect();
		return result;
	}

	public boolean downEngineContainer(String engineContainerName) throws Exception
	{
		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		boolean result = nodeController.downContainer(engineContainerName);
			nodeController.disconnect();
		return result;
	}

	public boolean exit() throws Exception
	{
		NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
		boolean result = nodeController.exit();
			nodeController.disconnect();
		return result;
	}

	public boolean bindDBDSInfo (String vendor, String exportName, String dsClassName, Vector properties) throws Exception{
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);
		boolean result = nodeController.bindDBDS(vendor, exportName, dsClassName, properties);
		nodeController.disconnect();
		return result;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getNodeStatus() {
		return status;
	}

	public String toString() {
		return nodeName;
	}
}
