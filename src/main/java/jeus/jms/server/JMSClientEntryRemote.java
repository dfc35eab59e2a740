/*
 * Represents one remote client connection on the server side. It wraps a socket channel and, once
 * channelEstablished runs, has the ServerChannel create a reader and a writer for it and caches
 * the peer's host and port. start registers the entry with the server and submits the writer to
 * the executor; the reader gets its own forced execution only when the server does not support
 * non-blocking IO. Shutdown has two phases: prepareShutdown flips the shared closed flag once,
 * flushes and unregisters, and shutdown then stops both handlers. channelClosed reads that flag to
 * tell an expected close from a failed connection.
 */
package jeus.jms.server;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.jms.JMSException;

import jeus.jms.common.JMSCommonEntry;
import jeus.jms.common.comm.ActionHandler;
import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.SelectionEventHandler;
import jeus.jms.common.comm.SocketReader;
import jeus.jms.common.comm.SocketWriter;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.server.comm.ServerChannel;
import jeus.util.logging.JeusLevel;

/**
 * <p>
 * JMS Protocol Entry for Remote JMS Client.<br>
 * This class handles the network based messaging between JMS client and server
 *
 */
public class JMSClientEntryRemote extends JMSClientEntry implements ChannelHandler {

    /**
     * Replaced by updateSocketChannel; the inner EntryEventHandler reads this field, so its
     * handlers report whichever channel is current.
     */
    private SocketChannel socket;
    private SocketReader reader;
    private SocketWriter writer;
    /**
     * Cached from the socket by setAddress at channel setup and after every socket update; null
     * and 0 until channelEstablished has run.
     */
    private String address;
    private int port;

    public JMSClientEntryRemote(ServerChannel server, SocketChannel socket) {
        super(server);
        this.socket = socket;
    }

    /**
     * Must run before start, because start submits the reader and writer that createChannelHandler
     * assigns here.
     */
    public void channelEstablished() throws Exception {
        initialize();
        createChannelHandler();
        logger.debug(" ---- [JMSClientEntryRemote/channelEstablished] " + this);
    }

    private void createChannelHandler() {
        reader = server.createReader(this);
        writer = server.createWriter(this);
        setAddress();
    }

    public void start() {
        server.registerRemoteClientChannel(this);

        // The reader is given a dedicated execution only without non-blocking IO support; the
        // writer is submitted in both cases.
        if (!server.isSupportNBIO()) {
            executor.executeForced(reader);
        }

        executor.execute(writer);
    }

    public void sendData(MessageContainer packet) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" -- [JMSClientEntryRemote/sendData] " + this + " : " + packet);
        }

        // A blocking socket hands the packet to the executor together with the writer; a
        // non-blocking one starts the writer's execution directly on the caller's thread.
        if (socket.isBlocking()) {
            executor.execute(writer, packet);
        } else {
            writer.startExecution(packet);
        }
    }

    /**
     * Writes on the caller's thread without going through the executor; any failure becomes a
     * JMSException carrying only the cause's text.
     */
    public void sendDirect(MessageContainer packet) throws JMSException {
        try {
            writer.execute(packet);
        } catch (Exception e) {
            throw new JMSException("failed to send for " + e.toString());
        }
    }

    public void flushWorks() {
        writer.flush();
    }

    public void channelClosed() {
        // A set flag means prepareShutdown already ran, so the close is expected and only the
        // reader needs stopping.
        if (closed.get()) {
            reader.shutdown();
            return;
        }

        logger.debug(" ---- [JMSClientEntryRemote/channelClosed] " + this);

        // Otherwise the close is unexpected: both handlers are closed asynchronously and the
        // server is told the channel failed.
        writer.asyncClosed();
        reader.asyncClosed();
        server.failedClientChannel(this);
    }

    /**
     * The socket may be swapped only once the current one is no longer connected.
     */
    public boolean isSocketUpdatable() {
        return !socket.isConnected();
    }

    /**
     * Each call builds a new handler; any event other than OP_READ or OP_WRITE throws
     * IllegalArgumentException.
     */
    public SelectionEventHandler getEventHandler(int event) {
        if (event == SelectionKey.OP_READ) {
            return new EntryEventHandler(reader, SelectionKey.OP_READ);
        } else if (event == SelectionKey.OP_WRITE) {
            return new EntryEventHandler(writer, SelectionKey.OP_WRITE);
        }

        throw new IllegalArgumentException();
    }

    /**
     * The reader and writer are moved onto the new socket first, and the address is re-read so
     * getAddress reports the new peer.
     */
    public void updateSocketChannel(SocketChannel socket) throws IOException {
        logger.debug(" ---- [JMSClientEntryRemote/updateSocketChannel] " + socket);

        this.socket = socket;
        this.reader.updateSocket(socket);
        this.writer.updateSocket(socket);
        setAddress();
    }

    public SocketChannel getSocketChannel() {
        return socket;
    }

    private void setAddress() {
        address = socket.socket().getInetAddress().getHostAddress();
        port = socket.socket().getPort();
    }

    /**
     * Formats as host:port from the cached values.
     */
    public String getAddress() {
        return (new StringBuffer()).append(address).append(":").append(port).toString();
    }

    /**
     * commit(false, true) succeeds only for the first caller, so the steps below run at most once.
     */
    public void prepareShutdown() {
        if (!closed.commit(false, true))
            return; // already done

        logger.debug(" ---- [JMSClientEntryRemote/prepareShutdown] " + this);

        // Flushes pending writes before the handlers are told to prepare for shutdown.
        writer.flush();
        reader.prepareShutdown();
        writer.prepareShutdown();
        unregisterClientChannel();
    }

    /**
     * prepareShutdown is a no-op on repeat calls, but the handler shutdowns and clearResource
     * below run on every call.
     */
    public void shutdown() {
        logger.debug(" ---- [JMSClientEntryRemote/shutdown] " + this);
        prepareShutdown();
        reader.shutdown();
        writer.shutdown();
        clearResource();
    }

    public void unregisterClientChannel() {
        logger.debug(" ---- [JMSClientEntryRemote/unregisterClientChannel] " + this);
        server.unregisterRemoteClientChannel(this);
    }

    public void initializeName() {
        entryName = "JMSClient-RE" + connectionID;
    }

    public boolean isRemote() {
        return true;
    }

    public int getPort() {
        return port;
    }

    public String getHostAddress() {
        return address;
    }


    /**
     * Event handler bound to this entry's current socket field.
     */
    private class EntryEventHandler extends JMSCommonEntry.EntryEventHandler {
        public EntryEventHandler(ActionHandler handler, int event) {
            super(handler, event);
        }

        public SocketChannel getAssociatedChannel() {
            return socket;
        }
    }
}
