package jeus.jms.server.mbean;

import java.util.List;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

/**
 * Management view of a client entry. The connection name list holds the ObjectNames gathered by
 * addChild in JMSClientResource.
 */
public interface JMSClientResourceMBean extends StatisticsProvider, J2EEManagedObjectMBean {
	// return name of the client
	public String getName();
	// return host address
	public String getHostAddress();
	// return port
	public int getPort();
	// return digest of the client entry
	public String getDigest();
	// return name of the open connections over this client
	public List getJMSConnectionResourceNames();
}
