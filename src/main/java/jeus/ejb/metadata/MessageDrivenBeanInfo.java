/*
 * Holds the metadata of a message-driven bean, most of it as an ordered map of activation-config
 * properties. Each JMS getter looks up one or more alias property names through property(),
 * ignoring case, and falls back to a default or to a value from BeanInfo. An explicitly set
 * resource adapter name takes precedence over any adapter property, and useResourceAdapter
 * combines that name with the listener interface.
 */
package jeus.ejb.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.MessageListener;
import javax.jms.Session;

import jeus.ejb.EnterpriseBeanType;

/**
 * The metadata of a message-driven bean: its listener interface and its activation
 * configuration, from which the JMS destination, connection factory, selector, acknowledge mode
 * and subscription are read, or the resource adapter that delivers its messages.
 */
public class MessageDrivenBeanInfo extends BeanInfo {
	public static final String DEFAULT_INITIAL_CONTEXT_FACTORY = "jeus.jndi.JNSContextFactory";

	/**
	 * MessageListener until setListenerInterface replaces it; ModuleInfo does so from the
	 * descriptor's messaging-type.
	 */
	private Class listenerInterface = MessageListener.class;
	/**
	 * Keeps insertion order for getActivationConfigPropertyKeys. Keys are stored as given, so
	 * names that differ only in case are separate entries even though property() ignores case.
	 */
	private final Map<String, String> activationConfig = new LinkedHashMap<String, String>();
	private String resourceAdapter;
	private boolean logXARecoveryInformation;

	public MessageDrivenBeanInfo(String beanName, Class beanClass) {
		super(beanName, beanClass, EnterpriseBeanType.MESSAGE_DRIVEN);
		// The pool size field inherited from BeanInfo starts at 2 for message-driven beans.
		ejbBeanPoolSize = 2;
	}

	public Class getListenerInterface() {
		return listenerInterface;
	}

	public void setListenerInterface(Class listenerInterface) {
		this.listenerInterface = listenerInterface;
	}

	public void addActivationConfigProperty(String name, String value) {
		activationConfig.put(name, value);
	}

	public String[] getActivationConfigPropertyKeys() {
		return activationConfig.keySet().toArray(new String[activationConfig.size()]);
	}

	public String getActivationConfigPropertyValue(String name) {
		return activationConfig.get(name);
	}

	/**
	 * Tries each alias in the given order and, for each, scans every entry comparing keys without
	 * case. The first trimmed non-blank value wins; for example, property("clientId", "clientID")
	 * with {"CLIENTID": " x "} returns "x". Returns null when every alias is missing or blank.
	 */
	private String property(String... names) {
		for (String name : names) {
			for (Map.Entry<String, String> e : activationConfig.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name) && e.getValue() != null && e.getValue().trim().length() > 0)
					return e.getValue().trim();
			}
		}
		return null;
	}

	// resource adapter

	public String getCorrespondResourceAdapter() {
		if (resourceAdapter != null)
			return resourceAdapter;
		// A name set through the setter wins even when the properties also name an adapter.
		return property("resourceAdapter", "resourceAdapterName", "resource-adapter");
	}

	public void setCorrespondResourceAdapter(String resourceAdapter) {
		this.resourceAdapter = resourceAdapter;
	}

	/** Messages come through a resource adapter when one is named or the listener is not JMS. */
	public boolean useResourceAdapter() {
		// A listener interface that is not a MessageListener subtype selects the resource adapter
		// path even when no adapter is named.
		return getCorrespondResourceAdapter() != null || !MessageListener.class.isAssignableFrom(listenerInterface);
	}

	public boolean isLogXARecoveryInformation() {
		return logXARecoveryInformation;
	}

	public void setLogXARecoveryInformation(boolean b) {
		this.logXARecoveryInformation = b;
	}

	// JMS

	public String getDestination() {
		String dest = property("destination", "destinationLookup", "destinationJndiName");
		if (dest == null)
			dest = getMappedJndiName();
		return dest;
	}

	public String getDestinationType() {
		return property("destinationType");
	}

	public String getConnectionFactoryName() {
		return property("connectionFactoryJndiName", "connectionFactoryLookup", "connectionFactoryName");
	}

	public String getMessageSelector() {
		return property("messageSelector");
	}

	/** AUTO_ACKNOWLEDGE unless acknowledgeMode is Dups-ok-acknowledge. */
	public int getAckMode() {
		String mode = property("acknowledgeMode");
		// Underscores become hyphens first, so "DUPS_OK_ACKNOWLEDGE" also matches. Any other
		// value, including a missing one, gives AUTO_ACKNOWLEDGE.
		if (mode != null && mode.replace('_', '-').equalsIgnoreCase("Dups-ok-acknowledge"))
			return Session.DUPS_OK_ACKNOWLEDGE;
		return Session.AUTO_ACKNOWLEDGE;
	}

	public boolean isDurable() {
		// Missing subscriptionDurability yields null, and equalsIgnoreCase(null) is false, so the
		// subscription is non-durable.
		return "Durable".equalsIgnoreCase(property("subscriptionDurability"));
	}

	public String getClientId() {
		String id = property("clientId", "clientID");
		// Falls back to the EJB id from BeanInfo.
		return id != null ? id : getEJBId();
	}

	public String getSubscriptionName() {
		String name = property("subscriptionName");
		return name != null ? name : getBeanName();
	}

	public int getMaxMessage() {
		String max = property("maxMessages", "maxMessage");
		try {
			// Missing or unparseable gives 1; zero or negative numbers are returned as parsed.
			return max == null ? 1 : Integer.parseInt(max);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public String getInitialContextFactory() {
		String factory = property("initialContextFactory");
		if (factory != null)
			return factory;
		// Checked in order: the activation property, then the JVM system property
		// java.naming.factory.initial, then the built-in constant.
		factory = System.getProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY);
		return factory != null ? factory : DEFAULT_INITIAL_CONTEXT_FACTORY;
	}

	public String getProviderURL() {
		return property("providerURL", "providerUrl");
	}

	/** The vendor of the JMS provider, used by the XA connection factory wrappers. */
	public String getVendor() {
		String vendor = property("vendor", "jmsVendor");
		return vendor != null ? vendor : "jeus";
	}
}
