/*
 * Server-side JMXMP listener that takes sockets handed over by a shared-port component instead of
 * opening its own server socket. start registers it with the socket dispatcher when one exists,
 * and otherwise with the first unified transport server. After registering, start merges the
 * environment maps. onSocket queues each delivered socket and wakes a waiting accept, which wraps
 * the socket in a SocketNonblockingConnection. stop unregisters from whichever of the two
 * registries is available.
 */
package jeus.management.remote.jeusmp;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.MessageConnection;
import javax.management.remote.generic.MessageConnectionServer;

import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.Queue;
import jeus.util.net.JeusSocketDispatcher;
import jeus.util.net.VirtualListener;

public class OneSocketNonblockingConnectionServer implements MessageConnectionServer, VirtualListener {
    private Map env;
    private JMXServiceURL addr;
    private Queue queue = new Queue();
    /**
     * URL path of the service address, exposed through getId.
     */
    private String id;

    public OneSocketNonblockingConnectionServer(JMXServiceURL address, Map env) {
        this.addr = address;
        this.env = env;
        this.id = address.getURLPath();
    }

    // from MessageConnectionServer
    public void start(Map env) throws IOException {
        if (JeusSocketDispatcher.instance != null)
            JeusSocketDispatcher.registerHandler(this);
        else // a server of a domain: its base listener
            UnifiedTransportServer.getFirstServer().register(this);

        // Constructor entries are copied first and start's entries second, so on a duplicate key
        // the value passed to start wins; a null map is skipped.
        Map newEnv = new HashMap();
        if (this.env != null)
            newEnv.putAll(this.env);
        if (env != null)
            newEnv.putAll(env);
        this.env = newEnv;
    }

    // from MessageConnectionServer
    public MessageConnection accept() throws IOException {
        Socket socket;

        synchronized (this) {
            try {
                // A null front means no socket is waiting; the thread then waits on this until
                // onSocket notifies it, and rechecks after each wake-up.
                socket = (Socket) queue.getFront();

                while (socket == null) {
                    this.wait();
                    socket = (Socket) queue.getFront();
                }
            } catch (InterruptedException e) {
                // An interrupt ends accept with null rather than an exception.
                return null;
            }

            // The wrapping constructor registers the socket with the shared selector at once; the
            // connection's state stays UNCONNECTED until its connect is called.
            return new SocketNonblockingConnection(socket);
        }
    }

    // from MessageConnectionServer
    public void stop() throws IOException {
        if (JeusSocketDispatcher.instance != null)
            JeusSocketDispatcher.unregisterHandler(this);
        else if (UnifiedTransportServer.getFirstServer() != null)
            UnifiedTransportServer.getFirstServer().unregister(this);
    }

    // from MessageConnectionServer
    public JMXServiceURL getAddress() {
        return addr;
    }

    public String getId() {
        return id;
    }

    // from VirtualListener
    public int getPort() {
        // The port comes from the service address, not from any bound socket.
        return addr.getPort();
    }

    public void onSocket(Socket socket) throws IOException {
        synchronized (this) {
            queue.add(socket);
            // Each call adds one socket and wakes one accept thread.
            notify();
        }
    }

}
