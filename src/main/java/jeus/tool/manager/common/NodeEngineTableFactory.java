/*
 * Reads the system configuration tree from the admin repository and turns it into Swing tables of
 * nodes, engines and engine containers. Recursive walkers collect node names and fill per-node
 * sorted sets of composed names, node_type_name for engines and node_container for containers, in
 * hashtables held as fields. The enable-list methods refill those maps and then drop entries that
 * fail the status or authorization checks. The table builders wrap the result in a model and size
 * the columns from its first row. Because the maps are fields reused across calls, the table
 * builders refill them before reading.
 */
package jeus.tool.manager.common;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.MultiSelectTable;
import jeus.tool.manager.admindb.EngineContainerStatusDB;
import jeus.tool.manager.admindb.EngineStatusDB;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.xml.WIOWEBContainerConfigConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

/**
 * Holds state between calls. nodeSet only grows, while each node element parsed replaces that
 * node's entry in nodeEngineMap with a fresh empty set.
 */
public class NodeEngineTableFactory {
	// parsing values
	public String NODE_CONFIG = "node";
	public String NODE_NAME   = "name";
	public String BACKUP_NODE = "backup-node";
	public String ENGINE_CONTAINER = "engine-container";
	public String ENGINE_COMMAND = "engine-command";
	public String TYPE   = "type"; //EJB, JMS, Servlet, WS, JPS
	public String NAME   = "name";
	public String DATABASE      = "database";
	public String DATA_SOURCE   = "data-source";
	public String EXPORT_NAME   = "export-name";

	//security
	public String SECURITY_MANAGER_CONFIG = "security-manager";

	/**
	 * Every system tree read here comes from this instance; getGroupNamesFromServletEngine creates
	 * its own WIOAdminDB instead.
	 */
	WIOAdminDB repository = new WIOAdminDB();
	/**
	 * Node names gathered by the walkers. It is never cleared, so names from earlier reads stay in
	 * the set handed to the table model.
	 */
	TreeSet nodeSet  = new TreeSet(); //data set
	/**
	 * Maps a node name to a TreeSet of engine names such as n1_ejb_e1; the filters in
	 * getEnableEngineList remove entries from these same set objects.
	 */
	Hashtable nodeEngineMap = new Hashtable(); //row info
	/**
	 * Maps a node name to its backup-node value, present only when the node element has one.
	 */
	Hashtable nodeBackupMap = new Hashtable(); //backup node info
	/**
	 * Filled only for type 4 and never cleared, so a servlet engine's groups are read once and
	 * then reused.
	 */
	Hashtable ctxGroupMap = new Hashtable(); //context groups of each servlet engine
	/**
	 * Maps a node name to a TreeSet of container names built as node_container.
	 */
	Hashtable nodeEngineContainerMap = new Hashtable();
	/**
	 * Result of getEnableEngineList; its values are the same set objects held in nodeEngineMap.
	 */
	Hashtable enableEngineList = new Hashtable();
	Hashtable enableEngineContainerList = new Hashtable();
	/**
	 * Maps an engine key node_type_name to its owning container node_container; the container name
	 * forms the authorization resource.
	 */
	Hashtable ECAndEnginetable = new Hashtable();
	/**
	 * Each node name becomes a key mapped to TRUE, so duplicate names from the walk collapse into
	 * one entry; a failed or missing configuration yields a table over an empty map.
	 */
	public MultiSelectTable getNodeTable()
	{
		Vector nodeList = getNodeList();
		Hashtable mapTable = new Hashtable();
		
		if (nodeList == null)
		{
			return new MultiSelectTable(mapTable);
		}
		Enumeration e = nodeList.elements();
		while (e.hasMoreElements()) {
			String nodeName = (String)e.nextElement();
		    mapTable.put(nodeName, new Boolean(true));
		}
		return new MultiSelectTable(mapTable);
	}
	
	/**
	 * Keeps the context-group lookup on by passing onlyEngineList as false.
	 */
	public JTable getEngineTable (int type,boolean isRunnable)
	{
		return getEngineTable(type, isRunnable, false);
	}
	
	public Hashtable getNodeEngineMap ()
	{
		return nodeEngineMap;
	}
	
	public Hashtable getNodeEngineContainerMap ()
	{
		return nodeEngineContainerMap;
	}
	
	/**
	 * isRunnable selects the placeholder text and whether getEnableEngineContainerList also
	 * requires a running status. With no containers found, the result is a table with one header
	 * cell holding that text and no rows.
	 */
	public JTable getEngineContainerTable (boolean isRunnable)
	{
		String noenginetitle ="";
		if (isRunnable)
		{
			noenginetitle = "no running engine container info available";
		}else{
			noenginetitle =" no engine container info available";
		}
		// Filled here only to test for emptiness; getEnableEngineContainerList fills it again
		// before filtering.
		fillNodeEngContainerMap ();
		if ((nodeEngineContainerMap==null)||(nodeEngineContainerMap.isEmpty()))
		{
			Vector colName = new Vector();
			colName.add(noenginetitle);
			Vector data = new Vector();
			return new NodeEngineTable(data, colName);
			
		}
		enableEngineContainerList = getEnableEngineContainerList(isRunnable);
		
		EngineMapModel myModel = new EngineMapModel (nodeSet, enableEngineContainerList, 9);
		NodeEngineTable table = new NodeEngineTable(myModel);
		try
		{
			// Sizing errors are printed and ignored, so the table is still returned with default
			// widths.
			initColumnSizes(table, myModel);
		}catch (Exception e)
		{
			e.printStackTrace();		
		}
		return table;
	}

	/**
	 * Same flow as the container table. type selects engine kinds as generateTable applies it: 0
	 * takes all, 2 ejb, 3 jms, 4 servlet, 5 ws and 1203 jps. onlyEngineList skips the
	 * context-group lookup.
	 */
	public JTable getEngineTable (int type,boolean isRunnable, boolean onlyEngineList)
	{
		String noenginetitle ="";
		if (isRunnable)
		{
			noenginetitle = "no running engine info available";
		}else{
			noenginetitle =" no engine info available";
		}
		fillNodeEngineMap(type, onlyEngineList);
		
		if ((nodeEngineMap==null)||(nodeEngineMap.isEmpty()))
		{
			Vector colName = new Vector();
			colName.add(noenginetitle);
			Vector data = new Vector();
			return new NodeEngineTable(data, colName);
			
		}
		// This refills nodeEngineMap with onlyEngineList true and filters its sets in place, so
		// the model sees the same sets nodeEngineMap now holds.
		enableEngineList = getEnableEngineList(type, isRunnable);
		
		// ctxGroupMap is passed even when this call did not refill it, so it still carries entries
		// from earlier type 4 calls.
		EngineMapModel myModel = new EngineMapModel (nodeSet, enableEngineList, ctxGroupMap, type, onlyEngineList);
		NodeEngineTable table = new NodeEngineTable(myModel);
		try
		{
			initColumnSizes(table, myModel);
		}catch (Exception e)
		{
			e.printStackTrace();		
		}
		return table;
	}
	public JTable getGroupTable ()
	{
		return null;
	}
	
	/**
	 * Sets each column's preferred width to the wider of its rendered header and its rendered
	 * row-0 cell; later rows are not measured. Example: a 60 px header over a 90 px first cell
	 * gives 90.
	 */
	private void initColumnSizes (JTable table, EngineMapModel model)
	{
		TableColumn column = null;
		TableCellRenderer trend = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		Object[] nthObject = model.getObjectsAtRow(0);
		// With no first row there is no sample to measure, so every column keeps its default
		// width.
		if (nthObject ==null)
		{
			return;
		}
		for (int i=0;i<model.getColumnCount();i++)
		{
			column = table.getColumnModel().getColumn(i);
			trend = column.getHeaderRenderer();
			// Columns without their own header renderer are measured with the table header's
			// default renderer.
			if (trend == null)
			{
				JTableHeader thead = table.getTableHeader();
				trend = thead.getDefaultRenderer();
			}
			//get the width of the header
			comp =trend.getTableCellRendererComponent(null, column.getHeaderValue(),false, false,0,0);
			headerWidth = comp.getPreferredSize().width;
			//get the width of the table cell
			comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table, nthObject[i],false, false, 0, i);
			cellWidth = comp.getPreferredSize().width;
		
			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
		
		}
	}

	public void fillNodeEngContainerMap () 
	{
		XMLTree systemTree = null;
		// Any repository exception or a missing tree returns early and leaves the container map as
		// it was.
		try {
			systemTree = repository.getConfig(
					1, "JEUS System");
		} catch (Exception e) {
			return;
		}

		if (systemTree == null)
			return;
		// The walk starts with no current node; node elements supply one as they are met.
		generateEngineContainerTable(systemTree, nodeSet, nodeEngineContainerMap,
				null);
	}
	
	/**
	 * Rebuilds the engine sets from the system tree. For type 4 without onlyEngineList it then
	 * loads context groups, and last it copies each node's engines into its backup node's set.
	 */
	public void fillNodeEngineMap (int type, boolean onlyEngineList)
	{
		XMLTree systemTree = null;
		try {
			systemTree = repository.getConfig(
					1, "JEUS System");
		} catch (Exception e) {
			return;
		}

		if (systemTree == null)
			return;
		generateTable(systemTree, nodeSet, nodeEngineMap, nodeBackupMap, type,
				null);
		if (!onlyEngineList)
		{
			if (type == 4)
			{
				generateContextGroupMap (nodeEngineMap, ctxGroupMap, type);
			}
		}
		// engines of a node are also listed under its backup node
		Enumeration nodeKeys = nodeEngineMap.keys();
		// Example: node A with backup-node B and engine A_ejb_x ends with A_ejb_x in both A's and
		// B's sets. Sets are merged in Hashtable order, so in a chain A to B to C, C gets A's
		// engines only if A is visited before B.
		while (nodeKeys.hasMoreElements())
		{
			String nodeName = (String) nodeKeys.nextElement();
			String backupNodeName = (String) nodeBackupMap.get(nodeName);
			if (backupNodeName != null)
			{
				TreeSet backupNodeEngines = (TreeSet) nodeEngineMap
						.get(backupNodeName);
				TreeSet nodeEngines = (TreeSet) nodeEngineMap.get(nodeName);
				// A backup name that has no node entry of its own is ignored.
				if (backupNodeEngines != null)
					backupNodeEngines.addAll(nodeEngines);
			}
		}
	}
	// the input is the nodeEngineMap, the result is the ctxGroupMap whose
	// key is *_servlet_* and the value  is the TreeSet of the contextGroup names
	public void generateContextGroupMap (Hashtable nodeEngineMap, Hashtable ctxGroupMap, int type)
	{
		// Only engine names containing _servlet_ are looked up, and a set already in ctxGroupMap
		// is reused rather than read again; the type argument is not consulted.
		Enumeration nodeEnum = nodeEngineMap.keys();
		while (nodeEnum.hasMoreElements())
		{
			String nodeName = (String)nodeEnum.nextElement();
			TreeSet engineList = (TreeSet)nodeEngineMap.get(nodeName);
			if (engineList == null)
			{
				continue;
			}
			Iterator itr = engineList.iterator();
			while (itr.hasNext())
			{
				String engineName = (String)itr.next();
				if (engineName.indexOf("_servlet_") == -1)
				{
					continue;
				}
				TreeSet groupList = (TreeSet)ctxGroupMap.get(engineName);
				if (groupList == null)
				{
					groupList = getGroupNamesFromServletEngine (nodeName, engineName);
					// A failed lookup stores nothing, so that engine is tried again on the next
					// call.
					if (groupList == null)
					{
						continue;
					}
					ctxGroupMap.put(engineName, groupList);
				}
			}
		}
	}
	public TreeSet getGroupNamesFromServletEngine (String node, String engineName)
	{
		WIOAdminDB adminDB = new WIOAdminDB ();
		// Reads the engine's configuration on the given node and extracts its context-group names;
		// any exception is printed and null is returned.
		try
		{
			XMLTree myConfig = adminDB.getConfig(node, 4, engineName);
			return WIOWEBContainerConfigConverter.getContextGroupList (myConfig);
		}catch (JeusException je)
		{
			je.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public void generateEngineContainerTable(
			XMLTree oneTree,
			TreeSet nodeSet, 
			Hashtable nodeEngineContainerMap,
			String nodeName)
	{
        // Walks the tree depth first. nodeName carries the latest node element down into children
        // and across later siblings at the same level, so each engine-container is filed under the
        // node that encloses or precedes it.
        if (oneTree == null) {
            return;
        }

        Enumeration enumeration = oneTree.elements();
        while (enumeration.hasMoreElements()) {
            XMLTree currentTree = (XMLTree) enumeration.nextElement();

            // if the tree is "node" tree
            if (currentTree.getName() != null
                    && currentTree.getName().equals(NODE_CONFIG)) {
                nodeName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                String backupNodeName = XMLUtil.getSubtreeValue(currentTree,
                        BACKUP_NODE);
                nodeSet.add(nodeName);
                nodeEngineMap.put(nodeName, new TreeSet());
                if (backupNodeName != null)
                	nodeBackupMap.put(nodeName, backupNodeName);
            }

            // if the tree is "engine-container" tree
            if (currentTree.getName() != null
                    && currentTree.getName().equals(ENGINE_CONTAINER)) {
                String name = XMLUtil.getSubtreeValue(currentTree, NAME);
                // A container met before any node element ends only this level of the walk; the
                // enclosing levels keep looping.
                if (nodeName == null) {
                    System.out
                            .println("something is wrong...: node name cannot be null");
                    return;
                }
                TreeSet engContainerList = (TreeSet) nodeEngineContainerMap
                        .get(nodeName);
                if (engContainerList == null) {
                    engContainerList = new TreeSet();
                    nodeEngineContainerMap.put(nodeName, engContainerList);
                }

                // Example: container c1 inside node n1 is stored as n1_c1.
                String engineContainerRealName = "";
	            	engineContainerRealName= nodeName + "_" + name ;                                                   
               
                engContainerList.add(engineContainerRealName);
            } 

            // Recursion descends into every child, including node elements, so containers nested
            // at any depth are found.
            if (currentTree != null)
            	generateEngineContainerTable(currentTree, nodeSet, nodeEngineContainerMap, nodeName);
        }
    }
	
	public void generateTable(XMLTree oneTree,
            TreeSet nodeSet, 
            Hashtable nodeEngineMap, Hashtable nodeBackupMap,
            int type, 
            String nodeName)
    {
    	//this function is implemented using recursive method
        if (oneTree == null) {
            return;
        }

        Enumeration enumeration = oneTree.elements();
        while (enumeration.hasMoreElements()) {
            XMLTree currentTree = (XMLTree) enumeration.nextElement();

            // if the tree is "node" tree
            if (currentTree.getName() != null
                    && currentTree.getName().equals(NODE_CONFIG)) {
                nodeName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                String backupNodeName = XMLUtil.getSubtreeValue(currentTree,
                        BACKUP_NODE);
                nodeSet.add(nodeName);
                // Replacing the set drops engines from any previous pass before this walk adds
                // them again.
                nodeEngineMap.put(nodeName, new TreeSet());
                if (backupNodeName != null)
                	nodeBackupMap.put(nodeName, backupNodeName);
            }

            // if the tree is "engine" tree
            if (currentTree.getName() != null
                    && currentTree.getName().equals(ENGINE_COMMAND)) {
                String engineType = XMLUtil.getSubtreeValue(currentTree, TYPE);
                String name = XMLUtil.getSubtreeValue(currentTree, NAME);
				// for ejb, servlet, jms, ws, jps
                if (nodeName == null) {
                    System.out
                            .println("something is wrong...: node name cannot be null");
                    return;
                }
                // Each kind is kept when type is 0 or that kind's own code; an engine with a
                // missing or unlisted type is skipped. Example: type 4 on node n1 with servlet
                // engine w1 adds n1_servlet_w1.
                if (engineType != null && engineType.equals("ejb")) {
					if (type == 0
					|| type == 2) {
						TreeSet engineList = (TreeSet) nodeEngineMap
								.get(nodeName);
						if (engineList == null) {
							engineList = new TreeSet();
							nodeEngineMap.put(nodeName, engineList);
						}

						String engineRealName = nodeName + "_" + "ejb" + "_" + name;
						engineList.add(engineRealName);
					}
				}
				else if(engineType != null && engineType.equals("servlet"))
				{
					if (type == 0
					|| type == 4)
					{	
						TreeSet engineList = (TreeSet)nodeEngineMap.get(nodeName);
						if (engineList == null)
						{
							engineList = new TreeSet();
							nodeEngineMap.put(nodeName, engineList);
						}
						String engineRealName = nodeName+"_"+"servlet"+"_"+name;
						engineList.add(engineRealName);
					}
				} else if (engineType != null && engineType.equals("jms")) {
					if(type == 0
					|| type == 3)
					{
						TreeSet engineList = (TreeSet) nodeEngineMap
								.get(nodeName);
						if (engineList == null) {
							engineList = new TreeSet();
							nodeEngineMap.put(nodeName, engineList);
						}

						String engineRealName = nodeName + "_" + "jms" + "_" + name;
						engineList.add(engineRealName);
					}
				} else if (engineType != null && engineType.equals("ws")) {
					if(type == 0
					|| type == 5)
					{
						TreeSet engineList = (TreeSet) nodeEngineMap
								.get(nodeName);
						if (engineList == null) {
							engineList = new TreeSet();
							nodeEngineMap.put(nodeName, engineList);
						}

						String engineRealName = nodeName + "_" + "ws" + "_" + name;
						engineList.add(engineRealName);
					}
				}else if (engineType != null && engineType.equals("jps")) {
					if(type == 0
					|| type == 1203)
					{
						TreeSet engineList = (TreeSet) nodeEngineMap	.get(nodeName);
						if (engineList == null) {
							engineList = new TreeSet();
							nodeEngineMap.put(nodeName, engineList);
						}
						String engineRealName = nodeName + "_" + "jps" + "_" + name;
						engineList.add(engineRealName);
					}
				} 	
            }

            if (currentTree != null)
                generateTable(currentTree, nodeSet, nodeEngineMap, nodeBackupMap, type, nodeName);
        }
    }
    
    public Vector getNodeList () {
		XMLTree systemTree = null;
		// Only a JeusException is shown to the user. Other exceptions and a missing tree return
		// null silently, which getNodeTable treats as no nodes.
		try {
			systemTree = repository.getConfig(
					1, "JEUS System");
		} catch (JeusException je) {
			String msg = ErrorMsgManager.getLocalizedString(je);
			AnyMessageShowDialog.showException(msg, je);
			return null;
		} catch (Exception e) {
			return null;
		}
		if (systemTree == null)
			return null;
		Vector nodeList = new Vector();
		generateNodeList (systemTree, nodeList);
		return nodeList;
    }
    public void generateNodeList (XMLTree oneTree, Vector nodeList)
    {
    // Collects node names at any depth in document order; duplicates are kept here, unlike in
    // nodeSet.
    if (oneTree == null) {
    return;
    }

    Enumeration enumeration = oneTree.elements();
    while (enumeration.hasMoreElements()) {
    XMLTree currentTree = (XMLTree) enumeration.nextElement();

    // if the tree is "node" tree
    if (currentTree.getName() != null
    && currentTree.getName().equals(NODE_CONFIG)) {
    String nodeName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
    nodeList.add(nodeName);
    }

    if (currentTree != null)
    generateNodeList (currentTree, nodeList);
    }
    }

    /* for web and EJB types, keep only the engines that are permitted (and running, if isRunnable) */
    public Hashtable getEnableEngineList (int type, boolean isRunnable)
    {	
    	// Refills with onlyEngineList true so no context groups are fetched, then rebuilds the
    	// engine-to-container table used to form resource names.
    	fillNodeEngineMap (type, true);
    	generateECAndtEngineTable();
    	
    	
    	// Cleared rather than replaced, so a caller holding the table returned earlier sees it
    	// change.
    	enableEngineList.clear();
    	if (isRunnable)
    	{
    		Enumeration engineEnum = nodeEngineMap.elements();
        	Enumeration keyEnum = nodeEngineMap.keys();
    		while (engineEnum.hasMoreElements())
			{
				TreeSet engineMap = (TreeSet)engineEnum.nextElement();
				String nodeName = (String)keyEnum.nextElement();
				if (engineMap == null)
				{
				continue;
				}
				// The clone is iterated so entries can be removed from the original set without
				// disturbing the loop.
				TreeSet engineMapClone = (TreeSet)engineMap.clone();
				Iterator itr = engineMapClone.iterator();
				while (itr.hasNext())
				{
					String engineName = (String)itr.next()	;
					// Types other than 4 and 2 keep every engine. For those two, running mode
					// needs a true EngineStatusDB status plus authorization on jeusadmin. joined
					// with the owning container. Example: n1_servlet_w1 in container n1_c1 is
					// checked as jeusadmin.n1_c1.
					if ((type!=4 && type!=2)
						||((EngineStatusDB.getStatus(engineName)) && (JeusSecurityManager.authorize(new Resource(
							1, "admin", "jeusadmin." + ECAndEnginetable.get(engineName))))))
					{
					}else
					{
						engineMap.remove(engineName);
					}// end if
				}// end while
			// The stored value is the filtered set that nodeEngineMap also holds.
			enableEngineList.put(nodeName, engineMap);
			}// end while
    	}else{
    		Enumeration engineEnum = nodeEngineMap.elements();
        	Enumeration keyEnum = nodeEngineMap.keys();
    		while (engineEnum.hasMoreElements())
			{
				TreeSet engineMap = (TreeSet)engineEnum.nextElement();
				String nodeName = (String)keyEnum.nextElement();
				if (engineMap == null)
				{
				continue;
				}
				TreeSet engineMapClone = (TreeSet)engineMap.clone();
				Iterator itr = engineMapClone.iterator();
				while (itr.hasNext())
				{
					String engineName = (String)itr.next();
					// Same rule as the running branch, without the status check.
					if ((type!=4 && type!=2)
					||JeusSecurityManager.authorize(new Resource(
											1, "admin", "jeusadmin." + ECAndEnginetable.get(engineName))))
					{
					}else
					{
						engineMap.remove(engineName);
					}// end if
				}// end while
			enableEngineList.put(nodeName, engineMap);
			}// end while
    	}//end if isRunnable
   		
    	
    	return enableEngineList;
    }
    
    public int numOfEnalbleEngine (int type, boolean isRunnable) {

		// Sums the filtered set sizes over all nodes; as a side effect it refills and refilters
		// the shared maps.
		int count = 0;
		Hashtable list = getEnableEngineList(type, isRunnable);
		Enumeration enumeration = list.elements();
		while (enumeration.hasMoreElements()) {
			TreeSet engines = (TreeSet) enumeration.nextElement();
			count += engines.size();
		}
		return count;
	}
    
    
    public Hashtable getEnableEngineContainerList (boolean isRunnable)
    {	
    	// Containers are checked against their own node_container name, with no type filter.
    	fillNodeEngContainerMap ();
    	
    	enableEngineContainerList.clear();
    	if (isRunnable)
    	{
    		Enumeration engineEnum = nodeEngineContainerMap.elements();
        	Enumeration keyEnum = nodeEngineContainerMap.keys();
    		while (engineEnum.hasMoreElements())
			{
				TreeSet engineMap = (TreeSet)engineEnum.nextElement();
				String nodeName = (String)keyEnum.nextElement();
				if (engineMap == null)
				{
				continue;
				}
				TreeSet engineMapClone = (TreeSet)engineMap.clone();
				Iterator itr = engineMapClone.iterator();
				while (itr.hasNext())
				{
					String engineName = (String)itr.next()	;
					// keep only running containers the user is permitted to administer
						if( (EngineContainerStatusDB.getStatus(engineName))&&(JeusSecurityManager.authorize(new Resource(1, "admin",
                                 "jeusadmin." + engineName))))
					{
					}else
					{
						engineMap.remove(engineName);
						itr = engineMap.iterator();
					}// end if
				}// end while
			enableEngineContainerList.put(nodeName, engineMap);
			}// end while
    	}else{
    		Enumeration engineEnum = nodeEngineContainerMap.elements();
        	Enumeration keyEnum = nodeEngineContainerMap.keys();
    		while (engineEnum.hasMoreElements())
			{
				TreeSet engineMap = (TreeSet)engineEnum.nextElement();
				String nodeName = (String)keyEnum.nextElement();
				if (engineMap == null)
				{
				continue;
				}
				TreeSet engineMapClone = (TreeSet)engineMap.clone();
				Iterator itr = engineMapClone.iterator();
				while (itr.hasNext())
				{
					String engineName = (String)itr.next();
					if (JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin." + engineName)))
					{
					}else
					{
						engineMap.remove(engineName);						
						itr = engineMap.iterator();
					}// end if
				}// end while
			enableEngineContainerList.put(nodeName, engineMap);
			}// end while
    	}//end if isRunnable
   		
    	
    	return enableEngineContainerList;
    }
    
	public int numOfEnalbleEngineContainer (boolean isRunnable) {

		// Counts the containers left after getEnableEngineContainerList, which also refreshes the
		// shared container maps.
		int count = 0;
		Hashtable list = getEnableEngineContainerList(isRunnable);
		Enumeration enumeration = list.elements();
		while (enumeration.hasMoreElements()) {
			TreeSet engines = (TreeSet) enumeration.nextElement();
			count += engines.size();
		}
		return count;
	}
    
    // generate Hashtable: key (node_name + "_" + engine type + "_" + engine name)
    //                     value (node_name + "_" + engine_container_name)
    public void generateECAndtEngineTable()
    {
    	// Unlike the recursive walkers, this reads only the fixed path root, node,
    	// engine-container, engine-command, so engines placed elsewhere get no entry. Entries are
    	// added but never removed, so engines dropped from the configuration keep their old
    	// mapping.
    	XMLTree xmlTree = null;
    	try{
    		xmlTree = repository.getConfig(1,"JEUS System");
    	}catch (JeusException e)
    	{
    		e.printStackTrace();
    	}
    	// A JeusException leaves the tree null, so the method ends with the table unchanged.
    	if (xmlTree == null)
    		return;
    	Enumeration rootEnum = xmlTree.elements();
    	while (rootEnum.hasMoreElements())
    	{
    		XMLTree nodeTree = (XMLTree) rootEnum.nextElement();
    		if ( (nodeTree.getName()!=null)&&(nodeTree.getName().equals(NODE_CONFIG)))
    		{
    			String nodeName = XMLUtil.getSubtreeValue(nodeTree, NAME);
    			    			
    			Enumeration nodeChildren = nodeTree.elements();
    			while (nodeChildren.hasMoreElements())
    			{
    				XMLTree ECTree = (XMLTree)nodeChildren.nextElement();
    				if ( (ECTree.getName()!=null)&&(ECTree.getName().equals(ENGINE_CONTAINER)))
    				{
    					String containerName = XMLUtil.getSubtreeValue(ECTree, NAME);
    					
    					Enumeration containerChildren = ECTree.elements();
    					while (containerChildren.hasMoreElements())
    					{
    						XMLTree engineTree = (XMLTree)containerChildren.nextElement();
    						if ( (engineTree.getName()!=null)&&(engineTree.getName().equals(ENGINE_COMMAND)))
    						{
    							String engineName = XMLUtil.getSubtreeValue(engineTree, NAME);
    							String engineType = XMLUtil.getSubtreeValue(engineTree, TYPE);	
    							// Example: node n1, container c1 and servlet engine w1 give
    							// n1_servlet_w1 mapped to n1_c1, the same key form generateTable
    							// builds.
    							ECAndEnginetable.put(nodeName+"_"+engineType+"_"+engineName, nodeName+"_"+containerName);    							
    						}
    					}
    				}
    					
    			}
    		}
    	}
    }
}
