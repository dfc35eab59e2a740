/*
 * Builds a Swing tree of log sources from the system configuration: nodes, engine containers, and
 * EJB, servlet and JMS engines with their context-group error and access logs, each tree node
 * carrying the directory and file name of its log. drawAnalysisTree clears the root,
 * drawSystemTree reads the system config from the admin repository and addNodeToTree walks it
 * recursively, then the model is reloaded and the deeper levels are scrolled into view. While
 * walking, the instance fields fs, path and target act as running state, so values set for one
 * element carry into later elements. For remote nodes a log analyzer is looked up over JNDI and
 * kept in the static anaObj table. Clicks on booted nodes go to registered observers, and contexts
 * arriving through the chain either trigger a reload and redraw or become the current context
 * before being passed to the next link.
 */
package jeus.tool.manager.ana;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.MainPanel;
import jeus.tool.manager.WIOChain;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.WIOObserver;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.WIOSource;
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.admin.AdminControlManager;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.utility.loganalyzer.LogAnalyzeService;
import jeus.utility.loganalyzer.common.ANALogger;
import jeus.utility.loganalyzer.tree.DateFormatInfo;
import jeus.utility.loganalyzer.tree.LogTreeCellRenderer;
import jeus.utility.loganalyzer.tree.TreeNodeModel;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

/**
 * Acts both as a source of node-click contexts for its observers and as one link in a chain of
 * context handlers; the observers vector and the nextChain field carry these two roles.
 */
public class WIOAnaTree extends JScrollPane
        implements Runnable, MainPanel, WIOObserver, WIOSource, WIOChain {
    /**
     * Element names matched against the XML config: NODE_CONFIG marks a node element and NODE_NAME
     * is the child holding its name.
     */
    private String NODE_CONFIG = "node";
    private String NODE_NAME = "name";

    /**
     * Element names for engine containers and engine commands; addNodeToTree recurses into both,
     * so engines nested under containers are found too.
     */
    private String ENGINE_CONTAINER = "engine-container";
    private String ENGINE_COMMAND = "engine-command";

    /**
     * Child element names read from an engine-command element; NAME is also used to read an engine
     * container's name.
     */
    private String TYPE = "type";
    private String NAME = "name";

    /**
     * Separator used when building log paths. It starts as the local separator, is overwritten by
     * addLogObj with a remote machine's separator, and is reset to localfs when a local node is
     * met, so paths for a node's engines use the separator of the last node handled.
     */
    private String fs = WIOParameters.FS;
    /**
     * Local separator kept apart from fs so that fs can be restored after a remote node has
     * changed it.
     */
    private String localfs = WIOParameters.FS;
    /**
     * Host name compared with each node name to choose between local log paths and a remote
     * analyzer lookup; set in setInit.
     */
    private String localhost = null;
    /**
     * Running log directory shared across the recursive walk: set for each node and engine, and
     * read by containers and by error or access log nodes whose target is stdout.
     */
    private String path = null;
    /**
     * Last error text built before logging; overwritten on each failure.
     */
    private String msg = null;

    /**
     * Analyzer and naming context of the most recent remote lookup; each successful lookup
     * replaces both.
     */
    private LogAnalyzeService logObject = null;
    private InitialContext ctx = null;
    /**
     * Analyzer services of remote nodes keyed by node name; static, so all instances share it and
     * entries stay between redraws.
     */
    public static Hashtable anaObj = new Hashtable();

    /**
     * Context last received through the chain; replaced by setNewContext and returned by
     * getContext.
     */
    WIOContext currentContext = new WIOContext();
    /**
     * Single next link; addChain replaces it, and sendToChain forwards to it when it is set.
     */
    WIOChain nextChain;
    /**
     * Observers told about node clicks, in registration order; an observer registered twice is
     * called twice.
     */
    Vector observers = new Vector();

    /**
     * Root of the displayed tree. Its children are removed and rebuilt on every draw, while the
     * root object, the model and the JTree stay the same.
     */
    TreeNodeObject rootNode = new TreeNodeObject("JEUS System", 1, false);
    TreeNodeModel treeModel = new TreeNodeModel(rootNode);
    JTree adminTree = new JTree(treeModel);
    /**
     * Source of the system and engine configs read while building the tree; refreshSystemConfig is
     * called on it before a reload redraw.
     */
    WIOAdminDB repository = new WIOAdminDB();
    /**
     * Cleared before each rebuild.
     */
    Hashtable bootedNodeTable = new Hashtable();
    static boolean isProcessing = false;
  
    /**
     * Any exception while setting up the tree is logged, so the panel is still created, possibly
     * with an empty or partial tree.
     */
    public WIOAnaTree() {
        try {
            setInit();
        } catch (Exception io) {
            msg = ("fail to loading the Jeus System Log Tree");
            ANALogger.log(msg, io);
        }
    }

    public void setInit() {
        // Must be set before drawAll, since addNodeToTree compares node names with it.
        localhost = WIOParameters.LOCAL_HOST_NAME;
        adminTree.setCellRenderer(new LogTreeCellRenderer());
        // The JTree becomes the scroll pane's view before the first draw; the click listener is
        // attached only after drawing.
        getViewport().add(adminTree, null);
        drawAll();
        adminTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // getPathForLocation gives null when the click is not on a row; treeClicked
                // ignores that case.
                TreePath selPath = adminTree.getPathForLocation(e.getX(), e.getY());
                treeClicked(selPath, e);
            }
        });
    }
    
    /**
     * Shows the control menu for the node under the pointer when the event is the platform's popup
     * trigger, selecting that node first so the selection matches the menu; a trigger off any row
     * does nothing.
     */
    public void maybeShowPopup(MouseEvent e) {
        if(e.isPopupTrigger()) {
            TreePath selPath = adminTree.getPathForLocation(e.getX(), e.getY());
            if(selPath != null) {
                TreeNodeObject node = (TreeNodeObject) selPath.getLastPathComponent();	
                WIOContext selectedContext = node.getContext();
                adminTree.setSelectionPath(selPath);
                showPopupMenu(selectedContext, e);
            }
        }
    }

    /**
     * Passes the clicked node's context to every observer, but only for a click on a row whose
     * node reports isBooted and has a non-null context; otherwise nothing happens.
     */
    public void treeClicked(TreePath path, MouseEvent e) {
        if(path == null) {
            return;
        }
        TreeNodeObject node = (TreeNodeObject) path.getLastPathComponent();	
        if(!node.isBooted()) {
            return;
        }

        WIOContext selectedContext = node.getContext();

        if(selectedContext == null) {
            return;                
        }
        
        notifyObservers(selectedContext);
    }

    /**
     * Builds one menu item per control name that AdminControlManager returns for the context. A
     * null list gives no menu, and an empty list builds a menu that is not shown, since nothing
     * was added to it.
     */
    private void showPopupMenu(WIOContext context, MouseEvent e ) {
        String[] controlList = AdminControlManager.getControlList( context );

        if(controlList == null) return;        
        JPopupMenu popupMenu = new JPopupMenu();

        for(int i = 0; i < controlList.length; i++) {
            ControlMenuItem popupitem = new ControlMenuItem( this, controlList[i], context, this );
            popupMenu.add( popupitem );            
        }

        if(popupMenu.getComponentCount() > 0 ) {
            popupMenu.show( e.getComponent(), e.getX(), e.getY() );
        }        
    }

    /**
     * Menu entry that runs one control command on one context. Each selection creates a new
     * AdminControlManager and passes it the command, the context and the tree as a Runnable, whose
     * run method redraws the analysis tree.
     */
    static class ControlMenuItem extends JMenuItem implements ActionListener {
        String myCommand;
        WIOContext myContext;
        Runnable parentTree;
        
        public ControlMenuItem(WIOAnaTree owner, String command, WIOContext context, Runnable parentTree) {
            super(command);
            myCommand = command;
            myContext = context;
            this.parentTree = parentTree;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            AdminControlManager invoker = new AdminControlManager();
            invoker.invoke(myCommand, myContext, parentTree);
        }
    }
    
    /**
     * Public entry for a full rebuild; called at setup and after a domain reload.
     */
    public void drawAll() {
        drawAnalysisTree();
    } //drawAll

    /**
     * Rebuilds and redisplays the tree. The model is reloaded only after drawSystemTree has
     * replaced the root's children, so the JTree sees the new structure before autoTreeExpand
     * builds paths over the new nodes. A failure in any step is printed and the tree keeps
     * whatever was drawn so far.
     */
    private void drawAnalysisTree() {
        try{
            // isProcessing is static, so it is shared by every WIOAnaTree. A draw requested while
            // another is running returns at once without redrawing rather than waiting. The flag
            // is cleared after the repaint steps, or when one of the steps fails.
            if(isProcessing) {
                return;
            }
            isProcessing = true;
            try {
            
                drawSystemTree();
                treeModel.reload();
                autoTreeExpand();
                adminTree.updateUI();
                adminTree.repaint();
            } finally {
                isProcessing = false;
            }
        } catch(Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Lets the tree be handed out as a Runnable, as to control menu items, so that running it
     * redraws the tree.
     */
    public void run() {
        drawAnalysisTree();        
    }

    /**
     * Scrolls every node at depths two to four below the root into view. JTree.scrollPathToVisible
     * expands a path's ancestors, so the root's children, grandchildren and great-grandchildren
     * open, while deeper levels stay collapsed. Example, for a servlet engine directly under a
     * node: the engine, group and error-log paths are scrolled, which expands the node, the engine
     * and the group.
     */
    private void autoTreeExpand() {
        Enumeration rootChildren = rootNode.elements();
        TreeNodeObject level1Node, level2Node, level3Node, level4Node;

        while(rootChildren.hasMoreElements()) {
            level1Node = (TreeNodeObject) rootChildren.nextElement();
             Enumeration level1Children = level1Node.elements();
             while(level1Children.hasMoreElements()) {
                 level2Node = (TreeNodeObject) level1Children.nextElement();
                 adminTree.scrollPathToVisible(new TreePath(level2Node.getPath()));
                 Enumeration level2Children = level2Node.elements();

                 while(level2Children.hasMoreElements()) {
                     level3Node = (TreeNodeObject) level2Children.nextElement();
                     adminTree.scrollPathToVisible(new TreePath(level3Node.getPath()));
                     Enumeration level3Children = level3Node.elements();

                     while(level3Children.hasMoreElements()) {
                         level4Node = (TreeNodeObject) level3Children.nextElement();
                         adminTree.scrollPathToVisible(new TreePath(level4Node.getPath()));
                     }
                 }
             }
         }
     }

    /**
     * Replaces the root's children with a fresh tree built from the system configuration. The walk
     * starts with machine name "not set", which each node element replaces with its own name. When
     * the repository returns no config nothing is added and the root stays empty; repository
     * errors are logged, not thrown.
     */
    public void drawSystemTree() {
        TreeNodeObject parentNode = rootNode;
        if(rootNode.getChildCount() > 0) 
            rootNode.removeAllChildren();

        // XML validation is a global switch. It is turned off while the system config is read, and
        // the saved value is put back however the read ends.
        boolean validation = WIOParameters.XML_VALIDATION;
        WIOParameters.XML_VALIDATION = false;
        try {
            // Config identified by level 1 and the same label as the root node.
            XMLTree parentTree = repository.getConfig(1, "JEUS System");
                
            if(parentNode != null && parentTree != null) {
                bootedNodeTable.clear();
                addNodeToTree(parentNode, parentTree, "not set");
                // Runs after building, so it walks the finished subtree.
                paintNodeDeTree(parentNode);
            }
        } catch(WIOToolException we) {
            msg = ErrorMsgManager.getLocalizedString(we);
            ANALogger.log(msg, we);
        } catch(JeusException je) {
            msg = ErrorMsgManager.getLocalizedString(je);
            ANALogger.log(msg, je);
        } finally {
            WIOParameters.XML_VALIDATION = validation;
        }

        return;

    }

    /**
     * Walks the subtree depth first. At each level it stops scanning at the first null child or
     * the first child without a machine name, leaving the later siblings on that level unvisited.
     */
    public void paintNodeDeTree(final TreeNodeObject parentNode) {
        final Enumeration enumeration = parentNode.elements();

        while(enumeration.hasMoreElements()){
            final TreeNodeObject childNode = (TreeNodeObject) enumeration.nextElement();
            if(childNode == null) return;

            final String machineName = childNode.getMachineName();
            if(machineName == null) return;
        
            paintNodeDeTree(childNode);
        }
    }
    
    /**
     * Looks up the remote analyzer named after the node with "_Analyzer" appended, through a fresh
     * InitialContext, and stores it in anaObj. On success fs becomes the remote separator and path
     * becomes the server log directory built with it, so later paths for this node use the remote
     * form. Any failure is logged, and fs and path keep their earlier values.
     */
    private void addLogObj(String nodeName) {                 
        try {
            Properties props = new Properties();
            // Every lookup goes to the provider at WIOParameters.HOST_NAME, whatever node is being
            // looked up.
            props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
            props.put("java.naming.provider.url", WIOParameters.HOST_NAME);
            ctx = new InitialContext(props);
            logObject = (LogAnalyzeService) ctx.lookup(nodeName + "_Analyzer");
            String remotefs = logObject.getRemoteFileSeparator();
            fs = remotefs; 
            path = "logs" + fs + "JeusServer";
            // Replaces any analyzer stored earlier under the same node name.
            anaObj.put(nodeName, logObject);
        } catch(JeusException je) {
            msg = ErrorMsgManager.getLocalizedString( je );
            ANALogger.log(msg, je);
        } catch(Throwable ex) {
            msg = "Remote Jeus System not exist";
            ANALogger.log(msg, ex);
        }
    }
       
    /**
     * Adds tree nodes for the recognised children of parentTree and recurses into node,
     * engine-container and engine-command elements; other elements are neither added nor
     * descended. val is the machine name inherited from the caller and is replaced when a node
     * element is met. Many locals are declared once outside the loop, and the fields fs, path and
     * target persist across siblings and recursive calls, so a value set for one element is seen
     * by the next unless its branch sets it again.
     */
    public void addNodeToTree(TreeNodeObject parentNode, XMLTree parentTree, String val) {
        String machineName = val;
        XMLTree bmHenXMLTree = null;
        XMLTree containerLogTree = null;
        XMLTree groupTree = null; 
        XMLTree leafTree = null; //context group config
        XMLTree logTree = null; //logging configuration
        XMLTree errlog = null;
        XMLTree acclog = null;
        XMLTree formatConf = null;

        TreeNodeObject nodeNode = null;
        TreeNodeObject groupNode = null; //context group node
        TreeNodeObject errNode = null;
        TreeNodeObject accNode = null;
           
        String groupName = null;
        String target = null;    //text between targets <target> ... </target> 
        String valid = null;
        String fileName = null;
        String userFileName = null;
        String nodeFileName = null;
        String logFileName = null;
        String engineName = null;
        String timeFormat = null;
           
        Enumeration enumeration = parentTree.elements();

        while(enumeration.hasMoreElements()) {
            XMLTree currentTree = (XMLTree) enumeration.nextElement();
            TreeNodeObject myNode = null;
            String nodeName = null;
                
            //System - JEUS
            if(currentTree.getName() != null && currentTree.getName().equals(NODE_CONFIG)) {
                String name = XMLUtil.getSubtreeValue(currentTree, NODE_NAME);
                nodeName = name;
                machineName = name;
                bmHenXMLTree = currentTree.getFirstElement("system-log");
                if(bmHenXMLTree != null) {
                    // target defaults to "file" when absent, so only an explicit "stdout" counts
                    // as console output.
                    target = XMLUtil.getSubtreeValueDefault(bmHenXMLTree, "target", "file");
                    if(!target.equals("stdout")) {
                        // Local nodes restore the local separator before building the path; remote
                        // ones get fs and path from addLogObj.
                        if(machineName.equals(localhost)) {
                            fs = localfs;
                            path = "logs" + fs + "JeusServer";
                        } else {
                            addLogObj(nodeName);  
                        }                            

                        // Only a node whose system log goes to a file is built with true.
                        nodeNode = new TreeNodeObject(name, 8, path, "JeusServer", true);
                    } else { 
                        // With a stdout target the remote analyzer is still looked up, and the
                        // node takes whatever path the field holds at this point.
                        if(!machineName.equals(localhost)) {
                            addLogObj(nodeName);
                        }
                        nodeNode = new TreeNodeObject(name, 8, path, "JeusServer",  false);
                    }
                } else {
                    if(!machineName.equals(localhost)) {
                        addLogObj(nodeName);
                    }
                    // Without a system-log element the node is built without a path.
                    nodeNode = new TreeNodeObject(name, 8, false);
                }

                parentNode.add(nodeNode);
                myNode = nodeNode;
                myNode.setMachineName(machineName);
                //System Loop
                if(myNode != null && currentTree != null) {
                    // Children of the node element are walked with this node as parent, so
                    // containers and engines nest under it.
                    addNodeToTree(myNode, currentTree, machineName);
                }
            }

            if(currentTree.getName() != null && currentTree.getName().equals(ENGINE_CONTAINER)) {
                String name = XMLUtil.getSubtreeValue(currentTree, NAME);
                // Container log names combine machine and container: machine "m1" and container
                // "c1" give "m1_c1", and with "/" as fs and path "logs/JeusServer" the log
                // directory becomes "logs/JeusServer/m1_c1".
                String FullRealName = machineName + "_" + name; 

                containerLogTree = currentTree.getFirstElement("system-log");

                if(containerLogTree != null) {
                    target = XMLUtil.getSubtreeValueDefault(containerLogTree, "target", "file");
                    String tmpPath = path + fs + FullRealName;
                    // A container named "default" is built with false even when its log goes to a
                    // file.
                    if(target.equals("stdout") || name.equals("default")) {
                        myNode = new TreeNodeObject(name, 9, tmpPath, FullRealName, false);
                    } else {
                        myNode = new TreeNodeObject(name, 9, tmpPath, FullRealName, true);
                    }
                } else {
                    myNode = new TreeNodeObject(name, 9, false);
                }
                myNode.setMachineName(machineName);
                parentNode.add(myNode);
                //Container Loop
                if(myNode != null && currentTree != null) {
                    // The recursion finds engine-command elements inside the container.
                    addNodeToTree(myNode, currentTree, machineName);
                }
            }

            if(currentTree.getName() != null && currentTree.getName().equals(ENGINE_COMMAND)) {
                // type selects the branch below; a missing or unknown type builds no node, and
                // since myNode then stays null the recursion at the end is skipped.
                String type = XMLUtil.getSubtreeValue(currentTree, TYPE);        
                String name = XMLUtil.getSubtreeValue(currentTree, NAME);

                groupTree = null;
                if(type != null && type.equals("ejb")) {
                    // This first node only supplies getRealName for the config lookup; it is
                    // replaced below by one that carries the log path.
                    myNode = new TreeNodeObject(name, 2, true);
                    myNode.setMachineName(machineName);
                    engineName = myNode.getRealName();
                    try {
                        // A failed lookup is logged and leaves groupTree null, which leads to the
                        // branch without a system log.
                        groupTree = repository.getConfig(machineName, 2, engineName);
                    } catch(WIOToolException we) {
                        String msg = ErrorMsgManager.getLocalizedString(we);
                        ANALogger.log(msg, we);
                    } catch(JeusException je) {
                        String msg = ErrorMsgManager.getLocalizedString(je);
                        ANALogger.log(msg, je);
                    }
                    logTree = (groupTree == null) ? null : groupTree.getFirstElement("system-log");
                    // In all three outcomes path becomes "logs" + fs + engineName and the node is
                    // added; only a file target builds it with true.
                    if(logTree != null) {
                        target = XMLUtil.getSubtreeValueDefault(logTree, "target", "file");            
                        if(!target.equals("stdout")){
                            path = "logs" + fs + engineName;  
                            myNode = new TreeNodeObject(name, 2, path, engineName, true);   
                            myNode.setMachineName(machineName);                 
                            parentNode.add(myNode);
                        } else {
                            path = "logs" + fs + engineName;
                            myNode = new TreeNodeObject(name, 2, path, engineName, false);
                            myNode.setMachineName(machineName);
                            parentNode.add(myNode);
                        }
                    } else {
                        path = "logs" + fs + engineName;
                        myNode = new TreeNodeObject(name, 2, path, engineName, false);
                        myNode.setMachineName(machineName);
                        parentNode.add(myNode);
                    }  
                } else if(type != null && type.equals("servlet")) {
                    // Servlet engine node; its context groups are added as children before it is
                    // attached to parentNode.
                    myNode = new TreeNodeObject(name, 4, false);    
                    myNode.setMachineName(machineName);
                    engineName = myNode.getRealName(); 
                    try{                           
                        groupTree = repository.getConfig(machineName, 4, engineName);
                    } catch(WIOToolException we) {
                        String msg = ErrorMsgManager.getLocalizedString(we);
                        ANALogger.log(msg, we);
                    } catch(JeusException je) {
                        String msg = ErrorMsgManager.getLocalizedString(je);
                        ANALogger.log(msg, je);
                    }
                    // A missing config gives an empty list, so the engine node is added with no
                    // groups.
                    Vector groupList = (groupTree == null) ? new Vector() : groupTree.getElements("context-group");
                    Enumeration e = groupList.elements();
                    String webGroupLogPath; 
                    while(e.hasMoreElements()) {
                        leafTree = (XMLTree) e.nextElement();
                        if(leafTree != null) {
                            // Each group's default log directory is "logs" + fs + engine + fs +
                            // group, for example "logs/web1/g1" with "/" as fs.
                            groupName = XMLUtil.getSubtreeValue(leafTree, "group-name");
                            webGroupLogPath = "logs" + fs + engineName + fs + groupName;

                            // A group without a group-name is skipped entirely.
                            if(groupName != null) {
                                groupNode = new TreeNodeObject(groupName, 2000, false);
                                // Without a logging element the group node is still added, with no
                                // log children.
                                logTree = leafTree.getFirstElement("logging");

                                if(logTree != null) {
                                    //Setting Error Log
                                    errlog = logTree.getFirstElement("error-log");
                                    if(errlog != null) {
                                        target = XMLUtil.getSubtreeValueDefault(errlog, "target", "file");

                                        if(!target.equals("stdout")) {
                                            // valid-day defaults to "-1"; "-1" keeps the file in
                                            // the group directory, and any other value places it
                                            // in an errorlog subdirectory.
                                            valid = XMLUtil.getSubtreeValueDefault(errlog, "valid-day", "-1");      
                                            userFileName = XMLUtil.getSubtreeValue(errlog, "file-name");
                            
                                            if(userFileName != null) {

                                                // A file name containing neither fs nor "/" is a
                                                // bare name kept in the default group directory.
                                                // Otherwise it is split at its last fs or "/": with "/" as
                                                // fs, "logs/g1/err.txt" gives directory "logs/g1"
                                                // and file "err.txt". On the local machine the name
                                                // is first made absolute against the working
                                                // directory.
                                                if(userFileName.indexOf(fs) < 0 && 
                                                   userFileName.indexOf("/") < 0) {
                                                    fileName = userFileName;
                                                } else {
                                                    if(machineName.equals(WIOParameters.LOCAL_HOST_NAME)){
                                                        userFileName = new File(userFileName).getAbsolutePath();
                                                    }
                                                    // Taking the larger index splits at the last
                                                    // separator of either kind: with "\" as fs,
                                                    // "a\b/c.log" gives directory "a\b" and file
                                                    // "c.log".
                                                    int sepIndex = Math.max(userFileName.lastIndexOf(fs), userFileName.lastIndexOf("/"));
                                                    webGroupLogPath = userFileName.substring(0,sepIndex);
                                                    fileName = userFileName.substring(sepIndex+1,userFileName.length());
                                                }
                                                // With "-1" the displayed name keeps or gains an
                                                // extension: "err.txt" stays "err.txt", "err"
                                                // becomes "err.log", and ".x" becomes ".x.log"
                                                // because a dot at index 0 does not count. Otherwise
                                                // the extension is dropped, "err.txt" giving "err",
                                                // and the directory gains "errorlog".
                                                if(valid.equals("-1")){
                                                    if(fileName.lastIndexOf(".") > 0 || 
                                                       fileName.endsWith(".log")) {
                                                        nodeFileName = fileName;
                                                    } else {
                                                        nodeFileName = fileName + ".log";
                                                    }
                                                    logFileName = fileName;
                                                    path = webGroupLogPath;
                                                } else {
                                                    if(fileName.lastIndexOf(".") > 0) {
                                                        nodeFileName = fileName.substring(0,fileName.lastIndexOf("."));
                                                    } else {
                                                        nodeFileName = fileName;
                                                    }
                                                    path = webGroupLogPath + fs + "errorlog";
                                                    logFileName = nodeFileName; 
                                                }               
                                            } else {
                                                // Without a file-name, "-1" gives "error.log" in the
                                                // group directory; otherwise the node is "errorlog",
                                                // the directory is group + fs + "errorlog" and the
                                                // log name is "error".
                                                if(valid.equals("-1")) {
                                                    nodeFileName = "error.log";
                                                    path = webGroupLogPath;
                                                    logFileName = nodeFileName;
                                                } else {
                                                    nodeFileName = "errorlog";
                                                    path = webGroupLogPath + fs + nodeFileName; 
                                                    logFileName = "error";
                                                }
                                            }
                                            errNode = new TreeNodeObject(nodeFileName, 2001, path, logFileName, true);
                                            errNode.setMachineName(machineName);
                                            groupNode.add(errNode);
                                        } else {
                                            // With a stdout target the node reuses the path and
                                            // logFileName left by earlier steps.
                                            nodeFileName = "errorlog";
                                            errNode = new TreeNodeObject(nodeFileName, 2001, path, logFileName, false);
                                            errNode.setMachineName(machineName);
                                            groupNode.add(errNode);
                                        }
                                    }
                                    // Reset before the access log, since the error-log branch may
                                    // have replaced the directory with a user path and set the
                                    // names.
                                    webGroupLogPath = "logs" + fs + engineName + fs + groupName;     
                                    userFileName = null;
                                    nodeFileName = null;
                                    logFileName = null;

                                    //Setting Access Log    
                                    acclog = logTree.getFirstElement("access-log"); 
                                    if(acclog != null) { 
                                        target = XMLUtil.getSubtreeValueDefault(acclog, "target", "file");

                                        if(target != null){
                                            if(!target.equals("stdout")) {
                                                // Same directory and naming rules as the error log,
                                                // with "access.log", "accesslog" and "access" in
                                                // place of the error names.
                                                valid = XMLUtil.getSubtreeValueDefault(acclog, "valid-day", "-1");
                                                userFileName = XMLUtil.getSubtreeValue(acclog, "file-name");
                                                formatConf = acclog.getFirstElement("log-format");

                                                // Without log-format or time-format, or with time-format "default",
                                                // access-log times use "yyyy.MM.dd HH:mm:ss".
                                                if(formatConf == null) {
                                                    timeFormat =  "yyyy.MM.dd HH:mm:ss";
                                                } else {
                                                    // time-format may be absent inside log-format; the
                                                    // next check turns that into the default.
                                                    timeFormat = XMLUtil.getSubtreeValue(formatConf, "time-format");
                                                } 
                                                if(timeFormat == null || timeFormat.equals("default")) {
                                                    timeFormat =  "yyyy.MM.dd HH:mm:ss";
                                                }
                                                if(userFileName !=null) {

                                                    if(userFileName.indexOf(fs) < 0 && userFileName.indexOf("/") < 0) {
                                                        fileName = userFileName;
                                                    } else {
                                                        if(machineName.equals(WIOParameters.LOCAL_HOST_NAME)){
                                                            userFileName = new File(userFileName).getAbsolutePath();
                                                        }
                                                        int sepIndex = Math.max(userFileName.lastIndexOf(fs), userFileName.lastIndexOf("/"));
                                                        webGroupLogPath = userFileName.substring(0,sepIndex);
                                                        fileName = userFileName.substring(sepIndex+1,userFileName.length());
                                                    }
                                                    if(valid.equals("-1")) {
                                                        if(fileName.lastIndexOf(".") > 0 ||
                                                           fileName.endsWith(".log")) {
                                                            nodeFileName = fileName;
                                                        }
                                                        else
                                                            nodeFileName = fileName + ".log";
                                                        logFileName = fileName;
                                                        path = webGroupLogPath;
                                                    } else {
                                                        if(fileName.lastIndexOf(".") > 0){
                                                            nodeFileName = fileName.substring(0,fileName.lastIndexOf("."));
                                                        } 
                                                        else
                                                            nodeFileName = fileName;
                                                        path = webGroupLogPath + fs + "accesslog";
                                                        logFileName = nodeFileName; 
                                                    }
                                                } else {
                                                    if(valid.equals("-1")) {
                                                        nodeFileName = "access.log";
                                                        path = webGroupLogPath; 
                                                        logFileName = nodeFileName;
                                                    } else {
                                                        nodeFileName = "accesslog";
                                                        path = webGroupLogPath + fs + nodeFileName;   
                                                        logFileName = "access";
                                                    }
                                                }
                                                // The chosen format is given to DateFormatInfo both
                                                // in the constructor and through setLogTime, and the
                                                // info travels with the access node.
                                                DateFormatInfo info = new DateFormatInfo(timeFormat);
                                                info.setLogTime(timeFormat);
                                                accNode = new TreeNodeObject(nodeFileName, 2002, path, logFileName, info, true);
                                                accNode.setMachineName(machineName);
                                                groupNode.add(accNode);
                                            } else {
                                                // logFileName is null here because of the reset
                                                // above, and path is whatever earlier steps left.
                                                nodeFileName = "accesslog";
                                                accNode = new TreeNodeObject(nodeFileName, 2002, path, logFileName, false);
                                                accNode.setMachineName(machineName);
                                                groupNode.add(accNode);
                                            }
                                        }
                                    //Access log end
                                    }
                                }                     
                                groupNode.setMachineName(machineName);
                                // The group is added to the engine after its log children, so
                                // groups appear in config order.
                                myNode.add(groupNode); 
                            //Context group end
                            }
                        }
                    }
                    // The servlet engine node is attached even when it has no groups.
                    parentNode.add(myNode);
                } else if(type != null && type.equals("jms")) {                
                    // JMS engine: its error-log is read straight from the engine config, with no
                    // context groups.
                    myNode = new TreeNodeObject(name, 3, false);            
                    myNode.setMachineName(machineName);
                    engineName = myNode.getRealName();                                     

                    try {
                        groupTree = repository.getConfig(machineName, 3, engineName); 
                    } catch(WIOToolException we) {
                        String msg = ErrorMsgManager.getLocalizedString(we);
                        ANALogger.log(msg, we);
                    } catch(JeusException je) {
                        String msg = ErrorMsgManager.getLocalizedString(je);
                        ANALogger.log(msg, je);
                    }
                    //Setting Error Log
                    logTree = (groupTree == null) ? null : groupTree.getFirstElement("error-log");
                    if(logTree != null) {
                        target = XMLUtil.getSubtreeValueDefault(logTree, "target", "file"); 

                        if(!target.equals("stdout")) {
                            // Default directory is "logs" + fs + engine; file-name handling
                            // follows the same rules as the servlet error log.
                            String jmsLogPath = "logs" + fs + engineName;
                            valid = XMLUtil.getSubtreeValueDefault(logTree, "valid-day", "-1");      
                            userFileName = XMLUtil.getSubtreeValue(logTree, "file-name");
                            if(userFileName != null) {

                                if(userFileName.indexOf(fs) < 0 && 
                                   userFileName.indexOf("/") < 0) {
                                    fileName = userFileName;
                                } else {
                                    if(machineName.equals(WIOParameters.LOCAL_HOST_NAME)){
                                        userFileName = new File(userFileName).getAbsolutePath();
                                    }
                                    int sepIndex = Math.max(userFileName.lastIndexOf(fs), userFileName.lastIndexOf("/"));
                                    jmsLogPath = userFileName.substring(0,sepIndex);
                                    fileName = userFileName.substring(sepIndex+1,userFileName.length());
                                }
                                if(valid.equals("-1")){
                                    if(fileName.lastIndexOf(".") > 0 || 
                                       fileName.endsWith(".log")) {
                                        nodeFileName = fileName;
                                    } else {
                                        nodeFileName = fileName + ".log";
                                    }
                                    logFileName = fileName;
                                    path = jmsLogPath;
                                } else {
                                    if(fileName.lastIndexOf(".") > 0) {
                                        nodeFileName = fileName.substring(0,fileName.lastIndexOf("."));
                                    } else {
                                        nodeFileName = fileName;
                                    }
                                    path = jmsLogPath + fs + "errorlog";
                                    logFileName = nodeFileName; 
                                }                  
                            } else {
                                if(valid.equals("-1")) {
                                    nodeFileName = "error.log";
                                    path = jmsLogPath;
                                    logFileName = nodeFileName;
                                } else {
                                    nodeFileName = "errorlog";
                                    path = jmsLogPath + fs + nodeFileName; 
                                    logFileName = "error";
                                }
                            }
                            errNode = new TreeNodeObject(nodeFileName, 2001, path, logFileName, true);
                            errNode.setMachineName(machineName);
                            // The error node is marked as JMS for both file and stdout targets.
                            errNode.setIsJMS(true);
                        } else {
                            nodeFileName = "errorlog";
                            errNode = new TreeNodeObject(nodeFileName, 2001, path, logFileName, false);
                            errNode.setMachineName(machineName);
                            errNode.setIsJMS(true);
                        }
                        myNode.add(errNode);
                        parentNode.add(myNode);
                    }
                } //jms type JMS end

                // Every engine-command element with a known type is walked again with its node as
                // parent.
                if(myNode != null && currentTree != null) { 
                    addNodeToTree(myNode, currentTree, machineName);
                }
            } //engine command end
        } //while loop end
    } //addNode


    /**
     * Delegates to setNewContext.
     */
    public void setContext(WIOContext context) {
        setNewContext(context);
    }

    /**
     * Stores the context without redrawing or notifying anyone.
     */
    public void setNewContext(WIOContext newOne) {                
        currentContext = newOne;
    }

    /**
     * Registers this tree with the given source, so that source's notifications arrive through
     * sendNotify.
     */
    public void registerSource(WIOSource sm) {
        sm.registerInterest(this);
    }
    
    /**
     * Notifications from sources go down the chain, not to this tree's observers.
     */
    public void sendNotify(WIOContext ctx) {
        sendToChain(ctx);
    }
     
     /**
      * Appends without checking for duplicates.
      */
     public void registerInterest(WIOObserver obs) {
         observers.addElement(obs);
     }

     /**
      * Calls each observer in registration order on the calling thread; an exception from one
      * stops the rest.
      */
     public void notifyObservers(WIOContext context) {        
         for(int i = 0; i < observers.size(); i++) {
             ((WIOObserver) observers.elementAt(i)).sendNotify(context);
         }            
     }
     
     public WIOContext getContext() {
         return currentContext;
     }
     
     /**
      * Returns the same panel for any context.
      */
     public MainPanel getMainPanel(WIOContext context) {
         return this;
     }
     
     /**
      * Keeps a single next link; a second call replaces the first.
      */
     public void addChain(WIOChain c) {
         nextChain = c;
     }
     
     /**
      * Handles a context, then passes it on. A null context stops here. A "domain_reload" context
      * refreshes the repository config and redraws, and is not stored as the current context; any
      * other context becomes current. In both cases the context then goes to the next link when
      * one is set, even after a logged reload failure.
      */
     public void sendToChain(WIOContext context) {
         if(context == null) return;                
         if( context.getDomain() != null && context.getDomain().equals("domain_reload")) {
             try {
                 repository.refreshSystemConfig();
                 drawAll();
             } catch(WIOToolException we) {
                 String msg = ErrorMsgManager.getLocalizedString(we);
                 ANALogger.log(msg, we);
             } catch(JeusException je) {
                 String msg = ErrorMsgManager.getLocalizedString(je);
                 ANALogger.log(msg, je);
             }
         } else {
             setNewContext(context);
         }
         
         if(nextChain == null ) return;
         nextChain.sendToChain(context);
     }
 
     /**
      * Returns the link set by addChain, or null when none was set.
      */
     public WIOChain getChain() {
         return nextChain;
     }
}
