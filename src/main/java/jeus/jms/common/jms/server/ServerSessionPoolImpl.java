/*
 * Keeps a bounded pool of ServerSessionImpl wrappers, each holding a queue or topic session from
 * one connection with its own freshly created listener, and hands them out through
 * getServerSession. Idle wrappers sit as a stack in objects, with available counting them, while
 * currentSize counts every wrapper created. getServerSession pops an idle wrapper, grows the pool
 * by increaseStep up to maxSize, or blocks on sync until putServerSession pushes one back. clear
 * marks the pool cleared, closes idle sessions and wakes waiters, and any wrapper returned after
 * that is closed instead of stored.
 */
package jeus.jms.common.jms.server;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;

import jeus.jms.common.jms.connection.ConnectionImpl;
import jeus.jms.common.jms.connection.QueueConnectionImpl;
import jeus.jms.common.jms.connection.TopicConnectionImpl;
import jeus.jms.common.jms.session.SessionAssignable;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.util.ThreadPool;

public class ServerSessionPoolImpl implements ServerSessionPool {

    private ConnectionImpl con;
    private String listenerClassName;
    private int maxSize, minSize, increaseStep;
    private boolean isTransacted;
    private int ackMode;

    /**
     * Wrappers created so far, idle or checked out; getServerSession never grows it past maxSize.
     */
    private int currentSize;
    private int available; // number of ready objects.
    private ThreadPool threadPool;
    /**
     * Stack of idle wrappers in slots 0 to available-1, sized maxSize so every created wrapper
     * fits; it is also the monitor locked around every push and pop.
     */
    private ServerSession[] objects; // ready objects.
    /**
     * Separate monitor that blocked getServerSession callers wait on; a zero-length array serves
     * only as a lock object.
     */
    private byte[] sync = new byte[0];
    private boolean isQueue;
    /**
     * Set once by clear and never reset; afterwards gets throw and returned wrappers are closed.
     */
    private boolean cleared;


    /** Default idle time for non-initial threads of the session thread pool. */
    private final static long idleTime_forNotInitial = ThreadPool.getLongParamValue("jeus.jms.ServerSession.threadpool.IdleTime_forNotInitial", 180000L);
    /** Default idle time for initial threads of the session thread pool. */
    private final static long idleTime_forInitial = ThreadPool.getLongParamValue("jeus.jms.ServerSession.threadpool.IdleTime_forInitial", 0L);

    public ServerSessionPoolImpl(javax.jms.Connection _con, String _listenerClassName, int _minSize, int _maxSize, int _increaseStep, boolean _isTransacted, int _ackMode) throws JMSException {
        this(_con, _listenerClassName, _minSize, _maxSize, _increaseStep, _isTransacted, _ackMode, false, idleTime_forNotInitial, idleTime_forInitial);
    }

    /**
     * Builds the pool eagerly: minSize wrappers are created and pushed up front, so available
     * equals minSize when construction ends, and the thread pool receives minSize, maxSize, the
     * growth step and both idle times.
     */
    public ServerSessionPoolImpl(javax.jms.Connection _con, String _listenerClassName, int _minSize, int _maxSize, int _increaseStep,
                                 boolean _isTransacted, int _ackMode, boolean _isAllowIncrease,
                                 long _idleTime_forNotInitial, long _idleTime_forInitial) throws JMSException {

        if (!(_con instanceof jeus.jms.common.jms.connection.ConnectionImpl)) {
            throw new javax.jms.JMSException("[JMS] ServerSessionPoolImpl wrong connection class :" + _con + ", " +
                    "it should be a type of jeus.jms.common.jms.connection.ConnectionImpl");
        }

        // Equal bounds are rejected too: minSize 5 with maxSize 5 throws, while minSize 0 with
        // maxSize 5 is accepted and leaves the pool empty until the first get.
        if (_minSize >= _maxSize) {
            throw new javax.jms.JMSException("[JMS] ServerSessionPoolImpl illegalargument minSize( " + _minSize +
                    ") should be less than maxSize (" + _maxSize + ")");
        }

        this.con = (ConnectionImpl) _con;
        // Any connection that is not a QueueConnection is later cast to TopicConnectionImpl when
        // sessions are created.
        this.isQueue = (_con instanceof javax.jms.QueueConnection);

        this.listenerClassName = _listenerClassName;
        this.maxSize = _maxSize;
        this.minSize = _minSize;
        this.increaseStep = _increaseStep;
        this.isTransacted = _isTransacted;
        this.ackMode = _ackMode;

        currentSize = _minSize;
        available = 0;

        objects = new ServerSession[maxSize];

        threadPool =
                new ThreadPool("ServerSession",
                        _minSize, maxSize,
                        true, _isAllowIncrease, false,
                        _increaseStep, true,
                        _idleTime_forNotInitial, _idleTime_forInitial,
                        null);


        // An exception from createServerSession ends construction with that exception.
        for (int i = 0; i < _minSize; i++) {
            putServerSession(createServerSession());
        }
    }

    /**
     * Pushes a wrapper back onto the idle stack and wakes one waiting getServerSession caller;
     * once the pool is cleared, the wrapper's session is closed instead.
     */
    public void putServerSession(ServerSession _ServerSession) {
        synchronized (objects) {
            if (cleared) {
                ServerSessionImpl svrSession = (ServerSessionImpl) _ServerSession;
                svrSession.close();
            } else {
                objects[available] = _ServerSession;
                available++;
            }

        }

        // The notify happens after the objects lock is released, so a woken waiter can take that
        // lock and pop the wrapper.
        if (!cleared) {
            synchronized (sync) {
                sync.notify();
            }
        }
    }

    /**
     * Creates one session through the connection's wrapper factory, loads and instantiates the
     * listener class by name through JeusRootClassLoader, installs it as the session's listener
     * and wraps the pair with the shared thread pool.
     */
    private ServerSession createServerSession() throws JMSException {
        MessageListener listener = null;
        SessionImpl session;

        if (isQueue) {
            session = (SessionImpl) (((QueueConnectionImpl) con).
                    createQueueSessionWrapper(isTransacted, ackMode));
        } else {
            session = (SessionImpl) (((TopicConnectionImpl) con).
                    createTopicSessionWrapper(isTransacted, ackMode));
        }

        try {
            listener = (MessageListener) jeus.util.JeusRootClassLoader.loader.loadClass(listenerClassName).newInstance();
        } catch (Exception ex) {
            try {
                session.close();
            } catch (Exception closeEx) {
            }
            JMSException exception = new JMSException("[JMS] ServerSessionPoolImpl fail in creating '" + listenerClassName + "'");
            exception.setLinkedException(ex);
            throw exception;
        }

        session.setMessageListener(listener);

        // Listeners that want their session receive it before the wrapper is built.
        if (listener instanceof SessionAssignable) {
            ((SessionAssignable) listener).setSession(session);
        }

        ServerSession serversession = new ServerSessionImpl(session, threadPool, this);

        return serversession;
    }

    /**
     * Returns an idle wrapper if one exists; otherwise grows the pool, and if growth yields
     * nothing, waits until a wrapper is returned or the pool is cleared.
     */
    public ServerSession getServerSession()
            throws JMSException {

        ServerSession result = null;

        synchronized (objects) {
            if (cleared) {
                throw new JMSException("[JMS] ServerSessionPoolImpl the pool is alreadly cleared");
            }
            if (available > 0) {
                available--;
                return objects[available];
            }

            // An increaseStep of zero disables growth, so callers wait once every wrapper is in
            // use.
            if (currentSize < maxSize && increaseStep != 0) {

                int increment = increaseStep;

                // The last step is clipped: with currentSize 8, maxSize 10 and increaseStep 5,
                // increment is 2, both are pushed, currentSize becomes 10 and one is popped as
                // result, leaving available at 1.
                if (currentSize + increaseStep > maxSize) {
                    increment = maxSize - currentSize;
                }

                int i = 0;
                try {
                    for (; i < increment; i++) {
                        objects[available] = createServerSession();
                        available++;
                    }

                    currentSize += increment;
                    available--;
                    result = objects[available];
                } catch (JMSException ex) {
                    ex.printStackTrace();
                    currentSize += i;
                    if (currentSize == 0) {
                        throw ex;
                    }
                    // Fail in creating :-(
                    // don't rethrow while sessions exist, cause we wait for returned object from pool.
                }
            }
        }

        // Growth may leave extra idle wrappers, so all waiters are woken to compete for them.
        if (result != null) {
            synchronized (sync) {
                sync.notifyAll();
            }
            return result;
        }

        // Lock order is sync then objects, as in clear; the stack is rechecked while holding sync
        // before each wait, and putServerSession must take sync to notify, so a push between check
        // and wait is not missed. An interrupt is swallowed and the loop checks again.
        synchronized (sync) {

            for (; ;) {
                if (cleared) {
                    throw new JMSException("[JMS] ServerSessionPoolImpl the pool is alreadly cleared");
                }
                try {
                    synchronized (objects) {
                        if (available > 0) {
                            available--;
                            return objects[available];
                        }
                    }

                    sync.wait();
                } catch (InterruptedException exc) {
                }
            }

        }

    }

    /**
     * Sets cleared and closes every idle session while holding both monitors, then wakes all
     * waiters so they throw; wrappers currently checked out are closed later by putServerSession.
     */
    public void clear() {
        synchronized (sync) {

            synchronized (objects) {
                cleared = true;
                while (available > 0) {
                    try {
                        available--;
                        ServerSessionImpl svrSession = (ServerSessionImpl) objects[available];
                        // A failure closing one session is ignored so the remaining ones are still
                        // closed; the slot is nulled either way.
                        svrSession.close();
                    } catch (java.lang.Throwable ex) {
                    }
                    objects[available] = null;
                }
            }
            sync.notifyAll();
        }
        jeus.util.Logger.directLog("[JMS] ServerSessionPoolImpl success in clearing");
    }
}
