package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;

import jeus.xml.binding.jeusDD.JmxConnectorType;
import jeus.xml.binding.jeusDD.JmxManagerType;

/**
 * Serializable holder of the JMX manager settings. Every setter stores the reference it is given
 * and every getter returns the live field, so changing a returned Vector changes this descriptor.
 */
public class JMXManagerDescriptor implements Serializable {

	private static final long	serialVersionUID	= 6150140181595472900L;

	/**
	 * Startup methods and their parameters are kept in separate Vectors. Nothing here keeps them
	 * the same length or pairs their entries, and the same is true for the shutdown pair.
	 */
	private Vector mletFileURLs = new Vector();
	private Vector startupMethods = new Vector();
	private Vector startupParameters = new Vector();
	private Vector shutdownMethods = new Vector();
	private Vector shutdownParameters = new Vector();
	
	/**
	 * Both adaptor ports start at -1 until a setter assigns one. No range is checked here.
	 */
	private int htmlAdaptorPort = -1;
	private int snmpAdaptorPort = -1;
	private int rmiConnectorPort = -1;
	/**
	 * SNMP defaults: version 3, 4096-byte packets, security off, pool of 1 to 10. Nothing here
	 * enforces snmpPoolMin <= snmpPoolMax.
	 */
	private long snmpVersion = 3L;
	private int snmpMaxPacketSize = 4096;
	private boolean snmpSecurity = false;
	/**
	 * Trap daemon addresses and ports are separate Vectors with no length check between them.
	 */
	private Vector trapDemonIpAddresses = new Vector();
	private Vector trapDemonPorts = new Vector();
	private int snmpPoolMax = 10;
	private int snmpPoolMin = 1;
	private long snmpPoolPeriod = 120000;
	/**
	 * Stays null until setJmxManagerType is called.
	 */
	private JmxManagerType jmt;
	
	public void validate(){
	}

	/**
	 * Getter of the property <tt>mletFileURLs</tt>
	 * 
	 * @return Returns the mletFileURLs.
	 * 
	 */
	public Vector getMletFileURLs() {
		// Returns the stored Vector itself, which is null if null was set.
		return mletFileURLs;
	}

	/**
	 * Setter of the property <tt>mletFileURLs</tt>
	 * 
	 * @param value
	 *            The mletFileURLs to set.
	 * 
	 */
	public void setMletFileURLs(Vector value) {
		// Keeps the caller's Vector as is. Later changes made through the caller's reference show
		// up here.
		mletFileURLs = value;
	}

	/**
	 * Getter of the property <tt>trapDemonIpAddresses</tt>
	 * 
	 * @return Returns the trapDemonIpAddresses.
	 * 
	 */
	public Vector getTrapDemonIpAddresses() {
		return trapDemonIpAddresses;
	}

	/**
	 * Setter of the property <tt>trapDemonIpAddresses</tt>
	 * 
	 * @param value
	 *            The trapDemonIpAddresses to set.
	 * 
	 */
	public void setTrapDemonIpAddresses(Vector value) {
		trapDemonIpAddresses = value;
	}

	public Vector getTrapDemonPorts() {
		return trapDemonPorts;
	}
	public void setTrapDemonPorts(Vector value) {
		trapDemonPorts = value;
	}

	/**
	 * Getter of the property <tt>startupMethods</tt>
	 * 
	 * @return Returns the startupMethods.
	 * 
	 */
	public Vector getStartupMethods() {
		return startupMethods;
	}

	/**
	 * Setter of the property <tt>startupMethods</tt>
	 * 
	 * @param value
	 *            The startupMethods to set.
	 * 
	 */
	public void setStartupMethods(Vector value) {
		startupMethods = value;
	}

	/**
	 * Getter of the property <tt>startupParameters</tt>
	 * 
	 * @return Returns the startupParameters.
	 * 
	 */
	public Vector getStartupParameters() {
		return startupParameters;
	}

	/**
	 * Setter of the property <tt>startupParameters</tt>
	 * 
	 * @param value
	 *            The startupParameters to set.
	 * 
	 */
	public void setStartupParameters(Vector value) {
		startupParameters = value;
	}

	/**
	 * Getter of the property <tt>shutdownMethods</tt>
	 * 
	 * @return Returns the shutdownMethods.
	 * 
	 */
	public Vector getShutdownMethods() {
		return shutdownMethods;
	}

	/**
	 * Setter of the property <tt>shutdownMethods</tt>
	 * 
	 * @param value
	 *            The shutdownMethods to set.
	 * 
	 */
	public void setShutdownMethods(Vector value) {
		shutdownMethods = value;
	}

	/**
	 * Getter of the property <tt>shutdownParameters</tt>
	 * 
	 * @return Returns the shutdownParameters.
	 * 
	 */
	public Vector getShutdownParameters() {
		return shutdownParameters;
	}

	/**
	 * Setter of the property <tt>shutdownParameters</tt>
	 * 
	 * @param value
	 *            The shutdownParameters to set.
	 * 
	 */
	public void setShutdownParameters(Vector value) {
		shutdownParameters = value;
	}

	/**
	 * Getter of the property <tt>htmlAdaptorPort</tt>
	 * 
	 * @return Returns the htmlAdaptorPort.
	 * 
	 */
	public int getHTMLAdaptorPort() {
		return htmlAdaptorPort;
	}

	/**
	 * Setter of the property <tt>htmlAdaptorPort</tt>
	 * 
	 * @param port
	 *            The htmlAdaptorPort to set.
	 * 
	 */
	public void setHTMLAdaptorPort(int port) {
		htmlAdaptorPort = port;
	}

	/**
	 * Setter of the property <tt>snmpAdaptorPort</tt>
	 * 
	 * @param port
	 *            The snmpAdaptorPort to set.
	 * 
	 */
	public void setSNMPAdaptorPort(int port) {
		snmpAdaptorPort = port;
	}

	/**
	 * Getter of the property <tt>snmpAdaptorPort</tt>
	 * 
	 * @return Returns the snmpAdaptorPort.
	 * 
	 */
	public int getSNMPAdaptorPort() {
		return snmpAdaptorPort;
	}

	/**
	 * Setter of the property <tt>snmpVersion</tt>
	 * 
	 * @param version
	 *            The snmpVersion to set.
	 * 
	 */
	public void setSNMPVersion(long version) {
		snmpVersion = version;
	}

	/**
	 * Getter of the property <tt>snmpVersion</tt>
	 * 
	 * @return Returns the snmpVersion.
	 * 
	 */
	public long getSNMPVersion() {
		return snmpVersion;
	}

	/**
	 * Setter of the property <tt>snmpMaxPacketSize</tt>
	 * 
	 * @param size
	 *            The snmpMaxPacketSize to set.
	 * 
	 */
	public void setSNMPMaxPacketSize(int size) {
		snmpMaxPacketSize = size;
	}

	/**
	 * Getter of the property <tt>snmpMaxPacketSize</tt>
	 * 
	 * @return Returns the snmpMaxPacketSize.
	 * 
	 */
	public int getSNMPMaxPacketSize() {
		return snmpMaxPacketSize;
	}

	/**
	 * Setter of the property <tt>snmpSecurity</tt>
	 * 
	 * @param security
	 *            The snmpSecurity to set.
	 * 
	 */
	public void setSNMPSecurity(boolean security) {
		snmpSecurity = security;
	}

	/**
	 * Getter of the property <tt>snmpSecurity</tt>
	 * 
	 * @return Returns the snmpSecurity.
	 * 
	 */
	public boolean getSNMPSecurity() {
		return snmpSecurity;
	}

	/**
	 * Setter of the property <tt>snmpSecurity</tt>, as the configuration tools name it
	 * 
	 * @param security
	 *            The snmpSecurity to set.
	 * 
	 */
	public void setSNMPSecurityOn(boolean security) {
		snmpSecurity = security;
	}

	/**
	 * Getter of the property <tt>rmiConnectorPort</tt>
	 * 
	 * @return Returns the rmiConnectorPort; -1 when none is set.
	 * 
	 */
	public int getRMIConnectorPort() {
		return rmiConnectorPort;
	}

	/**
	 * Setter of the property <tt>rmiConnectorPort</tt>
	 * 
	 * @param port
	 *            The rmiConnectorPort to set.
	 * 
	 */
	public void setRMIConnectorPort(int port) {
		rmiConnectorPort = port;
	}
	
	/**
	 * Setter of the property <tt>snmpPoolMax</tt>
	 * 
	 * @param max
	 *            The snmpPoolMax to set.
	 * 
	 */
	public void setSNMPPoolMax(int max) {
		snmpPoolMax = max;
	}

	/**
	 * Getter of the property <tt>snmpPoolMax</tt>
	 * 
	 * @return Returns the snmpPoolMax.
	 * 
	 */
	public int getSNMPPoolMax() {
		return snmpPoolMax;
	}

	/**
	 * Setter of the property <tt>snmpPoolMin</tt>
	 * 
	 * @param min
	 *            The snmpPoolMin to set.
	 * 
	 */
	public void setSNMPPoolMin(int min) {
		snmpPoolMin = min;
	}

	/**
	 * Getter of the property <tt>snmpPoolMin</tt>
	 * 
	 * @return Returns the snmpPoolMin.
	 * 
	 */
	public int getSNMPPoolMin() {
		return snmpPoolMin;
	}

	/** 
	 * Setter of the property <tt>snmpPoolPeriod</tt>
	 * 
	 * @param period
	 *            The snmpPoolPeriod to set.
	 * 
	 */
	public void setSNMPPoolPeriod(long period) {
		snmpPoolPeriod = period;
	}

	/**
	 * Getter of the property <tt>snmpPoolPeriod</tt>
	 * 
	 * @return Returns the snmpPoolPeriod.
	 * 
	 */
	public long getSNMPPoolPeriod() {
		return snmpPoolPeriod;
	}
	
	/**
	 * Returns null while no JmxManagerType has been set; otherwise returns the connector from that
	 * type.
	 */
	public JmxConnectorType getJMXConnector(){
		if(jmt == null)
			return null;
		
		return jmt.getJmxConnector();
	}
	public void setJmxManagerType(JmxManagerType jmt){
		this.jmt = jmt;
	}
}
