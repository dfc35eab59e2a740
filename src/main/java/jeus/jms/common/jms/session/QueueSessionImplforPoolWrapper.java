/*
 * Pooled queue session that returns its ServerSessionImpl wrapper to the pool after each run.
 */
package jeus.jms.common.jms.session;

public class QueueSessionImplforPoolWrapper extends QueueSessionImpl implements ServerSessionAssignable {

    jeus.jms.common.jms.server.ServerSessionImpl svrSession;

    public QueueSessionImplforPoolWrapper(jeus.jms.common.util.ThreadPool pool, boolean transacted, int ack) {
        super(pool, transacted, ack);
    }

    public void setSeverSessionImpl(jeus.jms.common.jms.server.ServerSessionImpl _svrSession) {
        this.svrSession = _svrSession;
    }

    /**
     * setSeverSessionImpl must have been called first, as the ServerSessionImpl constructor does.
     */
    public void run() {
        super.run();
        svrSession.putBacktoPool();
    }
}
