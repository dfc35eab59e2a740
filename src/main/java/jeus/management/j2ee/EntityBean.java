/*
 * Registers an entity bean as an MBean. The constructor gives it an entity-bean statistics holder,
 * and createMBean builds one and registers it under the parent with the type EntityBean.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.statistics.EntityBeanStatsHolder;

/**
 * An entity bean (JSR-77 EntityBean).
 */
public class EntityBean extends EJB implements EntityBeanMBean {
	/**
	 * The keys passed to createMBean for the parent's object name, the same three an EJB module
	 * uses.
	 */
	protected static final String[] parentKeyMap = {"JeusManager", "J2EEServer", "J2EEApplication"};

	public EntityBean(ObjectName parent, Object target) {
		super(parent, target);
		stat = new EntityBeanStatsHolder();
	}

	public static J2EEManagedObject createMBean(String mBeanName, String applicationTime, ObjectName parent,
			Object target) throws InstanceAlreadyExistsException {
		EntityBean object = new EntityBean(parent, target);
		return object.createMBean(mBeanName, applicationTime, J2EE_TYPE, parent, parentKeyMap, null);
	}
}
