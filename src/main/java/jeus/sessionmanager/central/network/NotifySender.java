package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jeus.net.SocketStream;
import jeus.net.helper.MsgSync;
import jeus.net.impl.SocketStream14;
import jeus.util.WaitTimeoutException;
import jeus.sessionserver.central.network.Packet;

/**
 * 
 * It sends queued packet over network.
 * 
 * it sends packets either synchronously or asynchronously.
 * 
 * 
 */
public class NotifySender {

    private static final long DEFAULT_TIMEOUT = 10000L;

    private SocketStream14 socketStream;
    private Queue<Packet> queue; // packet queue

    /**
     * Holds keys from receiveASyncResponse. Guarded by locking the set itself, because
     * receiveASyncResponse is not synchronized on this object.
     */
    private HashSet repliedSessionKeySet = new HashSet();

    //
    // Create a NotifySender.
    //
    public NotifySender(SocketStream socketStream) {
        // A stream that is not a SocketStream14 fails here with ClassCastException. A null stream
        // is allowed, and every send returns at once until setSocketStream supplies one.
        this.socketStream = (SocketStream14) socketStream;
        this.queue = new ConcurrentLinkedQueue<Packet>();
    }

    public void addPacketNSendQueue(Packet packet) {
        // Every addition triggers a full async pass over the whole queue. Packets still waiting
        // for a reply key are therefore sent again. offer on ConcurrentLinkedQueue rejects null
        // with NullPointerException.
        queue.offer(packet);
        // it is called every packet addition
        sendQueueASync();
    }

    /**
     * <pre>
     * Send queued packets to remote synchronously.
     * 
     * check the packet queue, from head to tail
     * if success -> remove the packet
     * if fail  -> stop sending
     * if socketstream closed -> do nothing
     * </pre>
     */
    public synchronized void sendQueue() {
        // if initial state (ctor default).
        // or if disconnected state.
        if (socketStream == null || socketStream.isClosed()) {
            return;
        }

        while (true) {
            // peek, not poll, so a packet that fails stays at the head. The next call retries it
            // first, which keeps order.
            Packet packetToSend = queue.peek();
            if (packetToSend == null) {
                break;
            }

            try {
                // Every packet sent on this path carries opcode 3; the async path leaves the
                // opcode as queued.
                packetToSend.setOpcode(3);

                // force to use sync send
                sendSync(packetToSend, socketStream);
                // if no exception, remove peeked packet
                queue.remove();
            } catch (WaitTimeoutException waitTimeoutException) {
                // A reply timeout keeps both the stream and the packet, so the next call resumes
                // from the same packet.
                waitTimeoutException.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                // Dropping the stream makes both send methods return at once until setSocketStream
                // is called. The packet stays queued.
                socketStream = null;
                break;
            }
        }
    }

    public synchronized void sendQueueASync() {
        // if initial state(ctor default)
        // or if disconnected state.
        if (socketStream == null || socketStream.isClosed()) {
            return;
        }

        // The iterator is weakly consistent, so packets offered during this pass do not throw. A
        // sent packet stays queued until a matching reply key removes it.
        for (Iterator iter = queue.iterator(); iter.hasNext();) {
            Packet packetToSend = (Packet) iter.next();

            // packets whose key has already been replied are dropped from the queue
            synchronized (repliedSessionKeySet) {
                // remove, not contains: one reply key drops one queued packet and is then
                // forgotten.
                if (repliedSessionKeySet.remove(packetToSend.getKey())) {
                    iter.remove();
                    continue;
                }
            }

            try {
                // opcode is not set here.
                // force to use async send
                sendASync(packetToSend, socketStream);
            } catch (IOException e) {
                e.printStackTrace();
                socketStream = null;

                break;
            }
        }
    }

    private void sendSync(Packet packetToSend, SocketStream14 socketStream) throws IOException {
        // Getting a reply object from caller
        MsgSync reply = new MsgSync(DEFAULT_TIMEOUT);
        packetToSend.send(socketStream, reply);

        // set the reply to the caller. and blocking.
        Object obj = reply.waitReply();

        // received a reply from destination.
        // byte[] returned
        if (obj instanceof byte[]) {
            Packet rpkt = new Packet();
            rpkt.receive((byte[]) obj);
        }
    }

    private void sendASync(Packet packetToSend, SocketStream14 socketStream) throws IOException {
        packetToSend.send(socketStream);
    }

    public void setSocketStream(SocketStream socketStream) {
        this.socketStream = (SocketStream14) socketStream;
    }

    /**
     * @param receivedPacket can be String or Integer.
     * 
     *        <pre>
     * If receive async ResponsePacket.
     * DATA : currently it is one of the followings.
     *        1. sessionKey(string)
     *        2. mgrKey(integer)
     * </pre>
     */
    public void receiveASyncResponse(Object receivedPacket) {
        // Any object is accepted; it only drops a queued packet whose getKey() equals it.
        synchronized (repliedSessionKeySet) {
            repliedSessionKeySet.add(receivedPacket);
        }
    }
}
