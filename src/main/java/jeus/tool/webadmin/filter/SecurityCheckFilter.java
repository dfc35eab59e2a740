/*
 * Guards the web admin console by routing each request on its servlet path and URI. Requests for
 * index.jsp, and any URI containing "Servlet" other than LoginServlet and login.jsp, go through
 * checkSecurity; everything else passes straight down the chain. isSecurityOK reads the login name
 * and password from the session and checks them through isBasicAuthorized. For Control, Deploy or
 * cg_config_modify requests it also requires isControlPossible. A denial that isControlPossible
 * marks with the request attribute isControlCheckError gets the inline access error page, and any
 * other failure redirects to the login page. On success the request runs logged in as the
 * session's user and is logged out afterwards.
 */
package jeus.tool.webadmin.filter;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.security.JeusSecurityManager;
import jeus.security.PrincipalImpl;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;
import jeus.tool.common.SecurityCheckUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

/**
 * This is about how to filter requests to according to security.
 * 
 */

public final class SecurityCheckFilter implements Filter {
	
	private FilterConfig filterConfig = null;   
	String loginName = null;
	String password = null;
	/**
	 * Reset to false by checkSecurity and isControlPossible, and set true when isControlPossible
	 * denies. checkSecurity picks the error page from the request attribute of the same name, not
	 * from this field.
	 */
	boolean isControlCheckError = false;
	
	public void init(FilterConfig filterConfig) throws ServletException {       
		this.filterConfig = filterConfig;
		try {
			// The engine principal is set before the security manager utility is installed. Any
			// exception is printed and swallowed, so the filter still comes up if this setup
			// fails.
			JeusSecurityManager.setEnginePrincipal("ENGINE_PRINCIPAL_PLACEHOLDER");
			SecurityCheckUtil smUtil = new SecurityCheckUtil();
			smUtil.installJSMUtil();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destroy() {       
		this.filterConfig = null;   
	}
	
	/**
	 * Each branch returns after handling, so only requests matched by none of them reach the final
	 * chain call. Example: servlet path "/servlets" plus path info "/LoginServlet" gives
	 * "/servlets/LoginServlet", which passes without a check.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)                      
			throws ServletException, IOException {    
		
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		
		// With no servlet path, only a URI holding index.jsp after its first character (index > 0)
		// is checked. Every other request falls through unchecked.
		if (req.getServletPath() == null) {
			if (req.getRequestURI().indexOf("index.jsp") > 0) {
				checkSecurity(req, res, chain);
				return;
			}
		} else {
			String path = req.getServletPath();
			if (req.getPathInfo() != null) {
				path = path + req.getPathInfo();
			}
			// The index.jsp test runs before the login exemptions, so it wins even if a login path
			// also matches.
			if (req.getRequestURI().indexOf("index.jsp") >= 0) {
				checkSecurity(req, res, chain);
				return;
			} else if ( path.endsWith("/LoginServlet") ) {
				chain.doFilter(request, response);
				return;
			} else if ( path.endsWith("/login.jsp") ) {
				chain.doFilter(request, response);
				return;
			} else if ( req.getRequestURI().indexOf("Servlet") >= 0 ) {
				checkSecurity(req, res, chain);
				return;
			} 
		}
		
		// Requests matched by no branch, such as /webadmin/style/style.css, pass through
		// unchecked.
		chain.doFilter(request, response);
	}
	
	public void checkSecurity(HttpServletRequest req, HttpServletResponse res, FilterChain chain) throws ServletException,IOException {
		
		// Cleared before every check so a value from an earlier request does not carry over.
		isControlCheckError = false;
		if ( !isSecurityOK(req) ) {
			// Only isControlPossible sets this attribute, and only after the basic login has
			// passed. Its presence therefore means "logged in but lacking control rights", while
			// its absence means the login itself failed.
			if ( req.getAttribute("isControlCheckError") != null )
				showAccessErrorPage(res);
			else {
				res.sendRedirect("/webadmin/login.jsp");
			}				
		} else {
			// the node controller and the services that the servlets call take the current
			// login's subject: the session's user logs in for the request
			HttpSession session = req.getSession();
			// isSecurityOK has already confirmed that both session attributes are non-null before
			// this point is reached.
			LoginUtil.loginWithRuntimeException(Subject.makeSubject((String) session.getAttribute("logingName"),
					(String) session.getAttribute("password")));
			try {
				chain.doFilter(req, res);
			} finally {
				// Logging out in finally keeps the login from outliving the request, even when the
				// chain throws.
				LoginUtil.logoutWithRuntimeException();
			}
		}
	}
	
	/**
	 * Checks run from cheapest to strictest: session attributes, then a real login with role
	 * check, then control rights only for control-type requests. The first failure returns false.
	 */
	public boolean isSecurityOK(HttpServletRequest req) {
		
		HttpSession sessionID = req.getSession();		
		String loginName = (String) sessionID.getAttribute("logingName");
		String password = (String) sessionID.getAttribute("password");
		
		// A session with no stored name or password counts as not logged in, which leads
		// checkSecurity to redirect to login.jsp.
		if ( loginName == null || password == null)
			return false;
		
		if ( !isBasicAuthorized(loginName, password, req) )
			return false;
		
		String title = req.getParameter("title");
		if ( title != null && ( title.startsWith("Control") || title.startsWith("Deploy") || title.startsWith("cg_config_modify") ) )
			if ( !isControlPossible(loginName, password, req) )
				return false;
		// The raw query string is matched too. For example, "?a=1&title=ControlNode" contains
		// "title=Control". When both this and the parameter test match, isControlPossible simply
		// runs twice with the same result.
		if ( req.getQueryString() != null )
			if (( req.getQueryString().indexOf("title=Control") >= 0 
				  || req.getQueryString().indexOf("title=Deploy") >= 0
				  || req.getQueryString().indexOf("title=cg_config_modify") >= 0) ) {					
				if ( !isControlPossible(loginName, password, req) )
					return false;
			}
		return true;
	}
	
	/**
	 * Any Throwable from the login itself yields false. A session whose isAdmin attribute is not
	 * "true" passes on login alone. Otherwise the user must hold the system or webmonitor role.
	 */
	public boolean isBasicAuthorized(String login, String password,HttpServletRequest req ) {
		String errorMessage = null;
		
		try {
			JeusSecurityManager.login(login, password);						
			Principal userP = new PrincipalImpl(login);
			
			try {
				HttpSession sessionID = req.getSession();
				// Boolean.valueOf(String) is true only for "true", ignoring case. A null or any
				// other value counts as a non-admin session.
				if(!(Boolean.valueOf((String)sessionID.getAttribute("isAdmin"))).booleanValue()) return true;
				
				if(JeusSecurityManager.isCallerInRole(userP,"system") || JeusSecurityManager.isCallerInRole(userP,"webmonitor") ) return true;
				else return false;
				
			} catch(JeusException je) {
				errorMessage = ErrorMsgManager.getLocalizedString(je);
				return false;
			} catch(Exception e) {
				e.printStackTrace();
				errorMessage = e.toString();
				return false;
			}
			
		} catch(Throwable ex){
			errorMessage = new StringBuffer().append("Login fail for ").append(login).toString();
			return false;
		}
	}
	
	/**
	 * Only an admin session whose user is in the system role gets true. Every other denial sets
	 * the flag and the request attribute, so checkSecurity shows the access error page instead of
	 * redirecting.
	 */
	public boolean isControlPossible(String login, String password, HttpServletRequest req) {
		
		isControlCheckError = false;
		Principal userP = new PrincipalImpl(login);	
		HttpSession sessionID = req.getSession();		
		if(Boolean.valueOf((String)sessionID.getAttribute("isAdmin")).booleanValue()) {
			try {
				if( JeusSecurityManager.isCallerInRole(userP,"system")) { 
					return true;
				}
			} catch ( Exception ee ){
				// This exit does not set the request attribute, so checkSecurity redirects to the
				// login page rather than showing the access error.
				return false;
			}
			isControlCheckError = true;
			req.setAttribute("isControlCheckError", Boolean.TRUE);
			return false;
			
		} else {
			isControlCheckError = true;
			req.setAttribute("isControlCheckError", Boolean.TRUE);
			return false;
		}
	}
	
	/**
	 * Writes a fixed HTML "Access Error" page to the response. No status code is set here.
	 */
	public static void showAccessErrorPage(HttpServletResponse res) throws ServletException, IOException
	{	
		// The content type is set before getWriter because the writer's character encoding is
		// fixed at the moment it is obtained.
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();		
		out.println("<html>\n"+
				"<head>\n"+
				"<title>JEUS WebAdmin Console</title>\n"+
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n"+
				"<link rel=\"stylesheet\" href=\"/webadmin/style/style.css\">\n"+
				"</head>\n"+
				"<body bgcolor=\"#F0F0F0\">\n"+
				"<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" height=\"100%\" width=\"100%\">\n"+
				"<tr>\n"+
				"<td>\n"+
				"<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"363\" align=\"center\" valign=\"center\">\n"+
				"<tr>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"15\" height=\"1\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"249\" height=\"1\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"85\" height=\"1\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"14\" height=\"1\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"1\" border=\"0\"></td>\n"+
				"</tr>\n"+
				"<tr valign=\"top\">\n"+
				"<td><img name=\"dia_r1_c1\" src=\"/webadmin/images/dia_r1_c1.gif\" width=\"15\" height=\"21\" border=\"0\"></td>\n"+
				"<td colspan=\"2\"><img name=\"dia_r1_c2\" src=\"/webadmin/images/dia_r1_c2.gif\" width=\"334\" height=\"21\" border=\"0\"></td>\n"+
				"<td><img name=\"dia_r1_c4\" src=\"/webadmin/images/dia_r1_c4.gif\" width=\"14\" height=\"21\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"21\" border=\"0\"></td>\n"+
				"</tr>\n"+
				"<tr valign=\"top\">\n"+
				"<td bgcolor=\"#494949\">&nbsp;</td>\n"+
				"<td bgcolor=\"#494949\" valign=\"middle\">\n"+
				"<font color=\"#FFFFFF\" face=\"Arial, Helvetica, sans-serif\"><b><font size=\"3\">\n"+
				"Access Error\n"+
				"</font></b></font>\n"+
				"</td>\n"+
				"<td><img name=\"dia_r2_c3\" src=\"/webadmin/images/dia_r2_c3.gif\" width=\"85\" height=\"23\" border=\"0\"></td>\n"+
				"<td><img name=\"dia_r2_c4\" src=\"/webadmin/images/dia_r2_c4.gif\" width=\"14\" height=\"23\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"23\" border=\"0\"></td>\n"+
				"</tr>\n"+
				"<tr valign=\"top\">\n"+
				"<td><img name=\"dia_r3_c1\" src=\"/webadmin/images/dia_r3_c1.gif\" width=\"15\" height=\"80\" border=\"0\"></td>\n"+
				"<td colspan=\"2\" valign=\"middle\" bgcolor=\"#FFFFFF\">\n"+
				"<div align=\"left\">\n"+
				"Sorry, you do not have access for control..\n"+
				"</div>\n"+
				"</td>\n"+
				"<td><img name=\"dia_r3_c4\" src=\"/webadmin/images/dia_r3_c4.gif\" width=\"14\" height=\"80\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"80\" border=\"0\"></td>\n"+
				"</tr>\n"+
				"<tr valign=\"top\">\n"+
				"<td><img name=\"dia_r4_c1\" src=\"/webadmin/images/dia_r4_c1.gif\" width=\"15\" height=\"17\" border=\"0\"></td>\n"+
				"<td colspan=\"2\" bgcolor=\"#FFFFFF\">\n"+
				"<div align=\"right\"><img src=\"/webadmin/images/shim.gif\" width=\"10\" height=\"17\"></div>\n"+
				"</td>\n"+
				"<td><img name=\"dia_r4_c4\" src=\"/webadmin/images/dia_r4_c4.gif\" width=\"14\" height=\"17\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"17\" border=\"0\"></td>\n"+
				"</tr>\n"+
				"<tr valign=\"top\">\n"+
				"<td><img name=\"dia_r5_c1\" src=\"/webadmin/images/dia_r5_c1.gif\" width=\"15\" height=\"21\" border=\"0\"></td>\n"+
				"<td colspan=\"2\"><img name=\"dia_r5_c2\" src=\"/webadmin/images/dia_r5_c2.gif\" width=\"334\" height=\"21\" border=\"0\"></td>\n"+
				"<td><img name=\"dia_r5_c4\" src=\"/webadmin/images/dia_r5_c4.gif\" width=\"14\" height=\"21\" border=\"0\"></td>\n"+
				"<td><img src=\"/webadmin/images/shim.gif\" width=\"1\" height=\"21\" border=\"0\"></td>\n"+
				"</tr>\n"+
				"</table>\n"+
				"</td>\n"+
				"<tr>\n"+
				"</table>\n"+
				"</body>\n"+
				"</html>\n");
	}	
}
