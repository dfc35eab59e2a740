/*
 * Admin servlet that edits a web container's stored configuration and drives its running engine,
 * choosing the JSP to forward to from the target, title and subtitle request parameters. doGet
 * serves configuration and monitoring pages and applies form edits through the handle methods.
 * Those methods load the container descriptor with loadWebContainerConfig, change it from request
 * parameters and write it back with saveWebContainerConfig. They return null on success or an
 * error text, which doGet turns into an error page with a link back. doPost sends live changes and
 * commands to a WEBMonitor for the chosen node and engine, or saves the monitor's current
 * configuration. Both entry points first record the request's node in a per-thread field that load
 * and save read, and remote nodes must pass checkIfAccessAllowed, whose success is cached in the
 * HTTP session.
 */
package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.security.JeusSecurityManager;
import jeus.servlet.common.ContextGroupInfo;
import jeus.servlet.common.ServletInfo;
import jeus.servlet.common.WebContainerAdminConstants;
import jeus.servlet.common.WebContainerInfo;
import jeus.servlet.common.WebStaticInfo;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContainerMonitorDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DBConnectionPoolDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.DistributedSessionDescriptor;
import jeus.servlet.deployment.descriptor.EmailNotifyDescriptor;
import jeus.servlet.deployment.descriptor.LoggerDescriptor;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.ThreadStateNotifyDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.admin.WEBMonitor;
import jeus.tool.admin.config.MethodParameter;
import jeus.tool.common.StatusMonitorValue;
import jeus.tool.common.xml.WebContainerConfigConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

/**
 * localhost is assigned only in init and currentNode holds a separate value per thread, so request
 * handling keeps its working state in locals and in the request itself.
 */
public class WEBEngineControlServlet extends HttpServlet implements WebContainerAdminConstants {
	/**
	 * Values of the title parameter that doGet branches on; a title matching none of them skips
	 * every branch and only forwards to the computed JSP path.
	 */
	public static final String CONFIG = "Config", MONITOR = "Monitor", CONTROL = "Control",
			CG_CONFIG_MODIFY = "cg_config_modify";

	/**
	 * Short host name of this machine, set once in init; checkIfAccessAllowed treats a node equal
	 * to it as local and skips authentication for it.
	 */
	private String localhost = null;
	private String nodeNm = null;
	/**
	 * Node named by the request the current thread is handling. doGet and doPost set it on entry,
	 * and loadWebContainerConfig and saveWebContainerConfig read it to choose the node in the
	 * admin repository, so neither may run on a thread before it has been set for the current
	 * request.
	 */
	private final ThreadLocal<String> currentNode = new ThreadLocal<String>();

	/**
	 * Resolves the host name once and prepares shared settings before any request arrives; a
	 * failure in the first block stops the servlet from starting with a ServletException that
	 * carries only the exception's toString text.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		try {
			localhost = JeusProperties.getLocalInetAddress().getHostName();

			// Keeps only the part before the first dot, so host1.dept.local becomes host1; a name
			// with no dot, or one starting with a dot (index 0), is kept whole.
			int index = localhost.indexOf('.');
			if (index > 0)
				localhost = localhost.substring(0, index);

			// Sets a static switch on WIOParameters to false before any configuration is read;
			// being static, it holds for every user of that class in the same class loader, not
			// only this servlet.
			WIOParameters.XML_VALIDATION = false;

			// ErrorMsgManager is initialised only when not yet done; the handlers rely on
			// getLocalizedString from it to turn JeusException and DescriptorException into
			// messages.
			if (!ErrorMsgManager.inited)
				ErrorMsgManager.init();
		} catch (Exception ex) {
			throw new ServletException(ex.toString());
		}

		try {
			if (!ErrorMsgManager.inited)
				ErrorMsgManager.init();
		} catch (Exception e) {
		}
	}

	/**
	 * Pairs the i-th method with the i-th parameter into MethodParameter entries appended to list,
	 * for the startup and shutdown tables shown by doGet. If either input is empty nothing is
	 * added. Surplus parameters are ignored, while a surplus method throws after the earlier pairs
	 * were already appended: methods [a, b] with parameters [x] adds (a, x) and then fails on b.
	 */
	private void setSVector(Vector methods, Vector parameters, Vector list) throws Exception {
		if (methods.isEmpty() || parameters.isEmpty())
			return;

		Enumeration enumeration = methods.elements();
		Enumeration parameterEnum = parameters.elements();

		while (enumeration.hasMoreElements()) {
			if (!parameterEnum.hasMoreElements())
				throw new Exception("Startup/Shutdown Class has improper values");

			// Both Vectors must hold only Strings; any other element type makes these casts throw
			// ClassCastException.
			String method = (String) enumeration.nextElement();
			String parameter = (String) parameterEnum.nextElement();

			MethodParameter mp = new MethodParameter(method, parameter);
			list.addElement(mp);
		}
	}

	/**
	 * Applies the session form of the Control page to the stored container configuration. Returns
	 * null on success, after putting a result message in the request, or an error text that doGet
	 * shows on its error page. Every validation failure returns before the configuration is
	 * loaded, so nothing is changed.
	 */
	private String handleSessionInfo(HttpServletRequest req, HttpServletResponse res, String engineName) throws Exception {
		String errorMessage = null;

		String command = req.getParameter("command");
		WebContainerDescriptor webContainer = null;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		// Each flag becomes exactly "true" only for the literal value true; an absent, empty or
		// differently cased value such as TRUE becomes "false".
		String useDistributedSession = req.getParameter("useDistributedSession");

		if (useDistributedSession != null && useDistributedSession.equals("true")) {
			useDistributedSession = "true";
		} else {
			useDistributedSession = "false";
		}

		String useSessionRouting = req.getParameter("useSessionRouting");

		if (useSessionRouting != null && useSessionRouting.equals("true")) {
			useSessionRouting = "true";
		} else {
			useSessionRouting = "false";
		}

		String shared = req.getParameter("shared");

		if (shared != null && shared.equals("true")) {
			shared = "true";
		} else {
			shared = "false";
		}

		DistributedSessionDescriptor dstDesc = null;
		String serverName = req.getParameter("serverName");
		String maxCapacity = req.getParameter("maxCapacity");
		String timeOut = req.getParameter("timeOut");
		String backupServer = req.getParameter("backupServer");
		String initCapacity = req.getParameter("initCapacity");
		String incrementRate = req.getParameter("incrementRate");

		// Server name, max capacity and timeout are required only when distributed sessions are
		// switched on; when they are off these values are not used, because the descriptor is
		// removed below.
		if (useDistributedSession.equals("true")) {
			if (serverName == null || serverName.equals("")) {
				errorMessage = "Server Name must be set";

				return errorMessage;
			}

			if (maxCapacity == null || maxCapacity.equals("")) {
				errorMessage = "Max Capacity must be set";

				return errorMessage;
			}

			// Only parse and sign are checked: maxCapacity 0 passes, -1 is rejected and ten gives
			// the Integer type message. The original string, not the parsed int, is what gets
			// stored.
			int maxCapacityInt = -1;

			try {
				maxCapacityInt = Integer.parseInt(maxCapacity);
			} catch (NumberFormatException nfe) {
				errorMessage = "Max Capacity must be Integer type";

				return errorMessage;
			}

			if (maxCapacityInt < 0) {
				errorMessage = "Max Capacity must be positive integer";

				return errorMessage;
			}

			if (timeOut == null || timeOut.equals("")) {
				errorMessage = "TimeOut must be set";

				return errorMessage;
			}

			// The timeout is parsed as a long only to validate it, so values beyond the int range
			// such as 5000000000 are accepted; the string itself is what gets stored.
			try {
				Long.parseLong(timeOut);
			} catch (NumberFormatException nfe) {
				errorMessage = "Timeout must be Long type";

				return errorMessage;
			}
		}

		try {
			webContainer = loadWebContainerConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		try {
			// An existing distributed session descriptor is reused, so its other settings stay,
			// but a new SessionServerDescriptor is built on every submit and receives only the
			// values sent in this request; blank backup server, init capacity or increment rate
			// are simply not set on it.
			if (useDistributedSession.equals("true")) {
				dstDesc = webContainer.getDistributedSessionDescriptor();

				if (dstDesc == null) {
					dstDesc = new DistributedSessionDescriptor();

					webContainer.setDistributedSessionDescriptor(dstDesc);
				}

				dstDesc.setSessionRouting(useSessionRouting);
				dstDesc.setSharedSession(shared);

				SessionServerDescriptor ssDesc = new SessionServerDescriptor();

				ssDesc.setServerName(serverName);

				if (backupServer != null && !backupServer.trim().equals(""))
					ssDesc.setBackupServerName(backupServer);

				if (initCapacity != null && !initCapacity.trim().equals(""))
					ssDesc.setInitCapacity(initCapacity);

				if (incrementRate != null && !incrementRate.trim().equals(""))
					ssDesc.setIncrementRate(incrementRate);

				ssDesc.setMaxCapacity(maxCapacity);
				ssDesc.setTimeoutMilliSec(timeOut);

				dstDesc.setSessionServerDescriptor(ssDesc);
				webContainer.setDistributedSessionDescriptor(dstDesc);
			} else {
				// Turning distributed sessions off drops the whole descriptor, including routing,
				// sharing and session server settings.
				webContainer.setDistributedSessionDescriptor(null);
			}
		} catch (JeusException ee) {
			errorMessage = ErrorMsgManager.getLocalizedString(ee);

			return errorMessage;
		} catch (Exception ex2) {
			errorMessage = ex2.getMessage();

			return errorMessage;
		}

		// Saving happens only after every change succeeded; each earlier failure returns first, so
		// the stored configuration is left as it was.
		try {
			saveWebContainerConfig(engineName, webContainer);
			req.setAttribute("result", "Command[modify web container config :" + command + "] is successful!");
		} catch (Exception ex) {
			errorMessage = "Can't save Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		return errorMessage;
	}

	/**
	 * Adds, modifies or deletes a DB connection pool in the stored configuration, chosen by the
	 * command parameter. add needs pool ID, type, URL and driver class; delete needs only the pool
	 * ID; modify is not pre-checked and edits the pool found under poolID. Any other command value
	 * still reloads and resaves the configuration unchanged. Returns null on success or an error
	 * text.
	 */
	private String handleCPW(HttpServletRequest req, HttpServletResponse res, String engineName) throws Exception {
		String errorMessage = null;

		String command = req.getParameter("command");
		WebContainerDescriptor webContainer = null;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		String poolID = req.getParameter("poolID");
		String poolType = req.getParameter("poolType");
		String connectionURL = req.getParameter("connectionURL");
		String poolingRule = req.getParameter("poolingRule");
		String driverClassName = req.getParameter("driverClassName");
		String connectionArgs = req.getParameter("connectionArgs");
		String initCapacity = req.getParameter("initCapacity");
		String maxCapacity = req.getParameter("maxCapacity");
		String incrementRate = req.getParameter("incrementRate");
		String maxIdleTime = req.getParameter("maxIdleTime");
		String maxAliveTimeWhenRequest = req.getParameter("maxAliveTimeWhenRequest");
		String ports = req.getParameter("threadPoolPorts");
		String dynamicIncrement = req.getParameter("dynamicIncrement");

		// Checkbox-style flags: exactly "true" stays, anything else, including an absent
		// parameter, becomes "false".
		if (dynamicIncrement != null && dynamicIncrement.equals("true")) {
			dynamicIncrement = "true";
		} else {
			dynamicIncrement = "false";
		}

		String connectionTimeOut = req.getParameter("connectionTimeOut");
		String closeLongActiveConnection = req.getParameter("closeLongActiveConnection");

		if (closeLongActiveConnection != null && closeLongActiveConnection.equals("true")) {
			closeLongActiveConnection = "true";
		} else {
			closeLongActiveConnection = "false";
		}

		String maxActiveTime = req.getParameter("maxActiveTime");
		String loginDelay = req.getParameter("loginDelay");
		String closeDelay = req.getParameter("closeDelay");
		String maxUseCount = req.getParameter("maxUseCount");
		String forcedClose = req.getParameter("forcedClose");

		if (forcedClose != null && forcedClose.equals("true")) {
			forcedClose = "true";
		} else {
			forcedClose = "false";
		}

		String dbaConnectionURL = req.getParameter("dbaConnectionURL");
		String dbaConnectionArgs = req.getParameter("dbaConnectionArgs");

		if (command.equals("add")) {
			if (poolID == null || poolID.equals("")) {
				errorMessage = "Pool ID must be set";

				return errorMessage;
			}

			if (poolType == null || poolType.equals("")) {
				errorMessage = "Pool Type must be set";

				return errorMessage;
			}

			if (connectionURL == null || connectionURL.equals("")) {
				errorMessage = "Connection URL must be set";

				return errorMessage;
			}

			if (driverClassName == null || driverClassName.equals("")) {
				errorMessage = "Driver Class Name must be set";

				return errorMessage;
			}
		}

		// delete without a pool ID fails before the configuration is loaded.
		if (command.equals("delete") && (poolID == null || poolID.equals(""))) {
			errorMessage = "Pool ID must be set";

			return errorMessage;
		}

		try {
			webContainer = loadWebContainerConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		// Only add calls addDBConnectionPoolDescriptor, and only after every setter has succeeded;
		// modify does not register the descriptor again after changing it.
		if (command.equals("add") || command.equals("modify")) {
			DBConnectionPoolDescriptor desc;

			if (command.equals("add")) {
				desc = new DBConnectionPoolDescriptor();
			} else {
				desc = webContainer.getDBConnectionPoolDescriptor(poolID);
			}

			try {
				// Settings shared by both pool types are written on every add or modify, so
				// parameters left out of the request reach these setters as null.
				desc.setConnectionPoolId(poolID);
				desc.setPoolType(poolType);
				desc.setConnectionUrl(connectionURL);
				desc.setDriverClassName(driverClassName);
				desc.setConnectionArguments(connectionArgs);

				desc.setDynamicIncrement(dynamicIncrement);
				desc.setMaxUseCount(maxUseCount);
				desc.setConnectionTimeOut(connectionTimeOut);
				desc.setCloseLongActiveConnection(closeLongActiveConnection);
				desc.setMaxActiveTime(maxActiveTime);
				desc.setLoginDelay(loginDelay);
				desc.setCloseDelay(closeDelay);


				if (poolType.equals("non-shared"))
					;

				// Capacity, idle time, pooling rule, forced close and DBA connection settings are
				// written only when the type is exactly "shared"; for any other type these setters
				// are not called.
				if (poolType.equals("shared")) {
					desc.setInitCapacity(initCapacity);
					desc.setMaxCapacity(maxCapacity);
					desc.setIncrementRate(incrementRate);
					desc.setMaxIdleTime(maxIdleTime);
					desc.setPoolingRule(poolingRule);
					desc.setForcedClose(forcedClose);
					desc.setDBAConnectionUrl(dbaConnectionURL);
					desc.setDBAConnectionArguments(dbaConnectionArgs);
				}

				if (command.equals("add")) {
					webContainer.addDBConnectionPoolDescriptor(poolID, desc);
				}
			} catch (JeusException ee) {
				errorMessage = ErrorMsgManager.getLocalizedString(ee);

				return errorMessage;
			} catch (Exception e) {
				errorMessage = "Can't add Context Group : " + e.toString();

				return errorMessage;
			}
		} else if (command.equals("delete")) {
			// Deletion removes the poolID key from the table the container returns; an ID that is
			// not present removes nothing and the save still runs.
			Hashtable dbConnDescs = webContainer.getDBConnectionPoolDescriptor();


			dbConnDescs.remove(poolID);
		}

		try {
			saveWebContainerConfig(engineName, webContainer);
			req.setAttribute("result", "Command[modify web container config :" + command + "] is successful!");
		} catch (Exception ex) {
			ex.printStackTrace();
			errorMessage = "Can't save Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		return errorMessage;
	}

	/**
	 * Adds or deletes a context group in the stored configuration for the Control page. add
	 * requires a group name and document base and gives the new group one default connection;
	 * delete requires context_group. Other command values pass through to a save with no change.
	 * Returns null on success or an error text.
	 */
	private String handleContextGroup(HttpServletRequest req, HttpServletResponse res, String engineName) throws Exception {
		String errorMessage = null;
		String command = req.getParameter("command");
		WebContainerDescriptor webContainer = null;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		String groupName = req.getParameter("groupName");
		String context_group = req.getParameter("context_group");

		String groupDocBase = req.getParameter("groupDocBase");
		String errToBrowser = req.getParameter("errToBrowser");
		String sharedSession = req.getParameter("sharedSession");
		String persistentSession = req.getParameter("persistentSession");
		String sessionTO = req.getParameter("sessionTO");
		String defaultReqEncoding = req.getParameter("defaultReqEncoding");
		String defaultResEncoding = req.getParameter("defaultResEncoding");
		String forcedReqEncoding = req.getParameter("forcedReqEncoding");
		String forcedResEncoding = req.getParameter("forcedResEncoding");
		String strictPostDataEncoding = req.getParameter("strictPostDataEncoding");
		String servletHome = req.getParameter("servletHome");

		if (command.equals("add")) {
			if (groupName == null || groupName.equals("")) {
				errorMessage = "Group Name must be set";

				return errorMessage;
			}

			if (groupDocBase == null || groupDocBase.equals("")) {
				errorMessage = "Group Doc Base must be set";

				return errorMessage;
			}
		}

		if (command.equals("delete") && (context_group == null || context_group.equals(""))) {
			errorMessage = "Group Name must be set";

			return errorMessage;
		}

		try {
			webContainer = loadWebContainerConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		if (command.equals("add")) {
			ContextGroupDescriptor desc = new ContextGroupDescriptor();

			try {
				desc.setGroupName(groupName);
				desc.setGroupDocBase(groupDocBase);
				desc.setServletHome(servletHome);
				desc.setDefaultRequestEncoding(defaultReqEncoding);
				desc.setDefaultResponseEncoding(defaultResEncoding);
				desc.setForcedRequestEncoding(forcedReqEncoding);
				desc.setForcedResponseEncoding(forcedResEncoding);
				desc.setSessionTimeout(sessionTO);
				desc.setSharedSession(sharedSession);
				desc.setPersistentSession(persistentSession);
				desc.setPrintErrorToBrowser(errToBrowser);

				// Every new group starts with one connection: listener id http1 of type
				// HttpListener on port 8088, a thread pool with a minimum of 25 threads and an
				// output buffer size of 8192. These values are fixed here, not taken from the
				// request.
				ConnectionDescriptor conDesc = new ConnectionDescriptor();
				conDesc.setListenerId("http1");
				conDesc.setListenerType("HttpListener");
				conDesc.setPort("8088");

				ThreadPoolDescriptor threadDesc = new ThreadPoolDescriptor();
				threadDesc.setMinThreadNum("25");
				conDesc.setThreadPoolDescriptor(threadDesc);

				conDesc.setOutputBufferSize("8192");

				// The connection is attached to the group before the group is added to the
				// container, so the group is already complete when registered.
				desc.addConnectionDescriptor("http1", conDesc);
				webContainer.addContextGroupDescriptor(groupName, desc);
			} catch (JeusException ee) {
				errorMessage = ErrorMsgManager.getLocalizedString(ee);

				return errorMessage;
			} catch (Exception e) {
				errorMessage = "Can't add Context Group : " + e.toString();

				return errorMessage;
			}
		} else if (command.equals("delete")) {
			// The container keeps group descriptors in a table and group names in a separate list,
			// so the name is removed from both to keep them in step.
			Hashtable ctxGroupDescs = webContainer.getContextGroupDescriptor();
			Vector ctxGroupNames = webContainer.getContextGroupNames();

			ctxGroupDescs.remove(context_group);
			ctxGroupNames.remove(context_group);
		}

		try {
			saveWebContainerConfig(engineName, webContainer);
			req.setAttribute("result", "Command[modify web container config :" + command + "] is successful!");
		} catch (Exception ex) {
			errorMessage = "Can't save Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		return errorMessage;
	}

	/**
	 * Writes the engine-wide output redirection and monitor check periods from the webcontainer
	 * form. No value is validated here; a new ContainerMonitorDescriptor is built on each submit,
	 * so a period missing from the request is passed on as null and no earlier value is copied
	 * into it.
	 */
	private String handleWebContainerGeneralInfo(HttpServletRequest req, HttpServletResponse res, String engineName)
			throws Exception {
		String errorMessage = null;
		String command = req.getParameter("command");
		WebContainerDescriptor webContainer = null;

		if (command == null) {
			errorMessage = "command is null";

			return errorMessage;
		}

		String checkThreadIntv = req.getParameter("checkThreadIntv");
		String checkClassReloadIntv = req.getParameter("checkClassReloadIntv");
		String checkSessionIntv = req.getParameter("checkSessionIntv");
		String checkDBIntv = req.getParameter("checkDBIntv");
		String securitySwitch = req.getParameter("securitySwitch");
		String startupPreinvoke = req.getParameter("startupPreinvoke");
		String stdoutToFile = req.getParameter("stdoutToFile");
		String stderrToFile = req.getParameter("stderrToFile");

		try {
			webContainer = loadWebContainerConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		webContainer.setRedirectStdOut(stdoutToFile);
		webContainer.setRedirectStdErr(stderrToFile);

		ContainerMonitorDescriptor cmDesc = new ContainerMonitorDescriptor();

		cmDesc.setThreadPoolCheckPeriod(checkThreadIntv);
		cmDesc.setServletReloadCheckPeriod(checkClassReloadIntv);
		cmDesc.setSessionCheckPeriod(checkSessionIntv);
		cmDesc.setDBPoolCheckPeriod(checkDBIntv);
		webContainer.setContainerMonitorDescriptor(cmDesc);
		try {
			saveWebContainerConfig(engineName, webContainer);
			req.setAttribute("result", "Command[modify web container config :" + command + "] is successful!");
		} catch (Exception ex) {
			errorMessage = "Can't save Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		return errorMessage;
	}

	/**
	 * Edits the listener id list of one DB connection pool for the listenerId subtitle of doGet's
	 * Config page. It reads engine and command straight from the request, requires a non-empty
	 * poolID and returns null on success or an error text. command must be non-null; doGet calls
	 * this only when it is.
	 */
	private String handleListenerIdModify(HttpServletRequest req, HttpServletResponse res) {
		String errorMessage = null;

		String engineName = req.getParameter("servlet_engine");
		String command = req.getParameter("command");
		String poolID = req.getParameter("poolID");
		String listenerId = req.getParameter("listenerId");
		WebContainerDescriptor webContainer = null;

		try {
			webContainer = loadWebContainerConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		if (poolID != null && !poolID.equals("")) {
			DBConnectionPoolDescriptor dbConnectionPoolDes = webContainer.getDBConnectionPoolDescriptor(poolID);

			// ListenerIdAdd, ListenerIdModify and ListenerIdDelete are the commands acted on; any
			// other value changes nothing, but the configuration is still saved.
			if (command.equals("ListenerIdAdd")) {
				dbConnectionPoolDes.addListenerId(listenerId);
			} else if (command.equals("ListenerIdModify")) {
				Vector listenerIds = dbConnectionPoolDes.getListenerIds();

				String rowStr = req.getParameter("row");
				int rowIndex = Integer.parseInt(rowStr);

				// Replacement in two steps: with ids [a, b, c], row 1 and listenerId x, the insert
				// gives [a, x, b, c] and removing index 2 leaves [a, x, c]. row equal to the size
				// inserts at the end and then the remove throws; a non-numeric row throws
				// NumberFormatException. Neither exception is caught here.
				listenerIds.insertElementAt(listenerId, rowIndex);
				listenerIds.removeElementAt(rowIndex + 1);
			} else if (command.equals("ListenerIdDelete")) {
				Vector listenerIds = dbConnectionPoolDes.getListenerIds();

				// Removes the first element equal to listenerId; an unknown id leaves the list
				// unchanged.
				listenerIds.remove(listenerId);
			}

			try {
				saveWebContainerConfig(engineName, webContainer);

				req.setAttribute("result", "Command[modify web container config : db connection pool ] is successful!");
			} catch (Exception ex) {
				errorMessage = "Can't save Web Container Configuration file " + ex.toString();

				return errorMessage;
			}
		} else {
			errorMessage = " must set pool name first";
			return errorMessage;
		}

		return errorMessage;
	}

	/**
	 * Applies one edit to a single context group, chosen by context_group, for doGet's
	 * cg_config_modify title. subtitle picks the area (general, backupServer, allowedServer,
	 * connector, context, virtualhost, cookie, jspengine, logging, manage) and command picks the
	 * action within it; an unrecognised subtitle changes nothing but still saves. Branches that
	 * finish fall through to one save at the end, while validation and descriptor errors return an
	 * error text before saving.
	 */
	@SuppressWarnings("unchecked")
	private String handleCGConfigModify(HttpServletRequest req, HttpServletResponse res) throws DescriptorException {
		String errorMessage = null;

		String engineName = req.getParameter("servlet_engine");
		String target = req.getParameter("target");
		String title = req.getParameter("title");
		String subtitle = req.getParameter("subtitle");
		String command = req.getParameter("command");

		String contextGroup = req.getParameter("context_group");
		WebContainerDescriptor webContainer = null;

		// target is compared without a null check; when called from doGet it has already been used
		// there, so it is present.
		if (!target.equals("context_group")) {
			errorMessage = "target mismatch : Target should be Context Group..";

			return errorMessage;
		}

		if (contextGroup == null || contextGroup.equals("")) {
			errorMessage = "Context Group must be set";

			return errorMessage;
		}

		try {
			webContainer = loadWebContainerConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load Web Container Configuration file " + ex.getMessage();

			return errorMessage;
		}

		ContextGroupDescriptor cgDesc = webContainer.getContextGroupDescriptor(contextGroup);


		// A null subtitle is rejected after the configuration was loaded but before anything is
		// changed or saved.
		if (subtitle == null) {
			errorMessage = "subtitle value must be set";

			return errorMessage;
		} else if (subtitle.equals("general")) {

			String groupDocBase = req.getParameter("groupDocBase");
			String errToBrowser = req.getParameter("errToBrowser");
			String sharedSession = req.getParameter("sharedSession");
			String allowNotSerializable = req.getParameter("allowNotSerializable");
			String persistentSession = req.getParameter("persistentSession");
			String sessionTO = req.getParameter("sessionTO");
			String defaultReqEncoding = req.getParameter("defaultReqEncoding");
			String defaultResEncoding = req.getParameter("defaultResEncoding");
			String defaultPostdataEncoding = req.getParameter("defaultPostdataEncoding");
			String forcedReqEncoding = req.getParameter("forcedReqEncoding");
			String forcedResEncoding = req.getParameter("forcedResEncoding");
			String forcedPostdataEncoding = req.getParameter("forcedPostdataEncoding");
			String strictPostDataEncoding = req.getParameter("strictPostDataEncoding");
			String servletHome = req.getParameter("servletHome");

			try {
				// A blank document base is stored as null rather than as a whitespace path; the
				// parameter must be present because trim is called on it.
				if (groupDocBase.trim().length() == 0) {
					groupDocBase = null;
				}

				cgDesc.setGroupDocBase(groupDocBase);
				cgDesc.setPrintErrorToBrowser(errToBrowser);
				cgDesc.setSharedSession(sharedSession);
				cgDesc.setPersistentSession(persistentSession);
				cgDesc.setNotSerializableSession(allowNotSerializable);
				cgDesc.setSessionTimeout(sessionTO);

				cgDesc.setDefaultRequestEncoding(defaultReqEncoding);
				cgDesc.setDefaultResponseEncoding(defaultResEncoding);
				cgDesc.setDefaultPostdataEncoding(defaultPostdataEncoding);

				cgDesc.setForcedRequestEncoding(forcedReqEncoding);
				cgDesc.setForcedResponseEncoding(forcedResEncoding);
				cgDesc.setForcedPostdataEncoding(forcedPostdataEncoding);

				cgDesc.setServletHome(servletHome);
				cgDesc.setStrictPostDataEncoding(strictPostDataEncoding);

			} catch (DescriptorException de) {
				errorMessage = ErrorMsgManager.getLocalizedString(de);

				return errorMessage;
			}
		} else if (subtitle.equals("backupServer")) {
			if (command.equals("add")) {
				String listenerId = req.getParameter("listenerId");
				String port = req.getParameter("port");
				String minThread = req.getParameter("minThread");

				if (port == null || port.equals("")) {
					errorMessage = "port value must be set.";
					return errorMessage;
				}

				if (minThread == null || minThread.equals("")) {
					errorMessage = "minThread value must be set.";
					return errorMessage;
				}

				String outputBufferSize = req.getParameter("outputBufferSize");
				String postdataReadTo = req.getParameter("postdataReadTo");

				String scheme = req.getParameter("scheme");
				String hthCount = req.getParameter("hthCount");
				String disablePipe = req.getParameter("disablePipe");
				String requestQueue = req.getParameter("requestQueue");
				String webTobAddress = req.getParameter("webTobAddress");
				String webTobIpcBasePort = req.getParameter("webTobIpcBasePort");
				String registrationId = req.getParameter("registrationId");
				String webTobHome = req.getParameter("webTobHome");
				String readTimeout = req.getParameter("readTimeout");
				String reconnectTimeout = req.getParameter("reconnectTimeout");
				String maxThread = req.getParameter("maxThread");
				String changeRate = req.getParameter("changeRate");
				String maxIdleTime = req.getParameter("maxIdleTime");
				String maxWaitQueue = req.getParameter("maxWaitQueue");
				String maxQueue = req.getParameter("maxQueue");

				// The freshly constructed descriptor is replaced at once by the group's existing
				// connection for listenerId; the backup server entry is appended to that
				// connection, which is then written back with updateConnectionDescriptor.
				ConnectionDescriptor connectDesc = new ConnectionDescriptor();
				connectDesc = cgDesc.getConnectionDescriptor(listenerId);
				ConnectionDescriptor backupServerDesc = new ConnectionDescriptor();
				ThreadPoolDescriptor backupThreadDesc = new ThreadPoolDescriptor();

				// Each backup server gets its own new thread pool and thread state notification
				// settings, built from the same request fields and separate from the primary
				// connection's pool.
				try {
					backupServerDesc.setPort(port);
					backupServerDesc.setOutputBufferSize(outputBufferSize);
					backupServerDesc.setPostdataReadTimeout(postdataReadTo);
					backupServerDesc.setScheme(scheme);
					backupServerDesc.setConnectionPortNum(hthCount);
					backupServerDesc.setDisablePipe(disablePipe);
					backupServerDesc.setWebServerAddress(webTobAddress);
					backupServerDesc.setRegistrationId(registrationId);
					backupServerDesc.setWebtobIpcbaseport(webTobIpcBasePort);
					backupServerDesc.setWebtobHome(webTobHome);
					backupServerDesc.setReadTimeout(readTimeout);
					backupServerDesc.setReconnectTimeout(reconnectTimeout);
					backupServerDesc.setRequestQueueing(requestQueue);
					backupThreadDesc.setMinThreadNum(minThread);
					backupThreadDesc.setMaxThreadNum(maxThread);
					backupThreadDesc.setChangingRate(changeRate);
					backupThreadDesc.setMaxIdleTime(maxIdleTime);
					backupThreadDesc.setMaxWaitQueue(maxWaitQueue);
					backupThreadDesc.setMaxQueue(maxQueue);
					String maxThreadActiveTime = req.getParameter("maxThreadActiveTime");
					String notifyThreshold = req.getParameter("notifyThreshold");
					String restartThreshold = req.getParameter("restartThreshold");
					String notifierId = req.getParameter("notifierId");
					String restartSubject = req.getParameter("restartSubject");
					String notifySubject = req.getParameter("notifySubject");

					ThreadStateNotifyDescriptor threadD = new ThreadStateNotifyDescriptor();
					threadD.setMaxThreadActiveTime(maxThreadActiveTime);
					threadD.setNotifyThreshold(notifyThreshold);
					threadD.setRestartThreshold(restartThreshold);
					threadD.setEmailNotifierId(notifierId);
					threadD.setNotifySubject(notifySubject);
					threadD.setRestartSubject(restartSubject);

					backupThreadDesc.setThreadStateNotifyDescriptor(threadD);
					backupServerDesc.setThreadPoolDescriptor(backupThreadDesc);
					connectDesc.addBackupServerDescriptor(backupServerDesc);
					cgDesc.updateConnectionDescriptor(listenerId, connectDesc);
				} catch (DescriptorException de) {
					de.printStackTrace();
					errorMessage = "Can't add Webserver  Connection  Configuration file " + de.getMessage();

					return errorMessage;
				}

			} else if (command.equals("delete")) {
				// Removes the backup server at position row. row is parsed unchecked, so a missing
				// or non-numeric value throws NumberFormatException and an index outside 0..size-1
				// throws ArrayIndexOutOfBoundsException; neither is caught in this method.
				String listenerId = req.getParameter("listenerId");
				String rowStr = req.getParameter("row");

				ConnectionDescriptor connectDesc = new ConnectionDescriptor();
				connectDesc = cgDesc.getConnectionDescriptor(listenerId);
				Vector backupList = connectDesc.getBackupServerDescriptor();
				int rowIndex = Integer.parseInt(rowStr);
				backupList.removeElementAt(rowIndex);
			}
		} else if (subtitle.equals("allowedServer")) {
			String port = req.getParameter("port");
			String listenerId = req.getParameter("listenerId");
			String allowedServer = req.getParameter("allowedServer");

			// An allowed server name is required for add, delete and modify alike, and is checked
			// before the connection is fetched.
			if (allowedServer == null || allowedServer.equals("")) {
				errorMessage = "AllowedServer Name must be set.";
				return errorMessage;
			}

			ConnectionDescriptor connectDesc = new ConnectionDescriptor();
			connectDesc = cgDesc.getConnectionDescriptor(listenerId);

			// Adding the first allowed server switches access control on, and the delete branch
			// switches it off once the list is empty, so as kept by these branches the flag
			// follows whether any server is listed.
			if (command.equals("add")) {
				if (connectDesc.isAccessControl() == false)
					connectDesc.setAccessControl("true");

				connectDesc.addAllowedServer(allowedServer);

				try {
					cgDesc.updateConnectionDescriptor(listenerId, connectDesc);
				} catch (DescriptorException de) {
					de.printStackTrace();
					errorMessage = "Can't add Webserver  Connection  Configuration file " + de.getMessage();

					return errorMessage;
				}
			} else if (command.equals("delete")) {
				Vector server = connectDesc.getAllowedServers();

				String rowStr = req.getParameter("row");
				// Deletion is by name and removes the first equal entry.
				server.remove(allowedServer);

				if (server.isEmpty())
					connectDesc.setAccessControl("false");
			} else if (command.equals("modify")) {
				Vector server = connectDesc.getAllowedServers();

				String rowStr = req.getParameter("row");
				int rowIndex = Integer.parseInt(rowStr);

				// Same insert-then-remove replacement as for listener ids: servers [s1, s2] with
				// row 0 and name s9 become [s9, s1, s2] and then [s9, s2].
				server.insertElementAt(allowedServer, rowIndex);
				server.removeElementAt(rowIndex + 1);
			}
		} else if (subtitle.equals("connector")) {
			// Listener id, type and port are required before a descriptor is built; the minimum
			// thread count is checked after the listener fields are set but still before
			// addConnectionDescriptor, so a missing value leaves the group without the new
			// connection.
			if (command.equals("add")) {
				String listenerID = req.getParameter("listenerID");

				if (listenerID == null || listenerID.equals("")) {
					errorMessage = "Listener ID must be set.";
					return errorMessage;
				}

				String listenerType = req.getParameter("listenerType");

				if (listenerType == null || listenerType.equals("")) {
					errorMessage = "listenerType must be set.";
					return errorMessage;
				}

				String port = req.getParameter("port");

				if (port == null || port.equals("")) {
					errorMessage = "Port Number must be set.";
					return errorMessage;
				}

				String outputBufferSize = req.getParameter("outputBufferSize");
				String postdataReadTo = req.getParameter("postdataReadTo");

				ConnectionDescriptor conDesc = new ConnectionDescriptor();

				try {
					conDesc.setListenerId(listenerID);
					conDesc.setListenerType(listenerType);
					conDesc.setPort(port);
					conDesc.setOutputBufferSize(outputBufferSize);
					conDesc.setPostdataReadTimeout(postdataReadTo);

					// Called after id, port, output buffer and post-data timeout are set, which
					// matters for TmaxListener: the backup connection it may create copies those
					// values from conDesc.
					setListenerSpecificInfo(listenerType, req, conDesc);

					String minThread = req.getParameter("minThread");

					if (minThread == null || minThread.equals("")) {
						errorMessage = "Min.Thread must be set.";
						return errorMessage;
					}

					// setThreadPool builds a new pool from the request and passes every thread
					// field that was not sent to its setter as null.
					ThreadPoolDescriptor threadDesc = setThreadPool(req, minThread);
					conDesc.setThreadPoolDescriptor(threadDesc);

					cgDesc.addConnectionDescriptor(listenerID, conDesc);
				} catch (Exception e) {
					errorMessage = "Can't add Webserver  Connection  Configuration file " + e.getMessage();

					return errorMessage;
				}
			} else if (command.equals("delete") || command.equals("modify") || command.equals("connectionDelete")) {
				// The connector parameter is matched against each connection's toString, trimmed
				// and compared ignoring case, or exactly against its listener id. The first match
				// in Hashtable enumeration order, which is unspecified, is taken; the code below
				// needs a match, since connDesc stays null without one.
				String connector = req.getParameter("connector");
				Hashtable connTable = cgDesc.getConnectionDescriptor();
				ConnectionDescriptor connDesc = null;

				Enumeration enumeration = connTable.elements();
				String id = "";

				while (enumeration.hasMoreElements()) {
					ConnectionDescriptor connD = (ConnectionDescriptor) enumeration.nextElement();
					id = connD.getListenerId();

					if (connD.toString().trim().equalsIgnoreCase(connector) || id.equals(connector)) {
						connDesc = connD;
						break;
					}
				}

				// The entry is removed by the matched descriptor's listener id, the same key the
				// add branch registers under, so a connector found through its toString text is
				// removed too.
				if (command.equals("delete") || command.equals("connectionDelete")) {
					String listenerId = connDesc.getListenerId();

					connTable.remove(listenerId);
				} else if (command.equals("modify")) {
					// modify keeps the listener type stored on the connection and ignores any type
					// in the request, so the listener-specific fields applied are those of the
					// existing type; the thread pool is replaced as a whole by setThreadPool.
					String listenerType = connDesc.getListenerType();
					String listenerId = req.getParameter("listenerId");
					String port = req.getParameter("port");
					String outputBufferSize = req.getParameter("outputBufferSize");
					String postdataReadTo = req.getParameter("postdataReadTo");

					try {
						connDesc.setListenerId(listenerId);
						connDesc.setPort(port);
						connDesc.setOutputBufferSize(outputBufferSize);
						connDesc.setPostdataReadTimeout(postdataReadTo);

						setListenerSpecificInfo(listenerType, req, connDesc);

						String minThread = req.getParameter("minThread");

						if (minThread == null || minThread.equals("")) {
							errorMessage = "Min.Thread must be set.";
							return errorMessage;
						}

						ThreadPoolDescriptor threadDesc = setThreadPool(req, minThread);
						connDesc.setThreadPoolDescriptor(threadDesc);
					} catch (DescriptorException de) {
						errorMessage = "Can't add Webserver  Connection  Configuration file " + de.getMessage();

						return errorMessage;
					}
				}
			}
		} else if (subtitle.equals("context")) {
			// Context edits in the group's default virtual host: add builds a ContextDescriptor
			// from contextName and contextPath, and delete removes the entry keyed by the context
			// parameter from the default host's table.
			ContextDescriptor ctxDesc = new ContextDescriptor();

			if (command.equals("add")) {
				String ctxName = req.getParameter("contextName");
				String ctxPath = req.getParameter("contextPath");

				try {
					ctxDesc.setContextName(ctxName);
					ctxDesc.setContextPath(ctxPath);

					cgDesc.addContextDescriptorToDefaultVHostDesc(ctxDesc);
				} catch (DescriptorException de) {
					errorMessage = ErrorMsgManager.getLocalizedString(de);

					return errorMessage;
				}
			} else if (command.equals("delete")) {
				VirtualHostDescriptor defaultVHDesc = cgDesc.getDefaultVirtualHostDescriptor();
				Hashtable defaultList = defaultVHDesc.getContextDescriptors();
				String context = req.getParameter("context");

				defaultList.remove(context);
			}

			// modify reloads the configuration and looks the group up again, so the edit is
			// applied to, and later saved from, this fresh copy; if the reload throws, the stack
			// trace is printed and the copy loaded at the start of the method is used instead.
			if (command.equals("modify")) {
				try {
					webContainer = loadWebContainerConfig(engineName);
				} catch (Exception e) {
					e.printStackTrace();
				}

				cgDesc = webContainer.getContextGroupDescriptor(req.getParameter("context_group"));

				// When the group is not found or no context's name equals the context parameter,
				// the changes go to this new ContextDescriptor, which is attached to nothing and
				// so is not part of what gets saved.
				ContextDescriptor contextDesc = new ContextDescriptor();

				if (cgDesc != null) {
					Hashtable contextTable = cgDesc.getContextDescriptorsFromDefaultVHostDesc();
					Enumeration enumeration = contextTable.elements();

					while (enumeration.hasMoreElements()) {
						ContextDescriptor contextD = (ContextDescriptor) enumeration.nextElement();

						// Matching here is by context name, whereas the delete branch removes by
						// the context parameter as a table key.
						if (contextD.getContextName().equals(req.getParameter("context"))) {
							contextDesc = contextD;

							break;
						}
					}
				}

				// The presence check is on context, but the new name is read from contextName; a
				// missing contextName passes null to setContextName.
				if (req.getParameter("context") != null) {
					contextDesc.setContextName(req.getParameter("contextName"));
				}

				if (req.getParameter("contextPath") != null) {
					contextDesc.setContextPath(req.getParameter("contextPath"));
				}
			}
		} else if (subtitle.equals("virtualhost")) {
			try {
				// An absent table is replaced by an empty one so the delete branch can remove from
				// it and install it with setVirtualHostDescriptors. subItem then selects whole
				// hosts (when null), host names or per-host contexts, and a null command does
				// nothing in each case.
				Hashtable vhList = cgDesc.getVirtualHostDescriptors();

				if (vhList == null) {
					vhList = new Hashtable();
				}

				String subItem = req.getParameter("subItem");

				// Whole hosts: add creates a virtual host with one host name and adds it to the
				// group; modify does nothing; delete removes the host by name from the table and
				// sets the table back on the group.
				if (subItem == null) {
					if (command != null) {
						if (command.equals("add")) {
							String virtualhost = req.getParameter("virtualhost");
							String hostName = req.getParameter("hostName");
							VirtualHostDescriptor newOne = new VirtualHostDescriptor();

							newOne.setVirtualHostName(virtualhost);
							newOne.addHostName(hostName);

							cgDesc.addVirtualHostDescriptor(newOne);
						} else if (command.equals("modify")) {
						} else if (command.equals("delete")) {
							String virtualhost = req.getParameter("virtualhost");

							vhList.remove(virtualhost);
							cgDesc.setVirtualHostDescriptors(vhList);
						}
					}
				} else if (subItem.equals("hostName")) {
					if (command != null) {
						if (command.equals("add")) {
							String virtualhost = req.getParameter("virtualhost");
							String hostName = req.getParameter("hostName");
							VirtualHostDescriptor foundOne = cgDesc.getVirtualHostDescriptor(virtualhost);

							foundOne.addHostName(hostName);
						} else if (command.equals("modify")) {
						} else if (command.equals("delete")) {
							String virtualhost = req.getParameter("virtualhost");
							String hostName = req.getParameter("hostName");
							VirtualHostDescriptor foundOne = cgDesc.getVirtualHostDescriptor(virtualhost);
							Vector hnames = foundOne.getHostNames();

							hnames.remove(hostName);
						}
					}
				} else if (subItem.equals("context")) {
					if (command != null) {
						if (command.equals("add")) {
							String virtualhost = req.getParameter("virtualhost");
							String context = req.getParameter("context");
							String contextPath = req.getParameter("contextPath");
							VirtualHostDescriptor foundOne = cgDesc.getVirtualHostDescriptor(virtualhost);
							ContextDescriptor ctxDesc = new ContextDescriptor();

							ctxDesc.setContextName(context);
							ctxDesc.setContextPath(contextPath);

							foundOne.addContextDescriptor(ctxDesc);
						} else if (command.equals("modify")) {
							String virtualhost = req.getParameter("virtualhost");
							String context = req.getParameter("context");
							String contextPath = req.getParameter("contextPath");
							VirtualHostDescriptor foundOne = cgDesc.getVirtualHostDescriptor(virtualhost);
							ContextDescriptor ctxDesc = foundOne.getContextDescriptor(context);

							ctxDesc.setContextPath(contextPath);
						} else if (command.equals("delete")) {
							String virtualhost = req.getParameter("virtualhost");
							String context = req.getParameter("context");
							VirtualHostDescriptor foundOne = cgDesc.getVirtualHostDescriptor(virtualhost);
							Hashtable ctxTable = foundOne.getContextDescriptors();

							ctxTable.remove(context);
						}
					}
				}
			} catch (DescriptorException de) {
				de.printStackTrace();
				errorMessage = ErrorMsgManager.getLocalizedString(de);

				return errorMessage;
			}
		} else if (subtitle.equals("cookie")) {
			// The response header descriptor is created and attached first when missing, so both
			// the custom header and the cookie branches have one to write to.
			ResponseHeaderDescriptor resDesc = cgDesc.getResponseHeaderDescriptor();

			if (resDesc == null) {
				resDesc = new ResponseHeaderDescriptor();
				cgDesc.setResponseHeaderDescriptor(resDesc);
			}

			String resHeaderType = req.getParameter("resHeaderType");

			// resHeaderType customHeader selects custom header lines; any other value, or none,
			// updates the cookie attributes instead.
			if (resHeaderType != null && resHeaderType.equals("customHeader")) {
				if (command != null) {
					if (command.equals("add")) {
						String fieldName = req.getParameter("fieldName");
						String fieldValue = req.getParameter("fieldValue");

						resDesc.addCustomHeaderField(fieldName, fieldValue);
					} else if (command.equals("modify")) {
						Vector chs = resDesc.getCustomHeader();

						if (chs == null) {
							chs = new Vector();
						}

						String row = req.getParameter("row");
						int rowIndex = 0;

						try {
							rowIndex = Integer.parseInt(row);
						} catch (Exception e) {
							errorMessage = "row value must be a valid number";
							return errorMessage;
						}

						String fieldName = req.getParameter("fieldName");
						String fieldValue = req.getParameter("fieldValue");
						// Builds the stored line as name, colon, space, value and CRLF: fieldName
						// X-Trace with fieldValue on becomes "X-Trace: on\r\n", which replaces the
						// entry at row. row must lie within the existing list, else Vector.set
						// throws and the exception is not caught.
						String field = fieldName + ": " + fieldValue + "\r\n";

						chs.set(rowIndex, field);
					} else if (command.equals("delete")) {
						Vector chs = resDesc.getCustomHeader();

						if (chs == null) {
							chs = new Vector();
						}

						String row = req.getParameter("row");
						int rowIndex = 0;

						try {
							rowIndex = Integer.parseInt(row);
						} catch (Exception e) {
							errorMessage = "row value must be a valid number";
							return errorMessage;
						}

						// Removes the header line at row; a row that parses but lies outside the
						// list throws ArrayIndexOutOfBoundsException, which is not caught here.
						chs.removeElementAt(rowIndex);
					}
				}
			} else {
				String version = req.getParameter("version");
				String domain = req.getParameter("domain");
				String path = req.getParameter("path");
				String maxAge = req.getParameter("maxAge");
				String isSecure = req.getParameter("isSecure");

				// All five cookie attributes are written on every submit, absent ones as null; a
				// DescriptorException from any setter returns a localized message before saving.
				try {
					resDesc.setCookieVersion(version);
					resDesc.setCookieDomain(domain);
					resDesc.setCookiePath(path);
					resDesc.setCookieMaxAge(maxAge);
					resDesc.setCookieSecure(isSecure);
				} catch (DescriptorException de) {
					errorMessage = ErrorMsgManager.getLocalizedString(de);

					return errorMessage;
				}
			}
		} else if (subtitle.equals("jspengine")) {
			String keepGenerated = req.getParameter("keepGenerated");
			String compileEncoding = req.getParameter("compileEncoding");
			String javaCompiler = req.getParameter("javaCompiler");
			String jspWorkDir = req.getParameter("jspWorkDir");
			String compileOutputDir = req.getParameter("compileOutputDir");
			String compileOption = req.getParameter("compileOption");
			String checkIncludedJSPFile = req.getParameter("checkIncludedJSPFile");
			// JSP settings are kept in a plain Hashtable keyed by names such as KeepGenerated and
			// JspWorkDir; one is created and attached when the group has none.
			Hashtable jspConfig = cgDesc.getJspConfig();

			if (jspConfig == null) {
				jspConfig = new Hashtable();
				cgDesc.setJspConfig(jspConfig);
			}

			// The two flags are always written, "true" only for that exact value and "false"
			// otherwise, so an unchecked box clears the setting.
			if (keepGenerated != null && keepGenerated.equals("true")) {
				jspConfig.put("KeepGenerated", keepGenerated);
			} else {
				jspConfig.put("KeepGenerated", "false");
			}

			// Text options are written only when non-blank; a blank field leaves the earlier entry
			// in place rather than removing it, so clearing CompileOption in the form keeps the
			// old option.
			if (compileEncoding != null && !compileEncoding.trim().equals("")) {
				jspConfig.put("CompileEncoding", compileEncoding);
			}

			if (javaCompiler != null && !javaCompiler.trim().equals("")) {
				jspConfig.put("JavaCompiler", javaCompiler);
			}

			if (jspWorkDir != null && !jspWorkDir.trim().equals("")) {
				jspConfig.put("JspWorkDir", jspWorkDir);
			}

			if (compileOutputDir != null && !compileOutputDir.trim().equals("")) {
				jspConfig.put("CompileOutputDir", compileOutputDir);
			}

			if (compileOption != null && !compileOption.trim().equals("")) {
				jspConfig.put("CompileOption", compileOption);
			}

			if (checkIncludedJSPFile != null && checkIncludedJSPFile.equals("true")) {
				jspConfig.put("CheckIncludedJspFile", checkIncludedJSPFile);
			} else {
				jspConfig.put("CheckIncludedJspFile", "false");
			}
		} else if (subtitle.equals("logging")) {
			String errorTarget = req.getParameter("errorTarget");
			String errorLevel = req.getParameter("errorLevel");
			String errBufSize = req.getParameter("errBufSize");
			String errValidDays = req.getParameter("errValidDays");
			String errLogFileName = req.getParameter("errLogFileName");
			String userTarget = req.getParameter("userTarget");
			String userBufSize = req.getParameter("userBufSize");
			String userValidDays = req.getParameter("userValidDays");
			String userLogFileName = req.getParameter("userLogFileName");
			String accessTarget = req.getParameter("accessTarget");
			String accessBufSize = req.getParameter("accessBufSize");
			String accessValidDays = req.getParameter("accessValidDays");
			String accessLogFileName = req.getParameter("accessLogFileName");
			String accessLogFormat = req.getParameter("accessLogTimeFormat");
			String errFilesPerDay = req.getParameter("errFilesPerDay");
			String userFilesPerDay = req.getParameter("userFilesPerDay");
			String accessFilesPerDay = req.getParameter("accessFilesPerDay");

			// A logger descriptor is created and attached when missing; every log field is then
			// set straight from the request, so fields left out reach the setters as null.
			LoggerDescriptor logDesc = cgDesc.getLoggerDescriptor();

			if (logDesc == null) {
				logDesc = new LoggerDescriptor();
				cgDesc.setLoggingDescriptor(logDesc);
			}

			logDesc.setErrorLogTarget(errorTarget);
			logDesc.setErrorLogLevel(errorLevel);
			logDesc.setErrorLogBufferSize(errBufSize);
			logDesc.setErrorLogValidDays(errValidDays);
			logDesc.setErrorLogFile(errLogFileName);
			logDesc.setErrorLogsPerDay(errFilesPerDay);
			logDesc.setUserLogTarget(userTarget);
			logDesc.setUserLogBufferSize(userBufSize);
			logDesc.setUserLogValidDays(userValidDays);
			logDesc.setUserLogFile(userLogFileName);
			logDesc.setUserLogsPerDay(userFilesPerDay);

			// An access log target of none, in any letter case, or a missing one is stored as
			// null.
			if (accessTarget != null && !accessTarget.equalsIgnoreCase("none")) {
				logDesc.setAccessLogTarget(accessTarget);
			} else {
				logDesc.setAccessLogTarget(null);
			}

			logDesc.setAccessLogBufferSize(accessBufSize);
			logDesc.setAccessLogValidDays(accessValidDays);
			logDesc.setAccessLogsPerDay(accessFilesPerDay);
			logDesc.setAccessLogFormat(accessLogFormat);
			logDesc.setAccessLogFile(accessLogFileName);
		} else if (subtitle.equals("manage")) {
			// Empty notifier ID, notify level, SMTP host and sender address become null; these
			// four parameters must be present, because equals is called on each.
			String notifierID = req.getParameter("notifierID");
			if (notifierID.equals(""))
				notifierID = null;

			String notifyLevel = req.getParameter("notifyLevel");
			if (notifyLevel.equals(""))
				notifyLevel = null;

			String smtpHostAddress = req.getParameter("smtpHostAddress");
			if (smtpHostAddress.equals(""))
				smtpHostAddress = null;

			String fromEmailAddress = req.getParameter("fromEmailAddress");
			if (fromEmailAddress.equals(""))
				fromEmailAddress = null;

			String toRecipients = req.getParameter("toRecipients");

			String ccRecipients = req.getParameter("ccRecipients");

			String bccRecipients = req.getParameter("bccRecipients");
			String threadPoolPort1 = req.getParameter("threadPoolPort1");
			String threadPoolAddress1 = req.getParameter("threadPoolAddress1");
			String maxThreadActiveTime1 = req.getParameter("maxThreadActiveTime1");
			String maxBlockedThread1 = req.getParameter("maxBlockedThread1");
			String maxBlockedRate1 = req.getParameter("maxBlockedRate1");
			String emailNotifierID1 = req.getParameter("emailNotifierID1");
			String emailSubject1 = req.getParameter("emailSubject1");
			String threadPoolPort2 = req.getParameter("threadPoolPort2");
			String threadPoolAddress2 = req.getParameter("threadPoolAddress2");
			String maxThreadActiveTime2 = req.getParameter("maxThreadActiveTime2");
			String maxBlockedThread2 = req.getParameter("maxBlockedThread2");
			String maxBlockedRate2 = req.getParameter("maxBlockedRate2");
			String emailNotifierID2 = req.getParameter("emailNotifierID2");
			String emailSubject2 = req.getParameter("emailSubject2");

			// A missing email descriptor is created here but attached only by
			// setEmailNotifyDescriptor after recipients and fields are set, so when it is new an
			// early return leaves the group without it.
			EmailNotifyDescriptor emailDesc = cgDesc.getEmailNotifyDescriptor();

			if (emailDesc == null) {
				emailDesc = new EmailNotifyDescriptor();
			}

			try {
				String toRecipientString = req.getParameter("sendToRecipient");
				String ccRecipientString = req.getParameter("ccRecipientString");
				String bccRecipientString = req.getParameter("bccRecipientString");

				String tempString = "";
				int index = 0;

				// The recipient lists come from sendToRecipient, ccRecipientString and
				// bccRecipientString; handleEmailNotify only calls the add methods, so entries
				// already on the descriptor are not removed by this step.
				handleEmailNotify(emailDesc, toRecipientString, "TO");

				handleEmailNotify(emailDesc, ccRecipientString, "CC");

				handleEmailNotify(emailDesc, bccRecipientString, "BCC");

				emailDesc.setNotifierId(notifierID);

				emailDesc.setNotifyLogLevel(notifyLevel);

				emailDesc.setSMTPHostAddress(smtpHostAddress);

				emailDesc.setFromEmailAddress(fromEmailAddress);
			} catch (DescriptorException de) {
				errorMessage = ErrorMsgManager.getLocalizedString(de);
				return errorMessage;
			}

			cgDesc.setEmailNotifyDescriptor(emailDesc);
		}

		// One save for every subtitle branch that did not return early; the success message is
		// generic and does not name the subtitle.
		try {
			saveWebContainerConfig(engineName, webContainer);
			req.setAttribute("result", "Command[modify web container config : context group ] is successful!");
		} catch (Exception ex) {
			errorMessage = "Can't save Web Container Configuration file " + ex.toString();

			return errorMessage;
		}

		return errorMessage;
	}

	/**
	 * Builds a new thread pool for a connector from the request: minThread is passed in because
	 * the callers have already checked it, while the other values go to the setters as they
	 * arrived, null when absent. Thread state notification settings from the same request are
	 * attached to the pool. Both connector add and modify use it, so both read the same parameter
	 * names.
	 */
	private ThreadPoolDescriptor setThreadPool(HttpServletRequest req, String minThread) throws DescriptorException {
		String maxThread = req.getParameter("maxThread");
		String changeRate = req.getParameter("changeRate");
		String maxIdleTime = req.getParameter("maxIdleTime");
		String maxWaitQueue = req.getParameter("maxWaitQueue");
		String maxQueue = req.getParameter("maxQueue");

		ThreadPoolDescriptor threadDesc = new ThreadPoolDescriptor();
		threadDesc.setMinThreadNum(minThread);
		threadDesc.setMaxThreadNum(maxThread);
		threadDesc.setChangingRate(changeRate);
		threadDesc.setMaxIdleTime(maxIdleTime);
		threadDesc.setMaxWaitQueue(maxWaitQueue);
		threadDesc.setMaxQueue(maxQueue);

		String maxThreadActiveTime = req.getParameter("maxThreadActiveTime");
		String notifyThreshold = req.getParameter("notifyThreshold");
		String restartThreshold = req.getParameter("restartThreshold");
		String notifierId = req.getParameter("notifierId");
		String restartSubject = req.getParameter("restartSubject");
		String notifySubject = req.getParameter("notifySubject");

		ThreadStateNotifyDescriptor threadD = new ThreadStateNotifyDescriptor();
		threadD.setMaxThreadActiveTime(maxThreadActiveTime);
		threadD.setNotifyThreshold(notifyThreshold);
		threadD.setRestartThreshold(restartThreshold);
		threadD.setEmailNotifierId(notifierId);
		threadD.setNotifySubject(notifySubject);
		threadD.setRestartSubject(restartSubject);

		threadDesc.setThreadStateNotifyDescriptor(threadD);

		return threadDesc;
	}

	/**
	 * Copies onto conDesc only the request fields that belong to listenerType. scheme is set for
	 * every type except TmaxListener, and backLog for every type except TmaxListener and
	 * WebtoBListener; the rest depends on exact type names. For example Ajp13Listener receives
	 * scheme, backLog, busyNotifyPage and readTimeout, while a type matching none of the names
	 * below, such as HttpListener, receives just scheme and backLog.
	 */
	private void setListenerSpecificInfo(String listenerType, HttpServletRequest req, ConnectionDescriptor conDesc) throws DescriptorException {
		if (listenerType.equals("TmaxListener")) {
		} else {
			String scheme = req.getParameter("scheme");
			conDesc.setScheme(scheme);
		}

		if (listenerType.equals("TmaxListener") || listenerType.equals("WebtoBListener")) {
		} else {
			String backLog = req.getParameter("backLog");
			conDesc.setBacklog(backLog);
		}

		if (listenerType.equals("TmaxListener")) {
			String serverGroupName = req.getParameter("ServerGroupName");
			String serverName = req.getParameter("ServerName");
			String tmaxAddress = req.getParameter("TmaxAddress");
			String reconnectTimeout = req.getParameter("reconnectTimeout");
			String tmaxBackupAddress = req.getParameter("tmaxBackupAddress");
			String tmaxBackupPort = req.getParameter("tmaxBackupPort");

			conDesc.setServerGroupName(serverGroupName);
			conDesc.setServerName(serverName);
			conDesc.setWebServerAddress(tmaxAddress);
			conDesc.setReconnectTimeout(reconnectTimeout);

			conDesc.setTmaxBackupAddress(tmaxBackupAddress);
			conDesc.setTmaxBackupPort(tmaxBackupPort);

			// With a backup address, a second TmaxListener descriptor with the same listener id,
			// server group and server name is added as a backup; its output buffer size and
			// post-data timeout are copied from conDesc through String.valueOf, so both must
			// already be set on conDesc when this runs.
			if (tmaxBackupAddress != null && !tmaxBackupAddress.equals("")) {
				ConnectionDescriptor backupConnDesc = new ConnectionDescriptor();

				backupConnDesc.setListenerType("TmaxListener");
				backupConnDesc.setListenerId(conDesc.getListenerId());
				backupConnDesc.setWebServerAddress(tmaxBackupAddress);
				backupConnDesc.setPort(tmaxBackupPort);
				backupConnDesc.setOutputBufferSize(String.valueOf(conDesc.getOutputBufferSize()));
				backupConnDesc.setPostdataReadTimeout(String.valueOf(conDesc.getPostdataReadTimeout()));
				backupConnDesc.setReconnectTimeout(reconnectTimeout);
				backupConnDesc.setServerGroupName(serverGroupName);
				backupConnDesc.setServerName(serverName);

				conDesc.addBackupServerDescriptor(backupConnDesc);
			}
		}

		if (listenerType.equals("UDPListener")) {
			String inputBufferSize = req.getParameter("inputBufferSize");
			conDesc.setInputBufferSize(inputBufferSize);
		}

		if (listenerType.equals("ApacheListener") || listenerType.equals("Ajp13Listener")) {
			String busyNotifyPage = req.getParameter("busyNotifyPage");
			conDesc.setBusyNotifyPage(busyNotifyPage);
		}

		if (listenerType.equals("Ajp13Listener")) {
			String readTimeout = req.getParameter("readTimeout");
			conDesc.setReadTimeout(readTimeout);
		}

		// dispatcherConfigClass applies to TCPListener, UDPListener and TmaxListener only.
		if (listenerType.equals("TCPListener") || listenerType.equals("UDPListener") || listenerType.equals("TmaxListener")) {
			String dispatcherConfigClass = req.getParameter("dispatcherConfigClass");
			conDesc.setDispatcherConfigClass(dispatcherConfigClass);
		}

		if (listenerType.equals("WebtoBListener")) {
			String hthCount = req.getParameter("hthCount");
			String disablePipe = req.getParameter("disablePipe");
			String webTobAddress = req.getParameter("webTobAddress");
			String registrationId = req.getParameter("registrationId");
			String webTobIpcBasePort = req.getParameter("webTobIpcBasePort");
			String webTobHome = req.getParameter("webTobHome");
			String readTimeout = req.getParameter("readTimeout");
			String reconnectTimeout = req.getParameter("reconnectTimeout");
			String requestQueue = req.getParameter("requestQueue");

			conDesc.setConnectionPortNum(hthCount);
			conDesc.setDisablePipe(disablePipe);
			conDesc.setWebServerAddress(webTobAddress);
			conDesc.setRegistrationId(registrationId);
			conDesc.setWebtobIpcbaseport(webTobIpcBasePort);
			conDesc.setWebtobHome(webTobHome);
			conDesc.setReadTimeout(readTimeout);
			conDesc.setReconnectTimeout(reconnectTimeout);
			conDesc.setRequestQueueing(requestQueue);
		}
	}

	// Splits a ';'-separated recipient list and adds each entry by recipient type
	public void handleEmailNotify(EmailNotifyDescriptor emailDesc, String recipientString, String type) {
		// tempString holds the unread rest of the input and index the position of the next ';' in
		// it. j only bounds the loop by the trimmed length; once no ';' is left, j jumps to the
		// end so that segment is the last one handled. recipientString must not be null.
		String tempString = "";
		String recipients = "";
		int index = 0;

		// Trace for "a;;b": the first pass takes "a", the second sees ";b" and skips its empty
		// segment, the third takes "b" and ends the loop. Segments are not trimmed, so "a; b" adds
		// "a" and " b", while an empty or blank string adds nothing.
		for (int j = 0; j < recipientString.trim().length(); j++) {
			if (j == 0) {
				tempString = recipientString.substring(j, recipientString.length());
			} else {
				tempString = tempString.substring(index + 1, tempString.length());
			}

			index = tempString.indexOf(";");

			if (index == -1) {
				index = tempString.length();
				j = recipientString.length();
			}

			recipients = tempString.substring(0, index);

			// Empty segments from doubled or trailing separators are skipped; a type other than
			// TO, CC or BCC adds nothing.
			if (!(recipients.equals(""))) {
				if (type.equals("TO")) {
					emailDesc.addToRecipients(recipients);
				} else if (type.equals("CC")) {
					emailDesc.addCcRecipients(recipients);
				} else if (type.equals("BCC")) {
					emailDesc.addBccRecipients(recipients);
				}
			}
		}
	}

	/**
	 * Edits the startup and shutdown method lists for doGet's Control branch. Methods and
	 * parameters are parallel Vectors in which index i of one pairs with index i of the other, so
	 * every branch adds, replaces or removes at the same index in both. The row comes from the
	 * request parameter or, when absent, from a request attribute of the same name. Returns null
	 * on success or an error text; an unrecognised command saves the configuration unchanged.
	 */
	@SuppressWarnings("unchecked")
	private String handleStartup(HttpServletRequest req, HttpServletResponse res, String engineName) {
		String errorMessage = null;
		WebContainerDescriptor webContainer = null;
		Vector startupMethods = new Vector();
		Vector startupParameters = new Vector();
		Vector shutdownMethods = new Vector();
		Vector shutdownParameters = new Vector();
		String command = req.getParameter("command");
		String startupMethod = req.getParameter("startupMethod");
		String startupParameter = req.getParameter("startupParameter");
		String shutdownMethod = req.getParameter("shutdownMethod");
		String shutdownParameter = req.getParameter("shutdownParameter");
		String row = req.getParameter("row");

		if (row == null) {
			row = (String) req.getAttribute("row");
		}

		try {
			webContainer = loadWebContainerConfig(engineName);
		} catch (Exception ex) {
			errorMessage = "Can't load Web Container Configuration file " + ex.toString();

			return errorMessage;
		}

		// The lists are fetched before the command check, so a null command still loads the
		// configuration but returns before saving.
		try {
			startupMethods = webContainer.getStartupMethods();
			startupParameters = webContainer.getStartupParameters();

			shutdownMethods = webContainer.getShutdownMethods();
			shutdownParameters = webContainer.getShutdownParameters();
		} catch (Exception ex) {
			errorMessage = ex.getMessage();

			return errorMessage;
		}

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		if (command.equals("addStartup")) {
			if (startupMethod == null || startupMethod.trim().equals("")) {
				errorMessage = "Startup Method must be set";

				return errorMessage;
			}

			// add appends the method and its parameter, which may be null, and passes the lists
			// back through the setters.
			startupMethods.addElement(startupMethod);
			startupParameters.addElement(startupParameter);
			webContainer.setStartupMethods(startupMethods);
			webContainer.setStartupParameters(startupParameters);

		} else if (command.equals("addShutdown")) {
			if (shutdownMethod == null || shutdownMethod.trim().equals("")) {
				errorMessage = "Shutdown Method must be set";

				return errorMessage;
			}

			shutdownMethods.addElement(shutdownMethod);
			shutdownParameters.addElement(shutdownParameter);
			webContainer.setShutdownMethods(shutdownMethods);
			webContainer.setShutdownParameters(shutdownParameters);
		} else if (command.equals("modifyStartup")) {
			if (startupMethod == null || startupMethod.trim().equals("")) {
				errorMessage = "Startup Method must be set";

				return errorMessage;
			}

			// row must be numeric: a missing or non-numeric value throws NumberFormatException out
			// of this method. The range check then requires 0 <= row < size of both lists, so with
			// three methods row 3 is rejected.
			int rowNum = Integer.parseInt(row);

			if ((rowNum < 0) || (rowNum >= startupMethods.size()) || (rowNum >= startupParameters.size())) {
				errorMessage = " StartupClass row number ( " + row + " )is not appropriate" + row;

				return errorMessage;
			}

			// modify and delete change the Vectors returned by the getters and call no setter
			// afterwards.
			startupMethods.setElementAt(startupMethod, rowNum);
			startupParameters.setElementAt(startupParameter, rowNum);

		} else if (command.equals("modifyShutdown")) {
			if (shutdownMethod == null || shutdownMethod.trim().equals("")) {
				errorMessage = "Shutdown Method must be set";

				return errorMessage;
			}

			int rowNum = Integer.parseInt(row);

			if ((rowNum < 0) || (rowNum >= shutdownMethods.size()) || (rowNum >= shutdownParameters.size())) {
				errorMessage = " ShutdownClass row number ( " + row + " )is not appropriate" + row;

				return errorMessage;
			}

			shutdownMethods.setElementAt(shutdownMethod, rowNum);
			shutdownParameters.setElementAt(shutdownParameter, rowNum);

		} else if (command.equals("deleteStartup")) {
			int rowNum = Integer.parseInt(row);

			if ((rowNum < 0) || (rowNum >= startupMethods.size()) || (rowNum >= startupParameters.size())) {
				errorMessage = " StartupClass row number ( " + row + " ) is not appropriate";

				return errorMessage;
			}

			startupMethods.removeElementAt(rowNum);
			startupParameters.removeElementAt(rowNum);
		} else if (command.equals("deleteShutdown")) {
			int rowNum = Integer.parseInt(row);

			if ((rowNum < 0) || (rowNum >= shutdownMethods.size()) || (rowNum >= shutdownParameters.size())) {
				errorMessage = " ShutdownClass row number ( " + row + " )is not appropriate" + row;

				return errorMessage;
			}

			shutdownMethods.removeElementAt(rowNum);
			shutdownParameters.removeElementAt(rowNum);
		}

		try {
			saveWebContainerConfig(engineName, webContainer);
			req.setAttribute("result", "Command[modify web container config :" + command + "] is successful!");
		} catch (Exception ex) {
			errorMessage = "Can't save Web Container Configuration file " + ex.toString();

			return errorMessage;
		}

		return errorMessage;
	}


	/**
	 * Decides whether this session may act on accessnode: null means allowed, any text is the
	 * error to show. A missing node or the local short host name is allowed at once. Otherwise a
	 * session attribute named accessnode: plus the node, such as accessnode:node2, marks an
	 * earlier success; without it the remote security manager is installed and the credentials
	 * stored in the session under logingName and password are authenticated, and only a success
	 * sets that attribute to ok.
	 */
	public String checkIfAccessAllowed(HttpServletRequest req, String accessnode) {
		String errorMessage = null;

		if (accessnode == null || accessnode.equals(localhost)) {
			return null;
		}
		// getSession creates a session when none exists, in which case the credential attributes
		// read below are null.
		HttpSession sessionID = req.getSession();
		String accessOk = (String) sessionID.getAttribute("accessnode:" + accessnode);
		String loginName = (String) sessionID.getAttribute("logingName");
		String password = (String) sessionID.getAttribute("password");

		if (accessOk != null) {
			return null;
		}

		try {
			JeusSecurityManager.installRemoteJSM(accessnode);
			boolean isok = JeusSecurityManager.authenticate(loginName, password, accessnode);
			if (!isok) {
				errorMessage = " You do not have access to [node:" + accessnode + "]";

				return errorMessage;
			}
		} catch (Exception e) {
			// Any failure reaching the remote security manager, including during installation, is
			// reported as an error and leaves the session mark unset, so the next request tries
			// again.
			e.printStackTrace();
			errorMessage = "Can not access to JEUS Security Manager of [node:" + accessnode + "]";

			return errorMessage;
		}
		sessionID.setAttribute("accessnode:" + accessnode, "ok");
		return null;
	}

	/**
	 * Serves the admin pages: builds a JSP path from target, title and subtitle, runs the branch
	 * for title (Config, Monitor, cg_config_modify or Control) and forwards to that JSP with the
	 * query string appended, or to the error page when a branch produced a message. target and
	 * title must be present. Edits in these branches go through the handle methods, which load and
	 * save under the node stored in currentNode here.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String target = req.getParameter("target");
		String title = req.getParameter("title");
		String subtitle = req.getParameter("subtitle");
		String command = req.getParameter("command");
		// Path example: target context_group with title Config and no subtitle becomes
		// /servlet_engine/context_groupConfig_general.jsp, since subtitle defaults to general;
		// target servlet_listeners always uses the context_groupMonitor_connector page plus any
		// subtitle.
		String jspPage = "/servlet_engine/" + target + title;

		// A target, title or subtitle containing .. is refused with status 400 before the path
		// built from it is used for any dispatch.
		if (target.indexOf("..") >= 0 || title.indexOf("..") >= 0 || (subtitle != null && subtitle.indexOf("..") >= 0)) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		if (target.equals("context_group") && title.equals("Config") && (subtitle == null))
			subtitle = "general";
		else if (target.equals("servlet_listeners"))
			jspPage = "/servlet_engine/context_groupMonitor_connector";

		if (subtitle != null)
			jspPage += "_" + subtitle;

		// Outside the Monitor title, a modify command that names a connector always goes to
		// connectorConfig.jsp, whatever target and subtitle say.
		if (!title.equals("Monitor") && (req.getParameter("connector") != null) && (command != null) && command.equals("modify"))
			jspPage = "/servlet_engine/connectorConfig";

		jspPage += ".jsp";

		String nodeName = req.getParameter("node");
		// Set before anything below calls loadWebContainerConfig or saveWebContainerConfig, which
		// read it.
		currentNode.set(nodeName);
		String engineName = req.getParameter("servlet_engine");
		String engineContainer = req.getParameter("engineContainer");
		// A new monitor is built for each request from node, container and engine names; the
		// Monitor and Control branches query its status and data.
		WEBMonitor webMonitor = new WEBMonitor(nodeName, engineContainer, engineName, true);
		WebContainerInfo containerInfo;
		Hashtable threadStateInfo;
		WebStaticInfo staticInfo;
		StatusMonitorValue statusValue;
		WebContainerDescriptor webContainer = null;
		WebContainerDescriptor descriptor = null;

		String errorMessage = null;

		if (title.equals(CONFIG)) {

			try {
				// webContainer and descriptor attributes both start as the repository copy. A load
				// failure is recorded but the branch goes on; the context modify and startup steps
				// below run only while errorMessage is null.
				webContainer = loadWebContainerConfig(engineName);

				req.setAttribute("webContainer", webContainer);
				req.setAttribute("descriptor", webContainer);
			} catch (Exception ex) {
				errorMessage = "can't load Web Container file : " + ex.toString();
			}

			// Listener id edits: after access is granted and the edit succeeds, the configuration
			// is reloaded and the cpw page is shown at once with subtitle, command, pool and row
			// passed on the dispatcher path. subtitle becomes cpw so that an error link returns to
			// the pool page.
			if (subtitle != null && subtitle.equals("listenerId")) {
				if (command != null) {
					errorMessage = checkIfAccessAllowed(req, nodeName);

					if (errorMessage == null)
						errorMessage = handleListenerIdModify(req, res);
					subtitle = "cpw";

					if (errorMessage == null) {
						jspPage = "/servlet_engine/servlet_engineConfig_cpw.jsp";

						String poolID = req.getParameter("poolID");

						String rowStr = req.getParameter("row");

						try {
							webContainer = loadWebContainerConfig(engineName);

							req.setAttribute("webContainer", webContainer);
							req.setAttribute("descriptor", webContainer);
						} catch (Exception ex) {
							errorMessage = "can't load Web Container file : " + ex.toString();
						}

						req.setAttribute("descriptor", webContainer);

						RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?subtitle=cpw&command=modify&cpw=" + poolID + "&row=" + rowStr);
						rd.forward(req, res);
						return;
					}
				}
			}

			// For target context the attributes are replaced by the monitor's live configuration,
			// while the modify step below still edits and saves the repository copy held in
			// webContainer.
			if (target.equals("context")) {
				descriptor = webMonitor.getConfigInfo();
				req.setAttribute("webContainer", descriptor);
				req.setAttribute("descriptor", descriptor);
			}

			// Context path edit: access is checked, the context is found by name in the group, its
			// path is set when contextPath is sent, and the configuration is saved. The result
			// page is shown whether or not the save worked, with the outcome in the result
			// attribute; when the group lookup returns null the edit is skipped and result stays
			// unset.
			if (errorMessage == null && target.equals("context") && command != null && command.equals("modify")) {
				errorMessage = checkIfAccessAllowed(req, nodeName);

				if (errorMessage != null) {
					req.setAttribute("error", errorMessage);
					jspPage = "/error/errorMessage.jsp";
					RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
					rd.forward(req, res);

					return;
				}

				ContextGroupDescriptor cgDesc = webContainer.getContextGroupDescriptor(req.getParameter("context_group"));
				ContextDescriptor contextDesc = null;

				if (cgDesc != null) {
					contextDesc = cgDesc.getContextDescriptorByName(req.getParameter("context"));

					if (req.getParameter("contextPath") != null) {
						contextDesc.setContextPath(req.getParameter("contextPath"));
					}

					String result = null;

					try {
						saveWebContainerConfig(engineName, webContainer);
						result = "Command[modify web container config : context] is successful!";
					} catch (Exception e) {
						result = "Command[modify web container config : context] is failed!";
					}

					req.setAttribute("result", result);
				}

				jspPage = "/servlet_engine/result.jsp";

				RequestDispatcher rd4 = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
				rd4.forward(req, res);
				return;
			}

			// Startup view: setSVector pairs the parallel method and parameter lists into
			// startupClass and shutdownClass for the JSP; a length mismatch becomes an error
			// message.
			if (errorMessage == null && subtitle != null && subtitle.equals("startup")) {

				try {
					Vector startupMethods = webContainer.getStartupMethods();
					Vector startupParameters = webContainer.getStartupParameters();
					Vector shutdownMethods = webContainer.getShutdownMethods();
					Vector shutdownParameters = webContainer.getShutdownParameters();

					Vector startupClass = new Vector();
					Vector shutdownClass = new Vector();

					setSVector(startupMethods, startupParameters, startupClass);
					setSVector(shutdownMethods, shutdownParameters, shutdownClass);

					req.setAttribute("startupClass", startupClass);
					req.setAttribute("shutdownClass", shutdownClass);
				} catch (JeusException ee) {
					errorMessage = ErrorMsgManager.getLocalizedString(ee);
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
			}

			if (errorMessage == null && subtitle != null && subtitle.equals("webt")) {
			}
		} else if (title.equals(MONITOR)) {
			// Auto refresh: when a refresh parameter is present, a cookie named interval that
			// parses as an int replaces it, and the header is sent only if the final value is all
			// digits. refresh=30 with cookie 10 gives Refresh 10, a cookie of abc keeps 30, and a
			// cookie of -5 parses, replaces 30, then fails the digit test so no header is sent.
			String refresh = req.getParameter("refresh");
			if (refresh != null) {
				Cookie[] cookielist = req.getCookies();

				if (cookielist != null)
					for (int i = 0; i < cookielist.length; i++)
						if (cookielist[i].getName() != null && cookielist[i].getName().equals("interval")) {
							String interval = cookielist[i].getValue();

							try {
								Integer.parseInt(interval);
								refresh = interval;
							} catch (Exception ne) {
							}
						}
			}

			if (refresh != null && refresh.matches("[0-9]+")) {
				res.setHeader("Refresh", refresh);
			}

			// The monitor is refreshed before its status is read; when Running it is refreshed
			// again before the container log and thread states are read.
			webMonitor.refresh();

			String status = webMonitor.getStatus();
			statusValue = webMonitor.getMonitorStatus();

			if (command != null && command.equals("appletTerminate")) {
				jspPage = "/node/AppletResult.jsp";
			}

			req.setAttribute("status", statusValue);
			// Target-specific data is added only while the engine runs; when it is not running,
			// servlet_engine pages still render with just the status and other targets get an
			// error.
			if (status.equals("Running")) {
				try {
					webMonitor.refresh();
					containerInfo = webMonitor.getContainerLog();
					threadStateInfo = webMonitor.getThreadStateInfo();
					req.setAttribute("containerInfo", containerInfo);
					req.setAttribute("threadStateInfo", threadStateInfo);

					if (target.equals("servlet_engine")) {
						if (subtitle == null) {

						} else if (subtitle.equals("cpj")) {

						}
					} else if (target.equals("context") || target.equals("servlet")) {
						staticInfo = webMonitor.getStaticInfo();
						req.setAttribute("staticInfo", staticInfo);
					} else if (target.equals("connector")) {
						req.setAttribute("threadInfo", webMonitor.getThreadStateInfo());
					}
				} catch (Exception ex) {
					errorMessage = "Servlet Engine [" + engineName + "] tree is changed. Reload and try again : " + ex.toString();
				}
			} else if (!target.equals("servlet_engine")) {
				errorMessage = "Servlet Engine [" + engineName + "]'s status is not available. Reload and try again..";
			}
		} else if (title.equals(CG_CONFIG_MODIFY)) {
			errorMessage = checkIfAccessAllowed(req, nodeName);

			if (errorMessage != null) {
				req.setAttribute("error", errorMessage);
				jspPage = "/error/errorMessage.jsp";
				RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
				rd.forward(req, res);

				return;
			}

			jspPage = "/servlet_engine/result_cgconfig.jsp";
			errorMessage = handleCGConfigModify(req, res);
		} else if (title.equals(CONTROL)) {
			errorMessage = checkIfAccessAllowed(req, nodeName);

			if (errorMessage != null) {
				req.setAttribute("error", errorMessage);
				jspPage = "/error/errorMessage.jsp";
				RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
				rd.forward(req, res);

				return;
			}

			if (target.equals("servlet_engine")) {
				// The live configuration is exposed only when the engine runs and subtitle is
				// absent or cpws.
				if (webMonitor.getStatus().equals("Running")) {
					if (subtitle == null || subtitle.equals("cpws")) {
						webMonitor.refreshConfigInfo();
						descriptor = webMonitor.getConfigInfo();
						if (descriptor != null) {
							req.setAttribute("descriptor", descriptor);
						}
					} else if (subtitle.equals("cpjs")) {

					}
				}

				// Each engine form subtitle sends its handler's outcome to result.jsp; an
				// exception thrown by a handler becomes its message.
				if (subtitle == null) {
				} else if (subtitle.equals("webt")) {
				} else if (subtitle.equals("session")) {

					jspPage = "/servlet_engine/result.jsp";

					try {
						errorMessage = handleSessionInfo(req, res, engineName);
					} catch (Exception ex) {
						errorMessage = ex.getMessage();
					}
				} else if (subtitle.equals("webcontainer")) {

					jspPage = "/servlet_engine/result.jsp";

					try {
						errorMessage = handleWebContainerGeneralInfo(req, res, engineName);
					} catch (Exception ex) {
						errorMessage = ex.getMessage();
					}
				} else if (subtitle != null && subtitle.equals("context_group")) {
					jspPage = "/servlet_engine/result.jsp";

					try {
						errorMessage = handleContextGroup(req, res, engineName);
					} catch (Exception ex) {
						errorMessage = ex.getMessage();
					}
				} else if (subtitle != null && subtitle.equals("cpw")) {
					jspPage = "/servlet_engine/result.jsp";

					try {
						errorMessage = handleCPW(req, res, engineName);
					} catch (Exception ex) {
						errorMessage = ex.getMessage();
					}
				}
			} else if (target.equals("context_group")) {
				try {
					String contextGroup = req.getParameter("context_group");
					String context = req.getParameter("context");

					// Without subtitle the runtime view is built: the group's ContextGroupInfo is
					// found by name in the container log (null when none matches), and for a given
					// context its ServletInfo array is read from the static info table, keyed
					// first by group and then by context. With a subtitle only the group's
					// configuration descriptor is exposed.
					if (subtitle == null) {
						containerInfo = webMonitor.getContainerLog();

						ContextGroupInfo[] contextGroupInfos = containerInfo.getContextGroupInfo();
						ContextGroupInfo contextGroupInfo = null;

						for (int i = 0; i < contextGroupInfos.length; i++) {
							String contextGroupName = contextGroupInfos[i].getContextGroupName();

							if (contextGroupName.equals(contextGroup)) {
								contextGroupInfo = contextGroupInfos[i];

								break;
							}
						}

						req.setAttribute("contextGroupInfo", contextGroupInfo);
						staticInfo = webMonitor.getStaticInfo();

						Hashtable contextGroupTable = staticInfo.getContextGroupInfo();
						Hashtable contextTable = (Hashtable) contextGroupTable.get(contextGroup);

						if (context != null) {
							ServletInfo[] servletInfos = (ServletInfo[]) contextTable.get(context);
							req.setAttribute("servletInfos", servletInfos);
						}
					} else {
						if (webMonitor != null) {
							descriptor = webMonitor.getConfigInfo();

							ContextGroupDescriptor cgDesc = descriptor.getContextGroupDescriptor(contextGroup);

							req.setAttribute("descriptor", cgDesc);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					errorMessage = "Servlet Engine [" + engineName + "] tree is changed. Reload and try again : " + ex.getMessage();
				}
			}

			// This check runs after the target branches and replaces both jspPage and
			// errorMessage, so a startup or shutdown command overrides whatever those branches
			// set.
			if (command != null && (command.equals("addShutdown") || command.equals("addStartup") || command.equals("modifyShutdown") || command.equals("modifyStartup") || command.equals("deleteShutdown") || command.equals("deleteStartup"))) {
				jspPage = "/servlet_engine/result.jsp";
				errorMessage = handleStartup(req, res, engineName);
			}
		}

		// The error link always goes back to the Config title of the same target, engine, node and
		// container, with subtitle and context_group added only when non-empty.
		if (errorMessage != null) {
			String containerName = req.getParameter("engineContainer");
			String contextGroup = req.getParameter("context_group");
			String errLink = "/webadmin/servlets/WEBEngineControlServlet?title=Config&target=" + target + "&servlet_engine=" + engineName + "&node=" + nodeName + "&engineContainer=" + containerName;

			if (subtitle != null && !subtitle.equals(""))
				errLink += "&subtitle=" + subtitle;

			if (contextGroup != null && !contextGroup.equals(""))
				errLink += "&context_group=" + contextGroup;

			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);

			jspPage = "/error/errorMessage.jsp";
		}

		// The query string is appended to the dispatcher path; when the request has none,
		// getQueryString returns null and the text null is appended.
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());

		rd.forward(req, res);
	}

	/**
	 * Sends runtime changes and commands to the engine through WEBMonitor and forwards to
	 * result.jsp or to the error page. Access to the node is checked first, and nothing is done
	 * unless the engine reports Running. An absent command only echoes cpCommand and cpName,
	 * modify sends option values through setContainerConfig, save writes the live configuration to
	 * the repository, and any other command is run by execCommand against a context group, context
	 * and servlet.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String command = req.getParameter("command");
		String subtitle = req.getParameter("subtitle");

		String nodeName = req.getParameter("node");
		String engineContainer = req.getParameter("engineContainer");
		String engineName = req.getParameter("servlet_engine");
		String jspPage = "/servlet_engine/result.jsp";
		String result = null;
		String errorMessage = null;

		currentNode.set(nodeName);
		// currentNode is set before the access check and before the save command can reach
		// saveWebContainerConfig.
		errorMessage = checkIfAccessAllowed(req, nodeName);

		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
			RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
			rd.forward(req, res);

			return;
		}

		WEBMonitor webMonitor = new WEBMonitor(nodeName, engineContainer, engineName, true);

		if (webMonitor.getStatus().equals("Running")) {
			try {
				if (command == null) {
					String cpName = req.getParameter("cpName");
					String cpCommand = req.getParameter("cpCommand");

					result = "Command[" + cpCommand + " " + cpName + "] :";
				} else if (command.equals("modify")) {
					// params maps option keys such as -tmi or -cg to string values for
					// setContainerConfig; which keys are sent depends on subtitle, and an
					// unrecognised subtitle sends an empty map.
					Hashtable params = new Hashtable();

					if (subtitle == null) {

						String mi = req.getParameter("monitorIntv");

						// checkIntegerValidity throws for missing or non-int text; the generic
						// catch below reports it inside the tree is changed message, followed by
						// the field name, such as Monitoring Interval.
						checkIntegerValidity(mi, "Monitoring Interval");
						params.put("-tmi", mi);

						String smi = req.getParameter("sessionMonitorIntv");

						checkIntegerValidity(smi, "Session Monitoring Interval");
						params.put("-smi", smi);

						String dmi = req.getParameter("dbMonitorIntv");

						checkIntegerValidity(dmi, "DB Pool Monitoring Interval");
						params.put("-dmi", dmi);

						String rmi = req.getParameter("reloadMonitoringIntv");

						checkIntegerValidity(rmi, "Class Reloadl Monitoring Interval");
						params.put("-rmi", rmi);
					} else if (subtitle.equals("cpws")) {
						String cpw = req.getParameter("cpw");

						// Without a selected pool an error is set and setContainerConfig is
						// skipped.
						if (cpw != null) {
							params.put("-db", cpw);

							String init = req.getParameter("min");

							checkIntegerValidity(init, "Init Capacity");
							params.put("-dmin", init);

							String max = req.getParameter("max");

							checkIntegerValidity(max, "Max. Capacity");
							params.put("-dmax", max);

							String rate = req.getParameter("rate");

							checkIntegerValidity(rate, "Increment Rate");
							params.put("-drate", rate);

							String idle = req.getParameter("idle");

							checkIntegerValidity(idle, "Max. Idle Time");
							params.put("-didle", idle);

							String dynamic = req.getParameter("dynamic");

							// An absent checkbox value is sent as false, since unchecked boxes are
							// not submitted with the form.
							if (dynamic == null)
								dynamic = "false";

							params.put("-di", dynamic);

							String ctos = req.getParameter("connectionTO");

							checkIntegerValidity(ctos, "Connection Timeout");
							params.put("-ctos", ctos);

							String muc = req.getParameter("maxUseCount");

							checkIntegerValidity(muc, "Max. Use Count");
							params.put("-muc", muc);
							String closeLongConn = req.getParameter("closeLongConn");

							if (closeLongConn == null)
								closeLongConn = "false";

							params.put("-clac", closeLongConn);

							String mats = req.getParameter("activeTime");

							checkIntegerValidity(mats, "Max. Active Time");
							params.put("-dmat", mats);
						} else {
							errorMessage = "DB connection pool is not selected..";
						}
					} else if (subtitle.equals("context_group")) {
						String contextGroup = req.getParameter("context_group");

						// Hashtable rejects null values, so a missing context_group here throws
						// NullPointerException, which the generic catch reports as an error.
						params.put("-cg", contextGroup);

						String stm = req.getParameter("sessionTO");

						checkIntegerValidity(stm, "Session Timeout Minute");
						params.put("-stm", stm);

						req.getParameter("maxBlocked1");
						req.getParameter("maxBlockedRate1");
						req.getParameter("maxBlocked2");
						req.getParameter("maxBlockedRate2");
					} else if (subtitle.equals("context")) {
						String contextGroup = req.getParameter("context_group");

						params.put("-cg", contextGroup);

						String context = req.getParameter("context");

						params.put("-c", context);

						String autoReload = req.getParameter("autoReload");

						if (autoReload == null)
							autoReload = "false";

						params.put("-ar", autoReload);
					} else if (subtitle.equals("connector")) {
						String contextGroup = req.getParameter("context_group");

						params.put("-cg", contextGroup);

						String connector = req.getParameter("connector");

						// The connector parameter itself is sent as the -cn value.
						String port = connector;

						params.put("-cn", port);

						String min = req.getParameter("minThreadNum");

						checkIntegerValidity(min, "Min. Thread Number");
						params.put("-tmin", min);

						String max = req.getParameter("maxThreadNum");

						checkIntegerValidity(max, "Max. Thread Number");
						params.put("-tmax", max);

						String rate = req.getParameter("changeRate");

						checkIntegerValidity(rate, "Change Rate");
						params.put("-trate", rate);

						String idle = req.getParameter("maxIdleTime");

						checkIntegerValidity(idle, "Max. Idle Time");
						params.put("-tidle", idle);

						String tmwq = req.getParameter("maxWaitQueue");

						checkIntegerValidity(tmwq, "Max. Wait Queue");
						params.put("-tmwq", tmwq);

						String tmq = req.getParameter("maxQueue");

						checkIntegerValidity(tmq, "Max. Queue");
						params.put("-tmq", tmq);

						// The three thread state options are optional and are sent only when
						// present.
						String tmtat = req.getParameter("tmtat");
						if (tmtat != null) {
							params.put("-tmtat", tmtat);
						}

						String tnt = req.getParameter("tnt");
						if (tnt != null) {
							params.put("-tnt", tnt);
						}

						String trt = req.getParameter("trt");
						if (trt != null) {
							params.put("-trt", trt);
						}
					}

					// Result example: subtitle connector gives Command[modify connector
					// configuration] : followed by what setContainerConfig returns; with no
					// subtitle the text says engine.
					if (errorMessage == null) {
						result = "Command[modify ";

						if (subtitle == null)
							result += "engine";
						else
							result += subtitle;

						result += " configuration] : " + webMonitor.setContainerConfig(params);
					}
				} else if (command.equals("save")) {
					// save takes the running engine's current configuration from the monitor and
					// writes it to the repository for the node in currentNode.
					WebContainerDescriptor descriptor = webMonitor.getConfigInfo();

					saveWebContainerConfig(engineName, descriptor);
					result = "Command[save configuration] : successful!";
				} else {
					String contextGroup = req.getParameter("context_group");
					String context = req.getParameter("context");
					String servlet = req.getParameter("servlet");

					// All three names are required; the checks run in this order and each
					// overwrites the message, so with all three missing the reported one is
					// ContextGroup is not set.
					if (servlet == null || servlet.trim().equals("")) {
						errorMessage = "Servlet Name is not set";
					}

					if (context == null || context.trim().equals("")) {
						errorMessage = "Context is not set";
					}

					if (contextGroup == null || contextGroup.trim().equals("")) {
						errorMessage = "ContextGroup is not set";
					}

					if (errorMessage == null) {
						String[] commandArgs = new String[3];

						commandArgs[0] = contextGroup;
						commandArgs[1] = context;
						commandArgs[2] = servlet;

						if (context.equals(""))
							commandArgs[1] = null;

						if (servlet.equals(""))
							commandArgs[2] = null;

						String resultCmd = webMonitor.execCommand(command, commandArgs);

						// Only the exact return value SUCCESS counts as success; any other text
						// from execCommand is shown as the error.
						if (resultCmd.equals("SUCCESS")) {
							result = "Command[" + command + "(" + contextGroup + ":" + context + ":" + servlet + ")] : ";
							result += resultCmd;
						} else {
							errorMessage = resultCmd;
						}
					}
				}
			} catch (JeusException ee) {
				// JeusException gets a localized message; anything else, including number
				// validation failures, is wrapped in the tree is changed message.
				errorMessage = ErrorMsgManager.getLocalizedString(ee);
			} catch (Exception ex) {
				errorMessage = "Servlet Engine [" + engineName + "] tree is changed. Reload and try again : " + ex.toString();
			}
		} else {
			errorMessage = "Servlet Engine [" + engineName + "]'s status is changed. Reload and try again..";
		}

		if (errorMessage != null) {
			String containerName = req.getParameter("engineContainer");
			String contextGroup = req.getParameter("context_group");
			String target = req.getParameter("target");
			String title = req.getParameter("title");
			
			// After a failed restart on a context group the error link points back to the engine
			// page instead.
			if (subtitle != null && subtitle.equals("restart") && target.equals("context_group")) {
				target = "servlet_engine";
			}
			
			// Unlike doGet, the link keeps the submitted title, and the forward below carries no
			// query string.
			String errLink = "/webadmin/servlets/WEBEngineControlServlet?title=" + title + "&target=" + target + "&servlet_engine=" + engineName + "&node=" + nodeName + "&engineContainer=" + containerName;

			if (subtitle != null && !subtitle.equals(""))
				errLink += "&subtitle=" + subtitle;

			if (contextGroup != null && !contextGroup.equals(""))
				errLink += "&context_group=" + contextGroup;

			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);

			jspPage = "/error/errorMessage.jsp";
		} else
			req.setAttribute("result", result);

		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);

		rd.forward(req, res);
	}

	/**
	 * Accepts anything Integer.parseInt accepts, such as -7, and throws an Exception naming the
	 * field for null, empty, non-numeric or out-of-range text such as 3000000000.
	 */
	private void checkIntegerValidity(String value, String name) throws Exception {
		try {
			Integer.parseInt(value);
		} catch (Exception ex) {
			throw new Exception(name + " field is not valid number format :" + ex.getMessage());
		}
	}

	/**
	 * Same check for long values, so 3000000000 passes here.
	 */
	private void checkLongValidity(String value, String name) throws Exception {
		try {
			Long.parseLong(value);
		} catch (Exception ex) {
			throw new Exception(name + " field is not valid number format :" + ex.getMessage());
		}
	}

	/**
	 * Same check for doubles; text such as 1e3 or NaN passes.
	 */
	@SuppressWarnings("unused")
	private void checkDoubleValidity(String value, String name) throws Exception {
		try {
			Double.parseDouble(value);
		} catch (Exception ex) {
			throw new Exception(name + " field is not valid number format :" + ex.getMessage());
		}
	}

	/**
	 * Builds the descriptor for engineName on the node held in currentNode: the admin repository
	 * creates the XML tree and WebContainerConfigConverter turns it into a WebContainerDescriptor,
	 * with new repository and converter objects on each call. Any failure is passed on to the
	 * caller, and the handlers turn it into a Can't load message.
	 */
	private WebContainerDescriptor loadWebContainerConfig(String engineName) throws Exception {
		String fs = System.getProperty("file.separator");
		String configDir = JeusProperties.JEUS_HOME + fs + "config";
		String config = new String("");
		File configFile = null;

		WebContainerDescriptor container = null;
		ConfigFileManager manager = null;

		XMLTree configTree;
		WebContainerConfigConverter webConfigConverter;

		try {
			WIOAdminDB repository = new WIOAdminDB();
			configTree = repository.createConfig(currentNode.get(), 4, engineName);
			webConfigConverter = new WebContainerConfigConverter();
			container = (WebContainerDescriptor) webConfigConverter.getUserObject(configTree);
		} catch (Exception e) {
			throw e;
		}

		return container;
	}

	/**
	 * Write side of loadWebContainerConfig: converts descriptor back into an XML tree and stores
	 * it in the admin repository for engineName under the node in currentNode. Callers rely on its
	 * exceptions to report a failed save.
	 */
	private void saveWebContainerConfig(String engineName, WebContainerDescriptor descriptor) throws Exception {
		String fs = System.getProperty("file.separator");
		String configDir = JeusProperties.JEUS_HOME + fs + "config";
		String configFilePath = configDir + fs + localhost + fs + engineName + fs + "WEBMain.xml";
		File configFile = new File(configFilePath);

		XMLTree configTree;
		WebContainerConfigConverter webConfigConverter;

		webConfigConverter = new WebContainerConfigConverter();
		configTree = webConfigConverter.constructXMLTree(descriptor);

		WIOAdminDB repository = new WIOAdminDB();

		// Uses the same per-thread node as loading, so an edit is written back to the node the
		// same request read it from.
		repository.saveConfig(currentNode.get(), 4, engineName, configTree);
	}

}
