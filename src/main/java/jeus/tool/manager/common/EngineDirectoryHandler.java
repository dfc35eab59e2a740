/*
 * Finds the engines configured for the local host in a system XML tree and writes a default main
 * configuration file for each engine whose directory under the config directory is absent.
 * fillVariousMapInfo drives the work in three steps. First, parseNodeEngineInfo walks the tree
 * into node-to-engine lists and node-to-backup links. Next, each backup node takes on its
 * primary's engines. Last, fillPhysicalDirectoryInfo records whether each of the local host's
 * engine directories exists. isThereNoDirectoryEngine and createMissedLocalDirectory read that
 * existence map, so it must be filled before either result means anything.
 */
package jeus.tool.manager.common;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.WIOToolException;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class EngineDirectoryHandler {
    public static final String NODE_CONFIG = "node";
    public static final String NODE_NAME = "name";
    
    public static final String ENGINE_CONTAINER = "engine-container";
    public static final String ENGINE_COMMAND = "engine-command";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    
    public static final String BACKUP_NODE = "backup-node";

    public EngineDirectoryHandler()
    {
    }
    
    /**
     * Fills the maps first, then returns true when at least one local engine was recorded without
     * a directory; with no local engines the map is empty and the answer is false.
     */
    public boolean isThereNoDirectoryEngine(XMLTree systemTree)
    {
        fillVariousMapInfo(systemTree);
        if (engineLocalDirectoryExistMap.contains(Boolean.FALSE))
            return true;
        return false;
    }
    
    public void handleEngineConfigDirectory(XMLTree systemTree) throws WIOToolException, JeusException, Exception
    {
        fillVariousMapInfo(systemTree);
        createMissedLocalDirectory();
    }

    /**
     * Relies on the existence map already filled by fillVariousMapInfo; on a new handler the map
     * is empty and nothing is written, and engines marked present are left alone.
     */
    public void createMissedLocalDirectory() throws JeusException, Exception
    {
        Enumeration engEnum = engineLocalDirectoryExistMap.keys();
        while(engEnum.hasMoreElements())
        {
            String engineName = (String)engEnum.nextElement();
            Boolean isExist = (Boolean)engineLocalDirectoryExistMap.get(engineName);
            if (isExist == Boolean.FALSE)
            {
                createDefaultEngineLocalDirectory(engineName);
            }
        }
    }
    
    /**
     * Derives the engine kind from the marker that parseNodeEngineInfo puts in the name, so
     * nodeA_servlet_web1 gives type 4 and a file under CONFIG_DIR/group/nodeA_servlet_web1. The
     * tests use > 0, so a marker at the very start of the name does not count. Names with the ws
     * marker or no known marker write nothing.
     */
    public void createDefaultEngineLocalDirectory(String engineName) throws JeusException, Exception
    {
        if (engineName == null) return;

        int type = -1;

        // engine types: 2 = ejb, 4 = servlet, 3 = jms, 1203 = jps
        if (engineName.indexOf("_ejb_") > 0)
        {
            type = 2;
        }
        else if (engineName.indexOf("_servlet_") > 0)
        {
            type = 4;
        }
        else if (engineName.indexOf("_jms_") > 0)
        {
            type = 3;
        }
        else if (engineName.indexOf("_ws_") > 0)
        {
        	// ws engines are recognised but get no default file; returning here keeps them away
        	// from the type check.
        	return;
        }        
        else if (engineName.indexOf("_jps_") > 0)
        {
            type = 1203;
        }

        if (type == -1) return;

        // The main file name comes from WIOParameters for this type and the group folder from the
        // engine name, giving CONFIG_DIR/group/engine/mainFile.
        String mainFileName = WIOParameters.getMainFileName(type);
        String groupName = DistributeHandler.getGroupName(engineName);

        String engineLocation = WIOParameters.CONFIG_DIR + WIOParameters.FS
            + groupName + WIOParameters.FS + engineName
            + WIOParameters.FS + mainFileName;
        if (engineLocation == null) return;
    
        // getDefaultTree returns null for a type it does not build, and then no file is written.
        XMLTree engineDefaultTree = getDefaultTree(type);
        if (engineDefaultTree == null) return;
        File saveFile = new File(engineLocation);
        XMLUtil xutil = new XMLUtil();
        xutil.saveWIO(engineDefaultTree, type, saveFile);
    }
    
    /**
     * Builds the minimal root for each engine kind. Only the web engine gets content: a context
     * group MyGroup with docbase webapps, holding listener http1 on port 8088 with an 8192 output
     * buffer and a thread pool of minimum 25. Any other type returns null.
     */
    public XMLTree getDefaultTree(int type)
    {
        final String DEFAULT_CTX_GROUP_NAME = "MyGroup";
        final String DEFAULT_CTX_GROUP_DOCBASE = "webapps";
        
        if (type == WIOParameters.CONTEXT_TYPE_EJB_ENGINE)
        {
            return new XMLTree("ejb-engine");
        }
        else if (type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE)
        {
            XMLTree webMainTree = new XMLTree("web-container");

            XMLTree ctxGroupTree = new XMLTree("context-group");
            XMLUtil.constructSubtree(ctxGroupTree, "group-name", DEFAULT_CTX_GROUP_NAME);
            XMLUtil.constructSubtree(ctxGroupTree, "group-docbase", DEFAULT_CTX_GROUP_DOCBASE);
        
            XMLTree wcTree = new XMLTree("webserver-connection");
            XMLTree listenerTree = new XMLTree("http-listener");
            XMLUtil.constructSubtree(listenerTree, "listener-id", "http1");
            XMLUtil.constructSubtree(listenerTree, "port", "8088");
            XMLUtil.constructSubtree(listenerTree, "output-buffer-size", "8192");

            XMLTree threadPoolTree = new XMLTree("thread-pool");
            XMLUtil.constructSubtree(threadPoolTree, "min", "25");
            listenerTree.addElement(threadPoolTree);
            
            wcTree.addElement(listenerTree);

            ctxGroupTree.addElement(wcTree);
            webMainTree.addElement(ctxGroupTree);
            
            return webMainTree;
        }
        else if (type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE)
        {
            return new XMLTree("jms-server");
        }
        else if (type == WIOParameters.CONTEXT_TYPE_JPS_ENGINE)
        {
            return new XMLTree("jps-main-config");
        }

        return null;
    }
    
    /**
     * Values are Vectors of full engine names such as nodeA_ejb_e1; after fillVariousMapInfo a
     * backup node's list also holds the engines of the nodes that name it as backup.
     */
    Hashtable nodeEngineMap = new Hashtable(); // <nodeName, Vector of EngineNames>
    Hashtable nodeBackupNodeMap = new Hashtable(); // <nodename, backup nodename>
    /**
     * Holds only the local host's engines, each mapped to whether its directory existed when
     * checked.
     */
    Hashtable engineLocalDirectoryExistMap = new Hashtable(); // <engineName, Boolean>
    
    public void fillVariousMapInfo(XMLTree systemTree)
    {
        parseNodeEngineInfo(systemTree, null);
        
        Enumeration nodes = nodeEngineMap.keys();
        
        // Each node that names a backup has its engines appended to the backup's list, creating
        // that list if needed. Example: node A with backup B and engine A_ejb_e1 gives B the entry
        // A_ejb_e1, so a host named B also checks and creates A's directories.
        while (nodes.hasMoreElements())
        {
            String nodeName = (String)nodes.nextElement();
            String backupNode = (String)nodeBackupNodeMap.get(nodeName);
            if (backupNode != null)
            {
                Vector nodeEngines = (Vector)nodeEngineMap.get(nodeName);
                if (nodeEngines == null)
                    continue;
                
                Vector backupNodeEngines = (Vector)nodeEngineMap.get(backupNode);
                
                if (backupNodeEngines == null)
                {
                    backupNodeEngines = new Vector();
                    nodeEngineMap.put(backupNode, backupNodeEngines);
                }
                
                backupNodeEngines.addAll(nodeEngines);
            }
        }
        
        fillPhysicalDirectoryInfo();
    }

    /**
     * The local host name must match a node name exactly as written in the tree. A lookup failure
     * is swallowed and leaves the empty name as the key.
     */
    public void fillPhysicalDirectoryInfo()
    {
        String localhostname = "";
        
        try
        {
            localhostname = JeusProperties.getLocalInetAddress().getHostName();
        }
        catch (Exception e)
        {
            
        }
        
        String FS = System.getProperty("file.separator");

        Vector localEngineList = (Vector)nodeEngineMap.get(localhostname);
        // the local host may not be configured as a node
        if (localEngineList == null) return;
        Enumeration enumeration = localEngineList.elements();
        
        while (enumeration.hasMoreElements())
        {
            String engineName = (String)enumeration.nextElement();
            String groupName = DistributeHandler.getGroupName(engineName);

            // Only the presence of the directory CONFIG_DIR/group/engine is tested; the main file
            // inside it is not checked.
            String possiblePath = WIOParameters.CONFIG_DIR + FS
                + groupName + FS + engineName;
            
            File pf = new File(possiblePath);
            if (pf.exists())
                engineLocalDirectoryExistMap.put(engineName, Boolean.TRUE);
            else
                engineLocalDirectoryExistMap.put(engineName, Boolean.FALSE);
        }
    }

    /**
     * Depth-first walk where nodeName is the enclosing node, or null at the top. A node element
     * sets that name for its subtree and records its backup, an engine-command adds
     * nodeName_type_name to that node's list, and any other element is descended with the same
     * name. Engine commands need a named node above them, because a Hashtable rejects a null key.
     * The children of an engine-command are not searched.
     */
    public void parseNodeEngineInfo(XMLTree infoTree, String nodeName)
    {
        Enumeration enumeration = infoTree.elements();
        
        while(enumeration.hasMoreElements())
        {
            XMLTree currentTree = (XMLTree)enumeration.nextElement();
            
            if (currentTree.getName() != null && 
                currentTree.getName().equals(NODE_CONFIG))
            {
                String foundNodeName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                String backupNodeName = XMLUtil.getSubtreeValue(currentTree, BACKUP_NODE);
                
                // A node without a name is skipped along with its contents, and its later siblings
                // are still scanned.
                if (foundNodeName == null) continue;
                if (backupNodeName != null)
                    nodeBackupNodeMap.put(foundNodeName, backupNodeName);
                parseNodeEngineInfo(currentTree, foundNodeName);
            }
            else if (currentTree.getName() != null &&
                     currentTree.getName().equals(ENGINE_COMMAND))
            {
                String type = XMLUtil.getSubtreeValue(currentTree, TYPE);
                String name = XMLUtil.getSubtreeValue(currentTree, NAME);
                
                // The list is created before the type is checked, so a node whose commands all
                // have unknown types still gets an empty entry.
                Vector engineList = (Vector)nodeEngineMap.get(nodeName);
                if (engineList == null)
                {
                    engineList = new Vector();
                    nodeEngineMap.put(nodeName, engineList);
                }
                
                if (type != null && type.equals("ejb"))
                {
                    String engineFullName = nodeName + "_ejb_" + name;
                    engineList.add(engineFullName);
                }
                else if (type != null && type.equals("servlet"))
                {
                    String engineFullName = nodeName + "_servlet_" + name;
                    engineList.add(engineFullName);
                }
                else if (type != null && type.equals("jms"))
                {
                    String engineFullName = nodeName + "_jms_" + name;
                    engineList.add(engineFullName);
                }
                else if (type != null && type.equals("ws"))
                {
                    String engineFullName = nodeName + "_ws_" + name;
                    engineList.add(engineFullName);
                }                
                else if (type != null && type.equals("jps"))
                {
                    String engineFullName = nodeName + "_jps_" + name;
                    engineList.add(engineFullName);
                }                
            }
            else
            {
                parseNodeEngineInfo(currentTree, nodeName);
            }
        }
    }
}
