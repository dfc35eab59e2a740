package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.LogInfo;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.tool.util.KeyTable;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

/**
 * Handles the node page requests: loads node configuration, checks access,
 * updates settings and forwards to the result pages.
 */
public class NodeControlServlet extends HttpServlet {

    public static final String fs = System.getProperty("file.separator");

    JeusSystemConfig systemConfig = null;

    NodeConfig nodeConfig = null;

    private static boolean isPathSegment(String s) {
        return s == null || (s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.indexOf('?') < 0
                && s.indexOf('#') < 0 && s.indexOf(';') < 0 && s.indexOf('%') < 0
                && s.indexOf("..") < 0);
    }

    public void handleNode(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = req.getSession();
        NodeEngineTableFactory ntf = new NodeEngineTableFactory();

        String target = req.getParameter("target");
        String title = req.getParameter("title");
        String subtitle = req.getParameter("subtitle");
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

        String query = req.getQueryString();

        if (title.equals("Config")) {
            try {
                JeusSystemConfig systemConfig = loadJeusSystemConfig();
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
                    if (!Boolean.valueOf((String) session.getAttribute("isAdmin"))) {
                        if (subtitle.equals("engineContainer") &&
                                !(JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin.addcontainer")))) {
                            RequestDispatcher rd =
                                    getServletContext().getRequestDispatcher("/permissionError.jsp");
                            rd.forward(req, res);
                        }
                        if (subtitle.equals("cloneContainer") &&
                                !(JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin.clonecontainer")))) {
                            RequestDispatcher rd =
                                    getServletContext().getRequestDispatcher("/permissionError.jsp");
                            rd.forward(req, res);
                        }
                    }
                    if (nodeConfig != null && nodeConfig.engineContainers != null) {
                        KeyTable engineContainers = nodeConfig.engineContainers;
                        req.setAttribute("engineContainers", engineContainers);
                    }
                } else if (subtitle != null && subtitle.equals("jmxManager")) {
                    if (nodeConfig != null && (nodeConfig.getJMXConfig() != null)) {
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
                        if (!Boolean.valueOf((String) session.getAttribute("isAdmin"))) {
                            if (subtitle.equals("servlet")) {
                                allEngList = ntf.getEnableEngineList(4, false);
                                if (ntf.numOfEnalbleEngine(4, false) == 0) {
                                    RequestDispatcher rd =
                                            getServletContext().getRequestDispatcher("/DeployPermissionError.jsp");
                                    rd.forward(req, res);
                                }
                            } else {
                                allEngList = ntf.getEnableEngineList(2, false);
                                if (ntf.numOfEnalbleEngine(2, false) == 0) {
                                    RequestDispatcher rd =
                                            getServletContext().getRequestDispatcher("/DeployPermissionError.jsp");
                                    rd.forward(req, res);
                                }
                            }
                        } else {
                            allEngList = getAllEngineConfigList(subtitle);
                        }
                        req.setAttribute("allEngList", allEngList);

                        Enumeration enumeration = allEngList.keys();
                        String engineName = null;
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
                            }
                            req.setAttribute("nodeECMap", nodeECMap);
                        } else if (detailAction == null || !detailAction.equalsIgnoreCase("upload")) {
                            File earDir = new File(JeusProperties.JEUS_EAR_HOME);
                            Hashtable earList = new Hashtable();
                            File[] fs = earDir.listFiles();

                            if (fs != null) {
                                for (int k = 0; k < fs.length; k++) {
                                    if (fs[k].isFile()) {
                                        String fName = fs[k].getName();
                                        if (fName != null && fName.endsWith(".ear")) {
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
            String refresh = req.getParameter("refresh");

            if (refresh != null) {
                Cookie[] cookielist = req.getCookies();
                if (cookielist != null) {
                    for (int i = 0; i < cookielist.length; i++) {
                        if (cookielist[i].getName() != null && cookielist[i].getName().equals("interval")) {
                            String interval = (String) cookielist[i].getValue();
                            try {
                                Integer.parseInt(interval);
                                refresh = interval;
                            } catch (Exception ne) {
                            }
                        }
                    }
                }
            }
            if (refresh != null) {
                res.setHeader("Refresh", refresh);
            }

            try {
                NodeControllerStub nodeController = new NodeControllerStub();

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
                if (subtitle == null) {
                    jspPage = "/node/result.jsp";
                    JeusSystemConfig systemConfig = loadJeusSystemConfig();

                    if (command.equals("modify")) {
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

                    errorMessage = checkIfAccessAllowed(req, nodeName);
                    if (errorMessage != null) {
                        req.setAttribute("error", errorMessage);
                        jspPage = "/error/errorMessage.jsp";
                        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
                        rd.forward(req, res);
                        return;
                    }

                    String downStage = req.getParameter("downStage");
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
                    if (!Boolean.valueOf((String) session.getAttribute("isAdmin"))) {
                        if (!(JeusSecurityManager.authorize(new Resource(1, "admin", "jeusadmin.appendnode")))) {
                            RequestDispatcher rd =
                                    getServletContext().getRequestDispatcher("/permissionError.jsp");
                            rd.forward(req, res);
                        }
                    }
                }
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
                ex.printStackTrace();
            }
        }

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
}
