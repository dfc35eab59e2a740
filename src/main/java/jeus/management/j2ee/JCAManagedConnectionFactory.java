/*
 * Wraps a JCA ManagedConnectionFactory as a management bean. The constructor is private, so the
 * static createMBean is the only way to build one. undeploy closes the factory's log writer and
 * then unregisters the bean.
 */
package jeus.management.j2ee;

import java.io.PrintWriter;

import javax.management.ObjectName;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionFactory;

import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;

public class JCAManagedConnectionFactory extends J2EEManagedObjectSupport implements JCAManagedConnectionFactoryMBean {

    private ManagedConnectionFactory managedConnectionFactory;

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent,
                                                Object target) {
        try {
            JCAManagedConnectionFactory object = new JCAManagedConnectionFactory(parent, target);
            return object.createMBean(mBeanName, "JCAManagedConnectionFactory", parent,
                    JCAManagedConnectionFactoryMBean.parentKeyMap, null);
        } catch (Exception e) {
            // Every failure, including checked exceptions, is rethrown unchecked, so callers need
            // no handler.
            throw new RuntimeException(e);
        }
    }

    private JCAManagedConnectionFactory(ObjectName parent, Object target) {
        super(parent);

        managedConnectionFactory = (ManagedConnectionFactory)target;
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        // Worked example: a parent permission "dom.rar" and the name "cf1" give
        // "dom.rar.managed_connection_factory.cf1".
        return parent.getPermissionName() + "." + "managed_connection_factory" + "." + myNameString;
    }

    /**
     * Nothing is set up at deploy time; the factory is held from construction.
     */
    public void deploy() {
    }

    public void undeploy() {
        try {
            PrintWriter logWriter = managedConnectionFactory.getLogWriter();
            if (logWriter != null) {
                logWriter.close();
            }
        } catch (ResourceException e) {
            // A ResourceException is only logged at debug level, and undeploy still goes on to
            // unregister the bean.
            logger.debug("failed to close ManagedConnectionFactory LogWriter but ignored", e);
        } finally {
            // Runs in finally, so the bean is unregistered whether or not closing the log writer
            // succeeded.
            destroyMBean();
        }
    }

    public ManagedConnectionFactory getManagedConnectionFactoryInstance() {
        return managedConnectionFactory;
    }
}
