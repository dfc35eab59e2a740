/*
 * Handles POSTs from the category-bag screens of the UDDI publishing client and forwards each to
 * the next page. The request attributes "object" and "execution" choose the action: business,
 * service and tModel hand off to their own handlers, the four category schemes add or edit a
 * reference through CategoryBagHandler, and the "Form" objects only forward to an add or edit form
 * page. For a scheme, the reference's name is looked up from the submitted "code" in a code table
 * loaded once in init. A request with no session is sent to the login page, and any exception is
 * wrapped in ServletException.
 */
package jeus.webservices.uddi.client.publish.categorybag;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.publish.business.BusinessHandler;
import jeus.webservices.uddi.client.publish.service.ServiceHandler;
import jeus.webservices.uddi.client.publish.tmodel.TModelHandler;
import jeus.webservices.uddi.client.util.ServletUtil;
import jeus.webservices.uddi.client.util.View;

public class CategoryBagServlet extends HttpServlet {
	private String object;
	private String execution;
	/**
	 * Maps from a submitted code to its display name, one table per scheme, shared by all
	 * requests.
	 */
	Hashtable naicsCodeTable;
	Hashtable unspscCodeTable;
	Hashtable geoCodeTable;
	Hashtable uddiCodeTable;
	
  public void init() throws ServletException {
  	naicsCodeTable = View.getNaicsCodeTable();
  	unspscCodeTable = View.getUnspscCodeTable();	
  	geoCodeTable = View.getGeoCodeTable();
  	uddiCodeTable = View.getUddiCodeTable();
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
  	// The handlers and the branches below read their inputs as request attributes, which are read
  	// after this call.
  	ServletUtil.setAttributes(req);
  	
    String execution = (String) req.getAttribute("execution");
    String object = (String) req.getAttribute("object");

		// A null object or execution throws NullPointerException inside the try and ends as a
		// ServletException.
		if(ServletUtil.hasSession(req)==true){
			CategoryBagHandler cbh = new CategoryBagHandler(req,res);
			final String CATEGORY_PATH = "categorybag/";
			try {
				if(object.equals("business")){

          // Clears the index saved by CategoryBagHandler.DispatchCategoryBag before control
          // returns to the owning entity's page.
          req.getSession().removeAttribute ( "categoryBagKey" );
					BusinessHandler bzh = new BusinessHandler(req,res);
					if(execution.equals("add")){
						req.getRequestDispatcher(bzh.AddBusiness()).forward(req,res);
					}else if(execution.equals("edit")){
						req.getRequestDispatcher(bzh.EditBusiness()).forward(req,res);
					}
				}else if(object.equals("service")){
          req.getSession().removeAttribute ( "categoryBagKey" );
					ServiceHandler svh = new ServiceHandler(req,res);
					if(execution.equals("add")){
						req.getRequestDispatcher(svh.AddService()).forward(req,res);
					}else if(execution.equals("edit")){
						req.getRequestDispatcher(svh.EditService()).forward(req,res);
					}
				}else if(object.equals("tModel")){
          req.getSession().removeAttribute ( "categoryBagKey" );
					TModelHandler tmh = new TModelHandler(req,res);
					if(execution.equals("add")){
						req.getRequestDispatcher(tmh.AddTModel()).forward(req,res);
					}else if(execution.equals("edit")){
						req.getRequestDispatcher(tmh.EditTModel()).forward(req,res);
					}
				}else if(object.equals("naics")){
					// The keyword becomes the new or edited reference's name; an unknown code
					// gives null, and a null "code" makes Hashtable.get throw
					// NullPointerException.
					req.setAttribute("keyword",naicsCodeTable.get((String)req.getAttribute("code")));

					if(execution.equals("add")){
            // AddCategoryBag uses "key" as the tModel key, so it is set to the scheme's key here,
            // overwriting any value from the form.
            req.setAttribute ( "key",CategoryBagHandler.NAICS_UUID );
						req.getRequestDispatcher(cbh.AddCategoryBag()).forward(req,res);

					}else if(execution.equals("edit")){
						// For edit, "key" is left as submitted and read by EditCategoryBag as the
						// index of the reference to change.
						req.getRequestDispatcher(cbh.EditCategoryBag()).forward(req,res);

					}else if(execution.equals("delete")){
					}
				}else if(object.equals("unspsc")){
					req.setAttribute("keyword",unspscCodeTable.get((String)req.getAttribute("code")));

					if(execution.equals("add")){
						req.setAttribute("key", CategoryBagHandler.UNSPSC_UUID);
						req.getRequestDispatcher(cbh.AddCategoryBag()).forward(req,res);

					}else if(execution.equals("edit")){
						req.getRequestDispatcher(cbh.EditCategoryBag()).forward(req,res);

					}else if(execution.equals("delete")){
					}
				}else if(object.equals("geo")){
					req.setAttribute("keyword",geoCodeTable.get((String)req.getAttribute("code")));

					if(execution.equals("add")){
						req.setAttribute("key",CategoryBagHandler.GEO_UUID);
						req.getRequestDispatcher(cbh.AddCategoryBag()).forward(req,res);

					}else if(execution.equals("edit")){
						req.getRequestDispatcher(cbh.EditCategoryBag()).forward(req,res);

					}else if(execution.equals("delete")){
					}
				}else if(object.equals("uddi")){
					req.setAttribute("keyword",uddiCodeTable.get((String)req.getAttribute("code")));

					if(execution.equals("add")){
						req.setAttribute("key",CategoryBagHandler.UDDI_UUID);
						req.getRequestDispatcher(cbh.AddCategoryBag()).forward(req,res);

					}else if(execution.equals("edit")){
						req.getRequestDispatcher(cbh.EditCategoryBag()).forward(req,res);

					}else if(execution.equals("delete")){
					}
				}else if(object.equals("naicsForm")){
					// Accepts exactly "addUp" or "addDown"; both open the same form.
					if(execution.matches("add(Up|Down)")){
						req.getRequestDispatcher(CATEGORY_PATH+"addCategoryBagNaicsForm.jsp").forward(req,res);
					}else if(execution.matches("edit(Up|Down)")){
						req.getRequestDispatcher(CATEGORY_PATH+"editCategoryBagNaicsForm.jsp").forward(req,res);
					}
				}else if(object.equals("unspscForm")){
					if(execution.matches("add(Up|Down)")){
						req.getRequestDispatcher(CATEGORY_PATH+"addCategoryBagUnspscForm.jsp").forward(req,res);
					}else if(execution.matches("edit(Up|Down)")){
						req.getRequestDispatcher(CATEGORY_PATH+"editCategoryBagUnspscForm.jsp").forward(req,res);
					}
				}else if(object.equals("geoForm")){
					// String.matches needs the whole string to match, so this is an exact
					// comparison with "add".
					if(execution.matches("add")){
						req.getRequestDispatcher(CATEGORY_PATH+"addCategoryBagGeoForm.jsp").forward(req,res);
					}else if(execution.matches("edit")){
						req.getRequestDispatcher(CATEGORY_PATH+"editCategoryBagGeoForm.jsp").forward(req,res);
					}
				}else if(object.equals("uddiForm")){
					if(execution.matches("add")){
						req.getRequestDispatcher(CATEGORY_PATH+"addCategoryBagUddiForm.jsp").forward(req,res);
					}else if(execution.matches("edit")){
						req.getRequestDispatcher(CATEGORY_PATH+"editCategoryBagUddiForm.jsp").forward(req,res);
					}
				}
			}catch(Exception e) {
        // A failure is printed and passed on, so the container sends an error response.
        e.printStackTrace();
        throw new ServletException(e);
      }
    }else{
    	//l'utente non è più loggato
    	req.getSession().invalidate();
      req.getRequestDispatcher("login.jsp").forward(req,res);
    }
  }
}
