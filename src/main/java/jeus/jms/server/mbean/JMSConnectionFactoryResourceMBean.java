/*
 * Management contract for a connection factory, combining resource and state management with
 * attribute-name constants and read-only getters.
 */
package jeus.jms.server.mbean;

import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StateManageable;

public interface JMSConnectionFactoryResourceMBean extends J2EEResourceMBean, StateManageable {

	/**
	 * JMSConnectionFactoryResource uses this as the ObjectName key that holds the factory name.
	 */
	public static final String NAME = "FactoryName";
	public static final String EXPORT_NAME = "ExportName";
	public static final String FACTORY_TYPE = "FacotryType";
	public static final String CLIENT_ID = "ClientID";
	public static final String MAX_THREAD = "MaxSessionThread";

	public String getFactoryName();
	public String getExportName();
	public String getFactoryType();
	public String getClientID();
	public int getMaxSessionThread();
	public String getDigest();
}
