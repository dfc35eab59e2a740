/*
 * Publishes one configured mail session as a managed resource, built from the
 * MailSessionDescriptor passed as target. createMBean and reCreateMBean both wrap that descriptor
 * and differ only in which registration path they call. getProperty renders the descriptor's
 * property table as text.
 */
package jeus.management.j2ee;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;

public class JavaMailResource extends J2EEResource implements JavaMailResourceMBean {
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, java.lang.Object target) throws InstanceAlreadyExistsException {
        JavaMailResource mailmbean = new JavaMailResource(parent, target);
        return mailmbean.createMBean(mBeanName, "JavaMailResource", parent, parentKeyMap, null);
    }

    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        // Permission names extend the parent's: parent "p" and name "m" give
        // "p.JavaMailResource.m".
        return parent.getPermissionName() + "." + "JavaMailResource" + "." + myNameString;
    }

    public static J2EEManagedObject reCreateMBean(String mBeanName, ObjectName parent, java.lang.Object target) throws InstanceAlreadyExistsException {
        JavaMailResource mailmbean = new JavaMailResource(parent, target);
        return mailmbean.reCreateMBean(mBeanName, "JavaMailResource", parent, parentKeyMap, null);
    }

    MailSessionDescriptor target = null;

    public JavaMailResource(ObjectName parent, java.lang.Object _target) {
        super(parent);
        // The cast fails with ClassCastException if the target is anything but a
        // MailSessionDescriptor.
        target = (MailSessionDescriptor) _target;
    }

    /**
     * Writes one "key=value" line per entry in Hashtable enumeration order, so {host=smtp} gives
     * "host=smtp\n" and an empty table gives ""; a key or value that is not a String throws
     * ClassCastException.
     */
    public String getProperty() {
        StringBuffer buffer = new StringBuffer();

        Hashtable env = target.properties;
	Enumeration em = env.keys();

	while(em.hasMoreElements()) {
	    String key = (String) em.nextElement();
	    String value = (String) env.get(key);

	    buffer.append(key);
	    buffer.append("=");
	    buffer.append(value);
	    buffer.append("\n");
	}

        return buffer.toString();
    }
}
