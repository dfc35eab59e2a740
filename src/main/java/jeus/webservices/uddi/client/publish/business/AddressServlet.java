/*
 * Dispatches POSTed address actions to the right handler and page. After ServletUtil.setAttributes
 * runs, it reads "object" and "execution" as request attributes, picks the matching AddressHandler
 * or ContactHandler method or a form JSP, and forwards the request to the returned path. For the
 * contact object it clears the address draft and returns to ContactHandler's add or edit page. If
 * ServletUtil.hasSession reports no session, it invalidates the session and forwards to login.jsp.
 * Only POST is handled; other HTTP methods get HttpServlet's default response.
 */
package jeus.webservices.uddi.client.publish.business;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.ServletUtil;

/* Client address servlet. */
public class AddressServlet extends HttpServlet
{

    private String object;

    private String execution;

    /* Gets all the parameters of the request. */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        // This runs before any req.getAttribute call below, because execution, object and the
        // handlers' key, keyword and option values are all read as request attributes.
        ServletUtil.setAttributes(req);
        
        String execution = (String) req.getAttribute("execution");
        String object = (String) req.getAttribute("object");

        if (ServletUtil.hasSession(req))
        {
            // One handler serves every address branch below, and each handler method changes
            // session state before its page is forwarded to.
            AddressHandler arh = new AddressHandler(req, res);
            // Holds the same value as AddressHandler.ADDRESS_PATH, and the form pages below are
            // resolved under it.
            String ADDRESS_PATH = "business/contact/address/";
            try
            {
                // Both "object" and "execution" must be present. A null one throws here, and the
                // catch below prints and rethrows the exception.
                if (object.equals("contact"))
                { // "Back to View Contacts " and "Edit Contact"...
                    // Leaving for the contact pages drops the address draft and its index, so no
                    // half-edited address carries into the contact pages or into a later address
                    // edit.
                    req.getSession().removeAttribute("addressKey");
                    req.getSession().removeAttribute("Address");
                    ContactHandler cth = new ContactHandler(req, res);
                    // An execution other than add or edit forwards nothing here, as does any
                    // object and execution pair that matches no branch in this method.
                    if (execution.equals("add"))
                    { // "Back to View Contacts " execution
                        req.getRequestDispatcher(cth.AddContact()).forward(req,
                                res);
                    }
                    else if (execution.equals("edit"))
                    { // "Edit Contact" execution
                        req.getRequestDispatcher(cth.EditContact()).forward(
                                req, res);
                    }
                }
                else if (object.equals("address"))
                { // "Add New Address", "Edit", "Change", "Delete"
                    //	          "Reset", "OK"...
                    if (execution.equals("add"))
                    { // "Add New Address" execution
                        req.getRequestDispatcher(arh.AddAddress()).forward(req,
                                res);
                    }
                    else if (execution.equals("edit"))
                    { // "Edit" execution
                        // EditAddress reads the index from key and copies that address of the
                        // session's Contact into the draft.
                        req.getRequestDispatcher(arh.EditAddress()).forward(
                                req, res);
                    }
                    else if (execution.equals("change"))
                    { // "Change" execution
                        // ChangeAddress writes the draft into the Contact, and then its contact
                        // page is shown.
                        req.getRequestDispatcher(arh.ChangeAddress()).forward(
                                req, res);
                    }
                    else if (execution.equals("delete"))
                    { // "Delete" execution
                        req.getRequestDispatcher(arh.DeleteAddress()).forward(
                                req, res);
                    }
                    // This runs after the forward returns, so the page rendered by the forward
                    // still sees the draft, while the next address action starts without one.
                    if (execution.equals("change")
                            || execution.equals("delete"))
                    {
                        // if Button is "Change" or "Delete", then invalidate
                        req.getSession().removeAttribute("addressKey");
                        req.getSession().removeAttribute("Address");
                    }
                }
                else if (object.equals("useType"))
                { //"Edit" and "Delete"...
                    if (execution.equals("add"))
                    {
                    }
                    else if (execution.equals("edit"))
                    { //"Edit" execution
                        // Use-type and sort-code changes arrive with execution edit, which sets
                        // the value from the option attribute and shows the address page again.
                        req.getRequestDispatcher(arh.EditAddressUseType())
                                .forward(req, res);
                    }
                    else if (execution.equals("delete"))
                    { //"Delete" execution
                    }
                }
                else if (object.equals("sortCode"))
                { // "Edit" and "Delete"...
                    if (execution.equals("add"))
                    {
                    }
                    else if (execution.equals("edit"))
                    { // "Edit" execution
                        req.getRequestDispatcher(arh.EditAddressSortCode())
                                .forward(req, res);
                    }
                    else if (execution.equals("delete"))
                    { // "Delete" execution
                    }
                }
                else if (object.equals("addressLine"))
                { // "Add", "Edit" and "Delete"...
                    if (execution.equals("add"))
                    { // "Add" execution
                        // Address-line actions change the draft's line list: add and edit take the
                        // text from the keyword attribute, and edit and delete take the index from
                        // key.
                        req
                                .getRequestDispatcher(
                                        arh.AddAddressAddressLine()).forward(
                                        req, res);
                    }
                    else if (execution.equals("edit"))
                    { // "Edit" execution
                        req
                                .getRequestDispatcher(
                                        arh.EditAddressAddressLine()).forward(
                                        req, res);
                    }
                    else if (execution.equals("delete"))
                    { // "Delete" execution
                        req
                                .getRequestDispatcher(
                                        arh.DeleteAddressAddressLine())
                                .forward(req, res);
                    }
                }
                else if (object.equals("useTypeForm"))
                { // "add" and "edit"...
                    if (execution.equals("add"))
                    { // "add" execution
                        // Form pages are forwarded to directly with no session change, and each
                        // path must match a JSP file name exactly as written.
                        req.getRequestDispatcher(
                                ADDRESS_PATH + "addAddressUseTypeForm.jsp")
                                .forward(req, res);
                    }
                    else if (execution.equals("edit"))
                    { // "edit" execution
                        req.getRequestDispatcher(
                                ADDRESS_PATH + "editAddressUseTypeForm.jsp")
                                .forward(req, res);
                    }
                }
                else if (object.equals("sortCodeForm"))
                { // add and edit...
                    if (execution.equals("add"))
                    { // "add" execution
                        req.getRequestDispatcher(
                                ADDRESS_PATH + "addAddressSortCodenForm.jsp")
                                .forward(req, res);
                    }
                    else if (execution.equals("edit"))
                    { //"edit" execution
                        req
                                .getRequestDispatcher(
                                        ADDRESS_PATH
                                                + "editAddressSortCodeForm.jsp")
                                .forward(req, res);
                    }
                }
                else if (object.equals("addressLineForm"))
                { // "add" and "edit"...
                    if (execution.equals("add"))
                    { // "add" execution
                        req
                                .getRequestDispatcher(
                                        ADDRESS_PATH
                                                + "addAddressAddressLineForm.jsp")
                                .forward(req, res);
                    }
                    else if (execution.equals("edit"))
                    { // "edit" execution
                        req
                                .getRequestDispatcher(
                                        ADDRESS_PATH
                                                + "editAddressAddressLineForm.jsp")
                                .forward(req, res);
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception from a handler or a forward is printed and rethrown, so the
                // container reports the error.
                e.printStackTrace();
                throw new ServletException(e);
            }
        }
        else
        {
            // req.getSession() returns the current session or creates one, so invalidate always
            // has a session to act on before the login page is shown.
            req.getSession().invalidate();
            req.getRequestDispatcher("login.jsp").forward(req, res);
        }
    }
}
