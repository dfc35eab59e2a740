/*
 * Exposes one JAXR registry entry from the deployment configuration as a management bean. The
 * static factories wrap the entry in a new instance and register it through the inherited
 * createMBean or reCreateMBean under the type "JAXRResource". The permission name is derived from
 * the parent bean's permission name, and the getters read straight from the held entry.
 */
package jeus.management.j2ee;

import java.util.List;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.xml.binding.jeusDD.JaxrEntryType;
import jeus.xml.binding.jeusDD.JaxrPropertyType;

public class JAXRResource extends J2EEResource implements JAXRResourceMBean {
    /**
     * Set once by the constructor; every getter reads it on each call, so the bean reports the
     * entry's current values.
     */
    private JaxrEntryType jaxrEntry;

    public JAXRResource(ObjectName parent, Object _jaxrEntry) {
        super(parent);
        // The cast throws ClassCastException if the target is not a JaxrEntryType; a null target
        // passes here, but every getter would then throw NullPointerException.
        jaxrEntry = (JaxrEntryType)_jaxrEntry;
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        // The parent's permission name is read through a proxy to the bean registered under
        // parentObjectName on mbs.
        J2EEManagedObjectMBean module = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return module.getPermissionName() + "." + "JAXRResource" + myNameString;
    }

    /**
     * Create a JAXRResource MBean and register it to MBeanServer
     *
     * @return J2EEManagedObject MBean which is created.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent,
                                                Object target) throws InstanceAlreadyExistsException {
        JAXRResource mo = new JAXRResource(parent, target);

        // Registers a new bean, passing null as the last argument to the inherited method.
        return mo.createMBean(mBeanName, "JAXRResource", parent, parentKeyMap, null);
    }

    /**
     * Recreate a JAXRResource MBean and register it to MBeanServer
     *
     * @return J2EEManagedObject MBean which is ready.
     */
    public static J2EEManagedObject reCreateMBean(String mBeanName, ObjectName parent,
                                                  Object target) throws InstanceAlreadyExistsException {
        JAXRResource mo = new JAXRResource(parent, target);

        // Builds a fresh instance the same way as createMBean and differs only in calling the
        // inherited reCreateMBean.
        return mo.reCreateMBean(mBeanName, "JAXRResource", parent, parentKeyMap, null);
    }

    // JAXR Specific Information
    @Override
    public String getQueryManagerURL() {
        return jaxrEntry.getQueryManagerURL();
    }

    @Override
    public String getLifeCycleManagerURL() {
        return jaxrEntry.getLifeCycleManagerURL();
    }

    @Override
    public String getAuthenticationMethod() {
        return jaxrEntry.getAuthenticationMethod();
    }

    @Override
    public Properties getJaxrProperty() {
        // A new Properties is built on every call, so a caller can change the result without
        // touching the entry; a null property list yields an empty result.
        Properties confProps = new Properties();
        if (jaxrEntry.getJaxrProperty() != null) {
            List jaxrProperties = jaxrEntry.getJaxrProperty();

            for (int i = 0; i < jaxrProperties.size(); i++) {
                JaxrPropertyType jaxrProperty = (JaxrPropertyType) jaxrProperties.get(i);
                // A later entry with the same name overwrites an earlier one: (a,1) then (a,2)
                // gives a=2. A null name or value makes put throw NullPointerException.
                confProps.put(jaxrProperty.getName(), jaxrProperty.getValue());
            }
        }

        return confProps;
    }
}
