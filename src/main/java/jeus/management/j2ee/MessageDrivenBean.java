/*
 * Management object for a message-driven bean: it extends the EJB managed object, puts
 * message-driven statistics in stat once the EJB constructor has run, and registers through the
 * static factory under the manager, server and application keys.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.statistics.MessageDrivenBeanStatsHolder;

/**
 * A message-driven bean (JSR-77 MessageDrivenBean).
 */
public class MessageDrivenBean extends EJB implements MessageDrivenBeanMBean {
	protected static final String[] parentKeyMap = {"JeusManager", "J2EEServer", "J2EEApplication"};

	public MessageDrivenBean(ObjectName parent, Object target) {
		super(parent, target);
		stat = new MessageDrivenBeanStatsHolder();
	}

	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		MessageDrivenBean object = new MessageDrivenBean(parent, target);
		return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}
}
