/*
 * Axis JMS vendor adapter for JEUS. It fills the connection-factory config from the JMS URL,
 * falling back to default values. It looks up a QueueConnectionFactory through JNDI, and when the
 * name is not bound it builds a JEUS connection factory against the provider URL instead.
 * providerURL is instance state set by addVendorConnectionFactoryProperties, so that call must
 * come before getQueueConnectionFactory for the fallback to use it.
 */
package jeus.webservices.ext.transport.jms;

import org.apache.axis.components.jms.JNDIVendorAdapter;
import org.apache.axis.transport.jms.JMSURLHelper;

import java.util.HashMap;

import javax.jms.ConnectionFactory;
import javax.jms.QueueConnectionFactory;
import javax.naming.NameNotFoundException;

import jeus.jms.client.facility.factory.JeusConnectionFactory;
import jeus.jms.common.JMSBrokerAddress;

public class JEUSVendorAdapter extends JNDIVendorAdapter {
	public static final String DEFAULT_CONNECTION_FACTORY_JNDI_NAME = "QueueConnectionFactory";

	public static final String DEFAULT_CONTEXT_FACTORY = "jeus.jndi.JNSContextFactory";
	
	private static final String MODULE_IDENTIFIER = "jeus.webservices.transport.jms";
	
	private static final int DEFAULT_JMS_PORT = 9741;
	
	/**
	 * Overwritten on every addVendorConnectionFactoryProperties call, including with null when the
	 * URL has no provider property.
	 */
	private String providerURL = null;
	

	public void addVendorConnectionFactoryProperties(JMSURLHelper jmsurl, HashMap cfConfig) {
		String cfJNDIName = jmsurl.getPropertyValue("ConnectionFactoryJNDIName");

		if (cfJNDIName == null) {
			cfJNDIName = DEFAULT_CONNECTION_FACTORY_JNDI_NAME;
		}

		cfConfig.put("transport.jms.ConnectionFactoryJNDIName", cfJNDIName);

		String ctxFactory = jmsurl.getPropertyValue("java.naming.factory.initial");

		if (ctxFactory == null) {
			ctxFactory = DEFAULT_CONTEXT_FACTORY;
		}

		cfConfig.put("java.naming.factory.initial", ctxFactory);
		
		providerURL = jmsurl.getPropertyValue("java.naming.provider.url");
		
		if (providerURL != null) {
			cfConfig.put("java.naming.provider.url", providerURL);
		}
	}

	public QueueConnectionFactory getQueueConnectionFactory(HashMap cfConfig) throws Exception {
		QueueConnectionFactory qcf = null;

		try {
			qcf = super.getQueueConnectionFactory(cfConfig);
			
		} catch (NameNotFoundException e1) {
			// Only NameNotFoundException triggers this fallback; any other lookup exception
			// propagates to the caller.
			qcf = (QueueConnectionFactory) getJEUSConnectionFactory();
		}

		return qcf;
	}

	private ConnectionFactory getJEUSConnectionFactory() throws Exception {
		JMSBrokerAddress address = new JMSBrokerAddress(providerURL, DEFAULT_JMS_PORT);
		return new JeusConnectionFactory(address);
	}

}
