/*
 * Base writer for server sockets. execute sends each message either to expiry handling or to
 * sending, which fetches the message's wire packet as a ByteBuffer array and writes it to the
 * socket. Outcomes go back to the message as numeric events. Its wire handler is marked completed
 * on success or on a JMS error, and reset on any other failure.
 */
package jeus.jms.server.comm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.jms.JMSException;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.SocketWriter;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;

public abstract class ServerSocketWriter extends SocketWriter {

    protected final JeusLogger logger;
    /**
     * A separate logger with a ".dump" suffix, so packet dumps can be turned on without the rest
     * of the debug output.
     */
    protected final JeusLogger dumper;
    
    public ServerSocketWriter(ChannelHandler entry) {
        super(entry);
        this.logger = JMSLogger.getLogger(ServerSocketWriter.class);
        dumper = JMSLogger.getLogger(ServerSocketWriter.class.getName() + ".dump");
    }

    /**
     * Expired messages are never written. They only raise the expiry event.
     */
    public void execute(MessageContainer message) throws Exception {
        if (message.isExpired()) {
            handleExpired(message);
        } else {
            handleMessage(message);
        }
    }

    public void handleExpired(MessageContainer message) {
        // expired event
        message.messageEvent((byte) 20);
    }

    public void handleMessage(MessageContainer message) throws Exception {
        sendMessage(message);
    }

    /**
     * A JMS error still marks the wire packet completed, then raises the error event.
     */
    public void exception(MessageContainer packet, JMSException exception) {
        logger.log(Level.SEVERE, " ---- [ServerSocketWriter/exception] "+ this +" : " + packet, exception);

        packet.getWireHandler().completed();
        // error event
        packet.messageEvent((byte) 40);
    }

    /**
     * Unlike exception, a general failure resets the wire handler instead of completing it, then
     * passes the failure to the base handling.
     */
    public void failed(MessageContainer packet, Throwable throwable) {
        logger.log(Level.SEVERE, " ---- [ServerSocketWriter/failed] "+ this +" : " + packet, throwable);
        packet.getWireHandler().reset();

        super.failed(packet, throwable);
    }

    /**
     * Routed and expired messages get no delivered event. Every message's wire handler is still
     * marked completed before the base post-processing runs.
     */
    public boolean postExecution(MessageContainer message) {
        // delivered event
        if (!message.isRouting() && !message.isExpired())
            message.messageEvent((byte) 4);

        message.getWireHandler().completed();
        return super.postExecution(message);
    }

    public void sendMessage(MessageContainer container) throws IOException, SQLException {
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" ---- [ServerSocketWriter/sendMessage] "+ this +" : " + container);
        // The byte count returned by the socket write is used only for logging.
        long written = writeToSoscket(container);
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" ---- [ServerSocketWriter/sendMessage] written " + written);													
    }

    private long writeToSoscket(MessageContainer container) throws IOException, SQLException {
        ByteBuffer[] packet = container.getWireHandler().getWiredPacket();

        if (dumper.isLoggable(JeusLevel.DEV)) {
            dumper.debug("------------------ send buffer ----------------------");
            dumper.debug(Utility.getDump(packet));
        }
        
        return writeToSocket(packet);
    }
}
