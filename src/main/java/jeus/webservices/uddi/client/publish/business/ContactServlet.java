/*
 * Routes posted contact-editing requests, by the "object" and "execution" request attributes, to
 * ContactHandler, AddressHandler, BusinessHandler or a fixed form JSP. It then forwards to the
 * path returned. ServletUtil.setAttributes runs before the two values are read. Requests failing
 * ServletUtil.hasSession invalidate the session and go to login.jsp. Handler failures are printed
 * and rethrown wrapped in a ServletException.
 */
package jeus.webservices.uddi.client.publish.business;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.ServletUtil;

public class ContactServlet extends HttpServlet {
	String object;
	String execution;
	public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		ServletUtil.setAttributes(req);
		String execution = (String)req.getAttribute("execution");
		String object = (String)req.getAttribute("object");
		if (ServletUtil.hasSession(req)) {		
			ContactHandler cth = new ContactHandler(req,res);	
			final String CONTACT_PATH = "business/contact/";
			try {
				// management for contact
				if ( object.equals("business")) {
					// Returning to the business drops the working contact and its index, so a
					// later contact step finds no Contact in the session.
					req.getSession().removeAttribute("contactKey");
					req.getSession().removeAttribute("Contact");
					BusinessHandler bzh = new BusinessHandler(req,res);
					if (execution.equals("add")) {
						req.getRequestDispatcher(bzh.AddBusiness()).forward(req,res);
					} else if (execution.equals("edit")) {
						req.getRequestDispatcher(bzh.EditBusiness()).forward(req,res);
					}
				} else if (object.equals("contact")) {
					if (execution.equals("add")) 
						req.getRequestDispatcher(cth.AddContact()).forward(req,res);
					else if (execution.equals("edit")) 
						req.getRequestDispatcher(cth.EditContact()).forward(req,res);
					else if (execution.equals("change")) 
						req.getRequestDispatcher(cth.ChangeContact()).forward(req,res);
					else if (execution.equals("delete")) 
						req.getRequestDispatcher(cth.DeleteContact()).forward(req,res);	
					// These removals run after forward returns. The page rendered for change or
					// delete still sees the working contact, but the next request starts without
					// it.
					if (execution.equals("change") || execution.equals("delete")){
						req.getSession().removeAttribute("contactKey");
						req.getSession().removeAttribute("Contact");
					}
				
				} else if (object.equals("name")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(cth.AddContactName()).forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(cth.EditContactName()).forward(req,res);
					else if (execution.equals("delete")) {}
				} else if (object.equals("description")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(cth.AddContactDescription()).forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(cth.EditContactDescription()).forward(req,res);
					else if (execution.equals("delete"))
						req.getRequestDispatcher(cth.DeleteContactDescription()).forward(req,res);
				} else if (object.equals("phone")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(cth.AddContactPhone()).forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(cth.EditContactPhone()).forward(req,res);
					else if (execution.equals("delete"))
						req.getRequestDispatcher(cth.DeleteContactPhone()).forward(req,res);
				} else if (object.equals("email")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(cth.AddContactEmail()).forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(cth.EditContactEmail()).forward(req,res);
					else if (execution.equals("delete"))
						req.getRequestDispatcher(cth.DeleteContactEmail()).forward(req,res);
				} else if (object.equals("address")) {
					// Addresses of the working contact go through AddressHandler with the same
					// request and response.
					AddressHandler arh = new AddressHandler(req,res);
					if (execution.equals("add")) 
						req.getRequestDispatcher(arh.AddAddress()).forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(arh.EditAddress()).forward(req,res);
					else if (execution.equals("delete"))
						req.getRequestDispatcher(arh.DeleteAddress()).forward(req,res);
				} else if (object.equals("nameForm")) {
					// Form objects forward straight to an input page under business/contact/
					// without touching session state.
					if (execution.equals("add")) 
						req.getRequestDispatcher(CONTACT_PATH + "addContactNameForm.jsp").forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(CONTACT_PATH + "editContactNameForm.jsp").forward(req,res);
				} else if (object.equals("descriptionForm")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(CONTACT_PATH + "addContactDescriptionForm.jsp").forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(CONTACT_PATH + "editContactDescriptionForm.jsp").forward(req,res);
				} else if (object.equals("phoneForm")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(CONTACT_PATH + "addContactPhoneForm.jsp").forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(CONTACT_PATH + "editContactPhoneForm.jsp").forward(req,res);
				} else if (object.equals("emailForm")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(CONTACT_PATH + "addContactEmailForm.jsp").forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(CONTACT_PATH + "editContactEmailForm.jsp").forward(req,res);
				}
			} catch (Exception e) {
				// Any failure from a handler or a forward is printed to standard error. It is then
				// rethrown as a ServletException carrying the cause.
				e.printStackTrace();			
				throw new ServletException(e);
			}	
		} else {
			// getSession() returns the current session or creates one; that session is then
			// invalidated before login.jsp is shown.
			req.getSession().invalidate();
			req.getRequestDispatcher("login.jsp").forward(req,res);
		}
	}
}
