package jeus.tool.webadmin.servlets;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.NodeConfig;

public class NodeControlServlet extends HttpServlet {
	JeusSystemConfig systemConfig = null;
	NodeConfig nodeConfig = null;

	// modify session router configuration
	public String handleSessionRouterConfig(HttpServletRequest request,
			HttpServletResponse response) {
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
}
