/*
 * Edits the identifier bag, a list of keyed references, on whichever UDDI object is being built in
 * the HTTP session. The BusinessEntity is used if it is present, otherwise the TModel. Each public
 * method reads the submitted values from request attributes ("keyword", "code", "option", "key")
 * and adds, replaces or removes a KeyedReference by its position in the bag. It then returns the
 * JSP path for the caller to forward to: the add page when the object's key is blank and the edit
 * page otherwise. getTModelKey turns the chosen option label into the tModel key stored in each
 * new reference.
 */
package jeus.webservices.uddi.client.publish.identifierbag;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.util.IdentifierBag;
import org.uddi4j.util.KeyedReference;

public class IdentifierBagHandler {

	/**
	 * Relative JSP folders; each public method returns one of these joined to a page name.
	 */
	public static final String BUSINESS_PATH = "business/";
	public static final String TMODEL_PATH = "tmodel/";
	public static final String IDENTIFIER_PATH = "identifierbag/";
	/**
	 * tModel keys that getTModelKey writes into new references for the two option labels it
	 * recognises.
	 */
	public static final String DUNS_UUID = "uuid:8609C81E-EE1F-4D5A-B202-3EB13AD01823";
	public static final String THOMAS_REG__UUID = "uuid:B1B1BAF5-2329-43E6-AE13-BA8E97195039";
	/**
	 * Request whose session holds the object being edited and whose attributes carry the form
	 * values.
	 */
	HttpServletRequest req;
	HttpServletResponse res;

	public IdentifierBagHandler(HttpServletRequest req, HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}

	/**
	 * Appends a reference built from keyword as its name, code as its value and option as its
	 * tModel key. When both session objects exist, the business entity wins; when it is absent,
	 * the TModel must be in the session or a NullPointerException follows.
	 */
	public String AddIdentifierBag() throws Exception {
		BusinessEntity businessEntity = (BusinessEntity) req.getSession().getAttribute("BusinessEntity");
		TModel tModel = (TModel) req.getSession().getAttribute("TModel");
		String name = (String) req.getAttribute("keyword");
		String code = (String) req.getAttribute("code");
		String option = (String) req.getAttribute("option");
		KeyedReference keyedReference = new KeyedReference(name, code, getTModelKey(option));

		if (businessEntity != null) {
			// A missing bag is created to hold the first reference, and later ones are appended.
			// Positions therefore follow insertion order, which the index-based edit and delete
			// rely on.
			if (businessEntity.getIdentifierBag() == null) {
				IdentifierBag identifierBag = new IdentifierBag();
				Vector keyedReferenceVector = identifierBag.getKeyedReferenceVector();
				keyedReferenceVector.addElement(keyedReference);
				businessEntity.setIdentifierBag(identifierBag);
			}
			else {
				Vector keyedReferenceVector = businessEntity.getIdentifierBag().getKeyedReferenceVector();
				keyedReferenceVector.addElement(keyedReference);
			}
			req.getSession().setAttribute("BusinessEntity", businessEntity);
			// A blank business key returns the add page and any other key returns the edit page;
			// getBusinessKey must not return null here.
			if (businessEntity.getBusinessKey().trim().length() == 0) {
				return BUSINESS_PATH + "addBusiness.jsp";
			}
			else {
				return BUSINESS_PATH + "editBusiness.jsp";
			}
		}
		else {
			if (tModel.getIdentifierBag() == null) {
				IdentifierBag identifierBag = new IdentifierBag();
				Vector keyedReferenceVector = identifierBag.getKeyedReferenceVector();
				keyedReferenceVector.addElement(keyedReference);
				tModel.setIdentifierBag(identifierBag);
			}
			else {
				Vector keyedReferenceVector = tModel.getIdentifierBag().getKeyedReferenceVector();
				keyedReferenceVector.addElement(keyedReference);
			}
			req.getSession().setAttribute("TModel", tModel);
			if (tModel.getTModelKey().trim().length() == 0) {
				return TMODEL_PATH + "addTModel.jsp";
			}
			else {
				return TMODEL_PATH + "editTModel.jsp";
			}
		}
	}

	/**
	 * Replaces the reference at position key, for example "0" for the first entry, with one
	 * rebuilt from the form. The bag must already exist and the index must lie within 0..size-1,
	 * or Vector throws ArrayIndexOutOfBoundsException. A non-numeric key throws
	 * NumberFormatException, and both exceptions reach the caller.
	 */
	public String EditIdentifierBag() throws Exception {
		BusinessEntity businessEntity = (BusinessEntity) req.getSession().getAttribute("BusinessEntity");
		TModel tModel = (TModel) req.getSession().getAttribute("TModel");
		String key = (String) req.getAttribute("key");
		String name = (String) req.getAttribute("keyword");
		String code = (String) req.getAttribute("code");
		String option = (String) req.getAttribute("option");
		KeyedReference keyedReference = new KeyedReference(name, code, getTModelKey(option));

		if (businessEntity != null) {
			Vector keyedReferenceVector = businessEntity.getIdentifierBag().getKeyedReferenceVector();
			keyedReferenceVector.setElementAt(keyedReference, Integer.parseInt(key));
			req.getSession().setAttribute("BusinessEntity", businessEntity);
			if (businessEntity.getBusinessKey().trim().length() == 0) {
				return BUSINESS_PATH + "addBusiness.jsp";
			}
			else {
				return BUSINESS_PATH + "editBusiness.jsp";
			}
		}
		else {
			Vector keyedReferenceVector = tModel.getIdentifierBag().getKeyedReferenceVector();
			keyedReferenceVector.setElementAt(keyedReference, Integer.parseInt(key));
			req.getSession().setAttribute("TModel", tModel);
			if (tModel.getTModelKey().trim().length() == 0) {
				return TMODEL_PATH + "addTModel.jsp";
			}
			else {
				return TMODEL_PATH + "editTModel.jsp";
			}
		}
	}

	/**
	 * Removes the reference at index key; when no key is sent, nothing changes and only the return
	 * page is chosen.
	 */
	public String DeleteIdentifierBag() throws Exception {
		BusinessEntity businessEntity = (BusinessEntity) req.getSession().getAttribute("BusinessEntity");
		TModel tModel = (TModel) req.getSession().getAttribute("TModel");
		String key = (String) req.getAttribute("key");

		if (key != null) {
			if (businessEntity != null) {
				Vector keyedReferenceVector = businessEntity.getIdentifierBag().getKeyedReferenceVector();
				keyedReferenceVector.removeElementAt(Integer.parseInt(key));
				// Removing the last entry sets the bag to null so no empty identifier bag stays on
				// the object, and the next add creates a fresh one.
				if (keyedReferenceVector.isEmpty()) {
					businessEntity.setIdentifierBag(null);
				}
			}
			else {
				Vector keyedReferenceVector = tModel.getIdentifierBag().getKeyedReferenceVector();
				keyedReferenceVector.removeElementAt(Integer.parseInt(key));
				if (keyedReferenceVector.isEmpty()) {
					tModel.setIdentifierBag(null);
				}
			}
		}

		if (businessEntity != null) {
			if (businessEntity.getBusinessKey().trim().length() == 0) {
				return BUSINESS_PATH + "addBusiness.jsp";
			}
			else {
				return BUSINESS_PATH + "editBusiness.jsp";
			}
		}
		else {
			if (tModel.getTModelKey().trim().length() == 0) {
				return TMODEL_PATH + "addTModel.jsp";
			}
			else {
				return TMODEL_PATH + "editTModel.jsp";
			}
		}
	}

	/**
	 * Matches the option label ignoring case, so "d-u-n-s" gives DUNS_UUID; null or any other
	 * label yields an empty string as the reference's tModel key.
	 */
	private String getTModelKey(String id) {
		if (id != null) {
			if (id.equalsIgnoreCase("D-U-N-S")) {
				return DUNS_UUID;
			}
			else if (id.equalsIgnoreCase("Thomas Register")) {
				return THOMAS_REG__UUID;
			}
		}
		return "";
	}

}
