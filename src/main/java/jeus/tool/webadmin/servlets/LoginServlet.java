/*
 * Handles the login form. It logs the trimmed name and password in through JeusSecurityManager and
 * replaces any existing session with a new one. The new session records whether the user is an
 * administrator. The request is then forwarded to the index page, or to the error page with a link
 * back to login if any step throws.
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.tool.common.SecurityCheckUtil;
import jeus.util.ErrorMsgManager;

public class LoginServlet extends HttpServlet {

	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		JeusSecurityManager.setEnginePrincipal("ENGINE_PRINCIPAL_PLACEHOLDER");
		String loginName = "";
		String password = "";		
		 
		// A missing parameter leaves an empty string, so login is still attempted with it.
		if (req.getParameter("loginName") != null) {
			loginName = req.getParameter("loginName").trim();	
		}
		
		if (req.getParameter("password") != null) { 
			password = req.getParameter("password").trim();
		}
		 
		String jspPage = "/index.jsp";  
		req.setAttribute("port", String.valueOf(req.getServerPort()));
		String errorMessage = null;
		
		try{
			SecurityCheckUtil smUtil= new SecurityCheckUtil();
			smUtil.installJSMUtil();
			// Any Throwable from installing the helper, logging in or authorizing is turned into
			// localized message 5240, which names the login.
			JeusSecurityManager.login(loginName, password);    	
			

			// The old session is invalidated before a new one is created, so no attributes from an
			// earlier login carry over.
			HttpSession oldSession = req.getSession(false);
			if (oldSession != null) {
				oldSession.invalidate();
			}
			HttpSession session = req.getSession(true);
			
			// Either of the two admin resources is enough; the flag is stored as the string "true"
			// or "false", not as a Boolean.
			if(JeusSecurityManager.authorize(new Resource("jeus", "admin", "jadmin")) 
					|| JeusSecurityManager.authorize(new Resource("jeus", "admin", "webmonitor"))) {
				session.setAttribute("isAdmin", "true");
			}
			else {		
				session.setAttribute("isAdmin", "false");
			}
			
			// The key is spelled "logingName", and readers of this attribute must use that exact
			// key.
			session.setAttribute("logingName", loginName);
			session.setAttribute("password", password);
		}catch (Throwable ex){ 
			errorMessage = ErrorMsgManager.getLocalizedString(5240, loginName);
		}

		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			String errLink = "login";
			// The "login" link tells the error page where to send the user to try again.
			req.setAttribute("errorLink", errLink);
			jspPage = "/error/errorMessage.jsp";
		}

		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage); 
		rd.forward(req, res); 
	}
}
