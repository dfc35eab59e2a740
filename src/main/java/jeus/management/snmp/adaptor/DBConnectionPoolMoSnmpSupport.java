/*
 * Maps DBConnectionPoolMoMBean attribute names to OIDs that share one prefix and differ only in
 * their last arc. The constructor sets MBEAN_NAME and tries connectToSnmpAgent(). If that returns
 * false, it falls back to the agent from SnmpAgentForRMIImpl. It then runs initialize(), where a
 * Throwable is logged rather than thrown out of the constructor.
 */
package jeus.management.snmp.adaptor;

import java.rmi.RemoteException;

import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.util.message.JeusMessage_SNMP;

/**
 * This class provides the SNMP support of the <code>DBConnectionPoolMo</code>.
 *
 *
 */
public class DBConnectionPoolMoSnmpSupport extends SnmpSupport
{
	public DBConnectionPoolMoSnmpSupport()
	{
		MBEAN_NAME = "DBConnectionPoolMoMBean";
		// The fallback agent is assigned only when the connect attempt reports failure.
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
	 * Each add() call pairs one OID with one attribute name, passed as written. Changing either
	 * string changes what is registered for that OID.
	 */
	public void initialize() throws RemoteException {
		add("1.3.6.1.4.1.14586.100.52.1", "objectName");
		add("1.3.6.1.4.1.14586.100.52.2", "blockDuration");
		add("1.3.6.1.4.1.14586.100.52.3", "dBConnectionPoolInfo-dBConnectionInfo");
		add("1.3.6.1.4.1.14586.100.52.4", "dBConnectionPoolInfo-currentPoolSize");
		add("1.3.6.1.4.1.14586.100.52.5", "dBConnectionPoolInfo-freeConnectionNum");
		add("1.3.6.1.4.1.14586.100.52.6", "dBConnectionPoolInfo-activeConnectionNum");
		add("1.3.6.1.4.1.14586.100.52.7", "dBConnectionPoolInfo-connectionPoolID");
		add("1.3.6.1.4.1.14586.100.52.8", "dBConnectionPoolInfo-connectionPoolingRule");
		add("1.3.6.1.4.1.14586.100.52.9", "dBConnectionPoolInfo-connectionUrl");
		add("1.3.6.1.4.1.14586.100.52.10", "dBConnectionPoolInfo-driverClassName");
		add("1.3.6.1.4.1.14586.100.52.11", "dBConnectionPoolInfo-connectionArgs");
		add("1.3.6.1.4.1.14586.100.52.12", "dBConnectionPoolInfo-initCapacity");
		add("1.3.6.1.4.1.14586.100.52.13", "dBConnectionPoolInfo-maxCapacity");
		add("1.3.6.1.4.1.14586.100.52.14", "dBConnectionPoolInfo-incrementRate");
		add("1.3.6.1.4.1.14586.100.52.15", "dBConnectionPoolInfo-maxIdleTime");
		// Suffix 16 is not added, so the run goes from 15 straight to 17.
		add("1.3.6.1.4.1.14586.100.52.17", "dBConnectionPoolInfo-dynamicIncrement");
		add("1.3.6.1.4.1.14586.100.52.18", "dBConnectionPoolInfo-connectionTimeOut");
		add("1.3.6.1.4.1.14586.100.52.19", "dBConnectionPoolInfo-loginDelay");
		add("1.3.6.1.4.1.14586.100.52.20", "dBConnectionPoolInfo-closeDelay");
		add("1.3.6.1.4.1.14586.100.52.21", "dBConnectionPoolInfo-closeLongActiveConnection");
		add("1.3.6.1.4.1.14586.100.52.22", "dBConnectionPoolInfo-maxActiveTime");
		add("1.3.6.1.4.1.14586.100.52.23", "dBConnectionPoolInfo-maxUseCount");
		add("1.3.6.1.4.1.14586.100.52.24", "dBConnectionPoolInfo-checkQuery");
		// After 24, the suffixes are no longer contiguous: 25, 27, 29, 32, 34, 36 and 41 are not
		// added here. Most names from this point drop the dBConnectionPoolInfo- prefix.
		add("1.3.6.1.4.1.14586.100.52.26", "min");
		add("1.3.6.1.4.1.14586.100.52.28", "max");
		add("1.3.6.1.4.1.14586.100.52.30", "step");
		// Suffix 31 keeps the dBConnectionPoolInfo- prefix, even though it sits among the
		// unprefixed names.
		add("1.3.6.1.4.1.14586.100.52.31", "dBConnectionPoolInfo-maxAliveTime");
		add("1.3.6.1.4.1.14586.100.52.33", "maxIdleTime");
		add("1.3.6.1.4.1.14586.100.52.35", "maxAliveTime");
		add("1.3.6.1.4.1.14586.100.52.37", "dynamicIncrement");
		add("1.3.6.1.4.1.14586.100.52.38", "getConnectionTimeout");
		add("1.3.6.1.4.1.14586.100.52.39", "closeLongActiveConnection");
		add("1.3.6.1.4.1.14586.100.52.40", "maxActiveTime");
		add("1.3.6.1.4.1.14586.100.52.42", "maxUseCount");
		// The three -count entries jump to suffixes 101, 111 and 121, ten apart.
		add("1.3.6.1.4.1.14586.100.52.101", "activeThreadCount-count");
		add("1.3.6.1.4.1.14586.100.52.111", "blockThreadCount-count");
		add("1.3.6.1.4.1.14586.100.52.121", "allThreadCount-count");
	}
}
