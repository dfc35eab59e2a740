/*
 * Accepts TCP connections and puts each one into a queue shared with its thread pool instead of
 * handing it to a processor directly. init must run before startConnector, because it fetches the
 * queue and creates the pool. startConnector binds the port, throws StartingException at once if
 * binding fails, and starts the acceptor thread. On an accept failure the loop closes the socket,
 * waits retryInterval seconds, prunes queued sockets, doubles the interval and rebinds, and it
 * ends if the rebind fails. destroy wakes the blocked accept with a local connection and shuts
 * down the pool.
 */
package jeus.servlet.connection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ApacheThreadPoolManager;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;
import jeus.servlet.util.StandardQueue;
import jeus.util.message.JeusMessage_WebContainer1;

public class ApacheConnector extends Connector {

    private volatile boolean running = true;
    private ServerSocket serverSocket;
    private StandardQueue connQueue;

    // if accepting fails, back off 1, 2, 4, 8, ... sec
    // and then recreate the server socket.
    private int retryInterval = 1;
    private ApacheThreadPoolManager poolManager;

    public ApacheConnector(ContextGroup grp, ConnectionDescriptor cd) {
        super(grp, cd);

        poolManager = new ApacheThreadPoolManager(grp, cd);
    }

    public void init() throws StartingException {
        try {
            // The queue is taken before createPool, and run puts accepted sockets into it; a
            // failure in either call stops the connector from starting.
            this.connQueue = poolManager.getQueue();
            poolManager.createPool();
        } catch (Exception ee) {
            if (logger.isLoggable(JeusMessage_WebContainer1._2050_LEVEL))
                logger.log(JeusMessage_WebContainer1._2050_LEVEL, JeusMessage_WebContainer1._2050, listenerId,
                        ee);
            throw new StartingException(JeusMessage_WebContainer1._2050, listenerId, ee);
        }
    }

    public void startConnector() throws StartingException {

        try {
            // Unlike Ajp13Connector, the port is tried whatever its value, and a bind failure
            // throws immediately.
            serverSocket = new ServerSocket(port, this.backlog);
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_WebContainer1._2051_LEVEL))
                logger.log(JeusMessage_WebContainer1._2051_LEVEL, JeusMessage_WebContainer1._2051,
                        new String[] { listenerId, String.valueOf(port) }, e);
            throw new StartingException(JeusMessage_WebContainer1._2051, new String[] { listenerId,
                    String.valueOf(port) }, e);
        }

        Thread listener = new Thread(this);
        listener.setName(new StringBuffer().append(listenerId).append("-acceptor").toString());
        listener.start();
        if (logger.isLoggable(JeusMessage_WebContainer1._2052_LEVEL))
            logger.log(JeusMessage_WebContainer1._2052_LEVEL, JeusMessage_WebContainer1._2052,
                    new String[] { listenerId, String.valueOf(port) });
    }

    // Use a connection thread to receive a request.
    public void run() {
        while (running) {
            try {
                // if can't accept other request, it blocks.
                Socket socket = serverSocket.accept();
                // Discards the wake-up connection that destroy makes after clearing running.
                if (!running) {
                    try {
                        socket.close();
                    } catch (Exception ee) {
                    }
                    continue;
                }
                // reset
                retryInterval = 1;
                try {
                    // A failure to disable Nagle's algorithm is silently ignored.
                    socket.setTcpNoDelay(true);
                } catch (Exception se) {
                }

                // The acceptor does not check for a free worker; the socket is simply left in the
                // queue.
                connQueue.put(socket);
            } catch (InterruptedIOException ie) {
            } catch (Exception e) {

                // when getting SHUTDOWN signal from the other including myself
                // ,ServerSocket is already closed. and so exception is thrown.
                if (running == false)
                    continue;

                // A SocketException only adds a log entry with the queue and thread counts; it
                // then takes the same close-and-rebind path as other exceptions, unlike in
                // Ajp13Connector.
                if (e instanceof SocketException && logger.isLoggable(JeusMessage_WebContainer1._2054_LEVEL)) {
                    logger.log(
                            JeusMessage_WebContainer1._2054_LEVEL,
                            JeusMessage_WebContainer1._2054,
                            new String[] { listenerId,
                                    String.valueOf(connQueue.getWaitQueueCount()),
                                    String.valueOf(poolManager.getCurrentThreadNum()) }, e);
                }

                //just in case of I/O error
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (Exception ee) {
                    }
                }

                if (logger.isLoggable(JeusMessage_WebContainer1._2055_LEVEL))
                    logger.log(JeusMessage_WebContainer1._2055_LEVEL, JeusMessage_WebContainer1._2055,
                            listenerId, e);

                // wait and recreate
                try {
                    Thread.sleep(retryInterval * 1000);
                } catch (Exception ee) {
                }
                // drop queued connections that waited while the server socket was down
                connQueue.deleteSockets(retryInterval);

                // Pauses grow as 1, 2, 4 seconds over consecutive failures; deleteSockets receives
                // the interval before it is doubled.
                retryInterval *= 2;
                try {
                    // If rebinding fails, the loop ends and no more connections are accepted.
                    serverSocket = new ServerSocket(port, this.backlog);
                } catch (Exception ee) {
                    if (logger.isLoggable(JeusMessage_WebContainer1._2051_LEVEL))
                        logger.log(JeusMessage_WebContainer1._2051_LEVEL, JeusMessage_WebContainer1._2051,
                                new String[] { listenerId, String.valueOf(port) }, ee);
                    running = false;
                }
            }
        }

        if (logger.isLoggable(JeusMessage_WebContainer1._2056_LEVEL))
            logger.log(JeusMessage_WebContainer1._2056_LEVEL, JeusMessage_WebContainer1._2056,
                    new String[] { listenerId, String.valueOf(port) });

        return;
    }

    public void destroy(SimpleTimer wd) {
        running = false;

        try {
            // Connects to its own port so the blocked accept returns and sees that running is
            // false.
            Socket nullSock = new Socket("127.0.0.1", port);
            nullSock.close();
        } catch (IOException e) {
        }

        try {
            if (serverSocket != null)
                serverSocket.close();
            poolManager.destroy();
            // Unlike in Ajp13Connector, the wait for workers shares the try with close, so an
            // IOException from close skips both pool calls.
            poolManager.waitWorkerDestroy(wd);
        } catch (IOException e) {
        }
    }

    // returns information of thread pool.
    protected int[] getThreadInfo() {

        int[] threadlist = new int[3];

        threadlist[0] = poolManager.getCurrentThreadNum();
        // The middle slot is the number of sockets waiting in the queue, where Ajp13Connector
        // reports -1.
        threadlist[1] = poolManager.getWaitQueueCount();
        threadlist[2] = poolManager.getMaxThreadNum();

        return threadlist;
    }

    public ThreadPoolManager[] getThreadPoolManager() {
        return new ThreadPoolManager[] { poolManager };
    }
}
