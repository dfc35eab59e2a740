/*
 * Thin wrapper that builds a WebLinkManager with a pool of 5 threads and a backlog of 50, forwards
 * export and unexport to it, and logs each step. Any failure while building the manager, and any
 * IOException from export, is rethrown as a WebServerException.
 */
package jeus.ejb.webserver;

import java.io.IOException;

import javax.management.ObjectName;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;

public class WebServer
{
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.webserver");
    private WebLinkManager acceptThread;
    private int threadPoolSize = 5;
    private int backlog = 50;

	public WebServer(ObjectName objectName) throws WebServerException {
        try {
            acceptThread = new WebLinkManager(backlog, threadPoolSize, objectName);
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB10._6451_LEVEL))
                logger.logp(JeusMessage_EJB10._6451_LEVEL, "WebServer", "<init>", JeusMessage_EJB10._6451, ex);
            throw new WebServerException(JeusMessage_EJB10._6451, ex);
        }
    }
    
    public void export() throws WebServerException {    	
    	try {
    		acceptThread.export();
    	} catch(IOException ioe) {
    		// The IOException text becomes the message, and the exception is kept as the cause.
    		throw new WebServerException(ioe.toString(), ioe);
    	}

        if (logger.isLoggable(JeusMessage_EJB10._6452_LEVEL))
            logger.logp(JeusMessage_EJB10._6452_LEVEL, "WebServer", "export", JeusMessage_EJB10._6452);
    }

    public void unexport() {
        acceptThread.unexport();
        if(logger.isLoggable(JeusMessage_EJB10._6453_LEVEL))
            logger.logp(JeusMessage_EJB10._6453_LEVEL, "WebServer", "unexport", JeusMessage_EJB10._6453);
    }
}
