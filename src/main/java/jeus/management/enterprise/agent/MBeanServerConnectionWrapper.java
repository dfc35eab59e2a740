package jeus.management.enterprise.agent;

import java.io.IOException;

import javax.management.MBeanServerConnection;

/**
 * A connection to the MBean server of another server that reconnects when the connection is
 * lost (see RemoteMBeanServerConnectionInvocationHandler).
 */
public interface MBeanServerConnectionWrapper extends MBeanServerConnection {
	/** Closes the connector behind the connection. */
	void close() throws IOException;
}
