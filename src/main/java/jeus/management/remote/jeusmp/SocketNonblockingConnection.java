/*
 * JMXMP message connection whose reads are driven by one shared selector rather than by a blocking
 * reader thread per socket. A stream handler registered with that selector pushes decoded messages
 * and errors into receiveContent and receiveException. Until a MessageReader is installed, these
 * are buffered in messageQueue for readMessage; afterwards they are handed to the reader on a
 * shared thread pool. A state machine guarded by stateLock controls connect, reconnect and close,
 * and checkState makes reads and writes wait for CONNECTED. Server-side instances wrap a socket
 * they are given, while client-side ones dial in connect.
 */
package jeus.management.remote.jeusmp;

import com.sun.jmx.remote.generic.DefaultConfig;
import com.sun.jmx.remote.socket.SocketConnectionIf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.Principal;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.remote.generic.MessageConnection;
import javax.management.remote.message.Message;
import javax.net.ssl.SSLSocket;
import javax.security.auth.Subject;

import jeus.io.Connector;
import jeus.io.Selector;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.helper.IOComponentCreator;
import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.impl.StreamHandlerImpl;
import jeus.management.remote.generic.MessageReader;
import jeus.util.CommonExecutor;
import jeus.util.JeusRuntimeException;
import jeus.util.PooledExecutorFactory;
import jeus.util.Queue;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.properties.JeusJMXProperties;

public class SocketNonblockingConnection implements SocketConnectionIf, MessageConnection, StreamContentReceiver {
    private Subject subject;
    Socket sock;
    String addr;
    int port;
    ClassLoader defaultClassLoader;
    /**
     * Returned by getConnectionId while no socket exists.
     */
    private final String defaultConnectionId = "Uninitialized connection id";

    /**
     * The states are only ever compared for equality, never combined as bits.
     */
    static final int UNCONNECTED = 1;
    static final int CONNECTING = 2;
    static final int CONNECTED = 4;
    static final int FAILED = 8;
    static final int TERMINATED = 16;
    int state = UNCONNECTED;
    /**
     * Zero-length array used only as a monitor; every state change calls notifyAll on it so
     * checkState waiters re-evaluate.
     */
    int stateLock[] = new int[0];
    /**
     * Default wait used by checkState; connect overwrites it from the environment.
     */
    long waitConnectedState = 1000;  // milliseconds

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jmx.jmxmp");

    /**
     * While messageReader is null, incoming items go to messageQueue; setMessageReader drains the
     * queue, nulls it and installs the reader, and connect reverses that.
     */
    protected MessageReader messageReader;
    protected Queue messageQueue;
    private static final CommonExecutor executor;

    /**
     * Set by receiveException; once set, readMessage on an empty queue throws instead of waiting.
     */
    private boolean exceptionOccurred;

    /**
     * Socket read timeout, applied only when positive; instances built from a socket leave it at
     * zero.
     */
    int checktmout;

    private StreamHandlerImpl endpoint;

    public static IOComponentCreator creator = JeusIOComponentCreator.DEFAULT_CREATOR;
    /**
     * One selector for every connection in the process, created in the static initializer.
     */
    private static Selector selector;

    static {
        // Pool sized from JMX properties; it runs MessageReader callbacks off the selector thread.
        executor = PooledExecutorFactory.createPooledExecutor("JMXMP", JeusJMXProperties.JMXMP_THREAD_MAX,
                JeusJMXProperties.JMXMP_THREAD_MIN, JeusJMXProperties.JMXMP_THREAD_KEEPALIVE);
        selector = creator.createSelector("JMXMPSelector", 1, false);
    }

    /**
     * Server-side instance over a socket it is given; connect later finds sock set and only moves
     * the state to CONNECTED.
     */
    public SocketNonblockingConnection(Socket socket) throws IOException {
        if (logger.isLoggable(JeusMessage_JMX._107_LEVEL))
            logger.log(JeusMessage_JMX._107_LEVEL, JeusMessage_JMX._107, socket);

        sock = socket;
        addr = sock.getInetAddress().getHostName();
        port = sock.getPort();

        replaceStreams(null, null);
    }

    /**
     * Client-side instance; no socket exists until connect dials.
     */
    public SocketNonblockingConnection(String addr, int port, int checktmout) {
        if (logger.isLoggable(JeusMessage_JMX._108_LEVEL))
            logger.log(JeusMessage_JMX._108_LEVEL, JeusMessage_JMX._108, new Object[]{addr, new Integer(port)});

        this.addr = addr;
        this.port = port;
        this.checktmout = checktmout;
    }

    public void connect(Map env) throws IOException {
        waitConnectedState = DefaultConfig.getTimeoutForWaitConnectedState(env);

        synchronized (stateLock) {
            // The inner lock on this is the one readMessage and the receive callbacks use for the
            // queue and reader.
            synchronized (this) {
                messageReader = null;
                messageQueue = new Queue();
            }

            if (state == UNCONNECTED) {
                if (logger.isLoggable(JeusMessage_JMX._104_LEVEL))
                    logger.log(JeusMessage_JMX._104_LEVEL, JeusMessage_JMX._104);

                state = CONNECTING;
                stateLock.notifyAll();

                // Read before dialing so that replaceStreams builds the handler with this class
                // loader.
                if (env != null)
                    this.defaultClassLoader = (ClassLoader) env.get("jmx.remote.default.class.loader");

                if (sock != null) {
                    // newly started socket
                } else {
                    // A plain connector is used with a null path, in contrast to the one-port
                    // subclass.
                    Connector connector = creator.createConnector(null, null);
                    try {
                        sock = connector.connect(addr, port, null, 0, 0);
                        if (checktmout > 0)
                            sock.setSoTimeout(checktmout);
                        replaceStreams(null, null);
                    } catch (IOException e) {
                        state = FAILED;
                        stateLock.notifyAll();
                        throw e;
                    }
                }

                state = CONNECTED;
                stateLock.notifyAll();
            } else if (state == FAILED || state == CONNECTED) {
                if (logger.isLoggable(JeusMessage_JMX._105_LEVEL))
                    logger.log(JeusMessage_JMX._105_LEVEL, JeusMessage_JMX._105);

                // A live link is marked FAILED and closed before the redial, so waiters never see
                // the old socket as CONNECTED.
                if (state == CONNECTED) {
                    state = FAILED;
                    stateLock.notifyAll();

                    closeSocket();
                }

                state = CONNECTING;
                stateLock.notifyAll();

                Connector connector = creator.createConnector(null, null);
                try {
                    sock = connector.connect(addr, port, null, 0, 0);
                    if (checktmout > 0)
                        sock.setSoTimeout(checktmout);
                    replaceStreams(null, null);
                } catch (IOException e) {
                    state = FAILED;
                    stateLock.notifyAll();
                    throw e;
                }

                state = CONNECTED;
                stateLock.notifyAll();
            } else if (state == TERMINATED) {
                throw new IllegalStateException("The connection has been closed.");
            } else // a "connect" is already in progress
            {
                if (logger.isLoggable(JeusMessage_JMX._106_LEVEL))
                    logger.log(JeusMessage_JMX._106_LEVEL, JeusMessage_JMX._106);

                this.checkState();
            }
        }
    }

    public Socket getSocket() {
        throw new JeusRuntimeException("Not supported");
    }

    public void setSocket(Socket s) throws IOException {
        throw new JeusRuntimeException("Not supported");
    }

    /**
     * Both arguments are ignored; the old handler is removed from the selector first so only one
     * handler per connection is ever registered, then a new one bound to the current sock and
     * defaultClassLoader is added.
     */
    public void replaceStreams(InputStream is, OutputStream os) throws IOException {
        if (endpoint != null)
            selector.removeSelectItem(endpoint);

        endpoint = creator.createStreamHandler(sock, this, defaultClassLoader, null, null);

        endpoint.setSocket(sock);
        selector.addSelectItem(endpoint);
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    /**
     * checkState may block for up to waitConnectedState before the queue is examined.
     */
    public Message readMessage() throws IOException, ClassNotFoundException {
        checkState();

        Object obj;

        synchronized (this) {
            obj = messageQueue.getFront();

            while (obj == null) {
                // A queued exception is returned first, because the front is taken before this
                // flag is checked; only later reads on an empty queue hit this IOException.
                if (exceptionOccurred) {
                    throw new IOException("Exception occurred but no exception transfered from the other side");
                }
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    throw new IOException();
                }
                obj = messageQueue.getFront();
            }
        }

        // IOExceptions are rethrown unchanged; any other exception is printed and replaced by a
        // generic IOException.
        if (obj instanceof Exception) {
            if (obj instanceof IOException)
                throw (IOException) obj;
            else {
                ((Exception) obj).printStackTrace();
                throw new IOException("Exception occurred during receiving message");
            }
        } else
            return (Message) obj;
    }

    public void writeMessage(Message msg) throws IOException {
        if (logger.isLoggable(JeusMessage_JMX._109_LEVEL))
            logger.log(JeusMessage_JMX._109_LEVEL, JeusMessage_JMX._109);

        // The handler used here is the one installed by the latest replaceStreams.
        checkState();
        endpoint.write(msg);
    }

    public void close() {
        if (logger.isLoggable(JeusMessage_JMX._110_LEVEL))
            logger.log(JeusMessage_JMX._110_LEVEL, JeusMessage_JMX._110);

        synchronized (stateLock) {
            // Repeated close calls return here, so closing is done once.
            if (state == TERMINATED) {
                // the socket has been closed.
                return;
            }

            // Set before the slow steps, so checkState calls made after this throw instead of
            // waiting.
            state = TERMINATED;

            if (sock instanceof SSLSocket) {
                try {
                    // stateLock is held during this pause, so connect and checkState block for up
                    // to a second on SSL sockets.
                    Thread.sleep(1000L);
                } catch (InterruptedException ire) {
                }
            }

            try {
                // Failures while closing the handler are only logged; close never throws.
                endpoint.close(null);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_JMX._111_LEVEL))
                    logger.log(JeusMessage_JMX._111_LEVEL, JeusMessage_JMX._111, e);
            }

            stateLock.notifyAll();
        }
    }

    public String getConnectionId() {
        if (sock == null)
            return defaultConnectionId;

        StringBuffer buf = new StringBuffer();

        buf.append("jmxmp://").append(sock.getInetAddress().getHostName()).append(":").append(sock.getPort()).append(" ");

        if (subject != null) {
            Set<Principal> principals = subject.getPrincipals();

            String sep = "";
            for (Iterator<Principal> it = principals.iterator(); it.hasNext(); ) {
                Principal p = it.next();
                // Spaces and semicolons are rewritten so that spaces split the three parts of the
                // id and semicolons split names.
                String n = p.getName().replace(' ', '_').replace(';', ':');
                buf.append(sep).append(n);
                sep = ";";
            }
        }

        buf.append(" ").append(System.identityHashCode(this));

        String connectionId = buf.toString();

        return connectionId;
    }

    void checkState() throws IllegalStateException {
        synchronized (stateLock) {
            if (state == CONNECTED) {
                return;
            }

            if (state == TERMINATED) {
                throw new IllegalStateException("The connection has been closed.");
            }

            // If waitConnectedState is zero or negative, the loop is skipped and the method throws
            // at once unless already connected.
            long waitingTime = waitConnectedState;

            long endTime = System.currentTimeMillis() + waitingTime;

            while ((state != CONNECTED) && (state != TERMINATED) && waitingTime > 0) {
                try {
                    stateLock.wait(waitingTime);
                } catch (InterruptedException ire) {
                    // An interrupt stops waiting; the check below still throws unless the state
                    // became CONNECTED.
                    break;
                }
                // Waits resume with the time left: with 1000 ms and a wake-up after 300 ms, the
                // next wait is about 700 ms.
                waitingTime = endTime - System.currentTimeMillis();
            }

            if (state != CONNECTED) {
                throw new IllegalStateException("The connection is not currently established.");
            }
        }
    }

    public void setMessageReader(MessageReader messageReader) {
        synchronized (this) {
            // The drain and handover happen under the same lock the receive callbacks take, so no
            // new item can slip in between queued ones. Queued items reach the reader in order, on
            // the caller's thread.
            Object[] msgs = messageQueue.getAll();

            for (int i = 0; i < msgs.length; i++) {
                if (msgs[i] instanceof Exception) {
                    messageReader.connectionException((Exception) msgs[i]);
                    continue;
                }
                Message msg = (Message) msgs[i];
                messageReader.readMessage(msg);
            }

            messageQueue = null;
            this.messageReader = messageReader;
        }
    }

    public void receiveContent(final Object obj, StreamHandlerImpl streamReader, byte[] header) {
        MessageReader reader = null;

        // The decision is made under the lock, but delivery to the reader happens outside it on
        // the pool, so the selector thread is not held by reader work.
        synchronized (SocketNonblockingConnection.this) {
            if (messageReader != null) {
                reader = messageReader;
            } else {
                messageQueue.add(obj);
                this.notify();
            }
        }

        if (reader != null) {
            final MessageReader messageReader = reader;

            try {
                executor.execute(new Runnable() {
                    public void run() {
                        messageReader.readMessage((Message) obj);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void receiveException(final Exception exception, StreamHandlerImpl streamReader) {
        MessageReader reader = null;

        synchronized (SocketNonblockingConnection.this) {
            if (messageReader != null) {
                reader = messageReader;
            } else {
                messageQueue.add(exception);
                exceptionOccurred = true;
                // notifyAll wakes every blocked reader: the first takes the queued exception, and
                // the rest find the queue empty with the flag set and throw.
                this.notifyAll();
            }
        }

        if (reader != null) {
            final MessageReader messageReader = reader;

            try {
                executor.execute(new Runnable() {
                    public void run() {
                        messageReader.connectionException(exception);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Input, output and the socket are closed in turn, with each IOException ignored so the later
     * steps still run; the selector registration is left until the next replaceStreams removes it.
     */
    protected void closeSocket() {
        try {
            sock.shutdownInput();
        } catch (IOException ioe) {
        }

        try {
            sock.shutdownOutput();
        } catch (IOException ioe) {
        }

        try {
            sock.close();
        } catch (IOException ioe) {
        }
    }
}
