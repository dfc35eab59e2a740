/*
 * Routes POSTed requests from the instance-details pages of a tModel instance to fixed form JSPs
 * or to methods of InstanceDetailsHandler, TModelInstanceInfoHandler, InquiryHandler or
 * OverviewDocHandler. The object and execution request attributes choose the route. It follows the
 * same pattern as the binding template servlet, but its session draft is InstanceDetails with
 * instanceDetailsKey. Failures end in an HTTP 500 status instead of a rethrown exception, and
 * requests without a session go to login.jsp.
 */
package jeus.webservices.uddi.client.publish.binding;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.inquiry.InquiryHandler;
import jeus.webservices.uddi.client.publish.overviewdoc.OverviewDocHandler;
import jeus.webservices.uddi.client.util.ServletUtil;

public class InstanceDetailsServlet extends HttpServlet {
    private String object;
    private String execution;

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        ServletUtil.setAttributes(req);

        // These values come from request attributes, so ServletUtil.setAttributes must run first.
        // The locals shadow the same-named fields, and a null value fails at the first equals
        // inside the try.
        String execution = (String) req.getAttribute("execution");
        String object = (String) req.getAttribute("object");

        if (ServletUtil.hasSession(req) == true) {

            InstanceDetailsHandler idh = new InstanceDetailsHandler(req, res);
            // Same value as InstanceDetailsHandler.INSTANCE_DETAILS_PATH; the form pages below
            // resolve under it.
            String INSTANCE_DETAILS_PATH = "binding/tmodelinstanceinfo/instancedetails/";

            try {
                if (object.equals("tModelInstanceInfo")) {
                    // Going back to the tModel instance pages discards any instance-details draft
                    // and its edit key before the handler runs.
                    req.getSession().removeAttribute("instanceDetailsKey");
                    req.getSession().removeAttribute("InstanceDetails");
                    TModelInstanceInfoHandler tih = new TModelInstanceInfoHandler(req, res);
                    if (execution.equals("detailPub")) {
                        InquiryHandler iqh = new InquiryHandler(req, res);
                        req.getRequestDispatcher(iqh.GetTModelInstanceInfoDetail()).forward(req, res);
                    } else {
                        if (execution.equals("add")) {
                            req.getRequestDispatcher(tih.AddTModelInstanceInfo()).forward(req, res);
                        } else if (execution.equals("edit")) {
                            req.getRequestDispatcher(tih.EditTModelInstanceInfo()).forward(req, res);
                        }
                    }
                } else if (object.equals("instanceDetails")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(idh.AddInstanceDetails()).forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(idh.EditInstanceDetails()).forward(req, res);
                    } else if (execution.equals("change")) {
                        req.getRequestDispatcher(idh.ChangeInstanceDetails()).forward(req, res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(idh.DeleteInstanceDetails()).forward(req, res);
                    }

                    // These entries are cleared only after forward returns, so the page rendered
                    // for a change or delete still sees the draft.
                    if (execution.equals("change") || execution.equals("delete")) {
                        req.getSession().removeAttribute("instanceDetailsKey");
                        req.getSession().removeAttribute("InstanceDetails");
                    }
                } else if (object.equals("description")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(idh.AddInstanceDetailsDescription()).forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(idh.EditInstanceDetailsDescription()).forward(req, res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(idh.DeleteInstanceDetailsDescription()).forward(req, res);
                    }
                } else if (object.equals("descriptionForm")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(INSTANCE_DETAILS_PATH + "addInstanceDetailsDescriptionForm.jsp").forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(INSTANCE_DETAILS_PATH + "editInstanceDetailsDescriptionForm.jsp").forward(req, res);
                    }
                } else if (object.equals("overviewDoc")) {
                    // The add action goes straight to the URL form page, and that path is not
                    // prefixed with INSTANCE_DETAILS_PATH. Only edit and delete call the handler.
                    OverviewDocHandler odh = new OverviewDocHandler(req, res);
                    if (execution.equals("add")) {
                        req.getRequestDispatcher("overviewdoc/addOverviewDocUrlForm.jsp").forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(odh.EditOverviewDoc()).forward(req, res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(odh.DeleteOverviewDoc()).forward(req, res);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The error status is sent only while the response is uncommitted. Once a
                // forwarded page has started sending output, the failure is only printed.
                if (!res.isCommitted()) {
                    res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }

        } else {// no session
            // getSession() creates a session if none exists, so invalidate always has one to end
            // before the login page.
            req.getSession().invalidate();
            req.getRequestDispatcher("login.jsp").forward(req, res);
        }
    }
}
