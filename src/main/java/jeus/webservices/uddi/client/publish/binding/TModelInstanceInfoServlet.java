package jeus.webservices.uddi.client.publish.binding;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.inquiry.InquiryHandler;
import jeus.webservices.uddi.client.util.ServletUtil;

/**
 * This class receives requests from the browser and passes them to the
 * TModelInstanceInfoHandler and related handlers.
 * 
 * Request parameters: 
 * object
 *     the object of information from that particular view 
 * execution
 *     the requested action
 * 
 * Add TModelInstanceInfo (execution=add object=tModelInstanceInfo)
 * Edit TModelInstanceInfo (execution=edit object=tModelInstanceInfo)
 * Change TModelInstanceInfo (execution=change object=tModelInstanceInfo)
 * Delete TModelInstanceInfo (execution=delete object=tModelInstanceInfo)
 * Add Description to TModelInstanceInfo (execution=add object=description)
 * Edit Description to TModelInstanceInfo (execution=edit object=description)
 * Delete Description of TModelInstanceInfo (execution=delete object=description)
 */
public class TModelInstanceInfoServlet extends HttpServlet {

    /**
     * Each doPost reads both values from the request into local variables.
     */
    private String object;

    private String execution;

    /**
     * The servlet receives POST requests.
     *
     * Creates a new TModelInstanceInfoHandler.
     * Forwards request to proper response page.
     *
     * @param req HTTP Servlet Request
     * @param res HTTP Servlet Response
     * @exception ServletException if servlet error
     * @exception IOException if io error
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // Handlers read execution, object, key, code and keyword as request attributes, so this
        // call comes before any of them.
        ServletUtil.setAttributes(req);
        String execution = (String) req.getAttribute("execution");
        String object = (String) req.getAttribute("object");

        // Without a session, the request goes to the login page and no handler runs.
        if (ServletUtil.hasSession(req)) {
            TModelInstanceInfoHandler tii = new TModelInstanceInfoHandler(req,
                    res);
            // Same value as TModelInstanceInfoHandler.TMODEL_INSTANCE_INFO_PATH, used for the
            // description form pages.
            String TMODEL_INSTANCE_INFO_PATH = "binding/tmodelinstanceinfo/";
            try {
                if (object.equals("bindingTemplate")) {
                    // Entering the binding template view drops any unfinished info and edit key. A
                    // later description action therefore starts in add mode.
                    req.getSession().removeAttribute("tModelInstanceInfoKey");
                    req.getSession().removeAttribute("TModelInstanceInfo");
                    BindingTemplateHandler bth = new BindingTemplateHandler(req,
                            res);

                    // detailPub loads a published binding through the inquiry handler and not the
                    // publish handler.
                    if (execution.equals("detailPub")) {
                        InquiryHandler iqh = new InquiryHandler(req, res);
                        req.getRequestDispatcher(iqh.GetBindingDetail())
                                .forward(req, res);
                    } else if (execution.equals("add")) {
                        req.getRequestDispatcher(bth.AddBindingTemplate())
                                .forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(bth.EditBindingTemplate())
                                .forward(req, res);
                    }
                } else if (object.equals("tModelInstanceInfo")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(tii.AddTModelInstanceInfo())
                                .forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(tii.EditTModelInstanceInfo())
                                .forward(req, res);
                    } else if (execution.equals("change")) {
                        req.getRequestDispatcher(
                                tii.ChangeTModelInstanceInfo()).forward(req,
                                res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(
                                tii.DeleteTModelInstanceInfo()).forward(req,
                                res);
                    }

                    // remove TModelInstanceInfo related session value
                    if (execution.equals("change") || execution.equals("delete")) {
                        req.getSession().removeAttribute("tModelInstanceInfoKey");
                        req.getSession().removeAttribute("TModelInstanceInfo");
                        req.getSession().removeAttribute("TModel");
                    }
                } else if (object.equals("description")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(
                                tii.AddTModelInstanceInfoDescription())
                                .forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(
                                tii.EditTModelInstanceInfoDescription())
                                .forward(req, res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(
                                tii.DeleteTModelInstanceInfoDescription())
                                .forward(req, res);
                    }
                } else if (object.equals("descriptionForm")) {
                    // This only shows the description form. The submitted form comes back with
                    // object=description.
                    if (execution.equals("add")) {
                        req
                                .getRequestDispatcher(
                                        TMODEL_INSTANCE_INFO_PATH
                                                + "addTModelInstanceInfoDescriptionForm.jsp")
                                .forward(req, res);
                    } else if (execution.equals("edit")) {
                        req
                                .getRequestDispatcher(
                                        TMODEL_INSTANCE_INFO_PATH
                                                + "editTModelInstanceInfoDescriptionForm.jsp")
                                .forward(req, res);
                    }
                    // InstanceDetails component
                } else if (object.equals("instanceDetails")) {
                    InstanceDetailsHandler idh = new InstanceDetailsHandler(
                            req, res);
                    // instanceDetails actions go to InstanceDetailsHandler. Only detailPub goes to
                    // the inquiry handler.
                    if (execution.equals("detailPub")) {
                        InquiryHandler iqh = new InquiryHandler(req, res);
                        req.getRequestDispatcher(iqh.GetInstanceDetails())
                                .forward(req, res);
                    } else if (execution.equals("add")) {
                        req.getRequestDispatcher(idh.AddInstanceDetails())
                                .forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(idh.EditInstanceDetails())
                                .forward(req, res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(idh.DeleteInstanceDetails())
                                .forward(req, res);
                    }
                }
            } catch (Exception e) {
                // Handler and forward exceptions are printed and rethrown, so the container reports
                // the error. An unknown object or execution still forwards nothing.
                e.printStackTrace();
                throw new ServletException(e);
            }
        } else {
            // getSession() creates a session if none exists, so invalidate always has one to end
            // before login.jsp is shown.
            req.getSession().invalidate();
            req.getRequestDispatcher("login.jsp").forward(req, res);
        }
    }
} // end class TModelInstanceInfoServlet
