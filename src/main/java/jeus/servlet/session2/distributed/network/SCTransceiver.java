/*
 * Sends request packets to remote session peers over streams from a shared Endpoint, and pairs
 * each asynchronous reply with the thread waiting for it. Each outgoing packet gets a 16-bit
 * sequence number. transceive parks a Reply object in replyQueue under that number, sends the
 * packet and blocks in Reply.getReply. handleReply, called when a packet arrives, removes the
 * matching Reply and wakes its waiter. Ping-based health checks use the same transceive path.
 * destroy wakes every pending waiter with an error and shuts the queue, after which transceive
 * returns null.
 */
package jeus.servlet.session2.distributed.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.servlet.session.p2p.SCAddress;
import jeus.servlet.session.p2p.SCConstants;
import jeus.servlet.session.p2p.SCPacket;
import jeus.servlet.session.p2p.SCSimplePacket;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;

public final class SCTransceiver implements SCConstants {
    private static final transient JeusLogger logger = (JeusLogger)
            JeusLogger.getLogger("jeus.servlet.session.distributed");

    private int seqnoGenerator = 0;
    /**
     * Maps an Integer sequence number to the pending Reply for that request; all access locks on
     * the map itself. It is set to null by clearQueue, and transceive treats that as shut down.
     */
    private HashMap replyQueue;

    /**
     * Retry count passed to Endpoint.getSocketStream when a stream to a peer has to be obtained;
     * it is shared by all instances.
     */
    private static int sendRetries = 1;
    private static final Object[] connectPiggybackData = new Object[0]; // empty object

    private SCAddress localId;
    private Endpoint endpoint;

    /**
     * These defaults are always overwritten by the constructor; both values go to getSocketStream,
     * and replyWaitTimeout also bounds the wait in Reply.getReply.
     */
    private int connectionTimeout = 5000;
    private int replyWaitTimeout = 20000;

    public SCTransceiver(Endpoint endpoint, SCAddress localId,
                         int connectionTimeout, int replyWaitTimeout) {
        this.endpoint = endpoint;
        this.localId = localId;
        this.connectionTimeout = connectionTimeout;
        this.replyWaitTimeout = replyWaitTimeout;
        replyQueue = new HashMap();
    }

    public void destroy() {
        clearQueue();
        localId = null;
        endpoint = null;
    }

    /**
     * Sequence numbers stay in 0..0xffff: after 0xffff is returned the generator holds 0x10000, so
     * the next call resets it and returns 0. Synchronized so concurrent senders never get the same
     * number from one increment.
     */
    protected synchronized int getSeqno() {
        if (seqnoGenerator > 0xffff) {
            seqnoGenerator = 0;
        }
        return seqnoGenerator++;
    }

    /**
     * Destroys the stream only if it is open; null is allowed so the catch blocks can call it
     * before a stream was obtained.
     */
    private void close(SocketStream sockStream) {
        if (sockStream != null && (!sockStream.isClosed())) {
            sockStream.destroy();
        }
        return;
    }


    /**
     * Obtains a stream to remoteId from the endpoint, which may connect using the retry count and
     * timeouts, then writes the packet. Returns false rather than throwing on a null argument, a
     * missing or closed stream, or an I/O or connector failure; failures are logged and the stream
     * is destroyed.
     */
    private boolean sendPacket(SCPacket pkt, SocketID remoteId) {
        if (endpoint == null || remoteId == null || pkt == null)
            return false;

        SocketStream sockStream = null;

        try {
            sockStream = endpoint.getSocketStream(remoteId, sendRetries,
                    connectPiggybackData,
                    connectionTimeout,
                    replyWaitTimeout);

            if (sockStream == null || sockStream.isClosed())
                return false;

            pkt.send(sockStream);
            return true;

        } catch (ConnectorException e) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7111_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7111_LEVEL, JeusMessage_WebContainer7._7111,
                        remoteId.toString(), e);
            }
            close(sockStream);
            return false;

        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7111_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7111_LEVEL, JeusMessage_WebContainer7._7111,
                        remoteId.toString(), e);
            }
            close(sockStream);
            return false;
        }
    }

    /**
     * Writes to an already open stream; on failure it logs with the stream's socket id, destroys
     * the stream and returns false.
     */
    private boolean sendPacket(SCPacket pkt, SocketStream sockStream) {
        if (sockStream == null || pkt == null)
            return false;

        try {
            pkt.send(sockStream);
            return true;

        } catch (ConnectorException e) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7111_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7111_LEVEL, JeusMessage_WebContainer7._7111,
                        sockStream.getSocketID().toString(), e);
            }
            close(sockStream);
            return false;

        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7111_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7111_LEVEL, JeusMessage_WebContainer7._7111,
                        sockStream.getSocketID().toString(), e);
            }

            close(sockStream);
            return false;
        }
    }


    /**
     * Unlike send, this does not assign a new sequence number, so the packet keeps the seqno
     * already in its header.
     */
    final boolean reply(SCPacket pkt, SocketStream sockStream) {
        return sendPacket(pkt, sockStream);
    }

    /**
     * Stamps a fresh sequence number and sends without waiting for an answer.
     */
    public final boolean send(SCPacket pkt, SocketID remoteId) {
        if (pkt == null)
            return false;
        pkt.header.setSeqno(getSeqno());
        return sendPacket(pkt, remoteId);
    }

    final boolean send(SCPacket pkt, SocketStream sockStream) {
        if (pkt == null)
            return false;
        pkt.header.setSeqno(getSeqno());
        return sendPacket(pkt, sockStream);
    }

    /**
     * Resolves the stream for remoteId first; a connector failure is logged and yields null, as
     * does a missing or closed stream. Otherwise the work is done by the stream-based transceive.
     */
    public SCPacket transceive(SCPacket pkt, SocketID remoteId) {
        if (pkt == null || replyQueue == null || remoteId == null)
            return null;

        SocketStream sockStream = null;

        try {
            sockStream = endpoint.getSocketStream(remoteId, sendRetries, connectPiggybackData, connectionTimeout, replyWaitTimeout);

            if (sockStream == null || sockStream.isClosed())
                return null;

        } catch (ConnectorException e) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7116_LEVEL)) {
                logger.log(JeusMessage_WebContainer7._7116_LEVEL, JeusMessage_WebContainer7._7116,
                        remoteId.toString(), e);
            }
            close(sockStream);
            return null;
        }

        return transceive(pkt, sockStream);
    }

    public SCPacket transceive(SCPacket pkt, SocketStream sockStream) {
        if (pkt == null || replyQueue == null || sockStream == null)
            return null;

        // The Reply is registered before the packet is sent, so a response that arrives before
        // getReply is called is still stored and found by the rcvpkt check in getReply.
        pkt.header.setSeqno(getSeqno());
        Reply reply = new Reply(pkt, sockStream);
        Integer key = new Integer(pkt.header.getSeqno());

        synchronized (replyQueue) {
            replyQueue.put(key, reply);
        }

        // On a failed send the entry is removed so the queue does not keep a request that can
        // never be answered.
        if (sendPacket(pkt, sockStream) == false) {
            synchronized (replyQueue) {
                replyQueue.remove(key);
            }
            return null;
        }
        // Blocks for up to replyWaitTimeout. A null result means timeout, error, mismatch or
        // shutdown, and the entry is removed here because handleReply never consumed it.
        SCPacket retPkt = reply.getReply();
        if (retPkt == null) {
            synchronized (replyQueue) {
                replyQueue.remove(key);
            }
        }
        return retPkt;
    }

    /**
     * Matches an incoming packet to its waiter by sequence number; remove ensures each Reply is
     * completed at most once. A packet with no waiting entry is only logged.
     */
    public void handleReply(SCPacket rcvpkt) {
        int seqno = rcvpkt.header.getSeqno();
        Integer key = new Integer(seqno);

        Reply reply = null;
        synchronized (replyQueue) {
            reply = (Reply) replyQueue.remove(key);
        }

        if (reply == null) { // 모니터링 실패, timeout등에 대한 에러처리.
            if (logger.isLoggable(JeusMessage_WebContainer7._7020_LEVEL))
                logger.log(JeusMessage_WebContainer7._7020_LEVEL, JeusMessage_WebContainer7._7020,
                        new Object[]{localId, Integer.toHexString(rcvpkt.header.getOpcode()),
                                String.valueOf(seqno), SCPacket.getErrorMessage(rcvpkt.header.getErrorCode())});
        } else {
            reply.setReply(rcvpkt);
        }
    }


    // used to health check of session client checking the session server
    public boolean isAlive(SocketID id) {
        if (id == null) {
            return false;
        }

        // Health check of a peer by sending a PING_REQ and requiring the matching reply opcode.
        return ping(id) ? true : false;
    }

    /**
     * Ping에 대해 응답하는지 여부를 판단한다.
     *
     * @param id 실제 Ping을 보낼 대상 클러스터 멤버의 주소를 나타낸다.
     * @return 응답을 성공적으로 받았는지 여부. 에러가 발생된 경우에는 항상 False를 리턴한다.
     */
    private boolean ping(SocketID id) {
        if (id == null) {
            return false;
        }

        SocketStream sockStream = null;
        try {
            // Uses a single connect attempt and 500 ms timeouts so a health check fails fast
            // instead of using the configured timeouts.
            sockStream = endpoint.getSocketStream(id,
                    1,                             // try num for connect
                    connectPiggybackData,
                    500, // connect timeout
                    500); // reply timeout

            if (sockStream == null || sockStream.isClosed()) {
                return false;
            }
        } catch (ConnectorException e) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7112_LEVEL))
                logger.log(JeusMessage_WebContainer7._7112_LEVEL, JeusMessage_WebContainer7._7112, id.toString(), e);
            close(sockStream);
            return false;
        }

        return ping(sockStream);                // 리소스 close안됨 반드시외부에서 close해줘야 함
    }


    // open-stream 미리 열려있는 stream을 이용
    private boolean ping(SocketStream sockStream) {
        SCPacket sndpkt = new SCSimplePacket();

        sndpkt.header.setOpcode(PING_REQ);
        // The request gets its seqno inside transceive, which also applies checkResponseError, so
        // a non-null rcvpkt already has the right opcode and a zero error code.
        SCPacket rcvpkt = transceive(sndpkt, sockStream);
        if (rcvpkt == null) {
            return false;
        }

        int opcode = rcvpkt.header.getOpcode();

        // reply opcode is the request opcode plus 0x10000
        if (opcode != PING_REQ + REPLY) {
            return false;
        }

        return true;
    }


    public int getConnectionCount() {
        SocketStream[] socketStreams = endpoint.getSocketStreams();
        if (socketStreams != null)
            return socketStreams.length;
        else
            return 0;
    }

    /**
     * Maps each stream's socket id string to true if that stream is open; null entries are skipped
     * and a null stream array gives an empty table.
     */
    public Hashtable getConnectionStatus() {
        Hashtable result = new Hashtable();

        SocketStream[] socketStreams = endpoint.getSocketStreams();
        if (socketStreams == null)
            return result;

        for (int i = 0; i < socketStreams.length; i++) {
            if (socketStreams[i] != null)
                result.put(socketStreams[i].getSocketID().toString(), new Boolean(!socketStreams[i].isClosed()));
        }
        return result;
    }

    /**
     * The map is copied and nulled while the lock is held, and the waiters are woken outside it.
     * Each setError makes its blocked getReply return null instead of waiting out the timeout.
     */
    private final void clearQueue() {
        HashMap copy = null;
        Reply reply = null;

        synchronized (replyQueue) {
            copy = (HashMap) replyQueue.clone();
            replyQueue.clear();
            replyQueue = null;
        }

        for (Iterator it = copy.values().iterator(); it.hasNext();) {
            reply = (Reply) it.next();
            it.remove();
            reply.setError();
        }
    }


    /**
     * One pending request: the request packet, the response once set, an error flag raised on
     * shutdown, and the stream used, which is destroyed if the peer returns a non-zero error code.
     */
    private class Reply {
        private SCPacket sndpkt; // request
        private SCPacket rcvpkt; // response
        private boolean error = false;
        private SocketStream remote;

        public Reply(SCPacket sndpkt, SocketStream socketStream) {
            this.sndpkt = sndpkt;
            this.remote = socketStream;
        }

        /**
         * Waits once rather than in a loop, so any notify, interrupt or timeout ends the wait and
         * checkResponseError decides the outcome.
         */
        public synchronized SCPacket getReply() {
            if (rcvpkt != null) {
                return checkResponseError();
            }
            try {
                wait(replyWaitTimeout);
            } catch (java.lang.InterruptedException ie) {
                // interruption is the exception case of waiting time of the thread
            }

            return checkResponseError();
        }

        public synchronized void setError() {
            error = true;
            notifyAll();
        }

        public synchronized void setReply(SCPacket rcvpkt) {
            this.rcvpkt = rcvpkt;
            notifyAll();
        }

        /**
         * Returns null on shutdown error, on no response, or on a response whose opcode is not the
         * request opcode plus REPLY or whose error code is non-zero. For example, request opcode X
         * is accepted only with response opcode X + REPLY and error code 0.
         */
        private SCPacket checkResponseError() {
            if (error == true) return null;

            if (rcvpkt == null) {
                String opcode = "";
                String seqno = "";
                try {
                    if (sndpkt != null) {
                        opcode = "0x" + Integer.toHexString(sndpkt.header.getOpcode());
                        seqno = "" + sndpkt.header.getSeqno();
                    }
                } catch (Exception e) {
                    //ignore
                }
                if (logger.isLoggable(JeusMessage_WebContainer7._7021_LEVEL)) {
                    logger.log(JeusMessage_WebContainer7._7021_LEVEL, JeusMessage_WebContainer7._7021,
                            new Object[]{"(" + localId.getSocketId() + " <--> " + remote.getSocketID() + ")", opcode, seqno},
                            new java.io.IOException("failed to check a response"));
                }

                return null;
            }

            int opcode = sndpkt.header.getOpcode();
            int r_opcode = rcvpkt.header.getOpcode();
            int errcode = rcvpkt.header.getErrorCode();

            if (r_opcode == opcode + REPLY && errcode == 0) {
                return rcvpkt;
            } else {
                //check whether request and response have same function code logging information
                if (logger.isLoggable(JeusMessage_WebContainer7._7022_LEVEL))
                    logger.log(JeusMessage_WebContainer7._7022_LEVEL, JeusMessage_WebContainer7._7022,
                            new Object[]{localId, Integer.toHexString(opcode), Integer.toHexString(r_opcode),
                                    SCPacket.getErrorMessage(errcode)});

                if (errcode != 0)
                    close(remote);

                return null;
            }
        }
    }
}
