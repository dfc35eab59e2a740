/*
 * Maps three EJBEngineMoMBean attributes to SNMP OIDs. The constructor chooses an agent, falling
 * back to SnmpAgentForRMIImpl if connectToSnmpAgent() fails, and logs any Throwable from
 * initialize().
 */
package jeus.management.snmp.adaptor;

import java.rmi.RemoteException;

import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.util.message.JeusMessage_SNMP;

/**
 * This class provides the SNMP support of the <code>EJBEngineMo</code>.
 *
 *
 */
public class EJBEngineMoSnmpSupport extends SnmpSupport 
{
	public EJBEngineMoSnmpSupport()
	{
		MBEAN_NAME = "EJBEngineMoMBean";
		if (!connectToSnmpAgent()) {
			snmpAgent = SnmpAgentForRMIImpl.getSnmpAgent();
		}
		
		try {
			initialize();
		} catch (Throwable t) {
			Class c = this.getClass();
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_51_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_51_LEVEL, JeusMessage_SNMP.SNMP_51, c.getName(), t);
			}
		}
	}
	
	public void initialize() throws RemoteException {
		// Suffixes 1 to 3 are contiguous, one per attribute.
		add("1.3.6.1.4.1.14586.100.41.1", "objectName");
		add("1.3.6.1.4.1.14586.100.41.2", "blockThreadCount");
		add("1.3.6.1.4.1.14586.100.41.3", "stats");
	}
}
