/*
 * Runs the UDDI publish login and session flow. GET and any unrecognised POST discard the session
 * and show the login page. A login POST requests a token from the operator chosen in the form and
 * stores userid, UDDIProxy and AuthToken in the session, which InquiryServlet also consults. Later
 * POSTs with a session either log out or show or expand the user's registered information through
 * RegisteredInfoHandler.
 */
package jeus.webservices.uddi.client.publish;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.webservices.uddi.client.UDDIAgent;
import jeus.webservices.uddi.client.publish.registeredinfo.RegisteredInfoHandler;
import jeus.webservices.uddi.client.user.User;
import jeus.webservices.uddi.client.user.UserManager;
import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.UDDIElement;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.ErrInfo;

public class PublishServlet extends HttpServlet {
	
	/**
	 * Sets the same JVM-wide properties as InquiryServlet, again only when they are absent.
	 */
	public void init(ServletConfig config)
		throws ServletException {
			super.init(config);

			if (System.getProperty("org.uddi4j.TransportClassName") == null) {
				System.setProperty("org.uddi4j.TransportClassName",
				"org.uddi4j.transport.ApacheAxisTransport");
			}
			
			if (System.getProperty("uddiexplorer.home") == null) {
				System.setProperty("uddiexplorer.home", 
					config.getServletContext().getRealPath( "/" ));
			}
			
		}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

		req.getSession().invalidate();
		req.getRequestDispatcher("login.jsp").forward(req,res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

		HttpSession session = req.getSession();	
		ServletUtil.setAttributes(req);	

		String execution = (String) req.getAttribute("execution");
		String object = (String) req.getAttribute("object");

		try {
			if (ServletUtil.hasSession(req)) {
				if (execution.equals("logout")) {
					session.invalidate();
					req.getRequestDispatcher("login.jsp").forward(req, res);
				}
				else if (object.equals("registeredInfo")) {
					// The stored businessKey is cleared before every registered-info view.
					req.getSession().removeAttribute("businessKey");
					RegisteredInfoHandler rih = new RegisteredInfoHandler(req,res);										
					
					// Executions other than get and expand make no forward and leave the response
					// empty.
					if (execution.equals("get")) {		
						req.getRequestDispatcher(rih.GetRegisteredInfo()).forward(req, res);						
					}
					else if (execution.equals("expand")) {		
						req.getRequestDispatcher(rih.ExpandRegisteredInfo()).forward(req, res);						
					}					

				}
				else {
					session.invalidate();
					req.getRequestDispatcher("login.jsp").forward(req, res);
				}
			}
			else {					
				if (execution.equals("login")) {													
					Authenticator authenticator = new Authenticator(req.getParameter("userid"), 
																	req.getParameter("password"));
					
					// authenticate returns the userid, so this rejects only a request with no
					// userid parameter; the real credential check is the token request in
					// setAuthToken.
					if (authenticator.authenticate() != null) {						
						UDDIAgent uddiAgent = new UDDIAgent();						
						// The returned flag decides whether the admin lookup below runs.
						boolean isPrivate = uddiAgent.setUDDIProxyURL(req.getParameter("operator"));
						UDDIProxy uddiProxy = uddiAgent.getUddiProxy();

						authenticator.setUDDIProxy(uddiProxy);
						UDDIElement uddiElement = authenticator.setAuthToken(new AuthToken());
						
						// null means the registry issued a token; otherwise the element is a
						// DispositionReport or an ErrInfo describing the failure.
						if (uddiElement == null) {	
							AuthToken authToken = authenticator.getAuthToken();
								
							session.setAttribute("userid", authenticator.getUserid());
							session.setAttribute("UDDIProxy", uddiProxy);
							session.setAttribute("AuthToken", authToken);	
							
							if (isPrivate) {
								User user = new User(authenticator.getUserid(), "*", "", "");
								setUserStatus(req, user);		
							}									
							
							RegisteredInfoHandler rih = new RegisteredInfoHandler(req,res);									
							req.getRequestDispatcher(rih.GetRegisteredInfo()).forward(req, res);
						}
						else {							
							// The session is discarded before the error page so that no partial
							// login survives; an element of neither type makes no forward.
							session.invalidate();
							if (uddiElement instanceof DispositionReport) {								
								req.setAttribute("DispositionReport", (DispositionReport) uddiElement);
								req.getRequestDispatcher("error.jsp").forward(req,res);	
							}														
							else if (uddiElement instanceof ErrInfo) {							
								req.setAttribute("ErrInfo", (ErrInfo) uddiElement);
								req.getRequestDispatcher("errInfo.jsp").forward(req,res);								
							}
						}
					}
					else {
						session.invalidate();
						req.getRequestDispatcher("login.jsp").forward(req, res);
					}
				}
				else {
					session.invalidate();
					req.getRequestDispatcher("login.jsp").forward(req, res);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// A failed login must not leave the session half set up.
			if ("login".equals(execution)) {
				// The failure branch may already have invalidated the session, in which case
				// invalidate throws IllegalStateException, which is ignored here.
				try {
					session.invalidate();
				}
				catch (IllegalStateException ise) {
				}
			}
			// The exception is rethrown wrapped, so the container's error handling produces the
			// response.
			throw new ServletException(e);
		}
	}
	
	/**
	 * Marks the session with Admin set to true when the first user returned by UserManager for
	 * this userid has the admin flag; nothing is set for other users. An empty result makes get(0)
	 * throw, which reaches doPost's catch and invalidates the login session.
	 */
	private void setUserStatus(HttpServletRequest req, User user) {		
		
		HttpSession session = req.getSession();
		
		UserManager um = new UserManager(user);
		Vector result = um.lookupUser();	
		boolean isAdmin = ((User)result.get(0)).getIsAdmin();

		if (isAdmin) {
			session.setAttribute("Admin", new Boolean(isAdmin));
		}											
	}	
}
