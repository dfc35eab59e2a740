/*
 * Calls publish handlers directly, with request and session fakes that only store attributes, and
 * checks both the JSP path each handler method returns and what it leaves in the session. Because
 * the fake's getParameter returns null, inputs such as keyword and key are given as request
 * attributes. Every handler is constructed with null as its second argument.
 */
package jeus.webservices.uddi.client.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jeus.webservices.uddi.client.publish.binding.InstanceDetailsHandler;
import jeus.webservices.uddi.client.publish.business.BusinessHandler;
import jeus.webservices.uddi.client.publish.business.ContactHandler;

import org.junit.Test;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Contacts;

/**
 * The publish handlers work on the entity kept in the session: a new business takes a discovery
 * URL, a contact with no use type can be edited and then a new one added, and a description
 * deleted while editing instance details leaves the stored instance info alone until "change".
 */
public class PublishHandlersTest {
	/**
	 * attributes backs the request and session backs the session. Each getSession call makes a new
	 * proxy over the same map, so session state persists between handler calls.
	 */
	private final Map attributes = new HashMap();
	private final Map session = new HashMap();

	/** A request and session that only keep attributes. */
	private Object fake(Class type, final Map map) {
		// setAttribute stores, removeAttribute removes and getAttribute reads. Everything else
		// returns null, and a call to a method with a primitive return type would throw
		// NullPointerException on unboxing.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				String name = m.getName();
				if (name.equals("getSession"))
					return fake(HttpSession.class, session);
				if (name.equals("setAttribute"))
					map.put(args[0], args[1]);
				if (name.equals("removeAttribute"))
					map.remove(args[0]);
				return name.equals("getAttribute") ? map.get(args[0]) : null;
			}
		});
	}

	private HttpServletRequest request() {
		return (HttpServletRequest) fake(HttpServletRequest.class, attributes);
	}

	@Test
	public void newBusinessTakesDiscoveryURL() throws Exception {
		session.put("BusinessEntity", new BusinessEntity("", "Acme", "en"));
		attributes.put("keyword", "http://acme.example/disco");
		// The handler must add the keyword value as the first discovery URL of the entity held in
		// the session and return the add-business page.
		assertEquals("business/addBusiness.jsp", new BusinessHandler(request(), null).AddBusinessDiscoveryURL());
		BusinessEntity entity = (BusinessEntity) session.get("BusinessEntity");
		// The entity is read back from the session map, so a change made to the stored object and
		// a replacement stored under the same key both pass.
		assertEquals("http://acme.example/disco", entity.getDiscoveryURLs().get(0).getText());
	}

	@Test
	public void contactWithoutUseTypeIsEditedThenNewOneAdded() throws Exception {
		BusinessEntity entity = new BusinessEntity("", "Acme", "en");
		entity.setContacts(new Contacts());
		// This contact is built from a person name only, so it has no use type.
		entity.getContacts().add(new Contact("Kim"));
		session.put("BusinessEntity", entity);
		// key "0" selects the first contact in the entity's list.
		attributes.put("key", "0");
		ContactHandler handler = new ContactHandler(request(), null);
		assertEquals("business/contact/editContact.jsp", handler.EditContact());
		assertEquals("Kim", ((Contact) session.get("Contact")).getPersonNameString());

		attributes.put("keyword", "Lee");
		assertEquals("business/contact/addContact.jsp", handler.AddContactName());
		// After AddContactName no contactKey may be in the session, and EditContactName must then
		// also return the add page.
		assertNull(session.get("contactKey"));
		assertEquals("business/contact/addContact.jsp", handler.EditContactName());
	}

	@Test
	public void deletedDescriptionStaysInStoredInstanceDetails() throws Exception {
		Vector descriptions = new Vector();
		descriptions.add(new Description("first", "en"));
		InstanceDetails stored = new InstanceDetails();
		stored.setDescriptionVector(descriptions);
		TModelInstanceInfo info = new TModelInstanceInfo("uuid:1");
		info.setInstanceDetails(stored);
		session.put("TModelInstanceInfo", info);
		attributes.put("key", "0");
		InstanceDetailsHandler handler = new InstanceDetailsHandler(request(), null);
		// EditInstanceDetails must put an InstanceDetails for key 0 into the session under
		// "InstanceDetails", which the assertions below read.
		handler.EditInstanceDetails();
		assertEquals("binding/tmodelinstanceinfo/instancedetails/editInstanceDetails.jsp",
				handler.DeleteInstanceDetailsDescription());
		// The session copy loses its description while the stored vector keeps its one entry.
		// Editing must therefore work on a separate copy, not on the details held by the
		// TModelInstanceInfo.
		assertEquals(0, ((InstanceDetails) session.get("InstanceDetails")).getDescriptionVector().size());
		assertEquals(1, stored.getDescriptionVector().size());
	}
}
