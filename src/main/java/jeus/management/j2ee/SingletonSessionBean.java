/*
 * Management MBean for a singleton session bean, registered under the SingletonSessionBean type
 * with its own statistics holder.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.ejb.container3.SingletonSessionContainer;
import jeus.management.j2ee.statistics.SingletonSessionBeanStatsHolder;

public class SingletonSessionBean extends SessionBean implements SingletonSessionBeanMBean {
	public SingletonSessionBean(ObjectName parent, Object _target) {
		super(parent, _target);
		// Replaces the inherited stat field with a singleton-specific holder right after the
		// superclass constructor.
		stat = new SingletonSessionBeanStatsHolder();
	}
	
	public static J2EEManagedObject createMBean(String mBeanName, String applicationTime, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		SingletonSessionBean object = new SingletonSessionBean(parent, target);
		return object.createMBean(mBeanName, applicationTime, "SingletonSessionBean",
				parent, parentKeyMap,null);
	}

	@Override
	public boolean isWebserviceProvider() {
		// Assumes the inherited container is a SingletonSessionContainer; any other type makes the
		// cast throw ClassCastException.
		return ((SingletonSessionContainer) container).isWebserviceProvider();
	}
	
	String ejbType = null;
}
