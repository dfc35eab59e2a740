/*
 * Serves the web administration pages of a JEUS system. It reads and edits the system
 * configuration file kept under CONFIG_DIR for the local host, and it boots, stops and queries
 * nodes through NodeControllerStub. doGet routes on the target parameter to handleJeusSystem for
 * system-wide settings or to handleNode for one node; each fills request attributes or runs a
 * handle* editor, then forwards to a JSP named from the title and subtitle parameters. doPost runs
 * node control, datasource binding, deployment and node append. The editors share the
 * systemConfig, nodeConfigTable and nodeConfig fields set by loadSystemConfig, so they are
 * synchronized on this servlet, and each returns null on success or an error message that its
 * caller sends to the error page.
 */
package jeus.tool.webadmin.servlets;

import java.util.Vector;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.EngineDirectoryHandler;
import jeus.tool.util.KeyTable;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.LogInfo;
import jeus.tool.common.xml.XMLTree;
import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.tool.common.xml.XMLConverterException;
import java.util.Enumeration;
import java.util.Hashtable;
import jeus.descriptor.jeusserver.ConnectorDescriptor;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import javax.servlet.http.HttpSession;
import jeus.descriptor.jeusserver.BackupSessionRouterDescriptor;
import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.descriptor.jeusserver.SessionRouterDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.tool.admin.config.SessionServerConfig;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import jeus.security.acl.Resource;
import jeus.server.NodeControllerStub;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.tool.admin.config.SecurityDBInfo;
import jeus.tool.common.db.DBRealmDescriptorConverter;
import jeus.tool.manager.common.ConfigCloneHandler;
import java.util.TreeSet;
import jeus.tool.admin.EngineContainerMonitor;
import jeus.tool.common.StatusMonitorValue;
import jeus.tool.common.xml.XMLUtil;

/**
 * A servlet container normally creates one instance of a servlet for all requests, so the
 * configuration fields below are shared between concurrent requests; they are read and written
 * only inside the synchronized editor methods, while the page-building methods load into local
 * variables instead.
 */
public class NodeControlServlet extends HttpServlet {
	/**
	 * Platform file separator, joined with CONFIG_DIR and the short local host name to build the
	 * configuration file path used by both loadJeusSystemConfig and saveJeusSystemConfig.
	 */
	public final static String fs = System.getProperty("file.separator");
    /**
     * Root of the per-host configuration directories, taken from WIOParameters when the class is
     * loaded.
     */
    public final static String CONFIG_DIR = WIOParameters.CONFIG_DIR;
    public final static String JEUS_MAIN_XML ="JEUSMain.xml";
    public final static String CONFIG = "Config";
    public final static String MONITOR = "Monitor";
    public final static String CONTROL = "Control";
    public final static String DEPLOY = "Deploy";
    public final static String ADD_CMD = "add";
    public final static String MODIFY_CMD = "modify";
    public final static String BOOT_CMD = "boot";
    public final static String DOWN_CMD = "down";
    public final static String CONTAINER_BOOT_CMD = "ContainerBoot";
    public final static String CONTAINER_DOWN_CMD = "ContainerDown";
    public final static String CONTAINER_RESTART_CMD = "ContainerRestart";
    public final static String START_ENGINE_CMD = "start";
    public final static String RESTART_ENGINE_CMD = "restart";
    public final static String EXIT_CMD = "exit";
    public final static String BIND_DATASOURCE_CMD = "bind";
    public final static String DEPLOY_CMD = "deploy";
	public final static String DEPLOY_DISPLAY_CMD = "deploy_display";
    public final static String DEPLOY_WEB = "webDeploy";
	public final static String DEPLOY_ERR_DISPLAY_CMD = "deploy_err_display_cmd";
    /**
     * Configuration loaded by the most recent loadSystemConfig call. Editors change it in place
     * and then pass it to saveJeusSystemConfig, so the object saved is the one loaded at the start
     * of the same call.
     */
    JeusSystemConfig systemConfig = null;
	/**
	 * Entry of nodeConfigTable for the node named in the request, or null when loadSystemConfig
	 * found no such node. It is part of systemConfig, so changes made to it are written when
	 * systemConfig is saved.
	 */
	NodeConfig nodeConfig = null;
	/**
	 * Node table of systemConfig, keyed by node name; replaced on every loadSystemConfig(String)
	 * call.
	 */
	KeyTable nodeConfigTable = null;

	/**
	 * Converter shared by confManager for reading and writing the file and by handleEngine to turn
	 * the in-memory configuration into an XMLTree.
	 */
	JeusSystemConfigConverter systemConv = new JeusSystemConfigConverter(); 
    ConfigFileManager confManager = new ConfigFileManager(systemConv);
    /**
     * Used by handleEngine to create engine directories after an engine change.
     */
    EngineDirectoryHandler directoryHandler = new EngineDirectoryHandler();
    /**
     * Source of the stored system configuration tree that the node and container status methods
     * scan for node and engine-container entries.
     */
    WIOAdminDB repository = new WIOAdminDB();
    /**
     * Short host name set once in init. It names the configuration directory, needs no
     * authentication in checkIfAccessAllowed, is the node the total engine and node lists are read
     * from, and cannot be deleted as a node.
     */
    public static String localhost = null;

    /**
     * Initialize the servlet.
     */
    public void init(ServletConfig config) throws ServletException {
        // The host name is resolved and trimmed here, before any request is served, because every
        // configuration path depends on it.
        super.init(config);
        try {
            localhost = JeusProperties.getLocalInetAddress().getHostName();
            // Only the part before the first dot is kept, so a name such as n1.lab becomes n1. A
            // name with no dot, or one that starts with a dot, is kept whole because index must be
            // greater than 0.
            int index = localhost.indexOf('.');
            if(index > 0) localhost = localhost.substring(0, index);
            // Turns off XML validation in the shared WIOParameters setting; loadJeusSystemConfig
            // sets it again before each load.
            WIOParameters.XML_VALIDATION = false;
            // The catalog used to localize JeusException text is initialized only when nothing has
            // done so yet in this process.
            if(!ErrorMsgManager.inited)
                ErrorMsgManager.init();
        } catch (Exception ex) {
            // Any failure while resolving the host or starting the message catalog keeps the
            // servlet out of service; only the exception's text is kept in the new exception.
            throw new ServletException(ex.toString());
        }
    }

    /**
     * Loads the system configuration into the systemConfig field and selects the entry for
     * nodeName into nodeConfig. Returns null on success or a message. A node name that is not in
     * the table is not an error here: nodeConfig is then null, and a caller that needs a node must
     * test it.
     */
    public synchronized String loadSystemConfig(String nodeName) {
        String errorMessage = null;
        try {
            // A JeusException returns at once with its localized text, or with its parameter when
            // that text is null or blank.
            systemConfig = loadJeusSystemConfig();
        } catch (JeusException je) {
            String msg = ErrorMsgManager.getLocalizedString(je);
            if (msg == null || msg.trim().equals("")) {
                msg = (String) je.getParameter();
            }
            errorMessage = "can't load JeusSystemConfig 1: " + msg;
            return errorMessage;
        } catch(Exception ex) {
            // Any other load failure records a message but does not return. The systemConfig field
            // then still holds the configuration from an earlier call, if there was one, so the
            // code below may continue with it; the message is still returned at the end, and
            // callers treat any non-null result as failure.
            String msg = ex.getMessage();
            if (msg == null) {
                msg = ex.toString();
            }
            errorMessage = "can't load JEUS System Configuration file 2: " + msg;
            ex.printStackTrace();
        }

        // Reached with null when the load returned null, or when the first load ever made failed
        // before any configuration was held.
        if (systemConfig == null) {
            errorMessage = "can't load JeusSystemConfig";
            return errorMessage;
        }
        try {
            // Replaced on every call, so it always refers to the table of the configuration just
            // loaded.
            nodeConfigTable = systemConfig.nodeConfigTable;
            if (nodeConfigTable != null) {
                nodeConfig = (NodeConfig)nodeConfigTable.get(nodeName);
            }
            else {
                errorMessage = "node config table is null";
                return errorMessage;
            }
        } catch(Exception ex) {
            // An exception from the table lookup becomes the returned message; nodeConfig then
            // keeps the value it had before this call.
            String msg = ex.getMessage();
            if (msg == null) {
                msg = ex.toString();
            }
            errorMessage = "can't load JEUS System Configuration file 3: " + msg;
            ex.printStackTrace();
        }
        return errorMessage;
    }
	
    /**
     * Same load as loadSystemConfig(String) but without selecting a node, for editors of
     * system-wide lists such as external sources and backup delegates. nodeConfig and
     * nodeConfigTable keep whatever values an earlier call left.
     */
    public synchronized String loadSystemConfig() { // when node is null cases
        String errorMessage = null;
        try {
            systemConfig = loadJeusSystemConfig();
        } catch (JeusException je) {
            String msg = ErrorMsgManager.getLocalizedString(je);
            if (msg == null || msg.trim().equals("")) {
                msg = (String) je.getParameter();
            }
            errorMessage = "can't load JeusSystemConfig 4: " + msg;
            return errorMessage;
        } catch(Exception ex) {
            // As in the node variant, a general failure records a message without returning, and
            // that message is returned after the null check.
            String msg = ex.getMessage();
            if (msg == null) {
                msg = ex.toString();
            }
            errorMessage = "can't load JEUS System Configuration file 5: " + msg;
            ex.printStackTrace();
        }
        if (systemConfig == null) {
            errorMessage = "can't load JeusSystemConfig 6";
            return errorMessage;
        }
        return errorMessage;
    }

    /******************************************
     * active management
     ******************************************/
    public synchronized String handleActiveManagement(
            HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Edits the email notification settings of one node. Only the modify command changes
        // anything; once the node is loaded and a command is present, the configuration is saved
        // for every command, so an unknown command rewrites the file unchanged.
        String errorMessage = null;

        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");

        String SMTPAddr = req.getParameter("SMTPAddr");
        String FromAddr = req.getParameter("FromAddr");
        String ToAddr   = req.getParameter("ToAddr");
        String CCAddr	= req.getParameter("CCAddr");
        String BCCAddr	= req.getParameter("BCCAddr");

        // Only the exact value true turns email on; any other value, or none, removes the email
        // settings from the node.
        String useEmail = req.getParameter("useEmail");

        EmailDescriptor emailConfig = null;

		// The file is loaded and the node selected before the command is checked, so a load
		// failure is reported ahead of a missing command.
		errorMessage = loadSystemConfig(nodeName);
        if (errorMessage != null) {
            return errorMessage;
        }
      
        // Read before the command is known; when email stays enabled and the node already has a
        // descriptor, that descriptor is updated in place instead of being replaced.
        emailConfig = nodeConfig.getEmailConfig();
        if(command == null){
            errorMessage = "command is null";
            return errorMessage;
        }
        if (command.equals(MODIFY_CMD)) {
            if (useEmail != null && useEmail.equals("true")) {
                // The three required addresses are trimmed, so a value of spaces counts as empty.
                // They are checked in the order SMTP host, sender, recipients, and the first empty
                // one is reported. CC and BCC are optional and are stored as received, even when
                // absent.
                if (SMTPAddr.trim().equals("")) {
                    errorMessage =
                            "Command [modify EmailConfiguration]"
                                    + " is failed : SMTPAddr must be set.";
                    return errorMessage;
                }

                if (FromAddr.trim().equals("")) {
                    errorMessage =
                            "Command [modify EmailConfiguration]"
                                    + " is failed : FromAddr must be set.";
                    return errorMessage;
                }
                if (ToAddr.trim().equals("")) {
                    errorMessage =
                            "Command [modify EmailConfiguration]"
                                    + " is failed : ToAddr must be set.";
                    return errorMessage;
                }
                if (emailConfig == null) {
                    emailConfig = new EmailDescriptor();
                }
                // All five fields are overwritten, so the descriptor keeps no earlier address
                // values.
                emailConfig.setSMTPHostAddress(SMTPAddr);
                emailConfig.setFromEmailAddress(FromAddr);
                emailConfig.setToRecipients(ToAddr);
                emailConfig.setCcRecipients(CCAddr);
                emailConfig.setBccRecipients(BCCAddr);
            } else {
                // Setting null removes the email element from the node, so switching email off
                // discards the stored addresses as well.
                emailConfig = null;
            }
            // The node entry belongs to systemConfig, so this change is written by the save below.
            nodeConfig.setEmailConfig(emailConfig);
        }
        // errorMessage is null here because every validation failure above has returned, so the
        // save always runs once a command is present.
        if (errorMessage == null) {
            try {
                if(systemConfig == null) {
                    System.out.println("system config is null");
                }
                saveJeusSystemConfig(systemConfig);
            } catch(Exception e) {
                errorMessage = "can't save JEUS System Configuration file : " + e.getMessage();
                e.printStackTrace();
            }
        }
        return errorMessage;
    }

    /******************************************
     * JMX manager
     ******************************************/
    public synchronized String handleJMXManager(
            HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Edits the JMX manager settings of one node: a list of mlet file URLs, a list of startup
        // methods with a parallel list of their parameters, the same pair for shutdown, and the
        // adaptor ports. jmxType selects which list add, modify or delete acts on, and modifyType
        // modifyPort switches modify to the port fields. The file is saved unless an error message
        // was set.
        String errorMessage = null;

        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");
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
        // Empty lists used only when the node has no JMX descriptor yet; otherwise they are
        // replaced below by the descriptor's own vectors.
        Vector mletFileURLs = new Vector();
        Vector startupMethods = new Vector();
        Vector startupParameters = new Vector();
        Vector shutdownMethods = new Vector();
        Vector shutdownParameters = new Vector();
        
		errorMessage = loadSystemConfig(nodeName);
        if (errorMessage != null) {
            return errorMessage;
        }
        if (command == null) {
            errorMessage = "command is null";
            return errorMessage;
        }
        // Unlike the system-wide editors, this one needs a node entry and stops when the node name
        // is unknown.
        if (nodeConfig == null) {
            errorMessage = "nodeConfig is null for " + nodeName;
            return errorMessage;
        }
        // A node without a JMX descriptor gets one with five empty lists, so the list code below
        // always has a descriptor to work on.
        if(nodeConfig.getJMXConfig() == null) {
            JMXManagerDescriptor jmxDesc = new JMXManagerDescriptor();
            jmxDesc.setMletFileURLs(mletFileURLs);
            jmxDesc.setStartupMethods(startupMethods);
            jmxDesc.setStartupParameters(startupParameters);
            jmxDesc.setShutdownMethods(shutdownMethods);
            jmxDesc.setShutdownParameters(shutdownParameters);
            nodeConfig.setJMXConfig(jmxDesc);
        }
        // The local names now point at the descriptor's own vectors, and a missing vector is
        // replaced by a new one attached to the descriptor. Every add, replace and remove below
        // therefore changes the descriptor directly, and the save writes it.
        mletFileURLs = nodeConfig.getJMXConfig().getMletFileURLs();
        startupMethods = nodeConfig.getJMXConfig().getStartupMethods();
        startupParameters = nodeConfig.getJMXConfig().getStartupParameters();
        shutdownMethods = nodeConfig.getJMXConfig().getShutdownMethods();
        shutdownParameters = nodeConfig.getJMXConfig().getShutdownParameters();
        if(mletFileURLs == null) {
            mletFileURLs = new Vector();
            nodeConfig.getJMXConfig().setMletFileURLs(mletFileURLs);
        }
        if(startupMethods == null) {
            startupMethods = new Vector();
            nodeConfig.getJMXConfig().setStartupMethods(startupMethods);
        }
        if(startupParameters == null) {
            startupParameters = new Vector();
            nodeConfig.getJMXConfig().setStartupParameters(startupParameters);
        }
        if(shutdownMethods == null) {
            shutdownMethods = new Vector();
            nodeConfig.getJMXConfig().setShutdownMethods(shutdownMethods);
        }
        if(shutdownParameters == null) {
            shutdownParameters = new Vector();
            nodeConfig.getJMXConfig().setShutdownParameters(shutdownParameters);
        }
        if(command.equals(ADD_CMD)) {
            // The duplicate check compares the new value with each existing entry's string form
            // and covers only the list named by jmxType. A startup or shutdown entry is a
            // duplicate when its method matches, whatever its parameter. With no jmxType nothing
            // is checked.
            if (jmxType != null && !jmxType.equals(null)) {
                if (jmxType.equals("url")) {
                    for (int i = 0; i < mletFileURLs.size(); i++) {
                        if (mletFileURLs.elementAt(i).toString().equals(strMletFileURLs)) {
                            errorMessage = "Command[add jmxManager] is failed : jmxManager " + mletFileURLs + "already exists";
                            return errorMessage;
                        }
                    }
                } else if (jmxType.equals("startup")) {
                	for (int i = 0; i < startupMethods.size(); i++) {
                        if (startupMethods.elementAt(i).toString().equals(strStartupMethods)) {
                            errorMessage = "Command[add jmxManager] is failed : jmxManager " + startupMethods + "already exists";
                            return errorMessage;
                        }
                    }
                } else if (jmxType.equals("shutdown")) {
                	for (int i = 0; i < shutdownMethods.size(); i++) {
                        if (shutdownMethods.elementAt(i).toString().equals(strShutdownMethods)) {
                            errorMessage = "Command[add jmxManager] is failed : jmxManager " + shutdownMethods + "already exists";
                            return errorMessage;
                        }
                    }
                }
            }
            if(errorMessage == null) {
                JMXManagerDescriptor jmxDesc = new JMXManagerDescriptor();
                try {
                    // With no jmxType the values go into every list: one URL, one startup pair and
                    // one shutdown pair, null where a parameter is absent. A method and its
                    // parameter are always added together, so index i of a method list matches
                    // index i of its parameter list.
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
                    errorMessage = "Command[add jmxManager] is failed : element type is invalid";
                    e.printStackTrace();
                    return errorMessage;
                }
            }
        } else if(command.equals(MODIFY_CMD) && modifyType != null && modifyType.equals("modifyPort")) {
            int htmlVal;
            try {
                htmlVal = Integer.parseInt(htmlAdaptorPort);
            } catch (Exception enumh) {
                htmlVal = nodeConfig.getJMXConfig().getHTMLAdaptorPort();
            }
            int rmiVal;
            try {
                rmiVal = Integer.parseInt(rmiConnectorPort);
            } catch (Exception rNum) {
                rmiVal = nodeConfig.getJMXConfig().getRMIConnectorPort();
            }
            int snmpVal;
            try {
            	snmpVal = Integer.parseInt(snmpAdaptorPort);
            } catch (Exception sNum) {
                snmpVal = nodeConfig.getJMXConfig().getSNMPAdaptorPort();
            }
            long snmpVersion;
            try {
            	snmpVersion = Long.parseLong(snmpAdaptorVersion);
            } catch (Exception svNum) {
                snmpVersion = nodeConfig.getJMXConfig().getSNMPVersion();
            } 
            int snmpMaxPacket;
            try {
            	snmpMaxPacket = Integer.parseInt(snmpAdaptorMaxPacket);
            } catch (Exception eNum) {
                snmpMaxPacket = nodeConfig.getJMXConfig().getSNMPMaxPacketSize();
            }
            // Boolean.valueOf does not throw for any string or for null, so the fallback is never
            // taken; an absent snmpAdaptorSecurity gives false and turns SNMP security off.
            boolean snmpSecurity;
            try {
            	snmpSecurity = Boolean.valueOf(snmpAdaptorSecurity);
            } catch (Exception se) {
                snmpSecurity = nodeConfig.getJMXConfig().getSNMPSecurity();
            }
            // All six values are written back, including those that kept their old setting.
            nodeConfig.getJMXConfig().setHTMLAdaptorPort(htmlVal);
            nodeConfig.getJMXConfig().setRMIConnectorPort(rmiVal);
            nodeConfig.getJMXConfig().setSNMPAdaptorPort(snmpVal);
            nodeConfig.getJMXConfig().setSNMPVersion(snmpVersion);
            nodeConfig.getJMXConfig().setSNMPMaxPacketSize(snmpMaxPacket);
            nodeConfig.getJMXConfig().setSNMPSecurityOn(snmpSecurity);
        } else if(command.equals(MODIFY_CMD)) {
            String jmxManager = req.getParameter("jmxManager");
            JMXManagerDescriptor jmxDesc = null;
            Vector jmxVector = null;
            // A missing jmxManager sets the error message but does not return, so any row edit
            // below is still made in memory; the message then stops the save, and the next load
            // rereads the file without that edit.
            if(jmxManager == null) {
                errorMessage = "Command[modify jmxManager" + "(" + jmxManager + ")] is failed. " + "jmxManager does not exist.";
            }
            if (jmxType != null && !jmxType.equals(null)) {
                if (jmxType.equals("url")) {
                	String index = req.getParameter("row");
                	String newValue = req.getParameter("mletfile-URLS");
                	// For the URL list the row is parsed without a null check, so a missing or
                	// non-numeric row throws NumberFormatException out of the method; the startup
                	// and shutdown branches skip the edit when row is absent or is the text null.
                	int rowIndex = Integer.parseInt(index);
                	if(rowIndex < mletFileURLs.size() && rowIndex >= 0) {
                		mletFileURLs.remove(rowIndex);
                		mletFileURLs.insertElementAt(newValue, rowIndex);
                	}
                } else if (jmxType.equals("startup")) {
                	String index = req.getParameter("row");
                	if(index != null && !index.equals("null")) {
                		String methodValue = req.getParameter("startupMethods");
                		String paraValue = req.getParameter("startupParameters");
                		int rowIndex = Integer.parseInt(index);
                		// Method and parameter lists are bounds-checked separately, so if their
                		// lengths ever differ, a row present only in the longer list is still
                		// edited there.
                		if(rowIndex < startupMethods.size() && rowIndex >= 0) {
                			startupMethods.remove(rowIndex);
                			startupMethods.insertElementAt(methodValue, rowIndex);
                		}
                		if(rowIndex < startupParameters.size() && rowIndex >= 0) {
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
                		if(rowIndex < shutdownMethods.size() && rowIndex >= 0) {
                			shutdownMethods.remove(rowIndex);
                			shutdownMethods.insertElementAt(methodValue, rowIndex);
                		}
                		if(rowIndex < shutdownParameters.size() && rowIndex >= 0) {
                			shutdownParameters.remove(rowIndex);
                			shutdownParameters.insertElementAt(paraValue, rowIndex);
                		}
                	}
                }
            }
        } else if(command.equals("delete")) {
            String jmxManager = req.getParameter("jmxManager");
            JMXManagerDescriptor jmxDesc = null;
            Object jmxObject = null;
            if (jmxType != null && !jmxType.equals(null)) {
                if (jmxType.equals("url")) {
                	String index = req.getParameter("row");
                	String change = req.getParameter("mletfile-URLS");
                	int rowIndex = Integer.parseInt(index);
                	if(rowIndex < mletFileURLs.size() && rowIndex >= 0) {
                		mletFileURLs.remove(rowIndex);
                	}
                } else if (jmxType.equals("startup")) {
                	String index = req.getParameter("row");
                	if(index != null && !index.equals("null")) {
                		String methodValue = req.getParameter("startupMethods");
                		String paraValue = req.getParameter("startupParameters");
                		int rowIndex = Integer.parseInt(index);
                		if(rowIndex < startupMethods.size() && rowIndex >= 0) {
                			startupMethods.remove(rowIndex);
                		}
                		if(rowIndex < startupParameters.size() && rowIndex >= 0) {
                			startupParameters.remove(rowIndex);
                		}
                	}
                } else if (jmxType.equals("shutdown")) {
                	String index = req.getParameter("row");
                	if(index != null && !index.equals("null")) {
                		String methodValue = req.getParameter("shutdownMethods");
                		String paraValue = req.getParameter("shutdownParameters");
                		int rowIndex = Integer.parseInt(index);
                		if(rowIndex < shutdownMethods.size() && rowIndex >= 0) {
                			shutdownMethods.remove(rowIndex);
                		}
                		if(rowIndex < shutdownParameters.size() && rowIndex >= 0) {
                			shutdownParameters.remove(rowIndex);
                		}
                	}
                }
            }
        }
        // Saved only when no error was set; a failed save becomes the returned message.
        if (errorMessage == null) {
            try {
                if(systemConfig == null) {
                    System.out.println("system config is null");
                }
                saveJeusSystemConfig(systemConfig);
            } catch(Exception e) {
                errorMessage = "can't save JEUS System Configuration file : " + e.getMessage();
                e.printStackTrace();
            }
        }
        return errorMessage;
    }


	/**
	 * Adds or deletes an engine container of one node in the nodeConfig.engineContainers table,
	 * then saves. Modify, and any other command, changes nothing and only saves the configuration
	 * again.
	 */
	public synchronized String handleEngineContainer(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;

		String command = req.getParameter("command");
		String nodeName = req.getParameter("node");
		String name = req.getParameter("containerName");
		String engineContainerName = req.getParameter("engineContainer");

		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null)
			return errorMessage;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		// The table's keys are node_container names, while each value's getName is the plain
		// container name; add checks duplicates by getName and delete looks up by key.
		KeyTable engineContainerList = nodeConfig.engineContainers;
		int i;

		if (command.equals("add")) {
			// name is expected to be sent; only the empty string is rejected here.
			if (name.equals("")) {
				errorMessage = " Command [add EngineContainer] is failed : name field must be set";
				return errorMessage;
			}

			for (i = 0; i < engineContainerList.size(); i++) {
				EngineContainerConfig engineContainer = (EngineContainerConfig) engineContainerList.elementAt(i);
				if (engineContainer.getName().equals(name)) {
					errorMessage = "Command [add EngineContainer] is failed : such engineContainer already exists.";
					return errorMessage;
				}
			}

			EngineContainerConfig containerConfig = new EngineContainerConfig();
			containerConfig.setName(name);

			String commandOption = req.getParameter("commandOption");
			containerConfig.setCommandOption(commandOption);

			String userClassPath = req.getParameter("userClassPath");
			containerConfig.setUserClassPath(userClassPath);

			// useSecurity is on unless it is absent or exactly false, so any other text turns
			// security on. The scheduling and sequential start flags below work the other way and
			// are on only for exactly true.
			String useSecurity = req.getParameter("useSecurity");
			if (useSecurity == null) {
				containerConfig.setSecuritySwitch(false);
			} else {
				if (useSecurity.equals("false"))
					containerConfig.setSecuritySwitch(false);
				else
					containerConfig.setSecuritySwitch(true);
			}

			String scheduling = req.getParameter("useScheduling");
			if (scheduling == null) {
				containerConfig.setScheduling(false);
			} else {
				if (scheduling.equals("true"))
					containerConfig.setScheduling(true);
				else
					containerConfig.setScheduling(false);
			}

			String sequentialStart = req.getParameter("sequentialStart");
			if (sequentialStart == null) {
				containerConfig.setSequentialStart(false);
			} else {
				if (sequentialStart.equals("true"))
					containerConfig.setSequentialStart(true);
				else
					containerConfig.setSequentialStart(false);
			}

			LogInfo logInfo = new LogInfo();
			logInfo.setTarget(req.getParameter("loggingTarget"));
			// An empty buffer size becomes 4096 before validation; a non-numeric one rejects the
			// add with a message instead of throwing.
			String bufferSize = req.getParameter("logBufferSize");
			if (bufferSize.equals(""))
				bufferSize = "4096";
			try {
				checkIntegerValidity(bufferSize, "Log Buffer Size");
			} catch (Exception numEx) {
				errorMessage = "LogBufferSize is not appropriate type";
				return errorMessage;
			}

			logInfo.setBufferSize(bufferSize);
			logInfo.setLevel(req.getParameter("logLevel"));
			// A missing or non-numeric files-per-day value is ignored, and LogInfo keeps its own
			// default.
			String logPerDays = req.getParameter("logFilesPerDay");
			try {
				int days = Integer.parseInt(logPerDays);
				logInfo.setLogFilesPerDay(days);
			} catch (Exception dex) {
			}

			containerConfig.setLogInfo(logInfo);
			// containers are keyed as <node>_<container>
			engineContainerList.put(nodeName + "_" + name, containerConfig);
		} else if (command.equals("delete")) {
			int deleteIndex = -1;

			// Delete expects the full table key, for example n1_ec1 for container ec1 on node n1,
			// not the plain container name.
			if (!engineContainerList.containsKey(engineContainerName)) {
				errorMessage = "Command[delete engineContainer(" + engineContainerName + ")] is failed. Such engineContainer does not exist";
				return errorMessage;
			} else
				engineContainerList.remove(engineContainerName);
		} else if (command.equals("modify")) {
		}

		if (errorMessage != null)
			return errorMessage;

		try {
			// With no configuration loaded, the message is returned in place of a save.
			if (systemConfig == null)
				errorMessage = "system Config is null";
			else
				saveJeusSystemConfig(systemConfig);
		} catch (Exception ex2) {
			ex2.printStackTrace();
			errorMessage = "can't save JEUS System Configuration file : " + ex2.getMessage();
		}
		return errorMessage;
	}


	/**
	 * Adds, deletes or changes an engine command in one engine container of a node, saves when no
	 * error was set, and then makes sure engine directories exist for the configuration.
	 */
	public synchronized String handleEngine(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String errorMessage = null;

		String command		= req.getParameter("command");
		String nodeName		= req.getParameter("node");
		String containerName	= req.getParameter("engineContainer");

		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null)
			return errorMessage;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		KeyTable				containerList	= nodeConfig.engineContainers;
		// engineContainer is the table key, in the form node_container; an unknown key stops the
		// method before any change.
		EngineContainerConfig	engineContainer = (EngineContainerConfig) containerList.get(containerName);

		if (engineContainer == null) {
			errorMessage = " engineContainer : " + containerName + " doesn't exist";
			return errorMessage;
		}

		// The container's own vector, so changes below edit the container in place.
		Vector engineList = engineContainer.getEngineCommands();

		int i = -1;

		if (command.equals("add")) {	// add engine
			String type = req.getParameter("type");
			String name = req.getParameter("name");

			// type is not checked here; name is expected to be present, and only the empty string
			// is rejected.
			if (name.equals("")) {
				errorMessage = "Command [add engine] is failed : name field must be set";
				return errorMessage;
			}

			EngineCommandConfig engineCommand = null;

			// Engines are unique by the pair of type and name, so the same name may be reused for
			// a different type.
			for (i = 0; i < engineList.size(); i++) {
				EngineCommandConfig engCommand = (EngineCommandConfig) engineList.get(i);

				if (engCommand.getType().equals(type) && engCommand.getName().equals(name)) {
					errorMessage = "Command [add engine] is failed : such engine already exists.";
					return errorMessage;
				}
			}
			if (errorMessage == null) {
				engineCommand = new EngineCommandConfig();
				engineCommand.setType(type);
				engineCommand.setName(name);

				// Any startup mode other than xml, including an unknown one, is stored as ser.
				String startupMode = req.getParameter("startupMode");
				if (startupMode.equals("xml"))
					engineCommand.setStartupMode("xml");
				else
					engineCommand.setStartupMode("ser");

				// deployMode xml is kept only for engines of type ejb; for example, a servlet
				// engine sent with xml is stored with ser.
				String deployMode = req.getParameter("deployMode");
				if (deployMode.equals("xml") && type.equals("ejb"))
					engineCommand.setDeployMode("xml");
				else
					engineCommand.setDeployMode("ser");

				engineList.addElement(engineCommand);
			}
		} else if (command.equals("delete")) {	// delete engine
			// The engine parameter is matched against the built name below; the first matching
			// command is removed, and no match sets an error so nothing is saved.
			String engine = req.getParameter("engine");

			int deleteIndex = -1;

			for (i = 0; i < engineList.size(); i++) {
				EngineCommandConfig engCommand = (EngineCommandConfig) engineList.get(i);

				// engines are identified as <node>_<type>_<name>
				String engineName = nodeName + "_" + engCommand.getType() + "_" + engCommand.getName();

				if (engineName.equals(engine)) {
					deleteIndex = i;
					break;
				}
			}

			if (deleteIndex < 0) {
				errorMessage = "Command [delete engine(" + engine + ")] is failed : engine does not exists.";

			} else {
				engineList.remove(deleteIndex);
			}
		} else if (command.equals("modify")) {
			// Modify finds the engine the same way and changes only the two modes; type and name
			// stay as they are.
			String engine = req.getParameter("engine");

			EngineCommandConfig engineCommand = null;

			for (i = 0; i < engineList.size(); i++) {
				EngineCommandConfig engCommand = (EngineCommandConfig) engineList.get(i);

				String engineName = nodeName + "_" + engCommand.getType() + "_" + engCommand.getName();

				if (engineName.equals(engine)) {
					engineCommand = engCommand;
					break;
				}
			}

			if (engineCommand == null) {
				errorMessage = "Command [modify engine config(" + engine + ")] is failed : engine does not exists.";
			} else {
				String startupMode = req.getParameter("startupMode");
				if (startupMode.equals("xml"))
					engineCommand.setStartupMode("xml");
				else
					engineCommand.setStartupMode("ser");

				String deployMode = req.getParameter("deployMode");
				if (deployMode.equals("xml") && engineCommand.getType().equals("ejb"))
					engineCommand.setDeployMode("xml");
				else
					engineCommand.setDeployMode("ser");
			}
		}

		// Save errors are not caught here; they propagate to the caller, which reports their
		// message.
		if (errorMessage == null)
			saveJeusSystemConfig(this.systemConfig);

		// This runs even when an error message was set. The tree is built from the in-memory
		// configuration, and directories are created only when isThereNoDirectoryEngine returns
		// true for it.
		XMLTree systemTree = systemConv.constructXMLTree(systemConfig);
		if (directoryHandler.isThereNoDirectoryEngine(systemTree))
			directoryHandler.handleEngineConfigDirectory(systemTree);

		return errorMessage;
	}


	/**
	 * Adds, changes or deletes entries of the system-wide URL source list, each an export name
	 * with a URL, then saves. The node parameter only selects the node entry that loadSystemConfig
	 * looks up; the list itself belongs to the whole system.
	 */
	public synchronized String handleURLSource(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String errorMessage = null;

		String command		= req.getParameter("command");
		String nodeName		= req.getParameter("node");

		String row = req.getParameter("row");

		String urlsource		= req.getParameter("urlsource");
		String exportName	= req.getParameter("exportName");
		String urlName		= req.getParameter("urlName");

		// A row given as a parameter takes precedence over one passed as a request attribute.
		if (row == null) {
			row = (String) req.getAttribute("row");
		}

		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null)
			return errorMessage;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		Vector urlSources = systemConfig.getUrlSources();

		// A missing list becomes a new empty one; only add stores it with setUrlSources, and
		// modify or delete on an empty list fail the row check.
		if (urlSources == null)
			urlSources = new Vector();

		int i = 0;

		if (command.equals("add")) {
			// Both names are expected to be present and are rejected only when empty; the export
			// name must not match an existing entry exactly.
			if (exportName.equals("")) {
				errorMessage = "Command[add URLSource] is failed : Export Name must be specified.";
				return errorMessage;
			}
			if (urlName.equals("")) {
				errorMessage = "Command[add URLSource] is failed : URL Name must be specified.";
				return errorMessage;
			}

			for (i = 0; i < urlSources.size(); i++) {
				URLDescriptor tmp = (URLDescriptor) urlSources.get(i);

				if (tmp.getExportName().equals(exportName)) {
					errorMessage = "Command[add URLSource] is failed : URL Source " + exportName + " already exists";
					return errorMessage;
				}
			}

			URLDescriptor urlDesc = new URLDescriptor();
			urlDesc.setExportName(exportName);
			urlDesc.setURL(urlName);

			urlSources.addElement(urlDesc);
			systemConfig.setUrlSources(urlSources);
		} else if (command.equals("modify")) {
			// The row must parse as an int; a missing or non-numeric row throws
			// NumberFormatException out of the method instead of returning a message.
			int rowNum = Integer.parseInt(row);

			if (rowNum < 0 || rowNum >= urlSources.size() || rowNum >= urlSources.size()) {
				errorMessage = " URL Source row number ( " + row + " )is not appropriate";
				return errorMessage;
			}

			URLDescriptor urlDesc = (URLDescriptor) urlSources.elementAt(rowNum);

			if (urlDesc == null) {
				errorMessage = "Command[modify URLSource(" + urlsource + ")] is failed. URLSource does not exist.";
				return errorMessage;
			} else {
				// Modify replaces both fields without comparing the new export name with the other
				// entries.
				urlDesc.setExportName(exportName);
				urlDesc.setURL(urlName);
			}
		} else if (command.equals("delete")) {
			int rowNum = Integer.parseInt(row);

			if (rowNum < 0 || rowNum >= urlSources.size() || rowNum >= urlSources.size()) {
				errorMessage = " URL Source row number ( " + row + " )is not appropriate";
				return errorMessage;
			}

			urlSources.removeElementAt(rowNum);
		}

		if (errorMessage == null) {
			try {
				if (this.systemConfig == null)
					System.out.println("system config is null");

				saveJeusSystemConfig(systemConfig);
			} catch (Exception e) {
				errorMessage = "can't save JEUS System Configuration file : " + e.getMessage();
				e.printStackTrace();
			}
		}
		return errorMessage;
	}


	/**
	 * Applies the "command" parameter (add, modify or delete) to the external source list and then
	 * saves the system configuration. Returns null on success or an error message otherwise.
	 * Malformed numeric parameters throw rather than return a message.
	 */
	public synchronized String handleExtSource(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;

		String command = req.getParameter("command");
		String row = req.getParameter("row");

		String extsource = req.getParameter("extsource");
		String extType = req.getParameter("extType");
		String export_name = req.getParameter("export_name");
		String description = req.getParameter("description");
		String transport = req.getParameter("transport");
		String clientid = req.getParameter("clientid");
		String qmanager = req.getParameter("qmanager");
		String hostname = req.getParameter("hostname");
		String channel = req.getParameter("channel");
		String ccsid = req.getParameter("ccsid");
		String recexit = req.getParameter("recexit");
		String recexitinit = req.getParameter("recexitinit");
		String secexit = req.getParameter("secexit");
		String secexitinit = req.getParameter("secexitinit");
		String sendexit = req.getParameter("sendexit");
		String sendexitinit = req.getParameter("sendexitinit");
		String tempmodel = req.getParameter("tempmodel");
		String msgretention = req.getParameter("msgretention");
		String brokerpubq = req.getParameter("brokerpubq");
		String brokersubq = req.getParameter("brokersubq");
		String brokerdursubq = req.getParameter("brokerdursubq");
		String brokerccsubq = req.getParameter("brokerccsubq");
		String brokerccdsubq = req.getParameter("brokerccdsubq");
		String brokerqmgr = req.getParameter("brokerqmgr");
		String brokerconq = req.getParameter("brokerconq");
		String expiry = req.getParameter("expiry");
		String priority = req.getParameter("priority");
		String persistence = req.getParameter("persistence");
		String targclient = req.getParameter("targclient");
		String encoding = req.getParameter("encoding");
		String queue = req.getParameter("queue");
		String topic = req.getParameter("topic");

		String backup_host_name = req.getParameter("backup_host_name");
		String prefetch_count = req.getParameter("prefetch_count");
		String prefetch_threshold = req.getParameter("prefetch_threshold");
		String selector_broker = req.getParameter("selector_broker");
		String broker_host_name = req.getParameter("broker_host_name");
		String broker_port = req.getParameter("broker_port");
		String broker_protocol = req.getParameter("broker_protocol");
		String client_id = req.getParameter("client_id");
		String connect_id = req.getParameter("connect_id");
		String connect_url = req.getParameter("connect_url");
		String default_password = req.getParameter("default_password");
		String default_user = req.getParameter("default_user");
		String load_balance = req.getParameter("load_balance");
		String monitor_interval = req.getParameter("monitor_interval");
		String persistent_delivery = req.getParameter("persistent_delivery");
		String sequential = req.getParameter("sequential");

		String userName = req.getParameter("userName");
		String userPassword = req.getParameter("userPassword");
		String domainName = req.getParameter("domainName");
		String domainPassword = req.getParameter("domainPassword");
		
		// Pool and timeout settings default to zero, and waiting to false, when their parameters
		// are absent; they are used only by TmaxDescriptor entries.
		int backup_port = 0;
		int min_pool_size = 0;
		int max_pool_size = 0;
		int increasing_step = 0;
		long resizing_period = 0;
		boolean waiting = false;
		long waiting_time = 0;
		int service_TO = 0;
		int tx_TO = 0;
		int tx_block_TO = 0;
		int connection_TO = 0;

		// For TmaxDescriptor entries the port is parsed as an int; for IBMMQJMSDescriptor entries
		// it is kept as text. SonicMQJMSDescriptor entries take broker_port instead.
		String port = req.getParameter("port");

		// The position of each name fixes the resource type number assigned when an entry is
		// added.
		String[] extTypeNames = new String[] { "qcf", "tcf", "q", "t", "xaqcf", "xatcf", "localxaqcf", "localxatcf" };
		String[] extSonicTypeNames = new String[] { "sonic_qcf", "sonic_tcf", "sonic_q", "sonic_t", "sonic_xaqcf",
		        "sonic_xatcf", "sonic_localxaqcf", "sonic_localxatcf" };

		// An absent parameter keeps the zero or false default below. An empty or non-numeric value
		// makes parseInt or parseLong throw NumberFormatException out of this method instead of
		// returning a message.
		if (req.getParameter("service_TO") != null)
			service_TO = Integer.parseInt(req.getParameter("service_TO"));
		if (req.getParameter("tx_TO") != null)
			tx_TO = Integer.parseInt(req.getParameter("tx_TO"));
		if (req.getParameter("tx_block_TO") != null)
			tx_block_TO = Integer.parseInt(req.getParameter("tx_block_TO"));
		if (req.getParameter("connection_TO") != null)
			connection_TO = Integer.parseInt(req.getParameter("connection_TO"));
		if (req.getParameter("backup_port") != null)
			backup_port = Integer.parseInt(req.getParameter("backup_port"));
		if (req.getParameter("increasing_step") != null)
			increasing_step = Integer.parseInt(req.getParameter("increasing_step"));
		// Boolean.valueOf yields true only for "true" in any case; every other value gives false.
		if (req.getParameter("wait_free_connection") != null)
			waiting = Boolean.valueOf(req.getParameter("wait_free_connection")).booleanValue();
		if (req.getParameter("waiting_time") != null)
			waiting_time = Long.parseLong(req.getParameter("waiting_time"));
		if (req.getParameter("max_pool_size") != null)
			max_pool_size = Integer.parseInt(req.getParameter("max_pool_size"));
		if (req.getParameter("min_pool_size") != null)
			min_pool_size = Integer.parseInt(req.getParameter("min_pool_size"));
		if (req.getParameter("resizing_period") != null)
			resizing_period = Long.parseLong(req.getParameter("resizing_period"));

		// fall back to the row number passed as a request attribute
		if (row == null)
			row = (String) req.getAttribute("row");

		// 1. LoadSystemConfig
		errorMessage = loadSystemConfig();
		// loadSystemConfig must succeed before systemConfig is read below. Its non-null result is
		// an error message, which is passed straight back to the caller.
		if (errorMessage != null)
			return errorMessage;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		// get old external source
		Vector extSources = systemConfig.getExtSources();
		// A missing list is replaced by an empty one, so the first add on a config with no
		// external sources still works.
		if (extSources == null)
			extSources = new Vector();

		// The duplicate check runs before the type check and compares export names exactly, case
		// included. Only Tmax and IBM MQ entries are compared, so an existing Sonic entry never
		// blocks an add.
		if (command.equals("add")) {
			// TMAX and IBMMQJMS Can't allow duplicated export name
			// 2. if Command is add
			// check the extSouces that has the same export name
			for (int i = 0; i < extSources.size(); i++) {
				if (extSources.get(i) instanceof TmaxDescriptor) {
					TmaxDescriptor tmaxDesc = (TmaxDescriptor) extSources.get(i);
					if (tmaxDesc.getExportName().equals(export_name)) {
						errorMessage = new StringBuffer().append("Command[add extSources] is failed : extSources")
						        .append(export_name).append(" already exists").toString();
						return errorMessage;
					}
				} else if (extSources.get(i) instanceof IBMMQJMSDescriptor) {
					IBMMQJMSDescriptor ibmmqjmsdDesc = (IBMMQJMSDescriptor) extSources.get(i);

					if (ibmmqjmsdDesc.getExportName().equals(export_name)) {
						errorMessage = new StringBuffer().append("Command[add extSources] is failed : extSources")
						        .append(export_name).append(" already exists").toString();
						return errorMessage;
					}
				}

			}// for

			// when adding new extSource
			if (extType == null) {
				errorMessage = "Command[add extSources] is failed : extSources type must be set";
				return errorMessage;
			} else if (extType.equals("tmax")) {
				if (export_name.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : TMAX Export Name must be specified.";
					return errorMessage;
				} else if (hostname.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Hostname be specified.";
					return errorMessage;
				} else if (Integer.parseInt(port) < 0) {
					errorMessage = "Command[add EXTSource] is failed : Invaild Port number.";
					return errorMessage;
				}

				TmaxDescriptor tmaxDesc = new TmaxDescriptor();
				tmaxDesc.setExportName(export_name);
				tmaxDesc.setHostName(hostname);
				tmaxDesc.setPort(Integer.parseInt(port));
				tmaxDesc.setBackupHostName(backup_host_name);
				tmaxDesc.setBackupPort(backup_port);
				tmaxDesc.setMin(min_pool_size);
				tmaxDesc.setMax(max_pool_size);
				tmaxDesc.setStep(increasing_step);
				tmaxDesc.setResizingPeriod(resizing_period);
				tmaxDesc.setWaiting(waiting);
				tmaxDesc.setWaitingTime(waiting_time);
				tmaxDesc.setTransactionTimeout(tx_TO);
				tmaxDesc.setTxBlockTimeout(tx_block_TO);
				tmaxDesc.setConnectionTimeout(connection_TO);
				tmaxDesc.setServiceTimeout(service_TO);
				tmaxDesc.setUserName(userName);
				tmaxDesc.setUserPasswd(userPassword);
				tmaxDesc.setDomainName(domainName);
				tmaxDesc.setDomainPasswd(domainPassword);

				// add tmaxDesc to extSource
				extSources.addElement(tmaxDesc);

				// set ext soruces
				systemConfig.setExtSources(extSources);
			}

			// The three type blocks are separate ifs rather than an else chain. A type matches at
			// most one of them, and a type that matches none adds nothing but still falls through
			// to the save.
			if (extType.startsWith("sonic_")) {
				if (export_name.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Export Name must be specified.";
					return errorMessage;
				}

				// An extType that starts with sonic_ but is not in extSonicTypeNames still adds an
				// entry, with the resource type left at the descriptor's default.
				SonicMQJMSDescriptor sonicDesc = new SonicMQJMSDescriptor();
				// resource types are numbered from 1 in the order of the type names
				for (int j = 0; j < extSonicTypeNames.length; j++) {
					if (extType.equals(extSonicTypeNames[j]))
						sonicDesc.setResourceType((j + 1));
				}

				sonicDesc.setExportName(export_name);
				sonicDesc.setQueueName(queue);
				sonicDesc.setTopicName(topic);
				sonicDesc.setPrefetchCount(prefetch_count);
				sonicDesc.setPrefetchThreshold(prefetch_threshold);
				sonicDesc.setSelectorAtBroker(selector_broker);
				sonicDesc.setBrokerHostName(broker_host_name);
				sonicDesc.setBrokerPort(broker_port);
				sonicDesc.setBrokerProtocol(broker_protocol);
				sonicDesc.setClientID(client_id);
				sonicDesc.setConnectID(connect_id);
				sonicDesc.setConnectionURLs(connect_url);
				sonicDesc.setDefaultPassword(default_password);
				sonicDesc.setDefaultUser(default_user);
				sonicDesc.setLoadBalancing(load_balance);
				sonicDesc.setMonitorInterval(monitor_interval);
				sonicDesc.setPersistentDelivery(persistent_delivery);
				sonicDesc.setSequential(sequential);

				// add SonicMQDescriptor to extSource
				extSources.addElement(sonicDesc);

				// set ext soruces
				systemConfig.setExtSources(extSources);
			}

			if (extType.equals("qcf") || extType.equals("tcf") || extType.equals("q") || extType.equals("t")
			        || extType.equals("xaqcf") || extType.equals("xatcf") || extType.equals("localxaqcf")
			        || extType.equals("localxatcf")) {

				// IBM check
				if (export_name.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : IBM Export Name must be specified.";
					return errorMessage;
				} else if (!(extType.equals("t")) && qmanager.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Qmanager must be specified.";
					return errorMessage;
				} else if ((extType.equals("t")) && topic.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Topic must be specified.";
					return errorMessage;
				} else if ((extType.equals("q")) && queue.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Queue must be specified.";
					return errorMessage;
				}

				IBMMQJMSDescriptor ibmmqjmsdDesc = new IBMMQJMSDescriptor();
				// Resource types are numbered from 1 in the order of extTypeNames, so "qcf"
				// becomes 1 and "localxatcf" becomes 8. This list must stay in step with the type
				// test above, or setResourceType is skipped.
				for (int j = 0; j < extTypeNames.length; j++) {
					if (extType.equals(extTypeNames[j]))
						ibmmqjmsdDesc.setResourceType((j + 1));
				}

				ibmmqjmsdDesc.setExportName(export_name);
				ibmmqjmsdDesc.setDescription(description);
				ibmmqjmsdDesc.setTransport(transport);
				ibmmqjmsdDesc.setClientid(clientid);
				ibmmqjmsdDesc.setQmanager(qmanager);
				// For IBM MQ the port is stored as the raw string and is never parsed, so no port
				// check applies here.
				ibmmqjmsdDesc.setPort(port);
				ibmmqjmsdDesc.setHostname(hostname);
				ibmmqjmsdDesc.setChannel(channel);
				ibmmqjmsdDesc.setCcsid(ccsid);
				ibmmqjmsdDesc.setRecexit(recexit);
				ibmmqjmsdDesc.setRecexitinit(recexitinit);
				ibmmqjmsdDesc.setSecexit(secexit);
				ibmmqjmsdDesc.setSecexitinit(secexitinit);
				ibmmqjmsdDesc.setSendexit(sendexit);
				ibmmqjmsdDesc.setSendexitinit(sendexitinit);
				ibmmqjmsdDesc.setTempmodel(tempmodel);
				ibmmqjmsdDesc.setMsgretention(msgretention);
				ibmmqjmsdDesc.setBrokerpubq(brokerpubq);
				ibmmqjmsdDesc.setBrokersubq(brokersubq);
				ibmmqjmsdDesc.setBrokerdursubq(brokerdursubq);
				ibmmqjmsdDesc.setBrokerccsubq(brokerccsubq);
				ibmmqjmsdDesc.setBrokerccdsubq(brokerccdsubq);
				ibmmqjmsdDesc.setBrokerqmgr(brokerqmgr);
				ibmmqjmsdDesc.setBrokerconq(brokerconq);
				ibmmqjmsdDesc.setExpiry(expiry);
				ibmmqjmsdDesc.setPriority(priority);
				ibmmqjmsdDesc.setPersistence(persistence);
				ibmmqjmsdDesc.setTargclient(targclient);
				ibmmqjmsdDesc.setEncoding(encoding);
				ibmmqjmsdDesc.setQueue(queue);
				ibmmqjmsdDesc.setTopic(topic);

				// add IBMMQMDesc to extSource
				extSources.addElement(ibmmqjmsdDesc);

				// set ext soruces
				systemConfig.setExtSources(extSources);
			}
		} // if ( command.equals("add") )
		else if (command.equals("modify")) {
			// modify
			int rowNum = Integer.parseInt(row);

			// Valid rows are 0 to size - 1, so an empty list rejects every row.
			if (rowNum < 0 || rowNum >= extSources.size() || rowNum >= extSources.size()) {
				errorMessage = new StringBuffer().append(" external Source row number ( ").append(row).append(
				        " )is not appropriate").toString();
				return errorMessage;
			}

			// Modify changes the descriptor in place and, unlike add, never calls setExtSources.
			if (extSources.elementAt(rowNum) == null) {
				errorMessage = new StringBuffer().append("Command[modify extSource(").append(extsource).append(
				        ")] is failed. extSource does not exist.").toString();
				return errorMessage;
			}

			// TMAX MODIFY
			if (extSources.elementAt(rowNum) instanceof TmaxDescriptor) {
				// Modify of a TmaxDescriptor repeats the add checks, and its messages still name
				// the add command.
				TmaxDescriptor tmaxDesc = (TmaxDescriptor) extSources.elementAt(rowNum);

				if (export_name.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : TMAX Export Name must be specified.";
					return errorMessage;
				} else if (hostname.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Hostname be specified.";
					return errorMessage;
				} else if (Integer.parseInt(port) < 0) {
					errorMessage = "Command[add EXTSource] is failed : Invaild Port number.";
					return errorMessage;
				}

				tmaxDesc.setExportName(export_name);
				tmaxDesc.setHostName(hostname);
				tmaxDesc.setPort(Integer.parseInt(port));
				tmaxDesc.setBackupHostName(backup_host_name);
				tmaxDesc.setBackupPort(backup_port);
				tmaxDesc.setMin(min_pool_size);
				tmaxDesc.setMax(max_pool_size);
				tmaxDesc.setStep(increasing_step);
				tmaxDesc.setResizingPeriod(resizing_period);
				tmaxDesc.setWaiting(waiting);
				tmaxDesc.setWaitingTime(waiting_time);
				tmaxDesc.setTransactionTimeout(tx_TO);
				tmaxDesc.setTxBlockTimeout(tx_block_TO);
				tmaxDesc.setConnectionTimeout(connection_TO);
				tmaxDesc.setServiceTimeout(service_TO);
				tmaxDesc.setUserName(userName);
				tmaxDesc.setUserPasswd(userPassword);
				tmaxDesc.setDomainName(domainName);
				tmaxDesc.setDomainPasswd(domainPassword);
				
			}
			
			// Sonic and IBM MQ modify apply no checks. Every field is overwritten, and a parameter
			// missing from the request sets that field to null.
			if (extSources.elementAt(rowNum) instanceof SonicMQJMSDescriptor) {
				SonicMQJMSDescriptor sonicDesc = (SonicMQJMSDescriptor) extSources.elementAt(rowNum);

				sonicDesc.setExportName(export_name);
				sonicDesc.setQueueName(queue);
				sonicDesc.setTopicName(topic);
				sonicDesc.setPrefetchCount(prefetch_count);
				sonicDesc.setPrefetchThreshold(prefetch_threshold);
				sonicDesc.setSelectorAtBroker(selector_broker);
				sonicDesc.setBrokerHostName(broker_host_name);
				sonicDesc.setBrokerPort(broker_port);
				sonicDesc.setBrokerProtocol(broker_protocol);
				sonicDesc.setClientID(client_id);
				sonicDesc.setConnectID(connect_id);
				sonicDesc.setConnectionURLs(connect_url);
				sonicDesc.setDefaultPassword(default_password);
				sonicDesc.setDefaultUser(default_user);
				sonicDesc.setLoadBalancing(load_balance);
				sonicDesc.setMonitorInterval(monitor_interval);
				sonicDesc.setPersistentDelivery(persistent_delivery);
				sonicDesc.setSequential(sequential);
			}

			// IBM MODIFY
			if (extSources.elementAt(rowNum) instanceof IBMMQJMSDescriptor) {
				IBMMQJMSDescriptor ibmmqjmsdDesc = (IBMMQJMSDescriptor) extSources.elementAt(rowNum);

				ibmmqjmsdDesc.setExportName(export_name);
				ibmmqjmsdDesc.setDescription(description);
				ibmmqjmsdDesc.setTransport(transport);
				ibmmqjmsdDesc.setClientid(clientid);
				ibmmqjmsdDesc.setQmanager(qmanager);
				ibmmqjmsdDesc.setPort(port);
				ibmmqjmsdDesc.setHostname(hostname);
				ibmmqjmsdDesc.setChannel(channel);
				ibmmqjmsdDesc.setCcsid(ccsid);
				ibmmqjmsdDesc.setRecexit(recexit);
				ibmmqjmsdDesc.setRecexitinit(recexitinit);
				ibmmqjmsdDesc.setSecexit(secexit);
				ibmmqjmsdDesc.setSecexitinit(secexitinit);
				ibmmqjmsdDesc.setSendexit(sendexit);
				ibmmqjmsdDesc.setSendexitinit(sendexitinit);
				ibmmqjmsdDesc.setTempmodel(tempmodel);
				ibmmqjmsdDesc.setMsgretention(msgretention);
				ibmmqjmsdDesc.setBrokerpubq(brokerpubq);
				ibmmqjmsdDesc.setBrokersubq(brokersubq);
				ibmmqjmsdDesc.setBrokerdursubq(brokerdursubq);
				ibmmqjmsdDesc.setBrokerccsubq(brokerccsubq);
				ibmmqjmsdDesc.setBrokerccdsubq(brokerccdsubq);
				ibmmqjmsdDesc.setBrokerqmgr(brokerqmgr);
				ibmmqjmsdDesc.setBrokerconq(brokerconq);
				ibmmqjmsdDesc.setExpiry(expiry);
				ibmmqjmsdDesc.setPriority(priority);
				ibmmqjmsdDesc.setPersistence(persistence);
				ibmmqjmsdDesc.setTargclient(targclient);
				ibmmqjmsdDesc.setEncoding(encoding);
				ibmmqjmsdDesc.setQueue(queue);
				ibmmqjmsdDesc.setTopic(topic);
			}
		} // command = modify
		else if (command.equals("delete")) {
			// Valid rows are 0 to size - 1, so an empty list rejects every row.
			int rowNum = Integer.parseInt(row);

			if (rowNum < 0 || rowNum >= extSources.size() || rowNum >= extSources.size()) {
				errorMessage = new StringBuffer().append(" EXT Source row number ( ").append(row).append(
				        " )is not appropriate").toString();
				return errorMessage;
			}

			// remove extSource
			extSources.removeElementAt(rowNum);
		}

		// Every error path above has already returned, so errorMessage is always null here. The
		// save therefore runs for any command, including one that is not add, modify or delete,
		// which leaves the list unchanged.
		if (errorMessage == null) {
			// save the system configuration
			try {
				// This only prints; the save is still attempted.
				if (systemConfig == null)
					System.out.println("system config is null");
				saveJeusSystemConfig(systemConfig);
			} catch (XMLConverterException e) {
				// The exception's parameter is used as the message text, so it is expected to be a
				// String.
				errorMessage = (String) e.getParameter();
			} catch (Exception e) {
				errorMessage = new StringBuffer().append("can't save JEUS System Configuration file : ").append(
				        e.getMessage()).toString();
				e.printStackTrace();
			}
		}

		// null means the change was saved.
		return errorMessage;
	}
// handleExtSource


	/**
	 * Returns null on success or an error message. Commands are add, modify, delete and any
	 * command ending in "Property". Any other command changes nothing but still saves the
	 * configuration.
	 */
	public synchronized String handleConSource (HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;
		String command = req.getParameter("command");
		String exportName = req.getParameter("exportName");
		String rarName = req.getParameter("rarName");
		String transactionSupport = req.getParameter("transactionSupport");
		String userName = req.getParameter("userName");
		String password =  req.getParameter("password");
		boolean wait_free_connection = false; 
		long waiting_time = 0; 
		int max_pool_size = 0; 
		long resizing_period = 0;
		// A missing tuning parameter leaves its default of 0 or false. A non-numeric value throws
		// NumberFormatException out of this method. Only "true", in any case, gives true.
		if (req.getParameter("wait_free_connection") != null) {
			wait_free_connection = Boolean.valueOf(req.getParameter("wait_free_connection")).booleanValue();
		}
		if (req.getParameter("waiting_time") != null) {
			waiting_time = Long.parseLong(req.getParameter("waiting_time")); 
		}
		if (req.getParameter("max_pool_size") != null) {
			max_pool_size = Integer.parseInt(req.getParameter("max_pool_size")); 
		}
		if (req.getParameter("resizing_period") != null) {
			resizing_period = Long.parseLong(req.getParameter("resizing_period"));
		}
		req.getParameter("resizingPeriod");
		req.getParameter("waitingTime");
		req.getParameter("waiting");
		String nodeName = req.getParameter("node");
		String row = req.getParameter("row");
		String consource = req.getParameter("consource");
		String propertyName = req.getParameter("propertyName");
		String propertyType = req.getParameter("propertyType");
		String propertyValue = req.getParameter("propertyValue");
		String conproperty = req.getParameter("conproperty");

		// A row given as a request parameter takes precedence over the request attribute.
		if (row == null) {
			row = (String) req.getAttribute("row");
		}
		// The configuration is loaded before the command is checked, so a load error is reported
		// instead of "command is null".
		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null) {
			return errorMessage;
		}
		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}
		// The node parameter only chooses the node entry for loadSystemConfig; connector sources
		// are stored system-wide.
		Vector conSources = systemConfig.getConnectorSources();

		// An empty list stands in for a missing one. Only the add branch stores it back with
		// setConnectorSources.
		if (conSources == null) {	conSources = new Vector();}
		if (command.equals("add")) {
			// These checks reject only empty strings, so these parameters are expected to be
			// present.
			if (exportName.equals("")) {
				errorMessage = "Command[add conSources] is failed : Export Name must be specified.";
				return errorMessage;
			}
			if (rarName.equals("")) {
				errorMessage = "Command[add conSources] is failed : rarName must be specified.";
				return errorMessage;
			}
			if (transactionSupport.equals("")) {
				errorMessage = "Command[add conSources] is failed : transactionSupport must be specified.";
				return errorMessage;
			}

			// Export names must be unique. The comparison is case-sensitive.
			for (int i=0; i<conSources.size(); i++) {
				ConnectorDescriptor conDesc = (ConnectorDescriptor) conSources.get(i);
				if (conDesc.getExportName().equals(exportName)) {
					errorMessage = "Command[add conSources] is failed : connector Source " + exportName + " already exists";
					return errorMessage;
				}
			}

			ConnectorDescriptor conDesc = new ConnectorDescriptor();
			conDesc.setExportName(exportName);
			conDesc.setRarName(rarName);

			// Text is matched ignoring case. NoTransaction maps to 0, LocalTransaction to 1 and
			// XATransaction to 2. Unrecognised text also maps to 0.
			int transValue = 0;
			if( transactionSupport.equalsIgnoreCase("NoTransaction"))
				transValue = 0;
			else if( transactionSupport.equalsIgnoreCase("LocalTransaction"))
				transValue = 1;
			else if( transactionSupport.equalsIgnoreCase("XATransaction"))
				transValue = 2;

			conDesc.setTransactionSupport(transValue);
			conDesc.setUserName(userName);
			// User name and password are stored as received, null when absent.
			conDesc.setPassWord(password);

			conDesc.setMax(max_pool_size);
			conDesc.setResizingPeriod(resizing_period);
			conDesc.setWaitingTime(waiting_time);
			conDesc.setWaiting(wait_free_connection);

			conSources.addElement(conDesc);
			systemConfig.setConnectorSources(conSources);
		} else if (command.equals("modify")) {
			// The row must parse as an int and index an existing entry. For example, with 3
			// sources only rows 0 to 2 are accepted.
			int rowNum = Integer.parseInt(row);
			if (rowNum < 0 || rowNum >= conSources.size() || rowNum >= conSources.size()) {
				errorMessage = " connector Source row number ( " + row + " )is not appropriate";
				return errorMessage;
			}
			ConnectorDescriptor conDesc = (ConnectorDescriptor) conSources.elementAt(rowNum);
			if (conDesc == null) {
				errorMessage = "Command[modify conSources(" + conSources + ")] is failed. conSources does not exist.";
				return errorMessage;
			}

			// Modify overwrites every field of the row without the empty-field or duplicate checks
			// that add makes; transactionSupport is still expected to be present because
			// equalsIgnoreCase is called on it.
			conDesc.setExportName(exportName);
			conDesc.setRarName(rarName);

			int transValue = 0;
			if( transactionSupport.equalsIgnoreCase("NoTransaction"))
				transValue = 0;
			else if( transactionSupport.equalsIgnoreCase("LocalTransaction"))
				transValue = 1;
			else if( transactionSupport.equalsIgnoreCase("XATransaction"))
				transValue = 2;

			conDesc.setTransactionSupport(transValue);
			conDesc.setUserName(userName);
			conDesc.setPassWord(password);

			conDesc.setMax(max_pool_size);
			conDesc.setResizingPeriod(resizing_period);
			conDesc.setWaitingTime(waiting_time);
			conDesc.setWaiting(wait_free_connection);

		} else if (command.equals("delete")) {
			int rowNum = Integer.parseInt(row);
			if (rowNum < 0 || rowNum >= conSources.size() || rowNum >= conSources.size()) {
				errorMessage = " connector Source row number ( " + row + " )is not appropriate";
				return errorMessage;
			}
			conSources.removeElementAt(rowNum);

		} else if (command.endsWith("Property")) {
			if (consource == null || consource.equals("")) {
				errorMessage = "Command[ " + command + " ] is failed. dataConnector Source must be specified.";
				return errorMessage;
			}
			Vector conProperties = null;
			ConnectorDescriptor conDesc = null;
			// The loop does not stop at a match, so if several sources share the export name, the
			// last one's properties are used. If none matches, conProperties stays null.
			for (int i=0; i<conSources.size(); i++) {
				conDesc = (ConnectorDescriptor) conSources.get(i);
				if (consource.equals(conDesc.getExportName())) {
					// conProperties is the descriptor's own vector, so adding, editing or removing
					// below changes the descriptor that the save writes.
					conProperties = conDesc.properties;
				}
			}
			// This is null when no source matches or the matching descriptor has no properties vector.
			if (conProperties == null) {
				errorMessage = "Command[ " + command + " ] is failed. Connection Descriptor property does not exist";
				return errorMessage;
			}
			if (command.equals("addProperty")) {
				for (int i=0; i<conProperties.size(); i++) {
					ConnectorProperty conProp = (ConnectorProperty) conProperties.get(i);
					// Duplicates are checked before the name itself is validated; a null
					// propertyName matches no existing entry and is then rejected below.
					if (conProp.getName().equals(propertyName)) {
						errorMessage = "Command[addProperty] is failed : connector Source " + propertyName + " already exists";
						return errorMessage;
					}
				}

				if (propertyName == null || propertyName.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property name must be specified.";
					return errorMessage;
				}
				if (propertyType == null || propertyType.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property Type must be specified.";
					return errorMessage;
				}
				if (propertyValue == null || propertyValue.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property value must be specified.";
					return errorMessage;
				}

				ConnectorProperty conProp = new ConnectorProperty();
				conProp.setName(propertyName);
				conProp.setType(propertyType);
				conProp.setValue(propertyValue);

				conProperties.addElement(conProp);

			} else if (command.equals("modifyProperty")) {
				// If names repeat, the last property with that name is the one edited.
				Enumeration enumP = conProperties.elements();
				ConnectorProperty foundOne = null;
				while(enumP.hasMoreElements()) {
					ConnectorProperty tmp = (ConnectorProperty)enumP.nextElement();
					if (tmp.getName().equals(conproperty)) {
						foundOne = tmp;
					}
				}
				if (foundOne == null) {
					errorMessage = " can't find property with name =" + conproperty;
					return errorMessage;
				}
				if (propertyName == null || propertyName.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property name must be specified.";
					return errorMessage;
				}
				if (propertyType == null || propertyType.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property Type must be specified.";
					return errorMessage;
				}
				if (propertyValue == null || propertyValue.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property value must be specified.";
					return errorMessage;
				}
				foundOne.setName(propertyName);
				foundOne.setType(propertyType);
				foundOne.setValue(propertyValue);
			} else if (command.equals("deleteProperty")) {
				// The row selects the property by index. removeElement then drops the first
				// element equal to it.
				int rowNum = Integer.parseInt(row);
				// A row outside the vector throws ArrayIndexOutOfBoundsException and a missing row
				// throws NumberFormatException; both leave the method and are reported by the
				// caller.
				ConnectorProperty conProp = (ConnectorProperty) conProperties.elementAt(rowNum);
				conProperties.removeElement(conProp);
			}
		}
		// Every validation error returns early, so here errorMessage is null and the configuration
		// is always saved. A save failure becomes the returned message.
		if (errorMessage == null) {
			try {
				if (systemConfig == null) {System.out.println("system config is null");}
				saveJeusSystemConfig(systemConfig);
			} catch(Exception e) {
				errorMessage = "can't save JEUS System Configuration file : " + e.getMessage();
				e.printStackTrace();
			}
		}
		return errorMessage;
	}
	

	/**
	 * Returns null on success or an error message. With no subItem, commands act on the mail
	 * source list. With subItem "property" they act on the properties of the source named by
	 * mailsource. Any other subItem only saves.
	 */
	public synchronized String handleMailSource (HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;
		String command = req.getParameter("command");
		String exportName = req.getParameter("exportName");
		String nodeName = req.getParameter("node");
		String row = req.getParameter("row");
		String mailsource = req.getParameter("mailsource");
		String propertyName = req.getParameter("propertyName");
		String propertyValue = req.getParameter("propertyValue");
		String mailproperty = req.getParameter("mailproperty");
		String subItem = req.getParameter("subItem");
		if (row == null) {
			row = (String) req.getAttribute("row");
		}
		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null) {
			return errorMessage;
		}
		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}
		Vector mailSources = systemConfig.getMailSources();
		MailSessionDescriptor mailDesc = null;
		Hashtable mailProperties = null;
		// The empty list is registered with the configuration so that sources added below are part
		// of it.
		if (mailSources == null) {	
			mailSources = new Vector();
			systemConfig.setMailSources(mailSources);
		}
		// The target source is resolved once, by export name; the first match is used. mailDesc
		// stays null when mailsource is absent or names no source.
		if (mailsource != null) {
			for (int i=0; i<mailSources.size(); i++) {
				MailSessionDescriptor tmp = (MailSessionDescriptor) mailSources.get(i);	
				if (tmp.getExportName().equals(mailsource)) {
					mailDesc = tmp;
					break;
				}
			}
			if (mailDesc != null) {
				mailProperties = mailDesc.properties;
				// A source without a properties table gets a new empty Hashtable.
				if (mailProperties == null) {
					mailProperties = new Hashtable();
					mailDesc.properties = mailProperties;
				}
			}
		}
	
		if (command.equals("add")) {
			// Both property name and value are required even when creating a source. A new source
			// starts with exactly this one property.
			if (propertyName == null || propertyName.equals("")) {
				errorMessage = "Command[add MailSource] is failed : Property Name must be specified.";
				return errorMessage;
			}
			if (propertyValue == null || propertyValue.equals("")) {
				errorMessage = "Command[add MailSource] is failed : Property Value must be specified.";
				return errorMessage;
			}
			
			if (subItem == null) {
				if (exportName == null || exportName.equals("")) {	
					errorMessage = "Command[add MailSource] is failed : Export Name must be specified.";
					return errorMessage;
				}
				for (int i=0; i<mailSources.size(); i++) {
					MailSessionDescriptor mailDescTmp = (MailSessionDescriptor) mailSources.get(i);	
					if (mailDescTmp.getExportName().equals(exportName)) {
						errorMessage = "Command[add MailSource] is failed : Mail Source " + exportName + " already exists";
						return errorMessage;
					}
				}

				MailSessionDescriptor mailDescTmp = new MailSessionDescriptor();
				
				mailDescTmp.setExportName(exportName);
				mailDescTmp.properties.put(propertyName, propertyValue);
				mailSources.addElement(mailDescTmp);
			} else if (subItem.equals("property")) {
				if (mailsource == null || mailsource.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified.";
					return errorMessage;
				}
				if (mailDesc == null) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified first.";
					return errorMessage;	
				}	
				// Hashtable.put replaces the value of an existing name, so adding a property that
				// already exists changes its value without an error.
				mailProperties.put(propertyName, propertyValue);
			}

		} else if (command.equals("modify")) {
			if (subItem == null) {
				// A missing or non-numeric row throws NumberFormatException out of the method.
				int rowNum = Integer.parseInt(row);
				if (rowNum < 0 || rowNum >= mailSources.size() || rowNum >= mailSources.size()) {
					errorMessage = " Mail Source row number ( " + row + " )is not appropriate";
					return errorMessage;
				}
				MailSessionDescriptor mailDescTmp = (MailSessionDescriptor) mailSources.elementAt(rowNum);
				// The row picks the source to rename, but this check uses mailDesc. So mailsource
				// must also name an existing source, or the modify is rejected.
				if (mailDesc == null) {
					errorMessage = "Command[modify MailSource(" + mailsource + ")] is failed. MailSource does not exist.";
					return errorMessage;
				}
				// Only the export name changes, and the new name is not compared with the other
				// sources.
				mailDescTmp.setExportName(exportName);	
			} else if (subItem.equals("property")) {
				if (mailsource == null || mailsource.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified.";
					return errorMessage;
				}
				if (propertyName == null || propertyName.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property name must be specified.";
					return errorMessage;
				}
				if (propertyValue == null || propertyValue.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property value must be specified.";
					return errorMessage;
				}
				if (mailDesc == null) {
					errorMessage = "Command[ " + command + " ] is failed. MailSource must be specified first.";
					return errorMessage;	
				}	
				// The old key is removed before the new pair is put, so a property can be renamed.
				// If the names match, only the value changes.
				mailProperties.remove(mailproperty);
				mailProperties.put(propertyName, propertyValue);
			}
			
		} else if (command.equals("delete")) {
			if (subItem == null) {
				int rowNum = Integer.parseInt(row);
				if (rowNum < 0 || rowNum >= mailSources.size() || rowNum >= mailSources.size()) {
					errorMessage = " Mail Source row number ( " + row + " )is not appropriate";
					return errorMessage;
				}
				// Delete removes by row alone; mailsource is not consulted.
				mailSources.removeElementAt(rowNum);
			} else if (subItem.equals("property")) {
				if (mailsource == null || mailsource.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified.";
					return errorMessage;
				}
				if (mailDesc == null) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified first.";
					return errorMessage;	
				}	
				// Removing a key that is not present leaves the table unchanged, and the
				// configuration is still saved.
				mailProperties.remove(mailproperty);
			}
		
		}
		if (errorMessage == null) {
			try {
				if (systemConfig == null) {System.out.println("system config is null");}
				saveJeusSystemConfig(systemConfig);
			} catch(Exception e) {
				errorMessage = "can't save JEUS System Configuration file : " + e.getMessage();
				e.printStackTrace();
			}
		}
		return errorMessage;
	}


	/**
	 * Adds, changes or deletes session manager descriptors of a node's session server, or sets the
	 * session server's resolution, then saves when no error was set.
	 */
	public synchronized String handleSessionManager(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;
		String command = req.getParameter("command");
		String modifyType = req.getParameter("modifyType");
		String nodeName = req.getParameter("node");
		// get Session manager config from request
		String name = req.getParameter("name");
		String exportName = req.getParameter("exportName");
		String multiSession = req.getParameter("multiSession");
		String passivationTO = req.getParameter("passivationTO");
		String removalTO = req.getParameter("removalTO");
		String fileDBPath = req.getParameter("fileDBPath");
		String fileDBName = req.getParameter("fileDBName");
		String minHole = req.getParameter("minHole");
		String packingRate = req.getParameter("packingRate");
		String checkTO = req.getParameter("checkTO");
		String recoveryMode = req.getParameter("recoveryMode");
		String backupName = req.getParameter("backupName");
		String backupTrigger = req.getParameter("backupTrigger");
		String operationTO = req.getParameter("operationTO");
		Vector sManagers = new Vector();
		String resolution = req.getParameter("sessionResolution");
		KeyTable nodeConfigTable = null;

		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null)
			return errorMessage;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		// Get sessionManager Descriptor vector
		if (nodeConfig == null || nodeConfig.getSsDesc() == null) {
			if (nodeConfig == null) {
				errorMessage = (new StringBuffer()).append("nodeConfig is null for ").append(nodeName).toString();
				return errorMessage;
			} else if (nodeConfig.getSsDesc() == null) {
				// A node without a session server gets a new one holding the empty sManagers
				// vector, so an add below goes straight into the new descriptor.
				SessionServerConfig ssDesc = new SessionServerConfig();
				ssDesc.setSessionManagerDescs(sManagers);
				nodeConfig.setSsDesc(ssDesc);
			}
		} else {
			// get ssDesc.sessionManagerDescs
			sManagers = nodeConfig.getSsDesc().getSessionManagerDescs();
			if (sManagers == null)
				sManagers = new Vector();
		}

		if (command.equals("add")) {
			// reject a session manager whose name is already used
			for (int i = 0; i < sManagers.size(); i++) {
				SessionManagerDescriptor smDesc = (SessionManagerDescriptor) sManagers.get(i);
				if (smDesc.getName().equals(name)) {
					errorMessage = (new StringBuffer()).append("Command[add SessionManager] is failed : SessionManager ")
							.append(name).append("already exists").toString();
					return errorMessage;
				}
			}

			if (errorMessage == null) {
				SessionManagerDescriptor smDesc = new SessionManagerDescriptor();
				// setSessionManager parses the numeric fields; a non-numeric one throws here, and
				// the add is refused with a generic message before the descriptor joins the list.
				try {
					setSessionManager(smDesc, name, exportName, multiSession, passivationTO, removalTO, fileDBPath,
							fileDBName, minHole, packingRate, checkTO, recoveryMode, backupName, backupTrigger,
							operationTO);
					sManagers.addElement(smDesc);
				} catch (Exception e) {
					errorMessage = "Command[add SessionManager] is failed : element type is invalid";
					e.printStackTrace();
					return errorMessage;
				}
			}
		} else if (command.equals("modify") && modifyType != null && modifyType.equals("modifyResolution")) {
			// Resolution modify: a missing or non-numeric value keeps the current resolution,
			// which is then written back unchanged.
			int resVal;
			try {
				resVal = Integer.parseInt(resolution);
			} catch (Exception eNum) {
				resVal = nodeConfig.getSsDesc().getResolution();
			}
			nodeConfig.getSsDesc().setResolution(resVal);

		} else if (command.equals("modify")) {
			// Plain modify finds the descriptor named by sessionManager and overwrites it from the
			// form, including its name, without a duplicate check on the new name.
			String sessionManager = req.getParameter("sessionManager");

			SessionManagerDescriptor smConfig = null;
			for (int i = 0; i < sManagers.size(); i++) {
				SessionManagerDescriptor tmp = (SessionManagerDescriptor) sManagers.get(i);
				if (tmp.getName().equals(sessionManager)) {
					smConfig = tmp;
					break;
				}
			}
			if (smConfig == null) {
				errorMessage = (new StringBuffer()).append("Command[modify SessionManager(").append(sessionManager)
						.append(")] is failed. SessionManager does not exist.").toString();
			} else {

				try {
					setSessionManager(smConfig, name, exportName, multiSession, passivationTO, removalTO, fileDBPath,
							fileDBName, minHole, packingRate, checkTO, recoveryMode, backupName, backupTrigger,
							operationTO);
				} catch (Exception e) {
					errorMessage = "Command[modify SessionManager] is failed : element type is invalid";
					e.printStackTrace();
					return errorMessage;
				}
			}
		} else if (command.equals("delete")) {
			// Delete finds the descriptor by the sessionManager name; when none matches, the
			// message is set, and that stops the save.
			String sessionManager = req.getParameter("sessionManager");

			SessionManagerDescriptor smConfig = null;
			for (int i = 0; i < sManagers.size(); i++) {
				SessionManagerDescriptor tmp = (SessionManagerDescriptor) sManagers.get(i);
				if (tmp.getName().equals(sessionManager)) {
					smConfig = tmp;
					break;
				}
			}
			if (smConfig == null) {
				errorMessage = (new StringBuffer()).append("Command[delete SessionManager(").append(sessionManager)
						.append(")] is failed. SessionManager does not exist.").toString();
			}
			sManagers.removeElement(smConfig);
		}

		if (errorMessage == null) {
			try {
				if (systemConfig == null)
					System.out.println("system config is null");

				saveJeusSystemConfig(systemConfig);
			} catch (Exception e) {
				errorMessage = (new StringBuffer()).append("can't save JEUS System Configuration file : ")
						.append(e.getMessage()).toString();
				e.printStackTrace();
			}
		}

		return errorMessage;
	}


	/**
	 * Copies form values into a session manager descriptor. Text fields are always set, to null
	 * when absent. Numeric fields are parsed and set only when non-blank, so a blank field keeps
	 * the descriptor's current value: on modify the old number stays, on add the descriptor's
	 * default. A non-numeric value throws NumberFormatException to the caller, possibly after some
	 * fields were already set.
	 */
	private void setSessionManager(SessionManagerDescriptor smDesc, String name, String exportName,
			String multiSession, String passivationTO, String removalTO, String fileDBPath, String fileDBName,
			String minHole, String packingRate, String checkTO, String recoveryMode, String backupName,
			String backupTrigger, String operationTO) {
		int passivationToVal;
		int removalToVal;
		int minHoleVal;
		float packingRateVal;
		int checkToVal;
		int backupTriggerVal;
		int operationToVal;

		smDesc.setName(name);
		smDesc.setExportName(exportName);
		smDesc.setMultiSession(multiSession);
		if (checkValidString(passivationTO)) {
			passivationToVal = Integer.parseInt(passivationTO);
			smDesc.setPassivationTO(passivationToVal);
		}
		if (checkValidString(removalTO)) {
			removalToVal = Integer.parseInt(removalTO);
			smDesc.setRemovalTO(removalToVal);
		}
		smDesc.setFileDBPath(fileDBPath);
		smDesc.setFileDBName(fileDBName);
		if (checkValidString(minHole)) {
			minHoleVal = Integer.parseInt(minHole);
			smDesc.setMinHole(minHoleVal);
		}
		if (checkValidString(packingRate)) {
			// packingRate is parsed as a float, for example 0.5; the other numbers are ints.
			packingRateVal = Float.parseFloat(packingRate);
			smDesc.setPackingRate(packingRateVal);
		}
		if (checkValidString(checkTO)) {
			checkToVal = Integer.parseInt(checkTO);
			smDesc.setCheckTO(checkToVal);
		}
		smDesc.setRecoveryMode(recoveryMode);
		smDesc.setBackupName(backupName);
		if (checkValidString(backupTrigger)) {
			backupTriggerVal = Integer.parseInt(backupTrigger);
			smDesc.setBackupTrigger(backupTriggerVal);
		}
		if (checkValidString(operationTO)) {
			operationToVal = Integer.parseInt(operationTO);
			smDesc.setOperationTO(operationToVal);
		}
	}


	/**
	 * Adds, changes or deletes session routers of a node, each identified by its servlet engine
	 * name, then saves when no error was set.
	 */
	public synchronized String handleSessionRouter(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;
		String command = req.getParameter("command");
		String nodeName = req.getParameter("node");
		// get SessionRouter element from request
		String servletEngineName = req.getParameter("servletEngineName");
		String startupClearTo = req.getParameter("startupClearTo");
		String fileDBPath = req.getParameter("fileDBPath");
		String passivationTO = req.getParameter("passivationTO");
		String minHole = req.getParameter("minHole");
		String packingRate = req.getParameter("packingRate");
		// The backup router's node comes from the nodeName parameter, which is separate from node,
		// the node being edited.
		String backupNodeName = req.getParameter("nodeName");
		String backupPort = req.getParameter("backupPort");
		String backupServletEngineName = req.getParameter("backupServletEngineName");
		String sessionRouter = req.getParameter("sessionRouter");

		Vector sRouters = new Vector();

		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null)
			return errorMessage;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		if (nodeConfig == null) {
			errorMessage = (new StringBuffer()).append("nodeConfig is null for ").append(nodeName).toString();
			return errorMessage;
		}
		SessionRouterConfigDescriptor srConfigDesc = nodeConfig.getSessionRouterConfig();
		// A node without session router configuration gets a new one holding the empty sRouters
		// vector.
		if (srConfigDesc == null) {
			srConfigDesc = new SessionRouterConfigDescriptor();
			srConfigDesc.setSessionRouters(sRouters);
			nodeConfig.setSessionRouterConfig(srConfigDesc);
		} else {
			sRouters = srConfigDesc.getSessionRouters();
			if (sRouters == null)
				sRouters = new Vector();
		}

		if (command.equals("add")) {
			// The duplicate check runs before the blank-name check, so an empty name is compared
			// first and only then rejected below.
			for (int i = 0; i < sRouters.size(); i++) {
				SessionRouterDescriptor srDesc = (SessionRouterDescriptor) sRouters.get(i);
				if (srDesc.getServletEngineName().equals(servletEngineName)) {
					errorMessage = (new StringBuffer()).append("Command[add SessionRouter] is failed : SessionRouter ")
							.append(servletEngineName).append("already exists").toString();
					return errorMessage;
				}
			}
			if (errorMessage == null) {
				SessionRouterDescriptor srDesc = new SessionRouterDescriptor();
				try {
					if (!checkValidString(servletEngineName)) {
						errorMessage = "You should set servlet engine name";
						return errorMessage;
					}
					setSessionRouterDesc(srDesc, servletEngineName, startupClearTo, fileDBPath, passivationTO, minHole,
							packingRate, backupNodeName, backupPort, backupServletEngineName);
					sRouters.addElement(srDesc);
				} catch (Exception e) {
					errorMessage = "Command[add SessionRouter] is failed : element type is invalid";
					e.printStackTrace();
					return errorMessage;
				}
			}
		} else if (command.equals("modify")) {
			// Modify and delete find the router by the sessionRouter parameter; modify may also
			// change the router's servlet engine name.
			SessionRouterDescriptor srDes = null;
			for (int i = 0; i < sRouters.size(); i++) {
				SessionRouterDescriptor tmp = (SessionRouterDescriptor) sRouters.get(i);
				if (tmp.getServletEngineName().equals(sessionRouter)) {
					srDes = tmp;
					break;
				}
			}
			if (srDes == null) {
				errorMessage = (new StringBuffer()).append("Command[modify SessionRouter(").append(sessionRouter)
						.append(")] is failed. SessionRouter does not exist.").toString();
			} else {
				try {
					setSessionRouterDesc(srDes, servletEngineName, startupClearTo, fileDBPath, passivationTO, minHole,
							packingRate, backupNodeName, backupPort, backupServletEngineName);
				} catch (Exception e) {
					errorMessage = "Command[modify SessionManager] is failed : element type is invalid";
					e.printStackTrace();
					return errorMessage;
				}
			}
		} else if (command.equals("delete")) {
			SessionRouterDescriptor srDes = null;
			for (int i = 0; i < sRouters.size(); i++) {
				SessionRouterDescriptor tmp = (SessionRouterDescriptor) sRouters.get(i);
				if (tmp.getServletEngineName().equals(sessionRouter)) {
					srDes = tmp;
					break;
				}
			}
			if (srDes == null) {
				errorMessage = (new StringBuffer()).append("Command[delete SessionRouter(").append(sessionRouter)
						.append(")] is failed. SessionRouter does not exist.").toString();
			} else
				sRouters.removeElement(srDes);
		}

		if (errorMessage == null) {
			try {
				if (systemConfig == null)
					System.out.println("system config is null");

				saveJeusSystemConfig(systemConfig);
			} catch (Exception e) {
				errorMessage = (new StringBuffer()).append("can't save JEUS System Configuration file : ")
						.append(e.getMessage()).toString();
				e.printStackTrace();
			}
		}

		return errorMessage;
	}


	/**
	 * Builds a new file DB descriptor and a new backup descriptor on every call and attaches them,
	 * so a modify replaces both instead of merging with old values. File DB fields are stored as
	 * text; only the backup port is parsed, and only when non-blank, so a non-numeric port throws
	 * NumberFormatException after the name and file DB are already set.
	 */
	private void setSessionRouterDesc(SessionRouterDescriptor srDesc, String servletEngineName, String startupClearTo,
			String fileDBPath, String passivationTO, String minHole, String packingRate, String backupNodeName,
			String backupPort, String backupServletEngineName) {
		int backupPortVal;

		srDesc.setServletEngineName(servletEngineName);
		FileDBDescriptor fileDBDes = new FileDBDescriptor();
		fileDBDes.setStartupClearTo(startupClearTo);
		fileDBDes.setPath(fileDBPath);
		fileDBDes.setPassivationTo(passivationTO);
		fileDBDes.setMinHole(minHole);
		fileDBDes.setPackingRate(packingRate);
		srDesc.setFileDb(fileDBDes);
		BackupSessionRouterDescriptor backupDes = new BackupSessionRouterDescriptor();
		backupDes.setNodeName(backupNodeName);
		if (checkValidString(backupPort)) {
			backupPortVal = Integer.parseInt(backupPort);
			backupDes.setPort(backupPortVal);
		}
		backupDes.setServletEngineName(backupServletEngineName);
		srDesc.setBackupSessionRouter(backupDes);
	}


	/**
	 * Returns null when the current session may manage accessnode, otherwise an error message. A
	 * null node and the local host need no check. A remote node is checked once per HTTP session:
	 * the first success stores an accessnode:<node> attribute, and later calls in that session
	 * return at once.
	 */
	public String checkIfAccessAllowed(HttpServletRequest req, String accessnode) {
		String errorMessage = null;
		if (accessnode == null || accessnode.equals(localhost))
			return null;

		HttpSession sessionID = req.getSession();
		String accessOk = (String) sessionID.getAttribute((new StringBuffer()).append("accessnode:").append(accessnode)
				.toString());
		// The credentials come from session attributes set at login; the attribute name logingName
		// is used as spelled.
		String loginName = (String) sessionID.getAttribute("logingName");
		String password = (String) sessionID.getAttribute("password");

		if (accessOk != null)
			return null;

		try {
			// The remote node's security manager is installed before authenticating against it; a
			// failure of either step gives a message naming the node, and nothing is stored in the
			// session.
			JeusSecurityManager.installRemoteJSM(accessnode);
			boolean isok = JeusSecurityManager.authenticate(loginName, password, accessnode);
			if (isok == false) {
				errorMessage = (new StringBuffer()).append(" You do not have access to [node:").append(accessnode)
						.append("]").toString();
				return errorMessage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = (new StringBuffer()).append("Can not access to JEUS Security Manager of [node:")
					.append(accessnode).append("]").toString();
			return errorMessage;
		}
		sessionID.setAttribute((new StringBuffer()).append("accessnode:").append(accessnode).toString(), "ok");
		return null;
	}


    /**
     * True when s is null or could be a single path segment: no slash, backslash, question mark,
     * hash, semicolon or percent sign, and no two dots in a row. For example node passes, while
     * ../x and a%2F fail. Null passes so that optional parts are accepted here and handled by the
     * caller.
     */
    private static boolean isPathSegment(String s) {
        return s == null || (s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.indexOf('?') < 0
                && s.indexOf('#') < 0 && s.indexOf(';') < 0 && s.indexOf('%') < 0
                && s.indexOf("..") < 0);
    }


    /**
     * Serves the per-node pages. The JSP path is /target/ followed by target and title, then
     * _subtitle when present: target node, title Config and subtitle jmxManager give
     * /node/nodeConfig_jmxManager.jsp. Config fills attributes from a fresh load, Deploy prepares
     * deployment choices after an access check, Monitor reports node and container status, and
     * Control runs node edits or prepares control pages. Any error message switches to the error
     * page with a link back.
     */
    public void handleNode(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = req.getSession();
        NodeEngineTableFactory ntf = new NodeEngineTableFactory();

        String target = req.getParameter("target");
        String title = req.getParameter("title");
        String subtitle = req.getParameter("subtitle");
        // Each part must pass isPathSegment before it is placed in the dispatcher path; a failure
        // answers 400 and forwards nowhere.
        if (!isPathSegment(target) || !isPathSegment(title) || !isPathSegment(subtitle)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        String jspPage = "/" + target + "/" + target + title;
        if (subtitle != null) {
            jspPage += "_" + subtitle;
        }
        jspPage += ".jsp";
        String errorMessage = null;

        String nodeName = req.getParameter("node");

        // The request's query string is appended to the forwarded path at the end.
        String query = req.getQueryString();

        if (title.equals("Config")) {
            try {
                // The configuration is loaded into local variables, not the shared fields, so this
                // branch needs no lock.
                JeusSystemConfig systemConfig = loadJeusSystemConfig();
                // An unknown node gives a null nodeConfig attribute, and each subtitle block below
                // then leaves out its own attributes.
                NodeConfig nodeConfig = (NodeConfig) systemConfig.nodeConfigTable.get(nodeName);
                req.setAttribute("nodeConfig", nodeConfig);

                if (subtitle != null && subtitle.equals("sessionManager")) {
                    if ((nodeConfig != null) && (nodeConfig.getSsDesc() != null)) {
                        Vector sManagers = nodeConfig.getSsDesc().getSessionManagerDescs();
                        req.setAttribute("sessionManagers", sManagers);

                        int resolutionVal = nodeConfig.getSsDesc().getResolution();
                        String resolution = String.valueOf(resolutionVal);
                        req.setAttribute("sessionResolution", resolution);
                    }
                } else if (subtitle != null && subtitle.equals("sessionRouterConfig")) {
                    if (nodeConfig != null) {
                        SessionRouterConfigDescriptor sessionRouterConfig =
                                nodeConfig.getSessionRouterConfig();
                        if (sessionRouterConfig != null) {
                            req.setAttribute("sessionRouterConfig", sessionRouterConfig);
                        }
                    }
                } else if (subtitle != null && subtitle.equals("sessionRouter")) {
                    if (nodeConfig != null) {
                        SessionRouterConfigDescriptor sessionRouterConfig =
                                nodeConfig.getSessionRouterConfig();
                        if (sessionRouterConfig != null) {
                            Vector sessionRouters = sessionRouterConfig.getSessionRouters();
                            if (sessionRouters != null && sessionRouters.size() != 0) {
                                req.setAttribute("sessionRouters", sessionRouters);
                            }
                        }
                    }
                } else if (subtitle != null && subtitle.equals("activeManagement")) {
                    if ((nodeConfig != null) && (nodeConfig.getEmailConfig() != null)) {
                        EmailDescriptor emailConfig = nodeConfig.getEmailConfig();
                        req.setAttribute("emailConfig", emailConfig);
                    }
                } else if (subtitle != null && (subtitle.equals("engineContainer") || subtitle.equals("cloneContainer"))) {
                    // isAdmin is a text session attribute; anything but true, including no
                    // attribute, counts as not an administrator. Non-administrators need the
                    // matching jeusadmin resource permission to open the container add or clone
                    // page and are otherwise forwarded to the permission error page.
                    if (!Boolean.valueOf((String) session.getAttribute("isAdmin"))) {
                        if (subtitle.equals("engineContainer") &&
                                !(JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin.addcontainer")))) {
                            RequestDispatcher rd =
                                    getServletContext().getRequestDispatcher("/permissionError.jsp");
                            rd.forward(req, res);
                            return;
                        }
                        if (subtitle.equals("cloneContainer") &&
                                !(JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin.clonecontainer")))) {
                            RequestDispatcher rd =
                                    getServletContext().getRequestDispatcher("/permissionError.jsp");
                            rd.forward(req, res);
                            return;
                        }
                    }
                    if (nodeConfig != null && nodeConfig.engineContainers != null) {
                        KeyTable engineContainers = nodeConfig.engineContainers;
                        req.setAttribute("engineContainers", engineContainers);
                    }
                } else if (subtitle != null && subtitle.equals("jmxManager")) {
                    if (nodeConfig != null && (nodeConfig.getJMXConfig() != null)) {
                        // The five JMX lists and the port, packet size, version and security
                        // values are passed to the page, the numbers as strings.
                        Vector MletFileURLs = nodeConfig.getJMXConfig().getMletFileURLs();
                        Vector StartupMethods = nodeConfig.getJMXConfig().getStartupMethods();
                        Vector StartupParameters = nodeConfig.getJMXConfig().getStartupParameters();
                        Vector ShutdownMethods = nodeConfig.getJMXConfig().getShutdownMethods();
                        Vector ShutdownParameters = nodeConfig.getJMXConfig().getShutdownParameters();
                        req.setAttribute("MletFileURLs", MletFileURLs);
                        req.setAttribute("StartupMethods", StartupMethods);
                        req.setAttribute("StartupParameters", StartupParameters);
                        req.setAttribute("ShutdownMethods", ShutdownMethods);
                        req.setAttribute("ShutdownParameters", ShutdownParameters);

                        int htmlAdaptorPortVal = nodeConfig.getJMXConfig().getHTMLAdaptorPort();
                        int rmiConnectorPortVal = nodeConfig.getJMXConfig().getRMIConnectorPort();
                        int snmpAdaptorPortVal = nodeConfig.getJMXConfig().getSNMPAdaptorPort();

                        String htmlAdaptorPort = String.valueOf(htmlAdaptorPortVal);
                        String rmiConnectorPort = String.valueOf(rmiConnectorPortVal);
                        String snmpAdaptorPort = String.valueOf(snmpAdaptorPortVal);
                        String snmpAdaptorMaxPacket = String.valueOf(nodeConfig.getJMXConfig().getSNMPMaxPacketSize());
                        String snmpAdaptorVersion = String.valueOf(nodeConfig.getJMXConfig().getSNMPVersion());
                        String snmpAdaptorSecurity = String.valueOf(nodeConfig.getJMXConfig().getSNMPSecurity());

                        req.setAttribute("htmlAdaptorPort", htmlAdaptorPort);
                        req.setAttribute("rmiConnectorPort", rmiConnectorPort);
                        req.setAttribute("snmpAdaptorPort", snmpAdaptorPort);
                        req.setAttribute("snmpAdaptorMaxPacket", snmpAdaptorMaxPacket);
                        req.setAttribute("snmpAdaptorVersion", snmpAdaptorVersion);
                        req.setAttribute("snmpAdaptorSecurity", snmpAdaptorSecurity);
                    }
                }
            } catch (JeusException je) {
                // Load failures go to the error page; a blank localized text falls back to the
                // exception's parameter.
                errorMessage = ErrorMsgManager.getLocalizedString(je);
                if (errorMessage == null || errorMessage.trim().equals("")) {
                    errorMessage = (String) je.getParameter();
                }
                errorMessage = "can't load JEUS System Configuration file 6: " + errorMessage;
                je.printStackTrace();
            } catch (Exception ex) {
                errorMessage = "can't load JEUS System Configuration file 7: " + ex.getMessage();
                ex.printStackTrace();
            }
        } else if (title.equals("Deploy")) {
            // Every deployment page requires access to the named node; a refusal forwards to the
            // error page at once, with the query string attached.
            errorMessage = checkIfAccessAllowed(req, nodeName);
            if (errorMessage != null) {
                req.setAttribute("error", errorMessage);
                jspPage = "/error/errorMessage.jsp";
                RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
                rd.forward(req, res);
                return;
            }

            String command = req.getParameter("command");
            String msg = null;

            if (command != null && command.equals("deploy_display")) {
                jspPage = "/node/result_deploy.jsp";
            } else if (command != null && command.equals("webDeploy")) {
                jspPage = "/node/deployMonitor.jsp";
            } else if (command != null && command.equals("deploy_err_display_cmd")) {
                // The text comes from the msg parameter that doPost writes after a failed
                // deployment, and is shown with a link back to the same deployment page.
                msg = req.getParameter("msg");
                errorMessage = msg;
                if (errorMessage != null) {
                    String errLink = "/webadmin/servlets/NodeControlServlet?title=Deploy&target=node&subtitle=" + req.getParameter("subtitle");
                    req.setAttribute("errorLink", errLink);
                    handleError(errorMessage, req, res);
                    return;
                }
            } else {
                if (subtitle.equals("ejb") || subtitle.equals("servlet")) {
                    try {
                        Hashtable allEngList = new Hashtable();
                        // Non-administrators see only the engines the factory reports as enabled
                        // for them, asked with 4 for servlet and 2 for ejb, and with none enabled
                        // they get the deployment permission page. Administrators see every
                        // configured engine of that type, grouped by node.
                        if (!Boolean.valueOf((String) session.getAttribute("isAdmin"))) {
                            if (subtitle.equals("servlet")) {
                                allEngList = ntf.getEnableEngineList(4, false);
                                if (ntf.numOfEnalbleEngine(4, false) == 0) {
                                    RequestDispatcher rd =
                                            getServletContext().getRequestDispatcher("/DeployPermissionError.jsp");
                                    rd.forward(req, res);
                                    return;
                                }
                            } else {
                                allEngList = ntf.getEnableEngineList(2, false);
                                if (ntf.numOfEnalbleEngine(2, false) == 0) {
                                    RequestDispatcher rd =
                                            getServletContext().getRequestDispatcher("/DeployPermissionError.jsp");
                                    rd.forward(req, res);
                                    return;
                                }
                            }
                        } else {
                            allEngList = getAllEngineConfigList(subtitle);
                        }
                        req.setAttribute("allEngList", allEngList);

                        Enumeration enumeration = allEngList.keys();
                        String engineName = null;
                        // Running engines are fetched from every node only when at least one
                        // engine is listed; any failure in this block is only printed, and the
                        // page opens without the lists.
                        if (enumeration.hasMoreElements()) engineName = (String) enumeration.nextElement();
                        if (engineName != null) {
                            Vector allRunningEngList = getAllEngineList();
                            req.setAttribute("allRunningEngList", allRunningEngList);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (subtitle.equals("application")) {
                    try {
                        String appType = req.getParameter("appType");
                        String detailAction = req.getParameter("detailAction");
                        // Three application paths: appType old lists container names the user may
                        // deploy to, per group from the node controller; detailAction actualDeploy
                        // lists containers per node; otherwise, unless this is an upload step, the
                        // page gets the .ear files found in the EAR home directory.
                        if (appType != null && appType.equals("old")) {
                            Hashtable groupContList = getEngineContainerListPerGroup(nodeName);
                            Vector allEngContainers = new Vector();
                            Enumeration cenum = groupContList.elements();
                            while (cenum.hasMoreElements()) {
                                Vector contList = (Vector) cenum.nextElement();
                                if (!Boolean.valueOf((String) session.getAttribute("isAdmin"))) {
                                    Enumeration enumeration = contList.elements();
                                    while (enumeration.hasMoreElements()) {
                                        String ecName = (String) enumeration.nextElement();
                                        // A non-administrator keeps only the containers for which
                                        // the jeusadmin.<container> resource is authorized.
                                        if (JeusSecurityManager.authorize(new Resource("jeus", "admin", "jeusadmin." + ecName))) {
                                            allEngContainers.add(ecName);
                                        }
                                    }
                                } else {
                                    allEngContainers.addAll(contList);
                                }
                            }
                            if (allEngContainers.size() == 0) {
                                RequestDispatcher rd =
                                        getServletContext().getRequestDispatcher("/DeployPermissionError.jsp");
                                rd.forward(req, res);
                                return;
                            }
                            req.setAttribute("allEngContainers", allEngContainers);
                        } else if (detailAction != null && detailAction.equalsIgnoreCase("actualDeploy")) {
                            ntf.fillNodeEngContainerMap();
                            Hashtable nodeECMap = new Hashtable();
                            if (!Boolean.valueOf((String) session.getAttribute("isAdmin"))) {
                                nodeECMap = ntf.getEnableEngineContainerList(false);
                            } else {
                                nodeECMap = ntf.getNodeEngineContainerMap();
                            }
                            if (ntf.numOfEnalbleEngineContainer(false) == 0) {
                                RequestDispatcher rd =
                                        getServletContext().getRequestDispatcher("/DeployPermissionError.jsp");
                                rd.forward(req, res);
                                return;
                            }
                            req.setAttribute("nodeECMap", nodeECMap);
                        } else if (detailAction == null || !detailAction.equalsIgnoreCase("upload")) {
                            // The local array named fs hides the static separator field inside
                            // this block.
                            File earDir = new File(JeusProperties.JEUS_EAR_HOME);
                            Hashtable earList = new Hashtable();
                            File[] fs = earDir.listFiles();

                            if (fs != null) {
                                for (int k = 0; k < fs.length; k++) {
                                    if (fs[k].isFile()) {
                                        String fName = fs[k].getName();
                                        if (fName != null && fName.endsWith(".ear")) {
                                            // Each .ear file name maps to its size in bytes, as a
                                            // string; subdirectories and other files are left out,
                                            // and an unreadable directory gives an empty table.
                                            earList.put(fName, String.valueOf(fs[k].length()));
                                        }
                                    }
                                }
                            }
                            req.setAttribute("earList", earList);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (subtitle.equals("appclient")) {
                    try {
                        // Client and resource adapter deployments both get the table of all node
                        // and backup node names.
                        Hashtable allGroups = getAllGroupList();
                        req.setAttribute("allGroups", allGroups);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (subtitle.equals("rar")) {
                    try {
                        Hashtable allGroups = getAllGroupList();
                        req.setAttribute("allGroups", allGroups);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (title.equals("Monitor")) {
            // A numeric interval cookie replaces the refresh value, but only when a refresh
            // parameter was sent; the value becomes a Refresh header only if it is all digits.
            String refresh = req.getParameter("refresh");

            if (refresh != null) {
                Cookie[] cookielist = req.getCookies();
                if (cookielist != null) {
                    for (int i = 0; i < cookielist.length; i++) {
                        if (cookielist[i].getName() != null && cookielist[i].getName().equals("interval")) {
                            String interval = cookielist[i].getValue();
                            try {
                                Integer.parseInt(interval);
                                refresh = interval;
                            } catch (Exception ne) {
                            }
                        }
                    }
                }
            }
            if (refresh != null && refresh.matches("[0-9]+")) {
                res.setHeader("Refresh", refresh);
            }

            try {
                NodeControllerStub nodeController = new NodeControllerStub();

                // Status stays null only when the connection succeeds and the controller reports
                // it is working; a refused connection or any exception marks the node Not Booted.
                String nodeStatus = null;
                try {
                    nodeController.connectTo(nodeName);
                    if (!nodeController.isWorking()) {
                        nodeStatus = "Not Booted";
                    }
                    nodeController.disconnect();
                } catch (Exception e) {
                    nodeStatus = "Not Booted";
                }

                if (nodeStatus == null) {
                    nodeStatus = "Booted";

                    // Container statuses are collected only for a booted node; a failure there
                    // goes to the error page.
                    Hashtable engineContainerStatusTable = getEngineContainerWithStatusTable(req, nodeName);
                    req.setAttribute("engineContainerList", engineContainerStatusTable);
                } else {
                    nodeStatus = "Not Booted";
                }
                req.setAttribute("nodeStatus", nodeStatus);
            } catch (JeusException je) {
                errorMessage = "monitoring failed : " + ErrorMsgManager.getLocalizedString(je);
                je.printStackTrace();
            } catch (Exception ex) {
                errorMessage = "monitoring failed : " + ex.getMessage();
                ex.printStackTrace();
            }
        } else if (title.equals("Control")) {
            try {
                String command = req.getParameter("command");
                // With no subtitle, Control edits the node's own settings. On modify the checkbox
                // values default to false when absent, the log buffer defaults to 4096 and must be
                // an integer, and a bad files-per-day value is ignored. The configuration is saved
                // for any command, even one that changed nothing.
                if (subtitle == null) {
                    jspPage = "/node/result.jsp";
                    JeusSystemConfig systemConfig = loadJeusSystemConfig();

                    if (command.equals("modify")) {
                        // The configuration here is a local copy, so these edits do not touch the
                        // shared fields used by the synchronized editors.
                        NodeConfig nodeConfig = (NodeConfig) systemConfig.nodeConfigTable.get(nodeName);

                        nodeConfig.setBackupNode(req.getParameter("backupNode"));
                        String useClassFTP = req.getParameter("useClassFTP");
                        if (useClassFTP == null) useClassFTP = "false";
                        nodeConfig.setClassFTP(useClassFTP);

                        LogInfo logInfo = new LogInfo();
                        String useCosNaming = req.getParameter("useCosNaming");
                        if (useCosNaming == null) useCosNaming = "false";

                        logInfo.setTarget(req.getParameter("loggingTarget"));
                        String bufferSize = req.getParameter("logBufferSize");
                        if (bufferSize.equals("")) bufferSize = "4096";
                        checkIntegerValidity(bufferSize, "Log Buffer Size");
                        logInfo.setBufferSize(bufferSize);
                        logInfo.setLevel(req.getParameter("logLevel"));
                        String logPerDays = req.getParameter("logFilesPerDay");
                        try {
                            int days = Integer.parseInt(logPerDays);
                            logInfo.setLogFilesPerDay(days);
                        } catch (Exception dex) {
                        }

                        nodeConfig.setLogInfo(logInfo);
                        String enableJNLP = req.getParameter("enableJNLP");
                        if (enableJNLP == null) enableJNLP = "false";
                        nodeConfig.setJNLP(enableJNLP);
                        String enableWB = req.getParameter("enableWB");
                        if (enableWB == null) enableWB = "false";
                        nodeConfig.setWebAdmin(enableWB);
                        String useScheduling = req.getParameter("useScheduling");
                        if (useScheduling == null) useScheduling = "false";
                        nodeConfig.setScheduling(useScheduling);
                        String useSerialStart = req.getParameter("useSerialStart");
                        if (useSerialStart == null) useSerialStart = "false";
                        nodeConfig.setSerialStart(useSerialStart);
                    } //modify

                    saveJeusSystemConfig(systemConfig);
                } else if (subtitle != null && subtitle.equals("sessionManager")) {
                    jspPage = "/node/result.jsp";

                    try {
                        // Each editor returns its message, and an exception it throws is turned
                        // into its message here.
                        errorMessage = handleSessionManager(req, res);
                    } catch (Exception ex) {
                        errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                } else if (subtitle != null && subtitle.equals("sessionRouterConfig")) {
                    jspPage = "/node/result.jsp";
                    try {
                        errorMessage = handleSessionRouterConfig(req, res);
                    } catch (Exception ex) {
                        errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                } else if (subtitle != null && subtitle.equals("sessionRouter")) {
                    jspPage = "/node/result.jsp";
                    try {
                        errorMessage = handleSessionRouter(req, res);
                    } catch (Exception ex) {
                        errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                } else if (subtitle != null && subtitle.equals("activeManagement")) {
                    jspPage = "/node/result.jsp";
                    try {
                        errorMessage = handleActiveManagement(req, res);
                    } catch (Exception ex) {
                        errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                } else if (subtitle != null && subtitle.equals("jmxManager")) {
                    jspPage = "/node/result.jsp";
                    try {
                        errorMessage = handleJMXManager(req, res);
                    } catch (Exception ex) {
                        errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                } else if (subtitle.equals("engineContainer")) {
                    jspPage = "/node/result.jsp";
                    try {
                        errorMessage = handleEngineContainer(req, res);
                    } catch (Exception ex) {
                        errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                } else if (subtitle.equals("engine")) {
                    jspPage = "/node/result.jsp";
                    try {
                        errorMessage = handleEngine(req, res);
                    } catch (Exception ex) {
                        errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                } else if (subtitle.equals("down")) {

                    // Stopping, starting and exiting all require access to the node first.
                    errorMessage = checkIfAccessAllowed(req, nodeName);
                    if (errorMessage != null) {
                        req.setAttribute("error", errorMessage);
                        jspPage = "/error/errorMessage.jsp";
                        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
                        rd.forward(req, res);
                        return;
                    }

                    String downStage = req.getParameter("downStage");
                    // The second stage only forwards to the confirmation page; the first stage
                    // lists the node's engines and containers so the user can pick a target.
                    if (downStage != null && downStage.equals("second")) {
                        RequestDispatcher rd =
                                getServletContext().getRequestDispatcher("/node/nodeDownConfirm.jsp");
                        rd.forward(req, res);
                        return;
                    }
                    Hashtable engineList = getEngineListPerGroup(nodeName);
                    Hashtable engineContainerList = getEngineContainerListPerGroup(nodeName);
                    if (engineList != null) {
                        req.setAttribute("engineList", engineList);
                    }
                    if (engineContainerList != null) {
                        req.setAttribute("containerList", engineContainerList);
                    }
                } else if (subtitle.equals("startEngine")) {
                    errorMessage = checkIfAccessAllowed(req, nodeName);
                    if (errorMessage != null) {
                        req.setAttribute("error", errorMessage);
                        jspPage = "/error/errorMessage.jsp";
                        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
                        rd.forward(req, res);
                        return;
                    }
                    // Start lists every configured engine of every node, and the configured
                    // containers of this node, read from the file rather than from running state.
                    Hashtable engineList = getAllEngineConfigList(null);
                    Hashtable engineContainerList = getAllEngineContainerConfigList(nodeName);
                    if (engineList != null) {
                        req.setAttribute("engineList", engineList);
                    }
                    if (engineContainerList != null) {
                        req.setAttribute("containerList", engineContainerList);
                    }
                } else if (subtitle.equals("exit")) {
                    errorMessage = checkIfAccessAllowed(req, nodeName);
                    if (errorMessage != null) {
                        req.setAttribute("error", errorMessage);
                        jspPage = "/error/errorMessage.jsp";
                        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
                        rd.forward(req, res);
                        return;
                    }
                    // Exit lists the names of all configured nodes.
                    Vector nodeList = new Vector();
                    JeusSystemConfig systemConfig = loadJeusSystemConfig();
                    if (systemConfig != null && systemConfig.nodeConfigTable != null) {
                        Enumeration enumeration = systemConfig.nodeConfigTable.elements();
                        while (enumeration.hasMoreElements()) {
                            NodeConfig nodeConfig = (NodeConfig) enumeration.nextElement();
                            String nodeNameTmp = nodeConfig.getNodeName();
                            nodeList.addElement(nodeNameTmp);
                        }
                    }
                    req.setAttribute("nodeList", nodeList);
                } else if (subtitle.equals("appendNode")) {
                    // Appending a node requires administrator status or the jeusadmin.appendnode
                    // permission.
                    if (!Boolean.valueOf((String) session.getAttribute("isAdmin"))) {
                        if (!(JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin.appendnode")))) {
                            RequestDispatcher rd =
                                    getServletContext().getRequestDispatcher("/permissionError.jsp");
                            rd.forward(req, res);
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
                ex.printStackTrace();
            }
        }

        // The error link returns to the node's Config page for the same subtitle; for session
        // routers the command is kept too.
        if (errorMessage != null) {
            String errLink = "/webadmin/servlets/NodeControlServlet?title=Config&target=node&node=" + nodeName;
            if (subtitle != null && !subtitle.equals("")) {
                errLink += ("&subtitle=" + subtitle);
            }
            String command = req.getParameter("command");
            if (subtitle != null && subtitle.equals("sessionRouter") &&
                    command != null && !command.equals("")) {
                errLink += ("&command=" + command);
            }
            req.setAttribute("errorLink", errLink);
            req.setAttribute("error", errorMessage);
            jspPage = "/error/errorMessage.jsp";
        }

        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + query);
        rd.forward(req, res);
    }


	// modify session router configuration
	public synchronized String handleSessionRouterConfig(HttpServletRequest request,
			HttpServletResponse response) {
		// Changes the node's session router settings and their file DB settings. Only modify
		// edits; any other command just saves. Numeric fields are set only when non-blank, while
		// the check level and the file DB text fields are always overwritten, with null when
		// absent. A non-numeric value stops the method before saving.
		String errorMsg = null;

		String command = request.getParameter("command");
		String nodeName = request.getParameter("node");

		String port = request.getParameter("port");
		String connectTO = request.getParameter("connectTO");
		String readTO = request.getParameter("readTO");

		String backupTrigger = request.getParameter("backupTrigger");
		String checkTO = request.getParameter("checkTO");
		String checkLevel = request.getParameter("checkLevel");

		String startupClearTo = request.getParameter("startupClearTo");
		String fileDBPath = request.getParameter("fileDBPath");

		String passivationTO = request.getParameter("passivationTO");

		String minHole = request.getParameter("minHole");
		String packingRate = request.getParameter("packingRate");

		errorMsg = loadSystemConfig(nodeName);
		if (errorMsg != null)
			return errorMsg;

		if (command == null) {
			errorMsg ="command is null";
			return errorMsg;
		}
		if (nodeConfig == null){
			errorMsg = new StringBuffer().append("nodeConfig is null for ").append(nodeName).toString();
			return errorMsg;
		}

		SessionRouterConfigDescriptor srConfigDesc = nodeConfig.getSessionRouterConfig();
		// Missing router or file DB descriptors are created and attached first, so the modify
		// below always has both to work on.
		if (srConfigDesc == null) {
			srConfigDesc = new SessionRouterConfigDescriptor();
			nodeConfig.setSessionRouterConfig(srConfigDesc);
		}

		FileDBDescriptor fileDBDes = srConfigDesc.getFileDB();

		if (fileDBDes == null) {
			fileDBDes = new FileDBDescriptor();
			srConfigDesc.setFileDB(fileDBDes);
		}

		if (command.equals("modify")) {
			try {
				if (checkValidString(port)) {
					int portVal = Integer.parseInt(port);
					srConfigDesc.setPort(portVal);
				}

				if (checkValidString(connectTO)) {
					int connectTOVal = Integer.parseInt(connectTO);
					srConfigDesc.setConnectTimeout(connectTOVal);
				}

				if (checkValidString(readTO)) {
					int readTOVal = Integer.parseInt(readTO);
					srConfigDesc.setReadTimeout(readTOVal);
				}

				if (checkValidString(checkTO)) {
					// checkTO is parsed as a long, the other numbers as ints.
					long checkTOVal = Long.parseLong(checkTO);
					srConfigDesc.setCheckTo(checkTOVal);
				}
				srConfigDesc.setCheckLevel(checkLevel);

				if (checkValidString(backupTrigger)) {
					int backupTriggerVal = Integer.parseInt(backupTrigger);
					srConfigDesc.setBackupTrigger(backupTriggerVal);
				}

				fileDBDes.setStartupClearTo(startupClearTo);
				fileDBDes.setPath(fileDBPath);
				fileDBDes.setMinHole(minHole);
				fileDBDes.setPassivationTo(passivationTO);
				fileDBDes.setPackingRate(packingRate);

				srConfigDesc.setFileDB(fileDBDes);
			} catch (Exception e) {
				errorMsg = "Command[modify SessionManager] is failed : "
						+ "element type is invalid";
				e.printStackTrace();
				return errorMsg;
			}
		}

		if (errorMsg == null) {
			try {
				if (systemConfig == null)
					System.out.println("system config is null");
				saveJeusSystemConfig(systemConfig);
			} catch (Exception e) {
				errorMsg = new StringBuffer().append("can't save JEUS System Configuration file : ").append(e.getMessage()).toString();
				e.printStackTrace();
			}
		}

		return errorMsg;
	}


	/**
	 * Shows msg on the shared error page, forwarding with the current query string so the page
	 * sees the same parameters.
	 */
	public void handleError(String msg,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setAttribute("error", msg);
		String jspPage = "/error/errorMessage.jsp";
		RequestDispatcher rd = getServletContext()
				.getRequestDispatcher(
						new StringBuffer().append(jspPage).append("?").append(
								request.getQueryString()).toString());

		rd.forward(request, response);
	}



	/**
	 * Handle the request. Each request specifies command and buisness
	 * related data. This method execute the command and forward the
	 * request to result display page.
	 * @param      HttpServletRequest object
	 * @param      HttpServletResponse object
	 * @exception  javax.servlet.ServletException
	 * @exception  java.io.IOException
	 */
	public void handleJeusSystem(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {

		String target = req.getParameter("target");
		String title = req.getParameter("title");
		String subtitle = req.getParameter("subtitle");
		String jspPage = null;

		// Rejects any of the three parts that contains a separator, query, fragment,
		// path-parameter or percent character, so the page name built below cannot add a path
		// segment or a query of its own. A missing part passes here; only subtitle is allowed to
		// be absent when the page name is built.
		if (!isPageNamePart(target) || !isPageNamePart(title) || !isPageNamePart(subtitle)) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// Page name is target + title, then an optional "_" + subtitle. For example, target
		// "system", title "Config" and subtitle "naming" give "/node/systemConfig_naming.jsp".
		jspPage = "/node/" + target + title;
		if (subtitle != null)
			jspPage += "_" + subtitle;
		jspPage += ".jsp";

		String errorMessage = null;

		if (title.equals("Config")) {
			try {
				// Each Config view loads a fresh configuration into a local variable; no shared
				// field is used.
				JeusSystemConfig systemConfig = loadJeusSystemConfig();
				// Without a subtitle, and for the naming and security manager pages, the whole
				// configuration is passed to the page.
				if (subtitle == null || subtitle.equals("naming") || subtitle.equals("securityManager")) {
					req.setAttribute("systemConfig", systemConfig);

				} else if (subtitle.equals("datasource")) {

					//DataSource
					Vector dataSources = systemConfig.getDataSources();
					req.setAttribute("dataSources", dataSources);

					Vector clusterDataSources = systemConfig.getClusterDataSources();
					req.setAttribute("clusterDataSources", clusterDataSources);

					Vector dataProperties = new Vector();
					String datasource = req.getParameter("datasource");
					// The literal string "null" counts as no selection. When nothing matches, the
					// page gets an empty Vector rather than null.
					if (datasource != null && !datasource.equals("") && !datasource.equals("null"))
					    {

						for (int i = 0; i < dataSources.size(); i++)
						    {
							DBDSBindInfo dbInfo = (DBDSBindInfo) dataSources.get(i); 
							if (dbInfo.getExportName().equals(datasource)){
								dataProperties = dbInfo.properties;
								break;
							}
						}


					}
					req.setAttribute("dataProperties", dataProperties);
				} else if (subtitle.equalsIgnoreCase("clusterDatasource")){

					//clusterDatasource

					Vector clusterDataSources = systemConfig.getClusterDataSources();
					req.setAttribute("clusterDataSources", clusterDataSources);

					// The clusterDatasource subtitle is matched case-insensitively and reuses the
					// datasource page instead of the name built from the parameters.
					jspPage="/node/systemConfig_datasource.jsp";

				} else if (subtitle.equals("mailsource")) {

					//MailSource
					Vector mailSources = systemConfig.getMailSources();
					req.setAttribute("mailSources", mailSources);

					// Stays null when no mail source is selected or none has that export name.
					Hashtable mailProperties = null;
					String mailsource = req.getParameter("mailsource");
					if (mailsource != null && !mailsource.equals("")) {
						Enumeration menum = mailSources.elements();
						while (menum.hasMoreElements()) {
							MailSessionDescriptor mailDesc = (MailSessionDescriptor) menum.nextElement();
							if (mailDesc.getExportName().equals(mailsource)) {
								mailProperties = mailDesc.properties;
								break;
							}
						}
					}
					req.setAttribute("mailProperties", mailProperties);

				} else if (subtitle.equals("urlsource")) {

					//URLSource
					Vector urlSources = systemConfig.getUrlSources();
					req.setAttribute("urlSources", urlSources);

				} else if (subtitle.equals("consource")) {

					//ConnectorSource
					Vector conSources = systemConfig.getConnectorSources();
					req.setAttribute("conSources", conSources);

					// Stays null when no connector source is selected or none has that export
					// name.
					Vector conProperties = null;
					String consource = req.getParameter("consource");
					if (consource != null && !consource.equals("")) {
						for(int i=0;i<conSources.size();i++){
							ConnectorDescriptor conDesc = (ConnectorDescriptor)conSources.get(i);

							if (conDesc.getExportName().equals(consource)) {
								conProperties = conDesc.properties;
								break;
							}

						}
					}
					req.setAttribute("conProperties", conProperties);

				} else if (subtitle.equals("extsource")) {

					//ExtResource
					Vector extSources = systemConfig.getExtSources();
					req.setAttribute("extSources", extSources);

					String rowString = req.getParameter("row");
					if (rowString != null && !rowString.equals("null")) {

						// Starts as "tmax", so a Tmax row, or any resource type code that matches
						// none of the cases below, is reported as "tmax".
						String extTypeValue = "tmax";
						// A non-numeric or out-of-range row throws here and is reported through
						// the generic catch below.
						int rowNum = Integer.valueOf(rowString);
						Object selectedObject = extSources.elementAt(rowNum);
						int sonicType = 0;
						if (selectedObject instanceof TmaxDescriptor){
							extTypeValue = "tmax";
						} else if (selectedObject instanceof SonicMQJMSDescriptor) {
							SonicMQJMSDescriptor sonicDesc = (SonicMQJMSDescriptor) selectedObject;
							sonicType = sonicDesc.getResourceType();

							// Sonic types 1 to 8 map to the same suffixes as the IBM types, with a
							// "sonic_" prefix.
							if (sonicType == SonicMQJMSDescriptor.QCF)
								extTypeValue = "sonic_qcf";
							else if (sonicType == SonicMQJMSDescriptor.TCF)
								extTypeValue = "sonic_tcf";
							else if (sonicType == SonicMQJMSDescriptor.Q)
								extTypeValue = "sonic_q";
							else if (sonicType == SonicMQJMSDescriptor.T)
								extTypeValue = "sonic_t";
							else if (sonicType == SonicMQJMSDescriptor.XAQCF)
								extTypeValue = "sonic_xaqcf";
							else if (sonicType == SonicMQJMSDescriptor.XATCF)
								extTypeValue = "sonic_xatcf";
							else if (sonicType == SonicMQJMSDescriptor.LOCALXAQCF)
								extTypeValue = "sonic_localxaqcf";
							else if (sonicType == SonicMQJMSDescriptor.LOCALXATCF)
								extTypeValue = "sonic_localxatcf";
							} else {
								IBMMQJMSDescriptor desc = (IBMMQJMSDescriptor) selectedObject;
								int ibmtype = desc.getResourceType();

								if(ibmtype == IBMMQJMSDescriptor.QCF)
									extTypeValue = "qcf";
								else if(ibmtype == IBMMQJMSDescriptor.TCF)
									extTypeValue = "tcf";
								else if(ibmtype == IBMMQJMSDescriptor.Q)
									extTypeValue = "q";
								else if(ibmtype == IBMMQJMSDescriptor.T)
									extTypeValue = "t";
								else if(ibmtype == IBMMQJMSDescriptor.XAQCF)
									extTypeValue = "xaqcf";
								else if(ibmtype == IBMMQJMSDescriptor.XATCF)
									extTypeValue = "xatcf";
								else if(ibmtype == IBMMQJMSDescriptor.LOCALXAQCF)
									extTypeValue = "localxaqcf";
								else if(ibmtype == IBMMQJMSDescriptor.LOCALXATCF)
									extTypeValue = "localxatcf";
							}

							req.setAttribute("extType", extTypeValue);

					}
				}
			}
			catch (JeusException je) {
				String msg = ErrorMsgManager.getLocalizedString(je);
				// Falls back to the exception parameter when no localized message exists or it is
				// blank.
				if(msg == null || msg.trim().equals(""))
					msg = (String)je.getParameter();
				errorMessage = "can't load JeusSystemConfig 1: " + msg;
			} catch (Exception ex) {
				errorMessage = "can't load JEUS System Configuration file 9: " + ex.getMessage();
				ex.printStackTrace();
			}
		} else if (title.equals("Monitor")) {

			String refresh = req.getParameter("refresh");
			// A numeric "interval" cookie overrides the refresh request parameter. Non-numeric
			// values are ignored, and if several such cookies exist the last numeric one wins.
			Cookie[] cookielist = req.getCookies();
			if(cookielist!=null){
				for (int i = 0; i < cookielist.length; i++) {
					if(cookielist[i].getName()!=null && cookielist[i].getName().equals("interval")){

						String interval = cookielist[i].getValue();
						try{
							Integer.parseInt(interval);
							refresh=interval;
						}catch(Exception ne){}
					}
				}
			}

			if(refresh != null && refresh.matches("[0-9]+")){
				// set refresh time to header
				res.setHeader("Refresh", refresh);
			}

			try {
				// getNodeWithStatusTable also sets the per-status node counts as request
				// attributes.
				Hashtable nodeStatusTable = getNodeWithStatusTable(req);
				req.setAttribute("nodelist", nodeStatusTable);
			} catch (Exception ex) {
				errorMessage = "monitoring failed : " + ex.getMessage();
				ex.printStackTrace();
			}
		} else if (title.equals("Control")) {
			// Every control command shows the result page unless an error message is set, which
			// switches to the error page at the end.
			jspPage = "/node/result.jsp";

			String command = req.getParameter("command");
			try {
				// Without a subtitle, Control adds or deletes a node; command is expected to be
				// present.
				if (subtitle == null) {
					JeusSystemConfig systemConfig = loadJeusSystemConfig();
					if (command.equals("add")) {
						String nodeName = req.getParameter("node");
						if (nodeName.equals("")) {
							errorMessage = "Command[add node] is failed : node name must be specified.";
						} else if ((systemConfig.nodeConfigTable.containsKey(nodeName))) {
							errorMessage = "Command[add node] is failed : node (" + nodeName + ") already exists.";
						}

						if(errorMessage == null){
							NodeConfig nodeConfig = new NodeConfig();
							nodeConfig.setNodeName(nodeName);
							nodeConfig.setBackupNode(req.getParameter("backupNode"));
							String useClassFTP = req.getParameter("useClassFTP");
							// Unchecked checkboxes are not sent at all, so an absent flag is
							// stored as "false".
							if(useClassFTP==null) useClassFTP = "false";
							nodeConfig.setClassFTP(useClassFTP);
							LogInfo logInfo = new LogInfo();

							String enableJNLP = req.getParameter("enableJNLP");
							if(enableJNLP==null) enableJNLP = "false";
							nodeConfig.setJNLP(enableJNLP);

							String enableWB = req.getParameter("enableWB");
							if(enableWB==null) enableWB = "false";
							nodeConfig.setWebAdmin(enableWB);

							String useScheduling = req.getParameter("useScheduling");
							if(useScheduling==null) useScheduling = "false";
							nodeConfig.setScheduling(useScheduling);

							String useSerialStart = req.getParameter("useSerialStart");
							if(useSerialStart==null) useSerialStart = "false";
							nodeConfig.setSerialStart(useSerialStart);

							logInfo.setTarget(req.getParameter("loggingTarget"));
							String bufferSize = req.getParameter("logBufferSize");
							// An empty buffer size falls back to 4096 and is then validated before
							// it is stored.
							if(bufferSize.equals("")) bufferSize = "4096"; // default
							checkIntegerValidity(bufferSize, "Log Buffer Size");
							logInfo.setBufferSize(bufferSize);
							logInfo.setLevel(req.getParameter("logLevel"));

							String logPerDays = req.getParameter("logFilesPerDay");
							// A missing or non-numeric files-per-day value is skipped silently,
							// leaving whatever LogInfo holds by default.
							try{
								int days = Integer.parseInt(logPerDays);
								logInfo.setLogFilesPerDay(days);
							}catch(Exception dex){}

							nodeConfig.setLogInfo(logInfo);
							// The node is added only when the name is non-empty and not already
							// present.
							systemConfig.nodeConfigTable.put(nodeName, nodeConfig);
						}

					}

					if (command.equals("delete")) {
							String nodeName = req.getParameter("node");
							// The entry whose name equals localhost, the connected node, is never
							// removed.
							if (nodeName.equals(localhost)) {
								errorMessage = "Command[delete node] is failed: can't remove node configuration of connected node";
							} else if (systemConfig.nodeConfigTable.containsKey(nodeName)) {
								systemConfig.nodeConfigTable.remove(nodeName);
							} else {
								errorMessage = "Command[delete node(" + nodeName + ")] is failed. Such node does not exist";
							}
					}
					// The configuration is written back only when no error was recorded by add or
					// delete.
					if (errorMessage == null) {
						saveJeusSystemConfig(systemConfig);
					}
				} else {

					if (subtitle != null && subtitle.equals("urlsource")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleURLSource(req, res);
						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle != null && subtitle.equals("mailsource")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleMailSource(req, res);

						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle.equals("datasource")) {
						jspPage = "/node/result.jsp";
						try{

							// Datasource edits go to DataSourceHandler, which returns its own
							// message.
							DataSourceHandler dsHandler = new DataSourceHandler();
							errorMessage = dsHandler.handleDatasource(req);
						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle.equalsIgnoreCase("clusterDatasource")) {
						jspPage = "/node/result.jsp";
						try{

							DataSourceHandler dsHandler = new DataSourceHandler();
							errorMessage = dsHandler.handleClusterDatasource(req);
						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle != null && subtitle.equals("consource")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleConSource(req, res);
						}
						catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle != null && subtitle.equals("extsource")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleExtSource(req, res);
						} catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle != null && subtitle.equals("backupDelegate")) {
						jspPage = "/node/result.jsp";
						try{

							errorMessage = handleBackupDelegate(req, res);
						} catch (Exception ex) {
							errorMessage = ex.getMessage();
							ex.printStackTrace();
						}

					} else if (subtitle.equals("naming")) {

						// The naming page replaces or defaults and validates every field before
						// writing the descriptor back; each field parameter is expected to be
						// present.
						JeusSystemConfig systemConfig = loadJeusSystemConfig();
						JNDIServerDescriptor nsDesc = systemConfig.getNsDesc();

						String exportCosNaming = req.getParameter("exportCosNaming");
						// A missing or empty checkbox value means the CosNaming export is
						// disabled.
						if (exportCosNaming == null || exportCosNaming.equals(""))
							exportCosNaming = "false";
						// new Boolean gives true only for the text true in any case.
						nsDesc.setExportCosNaming(new Boolean(exportCosNaming));

						String serverResolution = req.getParameter("serverResolution");
						// Each empty field is replaced by its default and validated before
						// parsing, so a bad value fails with the field's label. The times are in
						// milliseconds, so 60000 is 60 seconds.
						if(serverResolution.equals("")) serverResolution = "60000"; // default 60 sec
						checkLongValidity(serverResolution, "Server Resolution");
						nsDesc.setServerResolution(Long.parseLong(serverResolution));

						String serverBufferSize = req.getParameter("serverBufferSize");
						if(serverBufferSize.equals("")) serverBufferSize = "20480"; // default 20K
						checkIntegerValidity(serverBufferSize, "Server Buffer Size");
						nsDesc.setServerBufferSize(Integer.parseInt(serverBufferSize));

						String serverBackLogSize = req.getParameter("serverBackLogSize");
						if(serverBackLogSize.equals("")) serverBackLogSize = "50"; // default 50
						checkIntegerValidity(serverBackLogSize, "Server Backlog Size");
						nsDesc.setServerBackLogSize(Integer.parseInt(serverBackLogSize));

						String serverPoolPeriod = req.getParameter("serverPoolPeriod");
						if(serverPoolPeriod.equals("")) serverPoolPeriod = "60000"; // default 60 sec
						checkLongValidity(serverPoolPeriod, "Server Pool Period");
						long serverPoolPeriodVal = Long.parseLong(serverPoolPeriod);

						String serverPoolMin = req.getParameter("serverPoolMin");
						if(serverPoolMin.equals("")) serverPoolMin = "5"; // default 5
						checkIntegerValidity(serverPoolMin, "Server Pool Min");
						int serverPoolMinVal = Integer.parseInt(serverPoolMin);

						String serverPoolMax = req.getParameter("serverPoolMax");
						if(serverPoolMax.equals("")) serverPoolMax = "10"; // default 10
						checkIntegerValidity(serverPoolMax, "Server Pool Max");
						int serverPoolMaxVal = Integer.parseInt(serverPoolMax);

						String serverPoolStep = req.getParameter("serverPoolStep");
						if(serverPoolStep.equals("")) serverPoolStep = "1"; // default 1
						checkIntegerValidity(serverPoolStep, "Server Pool Step");
						int serverPoolStepVal = Integer.parseInt(serverPoolStep);
						// Min, max, step and period are all collected first because the pool is
						// set in a single call.
						nsDesc.setServerPool(serverPoolMinVal, serverPoolMaxVal, serverPoolStepVal, serverPoolPeriodVal);

						String localResolution = req.getParameter("localResolution");
						if(localResolution.equals("")) localResolution = "60000"; // default 60 sec
						checkLongValidity(localResolution, "Local Resolution");
						nsDesc.setLocalResolution(Long.parseLong(localResolution));

						String localBufferSize = req.getParameter("localBufferSize");
						if(localBufferSize.equals("")) localBufferSize = "20480"; // default 20k
						checkIntegerValidity(localBufferSize, "Local BufferSize");
						nsDesc.setLocalBufferSize(Integer.parseInt(localBufferSize));

						String localPoolPeriod = req.getParameter("localPoolPeriod");
						if(localPoolPeriod.equals("")) localPoolPeriod = "60000"; // default 60 sec
						checkLongValidity(localPoolPeriod, "Local Pool Period");
						long localPoolPeriodVal = Long.parseLong(localPoolPeriod);

						String localPoolMin = req.getParameter("localPoolMin");
						if(localPoolMin.equals("")) localPoolMin = "3"; // default Min
						checkIntegerValidity(localPoolMin, "Local Pool Min");
						int localPoolMinVal = Integer.parseInt(localPoolMin);

						String localPoolMax = req.getParameter("localPoolMax");
						if(localPoolMax.equals("")) localPoolMax = "10"; // default 10
						checkIntegerValidity(localPoolMax, "Local Pool Max");
						int localPoolMaxVal = Integer.parseInt(localPoolMax);

						String localPoolStep = req.getParameter("localPoolStep");
						if(localPoolStep.equals("")) localPoolStep = "1"; // default 1
						checkIntegerValidity(localPoolStep, "Local Pool Step");
						int localPoolStepVal = Integer.parseInt(localPoolStep);
						// The local pool follows the same pattern as the server pool, with a
						// default minimum of 3.
						nsDesc.setLocalPool(localPoolMinVal, localPoolMaxVal, localPoolStepVal, localPoolPeriodVal);

						systemConfig.setNsDesc(nsDesc);
						saveJeusSystemConfig(systemConfig);

					} else if (subtitle.equals("securityManager")) {

						String driver = req.getParameter("driver");
						String url = req.getParameter("url");
						String userName = req.getParameter("userName");
						String password = req.getParameter("passWord");
						String realmType = req.getParameter("realmType");

						// Only modify changes the stored configuration; createDB and dropDB act on
						// a database and do not save the file.
						if( command !=null && command.equals("modify")) {
						JeusSystemConfig systemConfig = loadJeusSystemConfig();
						JSMDescriptor jsmDesc = systemConfig.getJsmDesc();

						// A missing realm type is saved as the XML realm.
						if (realmType != null) jsmDesc.setRealmType(realmType);
						else jsmDesc.setRealmType("xml"); // default : XML

						if ("db".equals(realmType)) {

							// These checks run password first and driver last, and each one
							// overwrites the message. The error reported is therefore for the
							// first missing field in the order driver, url, userName, password.
							if (password == null || password.equals(""))
								errorMessage = "Password must be set";

							if (userName == null || userName.equals(""))
								errorMessage = "UserName name must be set";

							if (url == null || url.equals(""))
								errorMessage = "URL must be set";

							if (driver == null || driver.equals(""))
								errorMessage = "Driver name must be set";

							if (errorMessage == null) {
								SecurityDBInfo sdbInfo = new SecurityDBInfo(driver, url, userName, password);
								jsmDesc.setSecurityDBInfo(sdbInfo);
							}
						}
							// For a non-db realm no credentials are required. For a db realm
							// nothing is saved unless all four are present.
							if(errorMessage == null) {
							systemConfig.setJsmDesc(jsmDesc);
							saveJeusSystemConfig(systemConfig);
							}
						} else if( command!=null && command.equals("createDB") ){

							if (password == null || password.equals(""))
								errorMessage = "Password must be set";

							if (userName == null || userName.equals(""))
								errorMessage = "UserName name must be set";

							if (url == null || url.equals(""))
								errorMessage = "URL must be set";

							if (driver == null || driver.equals(""))
								errorMessage = "Driver name must be set";

							if (errorMessage == null) {

								try {

									RealmDescriptor descriptor = JeusSecurityManager.getRealmDescriptor();
									// The descriptor returned by removeWebadminRole, not the one
									// read from the security manager, is what gets written to the
									// database.
									RealmDescriptor newDescriptor = removeWebadminRole(descriptor);

									JeusSecurityManager.saveRealmToDB(driver,url,userName,password,newDescriptor);
								} catch (Exception exCreate) {
									errorMessage  = "Create DB Realm Fail";
									exCreate.printStackTrace();
								}
							}

						} else if ( command != null && command.equals("dropDB")){

							if (password == null || password.equals(""))
								errorMessage = "Password must be set";

							if (userName == null || userName.equals(""))
								errorMessage = "UserName name must be set";

							if (url == null || url.equals(""))
								errorMessage = "URL must be set";

							if (driver == null || driver.equals(""))
								errorMessage = "Driver name must be set";

							if (errorMessage == null) {
								try {
									// The converter is given JEUS_HOME and the platform file
									// separator. Its failure is reported only as a generic
									// message, with the stack trace printed.
									DBRealmDescriptorConverter dbConverter = new DBRealmDescriptorConverter(WIOParameters.JEUS_HOME, System.getProperty("file.separator"));
									dbConverter.drop(driver, url, userName,password);
								} catch (Exception exDrop){
									errorMessage  = "Drop DB Realm Fail";
									exDrop.printStackTrace();
								}
							}

						}
					}
				}
			} catch (Exception ex) {
				// Catches failures from loading, validation and saving in every control branch and
				// shows the exception message on the error page.
				errorMessage = ex.getMessage();
				ex.printStackTrace();
			}
		}

		if (errorMessage != null) {

			//set attribute
			String errLink = "/webadmin/servlets/NodeControlServlet" +
			                 "?title=Config" +
			                 "&target=system";

			// A failed backupDelegate operation links back to the Tmax add form of the external
			// resource page. Other subtitles link back to their own config page.
			if (subtitle != null && !subtitle.equals("")) {
				if (subtitle.equals("backupDelegate") )
					errLink += "&subtitle=extsource&command=add&extType=tmax";
				else errLink += "&subtitle=" + subtitle;
			}
			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}

		//forward to result  View(jsp)
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());

		rd.forward(req, res);
	}


	/**
	 * True for null or for a part with none of slash, backslash, question mark, hash, semicolon or
	 * percent sign. For example systemConfig passes and a/b fails. Unlike isPathSegment, two dots
	 * in a row are allowed.
	 */
	private static boolean isPageNamePart(String part) {
		if (part == null)
			return true;
		for (int i = 0; i < part.length(); i++) {
			char c = part.charAt(i);
			if (c == '/' || c == '\\' || c == '?' || c == '#' || c == ';' || c == '%')
				return false;
		}
		return true;
	}


    /**
     * Adds or removes a backup delegate address on the TmaxDescriptor entry named by export_name,
     * then saves. It uses the node-less load, so no node entry is needed.
     */
    private synchronized String handleBackupDelegate(HttpServletRequest req, HttpServletResponse res){
        String errorMessage = null;

        String command = req.getParameter("command");
        String export_name = req.getParameter("export_name");
        String tmaxAddress = req.getParameter("tmaxAddress");

        errorMessage = loadSystemConfig();
        if(errorMessage != null)
            return errorMessage;

        if(command == null){
            errorMessage = "command is null";
            return errorMessage;
        }
        Vector extSources = systemConfig.getExtSources();
        if(extSources == null) extSources = new Vector();
                    
        // An empty external source list is refused before any search.
        if(extSources.size() == 0 ) {
            errorMessage = "backup delegate can be added after tmax other elements are saved";
            return errorMessage;
        }else {
            TmaxDescriptor des = null;
            
            // des is reset to null for each non-matching TmaxDescriptor and other entry types are
            // skipped, so after the loop it is non-null only when the loop broke on a match, the
            // first one in list order.
            for(int i = 0 ; i < extSources.size() ; i++){
                if(extSources.get(i) instanceof TmaxDescriptor) {
                    des = (TmaxDescriptor)extSources.get(i);

                    if(des.getExportName().equals(export_name)){
                        break;
                    }else
                        des = null;
                }
            }
            
            if(des == null) {
                errorMessage = "tmax " + export_name + " does not exist";
                return errorMessage;
            }
            
            // Any command other than add or delete changes nothing and still saves.
            if(command.equals("add")){
                des.addBackupDelegate(tmaxAddress);
            }else if(command.equals("delete")){
                des.deleteBackupDelegate(tmaxAddress);
            }
        }

        if(errorMessage == null){
            try{
                if(systemConfig == null){
                    System.out.println("system config is null");
                }
                saveJeusSystemConfig(systemConfig);
            } catch (Exception e) {
                errorMessage = "can't save JEUS System Configuration file : " +e.getMessage();
                e.printStackTrace();
            }
        }
	    return errorMessage;
    }

	/**
	 * Routes GET requests by target: system to handleJeusSystem and node to handleNode. Any other
	 * target returns without writing a response.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)

			throws ServletException, IOException {

		String target = req.getParameter("target");
		if(target.equals("system")) {	
			handleJeusSystem(req, res);

		} else if (target.equals("node")) {
			handleNode(req, res);
		}
	}

 
    /** Removes the web admin role, its user and group assignments and its ACL from the realm. */
    public RealmDescriptor removeWebadminRole(RealmDescriptor descriptor)
    {
        RealmDescriptor newDescriptor = descriptor;
        
        newDescriptor.removeRole("_WebAdmin/system");
        
        Enumeration userEnum = descriptor.getUsers();
        
        while(userEnum.hasMoreElements())
        {
            String username = (String) userEnum.nextElement();
            newDescriptor.unassignUserRole(username,"_WebAdmin/system");
        }
        
        Enumeration groupEnum = descriptor.getGroups();
        
        while(groupEnum.hasMoreElements())
        {
            String groupname = (String) groupEnum.nextElement();
            newDescriptor.unassignGroupRole(groupname ,"_WebAdmin/system");
        }
        
        newDescriptor.removeACL("_WebAdmin/system");
        
        return newDescriptor;
    }


	/**
	 * Runs node operations that change state. command chooses the action; the page is
	 * /node/result.jsp unless an action changes it or an error message is set, in which case the
	 * error page is used. A deployment instead ends with a redirect.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		HttpSession session = req.getSession();
		String command = req.getParameter("command");
		String nodeName = req.getParameter("node");

		req.getParameter("engineContainer");
        
		String jspPage = "/node/result.jsp";
		String errorMessage = null;
        
		// multipart uploads are always deployments
		String contentType = req.getContentType();
		// A request whose content type is missing or not form-urlencoded is treated as a
		// deployment, whatever command it carries.
		if (contentType == null || !contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			command = "deploy";
		}

		try {
			if(command == null) { 
				errorMessage = "No Command is set";
				// command gets a placeholder so the comparisons below do not meet null; the
				// message set here keeps every branch from running.
				command = "not set";
			}
			
			// Boot, down, start and exit act on a running node and need access to it; bind, deploy
			// and node append do not go through this check.
			if (command.equals("boot") || command.equals("down") || command.equals("start") || command.equals("exit")) {
				errorMessage = checkIfAccessAllowed(req, nodeName);
			}

			if (errorMessage != null) {
				// no command, or node access was refused; nothing is run
			} else if (command.equals("boot")) {
				errorMessage = boot(nodeName, req);

			} else if (command.equals("down")) {
				String targetType = req.getParameter("targetType");
                String downStage =  req.getParameter("downStage");
                // For a whole node the first request only shows the confirmation page, and the
                // node is stopped when downStage is second. Other target types stop at once.
                // targetType, and downStage for node targets, are expected to be present.
                if (targetType.equals("node")){
                	if (downStage.equals("second"))
                    	errorMessage = down(nodeName, req);
                    else
                        jspPage = "/node/nodeDownConfirm.jsp";
                }
                else
					errorMessage = down(nodeName, req);
			} else if (command.equals("start")) {
				errorMessage = startEngine(nodeName, req);
			} else if (command.equals("exit")) {			
				errorMessage = exit(req);

			} else if (command.equals("bind")) {
				DataSourceHandler dsHandler = new DataSourceHandler();
				errorMessage = dsHandler.bindDataSource(nodeName, req);
				// The link is stored even when binding succeeds; the error page uses it only on
				// failure.
				String errLink = "/webadmin/servlets/NodeControlServlet?title=Control&subtitle=bindDatasource&target=node&node=" +nodeName;
				req.setAttribute("errorLink", errLink);
			} else if(command.equals("deploy")){
				// DeployHandler reads the uploaded request itself and reports the target subtitle,
				// engine, container and node used below.
				DeployHandler deployHandler = new DeployHandler(req);
				String message = deployHandler.deploy();
				boolean isSuccess = deployHandler.isDeployedSuccessfully();
				res.getWriter();
				
				// On success the browser is sent to the deployment result view for the target
				// engine, container and node; on failure to the deployment error view with the
				// message URL-encoded in msg, where a null message becomes the text null. The
				// absolute URL uses the request's server name and port.
				if (isSuccess) {
					String site = new String( "http://"+req.getServerName()+":"+req.getServerPort()+"/webadmin/servlets/NodeControlServlet?title=Deploy&subtitle=" + deployHandler.getSubtitle()
						+"&engine=" + deployHandler.targetEngine() +"&engineContainer="+ deployHandler.targetEngineContainer() +"&target=node&command=" + "deploy_display"
						+ "&node=" + deployHandler.getNode());
					
					res.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY) ;
					res.setHeader("Location", site) ;
				}
				else {

					String site = new String( "http://"+req.getServerName()+":"+req.getServerPort()+"/webadmin/servlets/NodeControlServlet?title=Deploy&subtitle=" + deployHandler.getSubtitle()
						+"&target=node&command=" + "deploy_err_display_cmd" + "&msg=" +URLEncoder.encode(String.valueOf(message), "UTF-8"));
					
					res.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
					res.setHeader("Location", site);
				}
				
				// Returns without forwarding, since the redirect status and Location header are
				// the whole response.
				return;
			} else if (command.equals("Node Append")){
                // Node append requires administrator status or the jeusadmin.appendnode
                // permission, checked in that order.
                if(!Boolean.valueOf((String)session.getAttribute("isAdmin")).booleanValue() && 
                   !JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin.appendnode")))
                {
                    RequestDispatcher rd = getServletContext().getRequestDispatcher("/permissionError.jsp");
                    rd.forward(req, res);
                    return;
                }

                String newNodeName = req.getParameter("newNodeName");
                String isBootNow = req.getParameter("boot_now");
                String login_id = req.getParameter("login_id");
                String login_password = req.getParameter("login_password");
                boolean isboot = false;
                // boot_now is true only for the text true in any case.
                if(isBootNow != null)
                    isboot = Boolean.valueOf(isBootNow).booleanValue();
                    
                try {
                    // dynamicNodeAppend returns null on success; a JeusException is shown with its
                    // localized text and any other exception with its toString.
                    errorMessage = ConfigCloneHandler.dynamicNodeAppend(newNodeName, isboot, login_id, login_password);
                } catch (JeusException je)
                {
                    errorMessage = ErrorMsgManager.getLocalizedString(je);
                }
                catch (Exception e)
                {
                    errorMessage = e.toString();
                }
                if(errorMessage != null)
                {
                    req.setAttribute("error", errorMessage);
                    String errLink = "/webadmin/servlets/NodeControlServlet?title=Control&subtitle=appendNode&target=node&node=" +nodeName;
                    req.setAttribute("errorLink", errLink);

                    jspPage = "/error/errorMessage.jsp";
                }else{
                    jspPage = "/node/result.jsp";
                }
            }
        }catch (Exception ex) {
			// Any exception becomes the error message, or Fail when it has none. For exit, any
			// exception is reported with a fixed notice instead of its own message.
			ex.printStackTrace();
			errorMessage = ex.getMessage();
			if (errorMessage == null) {
				errorMessage = "Fail";
			}
			
			if(command != null && command.equals("exit")) {
				errorMessage = "Exit command excuted";
			}
		}// end of catch
		
		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}

		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);

		rd.forward(req, res);
	}


	/**
	 * Exits the node named by nodeToExit, a parameter separate from node. A node that is still
	 * working is refused; otherwise exit is called and a false result gives Fail. An exception
	 * from exit itself is only printed, leaving no message. The controller is disconnected in
	 * every case, and the target text is stored for the result page.
	 */
	private String exit(HttpServletRequest req) throws Exception {
		String errorMessage = null;
		String nodeName = req.getParameter("nodeToExit");
		
		String target = "node[" + nodeName + "]";
		req.setAttribute("target", target);

		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		try {
		if(nodeController.isWorking()) {
			errorMessage = "Fail.  can't exit booted Node [" + nodeName + "]";
		} else {
			try {
				boolean result = nodeController.exit();
				if(result) {			
				} else {
					errorMessage = "Fail";
				}
			} catch(java.lang.Exception e) {
				e.printStackTrace();
			}
		}
		
		} finally {
			nodeController.disconnect();
		}

		return errorMessage;
	}

	
	
	/**
	 * Starts a container or engine on a booted node. It first reads the running names from the
	 * controller and refuses a target already among them. A false result from the start call gives
	 * Failed; any other targetType does nothing and returns null. The controller is always
	 * disconnected.
	 */
	private String startEngine(String nodeName, HttpServletRequest req) throws Exception {
		String errorMessage = null;
		
		String targetType = req.getParameter("targetType");
		String targetObject=req.getParameter("targetObject");

		String target = targetType + "[" + targetObject + "]";
		req.setAttribute("target", target);

		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		try {
		if(!nodeController.isWorking()) {
			errorMessage = "Failed. Node [" + nodeName+"] is not booted";
		} else {
			boolean result = true;
			if(targetType.equals("container")) {
                // Running containers are collected across every group the node reports, since a
                // container may belong to any of them.
                Vector groupList = nodeController.getGroupList();
                Vector containerAllList = new Vector();

                Enumeration enumeration =  groupList.elements();
                while(enumeration.hasMoreElements()) {
                    String groupName = (String)enumeration.nextElement();
                    Vector containerList = nodeController.getContainerList(groupName);
                    Enumeration containerEnum = containerList.elements();
                    while(containerEnum.hasMoreElements()) {
                        String containerName = (String)containerEnum.nextElement();
                        containerAllList.addElement(containerName);
                    }
                }
				if(containerAllList.contains(targetObject)) {
					errorMessage = "Failed. Engine Container ["+targetObject+"] is already started";
				} else {
					result = nodeController.startContainer(targetObject);
				}
			} else if(targetType.equals("engine")) {
				Vector engineList = nodeController.getAllEngineList();
				if(engineList.contains(targetObject)) { 
					errorMessage = "Failed : Engine [" + targetObject + "] is already started";
				} else {
					result = nodeController.startEngine(targetObject);
				}
			}
			if(!result) {
				errorMessage = "Failed";
			}
		}

		} finally {
			nodeController.disconnect();
		}

		return errorMessage;
	}


	/**
	 * Boots a node that is not already working. configFileType ser clears the xml flag passed to
	 * boot, and any other value keeps it; configFileType is expected to be present. Any bootMode
	 * value, even empty, requests a dynamic boot. A null engine list from boot gives Failed.
	 */
	private String boot(String nodeName, HttpServletRequest req) throws Exception {
		String errorMessage=null;

		String target = "node[" + nodeName + "]";
		req.setAttribute("target", target);
		
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		try {
		if(nodeController.isWorking()) {
			errorMessage = "Failed. Node [" + nodeName + "] is already booted";
		} else {

			String configFileType = req.getParameter("configFileType");
			boolean xml = true;
			if(configFileType.equals("ser")) xml = false;

			String bootMode = req.getParameter("bootMode");
			boolean dynamic = true;
			if (bootMode == null)
				dynamic = false;

			Vector bootedEngineList = nodeController.boot(dynamic, xml);
			if(bootedEngineList == null) {
				errorMessage = "Failed";
			}
		}
		} catch (Exception e) {
			// The controller is disconnected before an exception is passed on, and again after
			// normal completion.
			nodeController.disconnect();
			throw e;
		}
		
		nodeController.disconnect();
		
		return errorMessage;
	}

	
	/**
	 * Stops a node, group, container or engine on a working node. A node is stopped with downall
	 * when downAll is true in any case, which counts as success only with a non-empty result list,
	 * or with down otherwise. A group, container or engine must currently be running; otherwise
	 * the message names it and nothing is stopped.
	 */
	private String down(String nodeName, HttpServletRequest req) throws Exception {
		String errorMessage = null;
		
		String targetType = req.getParameter("targetType");
		String targetObject = req.getParameter("targetObject");
			
		String target = targetType+"["+targetObject+"]";
		String allDown = req.getParameter("downAll");
        
        req.setAttribute("target", target);

		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);
		try {
		if(!nodeController.isWorking()) {
			errorMessage = "Failed. Node ["+nodeName+"] is not booted";
		} else {
			boolean result = true;

		  	if(targetType.equals("node")) {

                if(allDown != null && allDown.equalsIgnoreCase("true")) {
                     Vector resultList = nodeController.downall();
                     result = resultList != null && resultList.size() > 0;
                }
                else {
                    result = nodeController.down();
                }
			}
			else if(targetType.equals("group")) {
				Vector groupList = nodeController.getGroupList();
                if(!groupList.contains(targetObject)) {
					errorMessage = "Failed. Group ["+targetObject+"] has no started engine";
				} else {
					result = nodeController.downEngineGroup(targetObject);
				}
			} else if(targetType.equals("container")) {
                // Container names are gathered from every group, as in startEngine.
                Vector groupList = nodeController.getGroupList();
                Vector containerAllList = new Vector();

                Enumeration enumeration =  groupList.elements();
                while(enumeration.hasMoreElements()) {
                    String groupName = (String)enumeration.nextElement();
                    Vector containerList = nodeController.getContainerList(groupName);
                    Enumeration containerEnum = containerList.elements();
                    while(containerEnum.hasMoreElements()) {
                        String containerName = (String)containerEnum.nextElement();
                        containerAllList.addElement(containerName);
                    }
                }

				if(!containerAllList.contains(targetObject)) {
					errorMessage = "Failed. Container ["+targetObject+"] is not started";
				} else {
					result = nodeController.downContainer(targetObject);
				}
			} else if(targetType.equals("engine")) {
				Vector engineList = nodeController.getAllEngineList();
				if(!engineList.contains(targetObject)) {
					errorMessage = "Failed. Engine ["+targetObject+"] is not started";
		  		} else {
					result = nodeController.downEngine(targetObject);
				}
			}

    		if(!result) {
				errorMessage = "Failed";
			}
		}
		
		} finally {
			nodeController.disconnect();
		}

		return errorMessage;
	}


	/**
	 * Throws an Exception whose message starts with the field label when value is not an int, for
	 * example Log Buffer Size field is not valid number format followed by the parser's text. Null
	 * also fails, since parseInt rejects it. Callers either turn it into their own message or let
	 * its text reach the error page.
	 */
	private void checkIntegerValidity(String value, String name)
			throws Exception {
		try {
			Integer.parseInt(value);
		} catch (Exception ex) {
			throw new Exception(name
					+ " field is not valid number format :" + ex.getMessage());
		}
	}


	/**
	 * The same check for long values such as resolutions and pool periods.
	 */
	private void checkLongValidity(String value, String name) throws Exception {
		try {
			Long.parseLong(value);
		} catch (Exception ex) {
			throw new Exception(name
					+ " field is not valid number format :" + ex.getMessage());
		}
	}


	/**
	 * Reads CONFIG_DIR, then the local host name, then JEUSMain.xml, joined by the platform
	 * separator; with localhost n1 on a slash-separated platform this is
	 * CONFIG_DIR/n1/JEUSMain.xml. Nothing is cached here: each call asks confManager to load the
	 * file again.
	 */
	private JeusSystemConfig loadJeusSystemConfig() throws Exception {
		String configFilePath = CONFIG_DIR + fs + localhost + fs
				+ "JEUSMain.xml";
		File configFile = new File(configFilePath);

		// Validation is switched off before every load, not only in init.
		WIOParameters.XML_VALIDATION = false;
		JeusSystemConfig systemConfig = (JeusSystemConfig) confManager
				.load(configFile);

		return systemConfig;
	}


	/**
	 * Writes the whole configuration back to the same path loadJeusSystemConfig reads, so every
	 * edit, whatever node it names, ends up in the local host's file.
	 */
	private void saveJeusSystemConfig(JeusSystemConfig systemConfig)
			throws Exception {
		String configFilePath = CONFIG_DIR + fs + localhost + fs
				+ "JEUSMain.xml";
		File configFile = new File(configFilePath);

		confManager.save(configFile, systemConfig);
	}


	/**
	 * Maps each container of the node to its engines, passing the node name as the group name to
	 * getContainerList. Returns null when the controller is not working; a failure part way keeps
	 * the entries collected so far and is only printed.
	 */
	private Hashtable getEngineListPerGroup(String nodeName) throws Exception {
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		Hashtable engineList = null;

		if (nodeController.isWorking()) {
			engineList = new Hashtable();
			try {
				Vector engineContainers = nodeController.getContainerList(nodeName);
				for (int i = 0; i < engineContainers.size(); i++) {
					String containerName = (String) engineContainers.get(i);
					Vector engines = nodeController.getEngineList(containerName);
					engineList.put(containerName, engines);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		nodeController.disconnect();

		return engineList;
	}

	
	/**
	 * Same mapping for the containers of groupName; here a failure is not caught and leaves the
	 * method.
	 */
	private Hashtable getEngineListPerEngineContainer(String nodeName, String groupName)
		throws Exception {
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		Hashtable engineList = null;

		if (nodeController.isWorking()) {
			engineList = new Hashtable();
			Vector engineContainers = nodeController.getContainerList(groupName);
			for (int i = 0; i < engineContainers.size(); i++) {
				String containerName = (String) engineContainers.get(i);
				Vector engines = nodeController.getEngineList(containerName);
				engineList.put(containerName, engines);
			}
		}

		nodeController.disconnect();
		return engineList;
	}


	/**
	 * Maps each group the node reports to its container names. Returns null when the node is not
	 * working; a failure part way keeps the groups read so far.
	 */
	private Hashtable getEngineContainerListPerGroup(String nodeName)
			throws Exception {
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		Hashtable engineContainerList = null;

		if (nodeController.isWorking()) {
			engineContainerList = new Hashtable();
			try {
				Vector groups = nodeController.getGroupList();
				for (int i = 0; i < groups.size(); i++) {
					String groupName = (String) groups.get(i);

					Vector engineContainers = nodeController.getContainerList(groupName);
					engineContainerList.put(groupName, engineContainers);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		nodeController.disconnect();
		return engineContainerList;
	}


	private Vector getAllEngineContainerList(String nodeName) throws Exception
	{
		// Unlike the other lookups, this one does not test isWorking before asking for groups.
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
		// Reads engine names from the configuration file, not from running nodes, and returns node
		// name to a sorted set of node_type_name strings, optionally limited to one type.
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
		// Returns the configured container keys of one node, each mapped to itself; an unknown
		// node gives an empty table.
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
		// Loads the configuration file and collects every node name and every backup node name
		// into one table.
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

            // getBackupConfigTable is expected to return a table, possibly empty, for every
            // configured node.
            Hashtable backupTable = systemConfig.getBackupConfigTable(nodeName);
            for(Enumeration enumeration=backupTable.keys(); enumeration.hasMoreElements(); ) {
	            String backupNodeName = (String)enumeration.nextElement();
                groupTable.put(backupNodeName, backupNodeName);            
            }
        }
		return groupTable;
	}


	/**
	 * Like getAllGroupList but for one node: the node name is put in even when the node is not
	 * configured, followed by its backup node names.
	 */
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
        // Collects running engine names from every node that the local controller lists. The node
        // list is read over one connection to the local host, which is closed before each node is
        // contacted in turn.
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


	/**
	 * Running engine names of one node, or null when its controller is not working; the connection
	 * is closed before returning.
	 */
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



	/**
	 * Names of the nodes known to the local host's controller; getNodeWithStatusTable treats this
	 * list as the set of running nodes.
	 */
	private Vector getNodeList() throws Exception
	{
	    NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(localhost);

		Vector nodeList = nodeController.getNodeList();
		nodeController.disconnect();
        return nodeList;
    }


	/**
	 * Builds a table of node name to status text for every node in the stored configuration, and
	 * stores the node count per status as request attributes for the monitor page.
	 */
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
            // Status 2, 3 and 5 count as warning, fatal and unknown, 0 as not running, and any
            // other value, such as 1, as running.
            if (nodeStatus == 2)   warningNumNode++;
            else if (nodeStatus == 3)     fatalNumNode++;
            else if (nodeStatus == 5) {unknownNumNode++;}
            else if (nodeStatus == 0) { notRunningNumNode++;}
            else runningNumNode++;
        }
        if (nodeStatusTable != null) {
            // totalNumNode is the size of the table, so it counts distinct configured node names,
            // stopped nodes included.
            req.setAttribute("totalNumNode", String.valueOf(nodeStatusTable.size()));
            req.setAttribute("runningNumNode", String.valueOf(runningNumNode));
            req.setAttribute("warningNumNode", String.valueOf(warningNumNode));
            req.setAttribute("fatalNumNode", String.valueOf(fatalNumNode));
            req.setAttribute("notRunningNumNode", String.valueOf(notRunningNumNode));
            req.setAttribute("unknownNumNode", String.valueOf(unknownNumNode));
        }
		return nodeStatusTable;
	}



	    /**
	     * Folds the table from getEngineContainerWithStatusTable into one number for the node; an
	     * exception while collecting it passes to the caller, which then reports the node as
	     * unknown.
	     */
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


    /**
     * A new monitor is created for each container and queried once through the node given, which
     * for containers of other groups is not their own node.
     */
    private StatusMonitorValue getEngineContainerStatus(String nodeName, String ecName) throws Exception
    {
	    EngineContainerMonitor ecMonitor = new EngineContainerMonitor(nodeName, ecName,true);
        return ecMonitor.getMonitorStatus();
    }



	/**
	 * Returns group name to a table of container name to StatusMonitorValue for one node,
	 * combining the configured containers of the node with the live containers of every other
	 * group the node reports.
	 */
	private Hashtable getEngineContainerWithStatusTable(HttpServletRequest req, String nodeName) throws Exception
	{
		Hashtable engineContainerStatusTable = new Hashtable();

        Vector groupList = new Vector(); // of this node
        Vector myContainerList = new Vector(); 
   		// One controller connection serves the whole method and is closed both when it finishes
   		// and before an exception is passed on.
   		NodeControllerStub nodeController = new NodeControllerStub();
        nodeController.connectTo(nodeName);

        try {
        // If either list cannot be read, it stays empty. Every configured container then gets
        // status 0, and no other groups are added.
        try {
	       groupList = nodeController.getGroupList();
           myContainerList = nodeController.getContainerList(nodeName);
        } catch (Exception e)
        {
        }
        // The stored configuration is scanned for this node's engine-container entries; other
        // nodes in it are passed over.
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
        } catch (Exception e) {
            nodeController.disconnect();
            throw e;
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
