package jeus.server.service;

import java.util.Vector;

import jeus.management.j2ee.J2EEManagedObjectMBean;

/**
 * SnmpAgent service MBean interface.
 */
public interface SnmpAgentServiceMBean extends J2EEManagedObjectMBean {
	/*
	 * For General Agent Information 
	 */
	public long getSnmpVersion();
	/**
	 * Standard MBean rules: is- and get-methods become readable JMX attributes, and set-methods
	 * writable ones, named by the text after the prefix.
	 */
	public boolean isSecurityEnabled();
	public int getMaxPacketSize();

	/* 
	 * For Traps 
	 */
	public Vector getTrapDemonIpAddress();
	public Vector getTrapDemonPorts();

	/*
	 * For General Agent Information 
	 */
	public void setSnmpVersion(long snmpVersion);
	public void setMaxPacketSize(int maxPacketSize);
	public void setSecurityEnable(boolean securityEnable);

	/* 
	 * For Traps 
	 */
	public void setTrapDemonIpAddresses(Vector tdIpAddresses);
	public void setTrapDemonPorts(Vector tdPorts);
}
