/*
 * Listens on a server socket and gives each accepted connection a handler that reads one opening
 * Message and checks its magic number. By the message code, the handler registers the peer with
 * ConnectionManager as another server, a new local client or a reconnecting client, sends an ack
 * and starts a Receiver thread. init must run before start, because it creates the executor that
 * run feeds. destroy stops the loop by clearing running and then sending CLOSE to its own port.
 */
package jeus.jndi.jns.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.OptionalDataException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.jndi.jns.common.ClusterInfo;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NodeInfo;
import jeus.jndi.jns.util.SocketStream;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;

public class Acceptor extends Thread {
    /**
     * Every opening Message must carry this value as its message ID, or the connection is closed;
     * destroy's CLOSE carries it too, so its handler accepts it.
     */
    private final static int magicNum = 970380;

    /**
     * These three are static, so init on any instance changes them for every instance; bufferSize
     * sets the stream buffers of each accepted connection.
     */
    private static int port = JeusPort.JNDI;
    private static int backlogSize = 125;
    private static int bufferSize = 65535;

    /**
     * Maps host name to IP address and is sent to local clients in their ack; the constructor
     * fills it, and a client connection fills it from server connections while it is still empty.
     */
    private static Hashtable clusterInfoTable = new Hashtable();

    private boolean running = true;
    ServerSocket serverSocket = null;
    static DirService dirService;

    /**
     * sync guards arrived, the handshake between arriveMessage and the wait in
     * SendDirectBindingsHandler.
     */
    private Object sync = new Object();
    private boolean arrived = false;

    private QueuedExecutor queuedExecutor;

    public Acceptor(ClusterInfo clusterInfo) {
        boolean localFound = true;
        Enumeration e = clusterInfo.getNodes();
        while (e.hasMoreElements()) {
            NodeInfo nodeInfo = (NodeInfo) e.nextElement();
            if (localFound == false) {
                if (nodeInfo.equals(clusterInfo.getLocalNode()))
                    localFound = true;
                continue;
            }
            if (!nodeInfo.equals(clusterInfo.getLocalNode()) && !nodeInfo.getHost().equals("127.0.0.1")) {
                try {
                    clusterInfoTable.put(nodeInfo.getHost(), JeusProperties.getByName(nodeInfo.getHost()).getHostAddress());
                } catch (Throwable t) {
                }
            }
        }
    }

    public void init(int _port, int _backlogSize, int _bufferSize) {
        port = _port;
        backlogSize = _backlogSize;
        bufferSize = _bufferSize;

        dirService = JNSServer.getDirService();
        queuedExecutor = new QueuedExecutor(new LinkedQueue());
        running = true;
    }

    public void destroy() {
        // Ending JNSServer
        running = false;
        // Clearing running first matters: the accept loop checks it after queueing the wake-up
        // connection and then exits, and the CLOSE handler shuts down queuedExecutor only when
        // running is false.
        try {

            // Connect to our own port and send CLOSE so the accept loop wakes up.
            Socket socket = new Socket("127.0.0.1", port);
            RMIDeserializer is = new RMIDeserializer(new BufferedInputStream(socket.getInputStream(), 1024));
            RMISerializer os = new RMISerializer(new BufferedOutputStream(socket.getOutputStream(), 1024));
            new SocketStream(null, socket, is, os);

            MessageSender.sendMessage(os, new Message(Acceptor.magicNum, Message.CLOSE,
                    new Environment(), "CLOSE", null));
            socket.close();

        } catch (Throwable e) {
            // If the connect or send fails, the failure is only logged, and run stays in accept
            // until some other connection arrives.
            Logger.log(7317, 0);
        }

    }

    public void run() {

        try {
            serverSocket = new ServerSocket(port, backlogSize);

            while (running) {
                try {
                    Socket socket = serverSocket.accept();
                    queuedExecutor.execute(new RunnableSocket(socket, this));
                } catch (Throwable t) {

                    // Any throwable from accept or execute drops the listening socket and binds a
                    // new one on the same port; if that rebind throws, the outer catch logs it and
                    // the thread ends.
                    try {
                        serverSocket.close();
                    } catch (Throwable te) {
                    }
                    Logger.log(7318, t.toString(), t, 0);
                    serverSocket = new ServerSocket(port, backlogSize);
                }
            }
            serverSocket.close();
        } catch (Throwable e) {
            Logger.log(7318, e.toString(), e, 0);
        }
    }

    /**
     * Ends the wait in SendDirectBindingsHandler for the current REPLICATE; this Acceptor is
     * passed to the Receiver of each server connection.
     */
    public void arriveMessage() {
        synchronized (sync) {
            arrived = true;
            sync.notify();
        }
    }

    /**
     * Sends each direct binding whose environment has replicate set to a newly joined server as a
     * REPLICATE message, one at a time, waiting up to 5000 ms for arriveMessage after each. It
     * runs on the handler thread, so three replicated bindings with no acks take about 15 seconds;
     * a failure on one name is logged and the loop goes on.
     */
    private void SendDirectBindingsHandler(SocketStream sockStream) {

        String name = null;
        Object obj = null;
        // One Environment is reused; fromInt overwrites it from each binding's environment, so
        // clearing direct bind leaves the stored binding untouched.
        Environment env = new Environment();

        Logger.log(7325, 3);
        String[] directBindingNames = dirService.getDirectBindingNames();

        for (int i = 0; i < directBindingNames.length; i++) {
            name = directBindingNames[i];
            try {
                Environment bindEnv = dirService.lookupEnv(name);
                if (bindEnv.getReplicate()) {
                    obj = dirService.lookup(name);
                    env.fromInt(bindEnv.toInt());
                    env.setDirectBind(false);

                    Message replicateRequest = new Message(0, Message.REPLICATE, env, name, obj);
                    Logger.log(new StringBuffer().append("[Acceptor] <send> REPLICATE(").append(name).append(")")
                            .toString(), 3);
                    synchronized (sync) {
                        // Reset before sending, so an ack left over from the previous binding
                        // cannot end this wait early.
                        arrived = false;
                    }
                    MessageSender.sendMessage(sockStream.getOutputStream(), replicateRequest);

                    // wait until the peer acknowledges (see arriveMessage) or the timeout elapses
                    synchronized (sync) {
                        // Testing arrived under the lock catches an ack that came between the send
                        // and this block, which a bare wait would miss until the timeout.
                        if (!arrived)
                            sync.wait(5000);
                    }
                }

            } catch (Exception ex) {
                Logger.log(new StringBuffer().append("[Acceptor] fail to replicate with ").append(name).toString(), ex,
                        0);
            }
        }

        Logger.log(7326, 3);
    }

    /**
     * Runs on the single-thread queuedExecutor and only hands the socket to JNSServer's thread
     * pool, so the accept loop is freed at once and handshakes run in parallel.
     */
    class RunnableSocket implements Runnable {
        private Socket _socket;
        private Acceptor _acceptor;

        public RunnableSocket(Socket socket, Acceptor acceptor) {
            _socket = socket;
            _acceptor = acceptor;
        }

        public void run() {
            JNSServer.getThreadPool().execute(new AcceptorServiceHandler(_socket, _acceptor));
        }
    }

    class AcceptorServiceHandler implements Runnable {
        private Socket _socket;
        private Acceptor _acceptor;

        public AcceptorServiceHandler(Socket socket, Acceptor acceptor) {
            _socket = socket;
            _acceptor = acceptor;
        }

        public void run() {
            try {
                // The five-minute read timeout covers the opening message only; it is reset to 0
                // afterward, because the Receiver keeps reading this socket with no deadline.
                _socket.setSoLinger(true, 65535);
                _socket.setSoTimeout(300000); // 5 min.

                RMISerializer os = new RMISerializer(new BufferedOutputStream(_socket.getOutputStream(), bufferSize));
                RMIDeserializer is = new RMIDeserializer(new BufferedInputStream(_socket.getInputStream(), bufferSize));
                SocketStream sockStream = new SocketStream(null, _socket, is, os);

                String socketID = null;
                Message msg = null;

                try {
                    // A peer that sends nothing within the timeout, or sends something that is not
                    // a Message, ends here with the stream closed.
                    msg = (Message) is.readObject();
                } catch (Throwable e) {
                    Logger.log("[Acceptor] fail to read Message from Client :", e, 0);
                    try {
                        sockStream.close();
                    } catch (Exception e2) {
                    }
                    return;
                }
                _socket.setSoTimeout(0);

                int magic = msg.getMsgID();
                if (magic != magicNum) {
                    Logger.log(7319, sockStream.toString(), 0);
                    try {
                        sockStream.close();
                    } catch (Exception ee) {
                    }
                    return;
                }

                // 101 is a server, 102 a new local client, 103 a reconnecting client and CLOSE the
                // wake-up from destroy; any other code closes the connection without a reply.
                int serverType = msg.getCode();
                switch (serverType) {
                    case 101: // connection from another server
                        Logger.log(7320, sockStream.toString(), 3);
                        // only servers whose ID does not sort after ours are accepted
                        if (!ConnectionManager.isAcceptable(msg.getFirstObject())) {
                            try {
                                MessageSender.sendMessage(os, new Message(magicNum, Message.CLOSE, 0, null, null));
                                sockStream.close();
                            } catch (Exception ee) {
                                Logger.log(7321, sockStream.toString(), 3);
                            }
                            break;
                        }
                        // Registering replaces any server already filed under the same ip:port,
                        // which is sent a CLOSE first.
                        socketID = ConnectionManager.addServer(sockStream);

                        // Ack Message
                        MessageSender.sendMessage(os, new Message(magicNum, 104, 0, null, null));

                        // Start Communication with Receiver
                        Thread t1 = new Receiver(sockStream, _acceptor);
                        // Unlike the client cases, this Receiver gets the Acceptor, whose
                        // arriveMessage ends each wait in SendDirectBindingsHandler below.
                        t1.setName(new StringBuffer().append("JNSServer.Receiver[").append(sockStream.toString())
                                .append("]").toString());
                        t1.setDaemon(true);
                        t1.start();

                        // Direct bindings Handle
                        SendDirectBindingsHandler(sockStream);
                        break;
                    case 102: // new local client

                        Logger.log(7322, sockStream.toString(), 3);
                        // The client's ID is its ip:port, returned to it in the ack together with
                        // clusterInfoTable.
                        socketID = ConnectionManager.addLocal(sockStream);
                        // The table is empty when the constructor resolved no remote nodes; it is
                        // then filled from the live server connections, and once it is non-empty
                        // this block is skipped.
                        if (clusterInfoTable.size() == 0) {
                            Enumeration e = ConnectionManager.getServerSocketStreams();
                            while (e.hasMoreElements()) {
                                Socket socket = ((SocketStream) e.nextElement()).getSocket();
                                String hostname = socket.getInetAddress().getHostName();
                                String ip = socket.getInetAddress().getHostAddress();
                                clusterInfoTable.put(hostname, ip);
                            }
                        }

                        // Ack Message with cluster info
                        MessageSender.sendMessage(os, new Message(magicNum, 104, 0, socketID,
                                clusterInfoTable));

                        // Start Communication with Receiver
                        Thread t2 = new Receiver(sockStream);
                        t2.setName(new StringBuffer().append("JNSServer.Receiver[").append(sockStream.toString())
                                .append("]").toString());
                        t2.setDaemon(true);
                        t2.start();

                        break;
                    case 103: // local client reconnecting with its previous socket ID
                        Logger.log(7323, sockStream.toString(), 3);
                        // The client supplies its earlier socket ID, and replaceLocal rebinds that
                        // ID to this stream, so listeners registered under it stay attached.
                        socketID = (String) msg.getFirstObject();
                        ConnectionManager.replaceLocal(socketID, sockStream);
                        if (clusterInfoTable.size() == 0) {
                            Enumeration e = ConnectionManager.getServerSocketStreams();
                            while (e.hasMoreElements()) {
                                Socket socket = ((SocketStream) e.nextElement()).getSocket();
                                String hostname = socket.getInetAddress().getHostName();
                                String ip = socket.getInetAddress().getHostAddress();
                                clusterInfoTable.put(hostname, ip);
                            }
                        }

                        // Ack Message
                        MessageSender.sendMessage(os, new Message(magicNum, 104, 0, socketID,
                                clusterInfoTable));

                        // Start Communication with Receiver
                        Thread t3 = new Receiver(sockStream);
                        t3.setName(new StringBuffer().append("JNSServer.Receiver[").append(sockStream.toString())
                                .append("]").toString());
                        t3.setDaemon(true);
                        t3.start();
                        break;
                    case Message.CLOSE: // close
                        try {
                            sockStream.close();
                        } catch (Exception ee) {
                        }
                        // Only a CLOSE handled after destroy cleared running shuts down the
                        // executor; a CLOSE that arrives while the server is running just closes
                        // this socket.
                        if (!running)
                            queuedExecutor.shutdownNow();
                        return;
                    default:

                        try {
                            sockStream.close();
                        } catch (Exception e) {
                        }
                }
            } catch (OptionalDataException e) {
                // A read or send failure anywhere in the handshake lands in one of these catches,
                // which close the raw socket directly.
                Logger.log(7324, e.toString(), e, 0);
                try {
                    _socket.close();
                } catch (Exception ee) {
                }
            } catch (Throwable e) {
                Logger.log(7324, e.toString(), e, 0);
                try {
                    _socket.close();
                } catch (Exception ee) {
                }
            }
        }
    }
}
