/*
 * Fills request attributes for the pages that list what the logged-in user has published in a UDDI
 * registry. Both methods take a UDDIProxy and an AuthToken from the session; if either is missing
 * they invalidate the session and return "login.jsp". Otherwise they call get_registeredInfo,
 * store the business infos and the TModels for the returned tModel keys, write the SOAP request
 * and response text through MessageLogger, and return a JSP path under REGINFO_PATH.
 * ExpandRegisteredInfo also loads one business by the "key" attribute, stores its services, and
 * keeps that key in the session.
 */
package jeus.webservices.uddi.client.publish.registeredinfo;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.MessageLogger;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.RegisteredInfo;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;

/**
 * Works on the request it was built with: results go into request attributes, and the session
 * supplies the proxy and token.
 */
public class RegisteredInfoHandler  {

    /**
     * @GlobalConstant
     **/
    public final static String REGINFO_PATH = "registeredinfo/";
    HttpServletRequest req;
    HttpServletResponse res;

    public RegisteredInfoHandler(HttpServletRequest req, HttpServletResponse res) {
        this.req = req;
        this.res = res;
    }

    /**
     * Gets the businesses and TModels registered for the authenticated user
     * and puts the business infos and the TModel details into the request.
     * <p>
     **/
    public String GetRegisteredInfo() throws Exception {
        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        AuthToken authToken = (AuthToken) req.getSession().getAttribute("AuthToken");
        if (uddiProxy != null && authToken != null) {

            // One registry call returns both the user's business infos and tModel infos, and both
            // lists feed the attributes below.
            RegisteredInfo registeredInfo = uddiProxy.get_registeredInfo(authToken.getAuthInfoString());

            Vector businessInfoVector = registeredInfo.getBusinessInfos().getBusinessInfoVector();
            // A null list becomes an empty Vector, so the page always finds a Vector under
            // "BusinessInfoVector".
            if (businessInfoVector == null) businessInfoVector = new Vector(0);
            req.setAttribute("BusinessInfoVector", businessInfoVector);

            // The tModel infos give only keys here. All keys are collected and sent in one
            // get_tModelDetail call, so three infos mean three keys in a single request.
            Vector tModelInfoVector = registeredInfo.getTModelInfos().getTModelInfoVector();
            if (tModelInfoVector != null && tModelInfoVector.size() > 0) {
                Vector tModelKeyStrings = new Vector();
                for (int i = 0; i < tModelInfoVector.size(); i++) {
                    TModelInfo tModelInfo = (TModelInfo) tModelInfoVector.elementAt(i);
                    tModelKeyStrings.add(tModelInfo.getTModelKey());
                }
                TModelDetail tModelDetail = uddiProxy.get_tModelDetail(tModelKeyStrings);
                //Retrieve the TModel vector from the TModelDetail.
                Vector tModelVector = tModelDetail.getTModelVector();
                if (tModelVector == null) tModelVector = new Vector(0);
                req.setAttribute("TModelVector", tModelVector);
            } else {
                // With no tModel infos the detail call is skipped, but the attribute is still set
                // to an empty Vector.
                req.setAttribute("TModelVector", new Vector(0));
            }

            // Write Request , Response Message to Log File
            MessageLogger ml = new MessageLogger();
            // The logged text is rebuilt from the same auth info and result. Only the
            // get_registeredInfo exchange is logged, not the tModel detail call.
            String msgReq = ml.get_registeredInfo(authToken.getAuthInfoString());
            String msgRes = ml.getResponseSOAPMessage(registeredInfo);
            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
            return REGINFO_PATH + "resultGetRegisteredInfo.jsp";

        } else {
            // Without both session objects the session is dropped and the caller is sent to the
            // login page instead of a result page.
            req.getSession().invalidate();
            return "login.jsp";
        }
    }

    /**
     * Like GetRegisteredInfo, and additionally puts the services of the
     * business given by the "key" attribute into the request, using
     * get_businessDetail.
     * <p>
     **/
    public String ExpandRegisteredInfo() throws Exception {

        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        AuthToken authToken = (AuthToken) req.getSession().getAttribute("AuthToken");
        // The business key comes from a request attribute, not a request parameter.
        String businessKey = (String) req.getAttribute("key");
        if (uddiProxy != null && authToken != null) {

            RegisteredInfo registeredInfo = uddiProxy.get_registeredInfo(authToken.getAuthInfoString());
            Vector businessInfoVector = registeredInfo.getBusinessInfos().getBusinessInfoVector();
            if (businessInfoVector == null) businessInfoVector = new Vector(0);
            req.setAttribute("BusinessInfoVector", businessInfoVector);

            Vector tModelInfoVector = registeredInfo.getTModelInfos().getTModelInfoVector();
            if (tModelInfoVector != null && tModelInfoVector.size() > 0) {
                Vector tModelKeyStrings = new Vector();
                for (int i = 0; i < tModelInfoVector.size(); i++) {
                    TModelInfo tModelInfo = (TModelInfo) tModelInfoVector.elementAt(i);
                    tModelKeyStrings.add(tModelInfo.getTModelKey());
                }
                TModelDetail tModelDetail = uddiProxy.get_tModelDetail(tModelKeyStrings);
                Vector tModelVector = tModelDetail.getTModelVector();
                if (tModelVector == null) tModelVector = new Vector(0);
                req.setAttribute("TModelVector", tModelVector);
            } else {
                req.setAttribute("TModelVector", new Vector(0));
            }
            // Only the first business entity in the detail is used.
            BusinessDetail businessDetail = uddiProxy.get_businessDetail(businessKey);
            BusinessEntity businessEntity = (BusinessEntity) businessDetail.getBusinessEntityVector().elementAt(0);
            Vector businessServiceVector;
            // Services can be missing at two levels, either no BusinessServices object or a null
            // vector; both give an empty Vector.
            if (businessEntity.getBusinessServices() == null) {
                businessServiceVector = new Vector(0);
            } else {
                businessServiceVector = businessEntity.getBusinessServices().getBusinessServiceVector();
                if (businessServiceVector == null) businessServiceVector = new Vector(0);
            }
            req.setAttribute("BusinessServiceVector", businessServiceVector);

            // Kept in the session for later steps; ServiceHandler.AddServiceName reads
            // "businessKey" when it starts a new service.
            req.getSession().setAttribute("businessKey", businessKey);

            // Write Request , Response Message to Log File
            MessageLogger ml = new MessageLogger();
            String msgReq = ml.get_registeredInfo(authToken.getAuthInfoString());
            String msgRes = ml.getResponseSOAPMessage(registeredInfo);
            // Both exchanges go into one log entry each way, with the registered info first and
            // the business detail second.
            msgReq += ml.get_businessDetail(businessKey);
            msgRes += ml.getResponseSOAPMessage(businessDetail);
            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
            return REGINFO_PATH + "resultExpandRegisteredInfo.jsp";

        } else {
            req.getSession().invalidate();
            return "login.jsp";
        }
    }

}
