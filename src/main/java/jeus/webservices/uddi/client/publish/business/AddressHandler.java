/*
 * Drives the address-editing screens of a contact. Each method reads its inputs from request
 * attributes ("key", "option", "keyword"), updates a draft Address or the Contact held in the HTTP
 * session, and returns the JSP path the caller forwards to. The draft lives under the session
 * attribute "Address": AddAddress starts an empty one, EditAddress copies an existing entry into
 * it, and the use-type, sort-code and address-line methods change it. ChangeAddress then writes
 * the draft into the Contact's address list, either appending it or replacing the entry at an
 * index. Index keys are parsed with Integer.parseInt, so a non-numeric key throws
 * NumberFormatException.
 */
package jeus.webservices.uddi.client.publish.business;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.uddi4j.datatype.business.Address;
import org.uddi4j.datatype.business.AddressLine;
import org.uddi4j.datatype.business.Contact;

/**
 * Each instance serves one request: the constructor binds the request and response, and the caller
 * hands a method's returned path to a request dispatcher.
 */
public class AddressHandler
{
    /* Sets the path to the contact directory.  */
    public static final String CONTACT_PATH = "business/contact/";

    /* Sets the path to the client address directory. */
    public static final String ADDRESS_PATH = CONTACT_PATH + "address/";

    HttpServletRequest req;

    HttpServletResponse res;

    /* Constructor */
    public AddressHandler(HttpServletRequest req, HttpServletResponse res)
    {
        this.req = req;
        this.res = res;
    }

    /* Adds an address to a client. */
    public String AddAddress() throws Exception
    {
        // A fresh empty draft replaces the session's "Address" for every key except the exact
        // string "-1". A null key or "3" starts a new draft, while "-1" keeps the current one as
        // it is.
        String addressKey = (String) req.getAttribute("key");
        if (addressKey == null || !addressKey.equals("-1"))
        {
            // first access to editAddress.jsp: start with an empty address
            Address address = new Address();
            req.getSession().setAttribute("Address", address);
        }

        return ADDRESS_PATH + "editAddress.jsp";
    }

    /* Edits an address for a client. */
    public String EditAddress() throws Exception
    {
        // Needs a "Contact" in the session and a non-null key. "-1" leaves the draft untouched;
        // any other key is an index into the contact's address list, such as "0" for its first
        // address.
        Contact contact = (Contact) req.getSession().getAttribute("Contact");
        String addressKey = (String) req.getAttribute("key");
        if (!addressKey.equals("-1"))
        {
            // Copies the stored address into a new draft, so edits change only the draft until
            // ChangeAddress writes it back. The line list is a new Vector, but its AddressLine
            // elements are the same objects.
            Address address = new Address();
            Address addr = (Address) contact.getAddressVector().elementAt(
                    Integer.parseInt(addressKey));
            address.setAddressLineVector(new Vector(addr.getAddressLineVector()));
            // These null checks are required because new String(null) throws NullPointerException;
            // fields that are absent stay unset on the copy.
            if (addr.getUseType() != null)
            {
                address.setUseType(new String(addr.getUseType()));
            }
            if (addr.getSortCode() != null)
            {
                address.setSortCode(new String(addr.getSortCode()));
            }
            if (addr.getTModelKey() != null)
            {
                address.setTModelKey(new String(addr.getTModelKey()));
            }
            req.getSession().setAttribute("Address", address);
            // Keeps the index being edited; AddressServlet removes it, together with the draft,
            // after a change or delete.
            req.getSession().setAttribute("addressKey", addressKey);
        }

        return ADDRESS_PATH + "editAddress.jsp";
    }

    /* Adds or edits an address for a client. */
    public String ChangeAddress() throws Exception
    {
        Contact contact = (Contact) req.getSession().getAttribute("Contact");
        Address address = (Address) req.getSession().getAttribute("Address");
        // A null key appends the draft as a new address; otherwise the key is the index to
        // overwrite. For example, "1" replaces the second entry, and an index outside 0 to size-1
        // throws ArrayIndexOutOfBoundsException.
        String key = (String) req.getAttribute("key");
        if (key == null)
        {
            Vector addressVector = contact.getAddressVector();

            // The contact may hold no list yet, since DeleteAddress sets it to null when the last
            // address is removed.
            if (addressVector == null)
            {
                addressVector = new Vector();
            }
            addressVector.addElement(address);
            contact.setAddressVector(addressVector);
        }
        else
        // edit
        {
            Vector addressVector = contact.getAddressVector();
            addressVector.setElementAt(address, Integer.parseInt(key));
            contact.setAddressVector(addressVector);
        }

        req.getSession().setAttribute("Contact", contact);

        // Returns to the add-contact page while the session has no "contactKey", and to the
        // edit-contact page otherwise.
        if (req.getSession().getAttribute("contactKey") == null)
        {
            return CONTACT_PATH + "addContact.jsp";
        }
        else
        {
            return CONTACT_PATH + "editContact.jsp";
        }
    }

    /* Deletes an address. */
    public String DeleteAddress() throws Exception
    {
        Contact contact = (Contact) req.getSession().getAttribute("Contact");
        String key = (String) req.getAttribute("key");
        if (key != null)
        {
            Vector addressVector = contact.getAddressVector();
            addressVector.removeElementAt(Integer.parseInt(key));
            // An emptied list is stored as null, so the contact holds either null or a non-empty
            // list; ChangeAddress recreates the list on the next append.
            if (addressVector.size() == 0)
            {
                contact.setAddressVector(null);
            }
        }

        if (req.getSession().getAttribute("contactKey") == null)
        {
            return CONTACT_PATH + "addContact.jsp";
        }
        else
        {
            return CONTACT_PATH + "editContact.jsp";
        }
    }

    /* Edits an address use type for an address. */
    public String EditAddressUseType() throws Exception
    {
        Address address = (Address) req.getSession().getAttribute("Address");
        String option = (String) req.getAttribute("option");
        address.setUseType(option);
        req.getSession().setAttribute("Address", address);

        return ADDRESS_PATH + "editAddress.jsp";
    }

    /* Edits an address sort code for an address. */
    public String EditAddressSortCode() throws Exception
    {
        Address address = (Address) req.getSession().getAttribute("Address");
        String option = (String) req.getAttribute("option");
        address.setSortCode(option);
        req.getSession().setAttribute("Address", address);

        return ADDRESS_PATH + "editAddress.jsp";
    }

    /* Adds an address address line to an address. */
    public String AddAddressAddressLine() throws Exception
    {
        Address address = (Address) req.getSession().getAttribute("Address");
        String addrText = (String) req.getAttribute("keyword");
        AddressLine addressLine = new AddressLine(addrText);
        // Appends to the draft's own line list in place, so that list must be non-null; the key is
        // not read here.
        Vector addressLineVector = address.getAddressLineVector();
        addressLineVector.addElement(addressLine);
        req.getSession().setAttribute("Address", address);

        return ADDRESS_PATH + "editAddress.jsp";
    }

    /* Edits an address line of an address. */
    public String EditAddressAddressLine() throws Exception
    {
        Address address = (Address) req.getSession().getAttribute("Address");
        String key = (String) req.getAttribute("key");
        String addrText = (String) req.getAttribute("keyword");
        AddressLine addressLine = new AddressLine(addrText);
        Vector addressLineVector = address.getAddressLineVector();
        addressLineVector.setElementAt(addressLine, Integer.parseInt(key));
        req.getSession().setAttribute("Address", address);

        return ADDRESS_PATH + "editAddress.jsp";
    }

    /* Deletes an address address line from an address. */
    public String DeleteAddressAddressLine() throws Exception
    {
        Address address = (Address) req.getSession().getAttribute("Address");
        String key = (String) req.getAttribute("key");
        // Without a key nothing is removed, and the address page is shown again.
        if (key != null)
        {
            Vector addressLineVector = address.getAddressLineVector();
            addressLineVector.removeElementAt(Integer.parseInt(key));
        }

        return ADDRESS_PATH + "editAddress.jsp";
    }
}
