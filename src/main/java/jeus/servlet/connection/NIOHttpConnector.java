/*
 * Wraps an HTTP web connector so it can be driven through the generic connector lifecycle: the
 * constructor builds it, startConnector initializes it, and destroy finishes and drops it. The
 * monitoring methods read thread-pool figures from that same web connector and report zeros once
 * it is gone.
 */
package jeus.servlet.connection;

import jeus.servlet.connector.HTTPWebConnector;
import jeus.servlet.connector.WebConnector;
import jeus.servlet.connector.WebConnectorException;
import jeus.servlet.connector.WebThreadPoolManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;

public class NIOHttpConnector extends Connector {

	WebConnector webConnector;

	public NIOHttpConnector(ContextGroup ctxGroup,
			ConnectionDescriptor desc) throws StartingException {
		super(ctxGroup, desc);
		// A WebConnectorException from construction is rethrown as StartingException, the type the
		// lifecycle methods declare.
		try {
			webConnector = new HTTPWebConnector(ctxGroup, desc);
		} catch (WebConnectorException e) {
			throw new StartingException (e);
		}
	}

	public void init() throws StartingException {
		
	}
	
	public void startConnector () throws StartingException {
		if (webConnector == null) 
			throw new StartingException ("WebConnector must be initialized");
		// Startup work happens here rather than in init, which is left empty.
		webConnector.init();
	}

	public void run() {
		
	}

	public void destroy (SimpleTimer timer) {
    	// Clearing the field after finish makes a second destroy a no-op and makes getThreadInfo
    	// report zeros afterwards.
    	if(webConnector != null) {
    		webConnector.finish();
    		webConnector = null;
    	}
	}

	// for monitoring 
    public ThreadPoolManager[] getThreadPoolManager() {
    	// Wraps the single pool manager in a one-element array to fit the array-returning
    	// signature.
    	return new ThreadPoolManager[] {webConnector.getThreadPoolManager()};
    }

    // for monitoring 
    protected int[] getThreadInfo() {
    	// Slot 0 holds current threads, slot 1 waiting requests and slot 2 the maximum; all stay 0
    	// when no connector or pool is available.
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
