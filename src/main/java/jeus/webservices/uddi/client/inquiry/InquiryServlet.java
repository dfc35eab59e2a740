/*
 * Serves the UDDI inquiry pages: GET shows the search form, and POST routes an execution and
 * object pair to an InquiryHandler method, which runs the lookup and returns the JSP path to
 * forward to. Before a find, an anonymous user's chosen operator becomes the session's UDDIProxy,
 * while a logged-in session keeps the proxy stored at login by PublishServlet. Any exception is
 * logged and answered with a 500 unless output has already been committed.
 */
package jeus.webservices.uddi.client.inquiry;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.UDDIAgent;
import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.client.UDDIProxy;

public class InquiryServlet extends HttpServlet {

    /**
     * Both system properties are JVM-wide and are set only when absent, so whichever servlet
     * initializes first fixes them for the whole server.
     */
    public void init(ServletConfig config)
	throws ServletException {
	    super.init(config);

	    // Use the Apache Axis transport in the UDDI proxy unless one is already configured
	    if (System.getProperty("org.uddi4j.TransportClassName") == null) {
		System.setProperty("org.uddi4j.TransportClassName",
		"org.uddi4j.transport.ApacheAxisTransport");
	    }
		
		// uddiexplorer.home defaults to the web application's real root path on disk.
		if (System.getProperty("uddiexplorer.home") == null) {
			System.setProperty("uddiexplorer.home", 
				config.getServletContext().getRealPath( "/" ));
		}
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) 		
		throws ServletException, IOException {

		req.getRequestDispatcher("inquiry/find.jsp").forward(req,res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

		// execution and object are read below as request attributes after this call; if either is
		// null, the equals calls throw and the catch answers 500.
		ServletUtil.setAttributes(req);

		String execution = (String) req.getAttribute("execution");
		String object = (String) req.getAttribute("object");
		
		try {
			InquiryHandler iqh = new InquiryHandler(req, res);
			String INQUIRY_PATH = "inquiry/";
							
			if (execution.equals("find") || execution.equals("findTModel")) {
				// Only a session without a logged-in userid and with an operator parameter gets a
				// fresh proxy; a logged-in user keeps the UDDIProxy stored at login, so searches
				// go to the registry they authenticated against.
				if (req.getSession().getAttribute("userid") == null && req.getParameter("operator") != null) {
					UDDIAgent uddiAgent = new UDDIAgent();
					uddiAgent.setUDDIProxyURL(req.getParameter("operator"));
					UDDIProxy uddiProxy = uddiAgent.getUddiProxy();

					req.getSession().setAttribute("UDDIProxy", uddiProxy);
				}
				// An object value not matched in these branches makes no forward, and the response
				// is left empty; the same holds for the other execution branches.
				if (object.equals("business")) {
					req.getRequestDispatcher(iqh.FindBusiness()).forward(req,res);
				}
				else if (object.equals("service")) {
					req.getRequestDispatcher(iqh.FindService()).forward(req,res);
				}
				else if (object.equals("tModel")) {
					req.getRequestDispatcher(iqh.FindTModel()).forward(req,res);
				}
								
				
			}

			else if (execution.equals("find_related")) {
				if (object.equals("business")) {
					req.getRequestDispatcher(iqh.FindRelatedBusiness()).forward(req,res);
				}
			}								
			
			else if (execution.equals("detail")) {
				if (object.equals("binding")) {
					req.getRequestDispatcher(iqh.GetBindingDetail()).forward(req,res);
				}
				else if (object.equals("business")) {
					req.getRequestDispatcher(iqh.GetBusinessDetail()).forward(req,res);
				}
				else if (object.equals("service")) {
					req.getRequestDispatcher(iqh.GetServiceDetail()).forward(req,res);
				}
				else if (object.equals("tModel")) {
					req.getRequestDispatcher(iqh.GetTModelDetail()).forward(req,res);
				}
				else if (object.equals("contact")) {
					req.getRequestDispatcher(iqh.GetContactDetail()).forward(req,res);
				}
				else if (object.equals("tModelInstanceInfo")) {
					req.getRequestDispatcher(iqh.GetTModelInstanceInfoDetail()).forward(req,res);
				}
				else if (object.equals("instanceDetails")) {
					req.getRequestDispatcher(iqh.GetInstanceDetails()).forward(req,res);
				}
			}
			else {
				// Unknown execution values fall back to the search page.
				req.getRequestDispatcher("inquiry/find.jsp").forward(req,res);
			}			

		} catch (Exception e) {
			e.printStackTrace();
			// Once a forwarded page has committed output, sendError is no longer allowed, so in
			// that case the error is only logged.
			if (!res.isCommitted()) {
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

}
