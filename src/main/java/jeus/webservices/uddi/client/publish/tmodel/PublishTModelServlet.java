/*
 * Handles POSTed tModel publishing actions and forwards each to a JSP view. After
 * ServletUtil.setAttributes runs on the request, the "object" and "execution" request attributes
 * pick a handler method, and the path that method returns is the forward target. The handlers read
 * and update a working TModel held in the session under "TModel", so name and description edits
 * build up across requests until a save, delete or registeredInfo request removes it. A request
 * without a session invalidates it and goes to login.jsp, and any exception from a handler is
 * printed and rethrown as a ServletException.
 */
package jeus.webservices.uddi.client.publish.tmodel;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.inquiry.InquiryHandler;
import jeus.webservices.uddi.client.publish.categorybag.CategoryBagHandler;
import jeus.webservices.uddi.client.publish.identifierbag.IdentifierBagHandler;
import jeus.webservices.uddi.client.publish.overviewdoc.OverviewDocHandler;
import jeus.webservices.uddi.client.util.ServletUtil;

public class PublishTModelServlet extends HttpServlet {

	/**
	* Process the HTTP Post request
	*/
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		ServletUtil.setAttributes(req);	

		// Both attributes are compared with equals() without a null check, so a request lacking
		// "object" or "execution" throws a NullPointerException, which the catch below wraps in a
		// ServletException.
		String execution = (String)req.getAttribute("execution");
		String object = (String)req.getAttribute("object");

		if( ServletUtil.hasSession(req) ) {
			try {
				TModelHandler tmh = new TModelHandler(req,res);
				String TMODEL_PATH = "tmodel/"; 

				// When no branch matches the object/execution pair, nothing is forwarded and the
				// response is left as it is.
				if(object.equals("tModel")) {
					if( execution.equals("detailPub") ) {
						InquiryHandler iqh = new InquiryHandler(req,res);
						req.getRequestDispatcher(iqh.GetTModelDetail()).forward(req,res);						
					} else if(execution.equals("add")) {
						req.getRequestDispatcher(tmh.AddTModel()).forward(req,res);
					} else if(execution.equals("edit")) {
						req.getRequestDispatcher(tmh.EditTModel()).forward(req,res);
					} else if(execution.equals("save")) {
						req.getRequestDispatcher(tmh.SaveTModel()).forward(req,res);
					} else if(execution.equals("delete")) {
						req.getRequestDispatcher(tmh.DeleteTModel()).forward(req,res);
					} else if(execution.equals("verifySave")) {
						req.getRequestDispatcher(tmh.VerifySaveTModel()).forward(req,res);
					} else if(execution.equals("verifyDelete")) {
						// verifyDelete shows the registry's current detail for the tModel through
						// InquiryHandler, the same way detailPub does.
						InquiryHandler iqh = new InquiryHandler(req,res);
						req.getRequestDispatcher(iqh.GetTModelDetail()).forward(req,res);						
					}
					// This runs after the forward has returned, so the result page has already
					// rendered. SaveTModel reads the session TModel, so the removal has to come
					// after that call. Clearing it makes the next add start from an empty TModel.
					if( execution.equals("save") || execution.equals("delete") ) {
						req.getSession().removeAttribute("businessKey");
						req.getSession().removeAttribute("TModel");
					}
				} else if(object.equals("name")) {
					if(execution.equals("add")) {
						req.getRequestDispatcher(tmh.AddTModelName()).forward(req,res);
					} else if(execution.equals("edit")) {
						req.getRequestDispatcher(tmh.EditTModelName()).forward(req,res);
					} else if(execution.equals("delete")) {
					}
				} else if(object.equals("description")) {
					if(execution.equals("add")) {
						req.getRequestDispatcher(tmh.AddTModelDescription()).forward(req,res);
					} else if(execution.equals("edit")) {
						req.getRequestDispatcher(tmh.EditTModelDescription()).forward(req,res);
					} else if(execution.equals("delete")) {
						req.getRequestDispatcher(tmh.DeleteTModelDescription()).forward(req,res);
					}
				} else if(object.equals("overviewDoc")) {
					// The handler is created before the branch, even for "add", which forwards
					// straight to a fixed form page.
					OverviewDocHandler odh = new OverviewDocHandler(req,res);
					if( execution.equals("add") ) {
						req.getRequestDispatcher("overviewdoc/addOverviewDocUrlForm.jsp").forward(req,res);
					} else if( execution.equals("edit") ) {
						req.getRequestDispatcher(odh.EditOverviewDoc()).forward(req,res);
					} else if( execution.equals("delete") ) {
						req.getRequestDispatcher(odh.DeleteOverviewDoc()).forward(req,res);
					}

				} else if(object.equals("identifierBag")) {
					IdentifierBagHandler ibh = new IdentifierBagHandler(req,res);
					if( execution.equals("add") ) {
						req.getRequestDispatcher("identifierbag/addIdentifierBagForm.jsp").forward(req,res);
					} else if( execution.equals("edit") ) {
						req.getRequestDispatcher("identifierbag/editIdentifierBagForm.jsp").forward(req,res);
					} else if( execution.equals("delete") ) {
						req.getRequestDispatcher(ibh.DeleteIdentifierBag()).forward(req,res);
					}
				} else if(object.equals("categoryBag")) {
					CategoryBagHandler cbh = new CategoryBagHandler(req,res);
					if( execution.equals("add") ) {
						req.getRequestDispatcher("categorybag/addCategoryBagForm.jsp").forward(req,res);
					} else if( execution.equals("edit") ) {
						req.getRequestDispatcher(cbh.DispatchCategoryBag()).forward(req,res);
					} else if( execution.equals("delete") ) {
						req.getRequestDispatcher(cbh.DeleteCategoryBag()).forward(req,res);
					}

				} else if(object.equals("nameForm")) {
					if(execution.equals("add")) {
						req.getRequestDispatcher(TMODEL_PATH+"addTModelNameForm.jsp").forward(req,res);
					} else if(execution.equals("edit")) {
						req.getRequestDispatcher(TMODEL_PATH+"editTModelNameForm.jsp").forward(req,res);
					}
				} else if(object.equals("descriptionForm")) {
					if(execution.equals("add")) {
						req.getRequestDispatcher(TMODEL_PATH+"addTModelDescriptionForm.jsp").forward(req,res);
					} else if(execution.equals("edit")) {
						req.getRequestDispatcher(TMODEL_PATH+"editTModelDescriptionForm.jsp").forward(req,res);
					}
				} else if(object.equals("registeredInfo")) {
					// Leaving the tModel screens drops the working TModel, businessKey and History
					// from the session before forwarding to the publishBusiness path.
					req.getSession().removeAttribute("businessKey");
					req.getSession().removeAttribute("TModel");
					req.getSession().removeAttribute("History");
					req.getRequestDispatcher("publishBusiness").forward(req,res);
				} 
			} catch(Exception e) {
				e.printStackTrace();
				throw new ServletException(e);
			}			
		} else {
			// Invalidating the session before forwarding discards any leftover publishing state,
			// so the user has to log in again.
			req.getSession().invalidate();
			req.getRequestDispatcher("login.jsp").forward(req,res);
		}
	} 
}
