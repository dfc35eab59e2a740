package jeus.management.snmp.agent;

import java.rmi.RemoteException;

/**
 * The side of the SNMP agent that the adaptors of other processes reach through RMI; within the
 * agent's own process getSnmpAgent gives it directly.
 */
public class SnmpAgentForRMIImpl implements SnmpAgentForRMI {
	/** The JNDI name under which a running agent publishes its remote side. */
	public static final String JNDI_NAME = "jeus/snmp/SnmpAgent";

	private static SnmpAgentForRMIImpl instance;

	private final SnmpAgentImpl agent;

	SnmpAgentForRMIImpl(SnmpAgentImpl agent) {
		this.agent = agent;
	}

	static synchronized void setInstance(SnmpAgentForRMIImpl impl) {
		instance = impl;
	}

	/** The agent of this process, or null when none runs. */
	public static synchronized SnmpAgentForRMI getSnmpAgent() {
		return instance;
	}

	public void addOid(String mbeanName, String oid, String attribute) throws RemoteException {
		agent.addOid(mbeanName, oid, attribute);
	}
}
