package jeus.tool.webadmin.servlets;

import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import jeus.descriptor.jeusserver.BackupSessionRouterDescriptor;
import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.descriptor.jeusserver.SessionRouterDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.admin.config.SessionServerConfig;
import jeus.tool.util.KeyTable;

public class NodeControlServlet extends HttpServlet {
	JeusSystemConfig systemConfig = null;
	NodeConfig nodeConfig = null;

	public static String localhost = null;

	public String handleSessionManager(HttpServletRequest req, HttpServletResponse res) throws Exception {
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
			int resVal;
			try {
				resVal = Integer.parseInt(resolution);
			} catch (Exception eNum) {
				resVal = nodeConfig.getSsDesc().getResolution();
			}
			nodeConfig.getSsDesc().setResolution(resVal);

		} else if (command.equals("modify")) {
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

	public String handleSessionRouter(HttpServletRequest req, HttpServletResponse res) throws Exception {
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

	public String checkIfAccessAllowed(HttpServletRequest req, String accessnode) {
		String errorMessage = null;
		if (accessnode == null || accessnode.equals(localhost))
			return null;

		HttpSession sessionID = req.getSession();
		String accessOk = (String) sessionID.getAttribute((new StringBuffer()).append("accessnode:").append(accessnode)
				.toString());
		String loginName = (String) sessionID.getAttribute("logingName");
		String password = (String) sessionID.getAttribute("password");

		if (accessOk != null)
			return null;

		try {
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
}
