/*
 * Builds and registers a queue connection factory resource that reuses
 * JMSConnectionFactoryResource behaviour and its parentKeyMap. It is registered with JEUS type
 * "JMSConnectionFactoryResource", the same type string the general factory resource uses.
 */
package jeus.jms.server.mbean;

import javax.management.InstanceAlreadyExistsException;

import jeus.jms.client.facility.factory.JeusConnectionFactory;
import jeus.management.j2ee.J2EEManagedObject;

public class JMSQueueConnectionFactoryResource extends JMSConnectionFactoryResource implements JMSQueueConnectionFactoryResourceMBean {
    public static JMSConnectionFactoryResource createMBean(String mBeanName, J2EEManagedObject parent, JeusConnectionFactory target,
                                                           String exportName) throws InstanceAlreadyExistsException {
        JMSQueueConnectionFactoryResource resource = new JMSQueueConnectionFactoryResource(parent, target, exportName);
        // The type strings are written out here rather than taken from constants, so they must be
        // kept in step with the superclass by hand.
        resource.createMBean(mBeanName, "JeusService", parent.getObjectName(), parentKeyMap, "JMSConnectionFactoryResource");
        return resource;
    }

    public JMSQueueConnectionFactoryResource(J2EEManagedObject parent, JeusConnectionFactory factory, String exportName) {
        super(parent, factory, exportName);
    }
}
