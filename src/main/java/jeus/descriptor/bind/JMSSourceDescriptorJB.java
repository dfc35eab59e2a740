package jeus.descriptor.bind;

import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.xml.binding.jeusDD.JmsSourceType;

/**
 * Builds the descriptor of an external JMS source (jms-source of the resources) from its binding.
 * A jms-source names the provider's resources by its export name; the provider settings keep the
 * descriptor's defaults.
 */
public class JMSSourceDescriptorJB {
	public static JMSSourceDescriptor getJMSDescriptor(JmsSourceType jmsSourceType) {
		IBMMQJMSDescriptor descriptor = new IBMMQJMSDescriptor();
		descriptor.setExportName(jmsSourceType.getExportName());
		return descriptor;
	}
}
