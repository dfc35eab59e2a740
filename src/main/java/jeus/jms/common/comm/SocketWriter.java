package jeus.jms.common.comm;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.LinkedList;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.util.SerialExecutable;

/**
* the Socket Writer is to receive the Message container from an application and send data to a socket in ByteBuffer form
* according to a certain order and prevent from mixing messages from other application concurrently.
* Therefore, the information on the passed Message container will be stored in a queue and sent to a socket according to
* a certain sequence.
*/
public abstract class SocketWriter extends SerialExecutable implements ActionHandler {
  // StatusHandler is used to check the status of a socket.
    protected StatusHandler status;
  // This is a entry to pass the data from an application to a socket.
    protected ChannelHandler entry;
  // SocketChannel executing the actual communication
    protected SocketChannel socket;
  // This is used to store a MessageContainer until the recovery of a socket is finished in order to stop
  // the communication while the socket is suspended.
    protected Collection backup;
    
    public SocketWriter(ChannelHandler entry) {
        status = new StatusHandler();
        this.entry = entry;
        this.socket = entry.getSocketChannel();
        backup = new LinkedList();
    }

    // This shall check whether a protocol is completely prepared to proceed the work and proceed when the work is still in progress.
    public boolean checkExecutor() {
        return status.isStatus(ChannelStatus.ACTIVE, ChannelStatus.CLOSING) &&
            super.checkExecutor();
    }
    
    // Replaces the socket if the channel can become active again, resuming I/O.
    public void updateSocket(SocketChannel socket) {
        if (status.channelUpdated()) {
            this.socket = socket;
        }
    }

    public void enqueue(MessageContainer packet) {
        synchronized (status) {
            if (status.isStatus(ChannelStatus.RECOVER) && !packet.isRecover()) {
                backup.add(packet);
                return;
            }
        }
        enqueueWork(packet);
    }
    
    // write the data to the socket
    protected int writeToSocket(ByteBuffer packet) throws IOException {
        return socket.write(packet);
    }

    protected long writeToSocket(ByteBuffer[] packet) throws IOException {
        long total = 0;
        for (int i = 0; i < packet.length; i++) {
            total += socket.write(packet[i]);
            if (packet[i].hasRemaining()) break;
        }
        return total;
    }

    protected void closeSocket() {
        try {
            socket.close();
        } catch (Exception e) {
        }
    }
    
    // closes the channel if the exception shows that the socket is closed.
    public void failed(MessageContainer packet, Throwable incoming) {
        if (incoming instanceof ClosedChannelException ||
            incoming instanceof EOFException)
            channelClosed();
    }

    public boolean needDelegation() {
        return false;
    }

    public boolean isCompleted() {
        return isEmpty();
    }

    public void channelClosed() {
        if (status.channelClosed()) entry.channelClosed();
    }
    
    public void asyncClosed() {
        status.channelClosed();
    }
    
    public void prepareShutdown() {
        status.setStatus(ChannelStatus.CLOSING);
    }

    public void shutdown() {
        status.setStatus(ChannelStatus.CLOSED);
        setSuspend(true);
        closeSocket();
    }
    
    public void flush() {
        startExecution();
    }

    public void startRecovery() {
        status.chageStatus(ChannelStatus.RECOVER);
    }

    public void endRecovery() {
        status.chageStatus(ChannelStatus.ACTIVE);
    }

    public void failedRecovery() {
        status.chageStatus(ChannelStatus.CLOSED);
    }

    public String toString() {
        return entry + "[" + entry.getAddress() + "]";
    }

    protected final class StatusHandler extends jeus.jms.common.comm.StatusHandler {
        public synchronized boolean channelUpdated() {
            if (chageStatus(ChannelStatus.ACTIVE)) {
                SocketWriter.this.setSuspend(false);
                return true;
            } else {
                return false;
            }
        }

        public synchronized boolean channelClosed() {
            if (chageStatus(ChannelStatus.CLOSED)) {
                SocketWriter.this.setSuspend(true);
                SocketWriter.this.closeSocket();
                return true;
            } else {
                return false;
            }
        }
    }
}
