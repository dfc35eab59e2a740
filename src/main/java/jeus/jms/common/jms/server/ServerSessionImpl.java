/*
 * Wraps one pooled JMS session so it can be run on the pool's shared thread pool: start hands the
 * session to that pool, putBacktoPool returns this wrapper to its ServerSessionPoolImpl, and close
 * ends the session and drops the reference.
 */
package jeus.jms.common.jms.server;

import jeus.jms.common.jms.session.ServerSessionAssignable;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.util.ThreadPool;

public class ServerSessionImpl implements javax.jms.ServerSession {
    private SessionImpl session;
    private ThreadPool threadPool;
    private ServerSessionPoolImpl svrSessionPool;

    ServerSessionImpl(SessionImpl _session, ThreadPool _threadPool, ServerSessionPoolImpl _svrSessionPool) {
        this.session = _session;
        this.threadPool = _threadPool;
        this.svrSessionPool = _svrSessionPool;

        // Sessions that accept a back-reference get this wrapper, so they can return themselves to
        // the pool after a run.
        if (session instanceof ServerSessionAssignable) {
            ((ServerSessionAssignable) session).setSeverSessionImpl(this);
        }

    }

    public javax.jms.Session getSession() throws javax.jms.JMSException {
        return session;
    }

    public void start() throws javax.jms.JMSException {

        threadPool.execute(session);

    }

    public void close() {
        try {
            session.close();
        } catch (javax.jms.JMSException ex) {
            jeus.util.Logger.directLog("[JMS] ServerSessionImpl fail in closing session");
        }

        session = null;
    }

    public void putBacktoPool() {
        svrSessionPool.putServerSession(this);
    }
}
