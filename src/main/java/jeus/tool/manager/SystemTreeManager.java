/*
 * Builds the administration tree of nodes, engine groups, engine containers and engines from the
 * "JEUS System" configuration read through the admin repository, attaches monitors and booted
 * state to it, and turns trees into a nested text form for clients. The rebuild paths
 * (drawSystemTree, constructOnlyBasicTree) replace the root's children, fill two per-instance
 * tables of booted and configured node names, put engine-container monitors into the static
 * ecList, and finally add running nodes missing from configuration as dynamic nodes. The EAR views
 * read either the configured application list or the monitors held in ecList, so getEARContentNode
 * reports only containers that were put there before it runs. fillTreeContent is the single
 * serializer: a node's content, then its children wrapped in "(<[" and "]>)" and separated by
 * commas.
 */
package jeus.tool.manager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Group;
import jeus.security.acl.Resource;
import jeus.security.acl.Role;
import jeus.security.acl.User;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.EngineContainerMonitor;
import jeus.tool.admin.config.EARConfig;
import jeus.tool.admin.config.SubModuleConfig;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.deployment.ApplicationDeployManager;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.tool.manager.common.LoginDialog;
import jeus.tool.manager.monitor.AdminMonitor;
import jeus.tool.manager.monitor.EJBEngineMonitor;
import jeus.tool.manager.monitor.HowToGet;
import jeus.tool.manager.monitor.JMSEngineMonitor;
import jeus.tool.manager.monitor.NodeMonitor;
import jeus.tool.manager.monitor.WEBEngineMonitor;
import jeus.tool.manager.monitor.WIOMonitorManager;
import jeus.tool.manager.tree.AdminTreeNode;
import jeus.tool.manager.xml.WIOSystemConfigConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusRootClassLoader;

/**
 * The root node, the two node tables and the last read system tree belong to each instance, while
 * the EAR tables and ecList are static and shared by every instance, so a rebuild on one instance
 * changes what all others see.
 */
public class SystemTreeManager {
    /**
     * XML element and child names looked up in the configuration tree; NODE_NAME and NAME are the
     * same string, and NODE_NAME is also used to read an engine container's name.
     */
    public static final String NODE_CONFIG = "node";
    public static final String NODE_NAME = "name";
    public static final String ENGINE_CONTAINER = "engine-container";
    public static final String ENGINE_COMMAND = "engine-command";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String DATABASE = "database";
    public static final String DATA_SOURCE = "data-source";
    public static final String EXPORT_NAME = "export-name";
    public static final String SECURITY_MANAGER_CONFIG = "security-manager";
    /**
     * Set by constructTree or constructOnlyBasicTree; drawSecurityTree, drawDetailedSecurityTree
     * and the rebuild methods dereference it, so one of those setters must run first.
     */
    AdminTreeNode rootNode = null;
    WIOAdminDB repository = new WIOAdminDB();
    /**
     * Node names found booted during the last rebuild; the value is always "true", so only key
     * presence is tested, and containers and engine groups get monitors only when their machine
     * name is a key here.
     */
    Hashtable bootedNodeTable = new Hashtable();
    /**
     * Node names that appear in the configuration, booted or not; drawDynamicNode treats any
     * running node absent from this and bootedNodeTable as dynamic.
     */
    Hashtable configNodeTable = new Hashtable();
    /**
     * Overwritten by each method that reads the configuration, so it holds the most recent
     * successful read.
     */
    XMLTree systemTree;

    /**
     * EAR name to a Vector of container names that report the EAR; rebuilt from scratch by each
     * getEARContentNode call.
     */
    static Hashtable earTargetTable = new Hashtable();
    /**
     * EAR name to the descriptor taken from the first container that reported it; rebuilt together
     * with earTargetTable.
     */
    static Hashtable earDescTable = new Hashtable();
    /**
     * Container key to EngineContainerMonitor; keys come from getRealName() when filled from tree
     * nodes and from "node_container" when filled by fillEngineContainerStatus.
     */
    static Hashtable ecList = new Hashtable();

    public SystemTreeManager() {
    }

    public void refresh() throws JeusException {
        repository.refreshSystemConfig();
    }

    /**
     * Walks node, then engine-container, then engine-command elements and records, per container
     * key "node_container", the full engine name "node_type_engine" for ejb and servlet engines;
     * example: node n1, container c1 with ejb engine e1 gives "n1_c1" to "n1_ejb_e1". Any
     * exception ends the walk with whatever was put so far.
     */
    public void fillContainerEngineMap(Hashtable ejbEngineMap, Hashtable webEngineMap) {
        try {
            systemTree = repository.getConfig(1, "JEUS System");
            Enumeration nodeEnum = systemTree.elements(NODE_CONFIG);
            while (nodeEnum.hasMoreElements()) {
                XMLTree nodeTree = (XMLTree) nodeEnum.nextElement();
                String nodeName = XMLUtil.getSubtreeValue(nodeTree, NODE_NAME);
                Enumeration ecEnum = nodeTree.elements(ENGINE_CONTAINER);
                while (ecEnum.hasMoreElements()) {
                    XMLTree ecTree = (XMLTree) ecEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(ecTree, NODE_NAME);
                    // The container key joins node and container names with one underscore,
                    // matching the keys used by getEARContent.
                    String containerName = nodeName + "_" + ecName;
                    Enumeration egEnum = ecTree.elements(ENGINE_COMMAND);
                    while (egEnum.hasMoreElements()) {
                        XMLTree engineTree = (XMLTree) egEnum.nextElement();
                        String type = XMLUtil.getSubtreeValue(engineTree, TYPE);
                        String engineName = XMLUtil.getSubtreeValue(engineTree, NAME);
                        String egFullName = nodeName + "_" + type + "_" + engineName;
                        // Type matching ignores case and other engine types are skipped; a second
                        // engine of the same type in one container replaces the first entry, since
                        // put overwrites.
                        if (type.equalsIgnoreCase("ejb")) {
                            ejbEngineMap.put(containerName, egFullName);
                        } else if (type.equalsIgnoreCase("servlet")) {
                            webEngineMap.put(containerName, egFullName);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears all three maps first so they hold only this call's results, then fills the engine
     * maps exactly as fillContainerEngineMap does and lets ApplicationDeployManager fill
     * earContainerMap for the given node. Returns the configured application list, or null when
     * reading the configuration or converting it fails before the list is built.
     */
    public Vector getEARContent(String givenNodeName, Hashtable ejbEngineMap, Hashtable webEngineMap, Hashtable earContainerMap) {
        ejbEngineMap.clear();
        webEngineMap.clear();
        earContainerMap.clear();

        // Stays null if anything throws before the converter returns; a failure after that point
        // still returns the list.
        Vector configApplicationList = null;
        try {
            // Create another Converter, this time for use with application
            // descriptors...
            systemTree = repository.getConfig(1, "JEUS System");

            WIOSystemConfigConverter sysConverter = new WIOSystemConfigConverter();
            configApplicationList = sysConverter.getApplicationDescriptor(systemTree);

            // Only the map filled by this call is used here; the returned Vector is ignored.
            ApplicationDeployManager.getRunningEARList(givenNodeName, earContainerMap);

            Enumeration nodeEnum = systemTree.elements(NODE_CONFIG);
            while (nodeEnum.hasMoreElements()) {
                XMLTree nodeTree = (XMLTree) nodeEnum.nextElement();
                String nodeName = XMLUtil.getSubtreeValue(nodeTree, NODE_NAME);
                Enumeration ecEnum = nodeTree.elements(ENGINE_CONTAINER);
                while (ecEnum.hasMoreElements()) {
                    XMLTree ecTree = (XMLTree) ecEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(ecTree, NODE_NAME);
                    String containerName = nodeName + "_" + ecName;
                    Enumeration egEnum = ecTree.elements(ENGINE_COMMAND);
                    while (egEnum.hasMoreElements()) {
                        XMLTree engineTree = (XMLTree) egEnum.nextElement();
                        String type = XMLUtil.getSubtreeValue(engineTree, TYPE);
                        String engineName = XMLUtil.getSubtreeValue(engineTree, NAME);
                        String egFullName = nodeName + "_" + type + "_" + engineName;
                        if (type.equalsIgnoreCase("ejb")) {
                            ejbEngineMap.put(containerName, egFullName);
                        } else if (type.equalsIgnoreCase("servlet")) {
                            webEngineMap.put(containerName, egFullName);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return configApplicationList;
    }

    /**
     * Lists configured EARs that are also running on the node: each becomes an application node
     * with its EJB modules and then its web modules as children, and the children of the
     * application root are serialized one after another with no separator between EARs. Example:
     * running EAR a with ejb e.jar and web w.war gives a's content followed by "(<[" e.jar's
     * content "," w.war's content "]>)".
     */
    public String getEARContentString(String nodeName) {
        Vector configApplicationList;
        try {
            // Create another Converter, this time for use with application
            // descriptors...
            systemTree = repository.getConfig(1, "JEUS System");

            WIOSystemConfigConverter sysConverter = new WIOSystemConfigConverter();
            configApplicationList = sysConverter.getApplicationDescriptor(systemTree);

            Hashtable runnigEarContainerMap = new Hashtable();
            Vector runningAppList = ApplicationDeployManager.getRunningEARList(nodeName, runnigEarContainerMap);

            AdminTreeNode applicationRoot = new AdminTreeNode("application", WIOParameters.CONTEXT_TYPE_DEPLOY_ACTION_APPLICATION, true);

            Enumeration capEnum = configApplicationList.elements();
            EARConfig oneApp;
            SubModuleConfig subModule;
            AdminTreeNode applicationModule;
            AdminTreeNode ejbModuleNode;
            AdminTreeNode webModuleNode;

            while (capEnum.hasMoreElements()) {
                oneApp = (EARConfig) capEnum.nextElement();
                // Names are trimmed before the membership test, so a configured name with
                // surrounding blanks still matches the running list.
                String earName = oneApp.getName().trim();
                boolean isAlive = false;
                // Configured EARs that are not running are left out entirely, so every node added
                // below is marked alive.
                if (runningAppList.contains(earName)) {
                    isAlive = true;

                    applicationModule = new AdminTreeNode(earName, WIOParameters.CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE, isAlive);
                    applicationRoot.add(applicationModule);

                    Vector ejbList = oneApp.getEJBList();

                    Enumeration ejbEnum = ejbList.elements();
                    while (ejbEnum.hasMoreElements()) {
                        subModule = (SubModuleConfig) ejbEnum.nextElement();
                        String ejbName = subModule.getName();

                        ejbModuleNode = new AdminTreeNode(ejbName, WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE, isAlive);
                        applicationModule.add(ejbModuleNode);
                    }

                    Vector webList = oneApp.getWEBList();
                    Enumeration webEnum = webList.elements();

                    while (webEnum.hasMoreElements()) {
                        subModule = (SubModuleConfig) webEnum.nextElement();
                        String webName = subModule.getName();

                        webModuleNode = new AdminTreeNode(webName, WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE, isAlive);
                        applicationModule.add(webModuleNode);
                    }
                }
            }

            // Serializes each EAR subtree through the shared recursive serializer; the application
            // root itself contributes no text.
            StringBuffer gvs = new StringBuffer();
            Enumeration ee = applicationRoot.elements();
            while (ee.hasMoreElements()) {
                AdminTreeNode rootNode = (AdminTreeNode) ee.nextElement();
                fillTreeContent(rootNode, gvs);
            }
            return gvs.toString();

        } catch (WIOToolException we) {
            // Tool and Jeus failures are shown with their localized message; any other exception
            // falls through silently to the null return.
            showException(ErrorMsgManager.getLocalizedString(we), we);
        } catch (JeusException je) {
            showException(ErrorMsgManager.getLocalizedString(je), je);
        } catch (Exception e) {

        }

        // Returns null on any failure. Failures with localized messages are reported first.
        return null;
    }

    /**
     * Returns the live static table, so callers see later rebuilds and any change they make is
     * seen by this class.
     */
    public static Hashtable getEARTargetTable() {
        return earTargetTable;
    }

    public static Hashtable getEARDescTable() {
        return earDescTable;
    }

    public static Hashtable getECList() {
        return ecList;
    }

    /**
     * Refreshes every monitor in ecList, records for each EAR which containers report it and the
     * first descriptor seen, then builds an application tree from those descriptors with EJB and
     * web module names as children. EAR order follows Hashtable key enumeration, not name order.
     * On any exception the stack trace is printed and null is returned, with the static tables
     * left cleared or partly filled.
     */
    public AdminTreeNode getEARContentNode() {
        // Cleared first so EARs no longer reported by any container drop out of both shared
        // tables.
        earTargetTable.clear();
        earDescTable.clear();

        try {

            // collects [EAR name -> engine container list] and [EAR name -> EARDescriptor]
            Enumeration ecNames = ecList.keys();
            while (ecNames.hasMoreElements()) {
                String ecName = (String) ecNames.nextElement();
                EngineContainerMonitor ecMonitor = (EngineContainerMonitor) ecList.get(ecName);

                // Refreshed before reading so the application info reflects the container's
                // current state.
                ecMonitor.refresh();

                Hashtable applicationInfo = ecMonitor.getApplicationInfo();
                // A container that reports no application info adds nothing to either table.
                if (applicationInfo == null) {
                    continue;
                }

                Enumeration apNameKeys = applicationInfo.keys();

                while (apNameKeys.hasMoreElements()) {
                    String earName = (String) apNameKeys.nextElement();

                    // Keeps each container once per EAR; example: EAR x reported by c1 and then c2
                    // ends with the list [c1, c2].
                    Vector containerNameList = (Vector) earTargetTable.get(earName);
                    if (containerNameList == null) {
                        containerNameList = new Vector();
                        containerNameList.add(ecName);
                        earTargetTable.put(earName, containerNameList);
                    } else {
                        if (!containerNameList.contains(ecName)) {
                            containerNameList.add(ecName);
                            earTargetTable.put(earName, containerNameList);
                        }
                    }

                    // The first container to report an EAR supplies its descriptor; later reports
                    // of the same EAR keep that one.
                    if (!earDescTable.containsKey(earName)) { earDescTable.put(earName, applicationInfo.get(earName)); }
                }
            }

            EARDescriptor earDesc;
            AdminTreeNode applicationModule;
            AdminTreeNode ejbModuleNode;
            AdminTreeNode webModuleNode;
            // Every node built here comes from a running container's report, so all are marked
            // alive.
            boolean isAlive = true;

            AdminTreeNode applicationRoot = new AdminTreeNode("application", WIOParameters.CONTEXT_TYPE_DEPLOY_ACTION_APPLICATION, true);

            Enumeration earList = earDescTable.keys();
            while (earList.hasMoreElements()) {
                String earName = (String) earList.nextElement();

                earDesc = (EARDescriptor) earDescTable.get(earName);

                applicationModule = new AdminTreeNode(earName, WIOParameters.CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE, isAlive);
                applicationRoot.add(applicationModule);

                // Module names come from the descriptor's EJB module iterator as strings and
                // become leaf nodes.
                Iterator ejbItr = earDesc.getEJBModuleURL();

                while (ejbItr.hasNext()) {
                    String ejbName = (String) ejbItr.next();

                    ejbModuleNode = new AdminTreeNode(ejbName, WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE, isAlive);
                    applicationModule.add(ejbModuleNode);
                }

                Iterator webItr = earDesc.getWEBModuleURL();
                while (webItr.hasNext()) {
                    String webName = (String) webItr.next();

                    webModuleNode = new AdminTreeNode(webName, WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE, isAlive);
                    applicationModule.add(webModuleNode);
                }
            }

            return applicationRoot;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same output form as the node-based variant but sourced from the container monitors; returns
     * null when getEARContentNode fails.
     */
    public String getEARContentString() {
        AdminTreeNode applicationRoot = getEARContentNode();
        if (applicationRoot == null) { return null; }

        StringBuffer gvs = new StringBuffer();
        Enumeration ee = applicationRoot.elements();
        while (ee.hasMoreElements()) {
            AdminTreeNode rootNode = (AdminTreeNode) ee.nextElement();
            fillTreeContent(rootNode, gvs);
        }

        return gvs.toString();
    }

    /**
     * Builds a subtree for one monitored item chosen by the monitor type: an engine container with
     * its configured engines, the whole application tree, a node with its engine group and
     * containers, or the detailed monitor found inside a web, EJB or JMS engine monitor. The
     * result is serialized and everything before the first "(<[" is dropped, so only the top
     * node's children section is returned; example: "X(<[a,b]>)" becomes "(<[a,b]>)", while a
     * childless top node returns its whole content.
     */
    public String getPartialContentString(String nodeName, HowToGet detailInfo) {
        AdminMonitor foundMonitor = null;
        AdminTreeNode myNode = null;

        int monitorType = detailInfo.getMonitorType();
        String monitorName = detailInfo.getMonitorName();

        if (monitorType == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {
            // The monitor name is expected as "node_container"; dropping the node name and the
            // underscore leaves the container name, so node "n1" and name "n1_c1" give "c1". A
            // name no longer than the node name throws StringIndexOutOfBoundsException.
            String containerName = monitorName.substring(nodeName.length() + 1);

            myNode = new AdminTreeNode(containerName, WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER, false);
            myNode.setMachineName(nodeName);
            // Engines from configuration are attached before the container's own monitor is set
            // and before the paint pass registers the container in ecList if it is booted.
            addEngineNodeToContainerNode(myNode);
            myNode.setMonitor();

            paintNodeDeTree(myNode);
        } else if (monitorType == WIOParameters.CONTEXT_TYPE_DEPLOY_ACTION_APPLICATION) {
            // Rebuilds the shared EAR tables as a side effect.
            myNode = getEARContentNode();
        } else if (monitorType == WIOParameters.CONTEXT_TYPE_NODE) {
            // Create a node with given name
            myNode = new AdminTreeNode(monitorName, WIOParameters.CONTEXT_TYPE_NODE, false);
            myNode.setMachineName(nodeName);
            addSubInfoOfNode(myNode);

            // set monitor after addSubInfoOfNode (important!!!)
            myNode.setMonitor();

            paintNodeDeTree(myNode);
        } else {
            // For any other type the engine-level monitor is fetched and asked for the detailed
            // monitor matching detailInfo; engine monitors of any other class leave foundMonitor
            // null.
            WIOMonitorManager mManager = new WIOMonitorManager();
            AdminMonitor monitorComponent = (AdminMonitor) mManager.getMonitor(monitorType, nodeName, monitorName);

            if (monitorComponent instanceof WEBEngineMonitor) {
                WEBEngineMonitor webengMonitor = (WEBEngineMonitor) monitorComponent;

                foundMonitor = webengMonitor.getAdminMonitor(detailInfo);
            } else if (monitorComponent instanceof EJBEngineMonitor) {
                EJBEngineMonitor ejbMonitor = (EJBEngineMonitor) monitorComponent;
                foundMonitor = ejbMonitor.getAdminMonitor(detailInfo);
            } else if (monitorComponent instanceof JMSEngineMonitor) {
                JMSEngineMonitor jmsMonitor = (JMSEngineMonitor) monitorComponent;
                foundMonitor = jmsMonitor.getAdminMonitor(detailInfo);
            }
            // No matching detailed monitor gives null instead of an empty string.
            if (foundMonitor == null) { return null; }

            myNode = new AdminTreeNode(foundMonitor);
        }

        if (myNode == null) { return null; }

        StringBuffer gvs = new StringBuffer();
        fillTreeContent(myNode, gvs);

        String finalString = gvs.toString();

        // The marker is the opening the serializer writes before the first child list.
        int index = finalString.indexOf("(<[");
        if (index == -1) { return finalString; }

        return finalString.substring(index, finalString.length());
    }

    /**
     * Sets the root and then runs the full rebuild, which clears the static ecList as well.
     */
    public void constructTree(AdminTreeNode rNode) {
        this.rootNode = rNode;
        drawSystemTree();

    }

    /**
     * Serializes each top-level child and appends a comma after every one, including the last; two
     * children a and b give "a,b,". Without a root it returns a fixed message rather than null.
     */
    public String getTreeContentString() {
        if (rootNode == null) { return "Tree is not constructed.."; }

        StringBuffer gvs = new StringBuffer();
        Enumeration ee = rootNode.elements();
        while (ee.hasMoreElements()) {
            AdminTreeNode rootNode = (AdminTreeNode) ee.nextElement();
            fillTreeContent(rootNode, gvs);
            gvs.append(",");
        }

        return gvs.toString();
    }

    // Recursively visit all Nodes..
    public void fillTreeContent(AdminTreeNode givenNode, StringBuffer stb) {
        stb.append(givenNode.getTreeContent());

        if (givenNode.getChildCount() == 0) {
            return;
        } else {
            stb.append("(<["); // use this to separate
        }

        Enumeration enumeration = givenNode.elements();
        while (enumeration.hasMoreElements()) {
            AdminTreeNode childNode = (AdminTreeNode) enumeration.nextElement();

            fillTreeContent(childNode, stb);
            stb.append(",");
        }

        // At least one child ran above, so there is always a trailing comma to remove here.
        stb.deleteCharAt(stb.length() - 1);

        stb.append("]>)");

    }

    // rootNode must already be set
    public void drawSecurityTree() {
        // Adds only the Security category node, with no user, group, role or ACL entries under it.
        rootNode.add(new AdminTreeNode("Security", WIOParameters.CONTEXT_TYPE_SECURITY, false));
    }

    // rootNode must already be set
    public void drawDetailedSecurityTree() {
        // Adds a Security node with four categories, each holding one leaf per user, group, role
        // or resource from JeusSecurityManager; a null list leaves its category empty. An
        // exception stops the build silently, keeping the categories already added and omitting
        // the rest.
        AdminTreeNode securityNode = new AdminTreeNode("Security", WIOParameters.CONTEXT_TYPE_SECURITY, false);
        rootNode.add(securityNode);
        try {
            Vector userList = JeusSecurityManager.getUsers();

            AdminTreeNode usersNode = new AdminTreeNode("Users", WIOParameters.SECURITY_INFO_USERS, false);
            securityNode.add(usersNode);

            // The null test sits in the loop condition, so a null list just skips the loop.
            for (int i = 0; userList != null && i < userList.size(); i++) {
                AdminTreeNode userNode = new AdminTreeNode(((User) userList.get(i)).getName(), 102, false);

                usersNode.add(userNode);
            }

            Vector groupList = JeusSecurityManager.getGroups();

            AdminTreeNode groupsNode = new AdminTreeNode("Groups", WIOParameters.SECURITY_INFO_GROUPS, false);
            securityNode.add(groupsNode);

            for (int k = 0; groupList != null && k < groupList.size(); k++) {
                AdminTreeNode groupNode = new AdminTreeNode(((Group) groupList.get(k)).getName(), 104,
                        false);

                groupsNode.add(groupNode);
            }

            Vector roleList = JeusSecurityManager.getRoles();

            AdminTreeNode rolesNode = new AdminTreeNode("Roles", WIOParameters.SECURITY_INFO_ROLES, false);
            securityNode.add(rolesNode);

            for (int j = 0; roleList != null && j < roleList.size(); j++) {
                AdminTreeNode roleNode = new AdminTreeNode(((Role) roleList.get(j)).getName(), 106, false);

                rolesNode.add(roleNode);
            }

            Vector aclList = JeusSecurityManager.getResources();

            AdminTreeNode aclsNode = new AdminTreeNode("ACLs", WIOParameters.SECURITY_INFO_ACLS, false);
            securityNode.add(aclsNode);

            for (int m = 0; aclList != null && m < aclList.size(); m++) {
                // ACL entries are labelled by the resource's toString value rather than a name.
                AdminTreeNode aclNode = new AdminTreeNode(((Resource) aclList.get(m)).toString(), 108, false);

                aclsNode.add(aclNode);
            }

        } catch (Exception e) {

        }
    }

    // must be called after the node tables are filled
    public void drawDynamicNode(AdminTreeNode systemNode) {
        // get the working node list...
        NodeControllerStub nodeController = new NodeControllerStub();
        // Passes LoginDialog.IsAdmin to the stub before connecting.
        nodeController.setAdminCotrol(LoginDialog.IsAdmin);

        Vector workingNodeList = null;
        try {
            // The finally block disconnects even when getNodeList throws; any connection or
            // listing failure leaves the list null, and no dynamic node is added.
            nodeController.connectTo(WIOParameters.CONNECTED_SYSTEM_HOST_ID(), WIOParameters.NODE_CONNECT_TIMEOUT);
            try {
                workingNodeList = nodeController.getNodeList();
            } finally {
                nodeController.disconnect();
            }
        } catch (Exception e) {

        }

        // A list with zero or one entries adds nothing.
        if (workingNodeList == null || workingNodeList.size() < 2) 
            return;
            
        Enumeration we = workingNodeList.elements();

        // working nodes that are not in the configuration are added as dynamic nodes
        while (we.hasMoreElements()) {
            String workingNodeName = (String) we.nextElement();

            // A running node counts as dynamic only when neither the booted table nor the
            // configured table knows it.
            if (!bootedNodeTable.containsKey(workingNodeName) && !configNodeTable.containsKey(workingNodeName)) {
                boolean dynamic = true;

                NodeMonitor dynamicMonitor = new NodeMonitor(workingNodeName, dynamic);
                AdminTreeNode dynamicNode = new AdminTreeNode(dynamicMonitor);

                systemNode.add(dynamicNode);
            }
        }
    }

    /**
     * Lighter rebuild: only node entries, each with its booted status queried, then monitors for
     * every container of booted nodes, then dynamic nodes; engine groups, containers and engines
     * are not added to the tree. Unlike drawSystemTree it does not clear ecList, so entries from
     * earlier builds stay. rNode must be non-null, because its child count is read before any null
     * check.
     */
    public void constructOnlyBasicTree(AdminTreeNode rNode) {
        this.rootNode = rNode;
        if (rootNode.getChildCount() > 0) {
            rootNode.removeAllChildren();
        }

        AdminTreeNode parentNode = this.rootNode;
        try {
            systemTree = repository.getConfig(1, "JEUS System");
            if (parentNode != null && systemTree != null) {
                bootedNodeTable.clear();
                configNodeTable.clear();
                // "not set" is only the starting machine name; each node element replaces it with
                // its own name.
                addNodeToTreeOnlyBasic(parentNode, systemTree, "not set");
                // Runs after the node tables are filled, because it registers containers only for
                // booted nodes, and drawDynamicNode in turn needs both tables.
                fillEngineContainerStatus();
                drawDynamicNode(rootNode);
            }
        } catch (WIOToolException we) {
            String msg = ErrorMsgManager.getLocalizedString(we);
            showException(msg, we);
        } catch (JeusException je) {
            String msg = ErrorMsgManager.getLocalizedString(je);
            showException(msg, je);
        }
    }

    // this is used for update whole entityNode under the node
    public void paintNodeDeBasicInfo(AdminTreeNode parentNode) {
        // Walks the children of an existing tree: node entries get their monitor and are recorded,
        // booted ones being descended into; engine groups are descended into only when their
        // machine is booted; containers get a monitor when machine and parent are booted, and
        // booted ones are registered in ecList under their real name.
        Enumeration enumeration = parentNode.elements();
        while (enumeration.hasMoreElements()) {
            AdminTreeNode childNode = (AdminTreeNode) enumeration.nextElement();
            // A null child, a child without a machine name, or an unknown type ends the whole
            // loop, so the remaining siblings are skipped too.
            if (childNode == null) { return; }

            String machineName = childNode.getMachineName();
            if (machineName == null) { return; }

            if (childNode.getType() == WIOParameters.CONTEXT_TYPE_NODE) {
                // The monitor is set before isBooted() is read, the same order the other paint and
                // build paths use.
                childNode.setMonitor();

                if (childNode.isBooted()) {
                    bootedNodeTable.put(machineName, "true");
                    paintNodeDeBasicInfo(childNode);
                }

                // registered whether or not the node is booted
                configNodeTable.put(machineName, "true");
            } else if (childNode.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_GROUP) {
                if (bootedNodeTable.containsKey(machineName)) {
                    // The group's monitor needs a booted parent node, but the group is descended
                    // into whenever its machine is booted.
                    if (parentNode.isBooted()) {
                        childNode.setMonitor(machineName);
                    }
                    paintNodeDeBasicInfo(childNode);
                }

            } else if (childNode.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {

                if (bootedNodeTable.containsKey(machineName) && parentNode.isBooted()) {

                    childNode.setMonitor(machineName);

                    if (childNode.isBooted()) {
                        // Keyed by the container's real name, the same key paintNodeDeTree uses.
                        ecList.put(childNode.getRealName(), new EngineContainerMonitor(childNode.getMachineName(), childNode
                                .getRealName(), false));
                    }
                }
            } else {
                // unexpected node type
                return;
            }
        }

    }

    /**
     * Full rebuild: clears the root's children, re-reads the configuration, clears both node
     * tables and the shared ecList, builds nodes, groups, containers and engines, paints monitors
     * and booted state, then adds dynamic nodes. rootNode must be set, because its child count is
     * read before the null test.
     */
    public void drawSystemTree() {
        AdminTreeNode parentNode = this.rootNode;
        if (rootNode.getChildCount() > 0) {
            rootNode.removeAllChildren();
        }

        try {
            systemTree = repository.getConfig(1, "JEUS System");
            if (parentNode != null && systemTree != null) {
                bootedNodeTable.clear();
                configNodeTable.clear();
                // ecList is static, so this clear discards container monitors for every instance.
                ecList.clear();
                addNodeToTree(parentNode, systemTree, "not set");
                // Painting comes after the build because it walks the finished tree and fills the
                // booted table that drawDynamicNode reads next.
                paintNodeDeTree(parentNode);
                drawDynamicNode(rootNode);
            }
        } catch (WIOToolException we) {
            String msg = ErrorMsgManager.getLocalizedString(we);
            showException(msg, we);
        } catch (JeusException je) {
            String msg = ErrorMsgManager.getLocalizedString(je);
            showException(msg, je);
        }
    }

    /**
     * Reads only the direct children of parentTree: each node element becomes a node entry whose
     * booted status is queried through NodeMonitor; booted ones are marked and recorded in
     * bootedNodeTable, and every one is recorded in configNodeTable.
     */
    public void addNodeToTreeOnlyBasic(AdminTreeNode parentNode, XMLTree parentTree, String val) {
        String machineName = val;

        Enumeration enumeration = parentTree.elements();
        while (enumeration.hasMoreElements()) {
            XMLTree currentTree = (XMLTree) enumeration.nextElement();
            AdminTreeNode myNode = null;

            if (currentTree.getName() != null && currentTree.getName().equals(NODE_CONFIG)) {
                String nodeName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                machineName = nodeName;

                AdminTreeNode nodeNode = new AdminTreeNode(nodeName, WIOParameters.CONTEXT_TYPE_NODE, false);
                parentNode.add(nodeNode);

                nodeNode.setMachineName(machineName);

                boolean status = NodeMonitor.getTheStatusOfNode(machineName);
                if (status == true) {
                    nodeNode.setBooted(status);
                    bootedNodeTable.put(machineName, "true");
                }

                configNodeTable.put(machineName, "true");
            }
        }

        return;
    }

    /**
     * Reads the configuration and adds the matching machine's engine group and containers under
     * nodeNode; any exception leaves whatever was added so far.
     */
    public void addSubInfoOfNode(AdminTreeNode nodeNode) {
        String machineName = nodeNode.getMachineName();

        try {
            XMLTree systemTree = repository.getConfig(1, "JEUS System");

            addSubInfoOfNodeTo(nodeNode, machineName, systemTree);

        } catch (Exception e) {

        }

        return;
    }

    /**
     * Recurses through the configuration: a node element whose name matches the machine becomes an
     * engine-group child named after it, which is then filled; each engine-container element below
     * becomes a container child filled the same way. Engine commands are not turned into nodes
     * here, and a null tree adds nothing.
     */
    public void addSubInfoOfNodeTo(AdminTreeNode parentNode, String machineName, XMLTree parentTree) {
        if (parentTree == null) { return; }

        Enumeration enumeration = parentTree.elements();
        while (enumeration.hasMoreElements()) {
            XMLTree currentTree = (XMLTree) enumeration.nextElement();
            AdminTreeNode myNode = null;

            XMLUtil.getSubtreeValue(currentTree, TYPE);
            String name = XMLUtil.getSubtreeValue(currentTree, NAME);

            if (currentTree.getName() != null && currentTree.getName().equals(NODE_CONFIG)) {
                String nodeName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                if (nodeName.equals(machineName)) {
                    AdminTreeNode groupNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_ENGINE_GROUP, false);
                    myNode = groupNode;
                    parentNode.add(myNode);
                    myNode.setMachineName(machineName);

                    if (myNode != null && currentTree != null) {
                        addSubInfoOfNodeTo(myNode, machineName, currentTree);
                    }
                }
            }

            if (currentTree.getName() != null && currentTree.getName().equals(ENGINE_CONTAINER)) {

                String containerName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                myNode = new AdminTreeNode(containerName, WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER, false);
                myNode.setMachineName(machineName);
                parentNode.add(myNode);

                if (myNode != null && currentTree != null) {
                    addSubInfoOfNodeTo(myNode, machineName, currentTree);
                }
            }
        }
    }

    /**
     * Reads the configuration and adds the engines configured for this container on its machine,
     * matching the container by getName().
     */
    public void addEngineNodeToContainerNode(AdminTreeNode containerNode) {
        String machineName = containerNode.getMachineName();

        try {
            XMLTree systemTree = repository.getConfig(1, "JEUS System");

            addEngineNodeTo(containerNode, machineName, systemTree);

        } catch (Exception e) {

        }

        return;
    }

    /**
     * Descends only into the node element matching the machine and the container element matching
     * the container's name, and adds a typed child for each engine command of type ejb, servlet,
     * jms or ws found there; the match is case-sensitive and other types are ignored. Example:
     * machine n1, container c1 with ejb engine e1 adds an EJB engine child named e1.
     */
    public void addEngineNodeTo(AdminTreeNode containerNode, String machineName, XMLTree parentTree) {
        if (parentTree == null) { return; }

        Enumeration enumeration = parentTree.elements();
        while (enumeration.hasMoreElements()) {
            XMLTree currentTree = (XMLTree) enumeration.nextElement();

            if (currentTree.getName() != null && currentTree.getName().equals(NODE_CONFIG)) {
                String nodeName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);

                if (nodeName.equals(machineName)) {
                    addEngineNodeTo(containerNode, machineName, currentTree);
                }
            }

            if (currentTree.getName() != null && currentTree.getName().equals(ENGINE_CONTAINER)) {
                String containerName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                if (containerName.equals(containerNode.getName())) {
                    addEngineNodeTo(containerNode, machineName, currentTree);
                }

            }

            if (currentTree.getName() != null && currentTree.getName().equals(ENGINE_COMMAND)) {
                AdminTreeNode myNode = null;

                String type = XMLUtil.getSubtreeValue(currentTree, TYPE);
                String name = XMLUtil.getSubtreeValue(currentTree, NAME);
                if (type != null && type.equals("ejb")) {
                    myNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_EJB_ENGINE, false);
                    myNode.setMachineName(machineName);

                    containerNode.add(myNode);
                } else if (type != null && type.equals("servlet")) {
                    myNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_WEB_ENGINE, false);
                    myNode.setMachineName(machineName);

                    containerNode.add(myNode);
                } else if (type != null && type.equals("jms")) {
                    myNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_JMS_ENGINE, false);
                    myNode.setMachineName(machineName);

                    containerNode.add(myNode);
                } else if (type != null && type.equals("ws")) {
                    myNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_WS_ENGINE, false);
                    myNode.setMachineName(machineName);

                    containerNode.add(myNode);
                }

            }
        }

        return;
    }

    /**
     * Recursive full build: each node element becomes a node entry holding an engine-group child
     * of the same name, and the walk continues under that group with the node's name as machine
     * name; containers and engine commands become typed children, and engine commands are also
     * descended into.
     */
    public void addNodeToTree(AdminTreeNode parentNode, XMLTree parentTree, String val) {
        String machineName = val;

        Enumeration enumeration = parentTree.elements();
        while (enumeration.hasMoreElements()) {
            XMLTree currentTree = (XMLTree) enumeration.nextElement();
            AdminTreeNode myNode = null;

            if (currentTree.getName() != null && currentTree.getName().equals(NODE_CONFIG)) {
                String nodeName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                // Later siblings in this level inherit this machine name until another node
                // element replaces it.
                machineName = nodeName;

                AdminTreeNode nodeNode = new AdminTreeNode(nodeName, WIOParameters.CONTEXT_TYPE_NODE, false);
                parentNode.add(nodeNode);

                AdminTreeNode groupNode = new AdminTreeNode(nodeName, WIOParameters.CONTEXT_TYPE_ENGINE_GROUP, false);
                nodeNode.setMachineName(machineName);
                myNode = groupNode;

                nodeNode.add(myNode);
                myNode.setMachineName(machineName);

                if (myNode != null && currentTree != null) {
                    addNodeToTree(myNode, currentTree, machineName);
                }
            }

            if (currentTree.getName() != null && currentTree.getName().equals(ENGINE_CONTAINER)) {

                String containerName = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                myNode = new AdminTreeNode(containerName, WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER, false);
                myNode.setMachineName(machineName);
                parentNode.add(myNode);

                // The container stays in the tree either way, but its engines are added only when
                // this authorization passes; example: machine n1, container c1 checks
                // "jeusadmin.n1_c1".
                boolean security = JeusSecurityManager.authorize(new Resource(1, "admin",
                        "jeusadmin." + machineName + "_" + containerName));
                if (security == false) {
                    // Skips both the recursion and the engine-command test, which cannot match a
                    // container element anyway.
                    continue;
                }
                if (myNode != null && currentTree != null) {
                    addNodeToTree(myNode, currentTree, machineName);
                }

            }

            if (currentTree.getName() != null && currentTree.getName().equals(ENGINE_COMMAND)) {

                String type = XMLUtil.getSubtreeValue(currentTree, TYPE);
                String name = XMLUtil.getSubtreeValue(currentTree, NAME);

                if (type != null && type.equals("ejb")) {
                    myNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_EJB_ENGINE, false);
                    myNode.setMachineName(machineName);

                    parentNode.add(myNode);
                } else if (type != null && type.equals("servlet")) {
                    myNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_WEB_ENGINE, false);
                    myNode.setMachineName(machineName);

                    parentNode.add(myNode);
                } else if (type != null && type.equals("jms")) {
                    myNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_JMS_ENGINE, false);
                    myNode.setMachineName(machineName);

                    parentNode.add(myNode);
                } else if (type != null && type.equals("ws")) {
                    myNode = new AdminTreeNode(name, WIOParameters.CONTEXT_TYPE_WS_ENGINE, false);
                    myNode.setMachineName(machineName);
                    parentNode.add(myNode);
                }

                // An unrecognized engine type leaves myNode null, so nothing is added and its
                // subtree is not visited.
                if (myNode != null && currentTree != null) {
                    addNodeToTree(myNode, currentTree, machineName);
                }
            }
        }
    }

    /**
     * Shows a failure in a dialog of the GUI manager. A server (the web admin's tree is built in
     * the node) opens no window: there it goes to the output, as the servlet's own failures do.
     */
    private static void showException(String msg, Exception e) {
        if (JeusRootClassLoader.inServer) {
            System.out.println(msg);
            e.printStackTrace(System.out);
        } else {
            AnyMessageShowDialog.showException(msg, e);
        }
    }

    /**
     * Re-reads the configuration, keeping the previous tree if the read fails, and registers a
     * monitor for every container of every booted node. Key and container name are both
     * "node_container": booted n1 with container c1 gives key "n1_c1" and
     * EngineContainerMonitor("n1", "n1_c1", false). bootedNodeTable must be filled first or
     * nothing is registered.
     */
    public void fillEngineContainerStatus() {
        try {
            systemTree = repository.getConfig(1, "JEUS System");
        } catch (Exception e) {

        }

        if (systemTree == null) { return; }

        Enumeration nodeEnum = systemTree.elements(NODE_CONFIG);
        while (nodeEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) nodeEnum.nextElement();
            String nodeName = XMLUtil.getSubtreeValue(nodeTree, NODE_NAME);
            Enumeration ecEnum = nodeTree.elements(ENGINE_CONTAINER);
            while (ecEnum.hasMoreElements()) {
                XMLTree ecTree = (XMLTree) ecEnum.nextElement();
                String ecName = XMLUtil.getSubtreeValue(ecTree, NODE_NAME);
                String containerName = nodeName + "_" + ecName;

                if (bootedNodeTable.containsKey(nodeName))
                    ecList.put(containerName, new EngineContainerMonitor(nodeName, containerName, false));
            }
        }
    }

    /**
     * Top-down pass over a built tree: a booted container puts itself into ecList under its real
     * name, node children get their monitor and are recorded in the two tables, every other child
     * gets a monitor when its machine is booted and the parent is booted, and every child is then
     * visited the same way.
     */
    public void paintNodeDeTree(AdminTreeNode parentNode) {

        if (parentNode.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER && parentNode.isBooted()) {
            ecList.put(parentNode.getRealName(), new EngineContainerMonitor(parentNode.getMachineName(), parentNode.getRealName(),
                    false));
        }

        Enumeration enumeration = parentNode.elements();
        while (enumeration.hasMoreElements()) {
            AdminTreeNode childNode = (AdminTreeNode) enumeration.nextElement();
            // A null child or a missing machine name ends the loop, so later siblings are not
            // painted.
            if (childNode == null) { return; }

            String machineName = childNode.getMachineName();
            if (machineName == null) { return; }

            if (childNode.getType() == WIOParameters.CONTEXT_TYPE_NODE) {
                childNode.setMonitor();

                if (childNode.isBooted()) {
                    bootedNodeTable.put(machineName, "true");
                }

                configNodeTable.put(machineName, "true");
            } else {
                // Although Engine Container is in the leaf-level, we also do
                // the following..

                if (bootedNodeTable.containsKey(machineName) && parentNode.isBooted()) {
                    childNode.setMonitor(machineName);
                }
            }
            // Recursion comes after the child's own monitor and table entries are made, so its
            // descendants' booted checks see them.
            paintNodeDeTree(childNode);
        }

    }
}
