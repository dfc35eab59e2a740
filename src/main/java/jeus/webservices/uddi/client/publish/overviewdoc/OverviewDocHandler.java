/*
 * Maintains a working OverviewDoc, a URL plus descriptions, kept in the session under
 * "OverviewDoc". That doc is attached to the session's InstanceDetails when present, otherwise to
 * the TModel. EditOverviewDoc copies the tModel's current doc into the working object and records
 * "overviewDocKey"; while that key is set, later URL and description changes return the edit page
 * instead of the add page. ChangeOverviewDoc stores the working doc on the target, and
 * DeleteOverviewDoc clears the target's doc. Every method returns a relative JSP path for the
 * servlet to forward to.
 */
package jeus.webservices.uddi.client.publish.overviewdoc;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.tmodel.TModel;

public class OverviewDocHandler {

	public static final String TMODEL_PATH = "tmodel/";
	public static final String OVDOC_PATH = "overviewdoc/";
	public static final String INSTANCE_DETAILS_PATH = "binding/tmodelinstanceinfo/instancedetails/";

	HttpServletRequest req;
	HttpServletResponse res;

	public OverviewDocHandler(HttpServletRequest req, HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}

	/**
	 * Only returns the add page; the working doc is created later by AddOverviewDocUrl.
	 */
	public String AddOverviewDoc() throws Exception {
		return OVDOC_PATH + "addOverviewDoc.jsp";
	}

	public String EditOverviewDoc() throws Exception {
		TModel tModel = (TModel) req.getSession().getAttribute("TModel");
		String key = (String) req.getAttribute("key");

		// "-1" skips copying the existing doc; key must not be null. Otherwise the tModel must
		// already have an overview doc with a non-null URL, or new String throws.
		if (!key.equals("-1")) {
			OverviewDoc overviewDoc = new OverviewDoc();
			OverviewDoc ovd = tModel.getOverviewDoc();
			overviewDoc.setOverviewURL(new String(ovd.getOverviewURLString()));
			// A new Vector holds the same Description references, so adding or removing entries
			// during editing leaves the tModel's own list untouched until ChangeOverviewDoc.
			overviewDoc.setDescriptionVector(new Vector(ovd.getDescriptionVector()));

			// The stored key is what later routes URL and description edits back to
			// editOverviewDoc.jsp.
			req.getSession().setAttribute("overviewDocKey", key);
			req.getSession().setAttribute("OverviewDoc", overviewDoc);
		}

		return OVDOC_PATH + "editOverviewDoc.jsp";
	}

	/**
	 * Instance details take precedence over the tModel: if they are in the session, they receive
	 * the working doc. Otherwise the TModel receives it and must then be in the session.
	 */
	public String ChangeOverviewDoc() throws Exception {
		OverviewDoc overviewDoc = (OverviewDoc) req.getSession().getAttribute("OverviewDoc");
		InstanceDetails instanceDetails = (InstanceDetails) req.getSession().getAttribute("InstanceDetails");

		if (instanceDetails != null) {
			instanceDetails.setOverviewDoc(overviewDoc);
			if (req.getSession().getAttribute("instanceDetailsKey") == null) {
				return INSTANCE_DETAILS_PATH + "addInstanceDetails.jsp";
			}
			else {
				return INSTANCE_DETAILS_PATH + "addInstanceDetails.jsp";
			}
		}
		else {
			TModel tModel = (TModel) req.getSession().getAttribute("TModel");
			tModel.setOverviewDoc(overviewDoc);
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
	 * Clears the overview doc only when a key is sent, choosing the target as ChangeOverviewDoc
	 * does. The TModel is only needed when there are no instance details.
	 */
	public String DeleteOverviewDoc() throws Exception {
		TModel tModel = (TModel) req.getSession().getAttribute("TModel");

		String key = (String) req.getAttribute("key");
		InstanceDetails instanceDetails = (InstanceDetails) req.getSession().getAttribute("InstanceDetails");
		if (instanceDetails != null) {
			if (key != null) {
				instanceDetails.setOverviewDoc(null);
			}
			if (req.getSession().getAttribute("instanceDetailsKey") == null) {
				return INSTANCE_DETAILS_PATH + "addInstanceDetails.jsp";
			}
			else {
				return INSTANCE_DETAILS_PATH + "addInstanceDetails.jsp";
			}
		}
		else {
			if (key != null) {
				tModel.setOverviewDoc(null);
			}
			if (tModel.getTModelKey().trim().length() == 0) {
				return TMODEL_PATH + "addTModel.jsp";
			}
			else {
				return TMODEL_PATH + "editTModel.jsp";
			}
		}
	}

	/**
	 * Starts a fresh working doc holding only the submitted URL, replacing any working doc already
	 * in the session, descriptions included.
	 */
	public String AddOverviewDocUrl() throws Exception{
		String overviewURL = (String) req.getAttribute("keyword");
		OverviewDoc overviewDoc = new OverviewDoc();
		overviewDoc.setOverviewURL(overviewURL);
		
		req.getSession().setAttribute("OverviewDoc", overviewDoc);
		
		return OVDOC_PATH + "addOverviewDoc.jsp";
	}
	
	
	/**
	 * Needs a working doc already in the session; only its URL is replaced.
	 */
	public String EditOverviewDocUrl() throws Exception{
		OverviewDoc overviewDoc = (OverviewDoc) req.getSession().getAttribute("OverviewDoc");
		String overviewURL = (String) req.getAttribute("keyword");
		overviewDoc.setOverviewURL(overviewURL);
		
		req.getSession().setAttribute("OverviewDoc", overviewDoc);
		
		if(req.getSession().getAttribute("overviewDocKey") == null)
			return OVDOC_PATH + "addOverviewDoc.jsp";
		else
			return OVDOC_PATH + "editOverviewDoc.jsp";
	}
	
	/**
	 * The candidate list is a copy, so a rejection by ServletUtil.validateDescription leaves the
	 * working doc unchanged and shows the failure page. For example, with two stored descriptions
	 * the copy holds three, and the doc receives those three only on success.
	 */
	public String AddOverviewDocDescription() throws Exception{
		OverviewDoc overviewDoc = (OverviewDoc) req.getSession().getAttribute("OverviewDoc");
		String docDescription = (String) req.getAttribute("keyword");
		String langcode = (String) req.getAttribute("code");
		Description description = new Description(docDescription,langcode);
		Vector descriptionVector = new Vector(overviewDoc.getDescriptionVector());
		descriptionVector.addElement(description);
		
		if (ServletUtil.validateDescription(descriptionVector, langcode)) {
			overviewDoc.setDescriptionVector(descriptionVector);
			req.getSession().setAttribute("OverviewDoc", overviewDoc);
			if(req.getSession().getAttribute("overviewDocKey") == null)
				return OVDOC_PATH + "addOverviewDoc.jsp";
			else
				return OVDOC_PATH + "editOverviewDoc.jsp";
		}
		else
			return OVDOC_PATH + "resultFailAddNameDescription.jsp";
	}
	
	/**
	 * Like the add case but replaces index key in the copy. A key outside 0..size-1 throws before
	 * validation, and a non-numeric key throws NumberFormatException.
	 */
	public String EditOverviewDocDescription() throws Exception{
		OverviewDoc overviewDoc = (OverviewDoc) req.getSession().getAttribute("OverviewDoc");
		String key = (String) req.getAttribute("key");
		String docDescription = (String) req.getAttribute("keyword");
		String langcode = (String) req.getAttribute("code");
		Description description = new Description(docDescription,langcode);
		Vector descriptionVector = new Vector(overviewDoc.getDescriptionVector());
		descriptionVector.setElementAt(description,Integer.parseInt(key));
		
		if (ServletUtil.validateDescription(descriptionVector, langcode)) {
			overviewDoc.setDescriptionVector(descriptionVector);
			req.getSession().setAttribute("OverviewDoc", overviewDoc);
			if(req.getSession().getAttribute("overviewDocKey") == null)
				return OVDOC_PATH + "addOverviewDoc.jsp";
			else
				return OVDOC_PATH + "editOverviewDoc.jsp";
		}
		else
			return OVDOC_PATH + "resultFailAddNameDescription.jsp";
	}
	
	/**
	 * Removes the entry at index key from the vector the doc returns, with no validation step;
	 * without a key nothing is removed.
	 */
	public String DeleteOverviewDocDescription() throws Exception{
		OverviewDoc overviewDoc = (OverviewDoc) req.getSession().getAttribute("OverviewDoc");
		String key = (String) req.getAttribute("key");

		if (key != null) {
			Vector descriptionVector = overviewDoc.getDescriptionVector();
			descriptionVector.removeElementAt(Integer.parseInt(key));
		}
		if(req.getSession().getAttribute("overviewDocKey") == null)
			return OVDOC_PATH + "addOverviewDoc.jsp";
		else
			return OVDOC_PATH + "editOverviewDoc.jsp";
	}
}
