/*
 * Management MBean for a stateless session bean, registered under the StatelessSessionBean type
 * with a stateless-specific statistics holder.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.management.j2ee.statistics.StatelessSessionBeanStatsHolder;

public class StatelessSessionBean extends SessionBean implements
		StatelessSessionBeanMBean {
	public static J2EEManagedObject createMBean(String mBeanName, String applicationTime, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		StatelessSessionBean object = new StatelessSessionBean(parent, target);
		return object.createMBean(mBeanName, applicationTime, "StatelessSessionBean",
				parent, parentKeyMap,null);
	}
	
	public StatelessSessionBean(ObjectName parent, Object _target) {
		super(parent,_target);
		// Set after super(...) so it replaces whatever the superclass placed in stat.
		stat = new StatelessSessionBeanStatsHolder();
	}

	@Override
	public boolean isWebserviceProvider() {
		// Delegates to the container, which must be a StatelessSessionContainer or the cast throws
		// ClassCastException.
		return ((StatelessSessionContainer) container).isWebserviceProvider();
	}
}
