/*
 * Follows the same lifecycle as the HTTP connector but delegates to a TMAXWebConnectorManager,
 * which is built in the constructor, initialized by startConnector, and finished and cleared by
 * destroy. Monitoring returns the manager's own array of pool managers, while the thread summary
 * reads a single pool manager from it.
 */
package jeus.servlet.connection;

import jeus.servlet.connector.WebThreadPoolManager;
import jeus.servlet.connector.protocol.tmax.TMAXWebConnectorManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;

/**
 * Connector for Tmax connections.
 */

public class NIOTmaxConnector extends Connector {

	TMAXWebConnectorManager webConnector;

	public NIOTmaxConnector(ContextGroup contextGroup, ConnectionDescriptor desc) {
		super(contextGroup, desc);
		// Building the manager cannot fail here, so unlike the HTTP variant the constructor
		// declares no StartingException.
		webConnector = new TMAXWebConnectorManager (contextGroup, desc);
	}

	public void init() throws StartingException {
		
	}
	
	public void startConnector () throws StartingException {
		if (webConnector == null) 
			throw new StartingException ("WebConnector must be initialized");
		// Startup happens here; init is left empty.
		webConnector.init();
	}

	public void run() {
		
	}

	public void destroy (SimpleTimer timer) {
    	// Nulling the manager makes repeated destroy calls harmless and makes getThreadInfo fall
    	// back to zeros.
    	if(webConnector != null) {
    		webConnector.finish();
    		webConnector = null;
    	}
	}

	// for monitoring 
    public ThreadPoolManager[] getThreadPoolManager() {
    	// The array comes straight from the manager with no wrapping.
    	return webConnector.getThreadPoolManagers();
    }

    // for monitoring 
    protected int[] getThreadInfo() {
    	// Uses the same three-slot layout as the HTTP connector (current, waiting, maximum), with
    	// zeros if the manager or its pool is missing.
    	int[] info = new int[3];
    	
    	if(webConnector == null)
    		return info;
    	
    	WebThreadPoolManager poolManager = webConnector.getThreadPoolManager();
    	
    	if(poolManager == null)
    		return info;
    	
    	info[0] = poolManager.getCurrentThreadNum();
    	info[1] = poolManager.getWaitQueueCount();
    	info[2] = poolManager.getMaxThreadNum();
		
    	return info;
    }
}
