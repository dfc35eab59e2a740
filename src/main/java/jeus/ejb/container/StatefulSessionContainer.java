/*
 * Keeps one Session record per created stateful bean in the sessions table, keyed by a Long
 * session key. getHomeInstance registers a session during create, getInstance and releaseInstance
 * bracket each business call by setting and clearing inCall, and passivator, run periodically,
 * moves idle sessions to the file database or discards them. activate brings a passivated session
 * back on its next call or on remove. Each Session's own monitor guards its inCall, passivated and
 * context fields, while the sessions Hashtable is locked whenever it is copied or iterated.
 */
package jeus.ejb.container;

import java.io.File;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.SessionContextImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.EJBStatefulSessionObjectImpl;
import jeus.ejb.container.filedb.FileDB;
import jeus.ejb.container.filedb.LocalFileDB;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.containerinfo.StatefulSessionContainerInfo;
import jeus.xml.binding.ejbHelper.StatefulSessionBeanPair;

/**
 * The container of a stateful session bean: each create makes a session (an instance with an EJB
 * object of its own, identified by its session key). Sessions idle longer than the passivation
 * timeout are passivated (ejbPassivate) into a file database and activated again on their next
 * call; sessions idle longer than the disconnect timeout are removed.
 */
public class StatefulSessionContainer extends SessionContainer {
    /**
     * Keys start from the current time shifted left by eight bits; for example, a time of 1000 ms
     * gives a first key of 256001. newKey increments under the class lock, so concurrent creates
     * get distinct keys.
     */
    private static long nextKey = System.currentTimeMillis() << 8;

    /** Session key (Long) -> Session. */
    private final Hashtable sessions = new Hashtable();
    /**
     * Created lazily by getFileDB; clearInstances and getContainerInfo read this field directly
     * and treat null as an empty store.
     */
    private FileDB fileDB;
    private long passivations;

    /**
     * lastAccess drives the idle timeouts, inCall rejects concurrent calls and keeps the session
     * from being passivated or removed, and while passivated is true context is null and the bean
     * exists only in the file database.
     */
    private static final class Session {
        final EJBStatefulSessionObjectImpl object;
        SessionContextImpl context;
        long lastAccess = System.currentTimeMillis();
        boolean inCall;
        boolean passivated;

        Session(EJBStatefulSessionObjectImpl object) {
            this.object = object;
        }
    }

    public StatefulSessionContainer(StatefulSessionBeanPair beanPair, Map transactionInfo,
            ClassLoader loader, String securityDomain) throws ContainerException {
        super(beanPair, transactionInfo, loader, securityDomain);
    }

    private static synchronized long newKey() {
        return ++nextKey;
    }

    /**
     * Synchronized so that concurrent first uses create a single database; the name joins the
     * module and bean names, so each bean gets a store of its own under the server's temp
     * directory.
     */
    private synchronized FileDB getFileDB() throws ContainerException {
        if (fileDB == null) {
            try {
                String dir = EJBServer.tmpDirRoot + File.separator + "filedb";
                fileDB = new LocalFileDB(loader, dir, getModuleName() + "_" + getBeanName(), 32);
            } catch (Exception e) {
                throw new ContainerException(3574, e);
            }
        }
        return fileDB;
    }

    /** The remote object of the session with the key, or null if there is none. */
    public Object findByInstanceKey(long instanceKey) throws RemoteException {
        Session s = (Session) sessions.get(new Long(instanceKey));
        return s == null ? null : s.object.getRMIStub();
    }

    /** Extended persistence contexts of EJB 3 beans; EJB 2.x sessions have none. */
    public void associatesExtendedEMsWithTx() {
    }

    /**
     * Throws NoSuchObjectException when the key is not in the table, whether the session was
     * removed, discarded or never registered.
     */
    private Session session(Object ejbObject) throws RemoteException {
        EJBStatefulSessionObjectImpl obj = (EJBStatefulSessionObjectImpl) ejbObject;
        Session s = (Session) sessions.get(new Long(obj.getInstanceKey()));
        if (s == null)
            throw new NoSuchObjectException(jeus.util.ErrorMsgManager.getLocalizedString(3580,
                    String.valueOf(obj.getInstanceKey())));
        return s;
    }

    protected void getInstance(RemoteRequest request) throws Exception {
        Session s = session(request.ejbObject);
        // inCall is checked and set under the session's lock, so a second caller arriving
        // meanwhile gets a RemoteException instead of entering the same instance, and passivator
        // cannot passivate it at the same time.
        synchronized (s) {
            if (s.inCall)
                throw new RemoteException("concurrent call to the stateful session " + s.object.getInstanceKey());
            // A passivated session is activated before the call, so request.ejbContext below
            // receives the fresh context set by activate.
            if (s.passivated)
                activate(s);
            s.inCall = true;
            s.lastAccess = System.currentTimeMillis();
        }
        request.ejbContext = s.context;
    }

    protected void releaseInstance(RemoteRequest request) throws Exception {
        // A missing session was already discarded or removed during the call, so there is nothing
        // to release.
        Session s = (Session) sessions.get(new Long(((EJBStatefulSessionObjectImpl) request.ejbObject).getInstanceKey()));
        if (s == null)
            return;
        synchronized (s) {
            s.inCall = false;
            s.lastAccess = System.currentTimeMillis();
        }
        // discard removes the key and unexports the object without calling ejbRemove.
        if (request.exception != null && isSystemException(request.exception))
            discard(s); // a system exception ends the session (EJB 2.1 18.3.1)
    }

    /** A home call: create makes a new session for the call to run ejbCreate on. */
    protected void getHomeInstance(RemoteRequest request) throws Exception {
        // The session enters the table with inCall already set, so passivator leaves it alone
        // until releaseHomeInstance clears the flag.
        SessionContextImpl ctx = newInstance();
        // the object the generated home made for the create call, which it hands to the client
        EJBStatefulSessionObjectImpl obj = request.ejbObject instanceof EJBStatefulSessionObjectImpl
                ? (EJBStatefulSessionObjectImpl) request.ejbObject : (EJBStatefulSessionObjectImpl) getEJBObjectInstance();
        obj.setInstanceKey(newKey());
        obj.context = ctx;
        ctx.setEJBObject(obj);
        Session s = new Session(obj);
        s.context = ctx;
        s.inCall = true;
        sessions.put(new Long(obj.getInstanceKey()), s);
        request.ejbObject = obj;
        request.ejbContext = ctx;
        // Unlike newInstance, this method returns with the context still in the create-or-remove
        // status.
        ctx.status = EJBContextImpl.STATUS_CRE_REM;
    }

    protected void releaseHomeInstance(RemoteRequest request) {
        Session s = (Session) sessions.get(new Long(((EJBStatefulSessionObjectImpl) request.ejbObject).getInstanceKey()));
        if (s == null)
            return;
        s.inCall = false;
        // Any exception from the home call discards the new session, not only system exceptions.
        if (request.exception != null)
            discard(s);
    }

    /**
     * Neither ejbRemove nor the file database is touched here; passivator removes the stored copy
     * itself before discarding a passivated session.
     */
    private void discard(Session s) {
        sessions.remove(new Long(s.object.getInstanceKey()));
        s.object.unexport();
        removeCountStat.increase();
    }

    public void remove(EJBObjectImpl obj) throws RemoteException, RemoveException {
        checkRunning();
        Session s = session(obj);
        synchronized (s) {
            // Removal during one of the session's calls is refused, and a passivated session is
            // activated first so that ejbRemove runs on a live instance with a context.
            if (s.inCall)
                throw new RemoveException("the session is in a call");
            if (s.passivated)
                activate(s);
            callEjbRemove(s.context);
            // The key is removed while the lock is held, so lookups after this point get
            // NoSuchObjectException; unexport follows outside the lock.
            sessions.remove(new Long(s.object.getInstanceKey()));
        }
        s.object.unexport();
    }

    public void removeWithInstanceKey(long instanceKey, RemoteRequest request) throws RemoteException, RemoveException {
        Session s = (Session) sessions.get(new Long(instanceKey));
        if (s == null)
            throw new NoSuchObjectException(jeus.util.ErrorMsgManager.getLocalizedString(3580, String.valueOf(instanceKey)));
        // remove looks the session up again by the object's key, and the request is not used.
        remove(s.object);
    }

    private void activate(Session s) throws RemoteException {
        try {
            // load returns and removes the stored copy, so after activation the bean exists only
            // in memory; a new context replaces the one dropped at passivation and is tied to the
            // same EJB object.
            Object bean = getFileDB().load(s.object.getInstanceKey());
            SessionContextImpl ctx = new SessionContextImpl(this);
            ctx.ejbBean = (SessionBean) bean;
            ctx.setEJBObject(s.object);
            s.object.context = ctx;
            ctx.status = EJBContextImpl.STATUS_ACTIVATE;
            try {
                ((SessionBean) bean).setSessionContext(ctx);
                ((SessionBean) bean).ejbActivate();
            } finally {
                ctx.status = EJBContextImpl.STATUS_NONE;
            }
            s.context = ctx;
            s.passivated = false;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException("cannot activate the session " + s.object.getInstanceKey(), e);
        }
    }

    private void passivate(Session s) {
        // Records whether ejbPassivate returned, so that after a later failure ejbActivate is
        // called only on a bean that was told it was being passivated.
        boolean passivated = false;
        try {
            s.context.status = EJBContextImpl.STATUS_ACTIVATE;
            try {
                ((SessionBean) s.context.ejbBean).ejbPassivate();
                passivated = true;
            } finally {
                s.context.status = EJBContextImpl.STATUS_NONE;
            }
            getFileDB().store(s.object.getInstanceKey(), s.context.ejbBean);
            // The context links are cleared only after store succeeded; if storing throws, they
            // stay set and the session remains active.
            s.context = null;
            s.object.context = null;
            s.passivated = true;
            passivations++;
        } catch (Exception e) {
            // a bean that cannot be passivated stays active
            logger.log(java.util.logging.Level.FINE, "passivation of " + getEJBId() + " failed", e);
            if (passivated) {
                s.context.status = EJBContextImpl.STATUS_ACTIVATE;
                try {
                    ((SessionBean) s.context.ejbBean).ejbActivate();
                } catch (Exception ex) {
                    logger.log(java.util.logging.Level.FINE, "activation of " + getEJBId() + " failed", ex);
                } finally {
                    s.context.status = EJBContextImpl.STATUS_NONE;
                }
            }
        }
    }

    /** Passivates sessions idle past the passivation timeout and removes those past the disconnect timeout. */
    public void passivator() {
        // All times are milliseconds, and a timeout of zero or less turns its check off. For
        // example, with passivation 60000 and disconnect 300000, a session idle for 90 s is
        // passivated and one idle for 400 s is discarded.
        long now = System.currentTimeMillis();
        long passivation = beanPair.getPassivationTimeout();
        long disconnect = beanPair.getDisconnectTimeout();
        List all;
        // The loop works on a copy, so the table lock is not held while beans are written to the
        // database, and discard removing entries does not disturb the iteration.
        synchronized (sessions) {
            all = new ArrayList(sessions.values());
        }
        for (Iterator i = all.iterator(); i.hasNext();) {
            Session s = (Session) i.next();
            synchronized (s) {
                // Sessions in a call are skipped and examined again on the next run.
                if (s.inCall)
                    continue;
                long idle = now - s.lastAccess;
                // Disconnect takes precedence: a session past both timeouts is discarded, and a
                // passivated one first has its stored copy removed, ignoring any failure.
                if (disconnect > 0 && idle > disconnect) {
                    if (s.passivated) {
                        try {
                            getFileDB().remove(s.object.getInstanceKey());
                        } catch (Exception e) {
                            // nothing left to remove
                        }
                    }
                    discard(s);
                } else if (!s.passivated && passivation > 0 && idle > passivation) {
                    passivate(s);
                }
            }
        }
    }

    protected void clearInstances() {
        synchronized (sessions) {
            for (Iterator i = sessions.values().iterator(); i.hasNext();) {
                Session s = (Session) i.next();
                // Passivated sessions get no ejbRemove, since their beans exist only in the file
                // database, which is cleared afterwards.
                if (!s.passivated && s.context != null)
                    callEjbRemove(s.context);
                s.object.unexport();
            }
            sessions.clear();
        }
        // The field is read directly so that a database never created is not created just to be
        // cleared.
        if (fileDB != null)
            fileDB.clear();
    }

    public int getSessionCount() {
        return sessions.size();
    }

    public void getContainerInfo(StatefulSessionContainerInfo info) {
        super.getContainerInfo(info);
        int passivated = 0;
        synchronized (sessions) {
            for (Iterator i = sessions.values().iterator(); i.hasNext();)
                if (((Session) i.next()).passivated)
                    passivated++;
        }
        // Active sessions are all those not passivated, including sessions that are in a call.
        info.setActiveEJBBean(sessions.size() - passivated);
        info.setPassivatedEJBBean(passivated);
        info.setPassivation(beanPair.getPassivationTimeout());
        info.setAutoRemoval(beanPair.getDisconnectTimeout());
        info.setFileDBSize(fileDB == null ? 0 : fileDB.size());
    }
}
