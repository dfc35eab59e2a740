/*
 * Makes a set of string settings bindable by reference: getReference turns each hashtable entry
 * into a StringRefAddr under a Reference that names MailSessionResourceFactory to rebuild it.
 */
package jeus.jndi.objectfactory;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class MailSessionResource implements Referenceable {
	private Hashtable envs;
	public MailSessionResource(Hashtable envs) {
		this.envs = envs;
	}
	@Override
	public Reference getReference() throws NamingException {
		Reference ref = new Reference("jeus.jndi.objectfactory.MailSessionResource",
		"jeus.jndi.objectfactory.MailSessionResourceFactory", null);
		int i = 0;
		Enumeration values = envs.elements();
		for (Enumeration keys = envs.keys(); keys.hasMoreElements();) {
			// Keys and values come from two enumerations advanced together; a key or value that is
			// not a String throws ClassCastException.
			ref.add(i, new StringRefAddr((String)keys.nextElement(),
			(String)values.nextElement()));
			i++;
		}
		return ref;
	}
}
