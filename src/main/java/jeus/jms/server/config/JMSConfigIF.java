/*
 * Lets a config object receive its own descriptor and the server-wide JMS descriptor before use.
 */
package jeus.jms.server.config;

import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jms.JMSDescriptorClass;

interface JMSConfigIF {
	public void setDescriptor(JMSDescriptorClass descriptor);

	public void setJMSDescriptor(JMSDescriptor serverConfig);
}
