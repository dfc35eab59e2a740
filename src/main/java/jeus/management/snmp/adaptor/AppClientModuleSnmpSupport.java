/*
 * Maps the attributes of the application client module MBean to SNMP OIDs. The constructor sets
 * MBEAN_NAME, picks an agent and then calls initialize(), so the table is filled once for each new
 * instance.
 */
package jeus.management.snmp.adaptor;

import java.rmi.RemoteException;

import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.util.message.JeusMessage_SNMP;

/**
 * This class provides the SNMP support of the <code>AppClientModule</code>.
 *
 *
 */
public class AppClientModuleSnmpSupport extends SnmpSupport
{
	public AppClientModuleSnmpSupport()
	{
		MBEAN_NAME = "AppClientModuleMBean";
		// When connectToSnmpAgent() returns false, the agent from SnmpAgentForRMIImpl is stored in
		// snmpAgent instead.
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
		add("1.3.6.1.4.1.14586.100.8.1", "objectName");
		add("1.3.6.1.4.1.14586.100.8.2", "deploymentDescriptor");
		add("1.3.6.1.4.1.14586.100.8.3", "server");
		add("1.3.6.1.4.1.14586.100.8.4", "javaVMs");
		add("1.3.6.1.4.1.14586.100.8.5", "applicationType");
		add("1.3.6.1.4.1.14586.100.8.6", "moduleType");
		add("1.3.6.1.4.1.14586.100.8.7", "jeusDeploymentPlan");
		add("1.3.6.1.4.1.14586.100.8.8", "targetModuleID");
	}
}
