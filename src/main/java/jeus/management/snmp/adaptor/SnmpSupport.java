package jeus.management.snmp.adaptor;

import java.rmi.RemoteException;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.management.snmp.agent.SnmpAgentForRMI;
import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.util.logging.JeusLogger;

/**
 * The base of the adaptors that give the SNMP agent the OIDs of the attributes of one kind of
 * MBean (as generated from the MIB by MibToSnmpSupport). A subclass sets MBEAN_NAME and the agent,
 * then adds its OIDs in initialize.
 */
public abstract class SnmpSupport {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.management.snmp");

	/** The simple name of the MBean interface, e.g. "JTAResourceMBean". */
	protected String MBEAN_NAME;

	protected SnmpAgentForRMI snmpAgent;

	/**
	 * Looks up the agent a node publishes in the naming service.
	 *
	 * @return whether it was found
	 */
	protected boolean connectToSnmpAgent() {
		try {
			snmpAgent = (SnmpAgentForRMI) new InitialContext().lookup(SnmpAgentForRMIImpl.JNDI_NAME);
			return snmpAgent != null;
		} catch (NamingException e) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "no SNMP agent in the naming service", e);
			}
			return false;
		}
	}

	/** Maps the OID to an attribute of the MBeans of this adaptor's kind. */
	protected void add(String oid, String attribute) throws RemoteException {
		snmpAgent.addOid(MBEAN_NAME, oid, attribute);
	}

	public abstract void initialize() throws RemoteException;
}
