/*
 * Publishes configured custom resources in JNDI and tracks their management names.
 * bindCustomResource builds a Reference from the resource class, factory class and properties,
 * binds it under the export name through a fresh naming context, and records a JEUS ObjectName in
 * a concurrent map keyed by export name. unbindCustomResource reverses both steps, and
 * getCustomResource reads the map.
 */
package jeus.server.service.internal;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.server.JeusEnvironment;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.CustomResourcePropertyType;
import jeus.xml.binding.jeusDD.CustomResourceType;

/**
 * Binds the custom resources of the domain that this server (or its cluster) refers to: each one
 * is a JNDI reference to its resource class, made by its factory class from its properties.
 */
public class CustomResourceService implements CustomResourceServiceMBean {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.resource");

    private static final CustomResourceService instance = new CustomResourceService();

    private final Map<String, ObjectName> bound = new ConcurrentHashMap<String, ObjectName>();

    public static CustomResourceService getInstance() {
        return instance;
    }

    /**
     * A new naming context is built on each call with the two JEUS naming properties; no context
     * is kept between calls.
     */
    private static InitialContext context() throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put("jeus.jndi.jns.replicatebindings", "false");
        env.put("jeus.jndi.jns.forcedbindings", "true");
        return new InitialContext(env);
    }

    public ObjectName bindCustomResource(CustomResourceType type) {
        try {
            // The factory location is null, so the factory class must be loadable by whoever looks
            // the reference up. Each property becomes a string address under its name.
            Reference reference = new Reference(type.getResourceClassName(), type.getFactoryClassName(), null);
            for (CustomResourcePropertyType property : type.getCustomResourceProperty())
                reference.add(new StringRefAddr(property.getName(), property.getValue()));
            // rebind replaces any existing binding of the export name, so binding the same
            // resource again overwrites it.
            context().rebind(type.getExportName(), reference);
            Hashtable<String, String> keys = new Hashtable<String, String>();
            keys.put("j2eeType", "JeusService");
            keys.put("jeusType", "CustomResource");
            // Quoting keeps export names with characters such as ':', ',' or '=' valid as a key
            // value.
            keys.put("name", ObjectName.quote(type.getExportName()));
            String server = JeusEnvironment.getCurrentServerName();
            // The J2EEServer key is added only when a current server name is known.
            if (server != null)
                keys.put("J2EEServer", server);
            ObjectName name = new ObjectName("JEUS", keys);
            // The map is updated only after the bind succeeded. On a naming or name error the
            // failure is logged, null is returned and the map is unchanged.
            bound.put(type.getExportName(), name);
            return name;
        } catch (NamingException e) {
            logger.log(Level.WARNING, "failed to bind the custom resource " + type.getExportName(), e);
            return null;
        } catch (MalformedObjectNameException e) {
            logger.log(Level.WARNING, "failed to bind the custom resource " + type.getExportName(), e);
            return null;
        }
    }

    public void unbindCustomResource(String exportName) throws Exception {
        // The JNDI unbind comes first; if it throws, the map keeps the entry.
        context().unbind(exportName);
        bound.remove(exportName);
    }

    /** The name under which the resource of the export name is bound, or null. */
    public ObjectName getCustomResource(String exportName) {
        return bound.get(exportName);
    }
}
