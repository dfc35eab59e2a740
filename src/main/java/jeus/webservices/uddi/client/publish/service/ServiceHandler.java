/*
 * Carries out the service editing steps that PublishServiceServlet dispatches to, and returns the
 * next page path. A service being built or edited lives in the session under "BusinessService":
 * EditService loads it from the registry, AddServiceName may create it, the name and description
 * methods change it, and SaveService sends it with save_service. The change methods return
 * addService.jsp while the service key is blank and editService.jsp once it has one, or a failure
 * page when ServletUtil rejects the new list. Only AddServiceName copes with no service in the
 * session; the others need one there first. Registry calls log their SOAP request and response
 * text through MessageLogger.
 */
package jeus.webservices.uddi.client.publish.service;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.MessageLogger;
import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.ServiceDetail;

public class ServiceHandler  {

    /**
     * @GlobalConstant
     **/
    public final static String SERVICE_PATH = "service/";
    HttpServletRequest req;
    HttpServletResponse res;

    public ServiceHandler(HttpServletRequest req, HttpServletResponse res) {
        this.req = req;
        this.res = res;
    }

    /**
     * Returns the page for adding a new service.
     * <p>
     **/
    public String AddService() throws Exception {
        return SERVICE_PATH + "addService.jsp" ;
    }

    /**
     * Loads the service named by the "key" attribute and its owning business into the request and
     * session, then shows the edit page.
     */
    public String EditService() throws Exception {
        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String serviceKey = (String) req.getAttribute("key");
        // A key of "-1" skips both lookups and the logging. Only the page path is returned, with
        // whatever service the session already holds.
        if (!serviceKey.equals("-1")) {
            // Get Business Service Detail
            MessageLogger ml = new MessageLogger();
            ServiceDetail serviceDetail = uddiProxy.get_serviceDetail(serviceKey);
            String msgReq = ml.get_serviceDetail(serviceKey);
            String msgRes = ml.getResponseSOAPMessage(serviceDetail);
            if (serviceDetail.getBusinessServiceVector() != null) {
                // Only the first service of the detail is kept. It goes into the request for this
                // page and into the session for the later name, description and save steps.
                BusinessService businessService = (BusinessService) serviceDetail.getBusinessServiceVector().elementAt(0);
                req.setAttribute("BusinessService",businessService);
                req.getSession().setAttribute("BusinessService",businessService);
                // The owning business is fetched by the service's business key and stored under
                // "BusinessEntity" in the same two places.
                BusinessDetail businessDetail = uddiProxy.get_businessDetail(businessService.getBusinessKey());
                if (businessDetail.getBusinessEntityVector() != null) {
                    BusinessEntity businessEntity = (BusinessEntity) businessDetail.getBusinessEntityVector().elementAt(0);
                    req.setAttribute("BusinessEntity",businessEntity);
                    req.getSession().setAttribute("BusinessEntity",businessEntity);

                    // Write Request , Response Message to Log File
                    msgReq += ml.get_businessDetail(businessService.getBusinessKey());
                    msgRes += ml.getResponseSOAPMessage(businessDetail);
                }
            }
            // Written even if no service was found, in which case only the service detail exchange
            // is logged.
            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
        }
        return SERVICE_PATH + "editService.jsp";
    }

    /**
     * Session state is left in place here; the servlet removes it after "save".
     */
    public String SaveService() throws Exception {
        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        AuthToken authToken = (AuthToken) req.getSession().getAttribute("AuthToken");
        BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");

        if (uddiProxy != null && authToken != null) {
            boolean isSuccess=false;
            Vector businessServiceVector = new Vector();
            // save_service takes a vector, so the single service is wrapped in one.
            businessServiceVector.addElement(businessService);

            ServiceDetail serviceDetail = uddiProxy.save_service(authToken.getAuthInfoString(), businessServiceVector);

            // Success needs exactly one service back that carries a service key. A null vector,
            // two services, or one service with a null key all give false.
            if( serviceDetail.getBusinessServiceVector() != null &&
                    serviceDetail.getBusinessServiceVector().size() == 1 ) {
                BusinessService resultBusinessService = (BusinessService) serviceDetail.getBusinessServiceVector().elementAt(0);
                if( resultBusinessService.getServiceKey() != null )
                    isSuccess = true;
            }
            // Stored as a Boolean object for the result page to read.
            req.setAttribute("isSuccess",new Boolean(isSuccess));

            // Write Request , Response Message to Log File
            MessageLogger ml = new MessageLogger();
            // The logged request is rebuilt from the same auth info and vector that were sent.
            String msgReq = ml.save_service(authToken.getAuthInfoString(), businessServiceVector);
            String msgRes = ml.getResponseSOAPMessage(serviceDetail);
            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
            return  SERVICE_PATH + "resultSaveService.jsp";

        } else {
            req.getSession().invalidate();
            return "login.jsp";
        }
    }

    /**
     * Deletes the service whose key is in the "key" attribute and passes the registry's
     * DispositionReport to the result page.
     */
    public String DeleteService() throws Exception {
        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        AuthToken authToken = (AuthToken) req.getSession().getAttribute("AuthToken");
        String key = (String) req.getAttribute("key");
        if (uddiProxy != null && authToken != null) {

            DispositionReport dispositionReport = uddiProxy.delete_service(authToken.getAuthInfoString(),key);
            req.setAttribute("DispositionReport", dispositionReport);

            // Write Request , Response Message to Log File
            MessageLogger ml = new MessageLogger();
            String msgReq = ml.delete_service(authToken.getAuthInfoString(), key);
            String msgRes = ml.getResponseSOAPMessage(dispositionReport);
            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
            return SERVICE_PATH + "resultDeleteService.jsp";

        } else {
            req.getSession().invalidate();
            return "login.jsp";
        }
    }

    /**
     * Only returns the page; there is no registry call or session change.
     */
    public String VerifySaveService() throws Exception {
        return SERVICE_PATH + "resultVerifySaveService.jsp";
    }

    public String VerifyDeleteService() throws Exception {
        return "";
    }

    /**
     * Adds the name from the "keyword" and "code" attributes to the session's service, creating
     * the service first if the session has none.
     */
    public String AddServiceName() throws Exception {
        BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");
        String serviceName = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");
        boolean isValid=true;

        if(businessService==null){
            // A new service gets a blank service key, so the check below returns addService.jsp.
            // It takes the business key that ExpandRegisteredInfo left in the session, and its
            // first name is stored without validation.
            businessService = new BusinessService("");
            businessService.setBusinessKey((String)req.getSession().getAttribute("businessKey"));
            Name name = new Name(serviceName,langcode);
            Vector nameVector = new Vector();
            nameVector.addElement(name);
            businessService.setNameVector(nameVector);
        } else {

            Name name = new Name(serviceName,langcode);
            // Validation runs on a copy, so the service's name list is replaced only if
            // ServletUtil.validateName accepts the whole list.
            Vector nameVector = new Vector(businessService.getNameVector());
            nameVector.addElement(name);

            // Validate Name
            isValid = ServletUtil.validateName(nameVector, langcode);

            if (isValid) {
                businessService.setNameVector(nameVector);
            }
        }

        if(isValid){
            // Stored again so that a newly created service becomes the session's service.
            req.getSession().setAttribute("BusinessService",businessService);

            // A blank key, as on a service from the branch above, leads to the add page; any other
            // key leads to the edit page.
            if( businessService.getServiceKey().trim().length() == 0 )
                return SERVICE_PATH + "addService.jsp" ;
            else
                return SERVICE_PATH + "editService.jsp" ;
        }else{
            return  SERVICE_PATH + "resultFailAddNameDescription.jsp";
        }
    }

    /**
     * Replaces one name, chosen by the index in "key", with the name from "keyword" and "code";
     * the session must already hold a service.
     */
    public String EditServiceName() throws Exception {
        BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");
        String key = (String) req.getAttribute("key");
        String serviceName = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");

        Name name = new Name(serviceName,langcode);
        Vector nameVector = new Vector(businessService.getNameVector());
        // The key is a zero-based list index, so "1" replaces the second name. A non-numeric key
        // throws NumberFormatException, and an index past the end throws from Vector.
        nameVector.setElementAt(name,Integer.parseInt(key));

        // On failure the session's service keeps its old names, since only the copy was changed.
        if (ServletUtil.validateName(nameVector, langcode)) {
            businessService.setNameVector(nameVector);
            req.getSession().setAttribute("BusinessService",businessService);

            if( businessService.getServiceKey().trim().length() == 0 )
                return SERVICE_PATH + "addService.jsp" ;
            else
                return  SERVICE_PATH + "editService.jsp" ;
        } else {
            return  SERVICE_PATH + "resultFailAddNameDescription.jsp";
        }

    }

    /**
     * Removes the name at the index in "key". A null key removes nothing but still returns a page.
     */
    public String DeleteServiceName() throws Exception {
        BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");
        String key = (String) req.getAttribute("key");

        if (key != null) {
            // Unlike add and edit, this works on the vector returned by getNameVector, not a copy,
            // and no validation runs.
            Vector nameVector = businessService.getNameVector();
            nameVector.removeElementAt(Integer.parseInt(key));
        }

        if( businessService.getServiceKey().trim().length() == 0 )
            return  SERVICE_PATH + "addService.jsp" ;
        else
            return SERVICE_PATH + "editService.jsp" ;
    }

    /**
     * Appends a description. Unlike AddServiceName, there is no branch for a missing session
     * service.
     */
    public String AddServiceDescription() throws Exception {
        BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");
        String serviceDescription = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");

        Description description = new Description(serviceDescription,langcode);
        // Checked on a copy as with names, so a rejected description leaves the stored list
        // unchanged.
        Vector descriptionVector = new Vector(businessService.getDescriptionVector());
        descriptionVector.addElement(description);

        if (ServletUtil.validateDescription(descriptionVector, langcode)) {
            businessService.setDescriptionVector(descriptionVector);
            req.getSession().setAttribute("BusinessService",businessService);

            if( businessService.getServiceKey().trim().length() == 0 )
                return  SERVICE_PATH + "addService.jsp" ;
            else
                return SERVICE_PATH + "editService.jsp" ;
        }else{
            return  SERVICE_PATH + "resultFailAddNameDescription.jsp";
        }
    }

    /**
     * Replaces the description at the zero-based index in "key", with the same parsing and bounds
     * rules as EditServiceName.
     */
    public String EditServiceDescription() throws Exception {
        BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");
        String key = (String) req.getAttribute("key");
        String serviceDescription = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");

        Description description = new Description(serviceDescription,langcode);
        Vector descriptionVector = new Vector(businessService.getDescriptionVector());
        descriptionVector.setElementAt(description,Integer.parseInt(key));

        if (ServletUtil.validateDescription(descriptionVector, langcode)) {
            businessService.setDescriptionVector(descriptionVector);
            req.getSession().setAttribute("BusinessService",businessService);

            if( businessService.getServiceKey().trim().length() == 0 )
                return SERVICE_PATH + "addService.jsp" ;
            else
                return SERVICE_PATH + "editService.jsp" ;
        } else {
            return  SERVICE_PATH + "resultFailAddNameDescription.jsp";
        }
    }

    /**
     * Removes the description at the index in "key" from the vector getDescriptionVector returns,
     * with no copy or validation. A null key only returns the page.
     */
    public String DeleteServiceDescription() throws Exception {
        BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");
        String key = (String) req.getAttribute("key");
        if (key != null) {
            Vector descriptionVector = businessService.getDescriptionVector();
            descriptionVector.removeElementAt(Integer.parseInt(key));
        }
        if( businessService.getServiceKey().trim().length() == 0 )
            return SERVICE_PATH + "addService.jsp";
        else
            return SERVICE_PATH + "editService.jsp";
    }

}
