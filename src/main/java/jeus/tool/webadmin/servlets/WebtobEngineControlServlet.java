/*
 * Sends web admin requests for a web server engine to a JSP whose path is built from the target,
 * title and subtitle parameters. Any parameter containing ".." is rejected first. A Monitor
 * request may set a refresh header, reads the engine status through WSMonitor, and exposes the
 * status plus server and node details as request attributes. A Control request first checks
 * session access to the node, reusing the same session-cached authentication as the distribute
 * servlet, and then shows the result page. Any error message redirects the request to the common
 * error JSP.
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.security.JeusSecurityManager;
import jeus.tool.admin.WSMonitor;
import jeus.tool.common.StatusMonitorValue;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusProperties;
import jeus.webserver.NodeDescriptor;
import jeus.webserver.SvrDescriptor;

public class WebtobEngineControlServlet extends HttpServlet {
	public static final String fs = System.getProperty("file.separator");
	public static final String CONFIG_DIR = WIOParameters.CONFIG_DIR;
	public static final String CONFIG = "Config";
	public static final String MONITOR = "Monitor";
	public static final String CONTROL = "Control";

	private String localhost = null;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			localhost = JeusProperties.getLocalInetAddress().getHostName();
			int index = localhost.indexOf('.');
			if (index > 0)
				localhost = localhost.substring(0, index);

			// Clears the shared static XML_VALIDATION flag in WIOParameters, so the setting
			// applies beyond this servlet.
			jeus.tool.manager.WIOParameters.XML_VALIDATION = false;
		} catch (Exception ex) {
			throw new ServletException(ex.toString());
		}
	}
	
	/**
	 * Returns null when access is allowed. The local node and nodes already marked "ok" in the
	 * session pass without authentication. Only a successful authentication is cached.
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

	/**
	 * True only for a non-null value containing "..".
	 */
	private static boolean hasParentReference(String value) {
		return value != null && value.indexOf("..") >= 0;
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		String target = req.getParameter("target");
		String title = req.getParameter("title");
		String subtitle = req.getParameter("subtitle");
		// Rejected with 400 before any of these values is put into the forward path.
		if (hasParentReference(target) || hasParentReference(title)
				|| hasParentReference(subtitle)) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		// For target "ws_engine", title "Monitor" and subtitle "svr" the path is
		// "/ws_engine/ws_engineMonitor_svr.jsp"; without a subtitle it is
		// "/ws_engine/ws_engineMonitor.jsp".
		String jspPage = "/ws_engine/" + target + title;
		if (subtitle != null)
			jspPage = jspPage + "_" + subtitle;
		jspPage = jspPage + ".jsp";

		String nodeName = req.getParameter("node");
		String engineName = req.getParameter("ws_engine");
		String command= req.getParameter("command");
		String engineContainer = req.getParameter("engineContainer");

		String errorMessage = null;

		if (title.equals(MONITOR)) {

			String refresh = req.getParameter("refresh");
			// When refresh is requested, a numeric "interval" cookie replaces its value; the last
			// matching cookie wins, and non-numeric cookies are ignored.
			if(refresh != null) {
				Cookie cookielist[] = req.getCookies();
				if(cookielist != null) {
					for(int i=0; i<cookielist.length; i++) {
						if(cookielist[i].getName() != null) {
							if(cookielist[i].getName().equals("interval")) {
								String interval = cookielist[i].getValue();
								try {
									Integer.parseInt(interval);
									refresh = interval;
								} catch(NumberFormatException ne) {}
							}
						}
					}
				}
			}

			// The Refresh header is sent only for an integer value, such as "30".
			if(refresh != null) {
				try {
					Integer.parseInt(refresh);
					res.setHeader("Refresh", refresh);
				} catch(NumberFormatException ne) {}
			}

			WSMonitor wsMonitor= new WSMonitor(nodeName, engineContainer, engineName, false);
			wsMonitor.refresh();
			String status= wsMonitor.getStatus();
			StatusMonitorValue statusValue = wsMonitor.getMonitorStatus();
			req.setAttribute("status", statusValue);
			// Server and node details are fetched only when the engine reports "Running", and are
			// stored only for the ws_engine target; a failure while fetching becomes the error
			// message.
			if (status.equals("Running")) {
				try {
					SvrDescriptor svrs[]= wsMonitor.getSvrsInfo();
					NodeDescriptor node= wsMonitor.getNodeInfo();

					if(target.equals("ws_engine")) {
						req.setAttribute("SvrInfo", svrs);
						req.setAttribute("nodeInfo", node);
					}
				} catch (Exception ex) {
					errorMessage = engineName + "'s status is changed.. "
					+ "reload system tree and try again : "
					+ ex.getMessage();
				}
			} else {
				// A stopped engine is an error only for targets other than ws_engine, whose page
				// still shows the status.
				if (!target.equals("ws_engine")) {
					errorMessage = engineName
					+ " is not running, reload system tree and try again.";
				}
			}
		} else if (title.equals(CONTROL)) {
			// On a Control request, an access failure forwards straight to the error page with the
			// original query string.
			errorMessage = checkIfAccessAllowed(req,nodeName);
			if(errorMessage != null)
			{
				req.setAttribute("error", errorMessage);
				jspPage = "/error/errorMessage.jsp";
				RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
				rd.forward(req, res);
				return;
			}
			
			String status= "Command["+command;
			jspPage = "/ws_engine/result.jsp";      
		}
		// A Monitor-path error replaces the page chosen above with the error JSP.
		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage= "/error/errorMessage.jsp";
		}

		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
		rd.forward(req, res);
	}

}
