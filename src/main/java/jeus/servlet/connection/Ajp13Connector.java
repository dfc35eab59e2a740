/*
 * Accepts AJP13 connections on a TCP server socket and hands each one straight to a request
 * processor taken from its own thread pool. init builds the pool and must come before
 * startConnector, which opens the socket and starts the acceptor thread that executes run. The TCP
 * loop and the nested pipe loop share one recovery scheme: on a general failure they close the
 * listening socket, wait retryInterval seconds, double it and reopen, and they stop if reopening
 * fails. destroy clears running, wakes the blocked accept with a local connection, then closes the
 * socket and tears down the pool.
 */
package jeus.servlet.connection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.Ajp13RequestProcessor;
import jeus.servlet.engine.Ajp13ThreadPoolManager;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;
import jeus.util.message.JeusMessage_WebContainer1;
import jeus.util.net.PipeServerSocket;
import jeus.util.net.PipeSocket;

public class Ajp13Connector extends Connector {

    /**
     * Volatile because destroy sets it from another thread while the acceptor loop reads it.
     */
    private volatile boolean running = true;
    private ServerSocket serverSocket;
    /**
     * destroy calls this only when it is non-null.
     */
    private Ajp13PipeConnector pipeConnector;

    // if accepting fails, back off 1, 2, 4, 8, ... sec
    // and then recreate the server socket.
    private int retryInterval = 1;
    /**
     * Supplies processors to the acceptor and thread counts to getThreadInfo.
     */
    private Ajp13ThreadPoolManager poolManager;

    public Ajp13Connector(ContextGroup grp, ConnectionDescriptor cd) {
        super(grp, cd);

        // The pool manager is built here, but its threads are created only in init.
        poolManager = new Ajp13ThreadPoolManager(grp, cd);
    }

    public void init() throws StartingException {
        try {
            // A failure is logged and rethrown as a StartingException carrying the listener id,
            // which aborts startup of this connector.
            poolManager.createPool();
        } catch (Exception ee) {
            if (logger.isLoggable(JeusMessage_WebContainer1._2050_LEVEL))
                logger.log(JeusMessage_WebContainer1._2050_LEVEL, JeusMessage_WebContainer1._2050, listenerId,
                        ee);
            throw new StartingException(JeusMessage_WebContainer1._2050, listenerId, ee);
        }
    }

    public void startConnector() throws StartingException {
        Throwable socketEx = null;
        Throwable pipeEx = null;
        boolean socketOK = false;
        boolean pipeOK = false;

        // A non-positive port skips the socket setup, leaves both flags false and reaches the
        // throw below.
        if (this.port > 0) {
            // socket type
            try {
                // backlog bounds how many pending connections the OS queues before accept takes
                // them.
                serverSocket = new ServerSocket(port, this.backlog);
            } catch (Exception e) {
                socketEx = e;
                if (logger.isLoggable(JeusMessage_WebContainer1._2051_LEVEL))
                    logger.log(JeusMessage_WebContainer1._2051_LEVEL, JeusMessage_WebContainer1._2051,
                            new String[] { listenerId, String.valueOf(port) }, e);
            }

            if (socketEx == null) {
                // The acceptor runs run on its own thread, named after the listener id with
                // -acceptor appended.
                Thread listener = new Thread(this);
                listener.setName(new StringBuffer().append(listenerId).append("-acceptor").toString());
                listener.start();
                socketOK = true;
                if (logger.isLoggable(JeusMessage_WebContainer1._2052_LEVEL))
                    logger.log(JeusMessage_WebContainer1._2052_LEVEL, JeusMessage_WebContainer1._2052,
                            new String[] { listenerId, String.valueOf(port) });
            }
        }

        // Startup succeeds if either path is up; otherwise the socket exception is preferred as
        // the cause.
        if (pipeOK || socketOK)
            return;
        throw new StartingException(JeusMessage_WebContainer1._2051, new String[] { listenerId,
                String.valueOf(port) }, (socketEx == null) ? pipeEx : socketEx);
    }

    // Use a connection thread to receive a request.
    public void run() {
        while (running) {
            try {
                // if can't accept other request, it blocks.
                Socket socket = serverSocket.accept();
                // destroy clears running and then connects to the port so this accept returns;
                // that wake-up socket is closed, and the loop exits at its check.
                if (!running) {
                    try {
                        socket.close();
                    } catch (Exception ee) {
                    }
                    continue;
                }

                // reset
                retryInterval = 1;
                // A successful accept resets the back-off interval. A null processor means no
                // worker is available, so the connection is closed at once rather than held,
                // dropping that client.
                Ajp13RequestProcessor proc = poolManager.getProcessor();
                if (proc == null) {
                    if (logger.isLoggable(JeusMessage_WebContainer1._2080_LEVEL))
                        logger.log(JeusMessage_WebContainer1._2080_LEVEL, JeusMessage_WebContainer1._2080);
                    try {
                        socket.close();
                    } catch (Exception ee) {
                    }
                    continue;
                }

                try {
                    // Disables Nagle's algorithm so small AJP packets go out without delay; a
                    // failure here is only printed.
                    socket.setTcpNoDelay(true);
                } catch (SocketException se) {
                    se.printStackTrace();
                }

                // startWorking takes over the socket; this loop closes it only if startWorking
                // throws IOException.
                try {
                    // start to work!
                    proc.startWorking(socket);
                } catch (IOException ie) {
                    if (logger.isLoggable(JeusMessage_WebContainer1._2088_LEVEL))
                        logger.log(JeusMessage_WebContainer1._2088_LEVEL, JeusMessage_WebContainer1._2088,
                                listenerId);

                    try {
                        socket.close();
                    } catch (Exception ee) {
                    }
                }

            } catch (InterruptedIOException ie) {
            } catch (SocketException se) {
                // A SocketException is logged with the current thread count and followed by a
                // pause of retryInterval seconds. The server socket is neither closed nor
                // reopened, and the interval is not doubled. An InterruptedIOException is ignored,
                // and the loop accepts again.
                if (running && logger.isLoggable(JeusMessage_WebContainer1._2081_LEVEL)) {
                    logger.log(JeusMessage_WebContainer1._2081_LEVEL,
                            JeusMessage_WebContainer1._2081,
                            new String[] { listenerId, String.valueOf(poolManager.getCurrentThreadNum()) },
                            se);
                }
                if (running) {
                    try {
                        Thread.sleep(retryInterval * 1000);
                    } catch (Exception ee) {
                    }
                }
            } catch (Exception e) {
                // when getting SHUTDOWN signal from the other including myself
                // ,ServerSocket is already closed. and so exception is thrown.
                if (running == false)
                    continue;

                //just in case of I/O error
                if (serverSocket != null) {
                    // Any other exception while running closes the listening socket so it can be
                    // rebuilt.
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
                // Doubling after the wait gives pauses of 1, 2, 4 and 8 seconds over consecutive
                // failures, until a successful accept resets the interval to 1.
                retryInterval *= 2;
                try {
                    // Rebinds the same port and backlog; if that fails, the loop ends and the
                    // connector stops accepting for good.
                    serverSocket = new ServerSocket(port, backlog);
                } catch (Exception ee) {
                    if (logger.isLoggable(JeusMessage_WebContainer1._2051_LEVEL))
                        logger.log(JeusMessage_WebContainer1._2051_LEVEL, JeusMessage_WebContainer1._2051,
                                new String[] { listenerId, String.valueOf(port) }, ee);
                    running = false;
                }
            }
        }

        // Logged once the loop exits, whether through destroy or through a failed rebind.
        if (logger.isLoggable(JeusMessage_WebContainer1._2056_LEVEL))
            logger.log(JeusMessage_WebContainer1._2056_LEVEL, JeusMessage_WebContainer1._2056,
                    new String[] { listenerId, String.valueOf(port) });

        return;
    }

    public void destroy(SimpleTimer wd) {
        // Cleared first so the acceptor treats the wake-up connection below as a shutdown signal.
        running = false;

        try {
            // Connecting to its own port unblocks the accept; an IOException, as when nothing is
            // listening any more, is ignored.
            Socket nullSock = new Socket("127.0.0.1", port);
            nullSock.close();
        } catch (IOException e) {
        }

        try {
            if (serverSocket != null)
                serverSocket.close();
            // Both calls share one try, so an IOException from close skips poolManager.destroy.
            poolManager.destroy();
        } catch (IOException e) {
        }

        if (pipeConnector != null)
            pipeConnector.destroy();

        // Waits for the worker threads to end, using the given timer.
        poolManager.waitWorkerDestroy(wd);
    }

    // returns information of thread pool.
    protected int[] getThreadInfo() {

        // Slots are current threads, -1 where ApacheConnector reports its wait-queue length, and
        // the maximum; this connector hands sockets straight to processors and keeps no queue.
        int[] threadlist = new int[3];

        threadlist[0] = poolManager.getCurrentThreadNum();
        threadlist[1] = -1;
        threadlist[2] = poolManager.getMaxThreadNum();

        return threadlist;
    }

    public ThreadPoolManager[] getThreadPoolManager() {
        // Returns the single pool as a one-element array.
        return new ThreadPoolManager[] { poolManager };
    }

    /**
     * Accept loop for a local pipe server socket that shares the outer pool manager, listener id
     * and backlog but has its own running flag and back-off.
     */
    public class Ajp13PipeConnector implements Runnable {
        private boolean running = true;
        private PipeServerSocket serverSocket;
        private int retryInterval = 1;

        Ajp13PipeConnector(PipeServerSocket serverSocket) {
            this.serverSocket = serverSocket;
        }

        public void run() {
            // The path is read once before the loop and is used only in the final log message.
            String path = serverSocket.getPath();
            while (running) {
                try {
                    // if can't accept other request, it blocks.
                    Socket socket = serverSocket.accept();

                    // shutdown signal received from the other where is local,
                    // so, never
                    // process the request.
                    if (running == true) {

                        // reset
                        retryInterval = 1;
                        // Same handoff as the TCP loop, except that TcpNoDelay is not set.
                        Ajp13RequestProcessor proc = poolManager.getProcessor();
                        if (proc == null) {
                            if (logger.isLoggable(JeusMessage_WebContainer1._2080_LEVEL))
                                logger.log(JeusMessage_WebContainer1._2080_LEVEL,
                                        JeusMessage_WebContainer1._2080);
                            try {
                                socket.close();
                            } catch (Exception ee) {
                            }
                            continue;
                        }

                        try {
                            // start to work!
                            proc.startWorking(socket);
                        } catch (IOException ie) {
                            if (logger.isLoggable(JeusMessage_WebContainer1._2088_LEVEL))
                                logger.log(JeusMessage_WebContainer1._2088_LEVEL,
                                        JeusMessage_WebContainer1._2088, listenerId);

                            try {
                                socket.close();
                            } catch (Exception ee) {
                            }
                        }
                    }

                } catch (InterruptedIOException ie) {
                } catch (SocketException se) {
                    // Unlike the TCP loop, a SocketException here is logged with no pause before
                    // the next accept.
                    if (running && logger.isLoggable(JeusMessage_WebContainer1._2081_LEVEL)) {
                        logger.log(JeusMessage_WebContainer1._2081_LEVEL,
                                JeusMessage_WebContainer1._2081,
                                new String[] { listenerId,
                                        String.valueOf(poolManager.getCurrentThreadNum()) }, se);
                    }
                } catch (Exception e) {
                    // when getting SHUTDOWN signal from the other including
                    // myself ,ServerSocket is already closed. and so exception is thrown.
                    if (running == false)
                        continue;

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
                    // Same doubling back-off; the pipe is recreated from listenerId and backlog,
                    // not from the old path.
                    retryInterval *= 2;
                    try {
                        serverSocket = new PipeServerSocket(listenerId, backlog);
                    } catch (Exception ee) {
                        if (logger.isLoggable(JeusMessage_WebContainer1._2051_LEVEL))
                            logger.log(JeusMessage_WebContainer1._2051_LEVEL,
                                    JeusMessage_WebContainer1._2051, new String[] { listenerId,
                                            String.valueOf(port) }, ee);
                        // A failed recreate ends this loop for good.
                        running = false;
                    }
                }
            }

            if (logger.isLoggable(JeusMessage_WebContainer1._2056_LEVEL))
                logger.log(JeusMessage_WebContainer1._2056_LEVEL, JeusMessage_WebContainer1._2056,
                        new String[] { listenerId, path });
        }

        void destroy() {
            running = false;
            try {
                // Opening a pipe connection to its own path unblocks accept, just as the TCP
                // wake-up does in the outer destroy.
                PipeSocket nullSock = new PipeSocket(serverSocket.getPath());
                nullSock.close();
            } catch (Exception e) {
            }

            try {
                serverSocket.close();
            } catch (IOException e) {
            }
        }
    }
}
