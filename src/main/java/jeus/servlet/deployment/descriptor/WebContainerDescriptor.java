/*
 * Collects the settings of one web container through setters and getters, and prints them. Context
 * groups are stored twice: in a Hashtable keyed by name, and in a Vector of names that keeps the
 * order they were added, which printDescriptor follows. Database pools are kept only in a
 * Hashtable keyed by id, so they print in Hashtable order. The string setters turn text values
 * into booleans or a number. The getters return the stored objects themselves, including the live
 * collections.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.jeusserver.EngineDescriptor;

/**
 * WebContainerDescriptor holds the settings of one web container (servlet engine): its context
 * groups, database connection pools, session clustering, monitoring, and the startup and
 * shutdown methods inherited from EngineDescriptor.
 */
public class WebContainerDescriptor extends EngineDescriptor implements Serializable {

	/**
	 * Stays in step with contextGroups only while groups are added through
	 * addContextGroupDescriptor. The Vector and the Hashtable the getters return are these same
	 * objects, so changes made through them affect this descriptor.
	 */
	private Vector contextGroupNames = new Vector();
	private Hashtable contextGroups = new Hashtable();
	private Hashtable dbConnectionPools = new Hashtable();

	private SessionClusterDescriptor distributedSessionDesc;
	private P2PSessionServerDescriptor p2pSessionServerDesc;
	/**
	 * Starts as an empty descriptor, so monitoring settings print even when none were configured.
	 * The setter may store null, and printDescriptor then skips it.
	 */
	private ContainerMonitorDescriptor containerMonitorDesc = new ContainerMonitorDescriptor();

	private boolean redirectStdOut = false;
	private boolean redirectStdErr = false;
	/**
	 * Security is on unless a setter turns it off.
	 */
	private boolean securitySwitch = true;
	private boolean previous = false;
	// milliseconds; a negative value means the connectors are stopped without a timer
	private long shutdownTimeout = -1;

	public WebContainerDescriptor() {
	}

	/**
	 * Names are kept in the order they were added; a name added again replaces the descriptor.
	 */
	public void addContextGroupDescriptor(String name, ContextGroupDescriptor desc) {
		// A name is appended only the first time, so it keeps its first position. Example: adding
		// "A", "B", "A" gives the names [A, B], and "A" maps to the second descriptor.
		if (!contextGroups.containsKey(name))
			contextGroupNames.addElement(name);
		contextGroups.put(name, desc);
	}

	public Hashtable getContextGroupDescriptor() {
		return contextGroups;
	}

	public ContextGroupDescriptor getContextGroupDescriptor(String name) {
		// A null name returns null here, because Hashtable.get would throw NullPointerException.
		if (name == null)
			return null;
		return (ContextGroupDescriptor) contextGroups.get(name);
	}

	public Vector getContextGroupNames() {
		return contextGroupNames;
	}

	public void addDBConnectionPoolDescriptor(String id, DBConnectionPoolDescriptor desc) {
		// A repeated id replaces the earlier pool descriptor. Hashtable.put throws on a null id or
		// a null descriptor.
		dbConnectionPools.put(id, desc);
	}

	public Hashtable getDBConnectionPoolDescriptor() {
		return dbConnectionPools;
	}

	public DBConnectionPoolDescriptor getDBConnectionPoolDescriptor(String id) {
		if (id == null)
			return null;
		return (DBConnectionPoolDescriptor) dbConnectionPools.get(id);
	}

	public void setDistributedSessionDescriptor(DistributedSessionDescriptor desc) {
		// The descriptor is stored converted, so the getter returns a SessionClusterDescriptor
		// rather than the object that was passed in.
		distributedSessionDesc = SessionClusterDescriptor.valueOf(desc);
	}

	public SessionClusterDescriptor getDistributedSessionDescriptor() {
		return distributedSessionDesc;
	}

	public void setP2PSessionServerDescriptor(P2PSessionServerDescriptor desc) {
		p2pSessionServerDesc = desc;
	}

	public P2PSessionServerDescriptor getP2PSessionServerDescriptor() {
		return p2pSessionServerDesc;
	}

	public void setContainerMonitorDescriptor(ContainerMonitorDescriptor desc) {
		containerMonitorDesc = desc;
	}

	public ContainerMonitorDescriptor getContainerMonitorDescriptor() {
		return containerMonitorDesc;
	}

	public void setRedirectStdOut(String value) {
		// Only "true" in any letter case turns redirection on. Null, "yes" or "1" all give false.
		redirectStdOut = "true".equalsIgnoreCase(value);
	}

	public boolean isRedirectStdOut() {
		return redirectStdOut;
	}

	public void setRedirectStdErr(String value) {
		redirectStdErr = "true".equalsIgnoreCase(value);
	}

	public boolean isRedirectStdErr() {
		return redirectStdErr;
	}

	public void setSecuritySwitch(boolean value) {
		securitySwitch = value;
	}

	public boolean getSecuritySwitch() {
		return securitySwitch;
	}

	public void setIsPrevious(boolean value) {
		previous = value;
	}

	public boolean isPrevious() {
		return previous;
	}

	/**
	 * A value that is null or not a number keeps the current timeout.
	 */
	public void setShutdownTimeout(String value) {
		if (value == null)
			return;
		try {
			// Spaces around the number are allowed, so " 5000 " gives 5000. Negative values such
			// as "-1" are accepted too.
			shutdownTimeout = Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
		}
	}

	public long getShutdownTimeout() {
		return shutdownTimeout;
	}

	/**
	 * Prints the flags and the timeout first, then each sub-descriptor that is set, then the
	 * pools, then the context groups in the order they were added.
	 */
	public void printDescriptor(PrintWriter out) {
		out.println("<<< WebContainer Information >>>");
		out.println("    - redirect stdout  : " + redirectStdOut);
		out.println("    - redirect stderr  : " + redirectStdErr);
		out.println("    - security switch  : " + securitySwitch);
		out.println("    - shutdown timeout : " + shutdownTimeout);
		if (containerMonitorDesc != null)
			containerMonitorDesc.printDescriptor(out);
		if (distributedSessionDesc != null)
			distributedSessionDesc.printDescriptor(out);
		if (p2pSessionServerDesc != null)
			p2pSessionServerDesc.printDescriptor(out);
		for (Enumeration e = dbConnectionPools.elements(); e.hasMoreElements();)
			((DBConnectionPoolDescriptor) e.nextElement()).printDescriptor(out);
		for (Enumeration e = contextGroupNames.elements(); e.hasMoreElements();)
			((ContextGroupDescriptor) contextGroups.get(e.nextElement())).printDescriptor(out);
	}
}
