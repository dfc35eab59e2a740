package jeus.management.snmp.agent;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * What the SnmpSupport adaptors of any process call on the SNMP agent: the mapping of OIDs to MBean
 * attributes.
 */
public interface SnmpAgentForRMI extends Remote {
	/**
	 * Maps an OID to an attribute of the MBeans of a type.
	 *
	 * @param mbeanName the simple name of the MBean interface, e.g. "JTAResourceMBean"
	 * @param attribute the attribute, or "statistic-field" for a field of a statistic of its stats
	 */
	void addOid(String mbeanName, String oid, String attribute) throws RemoteException;
}
