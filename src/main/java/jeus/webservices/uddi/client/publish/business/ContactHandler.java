/*
 * Edits the contacts of a UDDI business entity held in the HTTP session, and returns the JSP path
 * that each step should forward to. The session holds the business under "BusinessEntity" and a
 * working contact under "Contact". While an existing contact is being edited, the session also
 * holds its index under "contactKey"; when that is null, every contact-level step returns
 * addContact.jsp, and otherwise editContact.jsp. Name, description, phone and email steps change
 * only the working contact. ChangeContact then writes it into the business, and DeleteContact
 * removes a contact by index.
 */
package jeus.webservices.uddi.client.publish.business;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Contacts;
import org.uddi4j.datatype.business.Email;
import org.uddi4j.datatype.business.Phone;

public class ContactHandler {
	public static final String BUSINESS_PATH = "business/";
	public static final String CONTACT_PATH = "business/contact/";

	HttpServletRequest req;
	HttpServletResponse res;
	public ContactHandler(HttpServletRequest req, HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}
	/**
	 * Only returns the add page; session state is untouched, so any earlier working contact or
	 * contactKey stays until AddContactName replaces them.
	 */
	public String AddContact() throws Exception{
		return CONTACT_PATH + "addContact.jsp";
	}
	
	/**
	 * Loads the contact at index key as a working copy: the name is copied, and each list goes
	 * into a new Vector. Adding or removing entries on the copy therefore leaves the business's
	 * lists unchanged until ChangeContact stores it. The copies are shallow, so the element
	 * objects are still shared.
	 */
	public String EditContact() throws Exception{
		BusinessEntity businessEntity  = (BusinessEntity)req.getSession().getAttribute("BusinessEntity");
		String contactKey = (String)req.getAttribute("key");
		// With key "-1" the session is left as it is and only the edit page path is returned.
		if (!contactKey.equals("-1")){
			Contact contact = new Contact();
			Contact cnt = businessEntity.getContacts().get(Integer.parseInt(contactKey));
			contact.setPersonName(new String(cnt.getPersonNameString()));
			contact.setUseType(cnt.getUseType());
			contact.setAddressVector(new Vector((cnt.getAddressVector())));
			contact.setDescriptionVector(new Vector((cnt.getDescriptionVector())));
			contact.setEmailVector(new Vector((cnt.getEmailVector())));
			contact.setPhoneVector(new Vector((cnt.getPhoneVector())));
			req.getSession().setAttribute("Contact", contact);
			req.getSession().setAttribute("contactKey", contactKey);
		}
		return CONTACT_PATH + "editContact.jsp";
	}
	
	/**
	 * Commits the session's working contact. With no request key it is appended, and a Contacts
	 * holder is created when the business has none. Otherwise the key is an index whose element is
	 * replaced, e.g. key "1" overwrites the second contact and the count is unchanged.
	 * setElementAt throws if the index does not exist yet.
	 */
	public String ChangeContact() throws Exception{
		BusinessEntity businessEntity = (BusinessEntity)req.getSession().getAttribute("BusinessEntity");
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String key = (String)req.getAttribute("key");
		if (key == null) {
			Contacts contacts = businessEntity.getContacts();
			if (contacts == null) {
				contacts = new Contacts();
			}
			contacts.add(contact);
			businessEntity.setContacts(contacts);
		} else {
			Vector contactVector = (businessEntity.getContacts()).getContactVector();
			contactVector.setElementAt(contact, Integer.parseInt(key));
			(businessEntity.getContacts()).setContactVector(contactVector);
		}
		req.getSession().setAttribute("BusinessEntity",businessEntity);
	        // A business key that is empty after trimming routes back to addBusiness.jsp, and any
	        // other key to editBusiness.jsp; getBusinessKey must not be null here.
	        if (businessEntity.getBusinessKey().trim().length() == 0) {
                    return (BUSINESS_PATH + "addBusiness.jsp");
                }
		
		return (BUSINESS_PATH + "editBusiness.jsp");
	}
	
	/**
	 * Removes the contact at index key; with no key only the next page is chosen. When the removal
	 * empties the list, the holder is set to null, e.g. deleting "0" from a one-contact business
	 * leaves getContacts() null. ChangeContact's append path handles that by creating a new
	 * holder.
	 */
	public String DeleteContact() throws Exception{
		BusinessEntity businessEntity = (BusinessEntity)req.getSession().getAttribute("BusinessEntity");
		String key = (String)req.getAttribute("key");
		if (key != null){
			Vector contactVector = (businessEntity.getContacts()).getContactVector();
			contactVector.removeElementAt(Integer.parseInt(key));
			if (contactVector.isEmpty())
				businessEntity.setContacts(null);
		}
		
                if (businessEntity.getBusinessKey().trim().length() == 0) {
                    return (BUSINESS_PATH + "addBusiness.jsp");
                }

		return (BUSINESS_PATH + "editBusiness.jsp");
	}
	
	/**
	 * Starts a fresh working contact from the entered name, with a use type only if one was
	 * chosen. Removing contactKey puts later steps in add mode until EditContact sets it again.
	 */
	public String AddContactName() throws Exception{
		String name = (String)req.getAttribute("keyword");
		String option = (String)req.getAttribute("option");
		Contact contact = new Contact(name);
		if (option != null) contact.setUseType(option);
		req.getSession().setAttribute("Contact",contact);
		req.getSession().removeAttribute("contactKey");
		return CONTACT_PATH + "addContact.jsp";
	}
	
	/**
	 * Requires a Contact in the session; a null option keeps the previous use type.
	 */
	public String EditContactName() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String name = (String)req.getAttribute("keyword");
		String option = (String)req.getAttribute("option");
		contact.setPersonName(name);
		if (option != null) contact.setUseType(option);
		req.getSession().setAttribute("Contact",contact);
		if (req.getSession().getAttribute("contactKey") == null)
			return CONTACT_PATH + "addContact.jsp";
		else 
			return CONTACT_PATH + "editContact.jsp";
	}
	
	/**
	 * Appends the description to a copy of the list and has ServletUtil.validateDescription judge
	 * the whole list with that language code. Only a passing list is set on the contact. On
	 * failure the copy is dropped, the contact keeps its earlier descriptions, and the failure
	 * page is returned.
	 */
	public String AddContactDescription() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String contactDescription = (String)req.getAttribute("keyword");
		String langcode = (String)req.getAttribute("code");
		Description description = new Description(contactDescription, langcode);
		Vector descriptionVector = new Vector((contact.getDescriptionVector()));
		descriptionVector.addElement(description);
		if (ServletUtil.validateDescription(descriptionVector, langcode)) {
			contact.setDescriptionVector(descriptionVector);
			req.getSession().setAttribute("Contact", contact);
			if (req.getSession().getAttribute("contactKey") == null)
				return CONTACT_PATH + "addContact.jsp";
			else
				return CONTACT_PATH + "editContact.jsp";
		}
		else
			return CONTACT_PATH + "resultFailAddNameDescription.jsp";
	}
	
	public String EditContactDescription() throws Exception{

		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String key = (String)req.getAttribute("key");
		String contactDescription = (String)req.getAttribute("keyword");
		String langcode = (String)req.getAttribute("code");
		Description description = new Description(contactDescription, langcode);
		Vector descriptionVector = new Vector((contact.getDescriptionVector()));
		// Replaces the entry at index key in the copy, e.g. "0" swaps the first description,
		// before the same validation.
		descriptionVector.setElementAt(description,Integer.parseInt(key));
		if (ServletUtil.validateDescription(descriptionVector, langcode)) {
			contact.setDescriptionVector(descriptionVector);
			req.getSession().setAttribute("Contact", contact);
			if (req.getSession().getAttribute("contactKey") == null)
				return CONTACT_PATH + "addContact.jsp";
			else
				return CONTACT_PATH + "editContact.jsp";
		}
		else
			return CONTACT_PATH + "resultFailAddNameDescription.jsp";
	}
	
	/**
	 * Unlike add and edit, this changes the vector the getter returns directly, with no copy, no
	 * validation and no setter call; a null key removes nothing.
	 */
	public String DeleteContactDescription() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String key = (String)req.getAttribute("key");
		if (key != null) {
			Vector descriptionVector = contact.getDescriptionVector();
			descriptionVector.removeElementAt(Integer.parseInt(key));
		}

		if (req.getSession().getAttribute("contactKey") == null)
			return CONTACT_PATH + "addContact.jsp";
		else
			return CONTACT_PATH + "editContact.jsp";
	}
	
	/**
	 * Appends to the vector returned by getPhoneVector without validation; the page is then chosen
	 * from contactKey like every contact-level step.
	 */
	public String AddContactPhone() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String phoneNum = (String)req.getAttribute("keyword");
		String option = (String)req.getAttribute("option");
		Phone phone = new Phone(phoneNum);
		if (option != null) phone.setUseType(option);
		Vector phoneVector = contact.getPhoneVector();
		phoneVector.addElement(phone);
		req.getSession().setAttribute("Contact",contact);
		if (req.getSession().getAttribute("contactKey") == null)
			return CONTACT_PATH + "addContact.jsp";
		else
			return CONTACT_PATH + "editContact.jsp";
	}
	
	public String EditContactPhone() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String key = (String)req.getAttribute("key");
		String phoneNum = (String)req.getAttribute("keyword");
		String option = (String)req.getAttribute("option");
		Phone phone = new Phone(phoneNum);
		if (option != null) phone.setUseType(option);
		Vector phoneVector = contact.getPhoneVector();
		// key must be an existing position, e.g. "2" replaces the third phone; a non-number or
		// out-of-range index throws to the caller.
		phoneVector.setElementAt(phone, Integer.parseInt(key) );
		req.getSession().setAttribute("Contact",contact);
		
		if (req.getSession().getAttribute("contactKey") == null)
			return CONTACT_PATH + "addContact.jsp";
		else
			return CONTACT_PATH + "editContact.jsp";
	}
		
	public String DeleteContactPhone() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String key = (String)req.getAttribute("key");
		if (key != null) {
			Vector phoneVector = contact.getPhoneVector();
			phoneVector.removeElementAt( Integer.parseInt(key) );
		}
		if (req.getSession().getAttribute("contactKey") == null)
			return CONTACT_PATH + "addContact.jsp";
		else
			return CONTACT_PATH + "editContact.jsp";
	}
		
	/**
	 * Mirrors AddContactPhone for email: a new Email, with a use type when one is chosen, is
	 * appended to getEmailVector's vector.
	 */
	public String AddContactEmail() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String emailAddr = (String)req.getAttribute("keyword");
		String option = (String)req.getAttribute("option");
		Email email = new Email(emailAddr);
		if (option != null) email.setUseType(option);
		Vector emailVector = contact.getEmailVector();
		emailVector.addElement(email);
		req.getSession().setAttribute("Contact",contact);
		if (req.getSession().getAttribute("contactKey") == null)
			return CONTACT_PATH + "addContact.jsp";
		else
			return CONTACT_PATH + "editContact.jsp";
	}
	
	public String EditContactEmail() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String key = (String)req.getAttribute("key");
		String emailAddr = (String)req.getAttribute("keyword");
		String option = (String)req.getAttribute("option");
		Email email = new Email(emailAddr);
		if (option != null) email.setUseType(option);
		Vector emailVector = contact.getEmailVector();
		emailVector.setElementAt(email, Integer.parseInt(key));
		req.getSession().setAttribute("Contact",contact);
		if (req.getSession().getAttribute("contactKey") == null)
			return CONTACT_PATH + "addContact.jsp";
		else
			return CONTACT_PATH + "editContact.jsp";
	}
	
	public String DeleteContactEmail() throws Exception{
		Contact contact = (Contact)req.getSession().getAttribute("Contact");
		String key = (String)req.getAttribute("key");
		if (key != null){
			Vector emailVector = contact.getEmailVector();
			emailVector.removeElementAt( Integer.parseInt(key) );
		}
		if (req.getSession().getAttribute("contactKey") == null)
			return CONTACT_PATH + "addContact.jsp";
		else
			return CONTACT_PATH + "editContact.jsp";
	}
}
