/*
 * Client-side endpoint of a JMS link to one broker. Incoming containers arrive through recvData
 * and go to handleArrivedMessage, while handleRequestMessage picks a handler by the message's
 * local target ID: this entry, the JeusConnection, or one of its facilities. A message that no
 * handler can take is only logged if it is administrative; otherwise it is returned to the broker
 * as an event message. Subclasses fill in the broker identity and connection ID, and setConnection
 * is needed before messages aimed at the connection or its facilities arrive. Shutdown runs
 * prepareShutdown, then a synchronous close request, then stops the executor.
 */
package jeus.jms.client;

import java.util.TimeZone;

import javax.jms.JMSException;

import jeus.jms.client.comm.ChannelManager;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.common.JMSCommonEntry;
import jeus.jms.common.MessageExchange;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.JMSPooledExecutor;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.common.util.PropertyUtil;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public abstract class JMSServerEntry extends JMSCommonEntry implements  MessageHandler {

    private final static String ENTRY_PREFIX = "MQClient-";

    public static final int  DEFAULT_MIN_THREAD                  = 4;
    public static final int  DEFAULT_MAX_THREAD                  = 10;
    
    /**
     * Raw offset of the default time zone in milliseconds, read once at class load, so daylight
     * saving time is not included.
     */
    public static long        UTC_OFFSET             = TimeZone.getDefault().getRawOffset();
    /**
     * These flags and timeouts are read once through PropertyUtil when the class loads, with the
     * second argument as the default. Changing the property afterwards has no effect on them.
     */
    public static boolean     RI_COMPATIBLE          = PropertyUtil.getBooleanProperty("cts.interop", false);

    public static boolean                DISABLE_NAGLE_ALGORITHM               = PropertyUtil.getBooleanProperty("jeus.jms.client.nagle", false);
    
    public static long TX_MESSAGE_TIMEOUT   = PropertyUtil.getLongProperty("jeus.jms.client.tx.timeout", 60000L);
    public static long ADMIN_MESSAGE_TIMEOUT   = PropertyUtil.getLongProperty("jeus.jms.client.admin.timeout", 20000L);
    public static long SHUTDOWN_MESSAGE_TIMEOUT = PropertyUtil.getLongProperty("jeus.jms.client.shutdown.timeout", 10000L);
    public static long RECONNECT_MIN_INTERVAL = PropertyUtil.getLongProperty("jeus.jms.client.reconnect.interval", 5000L);
    public static int  RECOVERY_LIMIT = PropertyUtil.getIntProperty("jeus.jms.client.recovery.limit", 3);
      
    public static boolean      USE_COMPRESS           = false;
    public static int          COMPRESS_THRESHOLD     = 0;

    protected final ChannelManager manager;

    protected short                brokerID;

    protected String brokerName;
    /**
     * -1 means no broker-assigned ID has been recorded yet.
     */
    protected long connectionID = -1;
    protected JeusConnection connection;
    /**
     * Read by isClosed; subclasses switch it to true during shutdown.
     */
    protected SynchronizedBoolean        closed;
    private String entryName;

    protected JeusLogger logger = JMSLogger.getLogger(JMSServerEntry.class);
    
    protected JMSServerEntry(ChannelManager broker) {
        super(broker);
        this.manager = broker;
        closed = new SynchronizedBoolean(false);
    }

    /**
     * Also names the entry for logging: ID 12 gives "MQClient-E12", which toString returns. Before
     * the first call, toString returns null.
     */
    protected void setConnectionID(long id) {
        connectionID = id;
        entryName = new StringBuffer(ENTRY_PREFIX).append("E").append(id).toString();
    }

    public void start() {
    }

    public void recvData(MessageContainer message) {
        if (logger.isLoggable(JeusLevel.DEV)) 
            logger.debug(new StringBuffer(" ++ [JMSServerEntry/recvData] ").append(message).toString());
        handleArrivedMessage(message);
    }

    public boolean isClosed() {
        return closed.get();
    }

    /**
     * Called when a message targets this entry itself. Non-admin messages have nothing to handle
     * here and are sent back through handleMissingMessage.
     */
    public void handleMessage(MessageContainer packet) {
        if (packet.isAdminMessage())
            handlAdminMessage((AdminMessage) packet);
        else 
            handleMissingMessage(packet, null);
    }

    public void handleException(MessageContainer packet, JMSException exception) {
        handleMissingMessage(packet, exception);
    }

    private void handlAdminMessage(AdminMessage packet) {
        switch (packet.getOperationID()) {
        default:
            return;
        }
    }

    /**
     * Exceptions from the chosen handler go to that handler's own handleException inside
     * distributeMessage. A JMSException caught here therefore comes from resolving the target,
     * such as the one findHandler throws for an unknown ID. Any other Throwable is only logged, so
     * the calling thread keeps running.
     */
    public void handleRequestMessage(MessageContainer message) {
        try {
            distributeMessage(message);
        } catch (JMSException e) {
            handleMissingMessage(message, e);
        } catch (Throwable e) {
            logger.directLog(new StringBuffer(" ++++ [JMSServerEntry/handleRequestMessage] unexpected failure handling message ").append(message).toString(), e);
        }
    }

    private void distributeMessage(MessageContainer message) throws JMSException {
        MessageHandler handler = findHandler(message);
        try {
            handler.handleMessage(message);
        } catch (JMSException ex) {
            handler.handleException(message, ex);
        }
    }

    /**
     * Maps the local target ID to the object that owns the message: this entry, the connection, or
     * a facility the connection looks up by session ID or consumer ID. Any ID outside the listed
     * cases throws.
     */
    private MessageHandler findHandler(MessageContainer message)
            throws JMSException {
        switch (message.getLocalTargetID()) {
        case 3                :
            return this;
        case 7                :
            return connection;
        case 15               :
        case 31               :
        case 47               :
            return connection.getFacility(message.getSessionID());
        case 23               :
            return connection.getFacility(message.getConsumerID());
        default                     :
            throw new JMSException(new StringBuffer("invalid message target for message : ").append(message).toString());
        }
    }

    /**
     * Admin messages are only logged. Client messages go back to the broker via sendBackMessage.
     * The exception e is not consulted in either branch.
     */
    public void handleMissingMessage(MessageContainer packet, JMSException e) {
        if (packet.isAdminMessage())   {
            logger.directLog(new StringBuffer(" ++++ [JMSServerEntry/handleMissingMessage] discarded ").append(packet).toString());
        }
        else {
            ClientMessage message = (ClientMessage) packet;    
            sendBackMessage(message);
        }
    }

    public MessageExchange getRoutingChannel(MessageContainer message)
            throws JMSException {
        throw new JMSException("routing is not yet supported");
    }

    public void sendBackMessage(ClientMessage cm) {
        logger.debug(new StringBuffer(" ++++ [JMSServerEntry/sendBackMessage] ").append(cm).toString());
        // Wraps cm in a handle event built by MessageUtil and sends it with sendNotifyMessage.
        MessageHandleEvent message = MessageUtil.createEventMessage((byte) 48, cm);
        sendNotifyMessage(message);
    }

    public void setConnection(JeusConnection conn) {
        connection = conn;
    }

    /**
     * prepareShutdown runs first. The close request is then sent and its reply awaited while the
     * executor still runs, and the executor is shut down last.
     */
    public void shutdown() {
        prepareShutdown();
        sendCloseMessage();

        executor.shutdown();
        logger.debug(new StringBuffer(" ++++ [JMSServerEntry/close] ").append(this).toString());
    }

    /**
     * Closes the JeusConnection, when one was set, before shutting down this entry.
     */
    public void shutdownAll() {
        if (connection != null)
            connection.close();
        shutdown();
    }


    public boolean isNeedRouting(MessageContainer message) {
        return false;
    }

    public void sendCloseMessage() {
        // Waits for the reply for at most SHUTDOWN_MESSAGE_TIMEOUT; the reply's content is not
        // examined.
        AdminMessage closeMessage = MessageUtil.createAdminMessage((byte) 3, (byte) 6);
        CallDescriptor result = sendSyncRequest(closeMessage);
        result.waitReply(SHUTDOWN_MESSAGE_TIMEOUT);
    }

    /**
     * Entries match by broker ID and connection ID, not by object identity. Two entries on the
     * same broker that both still hold -1 compare equal.
     */
    public boolean isSameEntry(JMSServerEntry entry) {
        return brokerID == entry.brokerID && connectionID == entry.connectionID;
    }
    
    public JMSPooledExecutor getPooledExecutor()  {
        return (JMSPooledExecutor)this.executor.getPooledExecutor();
    }
    
    public short getBrokerID() {
        return brokerID;
    }
    
    public String getBrokerName() {
        return brokerName;
    }
    
    public long getConnectionID() {
        return connectionID;
    }

    public String toString() {
        return entryName;
    }
}
