/*
 * Creates one durable subscription on the server from a durable-subscriber descriptor, using its
 * destination name, client ID, subscription name and selector. The descriptor must be set first;
 * the server descriptor is stored but not read here.
 */
package jeus.jms.server.config;

import javax.jms.JMSException;

import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jms.JMSDescriptorClass;
import jeus.jms.server.JMSServer;

public class DurableSubscriberConfig implements JMSConfigIF {
	
	private DurableSubscriberDescriptor descriptor;
	private JMSDescriptor serverConfig;
	
	public void setDescriptor(JMSDescriptorClass descriptor) {
		this.descriptor = (DurableSubscriberDescriptor)descriptor;
	}

	public void setJMSDescriptor(JMSDescriptor descriptor) {
		this.serverConfig = descriptor;
	}

	public void registerDurableSubscriber() throws JMSException {
		String clientID = descriptor.getClientID();
		String name = descriptor.getName();
		String destName = descriptor.getDestinationName();
		String selector = descriptor.getSelector();
		try {
			JMSServer.createDurableSubscriptionFromConfig(destName, clientID, name, selector);
			JMSServer.log(4033, new String[] {destName, descriptor.getClientID(), descriptor.getName(), descriptor.getSelector()}, 2);
		} catch (JMSException ex) {
			// A failure is logged and then rethrown, so the caller decides whether startup goes
			// on.
			JMSServer.log(4034, ex, 0);
			throw ex;
		}
	}

}
