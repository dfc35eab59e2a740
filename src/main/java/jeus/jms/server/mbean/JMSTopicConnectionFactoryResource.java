/*
 * Connection-factory bean for topic factories; it adds only a registration factory method to
 * JMSConnectionFactoryResource.
 */
package jeus.jms.server.mbean;

import javax.management.InstanceAlreadyExistsException;

import jeus.jms.client.facility.factory.JeusConnectionFactory;
import jeus.management.j2ee.J2EEManagedObject;

public class JMSTopicConnectionFactoryResource
	extends JMSConnectionFactoryResource
	implements JMSTopicConnectionFactoryResourceMBean {

/**
 * Registers under the J2EE type JeusService and the JEUS type JMSConnectionFactoryResource rather
 * than a topic-specific type. The inherited parentKeyMap supplies the ancestor chain.
 */
public static JMSConnectionFactoryResource createMBean(
			   String mBeanName,
			   J2EEManagedObject parent, 
			   JeusConnectionFactory target,
			   String exportName) throws InstanceAlreadyExistsException {

	JMSTopicConnectionFactoryResource resource 
		= new JMSTopicConnectionFactoryResource(parent, target, exportName);
	resource.createMBean(mBeanName, "JeusService", 
						 parent.getObjectName(), parentKeyMap, 
						 "JMSConnectionFactoryResource");
	return resource;
}

public JMSTopicConnectionFactoryResource(J2EEManagedObject parent, 
										 JeusConnectionFactory factory,
										 String exportName) { 
	super(parent, factory, exportName);
}
}
