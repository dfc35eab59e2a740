/*
 * Sends packets over one ConnectionHandler and matches replies to requests by sequence number.
 * transceive stamps a fresh seqno, parks a Reply in replyQueue under that key, sends, and blocks
 * in Reply.getReply until the receiving side calls handleReply with a packet carrying the same
 * seqno or the read timeout passes. clearQueue wakes every pending waiter with an error, so
 * blocked callers return null. replyQueue is shared by senders and the receive path and is only
 * touched while locked.
 */
package jeus.servlet.session.p2p;

import java.util.HashMap;
import java.util.Iterator;

import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.util.ErrorLogger;

/**
 간단한 Send 메서드를 통해 패킷 전송이 가능하고,
 Transceive를 통해서 Reply를 받을 수 있다.
 */
final class SCTransceiver implements SCConstants {
    /** management of the sequence number */
    private int seqnoGenerator = 0;
    /** logger */
    private ErrorLogger logger;

    private ConnectionHandler connection;
    /**
     * Maps Integer seqno to the Reply a transceive caller is waiting on; entries exist only
     * between put before sending and removal after the wait.
     */
    private HashMap replyQueue;
    private P2PSessionServerDescriptor desc;

    /** Simple Constructor */
    SCTransceiver(ConnectionHandler connection, 
    	                P2PSessionServerDescriptor desc, ErrorLogger logger) {
    	this.connection = connection;
    	this.desc = desc;
    	this.logger = logger;
    	this.replyQueue = new HashMap();
    }
    
    /**
     내부적으로 Transceiver에서 사용하는 Sequence 번호를 가져온다.
     */
    protected synchronized int getSeqno() {
    	// Post-increment hands out 0, 1, 2 and so on; after Integer.MAX_VALUE the counter wraps to
    	// Integer.MIN_VALUE.
    	return this.seqnoGenerator++;
    }

    /** PING packet을 보낸다. */
    final boolean ping() {
    	if (!connection.state.isConnected()) {
    	    return false;
    	}
    	// ping skips the round trip when the connection state is not connected, while ping2 always
    	// attempts it.
    	return ping2();
    }
    /** PING packet을 보낸다. */
    final boolean ping2() {
    	int opcode;
    	SCPacket rcvpkt;

    	SCPacket sndpkt = new SCSimplePacket();
    	sndpkt.header.setOpcode(PING_REQ);
    	rcvpkt = transceive(sndpkt);
    	if (rcvpkt == null) return false;

    	opcode = rcvpkt.header.getOpcode();
    
    	// A pong is accepted only with the request opcode plus REPLY; checkResponseError has
    	// already rejected other opcodes and nonzero error codes.
    	if(opcode != PING_REQ + REPLY)
    		return false;
    	
    	return true;
    }

    /** Reply packet을 보낸다. */
    final boolean reply(SCPacket pkt) {
    	// Unlike send, no new seqno is stamped, so the packet keeps the seqno the caller set,
    	// which lets the peer's handleReply match it.
    	return connection.send(pkt);
    }
    
    /** NOT Reply packet을 보낸다. */
    final boolean send(SCPacket pkt) {
    	pkt.header.setSeqno(getSeqno());
    	return connection.send(pkt);
    }
    
    /** 
     sndpkt을 전송하고 응답이 올때까지 blocked 된다.
     시간내에 응답이 오지 않으면 null을 리턴한다.
     */
    public SCPacket transceive(SCPacket pkt) {
    	pkt.header.setSeqno(getSeqno());
    	Reply  reply = new Reply(pkt);
    	// The entry is registered before sending so that a reply arriving before getReply is
    	// called still finds its Reply.
    	Integer key = new Integer(pkt.header.getSeqno());
    	synchronized (replyQueue) {
    		replyQueue.put(key, reply);
    	}

    	// On send failure the entry is removed at once so the queue does not keep a Reply nobody
    	// waits on.
    	if (!connection.send(pkt)) {
    		synchronized (replyQueue) {
    			replyQueue.remove(key);
    		}
    		return null;
    	}

    	// Removal after the wait covers the timeout and error cases; after a normal reply
    	// handleReply has already removed the entry, and removing again is harmless.
    	SCPacket rcvpkt = reply.getReply();
    	synchronized (replyQueue) {
    		replyQueue.remove(key);
    	}
    	return rcvpkt;
    }
    
    /** 응답을 기다리고 있는 pkt에 대해서 응답 pkt을 처리한다. */
    public void handleReply(SCPacket rcvpkt) {
    	int    seqno = rcvpkt.header.getSeqno();
    	Integer key   = new Integer(seqno);
    	Reply  reply = null;

    	synchronized (replyQueue) {
    		// Removing rather than reading means a duplicate reply for the same seqno finds
    		// nothing and is only logged.
    		reply = (Reply)replyQueue.remove(key);
    	}
    
    	if (reply == null) {
    	    logger.log(2920, new String[]{connection.localId.toString(),
                  Integer.toHexString(rcvpkt.header.getOpcode()), String.valueOf(seqno), 
                  SCPacket.getErrorMessage(rcvpkt.header.getErrorCode())}, 1);
    	} else {
    	    reply.setReply(rcvpkt);
    	}
    }

    /** wait list에 있는 모든 pkt들을 실패시킨다.*/
    final void clearQueue() {
    	HashMap copy = null;

    	synchronized (replyQueue) {
            // The queue is copied and cleared under the lock, and waiters are woken outside it, so
            // setError never takes a Reply monitor while replyQueue is held.
            copy = (HashMap)replyQueue.clone();
            replyQueue.clear();
    	}

    	Iterator it = copy.values().iterator();
    	while (it.hasNext()) {
    		Reply reply = (Reply)it.next();
    		it.remove();
    		reply.setError();
    	}
    }
    
    /**
     * One-shot rendezvous between the waiting sender and the receive path; all three public
     * methods synchronize on this Reply.
     */
    private class Reply {
    	private SCPacket sndpkt;
    	private SCPacket rcvpkt;
    	private boolean  error = false;
    
    	public Reply(SCPacket sndpkt) {
    	    this.sndpkt = sndpkt;
    	}
    
    	public synchronized SCPacket getReply() {
    	    // A reply or error that arrived before the caller got here is returned without
    	    // waiting, so no notification is lost.
    	    if (rcvpkt != null || error)
    	        return this.checkResponseError();
    	    
    	    try {
    	    	// Waits once for the read timeout; a wait(0) would block until notified. An
    	    	// interrupt or spurious wake-up falls through to the check, which then yields null
    	    	// if nothing arrived.
    	    	wait(desc.getReadTimeout());
    	    } catch (InterruptedException ie) {
    	    }
    	    
    	    return this.checkResponseError();
    	}
    
    	public synchronized void setError() {
    	    this.error = true;
    	    notifyAll();
    	}
    
    	public synchronized void setReply(SCPacket rcvpkt) {
    	    this.rcvpkt = rcvpkt;
    	    notifyAll();
    	}

    	private SCPacket checkResponseError() {
    		// An error set by clearQueue wins over any reply and returns null without logging.
    		if (this.error) return null;

    		if (this.rcvpkt == null) {
    			String opcode = "";
    			String seqno  = "";
    			if (this.sndpkt != null) {
    				try {
    					opcode = "0x" + Integer.toHexString(this.sndpkt.header.getOpcode());
    					seqno  = "" + this.sndpkt.header.getSeqno();
    				} catch (Exception e) {
    				}
    			}
    			logger.log(2921, new String[]{connection.toString(), opcode, seqno}, 1);
    			return null;
    		}

    		int opcode = this.sndpkt.header.getOpcode();
    		int r_opcode = this.rcvpkt.header.getOpcode();
    		int errcode  = this.rcvpkt.header.getErrorCode();
    
    		// Example: a sent opcode of PING_REQ needs a reply opcode of PING_REQ + REPLY and
    		// error code 0; either mismatch logs at level 3 and returns null.
    		boolean opoks  = (r_opcode == (opcode+REPLY));
    		boolean errors = (errcode == 0);
    
    		if (opoks && errors)
    			return this.rcvpkt;

    		if(logger.isLoggable(3)){
    			logger.log(2922, 
    					new String[]{connection.localId.toString(), Integer.toHexString(opcode), Integer.toHexString(r_opcode), SCPacket.getErrorMessage(errcode)}, 3);
    		}
    		return null;
	}
    }
}
