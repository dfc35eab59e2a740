/*
 * Maps JTAResourceMBean attributes to SNMP OIDs. The constructor picks an agent, using
 * SnmpAgentForRMIImpl when connectToSnmpAgent() returns false, then calls initialize(). A
 * Throwable from initialize() is logged, not propagated.
 */
package jeus.management.snmp.adaptor;

import java.rmi.RemoteException;

import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.util.message.JeusMessage_SNMP;

/**
 * This class provides the SNMP support of the <code>JTAResource</code>.
 *
 *
 */
public class JTAResourceSnmpSupport extends SnmpSupport
{
	public JTAResourceSnmpSupport()
	{
		MBEAN_NAME = "JTAResourceMBean";
		// The RMI agent is used only as a fallback after the connect attempt fails.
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
	 * Plain attributes take suffixes 1 to 11 in a contiguous run, and counters start at 101.
	 */
	public void initialize() throws RemoteException {
		add("1.3.6.1.4.1.14586.100.30.1", "objectName");
		add("1.3.6.1.4.1.14586.100.30.2", "averageExecutionTime");
		add("1.3.6.1.4.1.14586.100.30.3", "activeTimeout");
		add("1.3.6.1.4.1.14586.100.30.4", "prepareTimeout");
		add("1.3.6.1.4.1.14586.100.30.5", "preparedTimeout");
		add("1.3.6.1.4.1.14586.100.30.6", "commitTimeout");
		add("1.3.6.1.4.1.14586.100.30.7", "recoveryTimeout");
		add("1.3.6.1.4.1.14586.100.30.8", "uncompletedTimeout");
		add("1.3.6.1.4.1.14586.100.30.9", "heuristicRollback");
		add("1.3.6.1.4.1.14586.100.30.10", "resolution");
		add("1.3.6.1.4.1.14586.100.30.11", "threadPool");
		// Counter entries step by ten: 101, 111, 121 and so on up to 191, then 201.
		add("1.3.6.1.4.1.14586.100.30.101", "activeCount-count");
		add("1.3.6.1.4.1.14586.100.30.111", "committedCount-count");
		add("1.3.6.1.4.1.14586.100.30.121", "rolledbackCount-count");
		add("1.3.6.1.4.1.14586.100.30.131", "timeoutCount-count");
		add("1.3.6.1.4.1.14586.100.30.141", "timeoutRolledbackCount-count");
		add("1.3.6.1.4.1.14586.100.30.151", "activeTimeoutCount-count");
		add("1.3.6.1.4.1.14586.100.30.161", "prepareTimeoutCount-count");
		add("1.3.6.1.4.1.14586.100.30.171", "preparedTimeoutCount-count");
		add("1.3.6.1.4.1.14586.100.30.181", "commitTimeoutCount-count");
		add("1.3.6.1.4.1.14586.100.30.191", "heuristicRolledbackCount-count");
		// The executionTime entries use consecutive suffixes 201 to 204 for count, maxTime,
		// minTime and totalTime. A new counter here would need a suffix outside this range to
		// avoid a clash.
		add("1.3.6.1.4.1.14586.100.30.201", "executionTime-count");
		add("1.3.6.1.4.1.14586.100.30.202", "executionTime-maxTime");
		add("1.3.6.1.4.1.14586.100.30.203", "executionTime-minTime");
		add("1.3.6.1.4.1.14586.100.30.204", "executionTime-totalTime");
	}
}
