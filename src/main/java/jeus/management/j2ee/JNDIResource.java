/*
 * Registers a management bean for a single JNDI resource. createMBean builds the instance and
 * registers it under the type "JNDIResource". The permission name is derived from the parent
 * bean's permission name.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;

public class JNDIResource extends J2EEResource implements JNDIResourceMBean {
    /**
     * Package-visible; holds the constructor argument exactly as given, with no type check.
     */
    Object target = null;

    /**
     * Create a JNDIResource MBean and register it to MBeanServer
     *
     * @return J2EEManagedObject MBean which is created.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent,
                                                Object target) throws InstanceAlreadyExistsException {
        JNDIResource jndiRscMBean = new JNDIResource(parent, target);
        J2EEManagedObject mobj = jndiRscMBean.createMBean(mBeanName, "JNDIResource", parent, parentKeyMap, null);
        return mobj;
    }

    public JNDIResource(ObjectName parent, Object _target) {
        super(parent);
        target = _target;
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        // The parent's permission name is read through a proxy to the bean registered under
        // parentObjectName on mbs.
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + "JNDIResource" + myNameString;
    }
}
