/*
 * Decodes one message that arrived on a TMLink and hands it to the coordinator proxies,
 * TMClientProxy, TMClient or TMServer. A raw byte message carries a one-byte request code and a
 * local transaction ID. It is routed either to the root side, which builds a GTID from the peer
 * and that ID, or to the subordinate side, which works with the bare ID. A TxControlMessage object
 * covers replay completion and XA resource completion. The peer and request are kept in fields
 * that each handleRequest call overwrites. Failures are logged and not rethrown.
 */
package jeus.transaction.comm;

import java.util.logging.Level;

import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.client.TMClient;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM1;

/**
 * Processes Transaction Manager messages received over a TMLink.
 */
final class Worker {

    private static final transient JeusLogger logger =
        (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    /**
     * Raw message being handled; replaced on every byte-array call, so it describes only the
     * latest request.
     */
    private byte[] request;
    
    private final RootCoordinatorProxy rootProxy;

    private final SubCoordinatorProxy subProxy;

    /* REQ_CODE */
    static final byte REQ_REGISTER_RESOURCE = (byte) 1;
    static final byte REQ_REGISTERED_ACK = (byte) 17;

    // Application perspective set.
    static final byte REQ_PREPARE = (byte) 5;
    static final byte REQ_PREPARE_ACK = (byte) 6;
    static final byte REQ_REPLAY_COMPLETION = (byte) 7;
    static final byte REQ_COMMIT = (byte) 9;
    static final byte REQ_COMMIT_ACK = (byte) 10;
    static final byte REQ_ROLLBACK = (byte) 11;
    static final byte REQ_ONE_PHASE_COMMIT = (byte) 12;
    static final byte REQ_ONE_PHASE_COMMIT_ACK = (byte) 14;
    static final byte REQ_DISCONNECT = (byte) 13;
    static final byte REQ_REMOTE_COMMIT = (byte) 15;
    static final byte REQ_REMOTE_COMMIT_ACK = (byte) 16;
    static final byte REQ_COMMIT_LOCAL_XA_RESOURCE = (byte) 18;
    static final byte REQ_COMMIT_LOCAL_XA_RESOURCE_ACK = (byte) 19;

    // Resource perspective set.
    static final byte REQ_BEFORE_COMPLETION = (byte) 20;
    static final byte REQ_BEFORE_COMPLETION_ACK = (byte) 21;
    static final byte REQ_FLUSH = (byte) 22;
    static final byte REQ_FLUSH_ACK = (byte) 23;
    static final byte REQ_REQUST_FLUSH = (byte) 24;
    static final byte REQ_REQUEST_FLUSH_ACK = (byte) 25;
    static final byte REQ_REMOTE_XA_PREPARE = (byte) 26;
    static final byte REQ_REMOTE_XA_COMMIT = (byte) 27;
    static final byte REQ_XA_RESOURCE_RECOVER = (byte) 28;
    static final byte REQ_XA_RESOURCE_COMPLETION = (byte) 29;

    /**
     * Type of the TxControlMessage sent back for REQ_XA_RESOURCE_RECOVER.
     */
    private static final byte REPLY_TYPE = (byte) -1;

    /**
     * Maps request codes to names for logging only; any code without a case yields text such as
     * "invalid code : 2".
     */
    private static String getState(byte code) {
        switch (code) {
        case (byte) 1:
            return "REQ_REGISTER_RESOURCE";
        case (byte) 5:
            return "REQ_PREPARE";
        case (byte) 6:
            return "REQ_PREPARE_ACK";
        case (byte) 7:
            return "REQ_REPLAY_COMPLETION";
        case (byte) 9:
            return "REQ_COMMIT";
        case (byte) 10:
            return "REQ_COMMIT_ACK";
        case (byte) 11:
            return "REQ_ROLLBACK";
        case (byte) 12:
            return "REQ_ONE_PHASE_COMMIT";
        case (byte) 14:
            return "REQ_ONE_PHASE_COMMIT_ACK";
        case (byte) 15:
            return "REQ_REMOTE_COMMIT";
        case (byte) 16:
            return "REQ_REMOTE_COMMIT_ACK";
        case (byte) 17:
            return "REQ_REGISTERED_ACK";
        case (byte) 18:
            return "REQ_COMMIT_LOCAL_XA_RESOURCE";
        case (byte) 19:
            return "REQ_COMMIT_LOCAL_XA_RESOURCE_ACK";
        case (byte) 20:
            return "REQ_BEFORE_COMPLETION";
        case (byte) 21:
            return "REQ_BEFORE_COMPLETION_ACK";
        case (byte) 22:
            return "REQ_FLUSH";
        case (byte) 23:
            return "REQ_FLUSH_ACK";
        case (byte) 24:
            return "REQ_REQUST_FLUSH";
        case (byte) 25:
            return "REQ_REQUEST_FLUSH_ACK";
        case (byte) 26:
            return "REQ_REMOTE_XA_PREPARE";
        case (byte) 27:
            return "REQ_REMOTE_XA_COMMIT";
        case (byte) 28:
            return "REQ_XA_RESOURCE_RECOVER";
        default:
            return "invalid code : " + code;
        }
    }

    /**
     * Peer identity taken from the link on each call, except for replay completion, which replaces
     * it with the TMInfo carried in the message.
     */
    private TMInfo socketID;

    public Worker(RootCoordinatorProxy rootProxy, SubCoordinatorProxy subProxy) {
        this.rootProxy = rootProxy;
        this.subProxy = subProxy;

        if (logger.isLoggable(JeusMessage_TM1._3301_LEVEL)) {
            logger.logp(JeusMessage_TM1._3301_LEVEL, "Worker", "<init>",
                        JeusMessage_TM1._3301);
        }
    }

    /**
     * Called when a worker thread attached to a TMLink
     * @param link the <code>TMLink</code> instance that contains necessary information.
     * @param request request message from client
     */
    public void handleRequest(TMLink link, byte[] request) {
        if (logger.isLoggable(JeusMessage_TM1._3307_LEVEL)) {
            logger.logp(JeusMessage_TM1._3307_LEVEL, "Worker", "handleRequest",
                        JeusMessage_TM1._3307, link.socketID);
        }

        socketID = link.socketID;
        this.request = request;

        // Any Throwable from dispatch is logged here and not rethrown; this includes an index
        // error from a message too short for the byte it needs. No reply is sent from this point.
        try {
            acceptRequests();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_TM1._3304_LEVEL)) {
                logger.logp(JeusMessage_TM1._3304_LEVEL, "Worker", "run",
                            JeusMessage_TM1._3304, t);
            }
        }
    }

    public void handleRequest(TMLink link, Object request) {
        if (logger.isLoggable(JeusMessage_TM1._3307_LEVEL)) {
            logger.logp(JeusMessage_TM1._3307_LEVEL, "Worker", "handleRequest",
                    JeusMessage_TM1._3307, link.socketID);
        }

        socketID = link.socketID;
        
        try {
            // A request that is not a TxControlMessage fails this cast, and the outer catch logs
            // the error.
            TxControlMessage msg = (TxControlMessage) request;

            byte type = msg.getType();

            Object[] data = null;
            switch (type) {
                case REQ_REPLAY_COMPLETION:

                    // The peer identity comes from the message data, not from the link. The link
                    // is closed before the subordinate proxy replays completion for that peer.
                    socketID = (TMInfo) msg.getData()[0];
                        link.closeLink();
                        subProxy.replayCompletion(socketID);

                    break;
                case REQ_XA_RESOURCE_COMPLETION:

                    data = msg.getData();
                    Xid xid = (Xid) data[0];
                    // data[0] is the Xid and data[1] a Boolean commit flag; the reply is 0 on
                    // success and -7 if setting the decision throws anything.
                    boolean isCommit = ((Boolean) data[1]).booleanValue();
                    try {
                        TMServer.setGlobalDecisionForSubXids(xid, isCommit);
                        this.rootProxy.writeReply(socketID, new Integer(0));
                    } catch (Throwable t) {
                        if (logger.isLoggable(JeusMessage_TM1._3313_LEVEL)) {
                            logger.logp(JeusMessage_TM1._3313_LEVEL, "Worker", "run",
                                        JeusMessage_TM1._3313, t);
                        }

                        this.rootProxy.writeReply(socketID, new Integer(-7));
                    }
                    break;
                default:
                    // Other control types are only logged at FINE and get no reply.
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "unknown tx control message type : " + type);
                    }
                    break;
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_TM1._3304_LEVEL)) {
                logger.logp(JeusMessage_TM1._3304_LEVEL, "Worker", "run",
                            JeusMessage_TM1._3304, t);
            }
        }
    }

    private void acceptRequests() {
        if (logger.isLoggable(JeusMessage_TM1._3309_LEVEL)) {
            logger.logp(JeusMessage_TM1._3309_LEVEL, "Worker", "acceptRequests",
                        JeusMessage_TM1._3309, new Object[] { getState(request[0]),
                        socketID });
        }

        // Layout: byte 0 holds the code, the ltid is read from index 1, and the flag byte sits at
        // index 9 after it. A one-byte message leaves ltid at 0.
        byte requestType = request[0];
        long ltid = 0;
        if (request.length > 1) {
            ltid = ByteUtil.convertToLong(request, 1);
        }

        // Codes with no case below, such as REQ_DISCONNECT, fall through and do nothing.
        switch (requestType) {
        case REQ_REGISTER_RESOURCE:
            // >>>>>>>>>> SUBORDINATE
            subProxy.registerResource(ltid, socketID, (request[9] != 0));
            break;
        case REQ_PREPARE:
            // <<<<<<<<<< ROOT
            this.rootProxy.prepare(new GTID(socketID, ltid), socketID, ltid);
            break;
        case REQ_PREPARE_ACK:
            // >>>>>>>>>> SUBORDINATE
            subProxy.prepareResponse(ltid, socketID, request[9]);
            break;
        case REQ_COMMIT:
            // <<<<<<<<<< ROOT
            this.rootProxy.commit(new GTID(socketID, ltid), socketID, 
                                      ltid);
            break;
        case REQ_COMMIT_ACK:
            // >>>>>>>>>> SUBORDINATE
            subProxy.commitResponse(ltid, (request[9] != 0));
            break;
        case REQ_ROLLBACK:
            // <<<<<<<<<< ROOT
            this.rootProxy.rollback(new GTID(socketID, ltid));
            break;
        case REQ_ONE_PHASE_COMMIT:
            // <<<<<<<<<< ROOT
            this.rootProxy.onePhaseCommit(new GTID(socketID, ltid),
                                              socketID, ltid);
            break;
        case REQ_ONE_PHASE_COMMIT_ACK:
            // >>>>>>>>>> SUBORDINATE
            subProxy.onePhaseCommitResponse(ltid, request[9]);
            break;
        case REQ_REMOTE_COMMIT:
            // <<<<<<<<<< ROOT
            TMClientProxy.remoteCommit(ltid, request[9] == 0 ? true : false, 
                                       socketID);
            break;
        case REQ_REMOTE_COMMIT_ACK:
            // >>>>>>>>>> SUBORDINATE
            TMClient.remoteCommitResponse(new 
                    GTID(socketID,ltid), request[9]);
            break;
        case REQ_REGISTERED_ACK:
            // Only exactly 1 counts as true, so 2 gives false here while it would give true for
            // REQ_REGISTER_RESOURCE.
            this.rootProxy.registered(new GTID(socketID, ltid), 
                                          (request[9] == 1));
            break;
        case REQ_COMMIT_LOCAL_XA_RESOURCE:
            this.rootProxy.commitLocalXAResource(new 
                    GTID(socketID, ltid), socketID, ltid);
            break;
        case REQ_COMMIT_LOCAL_XA_RESOURCE_ACK:
            // True only when the flag byte is 0.
            subProxy.commitLocalXAResourceResponse(ltid, 
                                                   (request[9] == 0));
            break;
        case REQ_BEFORE_COMPLETION:
            this.rootProxy.beforeCompletion(
                    new GTID(socketID, ltid), socketID, ltid);
            break;
        case REQ_BEFORE_COMPLETION_ACK:
            subProxy.beforeCompletionResponse(ltid, request[9]);
            break;
        case REQ_FLUSH:
            this.rootProxy.flush(new GTID(socketID, ltid), socketID, 
                                     ltid);
            break;
        case REQ_FLUSH_ACK:
            subProxy.flushResponse(ltid, request[9]);
            break;
        case REQ_REQUST_FLUSH:
            subProxy.requestFlush(ltid, socketID);
            break;
        case REQ_REQUEST_FLUSH_ACK:
            this.rootProxy.requestFlushResponse(new 
                    GTID(socketID, ltid), request[9]);
            break;
        case REQ_REMOTE_XA_PREPARE :
            TMClientProxy.remoteXAPrepare(ltid, socketID);
            break;
        case REQ_REMOTE_XA_COMMIT :
            // As with remote commit, a flag byte of 0 passes true.
            TMClientProxy.remoteXACommit(ltid, (request[9] == 0), 
                                         socketID);
            break;
        case REQ_XA_RESOURCE_RECOVER :

            // A reply is sent either way. It carries the peer's sub-Xids, or, if TMServer throws
            // TMException, a one-element Object array holding that exception.
            TxControlMessage msg = new TxControlMessage(REPLY_TYPE);
            try {
                Xid[] subXids = TMServer.getSubXids(socketID);
                msg.setData(subXids);
            } catch (TMException e) {
                e.printStackTrace();
                msg.setData(new Object[] {e});
            }
            this.rootProxy.writeReply(socketID, msg);
            break;
        }
    }
}
