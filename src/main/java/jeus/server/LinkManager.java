/*
 * Accepts node controller connections: it registers itself with JeusSocketDispatcher as a
 * VirtualListener, and onSocket hands each delivered socket to a new ControlThread. ControlThreads
 * run on a pool of threadPoolSize threads that this listener creates.
 */
package jeus.server;

import java.io.IOException;
import java.net.Socket;

import javax.management.ObjectName;

import jeus.util.CommonExecutor;
import jeus.util.PooledExecutorFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.net.JeusSocketDispatcher;
import jeus.util.net.VirtualListener;

/**
 * Receives node controller connections and hands each one to a pooled ControlThread.
 */
public class LinkManager implements VirtualListener {
    //=======================================================================================================
    //	FIELDS
    //=======================================================================================================
    private CommonExecutor executor;
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");
    private JeusServer server;


    //=======================================================================================================
    //	CONSTRUCTOR
    //=======================================================================================================
    public LinkManager(int backlog, JeusServer server, int threadPoolSize, ObjectName parent)
            throws JeusServerException {
        this.server = server;
        // Created before registration so that the pool exists before onSocket can be called.
        executor = PooledExecutorFactory.createPooledExecutor("jeus.server.ControlThread", threadPoolSize);

        try {
            JeusSocketDispatcher.registerHandler(this);
        } catch (Throwable ex) {
            // Any failure to register is wrapped in JeusServerException and ends construction.
            throw new JeusServerException(JeusMessage_Manager._277, ex);
        }
    }

    public String getId() {
        // Fixed identifier this listener reports through VirtualListener.
        return "NodeController";
    }

    public void onSocket(Socket socket) throws IOException {
        try {
            // One ControlThread per connection; resumeNew hands it the socket before it is queued
            // on the pool.
            ControlThread controlThread = new ControlThread(server); // thread for each connection
            controlThread.resumeNew(socket);
            executor.execute(controlThread);
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_Manager._278_LEVEL)) {
                logger.log(JeusMessage_Manager._278_LEVEL, JeusMessage_Manager._278, ex);
            }
            // If setup or queuing fails, the socket is closed instead of left open, and the
            // failure is only logged.
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
