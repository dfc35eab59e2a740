// Stand-in for SonicMQ's client class progress.message.jclient.xa.XATopicConnectionFactory (no registry serves it): holds the settings the JMS source binder gives it; it opens no connection to a SonicMQ broker.
package progress.message.jclient.xa;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Unlike the SonicMQ class, which implements javax.jms.XATopicConnectionFactory, this stub
 * implements no JMS interface, so it cannot stand where a JMS factory is expected.
 */
public class XATopicConnectionFactory implements Serializable {
	private final HashMap settings = new HashMap();

	public void setBrokerURL(String value) { settings.put("brokerURL", value); }
	public void setClientID(String value) { settings.put("clientID", value); }
	public void setConnectID(String value) { settings.put("connectID", value); }
	public void setConnectionURLs(String value) { settings.put("connectionURLs", value); }
	public void setDefaultUser(String value) { settings.put("defaultUser", value); }
	public void setDefaultPassword(String value) { settings.put("defaultPassword", value); }
	public void setLoadBalancing(boolean value) { settings.put("loadBalancing", Boolean.valueOf(value)); }
	public void setPersistentDelivery(boolean value) { settings.put("persistentDelivery", Boolean.valueOf(value)); }
	public void setSequential(boolean value) { settings.put("sequential", Boolean.valueOf(value)); }
	public void setMonitorInterval(Integer value) { settings.put("monitorInterval", value); }
	public void setSelectorAtBroker(Boolean value) { settings.put("selectorAtBroker", value); }
	public String toString() { return "progress.message.jclient.xa.XATopicConnectionFactory" + settings; }
}
