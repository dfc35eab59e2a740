/*
 * Handles POSTs from the identifier-bag pages. It calls ServletUtil.setAttributes, then routes on
 * the object and execution request attributes to the business, tModel or identifier-bag handler
 * and forwards to the JSP path each returns. When ServletUtil.hasSession fails, the session is
 * invalidated and login.jsp is shown.
 */
package jeus.webservices.uddi.client.publish.identifierbag;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.publish.business.BusinessHandler;
import jeus.webservices.uddi.client.publish.tmodel.TModelHandler;
import jeus.webservices.uddi.client.util.ServletUtil;

public class IdentifierBagServlet extends HttpServlet {

	private String object;
	private String execution;

	/**
	 * Process the HTTP Post request
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Must run first, because the routing below and the identifier handler methods read
		// request attributes rather than parameters.
		ServletUtil.setAttributes(req);   
		String execution = (String) req.getAttribute("execution");
		String object = (String) req.getAttribute("object");
		if (ServletUtil.hasSession(req)) {

			IdentifierBagHandler ibh = new IdentifierBagHandler(req, res);
			try {
				// Both object and execution must be present; a null one causes a
				// NullPointerException, which the catch wraps in a ServletException. "business"
				// and "tModel" return to the parent object's add or edit page, while "identifier"
				// changes the bag itself.
				if (object.equals("business")) {
					BusinessHandler bzh = new BusinessHandler(req, res);
					if (execution.equals("add")) {
						req.getRequestDispatcher(bzh.AddBusiness()).forward(req, res);
					}
					else if (execution.equals("edit")) {
						req.getRequestDispatcher(bzh.EditBusiness()).forward(req, res);
					}
				}
				else if (object.equals("tModel")) {
					TModelHandler tmh = new TModelHandler(req, res);
					if (execution.equals("add")) {
						req.getRequestDispatcher(tmh.AddTModel()).forward(req, res);
					}
					else if (execution.equals("edit")) {
						req.getRequestDispatcher(tmh.EditTModel()).forward(req, res);
					}
				}
				else if (object.equals("identifier")) {
					if (execution.equals("add")) {
						req.getRequestDispatcher(ibh.AddIdentifierBag()).forward(req, res);
					}
					else if (execution.equals("edit")) {
						req.getRequestDispatcher(ibh.EditIdentifierBag()).forward(req, res);
					}
					else if (execution.equals("delete")) {

					}
				}
			}
			catch (Exception e) {
				// Exceptions are printed and passed on, so the container sends an error response.
				e.printStackTrace();
				throw new ServletException(e);
			}
		}
		else {
			// getSession() creates a session if none exists, so invalidate always has one to act
			// on before the login page is shown.
			req.getSession().invalidate();
			req.getRequestDispatcher("login.jsp").forward(req, res);
		}
	}


}
