/*
 * Edits the category bag (a list of keyed references) of whichever UDDI business, service or
 * tModel is being built in the HTTP session, and returns the JSP path the caller should forward to
 * next. Every method reads the same three session attributes and picks the target the same way:
 * business when only a business entity is present, service whenever a service is present,
 * otherwise the tModel. The request attribute "key" carries either a list index (dispatch, edit,
 * delete) or a tModel key (add). After each change the caller is sent back to the add or edit page
 * of the owning entity.
 */
package jeus.webservices.uddi.client.publish.categorybag;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.KeyedReference;

public class CategoryBagHandler {
	/**
	 * Folder prefixes joined to JSP names to build the returned forward paths.
	 */
	public static final String BUSINESS_PATH = "business/";
	public static final String SERVICE_PATH = "service/";
	public static final String TMODEL_PATH = "tmodel/";
	public static final String CATEGORY_PATH = "categorybag/";
	/**
	 * tModel keys compared, ignoring case, against a reference's tModel key to pick an edit form;
	 * the servlet also passes NAICS, UNSPSC, GEO and UDDI as the tModel key of new references.
	 */
	public static final String NAICS_UUID = "uuid:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2";
	public static final String UNSPSC_UUID="uuid:CD153257-086A-4237-B336-6BDCBDCC6634";
	public static final String UNSPSC31_UUID="uuid:DB77450D-9FA8-45D4-A7BC-04411D14E384";
	public static final String GEO_UUID="uuid:4E49A8D6-D5A2-4FC2-93A0-0411D8D19E88";
	public static final String UDDI_UUID="uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";	public static final String UDDITYPE_UUID="uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4";
	
	/**
	 * Kept per instance; the servlet builds a new handler for each request.
	 */
	HttpServletRequest req;
	HttpServletResponse res;
	
	public CategoryBagHandler(HttpServletRequest req, HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}
	
	/**
	 * Loads the chosen reference for editing: it returns the edit form matching the reference's
	 * tModel key and leaves the reference's key value in the request for that form to show.
	 */
	public String DispatchCategoryBag() throws Exception{
		BusinessEntity be = (BusinessEntity)req.getSession().getAttribute("BusinessEntity");
		BusinessService bs = (BusinessService)req.getSession().getAttribute("BusinessService");
		TModel tm = (TModel)req.getSession().getAttribute("TModel");
		String key = (String)req.getAttribute("key");
		KeyedReference kref = null;
		
		// A service takes priority over a business, so a session holding both edits the service's
		// bag; with neither present the tModel is used and must be non-null.
		if(be!=null&&bs==null){
			// "key" is a zero-based index, e.g. "2" selects the third reference; a non-numeric
			// value throws NumberFormatException and an index past the end throws
			// ArrayIndexOutOfBoundsException, both passed to the caller.
			kref = (KeyedReference)be.getCategoryBag().getKeyedReferenceVector().elementAt(Integer.parseInt(key));
		}else if(bs!=null){
			kref = (KeyedReference)bs.getCategoryBag().getKeyedReferenceVector().elementAt(Integer.parseInt(key));
		}else{
			kref = (KeyedReference)tm.getCategoryBag().getKeyedReferenceVector().elementAt(Integer.parseInt(key));
		}
		// The index is kept in the session before "key" is overwritten with the reference's key
		// value, since after that line the request no longer holds it.
		req.getSession().setAttribute("categoryBagKey", key);
		req.setAttribute("key", kref.getKeyValue());
		
		String type = kref.getTModelKey();
		if(type.equalsIgnoreCase(NAICS_UUID)){
			// Only the NAICS and UNSPSC31 branches set "execution" to "editUp"; the UNSPSC branch
			// returns the same form without setting it.
			req.setAttribute("execution", "editUp");
			return CATEGORY_PATH+"editCategoryBagNaicsForm.jsp";
		}else if(type.equalsIgnoreCase(UNSPSC_UUID)){
			return CATEGORY_PATH+"editCategoryBagUnspscForm.jsp";
		}else if(type.equalsIgnoreCase(UNSPSC31_UUID)){
			req.setAttribute("execution", "editUp");
			return CATEGORY_PATH+"editCategoryBagUnspscForm.jsp";
		}else if(type.equalsIgnoreCase(GEO_UUID)){
			return CATEGORY_PATH+"editCategoryBagGeoForm.jsp";
		}else{
			return CATEGORY_PATH+"editCategoryBagUddiForm.jsp";
		}
	}
	
	/**
	 * Appends a new reference built from the request's "keyword" (name), "code" (value) and "key"
	 * (tModel key), then returns the owner's add or edit page.
	 */
	public String AddCategoryBag() throws Exception{
		BusinessEntity be = (BusinessEntity)req.getSession().getAttribute("BusinessEntity");
		BusinessService bs = (BusinessService)req.getSession().getAttribute("BusinessService");
		TModel tm = (TModel)req.getSession().getAttribute("TModel");
		String key = (String)req.getAttribute("key");
		String keyName = (String)req.getAttribute("keyword");
		String keyValue = (String)req.getAttribute("code");
		KeyedReference kr = new KeyedReference(keyName,keyValue,key);
		if(be!=null&&bs==null){
			// An owner with no bag gets a fresh one holding just the new reference, which also
			// covers a bag cleared by DeleteCategoryBag after its last entry was removed.
			if(be.getCategoryBag()==null){
				CategoryBag cb = new CategoryBag();
				Vector krv = cb.getKeyedReferenceVector();
				krv.addElement(kr);
				be.setCategoryBag(cb);
			}else{
				Vector krv = be.getCategoryBag().getKeyedReferenceVector();
				krv.addElement(kr);
			}
			// The changed object is put back under the same session name so later requests see it.
			req.getSession().setAttribute("BusinessEntity",be);
			// A blank business key means the entity is not yet published, so the add page is
			// returned; a null key would throw here.
			if(be.getBusinessKey().trim().length() == 0){
				return BUSINESS_PATH+"addBusiness.jsp";
			}else{
				return BUSINESS_PATH+"editBusiness.jsp";
			}
		}else if(bs!=null){
			if(bs.getCategoryBag()==null){
				CategoryBag cb = new CategoryBag();
				Vector krv = cb.getKeyedReferenceVector();
				krv.addElement(kr);
				bs.setCategoryBag(cb);
			}else{
				Vector krv = bs.getCategoryBag().getKeyedReferenceVector();
				krv.addElement(kr);
			}
			req.getSession().setAttribute("BusinessService",bs);
			if(bs.getServiceKey().trim().length() == 0){
				return SERVICE_PATH+"addService.jsp";
			}else{
				return SERVICE_PATH+"editService.jsp";
			}
		}else{
			if(tm.getCategoryBag()==null){
				CategoryBag cb = new CategoryBag();
				Vector krv = cb.getKeyedReferenceVector();
				krv.addElement(kr);
				tm.setCategoryBag(cb);
			}else{
				Vector krv = tm.getCategoryBag().getKeyedReferenceVector();
				krv.addElement(kr);
			}
			req.getSession().setAttribute("TModel",tm);
			if(tm.getTModelKey().trim().length() == 0){
				return TMODEL_PATH+"addTModel.jsp";
			}else{
				return TMODEL_PATH+"editTModel.jsp";
			}
		}
	}
	
	/**
	 * Replaces the name and value of the reference at index "key" with "keyword" and "code"; its
	 * tModel key stays as it was, so editing cannot move a reference to another scheme.
	 */
	public String EditCategoryBag() throws Exception{
		BusinessEntity be = (BusinessEntity)req.getSession().getAttribute("BusinessEntity");
		BusinessService bs = (BusinessService)req.getSession().getAttribute("BusinessService");
		TModel tm = (TModel)req.getSession().getAttribute("TModel");
		String key = (String)req.getAttribute("key");
		String keyName = (String)req.getAttribute("keyword");
		String keyValue = (String)req.getAttribute("code");
		Vector krv = null;
		KeyedReference kr = null;
		if(be!=null&&bs==null){
			krv = be.getCategoryBag().getKeyedReferenceVector();
			kr = (KeyedReference)krv.elementAt(Integer.parseInt(key));
			kr.setKeyName(keyName);
			kr.setKeyValue(keyValue);
			req.getSession().setAttribute("BusinessEntity",be);
			if(be.getBusinessKey().trim().length() == 0){
				return BUSINESS_PATH+"addBusiness.jsp";
			}else{
				return BUSINESS_PATH+"editBusiness.jsp";
			}
		}else if(bs!=null){
			krv = bs.getCategoryBag().getKeyedReferenceVector();
			kr = (KeyedReference)krv.elementAt(Integer.parseInt(key));
			kr.setKeyName(keyName);
			kr.setKeyValue(keyValue);
			req.getSession().setAttribute("BusinessService",bs);
			if(bs.getServiceKey().trim().length() == 0){
				return SERVICE_PATH+"addService.jsp";
			}else{
				return SERVICE_PATH+"editService.jsp";
			}
		}else{
			krv = tm.getCategoryBag().getKeyedReferenceVector();
			kr = (KeyedReference)krv.elementAt(Integer.parseInt(key));
			kr.setKeyName(keyName);
			kr.setKeyValue(keyValue);
			req.getSession().setAttribute("TModel",tm);
			if(tm.getTModelKey().trim().length() == 0){
				return TMODEL_PATH+"addTModel.jsp";
			}else{
				return TMODEL_PATH+"editTModel.jsp";
			}
		}
	}
	
	/**
	 * Removes the reference at index "key" from the selected owner, then returns the owner's add
	 * or edit page whether or not anything was removed.
	 */
	public String DeleteCategoryBag() throws Exception{
		BusinessEntity be = (BusinessEntity)req.getSession().getAttribute("BusinessEntity");
		BusinessService bs = (BusinessService)req.getSession().getAttribute("BusinessService");
		TModel tm = (TModel)req.getSession().getAttribute("TModel");
		String key = (String)req.getAttribute("key");
		Vector krv = null;
		// With no "key" nothing is removed and the method only chooses the page to return.
		if(key!=null){
			if(be!=null&&bs==null){
				krv = be.getCategoryBag().getKeyedReferenceVector();
				krv.removeElementAt(Integer.parseInt(key));
				// A bag left empty is set to null instead of being kept as an empty list.
				if(krv.isEmpty()){
					be.setCategoryBag(null);
				}
			}else if(bs!=null){
				krv = bs.getCategoryBag().getKeyedReferenceVector();
				krv.removeElementAt(Integer.parseInt(key));
				if(krv.isEmpty()){
					bs.setCategoryBag(null);
				}
			}else{
				krv = tm.getCategoryBag().getKeyedReferenceVector();
				krv.removeElementAt(Integer.parseInt(key));
				if(krv.isEmpty()){
					tm.setCategoryBag(null);
				}
			}
		}
		// Page choice uses the same owner selection and blank-key rule as in AddCategoryBag.
		if(be!=null&&bs==null){
			if(be.getBusinessKey().trim().length() == 0){
				return BUSINESS_PATH+"addBusiness.jsp";
			}else{
				return BUSINESS_PATH+"editBusiness.jsp";
			}
		}else if(bs!=null){
			if(bs.getServiceKey().trim().length() == 0){
				return SERVICE_PATH+"addService.jsp";
			}else{
				return SERVICE_PATH+"editService.jsp";
			}
		}else{
			if(tm.getTModelKey().trim().length() == 0){
				return TMODEL_PATH+"addTModel.jsp";
			}else{
				return TMODEL_PATH+"editTModel.jsp";
			}
		}
	}
}
