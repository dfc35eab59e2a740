package jeus.servlet.session2.distributed.network;

import java.io.IOException;

import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketStream;
import jeus.net.impl.CrossConnectionException;
import jeus.servlet.session.p2p.SCAddress;
import jeus.servlet.session2.distributed.SCRemoteContainer;
import jeus.util.CommonExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;

/**
 * an <code>ConnectionListener</code> implementation class for DistributedSessionManager
 *
 * @see SessionServerAcceptor
 */
public class SessionManagerAcceptorConnectionListener extends AcceptorConnectionListenerSupport {

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session.distributed");

    private CommonExecutor pooledExecutor;

    private MessageHandler handler;
    private SCRemoteContainer remoteContainer;

    private boolean destoyed;

    public SessionManagerAcceptorConnectionListener(MessageHandler handler,
                                                    SCRemoteContainer remoteContainer,
                                                    CommonExecutor pooledExecutor) {
        this.handler = handler;
        this.remoteContainer = remoteContainer;
        this.pooledExecutor = pooledExecutor;
        this.destoyed = false;
    }

    /**
     * method invoked when a client is disconnected.
     *
     * @param exception method arg passed because of exception case
     * @param sockStream stream with the disconnected client
     */
    public void connectionClosed(Exception exception, SocketStream sockStream) {
        // A cross-connection close is only logged. The handler and other members stay in place,
        // unlike every other close below.
        if (exception != null && exception instanceof CrossConnectionException) {
            // just logging
            if (logger.isLoggable(JeusMessage_WebContainer7._7121_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7121_LEVEL, JeusMessage_WebContainer7._7121 ,sockStream.getSocketID());
            }
            return;
        }

        if (logger.isLoggable(JeusMessage_WebContainer7._7118_LEVEL)) {
            if (exception == null)
                logger.log(JeusMessage_WebContainer7._7118_LEVEL, JeusMessage_WebContainer7._7118, sockStream.getSocketID());
            else
                logger.log(JeusMessage_WebContainer7._7118_LEVEL, JeusMessage_WebContainer7._7118, sockStream.getSocketID(), exception);
        }

        // destroyed necessary member varialbe
        destoyed = true;
        // Once destoyed is set, this listener never becomes usable again. Later accept, allow and
        // message callbacks are logged and dropped.
        if (handler != null) {
            handler.destroy();
            handler = null;
        }
        remoteContainer = null;
        pooledExecutor = null;
    }

    /**
     * method invoked when a client requests connection to server.
     */
    public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) {
        if (logger.isLoggable(JeusMessage_WebContainer7._7119_LEVEL)) {
            logger.log(JeusMessage_WebContainer7._7119_LEVEL, JeusMessage_WebContainer7._7119, sockStream.getSocketID());
        }

        if (destoyed) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7117_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7117_LEVEL, JeusMessage_WebContainer7._7117, sockStream.getSocketID());
            }
            return;
        }

        handler.setRemoteId(sockStream.getSocketID());
        // When the connecting peer is this container's backup address, dumpBackup is called on the
        // local session container.
        SCAddress addr = remoteContainer.getLocalSessionContainer().localId.getBackupAddress();
        if(addr != null && addr.equals(sockStream.getSocketID())) {
            remoteContainer.getLocalSessionContainer().dumpBackup();
        }
    }

    /**
     * method invoked when a client requests connection to server.
     * This method can decide whether allowing the connection of the client
     */
    public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType, Object piggybackedData) throws IOException {
        boolean normal = true;
        if (logger.isLoggable(JeusMessage_WebContainer7._7120_LEVEL)) {
            logger.log(JeusMessage_WebContainer7._7120_LEVEL, JeusMessage_WebContainer7._7120, sockStream.getSocketID());
        }


        // When destroyed, this returns without writing the control packet.
        if (destoyed) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7117_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7117_LEVEL,  JeusMessage_WebContainer7._7117, sockStream.getSocketID());
            }
            return;
        }

        // The control packet is written in the finally block, so it is sent even when setup
        // throws. After a failure the stream is then destroyed.
        try {
            handler.setRemoteId(sockStream.getSocketID());
            SCAddress addr = remoteContainer.getLocalSessionContainer().localId.getBackupAddress();
            if(addr != null && addr.equals(sockStream.getSocketID())) {
                remoteContainer.getLocalSessionContainer().dumpBackup();
            }
        } catch (Throwable e) {
            normal = false;
            if (logger.isLoggable(JeusMessage_WebContainer7._7124_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7124_LEVEL, JeusMessage_WebContainer7._7124, sockStream.getSocketID(), e);
            }
        } finally {
            sockStream.write(packet);
        }

        if(!normal)
            sockStream.destroy();
    }


    /**
     * method invoked when a request is arrived through the usual way to process socket connection.
     */
    public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) {
        // Only byte[] payloads on a non-null stream are handled. Anything else is logged and
        // dropped.
        if (obj != null && obj instanceof byte[] && sockStream != null) {
            if (destoyed) {
                if (logger.isLoggable(JeusMessage_WebContainer7._7117_LEVEL)) {
                    logger.log(JeusMessage_WebContainer7._7117_LEVEL, JeusMessage_WebContainer7._7117, sockStream.getSocketID());
                }
                return;
            }

            handler.handleMessage((byte[]) obj, sockStream);
        }  else {
            if (logger.isLoggable(JeusMessage_WebContainer7._7107_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7107_LEVEL, JeusMessage_WebContainer7._7107,
                        new Exception("failed to handle a message"));
            }
        }
    }

    /**
     * reallocate a runnable processing message received from client to Handling Thread Pool.
     * Dependent of Thread Pool used to processing received message, can have different implemetation.
     */
    public void runDelegatedTask(Runnable messageProcessor, boolean isControlPacket, boolean isReplyPacket, Object message) {
        // Control packets run on the calling thread and everything else goes to the pool. If
        // execute is interrupted, the message runs on the calling thread and the interrupt status
        // is restored after it.
        if(isControlPacket)
            messageProcessor.run();
        else
            try {
                pooledExecutor.execute(messageProcessor);
            } catch (InterruptedException e) {
			e.printStackTrace();
			messageProcessor.run();
			Thread.currentThread().interrupt();
            }
    }
}
