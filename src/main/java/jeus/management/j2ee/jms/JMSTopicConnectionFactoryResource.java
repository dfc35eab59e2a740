/*
 * MBean for a topic connection factory, registered below a JMS resource. It matches the queue
 * factory except for its JEUS_TYPE string and in answering isTopic true and isQueue false.
 */
package jeus.management.j2ee.jms;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

public class JMSTopicConnectionFactoryResource extends JMSConnectionFactoryResource implements JMSTopicConnectionFactoryResourceMBean {
	public static final String JEUS_TYPE = "JMSTopicConnectionFactoryResource";
	public static final String J2EE_TYPE = "JeusService";
	protected static String[] parentKeyMap = new String[] {
		 "JeusManager",
		 "J2EEServer",
		 "JMSResource"
	};

	/**
	 * Wraps the target and passes J2EE_TYPE, the three-level parentKeyMap and JEUS_TYPE to the
	 * inherited createMBean. A duplicate name surfaces as InstanceAlreadyExistsException.
	 */
	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException
	{
		JMSTopicConnectionFactoryResource jmsConnectionFactoryRscMBean = new JMSTopicConnectionFactoryResource(target, parent);
		return jmsConnectionFactoryRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}

	public JMSTopicConnectionFactoryResource(Object _target, ObjectName parent)
	{
		super(JEUS_TYPE, _target, parent);
	}

	/**
	 * Fixed answer that marks this factory as topic-based for management clients.
	 */
	public boolean isQueue()
	{
		return false;
	}

	public boolean isTopic()
	{
		return true;
	}
}
