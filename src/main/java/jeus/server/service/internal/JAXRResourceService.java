/*
 * Lifecycle service that binds JAXR connection factories into JNDI and registers a JAXRResource
 * MBean for each one. startService reads the jaxr entries from the domain resources and binds
 * them. bindJaxrResource does the same for a single entry at runtime, guarded by a resource
 * permission created in makePermissions. Both paths build the bound object with
 * createBindingObject, which loads the factory class through newConnectionFactory and fills its
 * configuration properties from the entry.
 */
package jeus.server.service.internal;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.JAXRResource;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerException;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.JeusException;
import jeus.util.message.JeusMessage_Server;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.JaxrEntryType;
import jeus.xml.binding.jeusDD.JaxrPropertyType;
import jeus.xml.binding.jeusDD.JaxrSourceType;
import jeus.xml.binding.jeusDD.ResourcesType;

public class JAXRResourceService extends JEUSService implements JAXRResourceServiceMBean, JeusLifeCycleService {
    private ResourcePermission jaxrResourcePermission;
    /**
     * Empty list returned when the domain has no resources or no jaxr source, so callers can loop
     * without a null check. The list is shared, so adding to it would affect every later caller.
     */
    private final static List NULL_JAXR_ENTRY = new ArrayList();
    private boolean startOnBoot = true;

    private static final JAXRResourceService instance = new JAXRResourceService();

    private static final String ServiceName = "JAXRResourceService";

    public String getServiceName() {
        return ServiceName;
    }

    public static JAXRResourceService getInstance() {
        return instance;
    }

    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException {
        instance.createMBean(srvName, "JeusService", parent, parentKeyMap, ServiceName);
    }

    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + getJeusType() + "." + myNameString;
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        // Permission built from permissionName with the "jaxrResource" action; bindJaxrResource
        // checks it first.
        jaxrResourcePermission = PermissionMaker.makeResourcePermission(permissionName, "jaxrResource");
    }


    public String getJeusType() {
        return ServiceName;
    }

    /**
     * Rebinds the entry's factory under its export name, replacing any earlier binding, then
     * recreates its MBean and returns the MBean's object name. If the MBean already exists, the
     * exception is swallowed and null is returned after the JNDI rebind has already happened. Any
     * other failure is rethrown as a RuntimeException.
     */
    public ObjectName bindJaxrResource(JaxrEntryType jaxrEntry) {
        SecurityCommonService.checkPermissionWithCodeSubject(jaxrResourcePermission);
        Hashtable env = new Hashtable();
        // Naming environment with forced bindings set to "true" and replication set to "false";
        // startService uses the same pair.
        env.put("jeus.jndi.jns.forcedbindings", "true");
        env.put("jeus.jndi.jns.replicatebindings", "false");
        ObjectName objName = null;
        try {
            InitialContext ctx = new InitialContext(env);
            ctx.rebind(jaxrEntry.getExportName(), createBindingObject(jaxrEntry));
            objName = JAXRResource.reCreateMBean(jaxrEntry.getExportName(), getObjectName(), jaxrEntry).getObjectName();
            return objName;
        } catch (InstanceAlreadyExistsException iae) {
            //MBEAN exists already... ignore
        } catch (Throwable e) {
            throw new RuntimeException(e.toString(), e);
        } finally {
            // Logout runs whatever the outcome.
            SecurityCommonService.logoutWithRuntimeException();
        }
        return objName;
    }

    /**
     * Binds every configured entry in list order. An MBean that already exists is skipped. Any
     * other failure, including one in rebind or in factory creation, calls destroyMBean and aborts
     * with JeusServerException; entries bound before the failure stay in JNDI.
     */
    public void startService() throws JeusException {
        Hashtable env = new Hashtable();
        env.put("jeus.jndi.jns.forcedbindings", "true");
        env.put("jeus.jndi.jns.replicatebindings", "false");
        try {
            InitialContext ctx = new InitialContext(env);

            JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
            List jaxrEntries = getJaxrEntries(domainDesc);
            for (int i = 0; i < jaxrEntries.size(); i++) {
                JaxrEntryType jaxrEntry = (JaxrEntryType) jaxrEntries.get(i);
                ctx.rebind(jaxrEntry.getExportName(), createBindingObject(jaxrEntry));
                try {
                    JAXRResource.createMBean(jaxrEntry.getExportName(), getObjectName(), jaxrEntry);
                } catch (InstanceAlreadyExistsException iae) {
                    //MBEAN exists already... ignore
                }
            }
        } catch (Throwable e) {
            destroyMBean();
            throw new JeusServerException(JeusMessage_Server._167, e);
        }
    }

    public void stopService() throws JeusException {
    }

    /**
     * Walks from the domain type to its resources and then to the jaxr source; a missing level
     * yields the empty list, and otherwise the descriptor's own entry list is returned.
     */
    private List getJaxrEntries(JEUSDomainDescriptor desc) {
        DomainType domainType = desc.getDomainType();
        ResourcesType resources = domainType.getResources();
        if (resources == null) return NULL_JAXR_ENTRY;
        JaxrSourceType jaxrSource = resources.getJaxrSource();
        if (jaxrSource == null) return NULL_JAXR_ENTRY;
        return jaxrSource.getJaxrEntry();
    }

    /**
     * A null or blank factory class name falls back to
     * jeus.webservices.registry.ConnectionFactoryImpl. The three standard JAXR properties are set
     * only when the entry has them. Custom jaxr-property pairs are applied afterwards, so a custom
     * property with the same name overrides a standard one. Example: a query URL u1 plus a custom
     * javax.xml.registry.queryManagerURL=u2 leaves u2. Properties.put throws NullPointerException
     * on a null name or value.
     */
    private Object createBindingObject(JaxrEntryType jaxrEntry)
            throws JAXRException {
        String factoryClassName = jaxrEntry.getConnectionFactoryClassName();
        if (factoryClassName == null || factoryClassName.trim().length() == 0) {
            factoryClassName = "jeus.webservices.registry.ConnectionFactoryImpl";
        }

        ConnectionFactory connectionFactory = newConnectionFactory(factoryClassName);
        Properties confProps = new Properties();

        if (jaxrEntry.getQueryManagerURL() != null) {
            confProps.put("javax.xml.registry.queryManagerURL", jaxrEntry.getQueryManagerURL());
        }
        if (jaxrEntry.getLifeCycleManagerURL() != null) {
            confProps.put("javax.xml.registry.lifeCycleManagerURL", jaxrEntry.getLifeCycleManagerURL());
        }
        if (jaxrEntry.getAuthenticationMethod() != null) {
            confProps.put("javax.xml.registry.security.authenticationMethod", jaxrEntry.getAuthenticationMethod());
        }
        if (jaxrEntry.getJaxrProperty() != null) {
            List jaxrProperties = jaxrEntry.getJaxrProperty();
            for (int i = 0; i < jaxrProperties.size(); i++) {
                JaxrPropertyType jaxrProperty = (JaxrPropertyType) jaxrProperties.get(i);
                confProps.put(jaxrProperty.getName(), jaxrProperty.getValue());
            }
        }

        connectionFactory.setProperties(confProps);
        return connectionFactory;
    }

    /**
     * Loads the class through the thread context class loader, or through Class.forName when no
     * context loader is set, and instantiates it with its no-argument constructor. A missing class
     * becomes a JAXRException saying the provider was not found. Any other failure, including a
     * class that is not a ConnectionFactory, becomes a JAXRException saying it could not be
     * instantiated.
     */
    private ConnectionFactory newConnectionFactory(String factoryClassName)
            throws JAXRException {
        final ClassLoader classLoader;

        try {
            classLoader = Thread.currentThread().getContextClassLoader();
        } catch (Exception x) {
            throw new JAXRException(x.toString(), x);
        }

        try {
            Class spiClass = null;
            if (classLoader == null) {
                spiClass = Class.forName(factoryClassName);
            } else {
                spiClass = classLoader.loadClass(factoryClassName);
            }
            return (ConnectionFactory) spiClass.newInstance();

        } catch (ClassNotFoundException x) {
            throw new JAXRException("Provider "+ factoryClassName + " not found", x);
        } catch (Exception x) {
            throw new JAXRException("Provider "+ factoryClassName + " could not be instantiated: " + x, x);
        }
    }

    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    public void setStartOnBoot(boolean startOnBoot) {
        this.startOnBoot = startOnBoot;
    }
}
