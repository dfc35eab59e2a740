/*
 * Connects a client running in the same JVM: outgoing packets go to the client's MessageExchange
 * by reference through a ReferenceHandler writer, either queued via the executor (sendData) or run
 * on the calling thread (sendDirect). The constructor runs initialize, which builds the writer
 * only after the base initialization. start registers the entry with the server channel.
 * prepareShutdown unregisters it exactly once, and shutdown also removes the MBean.
 */
package jeus.jms.server;

import java.io.IOException;
import java.sql.SQLException;

import javax.jms.JMSException;

import jeus.jms.common.MessageExchange;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.util.SerialExecutable;
import jeus.jms.server.comm.ServerChannel;
import jeus.jms.server.message.ServerMessage;
import jeus.util.logging.JeusLevel;

public class JMSClientEntryLocal extends JMSClientEntry {
    private final static String SAME_VM_ADDR = "localhost";

    /**
     * Same JVM
     */
    private final static int SAME_VM_PORT = -1;

    /**
     * Must be set before any instance is built, since the constructor hands it to the base class
     * as the server channel.
     */
    private static ServerChannel vmServer;

    public static void setServerChannel(ServerChannel server) {
        vmServer = server;
    }

    private MessageExchange channel;
    private SerialExecutable writer;

    public JMSClientEntryLocal(MessageExchange channel) throws JMSException {
        super(vmServer);
        this.channel = channel;
               
        initialize();
    }

    public void sendData(MessageContainer packet) {
        if (logger.isLoggable( JeusLevel.DEV)) {
            logger.debug(" -- [JMSClientEntryLocal/sendData] " + this + " : " + packet);
        }

        executor.execute(writer, packet);
    }

    public void sendDirect(MessageContainer packet) throws JMSException {
        try {
            writer.execute(packet);
        } catch (Exception e) {
            throw new JMSException("failed to send for " + e.toString());
        }
    }

    public void initialize() throws JMSException {
        super.initialize();

        // Created after super.initialize, so it is not available during base initialization;
        // sendData and sendDirect need it.
        writer = new ReferenceHandler(channel);
    }

    public void unregisterClientChannel() {
        server.unregisterClientChannel( this);
    }
    
    public void initializeName() {
        entryName = "JMSClient-LE" + connectionID;
    }

    public boolean isRemote() {
        return false;
    }

    public String getHostAddress() {
        return SAME_VM_ADDR;
    }

    public int getPort() {
        return SAME_VM_PORT;
    }

    public void start() {
        server.registerClientChannel(this);
    }

    public void prepareShutdown() {
        // close usage only once
        if (!closed.commit(false, true)) {
            return;
        }

        logger.debug(" ---- [JMSClientEntryLocal/prepareShutdown] " + this);

        writer.startExecution();
        unregisterClientChannel();

    }

    public void shutdown() {
        prepareShutdown();

        logger.debug(" ---- [JMSClientEntryLocal/shutdown] " + this);

        clearResource();
    }
           
    public class ReferenceHandler extends SerialExecutable {
        private MessageExchange peer;
        
        private ReferenceHandler (MessageExchange channel) {
            peer = channel;
        }
                        
        public void execute(MessageContainer data) throws JMSException {
            try {
                conveyReference(data);
            } catch (Exception e) {
                JMSException je = new JMSException("failed to send message " + data);
                je.setLinkedException(e);

                throw je;
            }
        }

        /**
         * Only non-expired packets receive message event 4 once written.
         */
        public boolean postExecution(MessageContainer packet) {
            if (!packet.isExpired()) {
                packet.messageEvent((byte) 4);
            }

            return super.postExecution(packet);
        }

        private void conveyReference(MessageContainer packet) throws IOException, SQLException {
            // Admin messages are delivered as they are; server messages that have expired are
            // dropped silently, and the rest are passed on as a client copy.
            if (!packet.isAdminMessage()) {
                ServerMessage message = (ServerMessage)packet;

                // expired messages are not delivered; others are passed on as a client copy
                if (message.isExpired()) {
                    return;
                } else {
                    packet = message.getClientMessageCopy();
                }
            }

            peer.recvData(packet);
        }
    }

}
