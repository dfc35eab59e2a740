/*
 * Routes POSTed requests from the binding-template pages of the UDDI publish client to handler
 * methods or to JSP form pages. doPost reads two request attributes once ServletUtil.setAttributes
 * has run: object selects the kind of record and execution selects the action. Each matching pair
 * forwards to the page path returned by a BindingTemplateHandler, ServiceHandler,
 * TModelInstanceInfoHandler or InquiryHandler method, or to a fixed JSP under binding/. The draft
 * is kept in the session under bindingKey and BindingTemplate, and this servlet clears it when the
 * user goes to the service pages or after a change or delete. Requests without a session go to
 * login.jsp.
 */
package jeus.webservices.uddi.client.publish.binding;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.inquiry.InquiryHandler;
import jeus.webservices.uddi.client.publish.service.ServiceHandler;
import jeus.webservices.uddi.client.util.ServletUtil;

public class BindingTemplateServlet extends HttpServlet {
    private String object;
    private String execution;

    /**
     * Handles POST only. A combination of object and execution that matches no branch forwards
     * nowhere and writes nothing to the response.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        ServletUtil.setAttributes(req);

        // These values come from request attributes, not parameters, so ServletUtil.setAttributes
        // must run first. The locals shadow the fields of the same names.
        String execution = (String) req.getAttribute("execution");
        String object = (String) req.getAttribute("object");

        if (ServletUtil.hasSession(req) == true) {
            // The handler holds this request and response, so a new one is built for each request.
            // It is created before branching even when the chosen branch uses another handler.
            BindingTemplateHandler bth = new BindingTemplateHandler(req, res);
            String BINDING_PATH = "binding/";

            try {
                // A null object or execution throws NullPointerException at the first equals call,
                // and the catch below wraps it in ServletException.
                if (object.equals("service")) {
                    // Going to the service pages drops any binding template being edited, so a
                    // later return here does not pick up stale session state.
                    req.getSession().removeAttribute("bindingKey");
                    req.getSession().removeAttribute("BindingTemplate");
                    ServiceHandler svh = new ServiceHandler(req, res);
                    if (execution.equals("detailPub")) {
                        InquiryHandler iqh = new InquiryHandler(req, res);
                        req.getRequestDispatcher(iqh.GetServiceDetail()).forward(req, res);
                    } else {
                        if (execution.equals("add")) {
                            req.getRequestDispatcher(svh.AddService()).forward(req, res);
                        } else if (execution.equals("edit")) {
                            req.getRequestDispatcher(svh.EditService()).forward(req, res);
                        }
                    }
                } else if (object.equals("bindingTemplate")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(bth.AddBindingTemplate()).forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(bth.EditBindingTemplate()).forward(req, res);
                    } else if (execution.equals("change")) {
                        req.getRequestDispatcher(bth.ChangeBindingTemplate()).forward(req, res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(bth.DeleteBindingTemplate()).forward(req, res);
                    }

                    // forward renders the target page before it returns, so the result page of a
                    // change or delete still sees these session entries. They are dropped only
                    // afterwards, and moving the removal above the forward would hide them from
                    // that page.
                    if (execution.equals("change") || execution.equals("delete")) {
                        req.getSession().removeAttribute("bindingKey");
                        req.getSession().removeAttribute("BindingTemplate");
                    }

                } else if (object.equals("accessPoint")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(bth.AddBindingAccessPoint()).forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(bth.EditBindingAccessPoint()).forward(req, res);
                    } else if (execution.equals("delete")) {
                        // not support
                    }
                } else if (object.equals("description")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(bth.AddBindingDescription()).forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(bth.EditBindingDescription()).forward(req, res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(bth.DeleteBindingDescription()).forward(req, res);
                    }
                } else if (object.equals("accessPointForm")) {
                    if (execution.equals("add")) {
                        // Form pages need no handler work. BINDING_PATH prefixes the JSP name,
                        // giving for example binding/addBindingAccessPointForm.jsp.
                        req.getRequestDispatcher(BINDING_PATH + "addBindingAccessPointForm.jsp").forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(BINDING_PATH + "editBindingAccessPointForm.jsp").forward(req, res);
                    }
                } else if (object.equals("descriptionForm")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(BINDING_PATH + "addBindingDescriptionForm.jsp").forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(BINDING_PATH + "editBindingDescriptionForm.jsp").forward(req, res);
                    }
                } else if (object.equals("tModelInstanceInfo")) {
                    TModelInstanceInfoHandler tih = new TModelInstanceInfoHandler(req, res);
                    if (execution.equals("detailPub")) {
                        InquiryHandler iqh = new InquiryHandler(req, res);
                        req.getRequestDispatcher(iqh.GetTModelInstanceInfoDetail()).forward(req, res);
                    } else if (execution.equals("add")) {
                        req.getRequestDispatcher(tih.AddTModelInstanceInfo()).forward(req, res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(tih.EditTModelInstanceInfo()).forward(req, res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(tih.DeleteTModelInstanceInfo()).forward(req, res);
                    }
                } else if (object.equals("tModelInstanceInfoForm")) {
                    // Adding a tModel instance starts from the same tModel search page that
                    // tModel/search shows.
                    if (execution.equals("add")) {
                        req.getRequestDispatcher(BINDING_PATH + "findTModel.jsp").forward(req, res);
                    }
                } else if (object.equals("tModel")) {
                    if (execution.equals("detailFind")) {
                        InquiryHandler iqh = new InquiryHandler(req, res);
                        req.getRequestDispatcher(iqh.GetTModelDetail()).forward(req, res);
                    } else if (execution.equals("search")) {
                        req.getRequestDispatcher(BINDING_PATH + "findTModel.jsp").forward(req, res);
                    } else if (execution.equals("find")) {
                        req.getRequestDispatcher(BINDING_PATH + "resultFindTModel.jsp").forward(req, res);
                    }
                }

            } catch (Exception e) {
                // Any failure is printed to standard error and rethrown as ServletException for
                // the container to report, including one raised while a forwarded page renders.
                e.printStackTrace();
                throw new ServletException(e);
            }

        } else {// no session
            // getSession() returns the current session or creates one, so invalidate always has a
            // session to end before the login page is shown.
            req.getSession().invalidate();
            req.getRequestDispatcher("login.jsp").forward(req, res);
        }
    }
}
