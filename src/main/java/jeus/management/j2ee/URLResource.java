/*
 * Management MBean for a URL resource that wraps a URLDescriptor and reports its URL. It can be
 * registered fresh or through reCreateMBean, which uses the superclass re-registration path with
 * the same name and type.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;

public class URLResource extends J2EEResource implements URLResourceMBean {
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		URLResource urlRscMBean = new URLResource(parent, target);
		return urlRscMBean
				.createMBean(mBeanName, "URLResource",
						parent, parentKeyMap,null);
	}

	public static J2EEManagedObject reCreateMBean(String mBeanName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		URLResource urlRscMBean = new URLResource(parent, target);
		return urlRscMBean
				.reCreateMBean(mBeanName, "URLResource",
						parent, parentKeyMap,null);
	}
	
	@Override
	protected String initPermissionName() throws JMXManagerException {
		J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		// No dot separates the type from the name: parent "srv" and name "u1" give
		// "srv.URLResourceu1".
		return parent.getPermissionName() + "." + "URLResource" + myNameString;
	}

	URLDescriptor target = null;

	public URLResource(ObjectName parent, Object _target) {
		super(parent);
		// The target must be a URLDescriptor, or the cast throws ClassCastException.
		target = (URLDescriptor) _target;
	}

	public String getURLInfo() {
		return target.getURL();
	}
}
