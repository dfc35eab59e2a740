package jeus.jms.common.comm;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import jeus.jms.common.message.InvalidMagicNumberException;
import jeus.jms.common.message.MessageContainer;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

/**
 * The SocketReader is used to read data from a socket and pass the data to an application according to
 * a certain order. The SocketReader is not only used for a socket that uses a Selector, but it can be
 * also used for a socket that operates in BIO mode.
 *
 */
public abstract class SocketReader implements ActionHandler {
    public static final int INITIAL_READ_BUFFER = 4096;
    public static final int NBIO_EAGER_READ = 2;
    
 // StatusHandler is used to check the status of a socket.
    protected StatusHandler status;
 // This is a dispatcher is to pass the data from a socket to an appropriate application.
    protected final ChannelHandler dispatcher;
 // SocketChannel executing the actual communication
    private SocketChannel socket;
    // This is used to check whether the Executor has been acquired to execute this work.
    private SynchronizedBoolean executing;
 // This is set once a valid Magic Number has been received
    protected boolean verified;
 // This is used for a case when the size of a packet is read.
    protected boolean sized;
 // This buffer is to store the data socket received.
    protected ByteBuffer buffer;
 // This is used to know the size of the packet to read from a socket.
    protected int msgLength;
    protected JeusLogger logger;
 
    protected SocketReader(ChannelHandler dispatcher) {
        status = new StatusHandler();
        this.dispatcher = dispatcher;
        this.socket = dispatcher.getSocketChannel();
        initialize();
    }

    private void initialize() {
      sized = false;
        buffer = ByteBuffer.allocateDirect(INITIAL_READ_BUFFER);
        executing = new SynchronizedBoolean(false);
    }

 /**
  * Replaces the socket if the channel can become active again; otherwise the given socket is closed.
  */
    public void updateSocket(SocketChannel socket) {
        if (status.chageStatus(ChannelStatus.ACTIVE)) {
            this.socket = socket;
        } else {
            try {
                socket.close();
            } catch (IOException ex) {
                // do nothing
            }
        }
    }
    
    /* closes the channel and notifies the dispatcher if the status could be changed to CLOSED */
    public void channelClosed() {
        logger.debug(" ---- [BlockingServerSocketReader/channelClosed] " + this);
        
        if (status.channelClosed()) {
            dispatcher.channelClosed();
        }
    }
    
    /* this method is called when the socket itself is closed */
    public void asyncClosed() {
        status.channelClosed();
    }
    
    /* below method is to notify a coming action of shutdown to a reading concerned */
    public void prepareShutdown() {
        status.setStatus(ChannelStatus.CLOSING);
    }

    /* this concerned socket is completely closed */
    public void shutdown() {
        status.setStatus(ChannelStatus.CLOSED);
        closeSocket();
    }

    public boolean needDelegation() {
        return false;
    }

    /* returns whether a read work is finished */
    public boolean isCompleted() {
        return !status.isStatus(ChannelStatus.ACTIVE);
    }

    protected abstract void process() throws IOException;

    protected abstract MessageContainer createMessage() throws IOException;

    protected abstract void prepareNextMessage();

    // reads exactly 'size' bytes from the socket into the buffer,
    // repeating until they have all arrived.
    protected final void blockRead(int size) throws IOException {
        reserveBuffer(size);
        buffer.limit(buffer.position() + size);
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" ------ [SocketReader/blockRead] from " + buffer.position() + " to " + buffer.limit() + " (" + size + " bytes)");

        do {
            int read = socket.read(buffer);
            if (read < 0) throw new EOFException("socket closed");
        } while (buffer.hasRemaining());

        buffer.limit(buffer.capacity());
    }

    // reads from the socket at most 'count' times and returns whether
    // 'size' bytes have been read.
    protected final boolean nbioRead(int size) throws IOException {
        return nbioRead(size, 1);
    }

    protected final boolean nbioRead(int size, int count) throws IOException {
        reserveBuffer(size);

        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" ------ [SocketReader/nbioRead] from " + buffer.position() + " to " + (buffer.position() + size) + " (" + size + " bytes)");
        int total = 0;
        do {
            int read = socket.read(buffer);
            if (read < 0) throw new EOFException("socket closed");
            total += read;
        } while (total < size && --count > 0);

        return total >= size;
    }
    
    // return whether there is data as many as 'size' in the buffer 
    protected final boolean reserve(int size) throws IOException {
        return reserve(size, 1);
    }

    protected final boolean reserve(int size, int count) throws IOException {
        if (buffer.position() >= size) return true;
        return nbioRead(size - buffer.position(), count);
    }

    // if the size of the currently remaining buffer to store data read from a socket does not match the given 'reserve'
    // one to be used to read from a socket, it allocates a new buffer by the 'reserve' size allocated and copies the already
    // read data to the new buffer.
    private void reserveBuffer(int reserve) {
        if (buffer.remaining() >= reserve) return;

        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" ------ [SocketReader/reserveRemaining] " + reserve);
        ByteBuffer newBuffer = ByteBuffer.allocateDirect(buffer.position() + reserve);
        buffer.flip();
        newBuffer.put(buffer);
        buffer = newBuffer;
    }

    protected final boolean readMagicNumber() throws IOException {
        int number = buffer.getInt(0);

        if (number == 376006416) {
            verified = true;
            return true;
        } else {
            if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" ------ [SocketReader/readHeader] invalid magic number " + number);
            throw new InvalidMagicNumberException("invalid magic number " + number);
        }
    }

    protected final boolean readMessageSize() {
        msgLength = buffer.getInt(4);
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" ------ [SocketReader/readHeader] sized : " + msgLength);
        reserveBuffer(msgLength - buffer.position());
        sized = true;
        return true;
    }

    protected final boolean readMessage() throws IOException {
        MessageContainer message = createMessage();
        dispatchMessage(message);
        prepareNextMessage();
        return true;
    }

    // Message received through socket is passed to a destination by ChannelHandler called 'dispatcher'.
    protected final void dispatchMessage(MessageContainer message) {
        dispatcher.recvData(message);
    }

    protected final void closeSocket() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    protected final void resetBuffer() {
      // even if the data which is already read has not been completely processed, when it needs to close a socket, the buffer information should be reset.
        buffer.clear();
        sized = false;
    }

    public boolean checkExecutor() {
        return executing.commit(false, true);
    }

    public boolean isExecuting() {
        return executing.get();
    }

    public void setExecuting(boolean executed) {
        executing.set(executed);
    }

    public String toString() {
        return dispatcher.toString();
    }

    protected final class StatusHandler extends jeus.jms.common.comm.StatusHandler {
        public synchronized boolean channelClosed() {
            if (chageStatus(ChannelStatus.CLOSED)) {
                closeSocket();
                resetBuffer();
                return true;
            } else {
                return false;
            }
        }
    }
}
