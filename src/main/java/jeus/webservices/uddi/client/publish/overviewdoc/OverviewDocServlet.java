/*
 * Routes POSTs from the overview-doc pages on the object and execution request attributes. Moving
 * to a tModel or instance-details page first drops the working OverviewDoc and overviewDocKey from
 * the session. "overviewDoc" actions start, copy, attach or remove a doc, and "url" and
 * "description" change the working copy. "urlForm" and "descriptionForm" forward straight to their
 * JSP forms. Without a session, the user is sent to login.jsp.
 */
package jeus.webservices.uddi.client.publish.overviewdoc;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.publish.binding.InstanceDetailsHandler;
import jeus.webservices.uddi.client.publish.tmodel.TModelHandler;
import jeus.webservices.uddi.client.util.ServletUtil;

public class OverviewDocServlet extends HttpServlet {

	private String object;
	private String execution;

	/**
	 * Process the HTTP Post request
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Must run first, because routing and the handler methods read request attributes, not
		// parameters.
		ServletUtil.setAttributes(req);  
		String execution = (String) req.getAttribute("execution");
		String object = (String) req.getAttribute("object");
		if (ServletUtil.hasSession(req)) {

			OverviewDocHandler odh = new OverviewDocHandler(req, res);
			String OVDOC_PATH = "overviewdoc/";
			try {
				if (object.equals("tModel")) {
					// Clearing these keeps a later overview-doc edit from inheriting a stale
					// overviewDocKey, which would send URL and description pages to the edit form
					// instead of the add form.
					req.getSession().removeAttribute("overviewDocKey");
					req.getSession().removeAttribute("OverviewDoc");
					TModelHandler tmh = new TModelHandler(req, res);
					if (execution.equals("add")) {
						req.getRequestDispatcher(tmh.AddTModel()).forward(req, res);
					}
					else if (execution.equals("edit")) {
						req.getRequestDispatcher(tmh.EditTModel()).forward(req, res);
					}
				}
				else if (object.equals("instanceDetails")) {
					req.getSession().removeAttribute("overviewDocKey");
					req.getSession().removeAttribute("OverviewDoc");
					InstanceDetailsHandler idh = new InstanceDetailsHandler(req, res);
					if (execution.equals("add")) {
						req.getRequestDispatcher(idh.AddInstanceDetails()).forward(req, res);
					}
					else if (execution.equals("edit")) {
						req.getRequestDispatcher(idh.EditInstanceDetails()).forward(req, res);
					}
				}
				else if (object.equals("overviewDoc")) {
					if (execution.equals("add")) {
						req.getRequestDispatcher(odh.AddOverviewDoc()).forward(req, res);
					}
					else if (execution.equals("edit")) {
						req.getRequestDispatcher(odh.EditOverviewDoc()).forward(req, res);
					}
					else if (execution.equals("change")) {
						req.getRequestDispatcher(odh.ChangeOverviewDoc()).forward(req, res);
					}
					else if (execution.equals("delete")) {
						req.getRequestDispatcher(odh.DeleteOverviewDoc()).forward(req, res);
					}
					// forward returns only after the target page has run, so that page still saw
					// the working doc. The attributes are removed afterwards so the next
					// overview-doc session starts clean.
					if (execution.equals("change") || execution.equals("delete")) {
						req.getSession().removeAttribute("overviewDocKey");
						req.getSession().removeAttribute("OverviewDoc");
					}
				}				
				else if(object.equals("url")){
					if(execution.equals("add"))
						req.getRequestDispatcher(odh.AddOverviewDocUrl()).forward(req,res);
					else if(execution.equals("edit"))
						req.getRequestDispatcher(odh.EditOverviewDocUrl()).forward(req,res);
					else if(execution.equals("delete")){
						
					}
				}
				else if(object.equals("description")){
					// Handler methods choose the page; a description rejected by validation goes
					// to resultFailAddNameDescription.jsp.
					if(execution.equals("add"))
						req.getRequestDispatcher(odh.AddOverviewDocDescription()).forward(req,res);
					else if(execution.equals("edit"))
						req.getRequestDispatcher(odh.EditOverviewDocDescription()).forward(req,res);
					else if(execution.equals("delete"))
						req.getRequestDispatcher(odh.DeleteOverviewDocDescription()).forward(req,res);
				}
				else if(object.equals("urlForm")){
					// Form pages are forwarded to directly, without a handler or any change to the
					// session.
					if(execution.equals("add"))
						req.getRequestDispatcher("overviewdoc/addOverviewDocUrlForm.jsp").forward(req,res);
					else if(execution.equals("edit"))
						req.getRequestDispatcher("overviewdoc/editOverviewDocUrlForm.jsp").forward(req,res);
				}
				else if(object.equals("descriptionForm")){
					if(execution.equals("add"))
						req.getRequestDispatcher("overviewdoc/addOverviewDocDescriptionForm.jsp").forward(req,res);
					else if(execution.equals("edit"))
						req.getRequestDispatcher("overviewdoc/editOverviewDocDescriptionForm.jsp").forward(req,res);
				}
			}
			catch (Exception e) {
				// Exceptions are printed and passed on, so the container sends an error response.
				e.printStackTrace();
				throw new ServletException(e);
			}
		}
		else {
			// getSession() creates a session if none exists, so invalidate has one to act on
			// before the login page.
			req.getSession().invalidate();
			req.getRequestDispatcher("login.jsp").forward(req, res);
		}
	}
}
