/*
 * Listens on the remote security port and passes each accepted connection to a worker pool as a
 * fetch thread tied to the shared provider. startup reads the pool size, builds the pool, binds
 * the server socket and starts one thread that runs the accept loop. shutdown clears the running
 * flag, stops the pool, and makes the blocked accept return by opening a loopback connection
 * before it closes the socket. The volatile flag is the only signal between the caller's thread
 * and the loop thread.
 */
package jeus.security.remote;

import java.net.ServerSocket;
import java.net.Socket;

import jeus.util.JeusPort;
import jeus.util.JeusSocket;
import jeus.util.Logger;

public class JRSMAcceptThread implements Runnable {

    /**
     * Fixed to the JeusPort constant and never reassigned, so startup, the loop and shutdown all
     * use the same port.
     */
    private int          port               = JeusPort.RemoteSecurity;

    /**
     * Queue length for connections not yet accepted, passed to every ServerSocket this class
     * opens.
     */
    private int          backlog            = 10;
    
    /**
     * startup replaces this with the system property; if the property fails to parse, the failure
     * is logged and this initial 2 stays.
     */
    private int          workerPoolSize     = 2;

    private JeusRemoteSecurityProvider securityProvider;

    private WorkerPool   workerPool;

    private ServerSocket serverSocket;

    /**
     * Volatile because shutdown writes it on a caller's thread while the accept loop reads it on
     * its own thread.
     */
    private volatile boolean running        = false;

    public JRSMAcceptThread(JeusRemoteSecurityProvider jrsp) {
        this.securityProvider = jrsp;
    }

    public final void run() {

        Socket newSocket = null;

        while (running) {

            try {
                newSocket = serverSocket.accept();
                // The fetch thread's constructor opens its object streams here, on the accept
                // thread, so a failure there lands in the catch below and this socket is closed.
                JRSMFetchThread fetchThread = new JRSMFetchThread(
                        securityProvider, newSocket);
                // The pool calls run, which Handler forwards to execute, so the connection is
                // served on a pool thread while this loop goes back to accept.
                workerPool.execute(fetchThread);
                // Cleared once the pool owns the socket, so the catch never closes a connection
                // that was handed off.
                newSocket = null;
            } catch (Exception e) {
                if (newSocket != null) {
                    try {
                        newSocket.close();
                    } catch (Exception ex) {
                    }
                    newSocket = null;
                }
            	// the connection of shutdown() (closed at once) ends the loop without a failure
            	if (running && String.valueOf(e.getMessage()).toLowerCase().indexOf("socket closed") == -1) {
                    Logger.log(8108, Integer.toString(port), e, 0);
            	}
            } finally {
                try {
                    if (running)
                        serverSocket = new ServerSocket(port, backlog);
                } catch (Exception ex) {
                }
            }
        }
    }

    public final void startup() {

        if (!running) {
            running = true;

            try {
                // When the property is absent the pool gets 8 threads.
                workerPoolSize = Integer.parseInt(System.getProperty("jeus.security.remote.workerPoolSize", "8"));
            }
            catch (Exception e) {
                Logger.log(8108, e, 0);
            }

            workerPool = new WorkerPool(workerPoolSize);
            try {
                serverSocket = new ServerSocket(port, backlog);
                Logger.log(8107, Integer.toString(port), 0);
            } catch (Exception e) {
                Logger.log(8108, Integer.toString(port), e, 0);
            }
            // The loop thread starts whether or not the bind above succeeded; a second startup
            // call does nothing because running is already true.
            new Thread(this).start();
        }

    }

    public final void shutdown() {

        if (running) {
            // Cleared before the wake-up connection, so when accept returns the loop sees the flag
            // off and exits without logging.
            running = false;

            workerPool.stop();

            try {

                // force to close ServerSocket
                Socket socket = JeusSocket.getConnection("127.0.0.1", port, 1000);
                socket.close();
            } catch (Exception e) {;
            } finally {
                try {
                    serverSocket.close();
                } catch (Exception e) {
                }
                serverSocket = null;
            }
        }
    }
}
