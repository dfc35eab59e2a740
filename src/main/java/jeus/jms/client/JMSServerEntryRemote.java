/*
 * Server entry that talks to the broker over a socket. The constructor negotiates with the broker
 * through Establisher, creates a ClientSocketReader and ClientSocketWriter, and schedules the
 * reader; start then clears the writer's suspension. When the channel closes, the entry reconnects
 * with its existing connection ID, and if the broker's reply says the facilities were not
 * recovered, it rebuilds them through the JeusConnection. If that attempt fails, a background
 * Connector retries until it succeeds or its thread is interrupted. The shared closed flag stops
 * reconnection once shutdown has begun.
 */
package jeus.jms.client;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.jms.JMSException;

import jeus.jms.client.comm.ChannelManager;
import jeus.jms.client.comm.ClientSocketReader;
import jeus.jms.client.comm.ClientSocketWriter;
import jeus.jms.client.comm.Establisher;
import jeus.jms.common.JMSCommonEntry;
import jeus.jms.common.comm.ActionHandler;
import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.SelectionEventHandler;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.admin.CreateEntryMessage;
import jeus.jms.common.util.PropertyUtil;
import jeus.jms.common.util.Timer;
import jeus.util.logging.JeusLevel;

public class JMSServerEntryRemote extends JMSServerEntry implements ChannelHandler {
    /**
     * Limit for the initial connection and for the reconnect attempt made directly from
     * channelClosed.
     */
    private long  connectTimeout   = PropertyUtil.getLongProperty("jeus.jms.client.connect.timeout", 20000L);
    /**
     * Limit for each attempt made by the background Connector.
     */
    private long  reconnectTimeout = PropertyUtil.getLongProperty("jeus.jms.client.reconnect.timeout", 60000L);       


     /**
      * Replaced on each successful negotiation. EntryEventHandler reads this field, so selection
      * events follow the current channel.
      */
     private SocketChannel     socket;
     private InetAddress           address;

     private ClientSocketReader        reader;
     private ClientSocketWriter        writer;

    public JMSServerEntryRemote(ChannelManager manager) throws IOException {
        super(manager);
        connect();
    }

    /**
     * Schedules the reader with executeForced, on the first connection and on every reconnection.
     */
    public void channelEstablished() {
        executor.executeForced(reader);
    }

    /**
     * Clears the writer's suspension; the factory calls this right after construction.
     */
    public void start() {
        writer.setSuspend(false); 
    }

    public SocketChannel getSocketChannel() {
        return socket;
    }

    /**
     * A channel that is not connected may be replaced through updateSocketChannel.
     */
    public boolean isSocketUpdatable() {
        return !socket.isConnected();
    }
    
    /**
     * Only OP_READ and OP_WRITE are supported, and any other event throws. Each call builds a new
     * handler.
     */
    public SelectionEventHandler getEventHandler(int event) {
        if (event == SelectionKey.OP_READ) {
             return new EntryEventHandler(reader, SelectionKey.OP_READ);
        }
        else if (event == SelectionKey.OP_WRITE) {
        		return new EntryEventHandler(writer, SelectionKey.OP_WRITE);
        }
        throw new IllegalArgumentException();
    }
    
    public void updateSocketChannel(SocketChannel sc) {
        socket = sc;
        address = sc.socket().getInetAddress();
        logger.debug(new StringBuffer(" ++++ [JMSServerEntryRemote/updateSocketChannel] connected to ").append(brokerName).append(":").append(address).toString());
    }
    
    public String getAddress() {
        return address.toString();
    }

    /**
     * Once closed is set, a channel closing triggers no reconnect. Otherwise the reader and writer
     * are marked closed before reconnecting.
     */
    public void channelClosed() {
        if (closed.get())
            return;

        logger.debug(new StringBuffer(" ++++ [JMSServerEntryRemote/channelClosed] ").append(this).toString());
        writer.asyncClosed();
        reader.asyncClosed();
        reconnect();
    }

    private void createChannelHandler() {
        logger.debug(new StringBuffer(" ++++ [JMSServerEntryRemote/createChannelHandler] ").append(this).toString());
        reader = new ClientSocketReader(this);
        writer = new ClientSocketWriter(this);
        channelEstablished();
    }

    /**
     * Keeps the existing reader and writer and points them at the newly negotiated socket.
     */
    private void updateChannelHandler() {
        logger.debug(new StringBuffer(" ++++ [JMSServerEntryRemote/updateChannelHandler] ").append(this).toString());
        reader.updateSocket(socket);
        writer.updateSocket(socket);
        channelEstablished();
    }

    /**
     * Stamps the broker ID from the latest negotiation. Delayed messages wait in the writer's
     * queue, and others are handed to the executor together with the writer.
     */
    public void sendData(MessageContainer message) {
        message.setBrokerID(brokerID);
        if (logger.isLoggable(JeusLevel.DEBUG)) {
            logger.debug(new StringBuffer(" ++ [JMSServerEntryRemote/sendData] ")
                                .append(message.isDelayed() ?"(DELAYED)" :"(NOW)")
                                .append(message).toString());
        }
        if (message.isDelayed()) {
            writer.enqueue(message);
        }
        else { 
            executor.execute(writer, message);
        }
    }

    /**
     * Writes on the calling thread and wraps any failure, checked or not, in a JMSException
     * carrying its text.
     */
    public void sendDirect(MessageContainer message) throws JMSException {
        try {
            writer.execute(message);
	    } catch (Exception e) {
	   	 	throw new JMSException(new StringBuffer("failed to send for ").append(e.toString()).toString());
	    }
    }
    
    /**
     * commit changes closed from false to true only once, so any later call returns at once.
     * Pending writer work is flushed before the reader and writer prepare to shut down.
     */
    public void prepareShutdown() {
        if (!closed.commit(false, true))
            return;
        writer.flush();
        reader.prepareShutdown();
        writer.prepareShutdown();
    }

    public boolean isRemote() {
        return true;
    }

    public void flushWorks() {
        writer.flush();
    }
    
    // connecting

    private void connect() throws IOException  {
        // Passes -1 as the connection ID because none has been assigned yet. Failure propagates to
        // the constructor, so no entry is built.
        Timer timer = new Timer(connectTimeout);
        establish(-1, timer, false); 
        createChannelHandler();
    }

    // reconnecting, must not throw exception

    private void reconnect() {
        try {
            // This timer also gets RECONNECT_MIN_INTERVAL, and reconnect=true makes establish use
            // createCurrentSocket. When the reply flag says the facilities were not recovered and
            // a connection is set, recoverFacility rebuilds them.
            Timer timer = new Timer(connectTimeout, RECONNECT_MIN_INTERVAL);
            boolean recovered = establish(connectionID, timer, true);
            updateChannelHandler();
            if (!recovered && connection != null)    
                recoverFacility();
      	} catch (Exception e) {
            if (connection != null)
                connection.exceptionOccurred(this, new JMSException(e.toString()));
            // Thread.interrupted also clears the interrupt flag. On an interrupted thread no
            // Connector is scheduled.
            if (!Thread.interrupted()) {
                Runnable connector = new Connector();
                executor.executeForced(connector);
            }
        }
    }

    private class Connector implements Runnable {
        public void run() {
            // Each attempt uses a fresh Timer(reconnectTimeout) with reconnect=false, so establish
            // opens the socket via createSocket. After a failure the connection is told, and the
            // loop waits RECONNECT_MIN_INTERVAL through this timer before retrying. A failed
            // recoverFacility has reset connectionID to -1, so the next pass negotiates with -1.
            Timer timer = new Timer(0);		
            while (!Thread.interrupted()) {
                try {
		              boolean recovered = establish(connectionID, new Timer(reconnectTimeout), false); 	
                    updateChannelHandler();
                    if (!recovered && connection != null)    
                        recoverFacility();

                    break;
	       			} catch (JMSException ex) {
	       			    if (connection != null)
                        connection.exceptionOccurred(JMSServerEntryRemote.this, ex);
	       			} catch (Exception ex) {
                    if (connection != null)
                        connection.exceptionOccurred(JMSServerEntryRemote.this, new JMSException(ex.toString()));
                }
                timer.elapsWhile(RECONNECT_MIN_INTERVAL);
            }
        }
    }

    /**
     * Holds the writer in recovery mode while the connection rebuilds its facilities, cancels
     * requests the writer still holds, then resumes and flushes. On failure, connectionID becomes
     * -1, the writer is shut down, and the exception reaches the caller.
     */
    private void recoverFacility() throws JMSException {
        logger.debug(new StringBuffer(" ---- [JMSServerEntryRemote/recoverFacility] ").append(this).toString());
        writer.startRecovery();
        try {
            connection.recoverFacility();
            
            // cancel the outbound requests still held by the writer
      	    cancelOutBoundRequests(writer.getWorks());   
      	   
            writer.endRecovery();
            writer.flush();
        }
        catch (JMSException ex) {
            connectionID = -1;
            writer.failedRecovery();
            writer.shutdown();
            throw ex;
        }
    }

    /**
     * Opens a socket and negotiates using the manager's broker ID and name plus the given
     * connection ID. It then records the assigned connection ID, broker name, broker ID and
     * socket. Callers treat the returned reply flag as whether the facilities were recovered. On
     * IOException the new socket is closed before rethrowing.
     */
    private boolean establish(long connectionID, Timer timer, boolean reconnect) throws IOException {
        SocketChannel sc = reconnect ?manager.createCurrentSocket(timer) : manager.createSocket(timer);
       
        try {
            Establisher negotiator = new Establisher(sc);
            CreateEntryMessage reply = (CreateEntryMessage)negotiator.establish(manager.getBrokerID(), manager.getBrokerName(), connectionID);
            setConnectionID(reply.getLongFlag());
            brokerName = reply.getBrokerName();
            // brokerName and brokerID are set before updateSocketChannel, so its log line shows
            // the new broker name.
            brokerID = reply.getBrokerID();
            updateSocketChannel(sc);
            return reply.getBooleanFlag();
        }
        catch (IOException e) {
            logger.debug(" ------ [JMSServerEntryRemote/establish] failed to negotiate", e);
            sc.close();
            throw e;
        }
    }

    /**
     * Ties the common event handler to whichever socket this entry holds at the moment
     * getAssociatedChannel is called.
     */
    private class EntryEventHandler extends JMSCommonEntry.EntryEventHandler {
        public EntryEventHandler(ActionHandler handler, int op) {
            super(handler, op);
        }
        public SocketChannel getAssociatedChannel() {
            return socket;
        }
    }
}
