package jeus.webservices.uddi.client.publish.binding;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.TModelDetail;

/**
 * This class handles requests from the TModel Instance Info related forms.
 *
 * <pre>
 *
 * Request Parameters
 * object
 *     the object of information from that particular view 
 * execution
 *     the requested action
 * 
 * 
 * Add TModelInstanceInfo (execution=add object=tModelInstanceInfo)
 * code
 *     the selected TModel key
 *     
 * Edit TModelInstanceInfo (execution=edit object=tModelInstanceInfo)
 * key
 *     key of the selected TModelInstanceInfo in Vector
 *     value is -1 if nothing is selected
 *     
 * Change TModelInstanceInfo (execution=change object=tModelInstanceInfo)
 * key
 *     key of the selected TModelInstanceInfo in Vector
 *     absent if adding to Vector
 *     
 * Delete TModelInstanceInfo (execution=delete object=tModelInstanceInfo)
 * key
 *     key of the selected TModelInstanceInfo in Vector
 *     
 * add Description to TModelInstanceInfo (execution=add object=description)
 * code
 *     language code of the description
 * keyword
 *     description
 *     
 *  edit Description to TModelInstanceInfo (execution=edit object=description)
 * code
 *     language code of the description
 * key
 *     key of the selected Description in Vector
 * keyword
 *     description
 *     
 * delete Description of TModelInstanceInfo (execution=delete object=description)
 * key
 *     key of the selected Description in Vector
 *     
 * Response Pages
 * binding/tmodelinstanceinfo/resultFailAddNameDescription.jsp
 *     if the description failed validation
 * binding/addBindingTemplate.jsp
 *     requested operation succeeded, new binding information was added
 * binding/editBindingTemplate.jsp
 *     requested operation succeeded
 *     
 * </pre>
 *
 */
public class TModelInstanceInfoHandler {

    /**
     * Relative page paths; each public method returns one of these for the servlet to forward to.
     */
    public final static String BINDING_PATH = "binding/";

    public final static String TMODEL_INSTANCE_INFO_PATH = BINDING_PATH
            + "tmodelinstanceinfo/";

    /**
     * Held for one request only; the servlet builds a new handler on every POST.
     */
    HttpServletRequest req;
    HttpServletResponse res;

    /**
     * Constructor of handler.
     * 
     * Sets request and response fields.
     * 
     * @param req HTTP Servlet Request sent from client program
     * @param res HTTP Servlet Response made from handler class
     */
    public TModelInstanceInfoHandler(HttpServletRequest req,
            HttpServletResponse res) {
        this.req = req;
        this.res = res;
    }

    /**
     * Adds new TModelInstanceInfo.
     * 
     * Set selected TModelInstanceInfo in session variable.
     * Set selected TModel in session variable.
     * Returns TModelInstanceInfo form page.
     * 
     * @return path for addTModelInstanceInfo.jsp
     */
    public String AddTModelInstanceInfo() throws Exception {
        // Handlers read request attributes, not parameters. "code" carries the TModel key chosen
        // on the form.
        String tModelKey = (String) req.getAttribute("code");
        UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute(
                "UDDIProxy");

        // Find selected TModel
        TModelDetail tModelDetail = uddiProxy.get_tModelDetail(tModelKey);

        // Select the first TModel from results
        TModel tModel = (TModel) tModelDetail.getTModelVector().elementAt(0);

        // Make new TModelInstanceInfo object, must be included in BindingTemplate
        TModelInstanceInfo tModelInstanceInfo = new TModelInstanceInfo();
        // Only the key is set here. Descriptions are added later through the description actions,
        // while the object waits in the session.
        tModelInstanceInfo.setTModelKey(tModel.getTModelKey());

        // set to session variables
        req.getSession().setAttribute("TModelInstanceInfo", tModelInstanceInfo);
        // Kept so ChangeTModelInstanceInfo can append it to the TModel vector at the same index as
        // this info.
        req.getSession().setAttribute("TModel", tModel);
        return TMODEL_INSTANCE_INFO_PATH + "addTModelInstanceInfo.jsp";
    }

    /**
     * Edits existing TModelInstanceInfo.
     * 
     * Set a copy of the selected TModelInstanceInfo in session variable.
     * Set selected TModel in session variable.
     * Set the key of selected TModelInstanceInfo.
     * Returns TModelInstanceInfo form page.
     * 
     * @return path for editTModelInstanceInfo.jsp
     */
    public String EditTModelInstanceInfo() throws Exception {
        BindingTemplate bindingTemplate = (BindingTemplate) req.getSession()
                .getAttribute("BindingTemplate");
        String key = (String) req.getAttribute("key");
        // "-1" means nothing was selected. The edit page is still returned, and the session is
        // left as it was.
        if (!key.equals("-1")) {
            TModelInstanceInfo tii = (TModelInstanceInfo) bindingTemplate
                    .getTModelInstanceDetails().getTModelInstanceInfoVector()
                    .elementAt(Integer.parseInt(key));
            // A copy is built so form edits do not reach the BindingTemplate until "change" writes
            // it back at the same index. The description vector is rebuilt as a new Vector.
            // InstanceDetails is passed as the same reference.
            TModelInstanceInfo tModelInstanceInfo = new TModelInstanceInfo(tii
                    .getTModelKey());
            if (tii.getDefaultDescriptionString() != null) {
                tModelInstanceInfo.setDefaultDescriptionString(new String(tii
                        .getDefaultDescriptionString()));
            }
            tModelInstanceInfo.setDescriptionVector(new Vector(tii
                    .getDescriptionVector()));
            tModelInstanceInfo.setInstanceDetails(tii.getInstanceDetails());

            // get proper TModel from TModelInstanceInfoTModelVector
            Vector tModelVector = (Vector) req.getSession().getAttribute(
                    "TModelInstanceInfoTModelVector");
            // The TModel vector runs parallel to the info vector, so the same index picks the
            // matching TModel. Every add and delete must keep the two vectors aligned.
            TModel tModel = (TModel) tModelVector.elementAt(Integer
                    .parseInt(key));
            req.getSession().setAttribute("TModelInstanceInfo",
                    tModelInstanceInfo);
            req.getSession().setAttribute("TModel", tModel);
            // A non-null tModelInstanceInfoKey marks edit mode. The description actions use it to
            // choose the edit page over the add page.
            req.getSession().setAttribute("tModelInstanceInfoKey", key);
        }
        return TMODEL_INSTANCE_INFO_PATH + "editTModelInstanceInfo.jsp";
    }

    /**
     * Changes TModelInstanceInfo information.
     * 
     * Adds or replaces the TModelInstanceInfo of the BindingTemplate.
     * Updates the TModelInstanceInfo Vector and BindingTemplate in session variables.
     * Returns binding form page.
     * 
     * @return path for binding form jsp
     */
    public String ChangeTModelInstanceInfo() throws Exception {
        TModelInstanceInfo tModelInstanceInfo = (TModelInstanceInfo) req
                .getSession().getAttribute("TModelInstanceInfo");
        BindingTemplate bindingTemplate = (BindingTemplate) req.getSession()
                .getAttribute("BindingTemplate");

        // index of the edited TModelInstanceInfo, null when adding
        String key = (String) req.getAttribute("key");
        // A missing key means the info was started by AddTModelInstanceInfo and is appended.
        // Otherwise it replaces the element at that index.
        if (key == null) {
            // For add action, the key is null
            TModelInstanceDetails tModelInstanceDetails = bindingTemplate
                    .getTModelInstanceDetails();
            // Details are null before the first info and after the last one is deleted, so they
            // are created on demand.
            if (tModelInstanceDetails == null) {
                tModelInstanceDetails = new TModelInstanceDetails();
            }

            tModelInstanceDetails.add(tModelInstanceInfo);
            // Needed when the details object was just created. Otherwise the template would never
            // see it.
            bindingTemplate.setTModelInstanceDetails(tModelInstanceDetails);

            // Selected TModel object kept in session
            TModel tModel = (TModel) req.getSession()
                    .getAttribute("TModel");

            // Add selected TModel to the session Vector, parallel to the TModelInstanceInfo Vector
            Vector tModelVector = (Vector) req.getSession().getAttribute(
                    "TModelInstanceInfoTModelVector");
            if (tModelVector == null) {
                tModelVector = new Vector();
            }
            // Appending at the end gives it the same index as the info added above. For example,
            // the third info added sits at index 2 in both vectors.
            tModelVector.addElement(tModel);
            req.getSession().setAttribute("TModelInstanceInfoTModelVector",
                    tModelVector);
        } else {
            // For edit action, the value is the key of selected TModelInstanceInfo
            Vector tModelInstanceInfoVector = bindingTemplate
                    .getTModelInstanceDetails().getTModelInstanceInfoVector();
            // The edited copy keeps the original tModelKey, so the TModel vector needs no change
            // here.
            tModelInstanceInfoVector.setElementAt(tModelInstanceInfo, Integer
                    .parseInt(key));
            bindingTemplate.getTModelInstanceDetails()
                    .setTModelInstanceInfoVector(tModelInstanceInfoVector);
        }
        // Mirrored into the session for the binding page. It is read after either branch, so it
        // reflects the add or the replace.
        Vector tModelInstanceInfoVector = bindingTemplate
                .getTModelInstanceDetails().getTModelInstanceInfoVector();
        req.getSession()
                .setAttribute("TModelInstanceInfoVector",
                        tModelInstanceInfoVector);
        req.getSession().setAttribute("BindingTemplate", bindingTemplate);

        // check if the action is in binding publish or edit

        if (req.getSession().getAttribute("bindingKey") == null) {
            // With no bindingKey in the session, the template is still being published. Otherwise
            // an existing one is being edited.
            return BINDING_PATH + "addBindingTemplate.jsp";
        }
        return BINDING_PATH + "editBindingTemplate.jsp";
    }

    /**
     * Deletes existing TModelInstanceInfo.
     * 
     * Removes selected element from the TModelInstanceInfo Vector.
     * Removes selected element from the TModel Vector in session variable.
     * Returns binding form page.
     * 
     * @return path for binding form jsp
     */
    public String DeleteTModelInstanceInfo() throws Exception {
        BindingTemplate bindingTemplate = (BindingTemplate) req.getSession()
                .getAttribute("BindingTemplate");
        String key = (String) req.getAttribute("key");
        if (key != null) {
            Vector tModelInstanceInfoVector = bindingTemplate
                    .getTModelInstanceDetails().getTModelInstanceInfoVector();
            // The same index is removed from both vectors so they stay parallel.
            tModelInstanceInfoVector.removeElementAt(Integer.parseInt(key));
            if (tModelInstanceInfoVector.isEmpty()) {
                // Empty details are dropped to null, and the next add recreates them. The session
                // vector still refers to the emptied list.
                bindingTemplate.setTModelInstanceDetails(null);
            }
            Vector tModelVector = (Vector) req.getSession().getAttribute(
                    "TModelInstanceInfoTModelVector");
            tModelVector.removeElementAt(Integer.parseInt(key));
            req.getSession().setAttribute("TModelInstanceInfoVector",
                    tModelInstanceInfoVector);
            req.getSession().setAttribute("TModelInstanceInfoTModelVector",
                    tModelVector);
        }
        if (req.getSession().getAttribute("bindingKey") == null) {
            return BINDING_PATH + "addBindingTemplate.jsp";
        }
        return BINDING_PATH + "editBindingTemplate.jsp";
    }

    /**
     * Adds description of TModelInstanceInfo.
     * 
     * Adds description element in session variable.
     * Returns TModelInstanceInfo form page.
     * 
     * @return path for TModelInstanceInfo form jsp
     */
    public String AddTModelInstanceInfoDescription() throws Exception {
        TModelInstanceInfo tModelInstanceInfo = (TModelInstanceInfo) req
                .getSession().getAttribute("TModelInstanceInfo");
        String bindingDescription = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");
        Description description = new Description(bindingDescription, langcode);
        // The new entry is added to a copy. If validation fails, the session object keeps its old
        // descriptions.
        Vector descriptionVector = new Vector(tModelInstanceInfo
                .getDescriptionVector());
        descriptionVector.addElement(description);
        // The failure page is returned without storing anything.
        if (ServletUtil.validateDescription(descriptionVector, langcode)) {
            tModelInstanceInfo.setDescriptionVector(descriptionVector);
            req.getSession().setAttribute("TModelInstanceInfo",
                    tModelInstanceInfo);
            // Without tModelInstanceInfoKey the info is still being added, so the add form is
            // returned.
            if (req.getSession().getAttribute("tModelInstanceInfoKey") == null) {
                return TMODEL_INSTANCE_INFO_PATH + "addTModelInstanceInfo.jsp";
            } else {
                return TMODEL_INSTANCE_INFO_PATH + "editTModelInstanceInfo.jsp";
            }
        } else {
            return TMODEL_INSTANCE_INFO_PATH + "resultFailAddNameDescription.jsp";
        }
    }

    /**
     * Edits description of TModelInstanceInfo.
     * 
     * Updates description element in session variable(Replaces old one with new one).
     * Returns TModelInstanceInfo form page.
     * 
     * @return path for TModelInstanceInfo form jsp
     */
    public String EditTModelInstanceInfoDescription() throws Exception {
        TModelInstanceInfo tModelInstanceInfo = (TModelInstanceInfo) req
                .getSession().getAttribute("TModelInstanceInfo");
        String key = (String) req.getAttribute("key");
        String bindingDescription = (String) req.getAttribute("keyword");
        String langcode = (String) req.getAttribute("code");
        Description description = new Description(bindingDescription, langcode);
        // The element is replaced in a copy, and the whole list is validated before it is stored.
        // This way a rejected edit leaves the session unchanged.
        Vector descriptionVector = new Vector(tModelInstanceInfo
                .getDescriptionVector());
        // "key" is the index in the description vector. An index outside the list throws
        // ArrayIndexOutOfBoundsException.
        descriptionVector.setElementAt(description, Integer.parseInt(key));

        // validate the descriptions after replacing the element
        if (ServletUtil.validateDescription(descriptionVector, langcode)) {
            tModelInstanceInfo.setDescriptionVector(descriptionVector);
            req.getSession().setAttribute("TModelInstanceInfo",
                    tModelInstanceInfo);
            if (req.getSession().getAttribute("tModelInstanceInfoKey") == null) {
                return TMODEL_INSTANCE_INFO_PATH + "addTModelInstanceInfo.jsp";
            } else {
                return TMODEL_INSTANCE_INFO_PATH + "editTModelInstanceInfo.jsp";
            }
        } else {
            return TMODEL_INSTANCE_INFO_PATH + "resultFailAddNameDescription.jsp";
        }
    }

    /**
     * Deletes description of TModelInstanceInfo.
     * 
     * Removes description element in session variable.
     * Returns TModelInstanceInfo form page.
     * 
     * @return path for TModelInstanceInfo form jsp
     */
    public String DeleteTModelInstanceInfoDescription() throws Exception {
        TModelInstanceInfo tModelInstanceInfo = (TModelInstanceInfo) req
                .getSession().getAttribute("TModelInstanceInfo");
        String key = (String) req.getAttribute("key");
        // A missing key removes nothing, and the current form is shown again.
        if (key != null) {
            Vector descriptionVector = tModelInstanceInfo
                    .getDescriptionVector();
            // Removal is not validated. The vector is taken straight from the session object, and
            // the attribute is not set again.
            descriptionVector.removeElementAt(Integer.parseInt(key));
        }
        if (req.getSession().getAttribute("tModelInstanceInfoKey") == null) {
            return TMODEL_INSTANCE_INFO_PATH + "addTModelInstanceInfo.jsp";
        } else {
            return TMODEL_INSTANCE_INFO_PATH + "editTModelInstanceInfo.jsp";
        }
    }
}
