package jeus.connector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionFactory;

import jeus.jndi.jns.common.PropertyReference;
import jeus.management.j2ee.JCAConnectionFactory;
import jeus.management.j2ee.JCAResource;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.xml.binding.j2ee.ConfigPropertyType;
import jeus.xml.binding.jeusDD.TypePropertyType;

/**
 * Builds the managed connection factories of a resource adapter's outbound definitions, and is the
 * naming factory of their connection factories: a reference (address 0 the module name, 1 the
 * export name, 2 the configuration properties) gives a connection factory whose connections come
 * from the pool of the deployed module.
 */
public class ConnectorFactory implements ObjectFactory {

    /**
     * Creates the managed connection factory class with the loader and sets the properties: the
     * config-property entries of ra.xml and the property entries of the deployment descriptor.
     */
    public static ManagedConnectionFactory createManagedConnectionFactory(String className, ClassLoader loader,
            List properties) throws Exception {
        Class cl = loader == null ? Class.forName(className) : loader.loadClass(className);
        ManagedConnectionFactory mcf = (ManagedConnectionFactory) cl.newInstance();
        for (Iterator it = properties.iterator(); it.hasNext();) {
            Object prop = it.next();
            if (prop instanceof ConfigPropertyType) {
                ConfigPropertyType cp = (ConfigPropertyType) prop;
                if (cp.getConfigPropertyValue() == null || cp.getConfigPropertyValue().getValue() == null)
                    continue;
                ConnectorUtility.setProperty(mcf, cp.getConfigPropertyName().getValue(),
                        cp.getConfigPropertyType() == null ? null : cp.getConfigPropertyType().getValue(),
                        cp.getConfigPropertyValue().getValue());
            } else if (prop instanceof TypePropertyType) {
                TypePropertyType tp = (TypePropertyType) prop;
                ConnectorUtility.setProperty(mcf, tp.getName(), tp.getType(), tp.getValue());
            }
        }
        return mcf;
    }

    /**
     * The managed connection factory of the module's outbound definition, or null when the module
     * or the definition is not deployed.
     */
    public static ManagedConnectionFactory getManagedConnectionFactory(String moduleName, String exportName) {
        JCAConnectionFactory factory = getJCAConnectionFactory(moduleName, exportName);
        return factory == null ? null : factory.getConnectionPool().getManagedConnectionFactory();
    }

    private static JCAConnectionFactory getJCAConnectionFactory(String moduleName, String exportName) {
        JCAResource resource = ResourceAdapterModule.getJCAResource(moduleName);
        return resource == null ? null : resource.getJCAConnectionFactory(exportName);
    }

    /**
     * The res-sharing-scope and res-auth properties of the reference decide whether connections are
     * shared and who authenticates.
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception {
        if (!(obj instanceof Reference))
            return null;
        Reference ref = (Reference) obj;
        String moduleName = (String) ref.get(0).getContent();
        String exportName = (String) ref.get(1).getContent();
        Properties props = ref instanceof PropertyReference ? ((PropertyReference) ref).getProperties() : null;

        JCAConnectionFactory factory = getJCAConnectionFactory(moduleName, exportName);
        if (factory == null) {
            // The module is not deployed in this process: the connection factory works unmanaged,
            // with the resource adapter's own connection handling.
            List properties = ref.size() > 2 ? (List) ref.get(2).getContent() : new java.util.ArrayList();
            ManagedConnectionFactory mcf = createManagedConnectionFactory(ref.getClassName(),
                    Thread.currentThread().getContextClassLoader(), properties);
            return mcf.createConnectionFactory();
        }
        ManagedConnectionPool pool = factory.getConnectionPool();
        JCAResource resource = ResourceAdapterModule.getJCAResource(moduleName);
        ManagedConnectionManager manager = new ManagedConnectionManager(pool, resource.isStandalone(), props);
        Object cf = pool.getManagedConnectionFactory().createConnectionFactory(manager);
        if (cf instanceof javax.resource.Referenceable)
            ((javax.resource.Referenceable) cf).setReference(ref);
        if (cf == null)
            throw new ResourceException("no connection factory for " + exportName);
        return cf;
    }
}
