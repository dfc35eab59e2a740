/*
 * Adapter that hands a TCP listener to a TCPWebConnector, which does its own I/O and owns its
 * thread pool. init and run do nothing, startConnector only calls the web connector's init, and
 * destroy finishes it and drops the reference.
 */
package jeus.servlet.connection;

import jeus.servlet.connector.WebConnector;
import jeus.servlet.connector.WebThreadPoolManager;
import jeus.servlet.connector.protocol.tcp.TCPWebConnector;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;

public class NIOTCPConnector extends Connector {
	WebConnector webConnector;

	public NIOTCPConnector(ContextGroup ctxGroup, ConnectionDescriptor desc) {
		super(ctxGroup, desc);

		webConnector = new TCPWebConnector(ctxGroup, desc);
	}

	public void init() throws StartingException {
		// nothing to do
	}

	public void startConnector() throws StartingException {
		// The field is null only after destroy, so a start after destroy fails here.
		if (webConnector == null) {
			throw new StartingException("WebConnector must be initialized");
		}
		webConnector.init();
	}

	public void run() {
		// nothing to do
	}

	public void destroy(SimpleTimer timer) {
		if (webConnector != null) {
			webConnector.finish();
			webConnector = null;
		}
	}

	public ThreadPoolManager[] getThreadPoolManager() {
		// After destroy webConnector is null and this throws NullPointerException. The factory
		// calls it right after construction, while the field is set.
		return new ThreadPoolManager[] { webConnector.getThreadPoolManager() };
	}

	protected int[] getThreadInfo() {
		int info[] = new int[3];
		// Returns all zeros once destroyed or when no pool manager exists.
		if (webConnector == null)
			return info;
		WebThreadPoolManager poolManager = webConnector.getThreadPoolManager();
		if (poolManager == null)
			return info;
		info[0] = poolManager.getCurrentThreadNum();
		info[1] = poolManager.getWaitQueueCount();
		info[2] = poolManager.getMaxThreadNum();
		return info;
	}
}
