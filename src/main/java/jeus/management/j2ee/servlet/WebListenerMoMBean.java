/*
 * Declares a web listener's management view: its thread pools, listed by name and resolved to
 * MBean ObjectNames through getPoolByName, its type and port, and the read, post-data and
 * reconnect timeouts as getter/setter pairs.
 */
package jeus.management.j2ee.servlet;

import javax.management.ObjectName;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StateManageable;

/**
 * A web listener of a context group and its thread pools.
 */
public interface WebListenerMoMBean extends J2EEManagedObjectMBean, StateManageable {
	String[] getThreadPools() throws Exception;

	ObjectName getPoolByName(String poolId);

	String getType() throws Exception;

	void setType(String _type);

	int getPort() throws Exception;

	boolean isSecure();

	int getpostdataReadTimeout();

	int getreadTimeout();

	long getreconnectTimeout();

	void setpostdataReadTimeout(int value);

	void setreadTimeout(int value);

	void setreconnectTimeout(long value);
}
