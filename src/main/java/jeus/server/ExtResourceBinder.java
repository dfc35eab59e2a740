package jeus.server;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.extresource.ExtResourceDescriptor;
import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.server.service.MQExtResourceService;

public class ExtResourceBinder {
	/**
	 * Binds a JMS source resource and registers its MBean.
	 *
	 * @param desc
	 * @param parent
	 */
	public static void bind(ExtResourceDescriptor desc, ObjectName parent) {
		// Only JMS sources are handled; other descriptor types are ignored.
		if (desc instanceof JMSSourceDescriptor) {
			JMSSourceBinder.bind((JMSSourceDescriptor) desc);
			try {
				// The source is bound before its MBean is created. An MBean already registered
				// under the export name is left as it is.
				MQExtResourceService.createMBean(((JMSSourceDescriptor) desc)
						.getExportName(), parent, desc);
			} catch (InstanceAlreadyExistsException e) {
				// already registered
			}
		}
	}
}
