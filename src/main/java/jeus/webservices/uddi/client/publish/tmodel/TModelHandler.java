/*
 * Turns tModel publishing actions into view paths for the servlet to forward to, and keeps the
 * TModel being edited in the session attribute "TModel". The name and description methods change
 * that session TModel. EditTModel loads one from the registry through the session's UDDIProxy,
 * while SaveTModel and DeleteTModel send changes to the registry with the session AuthToken and
 * log the SOAP request and response with MessageLogger. Methods that return an editor page pick
 * addTModel.jsp when the TModel's key is blank, meaning it is not yet registered, and
 * editTModel.jsp otherwise. Each instance wraps a single request/response pair.
 */
package jeus.webservices.uddi.client.publish.tmodel;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.MessageLogger;
import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.TModelDetail;

public class TModelHandler {

	public static final String TMODEL_PATH = "tmodel/";

	HttpServletRequest req;
	HttpServletResponse res;

	public TModelHandler(HttpServletRequest req,HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}

	public String AddTModel() throws Exception {
		return TMODEL_PATH+"addTModel.jsp";
	}

	public String EditTModel() throws Exception {
		UDDIProxy uddiProxy = (UDDIProxy)req.getSession().getAttribute("UDDIProxy");
		String tModelKey = (String) req.getAttribute("key");

		// A key of "-1" means nothing is loaded, and editTModel.jsp works from whatever TModel is
		// already in the session. A null key throws a NullPointerException here.
		if( !tModelKey.equals("-1")) { // Jsp page has tModelKey
			TModelDetail tModelDetail = uddiProxy.get_tModelDetail(tModelKey);
			if(tModelDetail.getTModelVector() != null) {
				// Only the first tModel in the detail is used.
				TModel tModel = (TModel) tModelDetail.getTModelVector().elementAt(0);
				req.setAttribute("TModel",tModel);
				// The TModel goes on the request for this page and into the session so that later
				// name and description edits and SaveTModel work on the same object.
				req.getSession().setAttribute("TModel",tModel); // save TModel into Session
			}

			//Write request and response message
			MessageLogger ml = new MessageLogger();
			String msgReq = ml.get_tModelDetail(tModelKey);
			String msgRes = ml.getResponseSOAPMessage(tModelDetail);
			ml.writeRequest(msgReq);
			ml.writeResponse(msgRes);
		}

		return TMODEL_PATH+"editTModel.jsp";
	}

	public String SaveTModel() throws Exception {
		UDDIProxy uddiProxy = (UDDIProxy)req.getSession().getAttribute("UDDIProxy");
		AuthToken authToken = (AuthToken)req.getSession().getAttribute("AuthToken");
		TModel tModel = (TModel)req.getSession().getAttribute("TModel");

		// A missing proxy or token means the login state is gone, so the session is invalidated
		// and login.jsp is returned without calling the registry.
		if(uddiProxy != null && authToken != null) {
			boolean isSuccess = false;
			// add
			Vector tModelVector = new Vector();
			tModelVector.addElement(tModel);
			TModelDetail tModelDetail = uddiProxy.save_tModel(authToken.getAuthInfoString(),tModelVector);
			// Success needs exactly one returned tModel that has a non-null key. For example, a
			// reply with zero or two tModels, or one without a key, leaves isSuccess false.
			if(tModelDetail.getTModelVector() == null || tModelDetail.getTModelVector().size() != 1) {
				//failure
			} else {
				TModel resultTModel = (TModel)tModelDetail.getTModelVector().elementAt(0);
				if(resultTModel.getTModelKey() != null) {
					isSuccess = true;
				}
			}

			req.setAttribute("isSuccess", new Boolean(isSuccess));

			//Write request and response message
			MessageLogger ml = new MessageLogger();
			// The logged request text is produced from the same auth string and vector that were
			// passed to save_tModel.
			String msgReq = ml.save_tModel(authToken.getAuthInfoString(),tModelVector);
			String msgRes = ml.getResponseSOAPMessage(tModelDetail);
			ml.writeRequest(msgReq);
			ml.writeResponse(msgRes);

			return TMODEL_PATH+"resultSaveTModel.jsp";
		} else {
			req.getSession().invalidate();
			return "login.jsp";
		}
	}

	public String DeleteTModel() throws Exception {
		UDDIProxy uddiProxy = (UDDIProxy)req.getSession().getAttribute("UDDIProxy");
		AuthToken authToken = (AuthToken)req.getSession().getAttribute("AuthToken");
		String key = (String)req.getAttribute("key");

		if(uddiProxy != null && authToken != null) {
			DispositionReport dispositionReport = uddiProxy.delete_tModel(authToken.getAuthInfoString(),key);

			// The result page reads the registry's DispositionReport from this request attribute.
			req.setAttribute("DispositionReport",dispositionReport);

			MessageLogger ml = new MessageLogger();
			String msgReq = ml.delete_tModel(authToken.getAuthInfoString(),key);
			String msgRes = ml.getResponseSOAPMessage(dispositionReport);
			ml.writeRequest(msgReq);
			ml.writeResponse(msgRes);

			return TMODEL_PATH+"resultDeleteTModel.jsp";

		} else {
			req.getSession().invalidate();
			return "login.jsp";
		}
	}

	public String VerifySaveTModel() throws Exception {
		return TMODEL_PATH+"resultVerifySaveTModel.jsp";
	}

	public String VerifyDeleteTModel() throws Exception {
		return "";
	}

	// name
	public String AddTModelName() throws Exception {
		String tModelName = (String) req.getAttribute("keyword");
		// The empty key marks the TModel as unregistered, which sends later edits to
		// addTModel.jsp. It replaces any TModel already in the session.
		TModel tModel = new TModel("",tModelName);
		req.getSession().setAttribute("TModel",tModel);

		return TMODEL_PATH+"addTModel.jsp";
	}
	public String EditTModelName() throws Exception {
		TModel tModel = (TModel)req.getSession().getAttribute("TModel");
		String tModelName = (String) req.getAttribute("keyword");
		// This needs a TModel in the session; without one it throws a NullPointerException.
		tModel.setName(tModelName);
		req.getSession().setAttribute("TModel",tModel);

		// A key of "" trims to length 0 and returns addTModel.jsp, while a key already assigned by
		// the registry returns editTModel.jsp.
		if ( tModel.getTModelKey().trim().length() == 0 )  return TMODEL_PATH+"addTModel.jsp";
		else return TMODEL_PATH+"editTModel.jsp";		
	}

	// description
	public String AddTModelDescription() throws Exception {
		TModel tModel = (TModel)req.getSession().getAttribute("TModel");
		String tmDescription = (String) req.getAttribute("keyword");
		String langcode = (String) req.getAttribute("code");
		Description description = new Description(tmDescription,langcode);

		// valid check
		Vector descriptionVector = new Vector(tModel.getDescriptionVector());
		descriptionVector.addElement(description);

		if( ServletUtil.validateDescription(descriptionVector,langcode) ) {
			tModel.setDescriptionVector(descriptionVector);
			req.getSession().setAttribute("TModel",tModel);
			if ( tModel.getTModelKey().trim().length() == 0 )  return TMODEL_PATH+"addTModel.jsp";
			else return TMODEL_PATH+"editTModel.jsp";		
		} else return TMODEL_PATH+"resultFailAddNameDescription.jsp";
	}
	public String EditTModelDescription() throws Exception {
		TModel tModel = (TModel)req.getSession().getAttribute("TModel");
		String key = (String)req.getAttribute("key");
		String tmDescription = (String) req.getAttribute("keyword");
		String langcode = (String) req.getAttribute("code");
		Description description = new Description(tmDescription,langcode);

		// valid check
		Vector descriptionVector = new Vector(tModel.getDescriptionVector());
		// key is the zero-based index of the description to replace. For example, "1" replaces the
		// second entry, and an index outside the vector throws ArrayIndexOutOfBoundsException.
		descriptionVector.setElementAt(description,Integer.parseInt(key));

		if( ServletUtil.validateDescription(descriptionVector,langcode) ) {
			tModel.setDescriptionVector(descriptionVector);
			req.getSession().setAttribute("TModel",tModel);
			if ( tModel.getTModelKey().trim().length() == 0)  return TMODEL_PATH+"addTModel.jsp";
			else return TMODEL_PATH+"editTModel.jsp";
		} else return TMODEL_PATH+"resultFailAddNameDescription.jsp";		
	}
	public String DeleteTModelDescription() throws Exception {
		TModel tModel = (TModel)req.getSession().getAttribute("TModel");
		String key = (String)req.getAttribute("key");

		if(key != null) {
			// This removal changes the vector returned by getDescriptionVector directly, with no
			// copy and no validation. A null key leaves the descriptions as they are and just
			// returns the editor page.
			Vector descriptionVector = tModel.getDescriptionVector();
			descriptionVector.removeElementAt(Integer.parseInt(key));
		} 

		if ( tModel.getTModelKey().trim().length() == 0 )  return TMODEL_PATH+"addTModel.jsp";
		else return TMODEL_PATH+"editTModel.jsp";		
	}

}
