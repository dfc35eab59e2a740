package jeus.jndi.jns.common;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * A Reference whose addresses also read as a set of properties: each string address gives the
 * property of its type, and an address whose content is a map adds all its entries.
 */
public class PropertyReference extends Reference {
    private static final long serialVersionUID = 6146338412232779581L;

    public PropertyReference(String className, String factory, String factoryLocation) {
        super(className, factory, factoryLocation);
    }

    public Properties getProperties() {
        Properties props = new Properties();
        for (Enumeration e = getAll(); e.hasMoreElements();) {
            RefAddr addr = (RefAddr) e.nextElement();
            Object content = addr.getContent();
            if (addr instanceof StringRefAddr) {
                if (content != null)
                    props.setProperty(addr.getType(), (String) content);
            } else if (content instanceof Map) {
                props.putAll((Map) content);
            }
        }
        return props;
    }
}
