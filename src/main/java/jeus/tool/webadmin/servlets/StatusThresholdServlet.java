/*
 * Shows and distributes status threshold settings to nodes or engines. doGet first checks access
 * to the requested node. It loads the current system, jms or web thresholds from
 * StatusMonitorManager into request attributes, adds the node list or node-to-engine map, and
 * forwards to the distribute page. doPost gathers threshold parameters, writes them to a shared
 * status-th.properties file and builds the targets from parameters ending in ":check". It then
 * checks access to each target node and hands the file to DistributeHandler. checkIfAccessAllowed
 * lets the local host through and caches successful remote authentication per node in the session.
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
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.security.JeusSecurityManager;
import jeus.tool.common.StatusMonitorManager;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.DistributeHandler;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class StatusThresholdServlet extends HttpServlet {
	HttpServletRequest req = null;
	String node = null;
	String engineName = null;
	/**
	 * Short host name of this machine; requests naming it skip remote authentication.
	 */
	String localhost = null;
	/**
	 * Static because every POST writes the same file path, so all requests must take turns writing
	 * and distributing it.
	 */
	private static final Object THRESHOLD_FILE_LOCK = new Object();
	

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			localhost = (JeusProperties.getLocalInetAddress()).getHostName();
			int index = localhost.indexOf('.');
			if (index > 0)
				localhost = localhost.substring(0, index);
		} catch (Exception ex) {
			throw new ServletException(ex.toString());
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		String errorMessage = null;
		String jspPage = "/common/statusThresholdDistributePage.jsp";
		String nodeName = req.getParameter("node");
		String engineTypeString = req.getParameter("engineType");
		String name = req.getParameter("name");
		
		// Access is checked before any threshold data is read or exposed.
		errorMessage = checkIfAccessAllowed(req, nodeName);
		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
			RequestDispatcher rd = getServletContext().getRequestDispatcher(
					jspPage + "?" + req.getQueryString());
			rd.forward(req, res);
			return;
		}

		// engine type codes: 1 system, 2 ejb, 3 jms, 4 web
		int engineType = 1;
		// Unrecognized or missing text keeps the system code 1.
		if (engineTypeString != null) {
			if (engineTypeString.equalsIgnoreCase("ejb"))
				engineType = 2;
			else if (engineTypeString.equalsIgnoreCase("jms"))
				engineType = 3;
			else if (engineTypeString.equalsIgnoreCase("web"))
				engineType = 4;
		}
		
		Hashtable valueTable = new Hashtable();
		// The ejb type loads nothing here, so no threshold attributes are set for it.
		if (engineType == 1) {
			StatusMonitorManager.getMyThreshold(null,valueTable);
		} else if (engineType == 3) {
			StatusMonitorManager.getMyThreshold(name,valueTable);
		} else if (engineType == 4) {
			StatusMonitorManager.getMyThreshold(name,valueTable);
		}
		// Each threshold key becomes a request attribute of the same name for the JSP.
		Enumeration pKeys = valueTable.keys();
		while (pKeys.hasMoreElements()) {
			String pkey = (String) pKeys.nextElement();
			String pValue = (String) valueTable.get(pkey);
			req.setAttribute(pkey, pValue);
		}

		NodeEngineTableFactory ntf = new NodeEngineTableFactory();
		// System thresholds target whole nodes; other types need the nodes with their engines of
		// that type.
		if (engineType == 1) {
			Vector nodeMap = ntf.getNodeList();
			req.setAttribute("nodeMap", nodeMap);
		} else {
			ntf.fillNodeEngineMap(engineType, true);
			Hashtable nodeEngineMap = ntf.getNodeEngineMap();
			req.setAttribute("nodeEngineMap", nodeEngineMap);
		}
		req.setAttribute("engineType", engineTypeString);
		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}

		RequestDispatcher rd = getServletContext().getRequestDispatcher(
				jspPage + "?" + req.getQueryString());
		rd.forward(req, res);
		return;
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String errorMessage = null;
		String sourceNode = req.getParameter("node");
		String sourceEngine = req.getParameter("name");
		String engineTypeString = req.getParameter("engineType");
		String jspPage = "/common/distributeResult.jsp";

		// Parameters are filtered by prefix: jms keeps names starting with "jms", web keeps
		// "servlet", and ejb keeps none.
		int engineType = 1;
		Hashtable valueTable = new Hashtable();
		if (engineTypeString != null) {
			if (engineTypeString.equalsIgnoreCase("ejb"))
				engineType = 2;
			else if (engineTypeString.equalsIgnoreCase("jms")) {
				engineType = 3;
				Enumeration pEnum = req.getParameterNames();
				while (pEnum.hasMoreElements()) {
					String pName = (String) pEnum.nextElement();
					if(pName != null && pName.startsWith("jms"))
						valueTable.put(pName, req.getParameter(pName));
				}
			} else if (engineTypeString.equalsIgnoreCase("web")) {
				engineType = 4;
				Enumeration pEnum = req.getParameterNames();
				while (pEnum.hasMoreElements()) {
					String pName = (String) pEnum.nextElement();
					if(pName != null && pName.startsWith("servlet"))
						valueTable.put(pName, req.getParameter(pName));
				}
			}
		}
		// The system type stores every parameter, including node, engineType and the ":check"
		// target entries.
		if (engineType == 1) {
			sourceEngine = "system";
			Enumeration pEnum = req.getParameterNames();
			while (pEnum.hasMoreElements()) {
				String pName = (String) pEnum.nextElement();
				valueTable.put(pName, req.getParameter(pName) );
			}
		}

		synchronized (THRESHOLD_FILE_LOCK) {
		// A single path under WORKING_DIR is used by all requests, which is why this block holds
		// the lock.
		String tmpSavePath = WIOParameters.WORKING_DIR + WIOParameters.FS
				 + "status-th.properties";
		File saveFile = new File(tmpSavePath);
		File parentFile = saveFile.getParentFile();
		// getParentFile is null only when the path has no directory part.
		if(parentFile != null)
			parentFile.mkdirs();
		saveFile.createNewFile();
		// The file is written before targets are checked, so it is replaced even when no target is
		// chosen.
		StatusMonitorManager.savePropFile(saveFile,valueTable);

		Enumeration penum = req.getParameterNames();
		Hashtable nodeEngineMap = new Hashtable();
		boolean targetFound = false;
		if (engineType == 1) {
			sourceNode = localhost;
			while (penum.hasMoreElements()) {
				String pNames = (String) penum.nextElement();
				if (pNames.endsWith(":check")) {
					targetFound = true;
					// Removing the 6 characters of ":check" turns "nodeA:check" into "nodeA".
					String nodeName = pNames.substring(0, pNames.length() - 6);
					nodeEngineMap.put(nodeName, nodeName);
				}
			}
		} else {
			while (penum.hasMoreElements()) {
				String pNames = (String) penum.nextElement();
				if (pNames.endsWith(":check")) {
					targetFound = true;
					// "node1:eng2:check" gives node "node1" and engine "eng2"; the node name ends
					// at the first colon. Engines checked on the same node collect in one Vector.
					String nodeName = pNames
							.substring(0, pNames.indexOf(":"));
					String engineName = pNames
							.substring(pNames.indexOf(":") + 1, pNames.lastIndexOf(":check"));
					if (nodeEngineMap.get(nodeName) == null) {
						Vector newEngineVector = new Vector();
						newEngineVector.add(engineName);
						nodeEngineMap.put(nodeName, newEngineVector);
					} else {
						Vector newEngineVector = (Vector) nodeEngineMap
								.get(nodeName);
						newEngineVector.add(engineName);
						nodeEngineMap.put(nodeName, newEngineVector);
					}
				}
			}
		}

		// Stops at the first node that fails the access check.
		Enumeration targetNodes = nodeEngineMap.keys();
		while (errorMessage == null && targetNodes.hasMoreElements())
			errorMessage = checkIfAccessAllowed(req, (String) targetNodes.nextElement());
		// A missing target takes priority over any access error.
		if (!targetFound) {
			errorMessage = "No save target is specified";
		} else if (errorMessage == null) {
			try {
				// Runs inside the lock so another POST cannot overwrite the file while it is being
				// sent.
				DistributeHandler.distributeThreshold(nodeEngineMap,
						tmpSavePath, engineType);

			} catch (JeusException je) {
				// JEUS exceptions get a localized message; others fall back to toString when they
				// have no message.
				String msg = ErrorMsgManager.getLocalizedString(je);
				errorMessage = msg;
				je.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getMessage();
				if (msg == null)
					msg = e.toString();

				errorMessage = msg;
			}
		}
		}

		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		} else {
			req.setAttribute("result", "Distribute SUCCESS");
		}

		// Forwards without the query string, unlike doGet.
		RequestDispatcher rd = getServletContext()
				.getRequestDispatcher(jspPage);
		rd.forward(req, res);
		return;
	}
	/**
	 * Returns null when access is allowed and an error text otherwise. A null node or the local
	 * host is allowed without touching the session, and an "ok" marker cached for the node skips
	 * authentication.
	 */
	public String checkIfAccessAllowed(HttpServletRequest req, String accessnode) {
		String errorMessage = null;
		if (accessnode != null && !accessnode.equals(localhost)) {
			HttpSession sessionID = req.getSession();
			String accessOk = (String) sessionID.getAttribute("accessnode:"
					+ accessnode);
			// Credentials are read from the session attributes "logingName" and "password" as set
			// elsewhere.
			String loginName = (String) sessionID.getAttribute("logingName");
			String password = (String) sessionID.getAttribute("password");
			if (accessOk != null)
				return null;
			try {
				// The node's security manager is installed before authenticating against it.
				JeusSecurityManager.installRemoteJSM(accessnode);
				boolean isok = JeusSecurityManager.authenticate(loginName,
						password, accessnode);
				if (!isok) {
					errorMessage = " You do not have access to [node:"
							+ accessnode + "]";
					return errorMessage;
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = "Can not access to JEUS Security Manager of [node:"
						+ accessnode + "]";
				return errorMessage;
			}
			// Cached only after success, so later requests in this session skip the remote call
			// for this node.
			sessionID
					.setAttribute("accessnode:" + accessnode, "ok");
			return null;
		}
		return null;
	}	
	

}
