/*
 * Backs the business publication pages of a UDDI client. Its methods read request attributes, work
 * on a draft BusinessEntity kept under the session attribute "BusinessEntity", and return a JSP
 * path for the caller to forward to. EditBusiness loads an entity with get_businessDetail,
 * SaveBusiness sends the draft with save_business, and DeleteBusiness calls delete_business. All
 * three use the session's UDDIProxy, the last two also use its AuthToken, and each records the
 * request and response messages through MessageLogger. The name, description and discovery URL
 * methods change the draft's lists by index, then show addBusiness.jsp when the business key is
 * blank and editBusiness.jsp otherwise.
 */
package jeus.webservices.uddi.client.publish.business;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.MessageLogger;
import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.util.DiscoveryURL;
import org.uddi4j.util.DiscoveryURLs;

/* UDDI Publication_Business handler.
 */
public class BusinessHandler
{

    /**
     * Prefix of every page path returned here, except login.jsp and the empty string from
     * VerifyDeleteBusiness.
     */
    public static final String BUSINESS_PATH = "business/";

    /**
     * Source of all inputs: the request attributes key, keyword, code and option, and the
     * session's UDDIProxy, AuthToken and BusinessEntity.
     */
    HttpServletRequest req;

    HttpServletResponse res;

    /* Constructor */
    public BusinessHandler(HttpServletRequest req, HttpServletResponse res)
    {

        this.req = req;
        this.res = res;
    }

    /* For the Add Business action when session's not having BusinessEntity. */
    public String AddBusiness() throws Exception
    {
        // No draft is created here; AddBusinessName builds one with an empty business key when the
        // session has none.
        return BUSINESS_PATH + "addBusiness.jsp";
    }

    /* Loads a business entity from the registry for editing. */
    public String EditBusiness() throws Exception
    {
        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute(
                "UDDIProxy");

        // Needs a "UDDIProxy" in the session and a non-null key; the key "-1" skips the registry
        // call and only returns the edit page.
        String businessKey = (String) req.getAttribute("key");

        // if businessKey = "-1" then add "new Connected Business"
        // else edit action...
        if (!businessKey.equals("-1"))
        {
            BusinessDetail businessDetail = uddiProxy
                    .get_businessDetail(businessKey);
            // Takes the first returned entity and binds it to both the request and the session, so
            // the page can show it and later edit methods can work on it. With no entity list, the
            // session keeps its previous draft.
            if (businessDetail.getBusinessEntityVector() != null)
            {
                BusinessEntity businessEntity = (BusinessEntity) businessDetail
                        .getBusinessEntityVector().elementAt(0);
                req.setAttribute("BusinessEntity", businessEntity);
                req.getSession().setAttribute("BusinessEntity", businessEntity);
            }

            // Write the request and the response XML messages.
            MessageLogger ml = new MessageLogger();

            // Get a XML message of an Get_businessDetails
            String msgReq = ml.get_businessDetail(businessKey);
            // Logging happens whether or not an entity came back; an exception from
            // get_businessDetail skips it and reaches the caller.
            String msgRes = ml.getResponseSOAPMessage(businessDetail);

            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
        }

        return BUSINESS_PATH + "editBusiness.jsp";
    }

    /* Saves changes to the owner’s business registration data. */
    public String SaveBusiness() throws Exception
    {
        // Gets the ASP's UDDIProxy and AuthInfo from the session.
        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute(
                "UDDIProxy");
        AuthToken authToken = (AuthToken) req.getSession().getAttribute(
                "AuthToken");

        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");

        // Without a proxy or a token, the session is invalidated and the login page is returned,
        // so the user must sign in again.
        if (uddiProxy != null && authToken != null)
        {
            boolean isSuccess = false;
            // A non-blank business key marks an update of a registered entity, while a blank key,
            // as set by AddBusinessName, sends a new one. The key must be non-null.
            if (businessEntity.getBusinessKey().trim().length() > 0)
            { // edit...
                // Both missing containers are created first, so the isEmpty check below cannot
                // fail on null.
                if (businessEntity.getDiscoveryURLs() == null)
                {
                    businessEntity.setDiscoveryURLs(new DiscoveryURLs());
                }
                if (businessEntity.getDiscoveryURLs().getDiscoveryURLVector() == null)
                {
                    businessEntity.getDiscoveryURLs().setDiscoveryURLVector(
                            new Vector());
                }
                if (businessEntity.getDiscoveryURLs().getDiscoveryURLVector()
                        .isEmpty())
                {
                    String discoveryUrl = req.getScheme() + "://"
                            + req.getServerName() + ":" + req.getServerPort()
                            + req.getContextPath()
                            + "/discovery?businessKey="
                            + businessEntity.getBusinessKey();
                    DiscoveryURL discoveryURL = new DiscoveryURL(discoveryUrl,
                            "businessEntity");
                    Vector discoveryURLVector = businessEntity
                            .getDiscoveryURLs().getDiscoveryURLVector();
                    discoveryURLVector.addElement(discoveryURL);
                    businessEntity.getDiscoveryURLs().setDiscoveryURLVector(
                            discoveryURLVector);
                }
            }

            // save_business takes a list of entities; here the list holds only the single draft.
            Vector businessEntityVector = new Vector();
            businessEntityVector.addElement(businessEntity);

            // Saves the user's business registration data
            BusinessDetail businessDetail = uddiProxy.save_business(authToken
                    .getAuthInfoString(), businessEntityVector);

            // Success needs exactly one entity back with a non-null business key. Any other shape
            // leaves isSuccess false, and the flag is stored on the request as a Boolean.
            if (businessDetail.getBusinessEntityVector() != null
                    && businessDetail.getBusinessEntityVector().size() == 1)
            {
                BusinessEntity resultBusinessEntity = (BusinessEntity) businessDetail
                        .getBusinessEntityVector().elementAt(0);
                if (resultBusinessEntity.getBusinessKey() != null)
                {
                    isSuccess = true;
                }
            }
            req.setAttribute("isSuccess", new Boolean(isSuccess));

            // Write the request and the response XML messages.
            MessageLogger ml = new MessageLogger();

            // Get a XML message of an Save_business request.
            String msgReq = ml.save_business(authToken.getAuthInfoString(),
                    businessEntityVector);
            String msgRes = ml.getResponseSOAPMessage(businessDetail);

            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);

            return BUSINESS_PATH + "resultSaveBusiness.jsp";
        }
        else
        {
            req.getSession().invalidate();
            return "login.jsp";
        }
    }

    /* Deletes a specific business registration made by the owner of the
     * business. */
    public String DeleteBusiness() throws Exception
    {
        // Gets the ASP's UDDIProxy and AuthInfo from the session.
        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute(
                "UDDIProxy");
        AuthToken authToken = (AuthToken) req.getSession().getAttribute(
                "AuthToken");

        // The key attribute goes unchanged to delete_business as the business key, and the
        // resulting DispositionReport is put on the request for the result page.
        String key = (String) req.getAttribute("key");

        if (uddiProxy != null && authToken != null)
        {

            DispositionReport dispositionReport = uddiProxy.delete_business(
                    authToken.getAuthInfoString(), key);

            req.setAttribute("DispositionReport", dispositionReport);

            // Write the request and the response XML messages.
            MessageLogger ml = new MessageLogger();

            // Get a XML message of an Delete_business
            String msgReq = ml.delete_business(authToken.getAuthInfoString(),
                    key);
            // The response is logged after the report is placed on the request; an exception from
            // delete_business skips logging and reaches the caller.
            String msgRes = ml.getResponseSOAPMessage(dispositionReport);

            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);

            return BUSINESS_PATH + "resultDeleteBusiness.jsp";
        }
        else
        {
            req.getSession().invalidate();
            return "login.jsp";
        }
    }

    /* Returns the page that verifies a saved business. */
    public String VerifySaveBusiness() throws Exception
    {
        // Only returns the result page; no registry call happens here.
        return BUSINESS_PATH + "resultVerifySaveBusiness.jsp";
    }

    /* Returns no page for verifying a deleted business. */
    public String VerifyDeleteBusiness() throws Exception
    {
        return "";
    }

    /* Makes a new discoveryURLs in a business entity. */
    public String AddBusinessDiscoveryURL() throws Exception
    {
        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String discoveryUrlText = (String) req
                .getAttribute("keyword");
        String option = (String) req.getAttribute("option");

        // The URL starts with no use type, and a non-null option sets one.
        DiscoveryURL discoveryURL = new DiscoveryURL(discoveryUrlText, null);
        if (option != null)
        {
            discoveryURL.setUseType(option);
        }

        Vector discoveryURLVector;
        // A missing container is created here, as in SaveBusiness.
        if (businessEntity.getDiscoveryURLs() == null)
        {
            businessEntity.setDiscoveryURLs(new DiscoveryURLs());
        }
        // A new list is made when the container has none; the setter below attaches it, and for an
        // existing list it binds the same object again.
        if (businessEntity.getDiscoveryURLs().getDiscoveryURLVector() == null)
        { // add
            discoveryURLVector = new Vector();
        }
        else
        {
            discoveryURLVector = businessEntity.getDiscoveryURLs()
                    .getDiscoveryURLVector();
        }
        discoveryURLVector.addElement(discoveryURL);
        businessEntity.getDiscoveryURLs().setDiscoveryURLVector(
                discoveryURLVector);
        req.getSession().setAttribute("BusinessEntity", businessEntity);

        // A blank key means a new business (see AddBusinessName), so the add page is shown; any
        // other key returns the edit page.
        if (businessEntity.getBusinessKey().trim().length() == 0)
        {
            return BUSINESS_PATH + "addBusiness.jsp";
        }
        else
        {
            return BUSINESS_PATH + "editBusiness.jsp";
        }
    }

    /* Modifies the discoveryURLs in a business entity. */
    public String EditBusinessDiscoveryURL() throws Exception
    {
        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String key = (String) req.getAttribute("key");
        String discoveryUrlText = (String) req
                .getAttribute("keyword");
        String option = (String) req.getAttribute("option");

        // The old entry is replaced entirely, so its previous use type is lost unless option
        // supplies one.
        DiscoveryURL discoveryURL = new DiscoveryURL(discoveryUrlText, null);
        if (option != null)
        {
            discoveryURL.setUseType(option);
        }

        // Assumes the discovery URL container and list already exist, as they do after
        // AddBusinessDiscoveryURL; key is a zero-based index.
        Vector discoveryURLVector = businessEntity.getDiscoveryURLs()
                .getDiscoveryURLVector();
        discoveryURLVector.setElementAt(discoveryURL, Integer.parseInt(key));
        req.getSession().setAttribute("BusinessEntity", businessEntity);

        if (businessEntity.getBusinessKey().trim().length() == 0)
        {
            return BUSINESS_PATH + "addBusiness.jsp";
        }
        else
        {
            return BUSINESS_PATH + "editBusiness.jsp";
        }
    }

    /* Deletes the discoveryURLs in a business entity. */
    public String DeleteBusinessDiscoveryURL() throws Exception
    {
        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String key = (String) req.getAttribute("key");
        // With no key nothing is removed, and the current page is shown again.
        if (key != null)
        {
            Vector discoveryURLVector = businessEntity.getDiscoveryURLs()
                    .getDiscoveryURLVector();
            discoveryURLVector.removeElementAt(Integer.parseInt(key));
        }

        if (businessEntity.getBusinessKey().trim().length() == 0)
        {
            return BUSINESS_PATH + "addBusiness.jsp";
        }
        else
        {// edit
            return BUSINESS_PATH + "editBusiness.jsp";
        }
    }

    /* Adds a name to a business entity. */
    public String AddBusinessName() throws Exception
    {
        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String businessName = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");

        boolean isValid = true;

        // When no draft exists, the first name creates one with an empty business key and skips
        // validation; later names are validated.
        if (businessEntity == null)
        { // add
            businessEntity = new BusinessEntity("", businessName, langcode);
        }
        else
        { // edit
            Name name = new Name(businessName, langcode);
            // Works on a copy of the name list, so a rejected name leaves the draft unchanged. For
            // example, with one name stored, the two-element copy is checked, and on failure the
            // draft still has one name.
            Vector nameVector = new Vector(businessEntity.getNameVector());
            nameVector.addElement(name);
            isValid = ServletUtil.validateName(nameVector, langcode);

            if (isValid)
            {
                businessEntity.setNameVector(nameVector);
            }
        }

        if (isValid)
        {
            // For a newly created entity, this is where the draft first enters the session.
            req.getSession().setAttribute("BusinessEntity", businessEntity);
            if (businessEntity.getBusinessKey().trim().length() == 0)
            {
                return BUSINESS_PATH + "addBusiness.jsp";
            }
            else
            {// edit
                return BUSINESS_PATH + "editBusiness.jsp";
            }
        }
        else
        {
            return BUSINESS_PATH
                    + "resultFailAddNameDescription.jsp";
        }
    }

    /* Modifies the name in a business entity. */
    public String EditBusinessName() throws Exception
    {
        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String key = (String) req.getAttribute("key");
        String businessName = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");

        Name name = new Name(businessName, langcode);
        // Replaces the name at the key index in a copy, then validates the whole list with the new
        // entry's language code before committing it.
        Vector nameVector = new Vector(businessEntity.getNameVector());
        nameVector.setElementAt(name, Integer.parseInt(key));

        if (ServletUtil.validateName(nameVector, langcode))
        {
            businessEntity.setNameVector(nameVector);
            req.getSession().setAttribute("BusinessEntity", businessEntity);

            if (businessEntity.getBusinessKey().trim().length() == 0)
            {
                return BUSINESS_PATH + "addBusiness.jsp";
            }
            else
            {// edit
                return BUSINESS_PATH + "editBusiness.jsp";
            }
        }
        else
        {
            return BUSINESS_PATH
                    + "resultFailAddNameDescription.jsp";
        }
    }

    /* Deletes the name in a business entity. */
    public String DeleteBusinessName() throws Exception
    {
        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String key = (String) req.getAttribute("key");
        if (key != null)
        {
            // Removes directly from the draft's list with no validation, and can leave the list
            // empty.
            Vector nameVector = businessEntity.getNameVector();
            nameVector.removeElementAt(Integer.parseInt(key));
        }

        if (businessEntity.getBusinessKey().trim().length() == 0)
        {
            return BUSINESS_PATH + "addBusiness.jsp";
        }
        else
        {
            return BUSINESS_PATH + "editBusiness.jsp";
        }
    }

    /* Adds a description to a business entity. */
    public String AddBusinessDescription() throws Exception
    {
        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String businessDescription = (String) req
                .getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");

        // Unlike AddBusinessName, this needs an existing draft whose description list is non-null.
        Description description = new Description(businessDescription, langcode);
        Vector descriptionVector = new Vector(businessEntity.getDescriptionVector());
        descriptionVector.addElement(description);
        if (ServletUtil.validateDescription(descriptionVector, langcode))
        {
            // The list is set on the entity fetched from the session, so the draft changes only
            // after ServletUtil.validateDescription accepts the copy.
            businessEntity.setDescriptionVector(descriptionVector);
            req.getSession().setAttribute("BusinessEntityt", businessEntity);

            if (businessEntity.getBusinessKey().trim().length() == 0)
            {
                return BUSINESS_PATH + "addBusiness.jsp";
            }
            else
            {// edit
                return BUSINESS_PATH + "editBusiness.jsp";
            }
        }
        else
        {
            return BUSINESS_PATH
                    + "resultFailAddNameDescription.jsp";
        }
    }

    /* Modifies the description in a business entity. */
    public String EditBusinessDescription() throws Exception
    {

        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String key = (String) req.getAttribute("key");
        String businessDescription = (String) req
                .getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");

        Description description = new Description(businessDescription, langcode);
        // Follows the same copy, replace-at-index and validate steps as EditBusinessName, applied
        // to descriptions.
        Vector descriptionVector = new Vector(businessEntity.getDescriptionVector());
        descriptionVector.setElementAt(description, Integer.parseInt(key));
        if (ServletUtil.validateDescription(descriptionVector, langcode))
        {
            businessEntity.setDescriptionVector(descriptionVector);
            req.getSession().setAttribute("BusinessEntityt", businessEntity);

            if (businessEntity.getBusinessKey().trim().length() == 0)
            {
                return BUSINESS_PATH + "addBusiness.jsp";
            }
            else
            {// edit
                return BUSINESS_PATH + "editBusiness.jsp";
            }
        }
        else
        {
            return BUSINESS_PATH
                    + "resultFailAddNameDescription.jsp";
        }
    }

    /* Deletes the description in a business entity. */
    public String DeleteBusinessDescription() throws Exception
    {
        BusinessEntity businessEntity = (BusinessEntity) req.getSession()
                .getAttribute("BusinessEntity");
        String key = (String) req.getAttribute("key");
        if (key != null)
        {
            // Removes the entry at the key index from the draft's own list; a null key removes
            // nothing.
            Vector descriptionVector = businessEntity.getDescriptionVector();
            descriptionVector.removeElementAt(Integer.parseInt(key));
        }

        if (businessEntity.getBusinessKey().trim().length() == 0)
        {
            return BUSINESS_PATH + "addBusiness.jsp";
        }
        else
        {
            return BUSINESS_PATH + "editBusiness.jsp";
        }
    }
}
