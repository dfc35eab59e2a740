package jeus.transaction.comm;

import java.io.IOException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.net.ConnectionListener;
import jeus.net.MsgSync;
import jeus.net.SocketStream;
import jeus.transaction.TMConfig;
import jeus.transaction.TMConstants;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.util.properties.JeusTMProperties;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;

/**
 * The connection to one other transaction manager. The two-phase commit protocol goes over it as
 * one-way packets of TMConstants' layout: the request code, the 8-byte ltid of the transaction at
 * its root and, for answers, one parameter byte. Replay completion, the completion of in-doubt
 * subordinate branches and recover are object messages; the last two wait for their reply. What
 * arrives is handled by a Worker on the server worker pool of the link manager.
 */
public final class TMLink implements ConnectionListener {
    private static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    private final TMLinkManager manager;

    /** The transaction manager at the other end. */
    TMInfo socketID;

    private volatile SocketStream stream;

    public TMLink(TMLinkManager manager) {
        this.manager = manager;
    }

    // ---------------------------------------------------------------- requests of a root

    public void prepare(long ltid) throws TMException {
        send(Worker.REQ_PREPARE, ltid);
    }

    public void commit(long ltid) throws TMException {
        send(Worker.REQ_COMMIT, ltid);
    }

    public void rollback(long ltid) throws TMException {
        send(Worker.REQ_ROLLBACK, ltid);
    }

    /** The older root's call; the protocol has no forced flag, a rollback is always carried out. */
    public void rollback(long ltid, boolean forced) throws TMException {
        rollback(ltid);
    }

    public void onePhaseCommit(long ltid) throws TMException {
        send(Worker.REQ_ONE_PHASE_COMMIT, ltid);
    }

    public void registered(long ltid, boolean isSuccessful) throws TMException {
        send(Worker.REQ_REGISTERED_ACK, ltid, (byte) (isSuccessful ? 1 : 0));
    }

    public void registered(long ltid) throws TMException {
        registered(ltid, true);
    }

    public void commitLocalXAResource(long ltid) throws TMException {
        send(Worker.REQ_COMMIT_LOCAL_XA_RESOURCE, ltid);
    }

    public void beforeCompletion(long ltid) throws TMException {
        send(Worker.REQ_BEFORE_COMPLETION, ltid);
    }

    public void flush(long ltid) throws TMException {
        send(Worker.REQ_FLUSH, ltid);
    }

    public void flushRequestResponse(long ltid, byte response) throws TMException {
        send(Worker.REQ_REQUEST_FLUSH_ACK, ltid, response);
    }

    public void remoteCommitResponse(long ltid, byte response) throws TMException {
        send(Worker.REQ_REMOTE_COMMIT_ACK, ltid, response);
    }

    /** The older client proxy's answer to a remote commit, rollback or XA request. */
    public void remoteResponse(long ltid, byte response) throws TMException {
        remoteCommitResponse(ltid, response);
    }

    /**
     * Asks the subordinate to complete its in-doubt branch xid with the given decision and
     * returns its XA result.
     */
    public int resourceCompletion(Xid xid, boolean isCommit) throws TMException {
        Object reply = request(new TxControlMessage(Worker.REQ_XA_RESOURCE_COMPLETION, new Object[] { xid,
                Boolean.valueOf(isCommit) }));
        if (!(reply instanceof Integer))
            throw new TMException("unexpected reply to the completion of " + xid + " : " + reply);
        return ((Integer) reply).intValue();
    }

    /**
     * The in-doubt branches the subordinate keeps for this transaction manager.
     */
    public Xid[] recover() throws XAException {
        Object[] data;
        try {
            data = ((TxControlMessage) request(packet(Worker.REQ_XA_RESOURCE_RECOVER, 0))).getData();
        } catch (TMException e) {
            throw xaException(XAException.XAER_RMFAIL, e);
        }
        if (data != null && data.length == 1 && data[0] instanceof Throwable)
            throw xaException(XAException.XAER_RMERR, (Throwable) data[0]);
        Xid[] xids = new Xid[data == null ? 0 : data.length];
        for (int i = 0; i < xids.length; i++)
            xids[i] = (Xid) data[i];
        return xids;
    }

    // ---------------------------------------------------------------- requests of a subordinate

    /**
     * Registers the subordinate coordinator of ltid; with reliable registration the root
     * acknowledges it.
     */
    public void registerResource(long ltid) throws TMException {
        send(Worker.REQ_REGISTER_RESOURCE, ltid, (byte) (JeusTMProperties.reliableRegistration ? 1 : 0));
    }

    public void prepareResponse(long ltid, byte response) throws TMException {
        send(Worker.REQ_PREPARE_ACK, ltid, response);
    }

    public void commitResponse(long ltid, boolean done) throws TMException {
        send(Worker.REQ_COMMIT_ACK, ltid, (byte) (done ? 1 : 0));
    }

    public void onePhaseCommitResponse(long ltid, byte response) throws TMException {
        send(Worker.REQ_ONE_PHASE_COMMIT_ACK, ltid, response);
    }

    public void commitLocalXAResourceResponse(long ltid, boolean isCommitted) throws TMException {
        send(Worker.REQ_COMMIT_LOCAL_XA_RESOURCE_ACK, ltid, (byte) (isCommitted ? 0 : 1));
    }

    public void beforeCompletionResponse(long ltid, byte response) throws TMException {
        send(Worker.REQ_BEFORE_COMPLETION_ACK, ltid, response);
    }

    public void flushResponse(long ltid, byte response) throws TMException {
        send(Worker.REQ_FLUSH_ACK, ltid, response);
    }

    public void requestFlush(long ltid) throws TMException {
        send(Worker.REQ_REQUST_FLUSH, ltid);
    }

    /**
     * Tells the root, after a restart, that this transaction manager keeps in-doubt branches of
     * its transactions, so that it completes them.
     */
    public void replayCompletion() throws TMException {
        write(new TxControlMessage(Worker.REQ_REPLAY_COMPLETION, new Object[] { manager.getMyInfo() }));
    }

    /**
     * The older subordinate's call for one transaction; the root completes every in-doubt branch
     * of this transaction manager on the one request.
     */
    public void replayCompletion(long ltid, int time) throws TMException {
        replayCompletion();
    }

    // ---------------------------------------------------------------- requests of a client

    /**
     * Asks the root to commit (or roll back) the transaction a client began.
     */
    public void remoteCommit(long ltid, boolean isCommit) throws TMException {
        send(Worker.REQ_REMOTE_COMMIT, ltid, (byte) (isCommit ? 0 : 1));
    }

    // ---------------------------------------------------------------- replies

    /**
     * Answers the request the current thread handles on this link.
     */
    public void writeReply(Object msg) throws IOException {
        stream().writeReply(msg);
    }

    public void closeLink() {
        SocketStream s = stream;
        if (s != null)
            s.destroy();
    }

    // ---------------------------------------------------------------- ConnectionListener

    public void connectionConnected(SocketStream sockStream) {
        attach(sockStream);
    }

    public void connectionEstablished(SocketStream sockStream) {
        attach(sockStream);
    }

    public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) {
        attach(sockStream);
    }

    /**
     * Messages are handled on the server worker pool, replies on the reading thread.
     */
    public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
        if (isReplyPacket || manager.pooledExecutorServer == null) {
            messageProcessor.run();
            return;
        }
        try {
            manager.pooledExecutorServer.execute(messageProcessor);
        } catch (InterruptedException e) {
            messageProcessor.run();
        }
    }

    public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) {
        attach(sockStream);
        Worker worker = new Worker(manager.rootProxy, manager.subProxy);
        if (message instanceof byte[])
            worker.handleRequest(this, (byte[]) message);
        else
            worker.handleRequest(this, message);
    }

    public void receiveRequest(Object message, SocketStream sockStream, int messageType) {
        receiveMessage(message, sockStream, Integer.valueOf(messageType));
    }

    public void connectionClosed(Exception exception, SocketStream sockStream) {
        if (exception != null && logger.isLoggable(java.util.logging.Level.FINE))
            logger.log(java.util.logging.Level.FINE, "the link to " + socketID + " is closed", exception);
        if (stream == sockStream)
            stream = null;
    }

    public String toString() {
        return "TMLink[" + manager.getMyInfo() + " - " + socketID + "]";
    }

    // ---------------------------------------------------------------- internals

    private void attach(SocketStream sockStream) {
        stream = sockStream;
        if (socketID == null && sockStream.getSocketID() instanceof TMInfo)
            socketID = (TMInfo) sockStream.getSocketID();
    }

    private SocketStream stream() throws IOException {
        SocketStream s = stream;
        if (s == null || s.isClosed())
            throw new IOException("the link to " + socketID + " is closed");
        return s;
    }

    private static byte[] packet(byte type, long ltid) {
        byte[] packet = new byte[TMConstants.SIZE_PACKET_NO_PARAM];
        packet[0] = type;
        System.arraycopy(ByteUtil.convertToByte(ltid), 0, packet, TMConstants.SIZE_PACKET_OPCODE, 8);
        return packet;
    }

    private void send(byte type, long ltid) throws TMException {
        write(packet(type, ltid));
    }

    private void send(byte type, long ltid, byte param) throws TMException {
        byte[] packet = new byte[TMConstants.SIZE_PACKET_PARAM];
        System.arraycopy(packet(type, ltid), 0, packet, 0, TMConstants.SIZE_PACKET_NO_PARAM);
        packet[TMConstants.PACKET_PARAM_INDEX] = param;
        write(packet);
    }

    private void write(Object msg) throws TMException {
        try {
            stream().write(msg);
        } catch (IOException e) {
            throw new TMException("cannot send to " + socketID, e);
        }
    }

    /**
     * Sends msg as a request and waits, up to the prepare timeout, for the reply.
     */
    private Object request(Object msg) throws TMException {
        MsgSync sync = new MsgSync(TMConfig.prepareTO);
        try {
            stream().write(msg, sync);
            return sync.waitReply();
        } catch (IOException e) {
            throw new TMException("no reply from " + socketID, e);
        }
    }

    private static XAException xaException(int errorCode, Throwable cause) {
        XAException e = new XAException(String.valueOf(cause.getMessage()));
        e.errorCode = errorCode;
        e.initCause(cause);
        return e;
    }
}
