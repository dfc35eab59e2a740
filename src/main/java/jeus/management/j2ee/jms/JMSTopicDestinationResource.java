/*
 * MBean for a topic destination, registered below a JMS resource. Unlike the queue destination it
 * offers no message browsing or removal. It only fixes its type names and reports itself as a
 * topic.
 */
package jeus.management.j2ee.jms;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

public class JMSTopicDestinationResource extends JMSDestinationResource implements JMSTopicDestinationResourceMBean {
	public static final String JEUS_TYPE = "JMSTopicDestinationResource";
	public static final String J2EE_TYPE = "JeusService";
	protected static String[] parentKeyMap = new String[] {
		 "JeusManager",
		 "J2EEServer",
		 "JMSResource"
	};

	/**
	 * Wraps the target and registers it with the three-level parentKeyMap. A duplicate name
	 * surfaces as InstanceAlreadyExistsException.
	 */
	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException
	{
		JMSTopicDestinationResource JMSDestinationRscMBean = new JMSTopicDestinationResource(target, parent);
		return JMSDestinationRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}
	public JMSTopicDestinationResource(Object _target, ObjectName parent)
	{
		super(JEUS_TYPE, _target, parent);
	}

	public boolean isQueue()
	{
		return false;
	}

	public boolean isTopic()
	{
		return true;
	}
}
