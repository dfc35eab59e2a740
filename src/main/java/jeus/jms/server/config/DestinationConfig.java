/*
 * Creates a queue or topic from a destination descriptor, registers it with JMSServer, optionally
 * with a byte limit, and then binds it into a naming context under its JNDI name. setDescriptor
 * and setJMSDescriptor must both be called before bindDestination. The queue and topic branches
 * apply the same max-bytes rule: a positive limit is honored only when JMSServer has a data
 * source, zero is logged as invalid and ignored, and a negative value is ignored without a log.
 */
package jeus.jms.server.config;

import javax.naming.Context;
import javax.naming.NamingException;

import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jms.JMSDescriptorClass;
import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.server.JMSServer;

public class DestinationConfig implements JMSConfigIF {

	private DestinationDescriptor descriptor;
	private JMSDescriptor serverConfig;

	public void setDescriptor(JMSDescriptorClass descriptor) {
		this.descriptor = (DestinationDescriptor)descriptor;
	}

	public void setJMSDescriptor(JMSDescriptor descriptor) {
		this.serverConfig = descriptor;
	}

	public void bindDestination(Context ctx) {
		DestinationImpl dest;

		// Type 1 makes a queue; any other type value makes a topic.
		if (descriptor.getType() == 1) {
			QueueImpl queue = new QueueImpl(serverConfig.getHostAddress(),
					serverConfig.getPort(), descriptor.getName());

			//				set the JNDI name to the Queue.
			queue.setJNDIName(descriptor.getJNDIName());
			int max_bytes = descriptor.getMaxBytes();
			boolean _allow_max_bytes = false;
			// Example: max bytes 1024 with a data source set leads to addQueue(queue, 1024); the
			// same value with no data source falls back to addQueue(queue).
			if(max_bytes > 0) {
				if(JMSServer.getDataSource() == null) {
					JMSServer.log("[JMS] DestinationConfig Queue("+ descriptor.getName() +") is set to have maximum bytes(" + descriptor.getMaxBytes() +") when persistent storage is not set, so ignore it");
				}
				else {
					_allow_max_bytes = true;
					JMSServer.log("[JMS] DestinationConfig Queue("+ descriptor.getName() +") is set to have maximum bytes(" + descriptor.getMaxBytes() +") to store in memory");
				}
			}
			else if(max_bytes == 0) {
				JMSServer.log("[JMS] DestinationConfig Queue("+ descriptor.getName() +") has invalid maximum bytes(" + descriptor.getMaxBytes() +") setting to store in memory, so ignore it");
			}

			if(_allow_max_bytes){
				JMSServer.addQueue(queue, descriptor.getMaxBytes());
			}
			else{
				JMSServer.addQueue(queue);
			}

			dest = queue;
		}
		else {
			TopicImpl topic = new TopicImpl(serverConfig.getHostAddress(),
					serverConfig.getPort(), descriptor.getName());

			//				set the jndi name to the Topic
			topic.setJNDIName(descriptor.getJNDIName());
			int max_bytes = descriptor.getMaxBytes();
			boolean _allow_max_bytes = false;
			if(max_bytes > 0) {
				if(JMSServer.getDataSource() == null) {
					JMSServer.log("[JMS] DestinationConfig topic("+ descriptor.getName() +") is set to have maximum bytes(" + descriptor.getMaxBytes() +") when persistent storage is not set, so ignore it");
				}
				else {
					_allow_max_bytes = true;
					JMSServer.log("[JMS] DestinationConfig Topic("+ descriptor.getName() +") is set to have maximum bytes(" + descriptor.getMaxBytes() +") to store in memory");
				}
			}
			else if(max_bytes == 0) {
				JMSServer.log("[JMS] DestinationConfig Topic("+ descriptor.getName() +") has invalid maximum bytes(" + descriptor.getMaxBytes() +") setting to store in memory, so ignore it");
			}

			if(_allow_max_bytes){
				JMSServer.addTopic(topic, descriptor.getMaxBytes()); 
			}
			else {
				JMSServer.addTopic(topic);
			}
			dest = topic;
		}

		// The destination is already registered with JMSServer here, so a naming failure leaves it
		// registered but unbound; the exception is printed and logged, not rethrown.
		try {
			String name = descriptor.getJNDIName();
			// rebind overwrites any existing binding with the same name.
			ctx.rebind(name, dest);
			dest.setJNDIName(name);
			JMSServer.log(4032, new String[] {descriptor.getJNDIName()}, 2);
		} catch (NamingException ex) {
			ex.printStackTrace();
			JMSServer.log(4031, ex, 0);
		}
	}
}
