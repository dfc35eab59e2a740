/*
 * Edits the shared system configuration, read from and saved back through WIOAdminDB, to clone
 * engine containers and to join a new node to the cluster. The clone methods first scan the chosen
 * node for a clashing container or engine name, then copy the source container subtree under the
 * new names and save. cloneEngineContainer also copies matching deploy targets and the engines'
 * configuration files on disk. dynamicNodeAppend makes sure the new node's manager answers,
 * starting it over telnet if not, then calls addDynamicNodeConfig. That method merges node lists
 * through combineNewTreeToLocal, saves, and sends the results out through DistributeHandler.
 */
package jeus.tool.manager.common;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.server.NodeControllerStub;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.util.FileUtil;
import jeus.tool.util.telnet.TelnetCommandSender;
import jeus.util.JeusProperties;

public class ConfigCloneHandler {
    /**
     * Path separator for the engine folder paths; in cloneEngineContainer's file loop a local
     * array of the same name hides it, so both paths there are built before that array is
     * declared.
     */
    public static final String fs = System.getProperty("file.separator");

    /**
     * Possible results of cloneEngineContainer: NONE when no servlet or jms engine was cloned,
     * SERVLET or JMS when only one kind was, and BOTH when both were.
     */
    public static final String NONE = "None";
    public static final String SERVLET = "Servlet";
    public static final String JMS = "Jms";
    public static final String BOTH = "Both";

    /**
     * Clones an engine container of the given node in the system configuration and saves it.
     */
    public static void cloneEngineContainerXML(String nodeName, String srcContainerName, String targetContainerName, String newEngineName) throws Exception {
        WIOAdminDB repository = new WIOAdminDB();
        // Reads the whole system configuration; this one tree is edited in place and written back
        // as a whole at the end.
        XMLTree localTree = repository.getConfig(1, "JEUS System");
        Enumeration localEnum = localTree.elements("node");
        while (localEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) localEnum.nextElement();
            String myName = XMLUtil.getSubtreeValue(nodeTree, "name");
            // Only the node whose name equals nodeName is changed; if no node matches, the tree is
            // saved back unchanged.
            if (myName.equals(nodeName)) {
                // First pass only checks: an existing container named targetContainerName or an
                // engine named newEngineName anywhere on this node throws before the tree is
                // touched, so nothing is saved.
                Enumeration ecEnum = nodeTree.elements("engine-container");
                while (ecEnum.hasMoreElements()) {
                    XMLTree ecTree = (XMLTree) ecEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(ecTree, "name");
                    if (ecName.equals(targetContainerName))
                        throw new Exception("Engine Container Name duplication error : " + targetContainerName);

                    Enumeration engineEnum = ecTree.elements("engine-command");
                    while (engineEnum.hasMoreElements()) {
                        XMLTree egTree = (XMLTree) engineEnum.nextElement();
                        XMLTree egNameTree = egTree.getFirstElement("name");
                        String egName = egNameTree.getValue();
                        if (egName != null && egName.equals(newEngineName))
                            throw new Exception("Engine Name duplication error : " + newEngineName);
                    }
                }

                // Second pass clones every container named srcContainerName; a fresh enumeration
                // is needed because the first one is used up.
                ecEnum = nodeTree.elements("engine-container");
                while (ecEnum.hasMoreElements()) {
                    XMLTree ecTree = (XMLTree) ecEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(ecTree, "name");
                    if (ecName != null && ecName.equals(srcContainerName)) {
                        // The clone keeps all child settings of the source container; only the
                        // container name and the engine names are rewritten.
                        XMLTree newECTree = (XMLTree) ecTree.clone();
                        XMLTree nameTree = newECTree.getFirstElement("name");
                        nameTree.setValue(targetContainerName);

                        Enumeration engineEnum = newECTree.elements("engine-command");
                        // Every engine-command in the clone gets the same name newEngineName, so a
                        // source container with two engines yields two engines of that name.
                        while (engineEnum.hasMoreElements()) {
                            XMLTree egTree = (XMLTree) engineEnum.nextElement();
                            XMLTree egNameTree = egTree.getFirstElement("name");
                            String egType = XMLUtil.getSubtreeValue(egTree, "type");
                            egNameTree.setValue(newEngineName);
                        }

                        nodeTree.addElement(newECTree);
                    }
                }
            }
        }

        // Runs even when no node or container matched; a thrown duplicate error skips it.
        repository.saveConfig(null, 1, "JEUS System", localTree);
    }

    /**
     * Clones an engine container of the local host, its deploy targets and the engine configuration files.
     */
    public static String cloneEngineContainer(String srcContainerName, String targetContainerName, String newEngineName) throws Exception {
        // Starts at NONE and is raised to SERVLET, JMS or BOTH while the engine folders are copied
        // below.
        String result = NONE;

        // Holds each source engine's folder name in the form host_type_name, for the file copy
        // step that runs after saving.
        Vector sourceEngineList = new Vector();

        WIOAdminDB repository = new WIOAdminDB();
        XMLTree localTree = repository.getConfig(1, "JEUS System");

        Enumeration localEnum = localTree.elements("node");
        while (localEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) localEnum.nextElement();
            String myName = XMLUtil.getSubtreeValue(nodeTree, "name");
            // Only the node named after this host is edited, which is why the file copy below can
            // read the local configuration directory.
            if (myName.equals(WIOParameters.HOST_NAME)) {
                // Both names are checked across every container of this host before any change, so
                // a clash throws with nothing saved or copied.
                Enumeration ecEnum = nodeTree.elements("engine-container");
                while (ecEnum.hasMoreElements()) {
                    XMLTree ecTree = (XMLTree) ecEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(ecTree, "name");
                    if (ecName != null && ecName.equals(targetContainerName))
                        throw new Exception("Engine Container Name duplication error : " + targetContainerName);

                    Enumeration engineEnum = ecTree.elements("engine-command");
                    while (engineEnum.hasMoreElements()) {
                        XMLTree egTree = (XMLTree) engineEnum.nextElement();
                        XMLTree egNameTree = egTree.getFirstElement("name");
                        String egName = egNameTree.getValue();
                        if (egName != null && egName.equals(newEngineName))
                            throw new Exception("Engine Name duplication error : " + newEngineName);
                    }
                }

                ecEnum = nodeTree.elements("engine-container");
                while (ecEnum.hasMoreElements()) {
                    XMLTree ecTree = (XMLTree) ecEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(ecTree, "name");
                    if (ecName != null && ecName.equals(srcContainerName)) {
                        XMLTree newECTree = (XMLTree) ecTree.clone();
                        XMLTree nameTree = newECTree.getFirstElement("name");
                        nameTree.setValue(targetContainerName);

                        Enumeration engineEnum = newECTree.elements("engine-command");
                        while (engineEnum.hasMoreElements()) {
                            XMLTree egTree = (XMLTree) engineEnum.nextElement();
                            XMLTree egNameTree = egTree.getFirstElement("name");
                            String egType = XMLUtil.getSubtreeValue(egTree, "type");

                            // Records the source engine's folder name before the engine is
                            // renamed, e.g. host host1, type servlet and name engine1 give
                            // host1_servlet_engine1.
                            sourceEngineList.add(WIOParameters.HOST_NAME + "_" + egType + "_" + egNameTree.getValue());

                            egNameTree.setValue(newEngineName);
                        }

                        nodeTree.addElement(newECTree, "engine-container");
                    }
                }
            }
        }

        // Deploy targets name containers as host_container, e.g. host1_c1 for container c1 on
        // host1, so both names are built in that form.
        String srcFullName = WIOParameters.HOST_NAME + "_" + srcContainerName;
        String targetFullName = WIOParameters.HOST_NAME + "_" + targetContainerName;

        Enumeration appEnum = localTree.elements("application");
        while (appEnum.hasMoreElements()) {
            XMLTree appTree = (XMLTree) appEnum.nextElement();

            // An application that already lists the target container keeps its deploy targets
            // unchanged.
            boolean ecAlreadyExist = false;
            Enumeration checkEnum = appTree.elements("deploy-target");
            while (checkEnum.hasMoreElements()) {
                XMLTree dtTree = (XMLTree) checkEnum.nextElement();
                String egName = XMLUtil.getSubtreeValue(dtTree, "engine-container-name");
                if (egName != null && egName.equals(targetFullName))
                    ecAlreadyExist = true;
            }

            // Each deploy target pointing at the source container is copied with only its
            // container name changed, so the new container gets the same applications and target
            // settings.
            Enumeration dtEnum = appTree.elements("deploy-target");
            while (dtEnum.hasMoreElements()) {
                XMLTree dtTree = (XMLTree) dtEnum.nextElement();
                String egName = XMLUtil.getSubtreeValue(dtTree, "engine-container-name");
                if (egName != null && egName.equals(srcFullName) && !ecAlreadyExist) {
                    XMLTree newDtTree = (XMLTree) dtTree.clone();
                    XMLTree egNameTree = newDtTree.getFirstElement("engine-container-name");
                    egNameTree.setValue(targetFullName);
                    appTree.addElement(newDtTree, "deploy-target");
                }
            }
        }
        // Saved before any files are copied, so a failed copy leaves the new container in the
        // saved configuration.
        repository.saveConfig(null, 1, "JEUS System", localTree);

        for (int i = 0; i < sourceEngineList.size(); i++) {
            int engineType = -1;
            String destName = "";
            String engineName = (String) sourceEngineList.get(i);
            // The engine kind is read from the folder name; indexOf > 0 needs the marker after at
            // least one host character, and a name with no known marker is skipped with no copy.
            if (engineName.indexOf("_ejb_") > 0) {
                engineType = 2;
                destName = WIOParameters.HOST_NAME + "_ejb_" + newEngineName;
            } else if (engineName.indexOf("_servlet_") > 0) {
                engineType = 4;
                destName = WIOParameters.HOST_NAME + "_servlet_" + newEngineName;

                // Servlet and jms results combine: a container with a jms engine and then a
                // servlet engine goes NONE to JMS to BOTH, and more engines of the same kind leave
                // the result unchanged.
                if (result.equals(NONE)) {
                    result = SERVLET;
                } else if (result.equals(JMS)) {
                    result = BOTH;
                }
            } else if (engineName.indexOf("_jms_") > 0) {
                engineType = 3;
                destName = WIOParameters.HOST_NAME + "_jms_" + newEngineName;

                if (result.equals(NONE)) {
                    result = JMS;
                } else if (result.equals(SERVLET)) {
                    result = BOTH;
                }
            } else if (engineName.indexOf("_jps_") > 0) {
                engineType = 1203;
                destName = WIOParameters.HOST_NAME + "_jps_" + newEngineName;
            } else {
                continue;
            }

            // Target folder sits beside the source, e.g. CONFIG_DIR/host1/host1_servlet_engine2/
            // for new engine engine2.
            String destURI = WIOParameters.CONFIG_DIR + fs + WIOParameters.HOST_NAME + fs + destName + fs;

            File f = new File(WIOParameters.CONFIG_DIR + fs + WIOParameters.HOST_NAME + fs + engineName);
            // listFiles returns null when the source folder is missing or not a directory, and
            // that engine is then skipped.
            File[] fs = f.listFiles();
            if (fs == null)
                continue;
            for (int k = 0; k < fs.length; k++) {
                // Only plain files are copied; subfolders of the engine folder are left out.
                if (fs[k].isFile()) {
                    FileUtil.copy(fs[k].getPath(), destURI + fs[k].getName());
                }
            }
        }

        return result;
    }

    /**
     * Returns null on success or a message when the node's manager cannot be reached or started;
     * exceptions from the config update or the boot step are thrown instead.
     */
    public static String dynamicNodeAppend(String newNodeName, boolean isBootNow, String id, String password) throws Exception {

        boolean isConnected = false;
        boolean isDisconnected = false;

        // check the alive previously of newNodeName
        NodeControllerStub nodeControl = new NodeControllerStub();
        try {
            // A successful connect and disconnect shows the manager is already running, so no
            // remote start is needed.
            nodeControl.connectTo(newNodeName);
            isConnected = true;

            nodeControl.disconnect();
            isDisconnected = true;
        } catch (Exception e) { // start jeusmanager.
            System.out.println("[WebManager] Starting jeusmanager for " + newNodeName);

            try {
                String jeusStartupCommand = "jeus";
                // Starts the manager over telnet at the node's resolved host address, logging in
                // with the given id and password and running the jeus command.
                String hostIP = JeusProperties.getByName(newNodeName).getHostAddress();
                TelnetCommandSender.remoteBootJeus(hostIP, id, password, jeusStartupCommand);
                System.out.println("[WebManager] Starting jeusmanager for " + newNodeName);

                try {
                    // The flags skip whichever step already succeeded on an earlier try, so a
                    // retry does not reconnect after a good connect.
                    if (!isConnected) nodeControl.connectTo(newNodeName);
                    if (!isDisconnected) nodeControl.disconnect();
                } catch (Exception de) {
                    // One more try after a two second wait; if it also fails, the message is
                    // returned and the configuration is left unchanged.
                    Thread.sleep(2000);
                    System.out.println("[WebManager] Waiting for the jeusmanager start ");
                    try {
                        if (!isConnected) nodeControl.connectTo(newNodeName);
                        if (!isDisconnected) nodeControl.disconnect();
                    } catch (Exception de2) {
                        String msg = "Can not start jeusmanager for " + newNodeName;
                        System.out.println(msg);

                        return msg;
                    }
                }
                System.out.println("[WebManager] jeusmanager started successfully.");
            } catch (Exception te) {
                te.printStackTrace();

                return "Can not start jeusmanager for " + newNodeName + te.toString();
            }
        }

        /** dynamic add node **/
        addDynamicNodeConfig(newNodeName);

        // boot the node if requested
        if (isBootNow) {
            // Boot is requested only when the node is not already working, and the finally block
            // disconnects even if boot throws.
            nodeControl.connectTo(newNodeName);
            try {
                if (!nodeControl.isWorking())
                    nodeControl.boot(true, true);
            } finally {
                nodeControl.disconnect();
            }
        }

        return null;
    }

    /**
     * Order matters: the merged tree is saved locally before anything is distributed, and the new
     * node receives its own tree as changed by combineNewTreeToLocal.
     */
    public static void addDynamicNodeConfig(String newNodeName) throws Exception {
        Hashtable nodeList = new Hashtable();
        WIOAdminDB repository = new WIOAdminDB();
        nodeList.put(newNodeName, "");
        int type = 1;

        // get node info.
        XMLTree newNodeTree = repository.getConfig(newNodeName, 1, "JEUS System");

        // copy into myself and distribute
        XMLTree myLocalTree = repository.getConfig(1, "JEUS System");
        // Merging also changes newNodeTree: nodes only it knew move into the local tree, and nodes
        // only the local tree knew are added to it.
        combineNewTreeToLocal(myLocalTree, newNodeTree);

        // SAVING ACTION...
        repository.saveConfig(null, 1, "JEUS System", myLocalTree);

        // Distribute to the newNodeName
        Hashtable distNodeList = new Hashtable();
        distNodeList.put(newNodeName, newNodeName);
        DistributeHandler.distribute(distNodeList, newNodeTree, type);

        // Distribute to alive previously Nodes
        Vector alreadyList = alreadyNameList(myLocalTree);
        distNodeList.clear();
        Enumeration enumA = alreadyList.elements();
        while (enumA.hasMoreElements()) {
            String nodeName = (String) enumA.nextElement();

            // This host has already saved the tree and the new node was just sent its own, so both
            // are skipped; if no other node is known, no second distribution is made.
            if (!nodeName.equals(newNodeName) && !nodeName.equals(WIOParameters.HOST_NAME))
                distNodeList.put(nodeName, nodeName);
        }
        if (distNodeList.size() > 0)
            DistributeHandler.distribute(distNodeList, myLocalTree, type);
    }

    /**
     * Collects the name value of each top-level node element, in tree order.
     */
    public static Vector alreadyNameList(XMLTree topTree) {
        Vector nameList = new Vector();

        Enumeration newEnum = topTree.elements("node");
        while (newEnum.hasMoreElements()) {
            XMLTree item = (XMLTree) newEnum.nextElement();
            nameList.add(XMLUtil.getSubtreeValue(item, "name"));
        }

        return nameList;
    }

    /**
     * Exchanges node entries by name in both directions, while entries present in both trees keep
     * their own versions. E.g. local {A,B} and new {B,C}: pass one moves C, giving local {A,B,C}
     * and new {B}; pass two adds A and C to new, so both end up with A, B and C.
     */
    public static void combineNewTreeToLocal(XMLTree localTree, XMLTree newTree) {
        Enumeration newEnum = newTree.elements("node");
        while (newEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) newEnum.nextElement();
            String myName = XMLUtil.getSubtreeValue(nodeTree, "name");

            // The name list is rebuilt for every node, so a second node of the same name in
            // newTree finds the first already moved and stays in newTree.
            Vector alreadyNameList = alreadyNameList(localTree);
            if (!alreadyNameList.contains(myName)) {
                // insert the newTree to localTree
                localTree.addElement(nodeTree, "node");

                // remove newTree in new Config item
                newTree.removeElement(nodeTree);
            }
        }

        Enumeration localEnum = localTree.elements("node");
        while (localEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) localEnum.nextElement();
            String myName = XMLUtil.getSubtreeValue(nodeTree, "name");

            Vector alreadyNameList = alreadyNameList(newTree);
            if (!alreadyNameList.contains(myName)) {
                // insert the local node into newTree
                newTree.addElement(nodeTree);
            }
        }
    }
}
