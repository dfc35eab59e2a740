package jeus.server;

import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.jms.wrapper.IBMMQJMSBinder;
import jeus.jms.wrapper.SonicMQJMSBinder;

/**
 * Binds the connection factories and destinations of an external JMS provider in JNDI, with the
 * binder of its provider.
 */
public class JMSSourceBinder {
	/**
	 * @return false when desc is of no provider this server knows
	 */
	public static boolean bind(JMSSourceDescriptor desc) {
		if (desc instanceof IBMMQJMSDescriptor) {
			IBMMQJMSBinder.bind((IBMMQJMSDescriptor) desc);
			return true;
		}
		if (desc instanceof SonicMQJMSDescriptor) {
			SonicMQJMSBinder.bind((SonicMQJMSDescriptor) desc);
			return true;
		}
		return false;
	}
}
