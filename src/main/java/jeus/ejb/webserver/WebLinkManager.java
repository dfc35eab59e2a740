/*
 * Accepts sockets passed in by JeusSocketDispatcher under the service id given by the ClassFTP
 * port, and runs each one on a pooled thread as a HandlerThread. export registers with the
 * dispatcher and sets exported. unexport unregisters, shuts the pool down and clears the flag,
 * after which any socket still handed in is closed.
 */
package jeus.ejb.webserver;

import java.io.IOException;
import java.net.Socket;

import javax.management.ObjectName;

import jeus.util.CommonExecutor;
import jeus.util.JeusPort;
import jeus.util.PooledExecutorFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;
import jeus.util.net.JeusSocketDispatcher;
import jeus.util.net.VirtualListener;

public class WebLinkManager implements VirtualListener 
{
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.webserver");
    private final int port = JeusPort.ClassFTP;
    
    public boolean exported = false;
    private CommonExecutor pooledExecutor;
    
    public WebLinkManager(int backlog, int threadPoolSize, ObjectName objectName) throws WebServerException {
        try {
        	pooledExecutor = PooledExecutorFactory.createPooledExecutor("WebLinkManager", threadPoolSize);
        } catch(Throwable ex) {
            if(logger.isLoggable(JeusMessage_EJB10._6401_LEVEL))
                logger.logp(JeusMessage_EJB10._6401_LEVEL, "WebLinkManager", "<init>", JeusMessage_EJB10._6401, Integer.toString(port), ex);
            throw new WebServerException(JeusMessage_EJB10._6401, Integer.toString(port), ex);
        }
    }

    public void export() throws IOException {
    	JeusSocketDispatcher.registerHandler(this);
        exported = true;
    }
    
    public void unexport() {
    	JeusSocketDispatcher.unregisterHandler(this);
    	pooledExecutor.shutdownNow(null);
        exported = false;
    }
    
    // return the service id
    public String getId() {
    	return String.valueOf(port);
    }

	// service the connected socket from client
	public void onSocket(Socket socket) throws IOException
	{
		// A socket that arrives while the manager is not exported is closed at once instead of
		// being queued.
		if(!exported) {
			try { socket.close(); } catch(IOException ioe) {}
			return;
		}
		
		HandlerThread thread = new HandlerThread();
		thread.resumeNew(socket);
		
		// If the pool refuses the task, the socket is closed so the connection is not left open.
		try {
			pooledExecutor.execute(thread);
		} catch(Throwable t) {
		    try { 
		    	socket.close(); 
		    } catch(Throwable ex) {}
		}
	}
}
