package jeus.tool.webadmin.servlets;

import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.LogInfo;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.common.EngineDirectoryHandler;
import jeus.tool.util.KeyTable;

public class NodeControlServlet extends HttpServlet {

	JeusSystemConfig systemConfig = null;
	NodeConfig nodeConfig = null;

	JeusSystemConfigConverter systemConv = new JeusSystemConfigConverter();

	EngineDirectoryHandler directoryHandler = new EngineDirectoryHandler();

	public String handleEngineContainer(HttpServletRequest req, HttpServletResponse res) throws Exception {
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

		KeyTable engineContainerList = nodeConfig.engineContainers;
		int i;

		if (command.equals("add")) {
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

	public String handleEngine(HttpServletRequest req, HttpServletResponse res)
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
		EngineContainerConfig	engineContainer = (EngineContainerConfig) containerList.get(containerName);

		if (engineContainer == null) {
			errorMessage = " engineContainer : " + containerName + " doesn't exist";
			return errorMessage;
		}

		Vector engineList = engineContainer.getEngineCommands();

		int i = -1;

		if (command.equals("add")) {	// add engine
			String type = req.getParameter("type");
			String name = req.getParameter("name");

			if (name.equals("")) {
				errorMessage = "Command [add engine] is failed : name field must be set";
				return errorMessage;
			}

			EngineCommandConfig engineCommand = null;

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

				String startupMode = req.getParameter("startupMode");
				if (startupMode.equals("xml"))
					engineCommand.setStartupMode("xml");
				else
					engineCommand.setStartupMode("ser");

				String deployMode = req.getParameter("deployMode");
				if (deployMode.equals("xml") && type.equals("ejb"))
					engineCommand.setDeployMode("xml");
				else
					engineCommand.setDeployMode("ser");

				engineList.addElement(engineCommand);
			}
		} else if (command.equals("delete")) {	// delete engine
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

		if (errorMessage == null)
			saveJeusSystemConfig(this.systemConfig);

		XMLTree systemTree = systemConv.constructXMLTree(systemConfig);
		if (directoryHandler.isThereNoDirectoryEngine(systemTree))
			directoryHandler.handleEngineConfigDirectory(systemTree);

		return errorMessage;
	}

	public String handleURLSource(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String errorMessage = null;

		String command		= req.getParameter("command");
		String nodeName		= req.getParameter("node");

		String row = req.getParameter("row");

		String urlsource		= req.getParameter("urlsource");
		String exportName	= req.getParameter("exportName");
		String urlName		= req.getParameter("urlName");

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

		if (urlSources == null)
			urlSources = new Vector();

		int i = 0;

		if (command.equals("add")) {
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
}
