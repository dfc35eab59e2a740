/*
 * Routes posted business-publishing requests, by the "object" and "execution" request attributes,
 * to handlers for businesses, inquiry details, contacts, identifier and category bags, services
 * and registered info. Some requests go to fixed form JSPs instead. Each path is then forwarded
 * to. ServletUtil.setAttributes runs before the two values are read, and ServletUtil.hasSession
 * gates everything: without it the session is invalidated and login.jsp is shown. The business
 * being edited lives in the session as "BusinessEntity" with "businessKey". Save, delete and
 * registeredInfo clear both.
 */
package jeus.webservices.uddi.client.publish.business;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.inquiry.InquiryHandler;
import jeus.webservices.uddi.client.publish.categorybag.CategoryBagHandler;
import jeus.webservices.uddi.client.publish.identifierbag.IdentifierBagHandler;
import jeus.webservices.uddi.client.publish.registeredinfo.RegisteredInfoHandler;
import jeus.webservices.uddi.client.publish.service.ServiceHandler;
import jeus.webservices.uddi.client.util.ServletUtil;

public class PublishBusinessServlet extends HttpServlet  {
	public static final String SERVELT_NAME = "publishBusiness";

	public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		ServletUtil.setAttributes(req);
		String execution = (String)req.getAttribute("execution");
		String object = (String)req.getAttribute("object");
		if (ServletUtil.hasSession(req)) {
			try {
				// management for business	
				BusinessHandler bzh = new BusinessHandler(req,res);
				final String BUSINESS_PATH = "business/";
				if (object.equals("business")) {
					// Both detailPub and verifyDelete fetch the business detail through
					// InquiryHandler, not BusinessHandler.
					if (execution.equals("detailPub")) {
						InquiryHandler iqh = new InquiryHandler(req,res);
						req.getRequestDispatcher(iqh.GetBusinessDetail()).forward(req,res);
					} else if (execution.equals("add")) {
						req.getRequestDispatcher(bzh.AddBusiness()).forward(req,res);
					} else if (execution.equals("edit")) {
						req.getRequestDispatcher(bzh.EditBusiness()).forward(req,res);
					} else if (execution.equals("save")) {
						req.getRequestDispatcher(bzh.SaveBusiness()).forward(req,res);
					} else if (execution.equals("delete")) {
						req.getRequestDispatcher(bzh.DeleteBusiness()).forward(req,res);
					} else if (execution.equals("verifySave")) {
						req.getRequestDispatcher(bzh.VerifySaveBusiness()).forward(req,res);
					} else if (execution.equals("verifyDelete")) {
						InquiryHandler iqh = new InquiryHandler(req,res);
						req.getRequestDispatcher(iqh.GetBusinessDetail()).forward(req,res);
					}	
					// Cleared only after the forward returns. The result page still sees the
					// business, but the next request starts without one.
					if (execution.equals("save") || execution.equals("delete")) {
						req.getSession().removeAttribute("businessKey");
						req.getSession().removeAttribute("BusinessEntity");
					}
						
				} else if (object.equals("discoveryURL")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(bzh.AddBusinessDiscoveryURL()).forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(bzh.EditBusinessDiscoveryURL()).forward(req,res);
					else if (execution.equals("delete"))
						req.getRequestDispatcher(bzh.DeleteBusinessDiscoveryURL()).forward(req,res);
				} else if (object.equals("name")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(bzh.AddBusinessName()).forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(bzh.EditBusinessName()).forward(req,res);
					else if (execution.equals("delete"))
						req.getRequestDispatcher(bzh.DeleteBusinessName()).forward(req,res);
				} else if (object.equals("description")) {
					if (execution.equals("add"))
						req.getRequestDispatcher(bzh.AddBusinessDescription()).forward(req,res);
					else if (execution.equals("edit"))
						req.getRequestDispatcher(bzh.EditBusinessDescription()).forward(req,res);
					else if (execution.equals("delete"))
						req.getRequestDispatcher(bzh.DeleteBusinessDescription()).forward(req,res);
				} else if (object.equals("contact")) {
					ContactHandler cth = new ContactHandler(req,res);
					// Contact detail comes from InquiryHandler. Add skips ContactHandler and opens
					// the name form under business/contact/, the folder of
					// ContactHandler.CONTACT_PATH. Edit uses ContactHandler to load the chosen
					// contact as the session's working copy, and delete also uses ContactHandler.
					if (execution.equals("detailPub")) {
						InquiryHandler iqh = new InquiryHandler(req,res);
						req.getRequestDispatcher(iqh.GetContactDetail()).forward(req,res);
					} else if (execution.equals("add")) {
						req.getRequestDispatcher(BUSINESS_PATH + "contact/addContactNameForm.jsp").forward(req,res);
					} else if (execution.equals("edit")) {
						req.getRequestDispatcher(cth.EditContact()).forward(req,res);
					} else if (execution.equals("delete")) {
						req.getRequestDispatcher(cth.DeleteContact()).forward(req,res);
					}
				} else if (object.equals("identifierBag")) {
					// Add and edit open fixed identifier bag forms; only delete goes through
					// IdentifierBagHandler.
					IdentifierBagHandler ibh = new IdentifierBagHandler(req,res);	
					if (execution.equals("add")) {
						req.getRequestDispatcher("identifierbag/addIdentifierBagForm.jsp").forward(req,res);
					} else if (execution.equals("edit")) {
						req.getRequestDispatcher("identifierbag/editIdentifierBagForm.jsp").forward(req,res);
					} else if (execution.equals("delete")) {
						req.getRequestDispatcher(ibh.DeleteIdentifierBag()).forward(req,res);
					}
				} else if (object.equals("categoryBag") ){
					CategoryBagHandler cbh = new CategoryBagHandler(req,res);
					// Edit lets DispatchCategoryBag choose the page, while add opens a fixed form.
					if (execution.equals("add")) {
						req.getRequestDispatcher("categorybag/addCategoryBagForm.jsp").forward(req,res);
					} else if (execution.equals("edit")) {
						req.getRequestDispatcher(cbh.DispatchCategoryBag()).forward(req,res);
					} else if (execution.equals("delete")) {
						req.getRequestDispatcher(cbh.DeleteCategoryBag()).forward(req,res);
					}
				} else if (object.equals("service")) {
					// Both detailPub and verifyDelete show the service detail from InquiryHandler.
					// Add opens the service name form, and edit goes through ServiceHandler.
					if (execution.equals("detailPub")) {
						InquiryHandler iqh = new InquiryHandler(req,res);
						req.getRequestDispatcher(iqh.GetServiceDetail()).forward(req,res);
					} else if (execution.equals("add")) {
						req.getRequestDispatcher("service/addServiceNameForm.jsp").forward(req,res);		
					} else if (execution.equals("edit")) {
						ServiceHandler svh = new ServiceHandler(req,res);
						req.getRequestDispatcher(svh.EditService()).forward(req,res);
					} else 	if (execution.equals("verifyDelete")) {
						InquiryHandler iqh = new InquiryHandler(req,res);
						req.getRequestDispatcher(iqh.GetServiceDetail()).forward(req,res);
					}
				} else if (object.equals("discoveryURLForm")) {
					// Form objects forward to fixed input pages under business/ and change no
					// session state.
					if (execution.equals("add")) {
						req.getRequestDispatcher(BUSINESS_PATH + "addBusinessDiscoveryURLForm.jsp").forward(req,res);
					} else if (execution.equals("edit")) {
						req.getRequestDispatcher(BUSINESS_PATH + "editBusinessDiscoveryURLForm.jsp").forward(req,res);
					}
				} else if (object.equals("nameForm")) {
					if (execution.equals("add")) {
						req.getRequestDispatcher(BUSINESS_PATH + "addBusinessNameForm.jsp").forward(req,res);
					} else if (execution.equals("edit")) {
						req.getRequestDispatcher(BUSINESS_PATH + "editBusinessNameForm.jsp").forward(req,res);
					}
				} else if (object.equals("descriptionForm")) {
					if (execution.equals("add")) {
						req.getRequestDispatcher(BUSINESS_PATH + "addBusinessDescriptionForm.jsp").forward(req,res);
					} else if (execution.equals("edit")) {
						req.getRequestDispatcher(BUSINESS_PATH + "editBusinessDescriptionForm.jsp").forward(req,res);
					}
				} else if (object.equals("registeredInfo")) {
					// The business being edited is discarded before registered info is fetched or
					// expanded.
					req.getSession().removeAttribute("businessKey");
					req.getSession().removeAttribute("BusinessEntity");
					RegisteredInfoHandler rih = new RegisteredInfoHandler(req,res);
					if (execution.equals("get")) {
						req.getRequestDispatcher(rih.GetRegisteredInfo()).forward(req,res);
					} else if (execution.equals("expand")) {
						req.getRequestDispatcher(rih.ExpandRegisteredInfo()).forward(req,res);
					}
				}
			} catch (Exception e) {
				// Printed to standard error, then wrapped so that the container receives a
				// ServletException with the cause.
				e.printStackTrace();			
				throw new ServletException(e);
			}
		} else {
			// getSession() creates a session if none exists, so invalidate always has one to end.
			req.getSession().invalidate();
			req.getRequestDispatcher("login.jsp").forward(req,res);
		}
	}
}
