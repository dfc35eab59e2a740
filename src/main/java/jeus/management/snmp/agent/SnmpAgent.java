package jeus.management.snmp.agent;

import java.util.Vector;

/**
 * The settings of the SNMP agent of a node or an engine container.
 */
public interface SnmpAgent {
	long getSnmpVersion();

	void setSnmpVersion(long snmpVersion);

	boolean isSecurityEnabled();

	void setSecurityEnable(boolean securityEnable);

	int getMaxPacketSize();

	void setMaxPacketSize(int maxPacketSize);

	/** The addresses traps are sent to. */
	Vector getTrapDemonIpAddress();

	void setTrapDemonIpAddresses(Vector addresses);

	Vector getTrapDemonPorts();

	void setTrapDemonPorts(Vector ports);
}
