/*
 * MBean for a queue connection factory, registered below a JMS resource. It differs from the topic
 * factory only in its JEUS_TYPE string and in answering isQueue true and isTopic false.
 */
package jeus.management.j2ee.jms;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

public class JMSQueueConnectionFactoryResource extends JMSConnectionFactoryResource implements JMSQueueConnectionFactoryResourceMBean {
	public static final String JEUS_TYPE = "JMSQueueConnectionFactoryResource";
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
		JMSQueueConnectionFactoryResource jmsConnectionFactoryRscMBean = new JMSQueueConnectionFactoryResource(target, parent);
		return jmsConnectionFactoryRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}

	public JMSQueueConnectionFactoryResource(Object _target, ObjectName parent)
	{
		super(JEUS_TYPE, _target, parent);
	}

	/**
	 * Fixed answer, so callers can tell queue factories from topic factories without inspecting
	 * the target.
	 */
	public boolean isQueue()
	{
		return true;
	}

	public boolean isTopic()
	{
		return false;
	}
}
