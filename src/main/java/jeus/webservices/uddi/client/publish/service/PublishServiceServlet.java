/*
 * Routes publish-side service actions to handler methods or fixed form pages, and forwards to the
 * page path each one returns. The "object" attribute picks the kind of item (service, name,
 * description, access point, category bag, form pages or registered info), and "execution" picks
 * the action. ServiceHandler, InquiryHandler, BindingTemplateHandler and CategoryBagHandler do the
 * work. Without a session the caller goes to "login.jsp", and any handler exception is rethrown as
 * a ServletException.
 */
package jeus.webservices.uddi.client.publish.service;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.inquiry.InquiryHandler;
import jeus.webservices.uddi.client.publish.binding.BindingTemplateHandler;
import jeus.webservices.uddi.client.publish.categorybag.CategoryBagHandler;
import jeus.webservices.uddi.client.util.ServletUtil;

public class PublishServiceServlet extends HttpServlet {

    /**
     * Public name constant; nothing in this class reads it.
     */
    public final static String SERVELT_NAME = "publishService";

    public void doPost (HttpServletRequest req, HttpServletResponse res)
            throws ServletException,IOException {

        // The routing values below are read with getAttribute, so this call has to come before
        // them.
        ServletUtil.setAttributes(req);

        String execution = (String) req.getAttribute("execution");
        String object = (String) req.getAttribute("object");

        if (ServletUtil.hasSession(req)) {
            try{
                // Built before the branch choice so every service, name and description branch can
                // share it.
                ServiceHandler svh = new ServiceHandler(req,res);

                String SERVICE_PATH = "service/";
                // A combination of object and execution that is not matched below forwards
                // nowhere.
                if (object.equals("service")) {
                    // Both "detailPub" here and "verifyDelete" below show service detail through
                    // InquiryHandler rather than ServiceHandler.
                    if(execution.equals("detailPub")) {
                                InquiryHandler iqh = new InquiryHandler(req,res);
                                req.getRequestDispatcher(iqh.GetServiceDetail()).forward(req,res);

                    } else if (execution.equals("add")) {
                        req.getRequestDispatcher(svh.AddService()).forward(req,res);

                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(svh.EditService()).forward(req,res);

                    } else if (execution.equals("save")) {
                        req.getRequestDispatcher(svh.SaveService()).forward(req,res);

                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(svh.DeleteService()).forward(req,res);

                    } else if (execution.equals("verifySave")) {
                        req.getRequestDispatcher(svh.VerifySaveService()).forward(req,res);
                    } else if (execution.equals("verifyDelete")) {
                        InquiryHandler iqh = new InquiryHandler(req,res);
                        req.getRequestDispatcher(iqh.GetServiceDetail()).forward(req,res);
                    }

                    // Runs after the forward returns. Clearing the edited service and the business
                    // key means a later AddServiceName finds no service in the session and starts
                    // a new one.
                    if( execution.equals("save") || execution.equals("delete") ) {
                        req.getSession().removeAttribute("businessKey");
                        req.getSession().removeAttribute("BusinessService");
                    }

                } else if (object.equals("binding")) {
                    // "detailPub" is the only binding action handled here.
                    if(execution.equals("detailPub")) {
                        InquiryHandler iqh = new InquiryHandler(req,res);
                        req.getRequestDispatcher(iqh.GetBindingDetail()).forward(req,res);
                    }

                } else if (object.equals("name")) {
                    if( execution.equals("add") ) {
                        req.getRequestDispatcher(svh.AddServiceName()).forward(req,res);
                    } else if( execution.equals("edit") ) {
                        req.getRequestDispatcher(svh.EditServiceName()).forward(req,res);
                    } else if( execution.equals("delete") ) {
                        req.getRequestDispatcher(svh.DeleteServiceName()).forward(req,res);
                    }

                } else if (object.equals("description")) {
                    if( execution.equals("add") ) {
                        req.getRequestDispatcher(svh.AddServiceDescription()).forward(req,res);
                    } else if( execution.equals("edit") ) {
                        req.getRequestDispatcher(svh.EditServiceDescription()).forward(req,res);
                    } else if( execution.equals("delete") ) {
                        req.getRequestDispatcher(svh.DeleteServiceDescription()).forward(req,res);
                    }

                } else if (object.equals("accessPoint")) {
                    // "add" goes straight to the access point form; only edit and delete call the
                    // handler.
                    BindingTemplateHandler bth = new BindingTemplateHandler(req,res);
                    if (execution.equals("add")) {
                        req.getRequestDispatcher("binding/addBindingAccessPointForm.jsp").forward(req,res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(bth.EditBindingTemplate()).forward(req,res);

                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(bth.DeleteBindingTemplate()).forward(req,res);
                    }


                } else if (object.equals("categoryBag")) {
                    // Same split as access points: "add" shows the form, while edit and delete go
                    // through CategoryBagHandler.
                    CategoryBagHandler cbh = new CategoryBagHandler(req,res);
                    if (execution.equals("add")) {
                        req.getRequestDispatcher("categorybag/addCategoryBagForm.jsp").forward(req,res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher(cbh.DispatchCategoryBag()).forward(req,res);
                    } else if (execution.equals("delete")) {
                        req.getRequestDispatcher(cbh.DeleteCategoryBag()).forward(req,res);
                    }

                } else if (object.equals("nameForm")) {
                    // Form pages for names are forwarded directly, with no handler call or
                    // registry access.
                    if (execution.equals("add")) {
                        req.getRequestDispatcher("service/addServiceNameForm.jsp").forward(req,res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher("service/editServiceNameForm.jsp").forward(req,res);
                    }

                } else if (object.equals("descriptionForm")) {
                    if (execution.equals("add")) {
                        req.getRequestDispatcher("service/addServiceDescriptionForm.jsp").forward(req,res);
                    } else if (execution.equals("edit")) {
                        req.getRequestDispatcher("service/editServiceDescriptionForm.jsp").forward(req,res);
                    }

                } else if (object.equals("registeredInfo")) {
                    // Leaving the service pages clears the same session state as save and delete
                    // before forwarding to "publishBusiness".
                    req.getSession().removeAttribute("businessKey");
                    req.getSession().removeAttribute("BusinessService");
                    req.getRequestDispatcher("publishBusiness").forward(req,res);
                }

            } catch (Exception e) {
                e.printStackTrace();
                throw new ServletException(e);
            }
        } else {
            // Invalidated before the login page so no half-built service or business key stays in
            // the session.
            req.getSession().invalidate();
            req.getRequestDispatcher("login.jsp").forward(req,res);
        }

    }

}
