/*
 * Maps EJBModuleMBean attributes to SNMP OIDs. The constructor sets the MBean name, obtains an
 * agent and calls initialize(), which registers eleven OID and name pairs through add().
 */
package jeus.management.snmp.adaptor;

import java.rmi.RemoteException;

import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.util.message.JeusMessage_SNMP;

/**
 * This class provides the SNMP support of the <code>EJBModule</code>.
 *
 *
 */
public class EJBModuleSnmpSupport extends SnmpSupport
{
	public EJBModuleSnmpSupport()
	{
		MBEAN_NAME = "EJBModuleMBean";
		// This runs only if connectToSnmpAgent() returns false, and it replaces snmpAgent with the
		// RMI agent's instance.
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
	
	/**
	 * Suffixes 1 through 11 are used without gaps; moduleType and applicationType come last.
	 */
	public void initialize() throws RemoteException {
		add("1.3.6.1.4.1.14586.100.9.1", "objectName");
		add("1.3.6.1.4.1.14586.100.9.2", "deploymentDescriptor");
		add("1.3.6.1.4.1.14586.100.9.3", "server");
		add("1.3.6.1.4.1.14586.100.9.4", "javaVMs");
		add("1.3.6.1.4.1.14586.100.9.5", "ejbs");
		add("1.3.6.1.4.1.14586.100.9.6", "ejbCount");
		add("1.3.6.1.4.1.14586.100.9.7", "clientViewPath");
		add("1.3.6.1.4.1.14586.100.9.8", "jeusDeploymentPlan");
		add("1.3.6.1.4.1.14586.100.9.9", "targetModuleID");
		add("1.3.6.1.4.1.14586.100.9.10", "moduleType");
		add("1.3.6.1.4.1.14586.100.9.11", "applicationType");
	}
}
