/*
 * Represents one node in the monitor tree. Construction connects to the node controller, reads its
 * engine groups, records the node's engine list in EngineStatusDB, closes the connection, and then
 * builds child EngineGroupMonitor objects. generateXMLTree reconnects on each call and walks
 * group, container and engine. It takes each engine's status and memory from monitors obtained
 * through WIOMonitorManager, and sums container memory into node totals. isWorking, fixed during
 * construction, gates both tree building and XML output.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.EngineStatusDB;

public class NodeMonitor implements AdminMonitor
{
        /**
         * Node monitor type, also returned by getType and placed in the HowToGet from getHowToGet.
         */
        int type = 8;
        String name;
         /**
          * Stays false until the controller reports the node working, and is reset to false on a
          * JeusServerException.
          */
         boolean isWorking = false;


        /**
         * Group names read from the controller; stays null when the node is not working or the
         * connection fails, which both tree builders and generateXMLTree check.
         */
        Vector groupList;

        Hashtable groupContainerMap;

        Hashtable containerEngineMap;

        /**
         * Filled by makeMonitorTree or makeDynamicMonitorTree and exposed through elements().
         */
        Vector childMonitors = new Vector();
		  String machineName;
		String GROUP_NAME;
	

        /**
         * Connects with WIOParameters.NODE_CONNECT_TIMEOUT. The connection is closed before
         * makeMonitorTree runs, so the children are built after it is released.
         */
        public NodeMonitor (String name)
        {
                this.name = name;
                groupContainerMap = new Hashtable();
                containerEngineMap = new Hashtable();

                NodeControllerStub nodeController = null;
                try{

			nodeController = new NodeControllerStub();

			nodeController.connectTo(name, WIOParameters.NODE_CONNECT_TIMEOUT);
                        isWorking   = nodeController.isWorking();      

                        // For a node that is not working, returns with groupList still null and no
                        // child monitors.
                        if(!isWorking) {
                                nodeController.disconnect();
                                return;
                        }

                        groupList = nodeController.getGroupList();

			Vector workingEngList = nodeController.getAllEngineList();

			// A null engine list leaves EngineStatusDB untouched for this node.
			if(workingEngList != null) EngineStatusDB.setStatusPerNode(name, workingEngList);

			nodeController.disconnect();

                        makeMonitorTree();

                }catch(JeusServerException e){
                        // Any stub already created is disconnected, and errors from disconnect are
                        // swallowed, so the constructor still completes with a non-working
                        // monitor.
                        isWorking = false;
                        if(nodeController != null) {
                                try { nodeController.disconnect(); } catch(Exception de) { }
                        }
                }

		
        }

	/**
	 * Connects with connectTo(name), without the timeout argument, and builds children through
	 * makeDynamicMonitorTree.
	 */
	public NodeMonitor(String name, boolean dynamic)
        {
		this.name = name;
		groupContainerMap = new Hashtable();
		containerEngineMap = new Hashtable();

                try{

			NodeControllerStub nodeController = new NodeControllerStub();

			nodeController.connectTo(name);
                        isWorking   = nodeController.isWorking();      

 		        if(!isWorking)
 		        {
 		                nodeController.disconnect();
 		                return;
 		        }

                        groupList = nodeController.getGroupList();

			Vector workingEngList = nodeController.getAllEngineList();

			if(workingEngList != null) EngineStatusDB.setStatusPerNode(name, workingEngList);

			nodeController.disconnect();

			makeDynamicMonitorTree(); 

                }catch(JeusServerException e){
                        // On failure only isWorking is reset; no disconnect is attempted on this
                        // path.
                        isWorking = false;
                }
        }


        public boolean isWorking (){ return isWorking; }

        public int getType () { return type; }

        public String getName () { return name; }

        public Enumeration elements() { return childMonitors.elements(); } 

        public HowToGet getHowToGet ()
        {
                return new HowToGet (8, name, type, null);
        }

	/**
	 * Unlike makeMonitorTree, adds a child for every group entry, including a null name or one
	 * equal to the node name, and passes dynamic=true to each EngineGroupMonitor.
	 */
	public void makeDynamicMonitorTree()
        {
		if(!isWorking) return;

		String groupName;

                if( groupList==null || groupList.size() == 0 )
                    return;
                else
                {
                        for(int i=0; i<groupList.size(); i++)
                        {
                                groupName = (String)groupList.get(i);
				boolean dynamic = true;

				EngineGroupMonitor engGroupMonitor = new EngineGroupMonitor(groupName, name, dynamic);
				childMonitors.add(engGroupMonitor);
                        }
                }
        }


         /**
          * Skips null group names and any group named like the node itself; for node "n1" with
          * groups ["n1", "g1"] only "g1" gets a child.
          */
         public void makeMonitorTree()
         {
		 if(!isWorking) return;
                 String groupName;

                 if( groupList==null || groupList.size() == 0 )
                     return;
                 else
                 {
                         for(int i=0; i<groupList.size(); i++)
                         {
                                 groupName = (String)groupList.get(i);

				if(groupName != null && !groupName.equals(name)) {
					EngineGroupMonitor engGroupMonitor = new EngineGroupMonitor(groupName, name);
                                	childMonitors.add(engGroupMonitor);
				}
                         }
                 }
         }

	 public Object getMonitorObject () { return generateXMLTree(); }

        /**
         * Produces the tree only when the requested type equals WIOParameters.CONTEXT_TYPE_NODE;
         * any other type yields null.
         */
        public Object getMonitorObject (HowToGet thisway) {
                if(thisway.getMyType() == WIOParameters.CONTEXT_TYPE_NODE)
                        return generateXMLTree();
                return null;
        }

	 /**
	  * Result is a "node-monitor" root holding a status, one "engine-info" per engine listed under
	  * each container, and then node-wide total-memory and use-memory sums.
	  */
	 public XMLTree generateXMLTree()
         {
		int useMemSum = 0;
		int totalMemSum = 0;

                XMLTree nodeTree = new XMLTree("node-monitor");
                XMLTree statusTree = new XMLTree("status");
                nodeTree.addElement(statusTree); 

                // The OFF result is returned without memory totals.
                if( groupList==null || !isWorking())
                {
                        statusTree.setValue("OFF");
                        return nodeTree;
                }

                statusTree.setValue("ON");

                WIOMonitorManager monitorManager = new WIOMonitorManager();

                NodeControllerStub nodeController = null;
                try
                {
			nodeController = new NodeControllerStub();

                        // One connection serves the whole walk and is closed at the end or in the
                        // catch block.
                        nodeController.connectTo(name);

                        Enumeration groupEnum = groupList.elements();

                        while(groupEnum.hasMoreElements())
                        {
                                String groupName = (String)groupEnum.nextElement();
                                Vector containerList = nodeController.getContainerList(groupName);
                                // A group whose container list is null is skipped entirely.
                                if(containerList == null) continue;

                                Enumeration containerEnum = containerList.elements();
                                while(containerEnum.hasMoreElements())
                                {
                                        String containerName = (String)containerEnum.nextElement();
					// The container's own monitor (type 9) supplies the memory figures that feed
					// the node totals.
					AdminMonitor containerMonitor = (AdminMonitor)monitorManager.getMonitor(9, containerName);
					int totalMemNum = 0;
					int useMemNum = 0;
					XMLTree containerMonitorTree = (containerMonitor == null) ? null : (XMLTree)containerMonitor.getMonitorObject();
					if(containerMonitorTree != null) {
						String totalMem = XMLUtil.getSubtreeValue(containerMonitorTree, "total-memory");
						if(totalMem == null) totalMem = "not avail";

					        String useMem = XMLUtil.getSubtreeValue(containerMonitorTree,"use-memory");
						if(useMem == null) useMem = "not avail";

						// If either value does not parse as an int, including the "not avail"
						// placeholder, both become 0; for example total "512" with use "x" adds
						// nothing to either sum.
						try {
							totalMemNum = Integer.parseInt(totalMem);
							useMemNum = Integer.parseInt(useMem);
						} catch (NumberFormatException ne) {
							totalMemNum = 0;
							useMemNum = 0;
						}
					}

					// Sums are added before the engine list is fetched, so a container whose
					// engine list is null still counts toward the totals.
					totalMemSum += totalMemNum;
					useMemSum += useMemNum;
                                        Vector engineList = nodeController.getEngineList(containerName);

                                        if(engineList == null) continue;

                                        Enumeration engineEnum = engineList.elements();
                                        while(engineEnum.hasMoreElements())
                                        {
						XMLTree engineInfoTree = new XMLTree("engine-info");
                                                String engineName = (String)engineEnum.nextElement();

						XMLUtil.constructSubtree(engineInfoTree, "engine-name", engineName);
						XMLUtil.constructSubtree(engineInfoTree, "group-name", groupName);
						XMLUtil.constructSubtree(engineInfoTree, "container-name", containerName);


						// engine kind is taken from the engine name
						int monitorType  = -1;

						// Checks run in order and a later match overwrites an earlier one, so
						// "a_ejb_b_ws_c" ends as 5. Because indexOf must be > 0, a marker at
						// position 0 does not count, and a name with no marker keeps -1.
						if(engineName.indexOf("_ejb_") > 0) monitorType = 2 ;
        					if(engineName.indexOf("_jms_") > 0) monitorType = 3 ;
        					if(engineName.indexOf("_servlet_") > 0) monitorType = 4 ;
						if(engineName.indexOf("_ws_") > 0) monitorType = 5 ;

                                                AdminMonitor monitor = (AdminMonitor)monitorManager.getMonitor(monitorType, engineName);

						// A missing monitor, or a null tree below, yields an engine-info whose
						// status and memory fields all read "not avail".
						if(monitor == null) {
						 	// Some engine shutdown
							XMLUtil.constructSubtree(engineInfoTree, "status", "not avail");
							XMLUtil.constructSubtree(engineInfoTree, "total-memory", "not avail");
							XMLUtil.constructSubtree(engineInfoTree, "use-memory", "not avail");
							nodeTree.addElement(engineInfoTree);
							continue;
						}

						XMLTree monitorTree = (XMLTree)monitor.getMonitorObject();
						if(monitorTree == null) {
						 	// Some engine shutdown
							XMLUtil.constructSubtree(engineInfoTree, "status", "not avail");
							XMLUtil.constructSubtree(engineInfoTree, "total-memory", "not avail");
							XMLUtil.constructSubtree(engineInfoTree, "use-memory", "not avail");
							nodeTree.addElement(engineInfoTree);
							continue;
						}

						String status = XMLUtil.getSubtreeValue(monitorTree, "status");
						if(status == null) status = "not avail";

    					        String totalMem = XMLUtil.getSubtreeValue(monitorTree, "total-memory");
						// Missing memory values read "no info" for type 5 engines and "not avail"
						// for all others.
						if(totalMem == null) {
							if(monitorType == 5) {
								totalMem = "no info";
							} else {
								totalMem = "not avail";
							}
						}

					        String useMem = XMLUtil.getSubtreeValue(monitorTree,"use-memory");
						if(useMem == null) {
							if(monitorType == 5) {
								useMem = "no info";
							} else {
								useMem = "not avail";
							}
						}

	
						XMLUtil.constructSubtree(engineInfoTree, "status", status);
						XMLUtil.constructSubtree(engineInfoTree, "total-memory", totalMem);
						XMLUtil.constructSubtree(engineInfoTree, "use-memory", useMem);

						nodeTree.addElement(engineInfoTree);
                                        }
                                }
                        }
	
			nodeController.disconnect();

                }catch(Exception e){
                        // Any exception stops the walk, but the partial tree is still returned,
                        // with totals summed up to that point.
                        e.printStackTrace();
                        if(nodeController != null) {
                                try { nodeController.disconnect(); } catch(Exception de) { }
                        }
			XMLUtil.constructSubtree(nodeTree, "total-memory", String.valueOf(totalMemSum));
			XMLUtil.constructSubtree(nodeTree, "use-memory", String.valueOf(useMemSum));
                        return nodeTree;
                }

		XMLUtil.constructSubtree(nodeTree, "total-memory", String.valueOf(totalMemSum));
		XMLUtil.constructSubtree(nodeTree, "use-memory", String.valueOf(useMemSum));
                return nodeTree;
        }

	 public String getMachineName() { return machineName; }

         public void setMachineName( String val ) { machineName = val; }

         public void setGroupName(String val) { GROUP_NAME = val; }

         public String getGroupName() { return GROUP_NAME; }

	/**
	 * Static check that opens its own connection with the timeout and reports false on any
	 * JeusServerException, independent of any monitor instance.
	 */
	public static boolean getTheStatusOfNode(String nodeName)
        {
		boolean nodeStatus = false;

                        try{
                        NodeControllerStub nodeController = new NodeControllerStub();
                        nodeController.connectTo(nodeName, WIOParameters.NODE_CONNECT_TIMEOUT);
                        nodeStatus = nodeController.isWorking();
             		nodeController.disconnect();

                        }catch(JeusServerException e){
                                nodeStatus = false;
                        }

		return nodeStatus;
	}
}
