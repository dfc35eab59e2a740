/*
 * Management MBean for a stateful session bean. The factory builds it and registers it under the
 * StatefulSessionBean type, and the constructor swaps in a statistics holder specific to stateful
 * beans.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.statistics.StatefulSessionBeanStatsHolder;

public class StatefulSessionBean extends SessionBean implements
		StatefulSessionBeanMBean {
	public static J2EEManagedObject createMBean(String mBeanName, String applicationTime, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		StatefulSessionBean object = new StatefulSessionBean(parent, target);
		return object.createMBean(mBeanName, applicationTime, "StatefulSessionBean",
				parent, parentKeyMap,null);
	}

	public StatefulSessionBean(ObjectName parent, Object _target) {
		super(parent, _target);
		stat = new StatefulSessionBeanStatsHolder();
	}
	
	String ejbType = null;
}
