/*
 * Builds the instance details of a tModel instance over several requests, keeping the draft in the
 * HTTP session between them. The draft InstanceDetails is stored under the session attribute
 * InstanceDetails, and the tModel instance being edited is stored under TModelInstanceInfo. Only
 * EditInstanceDetails sets instanceDetailsKey, and the description methods use its presence to
 * choose between the add page and the edit page. ChangeInstanceDetails attaches the draft to the
 * tModel instance and DeleteInstanceDetails detaches the details; both return the add or edit page
 * of that tModel instance. Each method returns a JSP path for the caller to forward to.
 */
package jeus.webservices.uddi.client.publish.binding;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;

/**
 * ClassName: InstanceDetailsHandler.class <br>
 * Description: InstanceDetails 에 대한 관리를 담당한다. (add, edit, change, delete) <br>
 *
 */
public class InstanceDetailsHandler {

    /**
     * Prefixes for the returned JSP paths. INSTANCE_DETAILS_PATH is a subfolder of
     * TMODEL_INSTANCE_INFO_PATH.
     */
    public final static String TMODEL_INSTANCE_INFO_PATH = "binding/tmodelinstanceinfo/";
    public final static String INSTANCE_DETAILS_PATH = "binding/tmodelinstanceinfo/instancedetails/";

    /**
     * All session state is reached through this request, so each request needs its own handler.
     */
    HttpServletRequest req;
    HttpServletResponse res;

    public InstanceDetailsHandler(HttpServletRequest req, HttpServletResponse res) {
        this.req = req;
        this.res = res;
    }

    /**
     * Reuses a draft already in the session, so returning to the add page keeps the descriptions
     * added so far. An empty draft is stored only when none exists.
     */
    public String AddInstanceDetails() throws Exception {

        InstanceDetails instanceDetails = (InstanceDetails) req.getSession().getAttribute("InstanceDetails");

        if (instanceDetails == null) {
            instanceDetails = new InstanceDetails();
            req.getSession().setAttribute("InstanceDetails", instanceDetails);
        }

        return INSTANCE_DETAILS_PATH + "addInstanceDetails.jsp";
    }

    /**
     * A key of "-1" skips the copy and shows the edit page with whatever draft the session already
     * holds. Any other key starts a new draft from the tModel instance's current details and
     * records the key. A null key throws NullPointerException.
     */
    public String EditInstanceDetails() throws Exception {
        TModelInstanceInfo tModelInstanceInfo = (TModelInstanceInfo) req.getSession().getAttribute("TModelInstanceInfo");
        String key = (String) req.getAttribute("key");

        if (!key.equals("-1")) {
            InstanceDetails ids = tModelInstanceInfo.getInstanceDetails();
            // Fields are set one by one on a fresh InstanceDetails, skipping nulls. Each setter
            // receives the object that the stored details return, not a copy made here.
            InstanceDetails instanceDetails = new InstanceDetails();

            if (ids.getDefaultDescriptionString() != null) {
                instanceDetails.setDefaultDescriptionString(ids.getDefaultDescriptionString());
            }
            if (ids.getDescriptionVector() != null) {
                instanceDetails.setDescriptionVector(ids.getDescriptionVector());
            }
            if (ids.getInstanceParms() != null) {
                instanceDetails.setInstanceParms(ids.getInstanceParms());
            }
            if (ids.getOverviewDoc() != null) {
                instanceDetails.setOverviewDoc(ids.getOverviewDoc());
            }

            req.getSession().setAttribute("InstanceDetails", instanceDetails);
            // Storing the key switches the description methods below to the edit page.
            req.getSession().setAttribute("instanceDetailsKey", key);
        }

        return INSTANCE_DETAILS_PATH + "editInstanceDetails.jsp";
    }

    public String ChangeInstanceDetails() throws Exception {
        InstanceDetails instanceDetails = (InstanceDetails) req.getSession().getAttribute("InstanceDetails");
        TModelInstanceInfo tModelInstanceInfo = (TModelInstanceInfo) req.getSession().getAttribute("TModelInstanceInfo");

        // Draft edits reach the tModel instance only here, when change is requested. If no draft
        // is in the session, null is passed.
        tModelInstanceInfo.setInstanceDetails(instanceDetails);
        req.getSession().setAttribute("TModelInstanceInfo", tModelInstanceInfo);

        // A tModel key that is empty after trimming, for example "  ", means the tModel instance
        // is still being added, so the add page is returned; otherwise the edit page is returned.
        if (tModelInstanceInfo.getTModelKey().trim().length() == 0) {
            return TMODEL_INSTANCE_INFO_PATH + "addTModelInstanceInfo.jsp";
        } else {
            return TMODEL_INSTANCE_INFO_PATH + "editTModelInstanceInfo.jsp";
        }
    }

    public String DeleteInstanceDetails() throws Exception {
        TModelInstanceInfo tModelInstanceInfo = (TModelInstanceInfo) req.getSession().getAttribute("TModelInstanceInfo");
        String key = (String) req.getAttribute("key");

        // Only the presence of key matters, not its value. Without a key the details stay
        // attached.
        if (key != null) {
            tModelInstanceInfo.setInstanceDetails(null);
            req.getSession().setAttribute("TModelInstanceInfo", tModelInstanceInfo);
        }

        if (tModelInstanceInfo.getTModelKey().trim().length() == 0) {
            return TMODEL_INSTANCE_INFO_PATH + "addTModelInstanceInfo.jsp";
        } else {
            return TMODEL_INSTANCE_INFO_PATH + "editTModelInstanceInfo.jsp";
        }
    }

    public String AddInstanceDetailsDescription() throws Exception {
        InstanceDetails instanceDetails = (InstanceDetails) req.getSession().getAttribute("InstanceDetails");
        String bindingDescription = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");
        Description description = new Description(bindingDescription, langcode);
        // The stored list is copied and the new entry is appended to the copy, so a failed
        // validation leaves the session's descriptions unchanged. A null description vector makes
        // this constructor throw NullPointerException.
        Vector descriptionVector = new Vector<>(instanceDetails.getDescriptionVector());

        descriptionVector.addElement(description);

        // ServletUtil.validateDescription judges the full list together with the new language
        // code. On failure the fail page is returned and nothing is stored.
        if (ServletUtil.validateDescription(descriptionVector, langcode) == true) {
            instanceDetails.setDescriptionVector(descriptionVector);
            req.getSession().setAttribute("InstanceDetails", instanceDetails);

            if (req.getSession().getAttribute("instanceDetailsKey") == null) {
                return INSTANCE_DETAILS_PATH + "addInstanceDetails.jsp";
            } else {
                return INSTANCE_DETAILS_PATH + "editInstanceDetails.jsp";
            }
        } else {
            return INSTANCE_DETAILS_PATH + "resultFailAddNameDescription.jsp";
        }
    }

    public String EditInstanceDetailsDescription() throws Exception {
        InstanceDetails instanceDetails = (InstanceDetails) req.getSession().getAttribute("InstanceDetails");
        String key = (String) req.getAttribute("key");
        String bindingDescription = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");
        Description description = new Description(bindingDescription, langcode);
        Vector descriptionVector = new Vector<>(instanceDetails.getDescriptionVector());

        // key is the zero-based position to replace: with three descriptions, key "1" replaces the
        // second one. A key outside 0..size-1 throws ArrayIndexOutOfBoundsException, and a
        // non-numeric key throws NumberFormatException.
        descriptionVector.setElementAt(description, Integer.parseInt(key));

        if (ServletUtil.validateDescription(descriptionVector, langcode) == true) {
            instanceDetails.setDescriptionVector(descriptionVector);
            req.getSession().setAttribute("InstanceDetails", instanceDetails);

            if (req.getSession().getAttribute("instanceDetailsKey") == null) {
                return INSTANCE_DETAILS_PATH + "addInstanceDetails.jsp";
            } else {
                return INSTANCE_DETAILS_PATH + "editInstanceDetails.jsp";
            }
        } else {
            return INSTANCE_DETAILS_PATH + "resultFailAddNameDescription.jsp";
        }
    }

    public String DeleteInstanceDetailsDescription() throws Exception {
        InstanceDetails instanceDetails = (InstanceDetails) req.getSession().getAttribute("InstanceDetails");
        String key = (String) req.getAttribute("key");

        if (key != null) {
            // Like add and edit, this removes from a copy of the vector returned by
            // getDescriptionVector, but runs no validation.
            Vector descriptionVector = new Vector<>(instanceDetails.getDescriptionVector());

            descriptionVector.removeElementAt(Integer.parseInt(key));
            // instanceDetails is the object held in the session, so setting the vector on it
            // updates the session without another setAttribute.
            instanceDetails.setDescriptionVector(descriptionVector);
        }

        if (req.getSession().getAttribute("instanceDetailsKey") == null) {
            return INSTANCE_DETAILS_PATH + "addInstanceDetails.jsp";
        } else {
            return INSTANCE_DETAILS_PATH + "editInstanceDetails.jsp";
        }
    }
}
