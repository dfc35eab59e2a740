package jeus.ejb.client;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Resolves the JNDI reference of a business interface: looks up the bean's business home and
 * creates a business object of the interface from it, so that each lookup gives a new proxy (a
 * new session of a stateful bean).
 */
public class BusinessObjectFactory implements ObjectFactory {
	public static final String HOME_JNDI_NAME = "home.jndiname";
	public static final String INTERFACE = "interface";

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception {
		if (!(obj instanceof Reference))
			return null;
		Reference ref = (Reference) obj;
		RefAddr homeAddr = ref.get(HOME_JNDI_NAME);
		RefAddr intfAddr = ref.get(INTERFACE);
		if (homeAddr == null || intfAddr == null)
			return null;
		String homeName = (String) homeAddr.getContent();
		Object home = nameCtx != null ? nameCtx.lookup(homeName)
				: new InitialContext(environment == null ? null : new Hashtable(environment)).lookup(homeName);
		if (!(home instanceof BusinessHome))
			throw new javax.naming.NamingException(homeName + " is not the business home of a session bean: " + home);
		return ((BusinessHome) home).create((String) intfAddr.getContent());
	}
}
