/*
 * Builds a JavaMail Session from a JNDI Reference whose class name is that of MailSessionResource.
 * The type of each address becomes a property name and the text of its content becomes the value.
 * Any other object gives null, so JNDI can try other factories.
 */
package jeus.jndi.objectfactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a JavaMail Session from the reference of a {@link MailSessionResource}: each address of
 * the reference is one mail property.
 */
public class MailSessionResourceFactory implements ObjectFactory {
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
            throws Exception {
        if (!(obj instanceof Reference))
            return null;
        Reference ref = (Reference) obj;
        if (!MailSessionResource.class.getName().equals(ref.getClassName()))
            return null;

        Properties props = new Properties();
        for (Enumeration e = ref.getAll(); e.hasMoreElements();) {
            RefAddr addr = (RefAddr) e.nextElement();
            // Properties rejects null values, so addresses without content are skipped.
            if (addr.getContent() != null)
                props.setProperty(addr.getType(), addr.getContent().toString());
        }
        // Session.getInstance makes a new, unshared session on every call.
        return Session.getInstance(props);
    }
}
