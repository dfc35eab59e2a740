/*
 * Exposes one durable subscription as an MBean, with every getter delegating to the
 * DurableSubscriptionManager it wraps. It offers the subscription's identity (durable name, client
 * ID and selector), the number of remaining messages, message details for a given selector, and
 * removal of a single message.
 */
package jeus.management.j2ee.jms;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.server.manager.DurableSubscriptionManager;
import jeus.management.j2ee.J2EEResource;

/** MBean Implementation Class for a JMSDurableSubscriberResource */
public class JMSDurableSubscriberResource extends J2EEResource implements JMSDurableSubscriberResourceMBean {
	DurableSubscriptionManager target = null;

	public static final String JEUS_TYPE = "JMSDurableSubscriberResource";
	public static final String J2EE_TYPE = "JeusService";

	/**
	 * Destination resources record these children by JEUS_TYPE in their addChild.
	 */
	protected static String[] parentKeyMap = {
			"JeusManager",
			"J2EEServer",
			"JMSResource",
			"JMSTopicDestinationResource"
	};

	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		JMSDurableSubscriberResource JMSDurableSubscriberRscMBean = new JMSDurableSubscriberResource(target, parent);
		return JMSDurableSubscriberRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}

	public JMSDurableSubscriberResource(Object _target, ObjectName parent) {
		super(JEUS_TYPE, parent);
		target = (DurableSubscriptionManager)_target;
	}

	protected void postStart() { }
	protected void preStart() { }
	protected void postStop() { }
	protected void preStop() { }

	public String getName() {
		return target.getDurableName();
	}

	public String getClientID() {
		return target.getClientID();
	}

	public int getRemainingMessages() {
		// Reports the manager's message number as the count of messages still waiting for this
		// subscription.
		return target.getMessageNumber();
	}

	public String getSelector() {
		return target.getSelector();
	}

	public Vector getMessageInfo(String selector) {
		// A null target yields null rather than an empty Vector.
		if (target == null) {
			return null;
		}
		return target.getMessageInfo(selector);
	}

	public void remove(String messageID) {
		if (target == null) {
			return;
		}
		// A message is removed by acknowledging it on the subscription; a null target makes this a
		// no-op.
		target.acknowledge(messageID);
	}
}
