/*
 * Serves the web admin pages that copy one node's or engine's configuration to other nodes or
 * engines. doGet checks that the session may reach the requested node. It then loads either the
 * node list (system type) or a node-to-engine table for the chosen engine type, and forwards to
 * the selection JSP. doPost rebuilds the chosen targets from checkbox parameter names, checks
 * access to the source and to every target node, loads the source configuration and passes it to
 * DistributeHandler. Both handlers forward to an error page with a back link when a step yields a
 * message. checkIfAccessAllowed records each authenticated node in the session so later requests
 * skip authentication.
 */
package jeus.tool.webadmin.servlets;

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
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.DistributeHandler;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class WEBDistributeServlet extends HttpServlet {

	HttpServletRequest req = null;
	String node = null;
	String engineName = null;
	/**
	 * Short host name of this machine, set by init; a node equal to it needs no authentication,
	 * and system-type distribution uses it as the source node.
	 */
	String localhost = null;
	/**
	 * One repository instance shared by all requests; doPost reads the source configuration tree
	 * from it.
	 */
	WIOAdminDB xmlRepository = new WIOAdminDB();

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			localhost = JeusProperties.getLocalInetAddress().getHostName();
			// Keep only the first label of the host name, so "a.b.c" becomes "a"; the index > 0
			// test leaves a name that starts with a dot unchanged.
			int index = localhost.indexOf('.');
			if (index > 0) {
				localhost = localhost.substring(0, index);
			}
		} catch (Exception ex) {
			// Any failure to resolve the local host stops the servlet from starting.
			throw new ServletException(ex.toString());
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String errorMessage = null;
		String jspPage = "/common/distributePage.jsp";

		String nodeName = req.getParameter("node");
		String engineTypeString = req.getParameter("engineType");
		req.getParameter("engineName");
		String engineContainer = req.getParameter("engineContainer");

		// Returns null when access is allowed; a null or local node passes without a session
		// check.
		errorMessage = checkIfAccessAllowed(req, nodeName);
		if(errorMessage != null) {
			String errLink = "/webadmin/servlets/WEBDistributeServlet?";
			String sourceNode = req.getParameter("node");
			String sourceEngine = req.getParameter("engineName");

			// The back link for the system type keeps only the type and engine name; other types
			// also pass the node as both node and engine_group.
			if ("system".equals(engineTypeString))
				errLink = errLink + "engineType=" + engineTypeString + "&engineName=" + sourceEngine;
			else
				errLink = errLink + "node=" + sourceNode + "&engine_group=" + sourceNode + "&engineType="
				+ engineTypeString + "&engineName=" + sourceEngine +  "&engineContainer=" + engineContainer;

			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";

			RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
			rd.forward(req, res);
			return;
		}

		// engine type codes: 1 = node (system), 2 = ejb, 3 = jms, 4 = web
		int engineType = 1;
		// Matching ignores case, so "EJB" gives 2, while null, "system" or any unknown text stays
		// 1.
		if (engineTypeString != null) {			
			if (engineTypeString.equalsIgnoreCase("ejb")) {
				engineType = 2;
			}
			else if (engineTypeString.equalsIgnoreCase("jms")) {
				engineType = 3;
			}
			else if(engineTypeString.equalsIgnoreCase("web")) {
				engineType = 4;
			}
		}

		NodeEngineTableFactory ntf = new NodeEngineTableFactory();
		// The system type lists nodes only; other types fill a per-node engine table for that type
		// code.
		if(engineType == 1){
			Vector nodeMap = ntf.getNodeList();
			req.setAttribute("nodeMap", nodeMap);
		}else {
			ntf.fillNodeEngineMap(engineType, true);
			Hashtable nodeEngineMap = ntf.getNodeEngineMap();
			req.setAttribute("nodeEngineMap", nodeEngineMap);
		}

		req.setAttribute("engineType", engineTypeString);
		if(errorMessage != null) {
			String errLink = "/webadmin/servlets/WEBDistributeServlet?";
			String sourceNode = req.getParameter("node");
			String sourceEngine = req.getParameter("engineName");

			if (engineTypeString.equals("system"))
				errLink = errLink + "engineType=" + engineTypeString + "&engineName=" + sourceEngine;
			else
				errLink = errLink + "node=" + sourceNode + "&engine_group=" + sourceNode + "&engineType="
				+ engineTypeString + "&engineName=" + sourceEngine +  "&engineContainer=" + engineContainer;

			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
		rd.forward(req, res);
		return;
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		String errorMessage = null;
		String sourceNode = req.getParameter("node");
		String sourceEngine = req.getParameter("engineName");
		String engineTypeString = req.getParameter("engineType"); 
		String engineContainer = req.getParameter("engineContainer");

		String jspPage = "/common/distributeResult.jsp";

		// engine type codes: 1 = node (system), 2 = ejb, 3 = jms, 4 = web
		int engineType = 1;
		if (engineTypeString != null) {			
			if (engineTypeString.equalsIgnoreCase("ejb")) {
				engineType = 2;
			}
			else if (engineTypeString.equalsIgnoreCase("jms")) {
				engineType = 3;
			}
			else if(engineTypeString.equalsIgnoreCase("web")) {
				engineType = 4;
			}
		}

		// A system-type distribution always uses "system" as the engine and, below, the local host
		// as the source node, whatever the request sent.
		if(engineType == 1)
			sourceEngine = "system";

		String pNames;
		Enumeration penum = req.getParameterNames();
		Hashtable nodeEngineMap = new Hashtable();
		boolean targetFound = false;

		if(engineType == 1) {
			sourceNode = localhost;
			while(penum.hasMoreElements()) {
				String nodeName;
				// Each selected node arrives as a parameter named "<node>__check"; 7 is the length
				// of "__check", so "n1__check" maps "n1" to itself.
				pNames = (String)penum.nextElement(); //nodename__check
				if(pNames.endsWith("__check")) {
					targetFound = true;
					nodeName = pNames.substring(0, pNames.length()-7);
					nodeEngineMap.put(nodeName, nodeName);
				}
			}
		}else {
			while(penum.hasMoreElements()) {
				String nodeName;
				pNames = (String)penum.nextElement(); //nodename__enginename__check
				if(pNames.endsWith("__check")) {
					targetFound = true;
					// "n1__ejb1__check" gives node "n1" (cut at the first "__") and engine "ejb1"
					// (up to the last "__check"), so node names must not contain "__"; engines for
					// the same node collect in one Vector.
					nodeName = pNames.substring(0, pNames.indexOf("__"));
					String engineName = pNames.substring(pNames.indexOf("__") + 2,
							pNames.lastIndexOf("__check"));
					if(nodeEngineMap.get(nodeName) == null) {
						Vector newEngineVector = new Vector();
						newEngineVector.add(engineName);
						nodeEngineMap.put(nodeName, newEngineVector);
					}else {
						Vector newEngineVector = (Vector) nodeEngineMap.get(nodeName);
						newEngineVector.add(engineName);
						nodeEngineMap.put(nodeName, newEngineVector);
					}
				}
			}
		}

		// With no checkbox selected, the distribution is not attempted.
		if (!targetFound)
			errorMessage = "No distribution target is specified";
		else {
			// The source node is checked first, then each target in turn; the loop stops at the
			// first error message.
			errorMessage = checkIfAccessAllowed(req, sourceNode);
			Enumeration targets = nodeEngineMap.keys();
			while (errorMessage == null && targets.hasMoreElements())
				errorMessage = checkIfAccessAllowed(req, (String) targets.nextElement());
			try {
				if (errorMessage == null) {
					// The configuration is fetched and distributed only when every access check
					// has passed.
					XMLTree sourceConfigTree = xmlRepository.getConfig(sourceNode,
							engineType, sourceEngine);
					DistributeHandler.distribute(nodeEngineMap, sourceConfigTree, engineType);
				}
			} catch(JeusException je) {
				String msg = ErrorMsgManager.getLocalizedString(je);
				errorMessage = msg;
				je.printStackTrace();				
			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getMessage();
				if(msg == null) msg = e.toString();
				errorMessage = msg;
			}
		}

		if(errorMessage != null) {
			String errLink = "/webadmin/servlets/WEBDistributeServlet?";

			if ("system".equals(engineTypeString))
				errLink = errLink + "engineType=" + engineTypeString + "&engineName=" + sourceEngine;
			else
				errLink = errLink + "node=" + sourceNode + "&engine_group=" + sourceNode + "&engineType="
				+ engineTypeString + "&engineName=" + sourceEngine +  "&engineContainer=" + engineContainer;

			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}else {
			req.setAttribute("result", "Distribute SUCCESS");
		}
		// Unlike doGet, this forward does not append the query string.
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
		rd.forward(req, res);
	}

	/**
	 * Returns null when the session may act on the node, otherwise an error text. A node marked
	 * "ok" in the session under "accessnode:<node>" passes at once. Otherwise the remote security
	 * manager is installed and the logingName and password stored in the session are
	 * authenticated. Only success is recorded, so a failed node is checked again on the next call.
	 */
	public String checkIfAccessAllowed(HttpServletRequest req, String accessnode)
	{
		String errorMessage = null;

		if(accessnode != null && !accessnode.equals(localhost))
		{
			HttpSession sessionID= req.getSession();
			String accessOk = (String) sessionID.getAttribute("accessnode:" + accessnode);
			
			String loginName = (String) sessionID.getAttribute("logingName");
			String password = (String) sessionID.getAttribute("password");
			
			if(accessOk!=null)
			{
				return null;
			}
			
			try
			{
				JeusSecurityManager.installRemoteJSM(accessnode);
				boolean isok = JeusSecurityManager.authenticate(loginName, password, accessnode);
				if(!isok) 
				{
					errorMessage = " You do not have access to [node:" + accessnode + "]";
					return errorMessage;
				}
			} 
			catch(Exception e)
			{
				e.printStackTrace();
				errorMessage = "Can not access to JEUS Security Manager of [node:"
					+accessnode+"]";
				return errorMessage;
			}

			sessionID.setAttribute("accessnode:" + accessnode, "ok");
		}
		
		return null;
	}
}
