/*
 * Builds a queue or topic connection factory from a connection-factory descriptor and the
 * server-wide descriptor, binds it into a naming context and then registers the descriptor as an
 * MBean. Both setDescriptor and setJMSDescriptor must run before bindConnectionFactory, since
 * host, port, client ID and session-thread limit come from the two. In fail-over mode the factory
 * also gets fellow servers, load-balance mode and weight from JMSServer.
 */
package jeus.jms.server.config;

import javax.jms.ConnectionFactory;
import javax.naming.Context;
import javax.naming.NamingException;

import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jms.JMSDescriptorClass;
import jeus.jms.common.jms.connection.ConnectionFactoryImpl;
import jeus.jms.common.jms.connection.QueueConnectionFactoryImpl;
import jeus.jms.common.jms.connection.TopicConnectionFactoryImpl;
import jeus.jms.server.JMSServer;

public class ConnectionFactoryConfig implements JMSConfigIF {

	private ConnectionFactoryDescriptor descriptor;
	private JMSDescriptor serverConfig;

	public void setDescriptor(JMSDescriptorClass descriptor) {
		this.descriptor = (ConnectionFactoryDescriptor)descriptor;
	}

	public void setJMSDescriptor(JMSDescriptor descriptor) {
		this.serverConfig = descriptor;
	}

	public String getClientID() {
		return descriptor.getClientID();
	}

	public String getDescriptorName() {
		return descriptor.getName();
	}

	public void bindConnectionFactory(Context ctx) {
		ConnectionFactory connectionFactory;

		// Type 1 yields a queue factory; every other value, unknown ones included, yields a topic
		// factory.
		if (descriptor.getType() == 1) {
			connectionFactory = new QueueConnectionFactoryImpl(descriptor.getClientID(), descriptor.getName(),
					serverConfig.getHostAddress(), serverConfig.getPort(), descriptor.getMaxSessionThread());
		}
		else {
			connectionFactory = new TopicConnectionFactoryImpl(descriptor.getClientID(), descriptor.getName(),
					serverConfig.getHostAddress(), serverConfig.getPort(), descriptor.getMaxSessionThread());
		}

		// fail-over settings
		if(JMSServer.getFailOver()) {
			// The cast requires the created factory to be a ConnectionFactoryImpl, or a
			// ClassCastException escapes this method.
			ConnectionFactoryImpl conF = (ConnectionFactoryImpl)connectionFactory;
			conF.setFellowServers(JMSServer.getFellowServers());
			conF.setLoadBalanceMode(JMSServer.getLoadBalanceMode());
			conF.setWeight(JMSServer.getWeight());
		}

		try {
			// rebind replaces any object already bound under this JNDI name instead of failing.
			ctx.rebind(descriptor.getJNDIName(), connectionFactory);
			JMSServer.log(4030, new String[] {descriptor.getJNDIName()}, 2);
		} catch (NamingException ex) {
			ex.printStackTrace();
			JMSServer.log(4031, ex, 0);
			// Returning here skips MBean registration, so only factories that were bound get
			// registered.
			return;
		}

		JMSServer.registerMBean(descriptor);
	}
}
