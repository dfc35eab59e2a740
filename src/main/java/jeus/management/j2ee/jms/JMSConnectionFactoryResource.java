/*
 * Abstract MBean base for a JMS connection factory: it casts the supplied target to a
 * ConnectionFactoryDescriptor and exposes it, leaving isQueue and isTopic from the MBean interface
 * to concrete subclasses.
 */
package jeus.management.j2ee.jms;

import javax.management.ObjectName;

import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.management.j2ee.J2EEResource;

public abstract class JMSConnectionFactoryResource extends J2EEResource implements JMSConnectionFactoryResourceMBean{
	ConnectionFactoryDescriptor target = null;

	public JMSConnectionFactoryResource(String _jeusType, Object _target, ObjectName parent) {
		super(_jeusType, parent);
		target = (ConnectionFactoryDescriptor) _target;
	}

	public ConnectionFactoryDescriptor getConnectionFactoryDescriptor() {
		return target;
	}
	
	protected void postStart() {
	}

	protected void preStart() {
	}

	protected void postStop() {
	}

	protected void preStop() {
	}
}
