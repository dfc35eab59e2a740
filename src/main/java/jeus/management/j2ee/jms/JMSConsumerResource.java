/*
 * MBean for a JMS consumer endpoint. The shared endpoint base supplies the getters, and this class
 * contributes consumer statistics and a refresh that reaches the consumer only when the target
 * really is a JMSConsumer.
 */
package jeus.management.j2ee.jms;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.server.jms.JMSConsumer;
import jeus.management.j2ee.statistics.JMSConsumerStatsImpl;

/** MBean Implementation Class for a JMSConsumerResource */
public class JMSConsumerResource extends JMSEndPointResource implements JMSConsumerResourceMBean {
	public static final String JEUS_TYPE = "JMSConsumerResource";
	public static final String J2EE_TYPE = "JeusService";

	protected static String[] parentKeyMap = {
			"JeusManager",
			"J2EEServer",
			"JMSResource",
			"JMSClientResource",
			"JMSConnectionResource",
			"JMSSessionResource"
	};

	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		JMSConsumerResource JMSConsumerRscMBean = new JMSConsumerResource(target, parent);
		return JMSConsumerRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}

	public JMSConsumerResource(Object _target, ObjectName parent) {
		super(J2EE_TYPE, parent, _target);
	}

	protected void setEntpointStats() {
		// Called from the base constructor, before this constructor's body runs.
		stats = new JMSConsumerStatsImpl();
	}

	protected void refresh() {
		// A missing target, or a target of another type, leaves the statistics unrefreshed without
		// raising an error.
		if (target == null) return;
		if (!(target instanceof JMSConsumer)) return;
		((JMSConsumer)target).refresh();
	}
}
