/*
 * Client-side JMXMP message connection that opens its socket through a single shared port and
 * otherwise relies on the base class for its state machine, stream handler and message buffering.
 * Only connect is replaced: each dial goes through a one-port connector and carries the URL path
 * given at construction. That path is the same value the server-side listener returns from getId.
 * Callers construct it and then call connect before reading or writing. They may call connect
 * again to reconnect after a failure or a dropped link.
 */
package jeus.management.remote.jeusmp;

import com.sun.jmx.remote.generic.DefaultConfig;

import java.io.IOException;
import java.util.Map;

import jeus.io.Connector;
import jeus.util.Queue;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMX;

public class OneSocketNonblockingConnection extends SocketNonblockingConnection {
    /**
     * Fixed at construction and sent with every dial, including reconnects.
     */
    private String urlPath;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jmx.jmxmp");

    public OneSocketNonblockingConnection(String addr, int port, String path, int checktmout) {
        super(addr, port, checktmout);

        urlPath = path;
        if (logger.isLoggable(JeusMessage_JMX._103_LEVEL))
            logger.log(JeusMessage_JMX._103_LEVEL, JeusMessage_JMX._103, path);
    }

    public void connect(Map env) throws IOException {
        // Read before any lock is taken; checkState uses it as the total wait for CONNECTED when
        // another thread's connect is still running.
        waitConnectedState = DefaultConfig.getTimeoutForWaitConnectedState(env);

        // Queue and reader are reset before the state is checked, so items from an earlier socket
        // are dropped and incoming messages queue again until setMessageReader is called.
        synchronized (stateLock) {
            synchronized (this) {
                messageReader = null;
                messageQueue = new Queue();
            }

            if (state == UNCONNECTED) {
                if (logger.isLoggable(JeusMessage_JMX._104_LEVEL))
                    logger.log(JeusMessage_JMX._104_LEVEL, JeusMessage_JMX._104);

                state = CONNECTING;
                stateLock.notifyAll();

                if (env != null)
                    this.defaultClassLoader = (ClassLoader) env.get("jmx.remote.default.class.loader");

                // A socket that is already present needs no dial; the state just moves on to
                // CONNECTED.
                if (sock != null) {
                    // newly started socket
                } else {
                    try {
                        // Unlike the base class, this uses a one-port connector and passes urlPath
                        // instead of null.
                        Connector connector = creator.createOnePortConnector(null);
                        sock = connector.connect(addr, port, urlPath, 0, 0);
                        if (checktmout > 0)
                            sock.setSoTimeout(checktmout);
                        replaceStreams(null, null);
                    } catch (IOException e) {
                        // FAILED lets a later connect call retry through the reconnect branch.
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

                // A live link is first marked FAILED and its socket shut, so waiters on stateLock
                // see the drop before the redial.
                if (state == CONNECTED) {
                    state = FAILED;
                    stateLock.notifyAll();

                    closeSocket();
                }

                state = CONNECTING;
                stateLock.notifyAll();

                try {
                    Connector connector = creator.createOnePortConnector(null);
                    sock = connector.connect(addr, port, urlPath, 0, 0);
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

                // Waits up to waitConnectedState for the other caller; throws
                // IllegalStateException if CONNECTED is not reached.
                this.checkState();
            }
        }
    }
}
