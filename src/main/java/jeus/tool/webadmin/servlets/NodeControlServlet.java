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

public class NodeControlServlet extends HttpServlet {
	public final static String fs = System.getProperty("file.separator");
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
    JeusSystemConfig systemConfig = null;
	NodeConfig nodeConfig = null;
	KeyTable nodeConfigTable = null;

	JeusSystemConfigConverter systemConv = new JeusSystemConfigConverter(); 
    ConfigFileManager confManager = new ConfigFileManager(systemConv);
    EngineDirectoryHandler directoryHandler = new EngineDirectoryHandler();
    WIOAdminDB repository = new WIOAdminDB();
    public static String localhost = null;

    /**
     * Initialize the servlet.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            localhost = JeusProperties.getLocalInetAddress().getHostName();
            int index = localhost.indexOf('.');
            if(index > 0) localhost = localhost.substring(0, index);
            WIOParameters.XML_VALIDATION = false;
            if(!ErrorMsgManager.inited)
                ErrorMsgManager.init();
        } catch (Exception ex) {
            throw new ServletException(ex.toString());
        }
    }

    public String loadSystemConfig(String nodeName) {
        String errorMessage = null;
        try {
            systemConfig = loadJeusSystemConfig();
        } catch (JeusException je) {
            String msg = ErrorMsgManager.getLocalizedString(je);
            if (msg == null || msg.trim().equals("")) {
                msg = (String) je.getParameter();
            }
            errorMessage = "can't load JeusSystemConfig 1: " + msg;
            return errorMessage;
        } catch(Exception ex) {
            String msg = ex.getMessage();
            if (msg == null) {
                msg = ex.toString();
            }
            errorMessage = "can't load JEUS System Configuration file 2: " + msg;
            ex.printStackTrace();
        }

        if (systemConfig == null) {
            errorMessage = "can't load JeusSystemConfig";
            return errorMessage;
        }
        try {
            nodeConfigTable = systemConfig.nodeConfigTable;
            if (nodeConfigTable != null) {
                nodeConfig = (NodeConfig)nodeConfigTable.get(nodeName);
            }
            else {
                errorMessage = "node config table is null";
                return errorMessage;
            }
        } catch(Exception ex) {
            String msg = ex.getMessage();
            if (msg == null) {
                msg = ex.toString();
            }
            errorMessage = "can't load JEUS System Configuration file 3: " + msg;
            ex.printStackTrace();
        }
        return errorMessage;
    }
	
    public String loadSystemConfig() { // when node is null cases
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
    public String handleActiveManagement(
            HttpServletRequest req, HttpServletResponse res) throws Exception {
        String errorMessage = null;

        String command = req.getParameter("command");
        String nodeName = req.getParameter("node");

        String SMTPAddr = req.getParameter("SMTPAddr");
        String FromAddr = req.getParameter("FromAddr");
        String ToAddr   = req.getParameter("ToAddr");
        String CCAddr	= req.getParameter("CCAddr");
        String BCCAddr	= req.getParameter("BCCAddr");

        String useEmail = req.getParameter("useEmail");

        EmailDescriptor emailConfig = null;

		errorMessage = loadSystemConfig(nodeName);
        if (errorMessage != null) {
            return errorMessage;
        }
      
        emailConfig = nodeConfig.getEmailConfig();
        if(command == null){
            errorMessage = "command is null";
            return errorMessage;
        }
        if (command.equals(MODIFY_CMD)) {
            if (useEmail != null && useEmail.equals("true")) {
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
                emailConfig.setSMTPHostAddress(SMTPAddr);
                emailConfig.setFromEmailAddress(FromAddr);
                emailConfig.setToRecipients(ToAddr);
                emailConfig.setCcRecipients(CCAddr);
                emailConfig.setBccRecipients(BCCAddr);
            } else {
                emailConfig = null;
            }
            nodeConfig.setEmailConfig(emailConfig);
        }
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
    public String handleJMXManager(
            HttpServletRequest req, HttpServletResponse res) throws Exception {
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
        if (nodeConfig == null) {
            errorMessage = "nodeConfig is null for " + nodeName;
            return errorMessage;
        }
        if(nodeConfig.getJMXConfig() == null) {
            JMXManagerDescriptor jmxDesc = new JMXManagerDescriptor();
            jmxDesc.setMletFileURLs(mletFileURLs);
            jmxDesc.setStartupMethods(startupMethods);
            jmxDesc.setStartupParameters(startupParameters);
            jmxDesc.setShutdownMethods(shutdownMethods);
            jmxDesc.setShutdownParameters(shutdownParameters);
            nodeConfig.setJMXConfig(jmxDesc);
        }
        mletFileURLs = nodeConfig.getJMXConfig().getMletFileURLs();
        startupMethods = nodeConfig.getJMXConfig().getStartupMethods();
        startupParameters = nodeConfig.getJMXConfig().getStartupParameters();
        shutdownMethods = nodeConfig.getJMXConfig().getShutdownMethods();
        shutdownParameters = nodeConfig.getJMXConfig().getShutdownParameters();
        if(mletFileURLs == null) {
            mletFileURLs = new Vector();
        }
        if(startupMethods == null) {
            startupMethods = new Vector();
        }
        if(startupParameters == null) {
            startupParameters = new Vector();
        }
        if(shutdownMethods == null) {
            shutdownMethods = new Vector();
        }
        if(shutdownParameters == null) {
            shutdownParameters = new Vector();
        }
        if(command.equals(ADD_CMD)) {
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
                    mletFileURLs.addElement(strMletFileURLs);
                    startupMethods.addElement(strStartupMethods);
                    startupParameters.addElement(strStartupParameters);
                    shutdownMethods.addElement(strShutdownMethods);
                    shutdownParameters.addElement(strShutdownParameters);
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
            boolean snmpSecurity;
            try {
            	snmpSecurity = Boolean.valueOf(snmpAdaptorSecurity);
            } catch (Exception se) {
                snmpSecurity = nodeConfig.getJMXConfig().getSNMPSecurity();
            }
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
            if(jmxManager == null) {
                errorMessage = "Command[modify jmxManager" + "(" + jmxManager + ")] is failed. " + "jmxManager does not exist.";
            }
            if (jmxType != null && !jmxType.equals(null)) {
                if (jmxType.equals("url")) {
                	String index = req.getParameter("row");
                	String newValue = req.getParameter("mletfile-URLS");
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

}
