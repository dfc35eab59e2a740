/*
 * Handles one client connection to the naming server. connectionAllowed answers the handshake and
 * records the client's protocol version. receiveMessage passes each request to a per-connection
 * ServiceHandlerFromRemoteClient and answers any failure with a FAIL reply. runDelegatedTask
 * chooses whether processing runs inline or on the shared pool. On close, the stored
 * authentication for the peer's host and base port is removed.
 */
package jeus.jndi.jns.server;

import static jeus.util.message.JeusMessage_JNSServer.*;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javax.naming.NamingException;

import jeus.jndi.jns.common.Message;
import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.security.spi.AuthenticationService;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.Work;
import jeus.util.logging.JeusLogger;

public class JNSServerAcceptorConnectionListener extends AcceptorConnectionListenerSupport {
    private static final JeusLogger logger = JNSServer.getLogger();
    private ManagedThreadPool managedThreadPool;
    /**
     * Created once per connection; it keeps the protocol version set during the handshake.
     */
    private ServiceHandlerFromRemoteClient serviceHandler;

    public JNSServerAcceptorConnectionListener(ManagedThreadPool managedThreadPool) {
        this.managedThreadPool = managedThreadPool;
        serviceHandler = new ServiceHandlerFromRemoteClient();
    }

    /**
     * Reply packets and BIND, REBIND and REPLICATE requests run on the calling thread; every other
     * request is scheduled on the pool. If reading the opcode throws, the exception is swallowed
     * and the request goes to the pool.
     */
    @Override
    public void runDelegatedTask(final Runnable messageProcessor, boolean isReplyPacket, Object message) {
        if (isReplyPacket) {
            messageProcessor.run();
        } else {
            try {
                Message msg = (Message)message;
                int opcode = msg.getCode();
                // These requests are processed directly on the calling thread
                if ((opcode == Message.REBIND)
                        || (opcode == Message.BIND)
                        || (opcode == Message.REPLICATE)) {
                    messageProcessor.run();
                    return;
                }
            } catch (Exception e) {
            }

            managedThreadPool.schedule(new Work() {
                public String getName() {
                    return "JNSServerWork";
                }

                public void release() {
                }

                public void run() {
                    messageProcessor.run();
                }
            });
        }
    }

    /**
     * Only connection type -1 is accepted; any other type raises a RuntimeException. The reply
     * packet carries the value 2 and an empty set.
     */
    public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType, Object piggybackedData) throws IOException {
        if (connectionType == -1) {
            // Piggybacked data must be an Integer; when it is absent, the handler's protocol
            // version is left unchanged.
            if (piggybackedData != null) {
                int clientJndiProtocolVersion = ((Integer)piggybackedData).intValue();
                serviceHandler.setClientJndiProtocolVersion(clientJndiProtocolVersion);
            }

            Set setForCompatability = Collections.EMPTY_SET;
            packet.setData(new Object[]{2, setForCompatability});

            sockStream.write(packet);
        } else {
            throw new RuntimeException();
        }
    }

    public void connectionAccepted(final SocketStream sockStream, int connectionType, Object packet) {
    }

    public void connectionClosed(Exception exception, SocketStream socketStream) {
        if (exception != null) {
            if (logger.isLoggable(_242_LEVEL)) {
                logger.log(_242_LEVEL, _242, exception);
            }
        }

        // Removal needs both the stream and its SocketID; without them nothing is removed.
        if (socketStream != null) {
            SocketID socketID = socketStream.getSocketID();
            if (socketID != null) {
                AuthenticationService.removeAuthenticatedInfo(socketID.getHost(), socketID.getBasePort());
            }
        }
    }

    /**
     * A non-REQUEST type throws and falls into the catch below. Like any handler failure, it is
     * answered with a FAIL reply whose NamingException text starts with "[JNSServer]".
     */
    public void receiveMessage(Object message, final SocketStream socketStream, Object controlInfo) {
        Message msg = (Message)message;

        try {
            int msgType = msg.getType();
            // only normal messages are accepted
            if (!(msgType == Message.REQUEST)) {
                throw new RuntimeException();
            }
            serviceHandler.handle(msg, socketStream);
        } catch (Exception e) {
            if (logger.isLoggable(_91_LEVEL)) {
                logger.logp(_91_LEVEL, "NonBlockingReceiver",
                        "handle", _91, new String[]{socketStream.toString(), e.toString()}, e);
            }
            if (logger.isLoggable(_92_LEVEL)) {
                logger.logp(_92_LEVEL, "NonBlockingReceiver",
                        "handle", _92, e);
            }

            try {
                // A failed reply write is printed and not rethrown, so the receive call always
                // returns normally.
                socketStream.writeReply(new Message(Message.FAIL, null, new NamingException("[JNSServer]" + e), null));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
