/*
 * Serves an admin web front end for engine containers. GET requests build a JSP path from the
 * target, title and subtitle parameters and put a container's settings or live monitoring data
 * into request attributes; Control requests also apply edits to the configuration file. POST
 * requests start or stop containers and run connection pool or connector commands. Each edit
 * follows one order: a synchronized handler reloads the whole system configuration into shared
 * fields, changes one container in memory, then saves the file only when no error message was
 * produced. Every request ends by forwarding to a result, view or error JSP.
 */
package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.BoundaryStatistic;
import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.connector.CMInfo;
import jeus.descriptor.ejb.JNDIInfo;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.jdbc.connectionpool.CPInfo;
import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.security.JeusSecurityManager;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.admin.EJBMonitor;
import jeus.tool.admin.EngineContainerMonitor;
import jeus.tool.admin.JMSMonitor;
import jeus.tool.admin.WEBMonitor;
import jeus.tool.admin.WSMonitor;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.LogInfo;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.common.StatusMonitorValue;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.EngineDirectoryHandler;
import jeus.tool.util.KeyTable;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

/**
 * One instance serves all requests, so the configuration fields below are shared between threads.
 * The handlers that read them are synchronized on this servlet, so one request's reload, edit and
 * save sequence is not interleaved with another's. doGet and doPost themselves are not
 * synchronized, and handleCloneContainer neither reads nor writes these fields.
 */
public class EngineContainerControlServlet extends HttpServlet {
    /**
     * Platform path separator used when building the configuration file path; on Unix-like systems
     * it is "/".
     */
    public final static String fs = System.getProperty("file.separator");

    /**
     * Root configuration directory; loadJeusSystemConfig appends a subdirectory named after the
     * short local host name.
     */
    public static final String CONFIG_DIR = WIOParameters.CONFIG_DIR;

    public static final String JEUS_MAIN_XML = "JEUSMain.xml";
    /**
     * Accepted values of the title parameter. doGet compares them exactly, so "config" in lower
     * case matches none of its branches and only changes the JSP name.
     */
    public static final String CONFIG = "Config";
    public static final String MONITOR = "Monitor";
    public static final String CONTROL = "Control";

    /**
     * Values of the command request parameter, compared with equals. handleJMXManager,
     * handleResourceRef and handleEngine also accept the literal "delete", which has no constant.
     */
    public static final String ADD_CMD = "add";
    public static final String MODIFY_CMD = "modify";
    public static final String BOOT_CMD = "boot";
    public static final String DOWN_CMD = "down";
    /**
     * Only these two commands, sent with no subtitle, make doPost start or stop a container
     * through handleContainer.
     */
    public static final String CONTAINER_START_CMD = "ContainerStart";
    public static final String CONTAINER_DOWN_CMD = "ContainerDown";

    /**
     * Used by confManager to load and save the file, and by handleEngine to turn the in-memory
     * configuration back into an XML tree.
     */
    JeusSystemConfigConverter systemConv =  new JeusSystemConfigConverter();
    ConfigFileManager confManager = new ConfigFileManager(systemConv);
    EngineDirectoryHandler directoryHandler = new EngineDirectoryHandler();
    /**
     * Read by getEngineListWithStatusTable for the configured node, container and engine tree that
     * the status table is built from.
     */
    WIOAdminDB repository = new WIOAdminDB();
    /**
     * Filled by loadSystemConfig and then edited in place by the synchronized handlers.
     * saveJeusSystemConfig writes this object back, so it must be the same object that the edited
     * nodeConfig was taken from.
     */
    JeusSystemConfig systemConfig = null;
    /**
     * The node entry looked up by name in nodeConfigTable; it is null when the requested node name
     * is not in the table.
     */
    NodeConfig nodeConfig = null;
    KeyTable nodeConfigTable = null;
    /**
     * Short host name set once in init. It selects the per-host configuration subdirectory and
     * marks the node for which checkIfAccessAllowed asks for no login.
     */
    private String localhost = null;
    String startEngineContainerName = "";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            // Keeps only the part before the first dot, so "abc.def" becomes "abc". A name with no
            // dot, or one that starts with a dot (index 0), is kept whole.
            localhost = JeusProperties.getLocalInetAddress().getHostName();
            int index = localhost.indexOf('.');
            if(index > 0) {
                localhost = localhost.substring(0, index);
            }
            // Turns off XML validation through a static setting, so it applies to every user of
            // WIOParameters in this JVM and not only to this servlet.
            WIOParameters.XML_VALIDATION = false;
        }catch(Exception ex){
            // Any failure, such as an unresolvable local address, stops the servlet from
            // initialising.
            throw new ServletException(ex.toString());
        }
    }

    /**
     * Reads the file named by JEUS_MAIN_XML inside CONFIG_DIR plus the short host name. With host
     * "abc" the directory part is CONFIG_DIR + fs + "abc". Exceptions from the config manager pass
     * to the caller.
     */
    private JeusSystemConfig loadJeusSystemConfig() throws Exception {
        String configFilePath = CONFIG_DIR + fs + localhost + fs + JEUS_MAIN_XML;
        File configFile = new File(configFilePath);
        return (JeusSystemConfig)confManager.load(configFile);
    }

    /**
     * Writes to the same path that loadJeusSystemConfig reads, so each load, edit and save cycle
     * works on one file.
     */
    private void saveJeusSystemConfig(JeusSystemConfig systemConfig) throws Exception {
        String configFilePath = CONFIG_DIR + fs + localhost + fs + JEUS_MAIN_XML;
        File configFile = new File(configFilePath);
        confManager.save(configFile, systemConfig);
    }

    /**
     * Returns null on success and a message otherwise. On success it replaces systemConfig,
     * nodeConfigTable and nodeConfig; an unknown node name still counts as success but leaves
     * nodeConfig null. On failure some fields may keep values from an earlier call, so every
     * caller returns as soon as the message is non-null.
     */
    public synchronized String loadSystemConfig(String nodeName) {
        String errorMessage = null;
        try {
            systemConfig = loadJeusSystemConfig();
            if (systemConfig != null) {
                nodeConfigTable = systemConfig.nodeConfigTable;
                if (nodeConfigTable != null) {
                    nodeConfig = (NodeConfig)nodeConfigTable.get(nodeName);
                } else {
                    errorMessage = "node config table is null";
                }
            } else {
                errorMessage =  "can't load JeusSystemConfig : system config is null";
            }
        } catch(Exception ex) {
            // Load exceptions become a message instead of propagating, so callers only need to
            // test the return value.
            errorMessage =  "can't load JEUS System Configuration file : "+ex.getMessage();
        }
        return errorMessage;
    }

    /**
     * Maps each container name in the group to that container's engine list, as the node
     * controller reports them live. If the node is not working, the map is empty. Any exception is
     * swallowed, and the entries gathered before it are returned.
     */
    private Hashtable getEngineListPerEngineContainer(String nodeName, String groupName) throws Exception{
        NodeControllerStub nodeController = new NodeControllerStub();
        Hashtable engineList = new Hashtable();
        try {
            nodeController.connectTo(nodeName);
            if (nodeController.isWorking()) {
                Vector engineContainers = nodeController.getContainerList(groupName);
                for(int i=0; i< engineContainers.size(); i++) {
                    String containerName = (String)engineContainers.get(i);
                    Vector engines = nodeController.getEngineList(containerName);
                    engineList.put(containerName, engines);
                }
            }
            nodeController.disconnect();
        } catch(Exception ee) {
        }
        return engineList;
    }

    /**
     * Throws an exception whose message starts with the field name when the value does not parse
     * as an int, e.g. "Log Buffer Size field is not valid number format :For input string: "x"".
     * The parsed number is discarded.
     */
    private void checkIntegerValidity(String value, String name) throws Exception {
        try{
            Integer.parseInt(value);
        }catch(Exception ex) {
            throw new Exception(name +" field is not valid number format :" + ex.getMessage());
        }
    }

    /**
     * Only the modify command changes anything; any other command returns null after the lookups,
     * without saving. Email settings are checked in the order SMTP host, sender, recipient, and
     * the first missing one is returned. An early return skips the save, and the in-memory edits
     * already made are replaced the next time loadSystemConfig runs.
     */
    public synchronized String handleUserLogging(HttpServletRequest req, HttpServletResponse res) {
        String errorMessage = null;
        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");
        String containerName = req.getParameter("engineContainer");
        errorMessage = loadSystemConfig(nodeName);
        if (errorMessage != null) return errorMessage;
        if (command == null) {
            errorMessage =  "command is null";
            return errorMessage;
        }
        KeyTable containerList = nodeConfig.engineContainers;
        EngineContainerConfig containerConfig = (EngineContainerConfig)containerList.get(containerName);
        if (containerConfig == null) {
            errorMessage =  " engineContainer : " + containerName +
                " doesn't exist";
            return errorMessage;
        }

        if (command.equals(MODIFY_CMD)) {
            LogInfo userLogInfo = containerConfig.getUserLogInfo();
            EmailDescriptor userLogEmail = containerConfig.getUserLogEmail();
            // A container without log settings gets a fresh LogInfo, which is attached to the
            // container two lines below.
            if (userLogInfo == null) userLogInfo = new LogInfo();
            try {
                String userLogTarget = req.getParameter("userLogTarget");
                String userLogBufSize = req.getParameter("userLogBufSize");
                String useLogEmail = req.getParameter("useLogEmail");
                String smtpHost = req.getParameter("smtpHost");
                String fromEmail = req.getParameter("fromEmail");
                String toRecipient = req.getParameter("toRecipient");
                String ccRecipient = req.getParameter("ccRecipient");
                String bccRecipient = req.getParameter("bccRecipient");

                userLogInfo.setTarget(userLogTarget);
                userLogInfo.setBufferSize(userLogBufSize);
                containerConfig.setUserLogInfo(userLogInfo);
                // Only the exact string "true" enables email. Any other value, including a missing
                // parameter, removes the email settings from the container.
                if (useLogEmail != null && useLogEmail.equals("true")) {
                    if (smtpHost == null || smtpHost.trim().equals("")) {
                        errorMessage = "Command [" + MODIFY_CMD + " EmailConfiguration] is failed : " +
                            "SMTPAddr must be set.";
                        return errorMessage;
                    }
                    if (fromEmail == null || fromEmail.trim().equals("")) {
                        errorMessage = "Command [" + MODIFY_CMD + " EmailConfiguration] is failed : " +
                            "FromAddr must be set.";
                        return errorMessage;
                    }
                    if (toRecipient == null || toRecipient.trim().equals("")) {
                        errorMessage = "Command [" + MODIFY_CMD + " EmailConfiguration] is failed : " +
                            "ToAddr must be set.";
                        return errorMessage;
                    }
                    // An existing descriptor is reused. Cc and bcc are copied as given and may be
                    // null; only host, sender and to were required above.
                    if (userLogEmail == null) {
                        userLogEmail = new EmailDescriptor();
                    }
                    userLogEmail.setFromEmailAddress(fromEmail);
                    userLogEmail.setSMTPHostAddress(smtpHost);
                    userLogEmail.setToRecipients(toRecipient);
                    userLogEmail.setCcRecipients(ccRecipient);
                    userLogEmail.setBccRecipients(bccRecipient);
                    containerConfig.setUserLogEmail(userLogEmail);
                } else {
                     containerConfig.setUserLogEmail(null);
                }
            } catch(Exception ex) {
                errorMessage =  "User Logging Info Setting Error : "+
                        ex.getMessage();
                return errorMessage;
            }
            try {
                // Checked again before saving because saveJeusSystemConfig writes whatever object
                // it is handed.
                if (systemConfig == null) {
                    errorMessage = "system Config is null";
                    return errorMessage;
                }
                saveJeusSystemConfig(systemConfig);
            } catch(Exception ex) {
                errorMessage = "can't save JEUS System Configuration file : " + ex.getMessage();
            }
        }
        return errorMessage;
    }

    /**
     * Edits one container's JMX manager settings: mlet url entries, startup and shutdown
     * method/parameter pairs, or the adaptor ports. Which one is chosen by command, jmxType and
     * modifyType. Returns null on success, or an error message; a non-numeric row number is thrown
     * as an exception instead. The configuration is saved only when no message was produced.
     */
    public synchronized String handleJMXManager(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String errorMessage = null;
        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");
        String engineContainerName = req.getParameter("engineContainer");
        String jmxType = req.getParameter("jmxType");
        String modifyType = req.getParameter("modifyType");

        String strMletFileURLs = req.getParameter("mletfile-URLS");
        String strStartupMethods = req.getParameter("startupMethods");
        String strStartupParameters = req.getParameter("startupParameters");
        String strShutdownMethods = req.getParameter("shutdownMethods");
        String strShutdownParameters = req.getParameter("shutdownParameters");

        String htmlAdaptorPort = req.getParameter("htmlAdaptorPort");
        String rmiConnectorPort = req.getParameter("rmiConnectorPort");
        String snmpAdaptorPort = req.getParameter("snmpAdaptorPort");
        String snmpAdaptorVersion = req.getParameter("snmpAdaptorVersion");
        String snmpAdaptorMaxPacket = req.getParameter("snmpAdaptorMaxPacket");
        String snmpAdaptorSecurity = req.getParameter("snmpAdaptorSecurity");

        // These empty lists are used only when the container has no JMX descriptor yet; right
        // after, they are reassigned from the stored descriptor.
        Vector mletFileURLs = new Vector();
        Vector startupMethods = new Vector();
        Vector startupParameters = new Vector();
        Vector shutdownMethods = new Vector();
        Vector shutdownParameters = new Vector();

        errorMessage = loadSystemConfig(nodeName);
        if (errorMessage != null) return errorMessage;
        if (command == null) {
            errorMessage =  "command is null";
            return errorMessage;
        }
        if (nodeConfig == null) {
            errorMessage =  "nodeConfig is null for "+nodeName;
            return errorMessage;
        }
        // Creates the container table when it is missing, so the lookup below yields null instead
        // of failing; that null then produces the error message below.
        if (nodeConfig.engineContainers == null) {
            nodeConfig.engineContainers = new KeyTable();
        }
        EngineContainerConfig myConfig = (EngineContainerConfig) nodeConfig.engineContainers.get(engineContainerName);

        if(myConfig == null) {
            errorMessage =  "can't find EngineContainer for  "+engineContainerName;
                return errorMessage;
        }

        // A fresh descriptor starts with five empty lists, so the add branch always has lists to
        // append to.
        if (myConfig.getJMXConfig() == null) {
            JMXManagerDescriptor jmxDesc = new JMXManagerDescriptor();
            jmxDesc.setMletFileURLs(mletFileURLs);
            jmxDesc.setStartupMethods(startupMethods);
            jmxDesc.setStartupParameters(startupParameters);
            jmxDesc.setShutdownMethods(shutdownMethods);
            jmxDesc.setShutdownParameters(shutdownParameters);

            myConfig.setJMXConfig(jmxDesc);
        }

        // Works on the descriptor's own lists, so add, modify and delete below change the stored
        // configuration directly. Any list that is still null is replaced by an empty one and
        // written back for the same reason.
        mletFileURLs = myConfig.getJMXConfig().getMletFileURLs();
        startupMethods = myConfig.getJMXConfig().getStartupMethods();
        startupParameters = myConfig.getJMXConfig().getStartupParameters();
        shutdownMethods = myConfig.getJMXConfig().getShutdownMethods();
        shutdownParameters = myConfig.getJMXConfig().getShutdownParameters();

        if (mletFileURLs == null) {
            mletFileURLs = new Vector();
            myConfig.getJMXConfig().setMletFileURLs(mletFileURLs);
        }

        if (startupMethods == null) {
            startupMethods = new Vector();
            myConfig.getJMXConfig().setStartupMethods(startupMethods);
        }

        if (startupParameters == null) {
            startupParameters = new Vector();
            myConfig.getJMXConfig().setStartupParameters(startupParameters);
        }

        if (shutdownMethods == null) {
            shutdownMethods = new Vector();
            myConfig.getJMXConfig().setShutdownMethods(shutdownMethods);
        }

        if (shutdownParameters == null) {
            shutdownParameters = new Vector();
            myConfig.getJMXConfig().setShutdownParameters(shutdownParameters);
        }

        if (command.equals(ADD_CMD)) {
            // The duplicate check covers only the list named by jmxType and compares entries by
            // toString; with no jmxType nothing is checked. For startup and shutdown only the
            // method name is compared, so the same method with different parameters still counts
            // as a duplicate.
            if (jmxType != null && !jmxType.equals(null)) {
                if (jmxType.equals("url")) {
                    for (int i = 0; i < mletFileURLs.size(); i++){
                        if(mletFileURLs.elementAt(i).toString().equals(strMletFileURLs)) {
                            errorMessage =  "Command[" + ADD_CMD + " jmxManager] is failed : " +
                                   "jmxManager "   + mletFileURLs + "already exists";
                            return errorMessage;
                        }
                    }
                } else if (jmxType.equals("startup")) {
                    for (int i = 0; i < startupMethods.size(); i++){
                        if(startupMethods.elementAt(i).toString().equals(strStartupMethods)) {
                            errorMessage =  "Command[" + ADD_CMD + " jmxManager] is failed : " +
                                   "jmxManager "   + startupMethods + "already exists";
                            return errorMessage;
                        }
                    }
                } else if (jmxType.equals("shutdown")) {
                    for (int i = 0; i < shutdownMethods.size(); i++){
                        if(shutdownMethods.elementAt(i).toString().equals(strShutdownMethods)) {
                            errorMessage =  "Command[" + ADD_CMD + " jmxManager] is failed : " +
                                   "jmxManager "   + shutdownMethods + "already exists";
                            return errorMessage;
                        }
                    }
                }
            }

            if (errorMessage == null) {
                JMXManagerDescriptor jmxDesc = new JMXManagerDescriptor();
                try {
                    // With jmxType null the values are appended to all three groups; otherwise
                    // only to the named one. Methods and parameters are appended together, so
                    // index i in each method list matches index i in its parameter list. The
                    // row-based edits below rely on that.
                    if (jmxType == null || jmxType.equals("url")) {
                        mletFileURLs.addElement(strMletFileURLs);
                    }
                    if (jmxType == null || jmxType.equals("startup")) {
                        startupMethods.addElement(strStartupMethods);
                        startupParameters.addElement(strStartupParameters);
                    }
                    if (jmxType == null || jmxType.equals("shutdown")) {
                        shutdownMethods.addElement(strShutdownMethods);
                        shutdownParameters.addElement(strShutdownParameters);
                    }
                } catch (Exception e) {
                    errorMessage = "Command[" + ADD_CMD + " jmxManager] is failed : "+
                            "element type is invalid";
                    e.printStackTrace();
                    return errorMessage;
                }
            }
        } else if (command.equals(MODIFY_CMD)) {
            // Each field falls back to the stored value when it is missing or not a number. For
            // example, htmlAdaptorPort "8081" sets 8081, while "" keeps the current port.
            // Boolean.valueOf never throws, so a missing snmpAdaptorSecurity yields false instead
            // of the stored flag.
            if (modifyType != null && modifyType.equals("modifyPort")) {
                int htmlVal = -1;
                int rmiVal = -1;
                int snmpVal = -1;
                long snmpVersion = -1;
                int snmpMaxPacket = -1;
                boolean snmpSecurity = false;
                try{
                    htmlVal = Integer.parseInt(htmlAdaptorPort);
                }catch(Exception enumh) {
                    htmlVal = myConfig.getJMXConfig().getHTMLAdaptorPort();
                }

                try{
                    rmiVal = Integer.parseInt(rmiConnectorPort);
                }catch(Exception rNum) {
                    rmiVal = myConfig.getJMXConfig().getRMIConnectorPort();
                }

                try{
                    snmpVal = Integer.parseInt(snmpAdaptorPort);
                }catch(Exception sNum) {
                    snmpVal = myConfig.getJMXConfig().getSNMPAdaptorPort();
                }

                try{
                    snmpVersion = Long.parseLong(snmpAdaptorVersion);
                }catch(Exception svNum) {
                    snmpVersion = myConfig.getJMXConfig().getSNMPVersion();
                }
                try{
                    snmpMaxPacket = Integer.parseInt(snmpAdaptorMaxPacket);
                }catch(Exception eNum) {
                    snmpMaxPacket = myConfig.getJMXConfig().getSNMPMaxPacketSize();
                }
                try{
                    snmpSecurity = Boolean.valueOf(snmpAdaptorSecurity).booleanValue();
                }catch(Exception se) {
                    snmpSecurity = myConfig.getJMXConfig().getSNMPSecurity();
                }

                myConfig.getJMXConfig().setHTMLAdaptorPort(htmlVal);
                myConfig.getJMXConfig().setRMIConnectorPort(rmiVal);
                myConfig.getJMXConfig().setSNMPAdaptorPort(snmpVal);
                myConfig.getJMXConfig().setSNMPVersion(snmpVersion);
                myConfig.getJMXConfig().setSNMPMaxPacketSize(snmpMaxPacket);
                myConfig.getJMXConfig().setSNMPSecurityOn(snmpSecurity);
            } else{
                // A missing jmxManager parameter records an error, but the row edits below still
                // run in memory. Because errorMessage is then set, the final save is skipped and
                // those edits are dropped at the next reload.
                String jmxManager = req.getParameter("jmxManager");
                if (jmxManager == null) {
                    errorMessage = "Command[modify jmxManager(" + jmxManager
                                + ")] is failed. " +
                                "jmxManager does not exist.";
                }

                JMXManagerDescriptor jmxDesc = null;

                if (jmxType != null && !jmxType.equals(null)) {
                    if (jmxType.equals("url")) {
                         // The row index comes from the request. An index outside 0..size-1 leaves
                         // the list unchanged, while a missing or non-numeric row throws
                         // NumberFormatException out of this method. Removing and then inserting
                         // at the same index replaces the entry in place.
                         String index = req.getParameter("row");
                         String newValue = req.getParameter("mletfile-URLS");
                         int rowIndex = Integer.parseInt(index);
                         if(rowIndex < mletFileURLs.size() && rowIndex >=0) {
                             mletFileURLs.remove(rowIndex);
                             mletFileURLs.insertElementAt(newValue, rowIndex);
                         }
                    } else if (jmxType.equals("startup")) {
                        String index = req.getParameter("row");
                        // Startup and shutdown rows are skipped when the row parameter is missing
                        // or is the string "null". The method and parameter lists are
                        // bounds-checked separately, so a row that exists in only one of them is
                        // replaced only there.
                        if(index != null && !index.equals("null")) {
                            String methodValue = req.getParameter("startupMethods");
                            String paraValue = req.getParameter("startupParameters");
                            int rowIndex = Integer.parseInt(index);
                            if(rowIndex < startupMethods.size() && rowIndex >=0) {
                                startupMethods.remove(rowIndex);
                                startupMethods.insertElementAt(methodValue, rowIndex);
                            }
                            if(rowIndex < startupParameters.size() && rowIndex >=0) {
                                startupParameters.remove(rowIndex);
                                startupParameters.insertElementAt(paraValue, rowIndex);
                            }
                        }
                    } else if (jmxType.equals("shutdown")) {
                        String index = req.getParameter("row");
                        if(index != null && !index.equals("null")) {
                            String methodValue = req.getParameter("shutdownMethods");
                            String paraValue = req.getParameter("shutdownParameters");
                            int rowIndex = Integer.parseInt(index);
                            if(rowIndex < shutdownMethods.size() && rowIndex >=0) {
                                shutdownMethods.remove(rowIndex);
                                shutdownMethods.insertElementAt(methodValue, rowIndex);
                            }
                            if(rowIndex < shutdownParameters.size() && rowIndex >=0) {
                                shutdownParameters.remove(rowIndex);
                                shutdownParameters.insertElementAt(paraValue, rowIndex);
                            }
                        }
                    }
                }
            }
        } else if (command.equals("delete")) {
             // Deletion matches by row index alone, with the same bounds rules as modify. Removing
             // the same index from the method list and the parameter list keeps the pairs aligned.
             // For example, deleting row 1 from [a,b,c] and [pa,pb,pc] leaves [a,c] and [pa,pc].
             String jmxManager = req.getParameter("jmxManager");
             JMXManagerDescriptor jmxDesc = null;
             Object jmxObject = null;

             if (jmxType != null && !jmxType.equals(null)) {
                 if (jmxType.equals("url")) {
                     String index = req.getParameter("row");
                     String newValue = req.getParameter("mletfile-URLS");
                     int rowIndex = Integer.parseInt(index);
                     if(rowIndex < mletFileURLs.size() && rowIndex >=0) {
                         mletFileURLs.remove(rowIndex);
                     }
                 } else if (jmxType.equals("startup")) {
                     String index = req.getParameter("row");
                     if(index != null && !index.equals("null")) {
                         String methodValue = req.getParameter("startupMethods");
                         String paraValue = req.getParameter("startupParameters");
                         int rowIndex = Integer.parseInt(index);
                         if(rowIndex < startupMethods.size() && rowIndex >=0) {
                             startupMethods.remove(rowIndex);
                         }
                         if(rowIndex < startupParameters.size() && rowIndex >=0) {
                             startupParameters.remove(rowIndex);
                         }
                     }
                 } else if (jmxType.equals("shutdown")) {
                     String index = req.getParameter("row");
                     if(index != null && !index.equals("null")) {
                         String methodValue = req.getParameter("shutdownMethods");
                         String paraValue = req.getParameter("shutdownParameters");
                         int rowIndex = Integer.parseInt(index);
                         if(rowIndex < shutdownMethods.size() && rowIndex >=0) {
                             shutdownMethods.remove(rowIndex);
                         }
                         if(rowIndex < shutdownParameters.size() && rowIndex >=0) {
                             shutdownParameters.remove(rowIndex);
                         }
                     }
                 }
             }
         }
         // Saves only when every step above left errorMessage null; a save failure is turned into
         // a message and its stack trace is printed.
         if (errorMessage == null) {
             try {
                 if (systemConfig == null) System.out.println("system config is null");
                 saveJeusSystemConfig(systemConfig);
             } catch(Exception ex) {
                 errorMessage = "can't save JEUS System Configuration file : "+ex.getMessage();
                 ex.printStackTrace();
             }
         }
         return errorMessage;
    }

    /**
     * Adds, replaces or removes entries in the container's resource reference list; each entry is
     * built from refName and exportName. It saves after every command, including an unrecognised
     * one. Exceptions other than those caught in the add branch propagate to doGet, which shows
     * their message.
     */
    public synchronized String handleResourceRef(HttpServletRequest req, HttpServletResponse res)throws Exception{
        String errorMessage = null;
        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");
        String containerName = req.getParameter("engineContainer");

        String refName = req.getParameter("refName");
        String exportName = req.getParameter("exportName");

        errorMessage = loadSystemConfig(nodeName);
        if (errorMessage != null) return errorMessage;
        if (nodeConfig == null) {
            errorMessage =  "nodeConfig is null for "+nodeName;
            return errorMessage;
        }
        KeyTable containerList = nodeConfig.engineContainers;
        EngineContainerConfig containerConfig = (EngineContainerConfig)containerList.get(containerName);
        Vector resRefs = new Vector();
        resRefs = containerConfig.getResourceRefs();

        if (command.equals(ADD_CMD)) {
             try {
                 JNDIInfo jndiInfo = new JNDIInfo(refName,exportName);
                 // The list is the container's own; it is set back on the container after the
                 // append.
                 resRefs.add(jndiInfo);
                 containerConfig.setResourceRefs(resRefs);
             } catch(Exception e) {
                 e.printStackTrace();
                 errorMessage = "Command[" + ADD_CMD + " resRef] is failed : " + e.getMessage();
                 return errorMessage;
             }
         } else if (command.equals(MODIFY_CMD)) {
            // Replaces by position with Vector.set, which throws for a row outside 0..size-1, so
            // an invalid row stops the method before the save.
            String index = req.getParameter("row");
            JNDIInfo jndiInfo = new JNDIInfo(refName,exportName);
            int rowIndex = Integer.parseInt(index);
            resRefs.set(rowIndex,jndiInfo);
        } else if (command.equals("delete")) {
            // Removes every entry whose reference name and target both match. After a removal, i--
            // makes the loop look at the same index again, because the next entry has shifted into
            // it. For example, with [x, x, y] and x matching, both x entries are removed and y
            // stays.
            for (int i=0; i< resRefs.size(); i++ ) {
                JNDIInfo jndiInfo = (JNDIInfo)resRefs.get(i);
                String referenceName = jndiInfo.getRefName();
                String name = (String)jndiInfo.getTarget();
                if (refName.equals(referenceName) && exportName.equals(name))
                resRefs.remove(i--);
            }
        }

        saveJeusSystemConfig(systemConfig);
        return errorMessage;
    }

    /**
     * Asks the node controller to copy sourceEngineContainer as targetEngineContainer with
     * targetEngine, and can start the copy. Returns null on success, a localized message for
     * JeusException, the exception text for other failures, and a fixed failure message when the
     * clone call returns false.
     */
    public String handleCloneContainer(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String errorMessage = null;
        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");
        String targetEngineContainer = req.getParameter("targetEngineContainer");
        String sourceEngineContainer = req.getParameter("sourceEngineContainer");
        String targetEngine = req.getParameter("targetEngine");
        String isStart = req.getParameter("isStart");
        boolean startEC = false;

        if(isStart != null && isStart.equalsIgnoreCase("true")) {
                startEC = true;
        }
		
		try {
            NodeControllerStub nodeController = new NodeControllerStub();
            nodeController.connectTo(nodeName);
			boolean result;
			// The controller is disconnected on both the normal path and the failing path; on
			// failure the exception is then rethrown to the outer handlers.
			try {
				result = nodeController.cloneEngineContainer(sourceEngineContainer,targetEngineContainer,targetEngine);
			} catch (Exception ce) {
				nodeController.disconnect();
				throw ce;
			}
            nodeController.disconnect();
			if(result)
			{
				// Only an isStart of "true", in any case, starts the clone. The started name is
				// the node name, an underscore and the target name: node "n1" and target "c2" give
				// "n1_c2". It is a local variable, separate from the field with the same name. The
				// controller is reconnected because it was disconnected after cloning.
				if(startEC) {
					// Start Container
                    String startEngineContainerName = nodeName + "_" + targetEngineContainer;
                    nodeController.connectTo(nodeName);
					try {
						nodeController.startContainer(startEngineContainerName);
					} catch (Exception se) {
						nodeController.disconnect();
						throw se;
					}
		            nodeController.disconnect();			
				}
				return errorMessage;		
			}
        } catch (JeusException je) {
            errorMessage = ErrorMsgManager.getLocalizedString(je);
			je.printStackTrace();
            return errorMessage;
        } catch (Exception e) {
           errorMessage =  e.toString();
			e.printStackTrace();
           return errorMessage;
        }
		errorMessage = "Engine Container Clone Fail..";
		return errorMessage;
    }
	
    /**
     * Adds, deletes or modifies an engine command entry in one container. Add identifies engines
     * by type and name alone, while delete and modify expect the engine parameter in the form
     * node_type_name. The configuration is saved only when no error occurred, but the directory
     * step at the end runs either way.
     */
    public synchronized String handleEngine(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String errorMessage = null;
        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");
        String containerName = req.getParameter("engineContainer");

        errorMessage = loadSystemConfig(nodeName);
        if (errorMessage != null) return errorMessage;
        if (command == null) {
            errorMessage =  "command is null";
            return errorMessage;
        }
        KeyTable containerList = nodeConfig.engineContainers;
        EngineContainerConfig engineContainer = (EngineContainerConfig)containerList.get(containerName);
        if (engineContainer == null) {
            errorMessage =  " engineContainer : " + containerName +
                " doesn't exist";
            return errorMessage;
        }
        Vector engineList = engineContainer.getEngineCommands();
        if (command.equals(ADD_CMD)) {
            String type = req.getParameter("type");
            String name = req.getParameter("name");
            // An empty name is rejected. The first loop rejects the same type and name within this
            // container; the second rejects the same type_name key in any container of the node.
            // For example, type "ejb" and name "e1" look up "ejb_e1".
            if (name.equals("")) {
                errorMessage =  "Command [" +ADD_CMD + " engine] is failed : name field must be set";
                return errorMessage;
            }

            for(int i=0;i<engineList.size();i++) {
                EngineCommandConfig engineCommand =
                    (EngineCommandConfig)engineList.get(i);
                if (engineCommand.getType().equals(type) &&
                    engineCommand.getName().equals(name)) {
                    errorMessage =  "Command [" +ADD_CMD + " engine] is failed : such engine already exists.";
                    return errorMessage;
                }
            }
            String engineFullName = type +"_"+name;
            Enumeration conEnum = containerList.elements();
            while(conEnum.hasMoreElements()) {
                EngineContainerConfig engineContainerCheck = (EngineContainerConfig)conEnum.nextElement();
                EngineCommandConfig commandConfig = engineContainerCheck.getEngineCommandConfig(engineFullName);
                if (commandConfig != null) {
                    errorMessage =  " Command ["+ ADD_CMD + " engine] is failed : duplicate engine name within node.";
                    return errorMessage;
                }
            }

            if (errorMessage == null) {
                EngineCommandConfig engineCommand = new EngineCommandConfig();
                engineCommand.setType(type);
                engineCommand.setName(name);
                // A missing mode leaves the new entry's default; "xml" gives xml, and any other
                // value gives "ser". Deploy mode "xml" is kept only for ejb engines, so type
                // "servlet" with deployMode "xml" is stored as "ser".
                String startupMode = req.getParameter("startupMode");
                if(startupMode != null){
                    if(startupMode.equals("xml")) {
                        engineCommand.setStartupMode("xml");
                    } else {
                        engineCommand.setStartupMode("ser");
                    }
                }
                String deployMode = req.getParameter("deployMode");
                if(deployMode != null) {
                    if(deployMode.equals("xml") && type.equals("ejb")) {
                        engineCommand.setDeployMode("xml");
                    } else {
                        engineCommand.setDeployMode("ser");
                    }
                }
                // Appends to the container's own engine list, so the save below writes the new
                // engine.
                engineList.addElement(engineCommand);
            }
        } else if (command.equals("delete")) {
            String engine = req.getParameter("engine");
            int deleteIndex = -1;
            // Stops at the first entry whose node_type_name equals the engine parameter; node
            // "n1", type "ejb" and name "e1" match "n1_ejb_e1".
            for(int i=0;i<engineList.size();i++) {
                EngineCommandConfig engineCommand =
                    (EngineCommandConfig)engineList.get(i);
                String engineName = nodeName + "_" +
                    engineCommand.getType() + "_" +
                    engineCommand.getName();
                if (engineName.equals(engine)) {
                    deleteIndex = i;
                    break;
                }
            }
            if (deleteIndex < 0) {
                errorMessage =  "Command [delete engine(" +
                    engine + ")] is failed : engine does not exists.";
            } else {
                engineList.remove(deleteIndex);
            }
        } else if (command.equals(MODIFY_CMD)) {
            String engine = req.getParameter("engine");
            EngineCommandConfig engineCommand = null;
            for(int i=0;i<engineList.size();i++) {
                EngineCommandConfig engCommand =
                    (EngineCommandConfig)engineList.get(i);
                String engineName = nodeName + "_" +
                    engCommand.getType() + "_" +
                    engCommand.getName();
                if (engineName.equals(engine)) {
                    engineCommand = engCommand;
                    break;
                }
            }
            if (engineCommand == null) {
                errorMessage =  "Command [" +MODIFY_CMD + " engine config(" +
                    engine + ")] is failed : engine does not exists.";
            } else {
                // Modify applies the same mode rules as add, but the ejb test uses the stored
                // engine type instead of a request parameter.
                String startupMode = req.getParameter("startupMode");
                if(startupMode.equals("xml")) {
                    engineCommand.setStartupMode("xml");
                } else {
                    engineCommand.setStartupMode("ser");
                }
                String deployMode = req.getParameter("deployMode");
                if(deployMode.equals("xml") && engineCommand.getType().equals("ejb")) {
                    engineCommand.setDeployMode("xml");
                } else {
                    engineCommand.setDeployMode("ser");
                }
            }
        }
        if (errorMessage == null) {
            saveJeusSystemConfig(systemConfig);
        }
        // Runs after the save attempt whether or not the save happened. It uses the in-memory
        // configuration, converted through the shared converter.
        XMLTree systemTree = systemConv.constructXMLTree(systemConfig);
        if (directoryHandler.isThereNoDirectoryEngine(systemTree)) {
            directoryHandler.handleEngineConfigDirectory(systemTree);
        }
        return errorMessage;
    }

    /**
     * Parses an int and, on failure, rethrows with the field name so the transaction branch of
     * doGet can report which field was wrong, e.g. "tmMin field is not valid number format :...".
     * getLongValue below does the same for long values.
     */
    private int getIntegerValue(String value, String name) throws Exception {
        try {
            return Integer.parseInt(value);
        } catch(Exception ex) {
            throw new Exception(name +" field is not valid number format :" + ex.getMessage());
        }
    }

    private long getLongValue(String value, String name) throws Exception {
        try {
            return Long.parseLong(value);
        } catch(Exception ex) {
            throw new Exception(name+" field is not valid number format :" + ex.getMessage());
        }
    }

    /**
     * Returns null when access is allowed and a message otherwise. A null node or the local host
     * needs no check. A remote node is authenticated once per session with the session's
     * "logingName" and "password" attributes, and success is remembered under "accessnode:<node>".
     * Failures are not remembered, so the next request tries again.
     */
    public String checkIfAccessAllowed(HttpServletRequest req, String accessnode) {
        String errorMessage = null;
        if (accessnode == null || accessnode.equals(localhost)) {
            return null;
        }
        // getSession() creates a session when none exists, so on a new session the attributes read
        // below are null.
        HttpSession sessionID = req.getSession();
        String accessOk = (String)sessionID.getAttribute("accessnode:"+accessnode);
        String loginName = (String)sessionID.getAttribute("logingName");
        String password = (String)sessionID.getAttribute("password");
        if (accessOk != null) {
            return null;
        }
        try {
            // Installs a remote security manager for the node before authenticating against it. An
            // exception from either call gives the "Can not access" message rather than the
            // access-denied message.
            JeusSecurityManager.installRemoteJSM(accessnode);
            boolean isok = JeusSecurityManager.authenticate(loginName, password, accessnode);
            if (!isok) {
                errorMessage = " You do not have access to [node:"+ accessnode +"]";
                return errorMessage;
            }
        } catch(Exception e) {
            e.printStackTrace();
            errorMessage = "Can not access to JEUS Security Manager of [node:"+ accessnode +"]";
            return errorMessage;
        }
        sessionID.setAttribute("accessnode:"+accessnode,"ok");
        return null;
    }

    /**
     * Builds the JSP path, may set a refresh header, and fills request attributes for the chosen
     * page or applies a Control edit. It then forwards to that page, or to the error page when a
     * message was produced.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String target = req.getParameter("target");
        String title = req.getParameter("title");
        String subtitle =  req.getParameter("subtitle");
        String jspPage = null;
        // isPageNameSegment keeps each parameter to a single path segment before it is joined into
        // the forwarded path. A rejected value gets 400 Bad Request and no page.
        if (!isPageNameSegment(target) || !isPageNameSegment(title) || !isPageNameSegment(subtitle)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // The first segment is a directory chosen by target, then target+title and an optional
        // _subtitle are appended. Target "engineContainer", title "Config" and subtitle
        // "jmxManager" give "/engineContainer/engineContainerConfig_jmxManager.jsp". Target
        // "cpjs", title "Monitor" and no subtitle give "/engineContainer/cpjsMonitor.jsp".
        if (target.equals("system")) {
            jspPage = "/node";
        } else if (target.equals("cpj") || target.equals("cpjs")) {
            jspPage = "/engineContainer";
        } else if (target.equals("cms") || target.equals("cm")) {
            jspPage = "/engineContainer";
        } else {
            jspPage = "/"+target;
        }
        jspPage += "/"+target+title;
        if (subtitle != null) {
            jspPage += "_"+subtitle;
        }
        jspPage += ".jsp";

        String errorMessage = null;
        String refresh = req.getParameter("refresh");
        // Any refresh parameter turns on auto-refresh. A cookie named interval whose value parses
        // as an int replaces that value, and the last such cookie wins.
        if (refresh !=null) {
            Cookie[] cookielist = req.getCookies();
            if (cookielist != null) {
                for (int i=0;i<cookielist.length;i++) {
                    if (cookielist[i].getName() != null &&
                        cookielist[i].getName().equals("interval")) {
                        String interval = cookielist[i].getValue();
                        try{
                            Integer.parseInt(interval);
                            refresh = interval;
                        }catch(Exception ne){
                        }
                    }
                }
            }
        }
        // The header is sent only for a value made only of digits. Refresh "on" with cookie
        // interval "30" sends Refresh: 30. A cookie of "-5" parses as an int and replaces the
        // value, but fails this pattern, so no header is sent.
        if (refresh !=null && refresh.matches("[0-9]+")) {
            res.setHeader("Refresh", refresh);
        }

        // Loads a fresh copy into local variables that hide the fields with the same names. A load
        // failure only sets the message, which sends the request to the error page at the end.
        if (target.equals("engineContainer")) {
            String engineContainer = req.getParameter("engineContainer");
            JeusSystemConfig systemConfig = null;
            String nodeName = req.getParameter("node");
            NodeConfig nodeConfig = null;
            EngineContainerConfig containerConfig = null;
            try {
                systemConfig = loadJeusSystemConfig();
                nodeConfig = (NodeConfig)systemConfig.nodeConfigTable.get(nodeName);
                containerConfig = (EngineContainerConfig)nodeConfig.engineContainers.get(engineContainer);
            } catch(Exception e) {
                errorMessage = "can't load JEUS System Configuration file : "+e.getMessage();
            }
            // Config only reads data: it passes the container and, for jmxManager, its lists and
            // its adaptor values converted to strings for the JSP. Nothing is saved.
            if (title.equals(CONFIG)) {
                req.setAttribute("engineContainer", containerConfig);
                if (subtitle != null && subtitle.equals("jmxManager")) {
                    if(containerConfig == null || containerConfig.getJMXConfig() == null) {
                    } else {
                        Vector MletFileURLs = containerConfig.getJMXConfig().getMletFileURLs();
                        Vector StartupMethods = containerConfig.getJMXConfig().getStartupMethods();
                        Vector StartupParameters = containerConfig.getJMXConfig().getStartupParameters();
                        Vector ShutdownMethods = containerConfig.getJMXConfig().getShutdownMethods();
                        Vector ShutdownParameters = containerConfig.getJMXConfig().getShutdownParameters();

                        req.setAttribute("MletFileURLs", MletFileURLs);
                        req.setAttribute("StartupMethods", StartupMethods);
                        req.setAttribute("StartupParameters", StartupParameters);
                        req.setAttribute("ShutdownMethods", ShutdownMethods);
                        req.setAttribute("ShutdownParameters", ShutdownParameters);

                        int htmlAdaptorPortVal = containerConfig.getJMXConfig().getHTMLAdaptorPort();
                        int rmiConnectorPortVal = containerConfig.getJMXConfig().getRMIConnectorPort();
                        int snmpAdaptorPortVal = containerConfig.getJMXConfig().getSNMPAdaptorPort();

                        String htmlAdaptorPort = String.valueOf(htmlAdaptorPortVal);
                        String rmiConnectorPort = String.valueOf(rmiConnectorPortVal);
                        String snmpAdaptorPort = String.valueOf(snmpAdaptorPortVal);
                        String snmpAdaptorMaxPacket = String.valueOf(containerConfig.getJMXConfig().getSNMPMaxPacketSize());
                        String snmpAdaptorVersion = String.valueOf(containerConfig.getJMXConfig().getSNMPVersion());
                        String snmpAdaptorSecurity = String.valueOf(containerConfig.getJMXConfig().getSNMPSecurity());

                        req.setAttribute("htmlAdaptorPort", htmlAdaptorPort);
                        req.setAttribute("rmiConnectorPort", rmiConnectorPort);
                        req.setAttribute("snmpAdaptorPort", snmpAdaptorPort);
                        req.setAttribute("snmpAdaptorMaxPacket", snmpAdaptorMaxPacket);
                        req.setAttribute("snmpAdaptorVersion", snmpAdaptorVersion);
                        req.setAttribute("snmpAdaptorSecurity", snmpAdaptorSecurity);
                    }
                }
            } else if (title.equals(MONITOR)) {
                try {
                    StatusMonitorValue containerStatus = null;
                    // A null status table means the container is not in the node's live list, or
                    // the controller raised JeusException. The page then gets
                    // StatusMonitorValue(0), and no container monitor is created.
                    Hashtable engineStatusList = getEngineListWithStatusTable(req,nodeName, engineContainer);
                    req.setAttribute("engineStatusList", engineStatusList);
                    //JTA Resource
                    Vector JTAResource = getJTAResource(engineContainer);
                    req.setAttribute("JTAResource", JTAResource);

                    if (engineStatusList == null) {
                        containerStatus = new StatusMonitorValue(0);
                    } else {
                        EngineContainerMonitor containerMonitor = new EngineContainerMonitor(nodeName, engineContainer, true);
                        containerStatus = containerMonitor.getMonitorStatus();
                        req.setAttribute("freeMem",String.valueOf(containerMonitor.getVMFreeMemory()));
                        req.setAttribute("totalMem",String.valueOf(containerMonitor.getVMTotMemory()));

                        CPInfo[] cpInfos = containerMonitor.getCPInfos();

                        req.setAttribute("cpInfos", cpInfos);
                        // Connector information is fetched only for the cms subtitle, while pool
                        // information and memory figures are always set.
                        if (subtitle !=null && subtitle.equals("cms")) {
                            CMInfo[] cmInfos = containerMonitor.getCMInfos();
                            req.setAttribute("cmInfos", cmInfos);
                        }
                    }
                    req.setAttribute("containerStatus",containerStatus);
                } catch (JeusException je) {
                    errorMessage =  "monitoring failed :"+ ErrorMsgManager.getLocalizedString(je);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage =  "monitoring failed : "+ex.getMessage();
                }
            } else if(title.equals(CONTROL)) {
                String command = req.getParameter("command");
                // Access is checked when there is no subtitle, when any command is present, or for
                // the listed editing subtitles; a view such as cms without a command skips it. A
                // denied request forwards straight to the error page, with a link back to the
                // Config page for the same node, container and subtitle.
                if (subtitle == null || command != null || subtitle.equals("cpjs") || subtitle.equals("jmxManager")
                        || subtitle.equals("transaction") || subtitle.equals("engine")
                        || subtitle.equals("resRef") || subtitle.equals("autoDeploy")){
                    errorMessage = checkIfAccessAllowed(req, nodeName);
                    if (errorMessage != null) {
                        String errLink = "/webadmin/servlets/EngineContainerControlServlet?"+
                            "title=Config&target=engineContainer&node="+nodeName+
                            "&engineContainer="+engineContainer;
                        if (subtitle !=null && !subtitle.equals("")) {
                            errLink += "&subtitle="+ subtitle;
                        }
                        req.setAttribute("errorLink", errLink);
                        req.setAttribute("error", errorMessage);
                        jspPage = "/error/errorMessage.jsp";
                        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage+"?"+req.getQueryString());
                        rd.forward(req,res);
                        return;
                    }
                }
                // With no subtitle, only the modify command edits the container's general
                // settings, in the locally loaded configuration. Without it, the page is only
                // shown.
                if(subtitle == null) {
                    if (command != null && command.equals(MODIFY_CMD)) {
                        jspPage = "/engineContainer/result.jsp";
                        containerConfig.setCommandOption(req.getParameter("commandOption"));
                        containerConfig.setUserClassPath(req.getParameter("userClassPath"));
                        containerConfig.setInvocationManagerActionValue(req.getParameter("invocationManagerAction"));

                        // useSecurity is true for any value except "false" or no value. scheduling
                        // and sequentialStart below are true only for exactly "true". So "on"
                        // turns security on but leaves scheduling off.
                        String useSecurity = req.getParameter("useSecurity");
                        if (useSecurity == null) {
                            containerConfig.setSecuritySwitch(false);
                        } else {
                            if (useSecurity.equals("false")) {
                                containerConfig.setSecuritySwitch(false);
                            } else {
                                containerConfig.setSecuritySwitch(true);
                            }
                        }
                        String scheduling = req.getParameter("useScheduling");
                        if(scheduling == null) {
                            containerConfig.setScheduling(false);
                        } else {
                            if(scheduling.equals("true")) {
                                containerConfig.setScheduling(true);
                            } else {
                                containerConfig.setScheduling(false);
                            }
                        }

                        String sequentialStart = req.getParameter("sequentialStart");
                        if(sequentialStart == null) {
                            containerConfig.setSequentialStart(false);
                        } else {
                            if(sequentialStart.equals("true")) {
                                containerConfig.setSequentialStart(true);
                            } else {
                                containerConfig.setSequentialStart(false);
                            }
                        }

                        // A fresh LogInfo replaces the container's previous one. A missing or
                        // empty buffer size becomes "4096". A non-numeric buffer size is still
                        // stored but sets the error, which blocks the save. A non-numeric
                        // logFilesPerDay is simply not set.
                        LogInfo logInfo = new LogInfo();
                        logInfo.setTarget(req.getParameter("loggingTarget"));
                        String bufferSize = req.getParameter("logBufferSize");
                        if (bufferSize == null || bufferSize.equals("")) {
                            bufferSize = "4096";
                        }
                        try {
                             checkIntegerValidity(bufferSize, "Log Buffer Size");
                        } catch(Exception numEx) {
                            errorMessage = "LogBufferSize is not appropriate type";
                        }
                        logInfo.setBufferSize(bufferSize);
                        logInfo.setLevel(req.getParameter("logLevel"));
                        String logPerDays = req.getParameter("logFilesPerDay");
                        try{
                            int days = Integer.parseInt(logPerDays);
                            logInfo.setLogFilesPerDay(days);
                        }catch(Exception dex) {}
                        containerConfig.setLogInfo(logInfo);

                        // Saves the same local systemConfig that the edited container came from,
                        // and only when no earlier step set a message.
                        try{
                            if (systemConfig == null) {
                                errorMessage = "system Config is null";
                            } else if (errorMessage == null) {
                                saveJeusSystemConfig(systemConfig);
                            }
                        }catch(Exception ex) {
                             errorMessage = "can't save JEUS System Configuration file : "+ex.getMessage();
                        }
                    }
                } else if (subtitle != null && subtitle.equals("jmxManager")) {
                    // handleJMXManager reloads the configuration into the shared fields and saves
                    // on its own. Exceptions, such as a bad row number, are shown by their
                    // message.
                    jspPage = "/engineContainer/result.jsp";
                    try {
                        errorMessage = handleJMXManager(req,res);
                    }
                    catch (Exception ex)
                    {
                        errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                } else if (subtitle != null && subtitle.equals("autoDeploy")) {
                    jspPage = "/engineContainer/result.jsp";
                    String isAutoDeploy = req.getParameter("isAutoDeploy");
                    // Only "false", in any case, disables auto deploy, and the other auto deploy
                    // settings are left as they were. Otherwise blank fields get defaults: context
                    // group "_NULL", fast deploy false, path JeusProperties.JEUS_AUTO_DEPLOY_HOME
                    // and check interval 10000. A non-numeric interval sets the error, and the
                    // save below is skipped.
                    if(isAutoDeploy != null && isAutoDeploy.equalsIgnoreCase("false")) {
                        containerConfig.setAutoDeploy(false);
                    } else {
                        containerConfig.setAutoDeploy(true);
                        String ctxGroupName = req.getParameter("contextGroupName");
                        if(ctxGroupName == null || ctxGroupName.trim().equals("")) {
                            containerConfig.setAutoDeployContextGroup("_NULL");
                        } else {
                             containerConfig.setAutoDeployContextGroup(req.getParameter("contextGroupName"));
                        }
                        String isFast = req.getParameter("isFastDeploy");
                        if(isFast == null || isFast.trim().equals("")) {
                            containerConfig.setFastAutoDeploy(false);
                        } else {
                            // Boolean.valueOf is true only for "true" in any case, so any other
                            // non-blank value turns fast deploy off.
                            containerConfig.setFastAutoDeploy(Boolean.valueOf(isFast).booleanValue());
                        }

                        String path = req.getParameter("autoDeployPath");
                        if (path == null || path.trim().equals("") ) {
                            containerConfig.setAutoDeployPath(JeusProperties.JEUS_AUTO_DEPLOY_HOME);
                        } else {
                             containerConfig.setAutoDeployPath(path);
                        }
                        String chkIntv = req.getParameter("autoDeployCheckInterval");
                        if(chkIntv == null || chkIntv.trim().equals("")) {
                            containerConfig.setAutoDeployCheckInterval(10000L);
                        } else {
                            try {
                                containerConfig.setAutoDeployCheckInterval(Long.parseLong(chkIntv));
                            } catch (NumberFormatException nfe) {
                                errorMessage = "autoDeployCheckInterval field is not valid number format :" + nfe.getMessage();
                            }
                        }
                    }
                    try{
                        if (systemConfig == null) {
                            errorMessage = "system Config is null";
                        } else if (errorMessage == null) {
                            saveJeusSystemConfig(systemConfig);
                        }
                    }catch(Exception ex) {
                         errorMessage = "can't save JEUS System Configuration file : "+ex.getMessage();
                    }
                } else if (subtitle.equals("transaction")) {
                    // Only the modify command changes transaction settings, and a missing
                    // descriptor is created. Fields are parsed in the order shown, and the first
                    // non-numeric one stops the rest while the earlier setters stay applied. For
                    // example, a bad tmMax leaves tmMin and tmStep updated, and tmMax and the
                    // later fields as before.
                    if (command != null && command.equals(MODIFY_CMD)) {
                        jspPage = "/engineContainer/result.jsp";
                        TransactionManagerDescriptor tmDesc = containerConfig.getTMDesc();
                        if (tmDesc == null) {
                            tmDesc = new TransactionManagerDescriptor();
                        }
                        try {
                            String tmMin = req.getParameter("tmMin");
                            String tmStep = req.getParameter("tmStep");
                            String tmMax = req.getParameter("tmMax");
                            String tmResizing = req.getParameter("tmResizing");
                            String tmActiveTO = req.getParameter("tmActiveTO");
                            String tmPrepareTO = req.getParameter("tmPrepareTO");
                            String tmPreparedTO = req.getParameter("tmPreparedTO");
                            String tmCommitTO = req.getParameter("tmCommitTO");
                            String tmUncompletedTO = req.getParameter("tmUncompletedTO");
                            String tmRecoveryTO = req.getParameter("tmRecoveryTO");
                            String tmCapacity = req.getParameter("tmCapacity");
                            String heuristic = req.getParameter("heuristicRollback");
                            String tmResolution = req.getParameter("tmResolution");

                            tmDesc.setTMMin(getIntegerValue(tmMin, "tmMin"));
                            tmDesc.setTMStep(getIntegerValue(tmStep, "tmStep"));
                            tmDesc.setTMMax(getIntegerValue(tmMax, "tmMax"));
                            tmDesc.setTMResizingPeriod(getLongValue(tmResizing, "tmResizing"));
                            tmDesc.setTMActiveTO(getLongValue(tmActiveTO, "tmActiveTO"));
                            tmDesc.setTMPrepareTO(getLongValue(tmPrepareTO, "tmPrepareTO"));
                            tmDesc.setTMPreparedTO(getLongValue(tmPreparedTO, "tmPreparedTO"));
                            tmDesc.setTMCommitTO(getLongValue(tmCommitTO, "tmCommitTO"));
                            tmDesc.setTMRecoveryTO(getLongValue(tmRecoveryTO, "tmRecoveryTO"));
                            tmDesc.setTMUncompletedTO(getLongValue(tmUncompletedTO, "tmUncompletedTO"));
                            tmDesc.setTMCapacity(getIntegerValue(tmCapacity, "tmCapacity"));
                            // Boolean.valueOf gives false for a missing parameter rather than
                            // failing, so this field never causes the error below.
                            tmDesc.setHeuristicRollback(Boolean.valueOf(heuristic));
                            tmDesc.setTMResolution(getLongValue(tmResolution, "tmResolution"));
                        } catch(Exception ex) {
                            errorMessage =  "Transaction Manager Info Setting Error : "+
                                ex.getMessage();
                        }

                        // This block runs even when parsing failed, so the partly updated
                        // descriptor is attached and saved. The parse message is kept unless the
                        // save itself fails.
                        try {
                            containerConfig.setTMDesc(tmDesc);
                            if (systemConfig == null) {
                                errorMessage = "system Config is null";
                            } else {
                                saveJeusSystemConfig(systemConfig);
                            }
                        } catch (Exception ex) {
                            errorMessage = "can't save JEUS System Configuration file : " +ex.getMessage();
                        }
                    }
                } else if (subtitle.equals("userLogging")) {
                    jspPage = "/engineContainer/result.jsp";
                    // handleUserLogging reloads the shared configuration itself and needs a
                    // command parameter; without modify it changes nothing.
                    errorMessage = handleUserLogging(req,res);
                } else if (subtitle.equals("engine")) {
                    jspPage = "/engineContainer/result.jsp";
                     try {
                         errorMessage = handleEngine(req,res);
                     }catch(Exception ex) {
                         errorMessage = ex.getMessage();
                     }
                } else if (subtitle.equals("cpjs")) {
                    // cpjs and cms here only read live data from a monitor built with the
                    // two-argument constructor; no configuration is loaded or saved.
                    EngineContainerMonitor containerMonitor = new EngineContainerMonitor(engineContainer, true);
                    CPInfo[] cpInfos = containerMonitor.getCPInfos();
                    req.setAttribute("cpInfos", cpInfos);
                } else if (subtitle.equals("cms")) {
                    EngineContainerMonitor containerMonitor = new EngineContainerMonitor(engineContainer, true);
                    CMInfo[] cmInfos = containerMonitor.getCMInfos();
                    req.setAttribute("cmInfos", cmInfos);
                } else if(subtitle.equals("resRef")) {
                    try{
                        jspPage = "/engineContainer/result.jsp";
                        errorMessage = handleResourceRef(req,res);
                    }catch(Exception e){
                        errorMessage = e.getMessage();
                    }
                 }
            }
        } else if (target.equals("cpj") || target.equals("cpjs")) {
            // Pool and connector targets only read live information for the named container and
            // show it on the page chosen above.
            String engineContainer = req.getParameter("engineContainer");
            EngineContainerMonitor containerMonitor = new EngineContainerMonitor(engineContainer, true);
            CPInfo[] cpInfos = containerMonitor.getCPInfos();
            req.setAttribute("cpInfos", cpInfos);
        } else if (target.equals("cm") || target.equals("cms")) {
            String engineContainer = req.getParameter("engineContainer");
            EngineContainerMonitor containerMonitor = new EngineContainerMonitor(engineContainer, true);
            CMInfo[] cmInfos = containerMonitor.getCMInfos();
            req.setAttribute("cmInfos", cmInfos);
        } else if (target.equals("ejb_engine") || target.equals("servlet_engine")
                    || target.equals("jms_engine") || target.equals("ws_engine")) {
            String nodeName = req.getParameter("node");
            String containerName = req.getParameter("engineContainer");
            // The engine is read from a parameter named after the target, such as "ejb_engine".
            // Its value is expected as node_type_name. Removing the node name and the underscore
            // gives the type_name key used by getEngineCommandConfig, so "n1_ejb_e1" with node
            // "n1" gives "ejb_e1".
            String engineName = req.getParameter(target);
            String engineRealName = engineName.substring(nodeName.length()+1);
            // Each missing level (node, container or engine) gets its own message. A found engine
            // entry goes to the JSP as engineConfig.
            try {
                JeusSystemConfig systemConfig = loadJeusSystemConfig();
                NodeConfig nodeConfig = (NodeConfig)systemConfig.nodeConfigTable.get(nodeName);
                if (nodeConfig != null) {
                    EngineContainerConfig engineContainer = (EngineContainerConfig)nodeConfig.engineContainers.get(containerName);
                    if (engineContainer != null) {
                        EngineCommandConfig engineConfig = engineContainer.getEngineCommandConfig(engineRealName);
                        if (engineConfig != null) {
                            req.setAttribute("engineConfig", engineConfig);
                        } else {
                            errorMessage = "can't find the definition of engine [" +engineName +
                                "] in JEUS System Configuration file." ;
                        }
                    } else {
                        errorMessage = "can't find the definition of engineContainer [" +containerName +
                            "] in JEUS System Configuration file." ;
                    }
                } else {
                    errorMessage = "can't find the definition of node [" +nodeName +
                        "] in JEUS System Configuration file." ;
                }
            } catch(Exception ex) {
                errorMessage = "can't load JEUS System Configuration file : "+ex.getMessage();
            }
        }
        // Every GET error goes to the shared error page, with a link back to the Config view of
        // the same node, container and subtitle.
        if (errorMessage != null) {
            String nodeName = req.getParameter("node");
            String containerName = req.getParameter("engineContainer");
            String errLink = "/webadmin/servlets/EngineContainerControlServlet?"+
                        "title=Config&target=engineContainer&node="+nodeName+
                        "&engineContainer="+containerName;
            if (subtitle !=null && !subtitle.equals("")) {
                errLink += "&subtitle="+ subtitle;
            }
            req.setAttribute("errorLink", errLink);
            req.setAttribute("error", errorMessage);
            jspPage = "/error/errorMessage.jsp";
        }
        // The original query string is appended, so the forwarded page receives the request's
        // parameters again in its own query.
        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage+"?"+req.getQueryString());
        rd.forward(req,res);
    }

    /**
     * True for null, or for a value with no slash, backslash, percent sign or "..". "Config"
     * passes, while "../x" and "a%2Fb" fail. Null passes so that optional parameters such as
     * subtitle may be absent.
     */
    private static boolean isPageNameSegment(String value) {
        return value == null
            || (value.indexOf('/') < 0 && value.indexOf('\\') < 0
                && value.indexOf('%') < 0 && value.indexOf("..") < 0);
    }

    /**
     * Reads JTA statistics for the container through a management EJB lookup and returns them in
     * the showStats format. Each matching name replaces the result, so with several matches the
     * last one iterated is returned. Any failure is printed, and the statistics gathered so far,
     * or an empty vector, are returned.
     */
    public Vector getJTAResource(String containerName) {
        MEJBUtility utility = null;
        Vector transInfo = new Vector();
        try {
            Hashtable env = new Hashtable();
            // JNDI settings for the lookup: a connect timeout of "5", plus the factory and URL
            // package names given as strings.
            env.put("jeus.jndi.jns.connecttimeout","5");
            env.put("java.naming.factory.initial","jeus.jndi.JNSContextFactory");
            env.put("java.naming.factory.url.pkgs","jeus.jndi.jns.url");
            MEJBUtility mbeanServer = MEJBUtility.getMEJBUtility(null, null, env);
             // The trailing ,* makes this a pattern, so the registered names may carry further key
             // properties besides J2EEServer and j2eeType.
             ObjectName objName = new ObjectName(JMXManager.SYSTEM_DOMAIN+":J2EEServer="
                   +containerName+",j2eeType=JTAResource,*");
           Set names = mbeanServer.queryNames(objName, null);
            Iterator jtaIter = names.iterator();
            while( jtaIter.hasNext() ) {
                ObjectName JTAObjectName = (ObjectName) jtaIter.next();
                String objNameStr = JTAObjectName.getKeyPropertyListString();
                Stats stats = (Stats)mbeanServer.getAttribute(JTAObjectName,"stats");
                transInfo = showStats(stats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transInfo;
    }
    /**
     * Returns one Hashtable per reported statistic, keyed by the statistic name plus a suffix; a
     * range statistic named X yields XHighWaterMark, XLowWaterMark and XCurrent. Count values end
     * with a space and the unit, range values have the unit appended with no space, and bounded
     * range and time values use a space.
     */
    public static Vector showStats(Stats stats) {
        String[] statsList = stats.getStatisticNames();
        Vector transInfo = new Vector();
        for (int i=0; i<statsList.length; i++) {//get All of Statistics Value
            Object obj = stats.getStatistic(statsList[i]);
            if (obj instanceof CountStatistic) {
                Hashtable countStaticT = new Hashtable();
                CountStatistic countstatistic = (CountStatistic)obj;
                countStaticT.put(statsList[i],String.valueOf( countstatistic.getCount()+" "+ countstatistic.getUnit()));
                transInfo.add(countStaticT);
            }else if (obj instanceof RangeStatistic && !(obj instanceof BoundedRangeStatistic)) {
                RangeStatistic rangestatistic = (RangeStatistic)obj;
                Hashtable rangeStaticT = new Hashtable();
                rangeStaticT.put(statsList[i]+"HighWaterMark", String.valueOf(rangestatistic.getHighWaterMark())+rangestatistic.getUnit() );
                rangeStaticT.put(statsList[i]+"LowWaterMark", String.valueOf(rangestatistic.getLowWaterMark())+rangestatistic.getUnit() );
                rangeStaticT.put(statsList[i]+"Current", String.valueOf(rangestatistic.getCurrent())+rangestatistic.getUnit() );
                transInfo.add(rangeStaticT);
            }else if (obj instanceof BoundaryStatistic && !(obj instanceof BoundedRangeStatistic)) {
                // boundary statistics are not reported
          } else if (obj instanceof BoundedRangeStatistic) {
                BoundedRangeStatistic boundedrangestatistic = (BoundedRangeStatistic)obj;
                Hashtable boundedStaticT = new Hashtable();
                boundedStaticT.put(statsList[i]+"UpperBound", String.valueOf(boundedrangestatistic.getUpperBound())+" "+boundedrangestatistic.getUnit());
                boundedStaticT.put(statsList[i]+"LowerBound", String.valueOf(boundedrangestatistic.getLowerBound())+" "+boundedrangestatistic.getUnit() );
                boundedStaticT.put(statsList[i]+"Current", String.valueOf(boundedrangestatistic.getCurrent())+" "+boundedrangestatistic.getUnit());
                transInfo.add(boundedStaticT);
            }else if(obj instanceof TimeStatistic ) {
                TimeStatistic timestatistic = (TimeStatistic)obj;
                Hashtable timeStaticT = new Hashtable();
                timeStaticT.put(statsList[i]+"MaxTime", String.valueOf(timestatistic.getMaxTime())+" "+timestatistic.getUnit());
                timeStaticT.put(statsList[i]+"MinTime", String.valueOf(timestatistic.getMinTime())+" "+timestatistic.getUnit());
                timeStaticT.put(statsList[i]+"TotalTime", String.valueOf(timestatistic.getTotalTime())+" "+timestatistic.getUnit());
                timeStaticT.put(statsList[i]+"Count", String.valueOf(timestatistic.getCount())+" "+timestatistic.getUnit());
                transInfo.add(timeStaticT);
            }
        }
        return transInfo;
    }

    /**
     * Handles control actions: container start and stop when there is no subtitle, and connection
     * pool (cpjs) or connector (cms) commands otherwise. The access check runs first. Success
     * forwards to the result page with a result string; failure forwards to the error page,
     * linking back to the Control view. Unlike doGet, it forwards without the query string.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String subtitle = req.getParameter("subtitle");
        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");
        String engineContainer = req.getParameter("engineContainer");
        String jspPage = "/engineContainer/result.jsp";
        String errorMessage = null;
        String result = null;
        // Built before the access check, so it exists even for refused requests; only the cpjs and
        // cms branches use it.
        EngineContainerMonitor engineContainerMonitor = new EngineContainerMonitor(engineContainer, true);
        errorMessage = checkIfAccessAllowed(req, nodeName);
        if (errorMessage == null) {
            try {
                if (subtitle == null) {
                    // With no subtitle, only ContainerStart and ContainerDown act. Other commands
                    // forward to the result page with a null result.
                    if (command.equals(CONTAINER_START_CMD) || command.equals(CONTAINER_DOWN_CMD)) {
                        errorMessage = handleContainer(nodeName, command, req);
                    }
                } else if (subtitle.equals("cpjs")) {
                    String cpName = req.getParameter("cpName");
                    String cpCommand = req.getParameter("cpCommand");
                    // Both checks run, and the name check runs second, so its message is the one
                    // shown when both values are missing.
                    if (cpCommand == null || cpCommand.trim().equals("")) {
                        errorMessage = "Command is not set";
                    }
                    if(cpName == null || cpName.trim().equals("")) {
                        errorMessage = "CPJS Name is not set";
                    }
                    if (errorMessage == null) {
                        String resultCmd = null;
                        // Update, in any case, sends the user and password in a table under the
                        // keys "User" and "Password"; any other command goes to controlCP. Only
                        // the exact reply "SUCCESS" counts as success, so Update on pool p1 gives
                        // "Command[Update p1] :SUCCESS". Any other reply becomes the error
                        // message.
                        if(cpCommand.equalsIgnoreCase("Update")) {
                            String user = req.getParameter("user");
                            String password = req.getParameter("password");
                            Hashtable updateInfo = new Hashtable();
                            updateInfo.put("User",user);
                            updateInfo.put("Password",password);
                            resultCmd = engineContainerMonitor.updateCP(cpCommand,cpName,updateInfo);
                        } else {
                            resultCmd = engineContainerMonitor.controlCP(cpCommand,cpName);
                        }
                        if(resultCmd != null && resultCmd.equals("SUCCESS")) {
                            result = new StringBuffer().append("Command[").append(cpCommand).append(" ").append(cpName)
                                    .append("] :").append(resultCmd).toString();
                        } else {
                            errorMessage = resultCmd;
                        }
                    }
                } else if (subtitle.equals("cms")) {
                    String cmName = req.getParameter("cmName");
                    String cmCommand = req.getParameter("cmCommand");
                    if (cmCommand == null || cmCommand.trim().equals("")) {
                        errorMessage = "Command is not set";
                    }

                    if(cmName == null || cmName.trim().equals("")) {
                        errorMessage = "Connector Name is not set";
                    }
                    if (errorMessage == null) {
                        String resultCmd = null;

						resultCmd = engineContainerMonitor.controlCM(cmCommand,cmName);
                        if(resultCmd != null && resultCmd.equals("SUCCESS")) {
                            result = new StringBuffer().append("Command[").append(cmCommand).append(" ").append(cmName)
                                    .append("] :").append(resultCmd).toString();
                        } else {
                            errorMessage = resultCmd;
                        }
                    }
                }
            }catch(Exception ex){
                // A thrown exception's message becomes the error; its stack trace is not printed
                // here.
                errorMessage = ex.getMessage();
            }
        }
        if (errorMessage != null) {
            String containerName = req.getParameter("engineContainer");
            String errLink = "/webadmin/servlets/EngineContainerControlServlet?"+
                        "title=Control&target=engineContainer&node="+nodeName+
                        "&engineContainer="+containerName;
            if (subtitle !=null && !subtitle.equals("")) {
                errLink += "&subtitle="+ subtitle;
            }
            req.setAttribute("errorLink", errLink);
            req.setAttribute("error", errorMessage);
            jspPage = "/error/errorMessage.jsp";
        } else {
            req.setAttribute("result", result);
        }
        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
        rd.forward(req,res);
    }

    /**
     * Starts or stops one container through the node controller. Returns null on success, "Failed"
     * when the controller reports false, or a message when the node is not working. The target
     * attribute, e.g. "engineContainer[c1]", is set before connecting so the result page can name
     * the container. The finally block disconnects on every path once connectTo has returned,
     * while a failing connectTo propagates.
     */
    private String handleContainer(String nodeName, String cmdType, HttpServletRequest req) throws Exception {
        String errorMessage = null;
        String containerName = req.getParameter("engineContainer");
        String target = "engineContainer["+containerName+"]";

        req.setAttribute("target", target);
        NodeControllerStub nodeController = new NodeControllerStub();
        nodeController.connectTo(nodeName);
        try {
        if (!nodeController.isWorking()) {
            errorMessage =  "Failed. Node ["+nodeName+"] is not booted";
        } else {
            boolean result = false;
            if (cmdType.equals(CONTAINER_START_CMD)) {
                result = nodeController.startContainer(containerName);
            } else if (cmdType.equals(CONTAINER_DOWN_CMD)) {
                result = nodeController.downContainer(containerName);
            }
            if (!result){ errorMessage = "Failed"; }
        }
        } finally {
            nodeController.disconnect();
        }
        return errorMessage;
    }

    /**
     * Maps each configured engine of the container, keyed by node_type_name, to its status.
     * Returns null when the container is absent from the node's live container list, or when the
     * controller raises JeusException. Configured engines missing from the live engine list get
     * StatusMonitorValue(0). Live ones are queried through the monitor for their type, and an
     * unrecognised type gets StatusMonitorValue(5).
     */
    private Hashtable getEngineListWithStatusTable(HttpServletRequest req,String nodeName, String engineContainerName)
                                throws Exception{
        //get the status of node
        NodeControllerStub nodeController = new NodeControllerStub();
        nodeController.connectTo(nodeName);
        Vector engines = new Vector();
        Vector ecList = new Vector();
        try {
            // The node name is passed as the group argument of getContainerList, and
            // engineContainerName is compared with the returned names as given.
            ecList = nodeController.getContainerList(nodeName);
            if(!ecList.contains(engineContainerName)) {
                return null;
            } else {
                engines = nodeController.getEngineList(engineContainerName);
            }
        } catch(JeusException je) {
            return null;
        } finally {
            // Disconnects on the normal path and on both early returns; other exceptions propagate
            // after the disconnect.
            nodeController.disconnect();
        }

        // The configured node, container and engine tree is read from the admin repository, not
        // from the file that loadJeusSystemConfig reads.
        XMLTree systemTree = repository.getConfig(1, "JEUS System");

        Enumeration nodeEnum = systemTree.elements("node");
        Hashtable engineStatusTable = new Hashtable();

        while(nodeEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree)nodeEnum.nextElement();
            String oneNode = XMLUtil.getSubtreeValue(nodeTree, "name");
            if (nodeName.equals(oneNode)) {
                Enumeration ecEnum = nodeTree.elements("engine-container");
                while(ecEnum.hasMoreElements()) {
                    XMLTree containerTree = (XMLTree)ecEnum.nextElement();
                    String containerName = XMLUtil.getSubtreeValue(containerTree, "name");
                    // Configured container names are prefixed with the node name before being
                    // compared with engineContainerName; node "n1" and container "c1" give
                    // "n1_c1". This prefixed name is also passed to the type monitors.
                    containerName = oneNode+"_"+containerName;
                    if (containerName.equals(engineContainerName)) {
                        Enumeration egEnum = containerTree.elements("engine-command");
                        while(egEnum.hasMoreElements()) {

                            XMLTree egTree = (XMLTree)egEnum.nextElement();
                            String type = XMLUtil.getSubtreeValue(egTree, "type");
                            String name = XMLUtil.getSubtreeValue(egTree, "name");
                            // Engine keys use the node_type_name form, e.g. "n1_ejb_e1", the same
                            // form used by doGet's engine targets and by handleEngine's delete and
                            // modify.
                            String engineFullName = nodeName+"_"+type+"_"+name;
                            // A null live list sends every engine to its type monitor, so none is
                            // marked as not running.
                            if(engines != null && !engines.contains(engineFullName)) {
                                engineStatusTable.put(engineFullName, new StatusMonitorValue(0));
                            } else {
                                if (type.equalsIgnoreCase("ejb")) {
                                    EJBMonitor ejbm = new EJBMonitor(nodeName, containerName, engineFullName, true);
                                    engineStatusTable.put(engineFullName, ejbm.getMonitorStatus());
                                } else if (type.equalsIgnoreCase("servlet")) {
                                    WEBMonitor webm = new WEBMonitor(nodeName, containerName, engineFullName, true);
                                    engineStatusTable.put(engineFullName, webm.getMonitorStatus());
                                } else if (type.equalsIgnoreCase("jms")) {
                                    JMSMonitor jmsm = new JMSMonitor(nodeName, containerName, engineFullName, true);
                                    engineStatusTable.put(engineFullName, jmsm.getMonitorStatus());
                                } else if (type.equalsIgnoreCase("ws")) {
                                    WSMonitor wsm = new WSMonitor(nodeName, containerName, engineFullName, true);
                                    engineStatusTable.put(engineFullName, wsm.getMonitorStatus());
                                } else {
                                    engineStatusTable.put(engineFullName, new StatusMonitorValue(5));
                                }
                            }
                        }
                    }
                }
            }
        }
        return engineStatusTable;
    }
}
