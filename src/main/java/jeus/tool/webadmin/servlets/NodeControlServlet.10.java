package jeus.tool.webadmin.servlets;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.EngineContainerMonitor;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.common.StatusMonitorValue;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.util.KeyTable;

/**
 * Servlet that gathers node, group and engine container information, and
 * reports their status, for the node control pages.
 */
public class NodeControlServlet extends HttpServlet
{
	NodeConfig nodeConfig = null;
	WIOAdminDB repository = new WIOAdminDB();
	public static String localhost = null;

	private Vector getAllEngineContainerList(String nodeName) throws Exception
	{
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		// Containers of every group on the node are flattened into one list over a single
		// connection.
		Vector groupList = nodeController.getGroupList();

		String groupName = null;
		String containerName = null;

		Vector containerAllList = new Vector();
		for (Enumeration enumeration = groupList.elements(); enumeration.hasMoreElements();)
		{
			groupName = (String)enumeration.nextElement();
			Vector containerList = nodeController.getContainerList(groupName);

			for (Enumeration containerEnum = containerList.elements(); containerEnum.hasMoreElements();)
			{
				containerName = (String)containerEnum.nextElement();
				containerAllList.addElement(containerName);
			}
		}
		nodeController.disconnect();
		return containerAllList;
	}

    private Hashtable getAllEngineConfigList(String type) throws Exception
	{
		JeusSystemConfig systemConfig = loadJeusSystemConfig();
		Hashtable allList = new Hashtable();

		// A missing system config or node table gives an empty result instead of an error.
		if (systemConfig == null) return allList;

        if (systemConfig.nodeConfigTable == null) return allList;
        Enumeration e = systemConfig.nodeConfigTable.elements();
        while(e.hasMoreElements()) {
            NodeConfig nodeConfig = (NodeConfig)e.nextElement();
	        String nodeName = nodeConfig.getNodeName();
            TreeSet engineNameList = new TreeSet();
            KeyTable engineContainers = nodeConfig.engineContainers;
            if(engineContainers == null) continue;
            for(Enumeration enumeration=engineContainers.keys(); enumeration.hasMoreElements(); ) {
 	            String containerName = (String)enumeration.nextElement();
	            EngineContainerConfig containerConfig = (EngineContainerConfig)engineContainers.get(containerName);
	            Vector commandList = containerConfig.getEngineCommands();
	            for (int i = 0; i < commandList.size(); i++) {
                    EngineCommandConfig engineCommand = (EngineCommandConfig)commandList.get(i);
	                if (type == null) {
                        // Keys have the form node_type_name; for example, "n1", "t" and "e" give
                        // "n1_t_e". The TreeSet keeps them sorted and unique. A null type takes
                        // every engine command.
                        String name = nodeName + "_" + engineCommand.getType() + "_" + engineCommand.getName();
		                if (!engineNameList.contains(name)) engineNameList.add(name);
	        	    } else if (type != null && engineCommand.getType().equalsIgnoreCase(type)) {
                        // A type filter matches the command type ignoring case.
                        String name = nodeName + "_" + engineCommand.getType() + "_" + engineCommand.getName();
			            if (!engineNameList.contains(name)) engineNameList.add(name);
		            }
	            }
            }
            // Every node with a container table gets an entry, even an empty set when nothing
            // matched. Nodes without a container table get no entry.
            allList.put(nodeName, engineNameList);
        }
		return allList;
	}

    private Hashtable getAllEngineContainerConfigList(String nodeName) throws Exception
	{
		JeusSystemConfig systemConfig = loadJeusSystemConfig();
		Hashtable allList = new Hashtable();

		if (systemConfig == null) return allList;

        if (systemConfig.nodeConfigTable == null) return allList;
        NodeConfig nodeConfig = (NodeConfig)systemConfig.nodeConfigTable.get(nodeName);
        if (nodeConfig != null) {
            KeyTable engineContainers = nodeConfig.engineContainers;
            if (engineContainers == null) return allList;
            for(Enumeration enumeration=engineContainers.keys(); enumeration.hasMoreElements(); ) {
	            String containerName = (String)enumeration.nextElement();
                // Key and value are the same container name, so the table acts as a set.
                allList.put(containerName, containerName);
            }
        }
		return allList;
    }


	private Hashtable getAllGroupList() throws Exception
	{
		JeusSystemConfig systemConfig = loadJeusSystemConfig();
		Hashtable groupTable = new Hashtable();

		if (systemConfig == null) return groupTable;

        if (systemConfig.nodeConfigTable == null) return groupTable;
        for(Enumeration nodeEnum=systemConfig.nodeConfigTable.keys(); nodeEnum.hasMoreElements();) {
	        String nodeName = (String)nodeEnum.nextElement();
            NodeConfig nodeConfig = (NodeConfig)systemConfig.nodeConfigTable.get(nodeName);
            // Each node is its own group. Its backup node names are added to the same table, where
            // keys equal values so it acts as a set.
            String groupName = nodeName;
            groupTable.put(groupName, groupName);            

            Hashtable backupTable = systemConfig.getBackupConfigTable(nodeName);
            for(Enumeration enumeration=backupTable.keys(); enumeration.hasMoreElements(); ) {
	            String backupNodeName = (String)enumeration.nextElement();
                groupTable.put(backupNodeName, backupNodeName);            
            }
        }
		return groupTable;
	}

	private Hashtable getAllGroupList(String nodeName) throws Exception
	{
		JeusSystemConfig systemConfig = loadJeusSystemConfig();
		Hashtable groupTable = new Hashtable();

		if (systemConfig == null) return groupTable;

        if (systemConfig.nodeConfigTable == null) return groupTable;
        NodeConfig nodeConfig = (NodeConfig)systemConfig.nodeConfigTable.get(nodeName);
            String groupName = nodeName;
            groupTable.put(groupName, groupName);            

            Hashtable backupTable = systemConfig.getBackupConfigTable(nodeName);
            for(Enumeration enumeration=backupTable.keys(); enumeration.hasMoreElements(); ) {
	            String backupNodeName = (String)enumeration.nextElement();
                groupTable.put(backupNodeName, backupNodeName);            
            }
		return groupTable;
	}



    //==================================================
    // Getting total engine lists
    //==================================================
	private Vector getAllEngineList() throws Exception
	{
        Vector engineList = new Vector();

  		NodeControllerStub nodeController = new NodeControllerStub();
		// localhost is a static field shared by all instances of this servlet.
		nodeController.connectTo(localhost);
        Vector nodeList = nodeController.getNodeList();
        nodeController.disconnect();

        for (Enumeration nodeEnum = nodeList.elements(); nodeEnum.hasMoreElements(); ) {
            String nodeName = (String)nodeEnum.nextElement();
            Vector oneList = null;
            try {
                oneList = getAllEngineList(nodeName);
                // A node whose controller is not working returns null and is skipped. A node that
                // throws is also skipped silently, so one unreachable node does not stop the
                // total.
                if (oneList == null) continue;
                engineList.addAll(oneList);
            } catch (Exception e) {}
        }
        return engineList;
    }

	private Vector getAllEngineList(String nodeName) throws Exception
	{
        Vector engineList = null;

  		NodeControllerStub nodeController = new NodeControllerStub();
        nodeController.connectTo(nodeName);
        // A controller that is not working is not asked for engines, and null is returned.
        if (nodeController.isWorking()) {
            engineList = nodeController.getAllEngineList();
        }
		nodeController.disconnect();
        return engineList;
    }


	private Vector getNodeList() throws Exception
	{
	    NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(localhost);

		Vector nodeList = nodeController.getNodeList();
		nodeController.disconnect();
        return nodeList;
    }

	private Hashtable getNodeWithStatusTable(HttpServletRequest req) throws Exception
	{
		Hashtable nodeStatusTable = new Hashtable();

        int runningNumNode = 0;
        int notRunningNumNode = 0, warningNumNode = 0, fatalNumNode = 0;
        int unknownNumNode = 0;
        Vector runningList = getNodeList();
        // Nodes are taken from the stored configuration, not from the running list, so configured
        // but stopped nodes still appear.
        XMLTree systemTree = repository.getConfig(1, "JEUS System");
        Enumeration nodeEnum = systemTree.elements("node");
		while (nodeEnum.hasMoreElements())
		{
            XMLTree nodeTree = (XMLTree)(nodeEnum.nextElement());
            String nodeName = XMLUtil.getSubtreeValue(nodeTree, "name");
            // Configured nodes that the local controller does not list are marked OFF and counted
            // as not running. They are never contacted.
            if (!runningList.contains(nodeName)) {
            	nodeStatusTable.put(nodeName,StatusMonitorValue.OFF);
                notRunningNumNode++;
	            continue;
            }

            // status codes: 0 not running, 2 warning, 3 fatal, 5 unknown
            int nodeStatus = 0;
            try {
                nodeStatus = getStatusValueOfNode(req, nodeName);
            } catch (Exception e) {
                // If collecting container statuses throws, the node is reported as unknown (5) and
                // the other nodes are still processed.
                nodeStatus = 5;
            }
            
            nodeStatusTable.put(nodeName,String.valueOf(nodeStatus));
            if (nodeStatus == 2)   warningNumNode++;
            else if (nodeStatus == 3)     fatalNumNode++;
            else if (nodeStatus == 5) {unknownNumNode++;}
            else if (nodeStatus == 0) { notRunningNumNode++;}
            else runningNumNode++;
        }
        if (nodeStatusTable != null) {
            req.setAttribute("totalNumNode", String.valueOf(nodeStatusTable.size()));
            req.setAttribute("runningNumNode", String.valueOf(runningNumNode));
            req.setAttribute("warningNumNode", String.valueOf(warningNumNode));
            req.setAttribute("fatalNumNode", String.valueOf(fatalNumNode));
            req.setAttribute("notRunningNumNode", String.valueOf(notRunningNumNode));
            req.setAttribute("unknownNumNode", String.valueOf(unknownNumNode));
        }
		return nodeStatusTable;
	}


	    private int getStatusValueOfNode(HttpServletRequest req, String nodeName) throws Exception
    {
        int status = 0;
        
		Hashtable ecList = getEngineContainerWithStatusTable(req,nodeName);
        for (Enumeration ecListEnum = ecList.elements(); ecListEnum.hasMoreElements();) {
            Hashtable ecTable = (Hashtable)ecListEnum.nextElement();
            for(Enumeration ecKeys=ecTable.keys(); ecKeys.hasMoreElements(); ) {
                String ecName = (String)ecKeys.nextElement();
                StatusMonitorValue ecValue = (StatusMonitorValue)ecTable.get(ecName);
                // A node takes the highest status of any container in any of its groups. For
                // example, containers at 1, 3 and 2 give the node 3. A node with no containers
                // keeps 0.
                if (status < ecValue.getStatus())
                    status = ecValue.getStatus();
            }
        }
        return status;
    }

    private StatusMonitorValue getEngineContainerStatus(String nodeName, String ecName) throws Exception
    {
	    EngineContainerMonitor ecMonitor = new EngineContainerMonitor(nodeName, ecName,true);
        StatusMonitorValue smv = ecMonitor.getMonitorStatus();
        return smv;
    }


	private Hashtable getEngineContainerWithStatusTable(HttpServletRequest req, String nodeName) throws Exception
	{
		Hashtable engineContainerStatusTable = new Hashtable();

        Vector groupList = new Vector(); // of this node
        Vector myContainerList = new Vector(); 
   		NodeControllerStub nodeController = new NodeControllerStub();
        nodeController.connectTo(nodeName);

        // If either list cannot be read, it stays empty. Every configured container then gets
        // status 0, and no other groups are added.
        try {
	       groupList = nodeController.getGroupList();
           myContainerList = nodeController.getContainerList(nodeName);
        } catch (Exception e)
        {
        }
        XMLTree systemTree = repository.getConfig(1, "JEUS System");
        Enumeration nodeEnum = systemTree.elements("node");
        Hashtable myHashTable = new Hashtable();
		while (nodeEnum.hasMoreElements())
		{
            XMLTree nodeTree = (XMLTree)(nodeEnum.nextElement());
            String oneNode = XMLUtil.getSubtreeValue(nodeTree, "name"); 
            
            if (nodeName.equals(oneNode)) 
            {
                for(Enumeration ecEnum=nodeTree.elements("engine-container"); ecEnum.hasMoreElements(); ) {
                    
                    XMLTree containerTree = (XMLTree)ecEnum.nextElement();
                    String containerName = XMLUtil.getSubtreeValue(containerTree, "name");
                    // Configured names are prefixed with the node name so they can be compared
                    // with the controller's names. For example, node "n1" and container "ec" give
                    // "n1_ec".
                    containerName = oneNode + "_" + containerName; 
                    // A configured container that the controller does not report gets status 0 and
                    // is not monitored.
                    if (!myContainerList.contains(containerName)){
                        myHashTable.put(containerName,new StatusMonitorValue(0));
                        continue;
                    }

                    StatusMonitorValue smv = getEngineContainerStatus(nodeName, containerName);
                    myHashTable.put(containerName, smv);
                }
			}
        }
        // The result maps a group name to a table of container name to StatusMonitorValue. The
        // node's own containers are stored under the node name.
        engineContainerStatusTable.put(nodeName, myHashTable);
        
        Enumeration ge = groupList.elements();
        while(ge.hasMoreElements()) {
            String groupName =(String)ge.nextElement();
            // The node's own containers were already filled in from the configuration above.
            if ( groupName.equals(nodeName)) continue;

            //Get container of group except this one(my node)
            Vector otherContainerList = nodeController.getContainerList(groupName); 
            Hashtable otherTable = new Hashtable();
            Enumeration otherCEnum = otherContainerList.elements();
            while(otherCEnum.hasMoreElements()) {
                String containerName = (String)otherCEnum.nextElement();
                // Containers of the other groups are monitored through this node.
                StatusMonitorValue smv = getEngineContainerStatus(nodeName, containerName);
                otherTable.put(containerName, smv);
            }
            engineContainerStatusTable.put(groupName, otherTable);
            
        }
        nodeController.disconnect();
        
		return engineContainerStatusTable;
	}


    /**
     * True only when the string contains a non-whitespace character. Null, "" and blank strings
     * give false.
     */
    boolean checkValidString(String s)
	{
		if (s == null || s.trim().equals("")) return false;
		else return true;
	}
    
}
