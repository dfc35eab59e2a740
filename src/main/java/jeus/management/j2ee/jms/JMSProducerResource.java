/*
 * MBean for a single JMS producer. The static factory wraps the runtime target and registers the
 * MBean below a session parent. setEntpointStats puts a producer-typed statistics object in the
 * inherited stats field. refresh is empty here.
 */
package jeus.management.j2ee.jms;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.statistics.JMSProducerStatsImpl;

public class JMSProducerResource extends JMSEndPointResource implements JMSProducerResourceMBean {
	public static final String JEUS_TYPE = "JMSProducerResource";
	public static final String J2EE_TYPE = "JeusService";
	/**
	 * Ancestor types in order, from the manager down to the owning session. They are passed to
	 * createMBean together with the parent name.
	 */
	protected static String[] parentKeyMap = new String[] {
		 "JeusManager",
		 "J2EEServer",
		 "JMSResource",
		 "JMSClientResource",
		 "JMSConnectionResource",
		 "JMSSessionResource"
	};

	// objectname과 target을 입력받아서 하위 resource MBean을 생성.
	public static Object createMBean(String mBeanName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		// The instance is built first so that registration can run on it. A name that is already
		// registered comes back as InstanceAlreadyExistsException.
		JMSProducerResource MBean = new JMSProducerResource(target, parent);
		return MBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}

	public JMSProducerResource(Object _target, ObjectName parent) {
		super(J2EE_TYPE, parent, _target);
	}

	/**
	 * Replaces the inherited stats field with a fresh producer statistics object, dropping any
	 * earlier one.
	 */
	protected void setEntpointStats() {
		stats = new JMSProducerStatsImpl();
	}
	protected void refresh() {}

}
