package jeus.ejb.container;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.ejbserver.containerinfo.EntityContainerInfo;
import jeus.xml.binding.ejbHelper.EntityBeanPair;

/**
 * The common part of the entity bean containers. Each entity (primary key) has one EJB object.
 * Within a transaction an entity is served by one instance, loaded on its first call and stored
 * when the transaction completes; a call without a transaction loads and stores around the call.
 * Instances not bound to an entity wait in a pool.
 */
public abstract class EntityContainer extends Container {
    protected final EntityInstanceRecycler pool;
    /** Primary key -> EJB object. */
    protected final Hashtable objects = new Hashtable();
    /** Transaction -> (primary key -> context) of the entities enlisted in it. */
    protected final Map txInstances = new HashMap();
    protected Class primaryKeyClass;

    protected EntityContainer(EntityBeanPair beanPair, Map transactionInfo, ClassLoader loader,
            String securityDomain) throws ContainerException {
        super(beanPair, transactionInfo, loader, securityDomain);
        pool = new EntityInstanceRecycler(beanPair.getEJBBeanPoolSize(),
                Math.max(beanPair.getEJBBeanPoolMax(), 1), beanPair.getEJBBeanResizingPeriod(), this);
        try {
            if (beanPair.getPkeyClassName() != null)
                primaryKeyClass = loader.loadClass(beanPair.getPkeyClassName());
        } catch (ClassNotFoundException e) {
            throw new ContainerException(3564, e);
        }
    }

    public Class getPrimaryKeyClass() {
        return primaryKeyClass;
    }

    // ---------------------------------------------------------------- persistence hooks

    /** Reads the entity's state into the instance (ejbLoad, after the container's load for CMP). */
    protected abstract void loadState(EntityContextImpl ctx) throws Exception;

    /** Writes the instance's state (ejbStore, then the container's store for CMP). */
    protected abstract void storeState(EntityContextImpl ctx) throws Exception;

    /** Removes the entity (ejbRemove, then the container's delete for CMP). */
    protected abstract void removeState(EntityContextImpl ctx) throws Exception;

    // ---------------------------------------------------------------- instances

    /** A new instance of the bean class. */
    protected EntityBean newBeanInstance() throws Exception {
        return (EntityBean) beanClass.newInstance();
    }

    protected EntityContextImpl getPooledInstance() throws ContainerException {
        EntityContextImpl ctx = (EntityContextImpl) pool.getObject();
        if (ctx != null)
            return ctx;
        ctx = new EntityContextImpl(this);
        try {
            ctx.ejbBean = newBeanInstance();
            ctx.status = EJBContextImpl.STATUS_SET_CONTEXT;
            ((EntityBean) ctx.ejbBean).setEntityContext(ctx);
        } catch (Throwable t) {
            throw new ContainerException(3206, t);
        } finally {
            ctx.status = EJBContextImpl.STATUS_NONE;
        }
        createCountStat.increase();
        pooledCountStat.increase();
        return ctx;
    }

    protected void returnToPool(EntityContextImpl ctx) {
        ctx.setPrimaryKey(null);
        ctx.setEJBObject(null);
        try {
            pool.putObject(ctx);
        } catch (RemoteException e) {
            pooledCountStat.decrease();
        }
    }

    /** The EJB object of the entity with the key, made on first use. */
    public EJBEntityObjectImpl getEJBObject(Object primaryKey) throws RemoteException {
        synchronized (objects) {
            EJBEntityObjectImpl obj = (EJBEntityObjectImpl) objects.get(primaryKey);
            if (obj == null) {
                obj = (EJBEntityObjectImpl) getEJBObjectInstance();
                obj.setPrimaryKey(primaryKey);
                objects.put(primaryKey, obj);
            }
            return obj;
        }
    }

    protected Object timeoutTarget(Object primaryKey) throws Exception {
        return getEJBObject(primaryKey);
    }

    private Map enlisted(Transaction tx) {
        synchronized (txInstances) {
            Map m = (Map) txInstances.get(tx);
            if (m == null) {
                txInstances.put(tx, m = new HashMap());
                final Transaction t = tx;
                try {
                    tx.registerSynchronization(new Synchronization() {
                        public void beforeCompletion() {
                            storeAll(t);
                        }

                        public void afterCompletion(int status) {
                            releaseAll(t);
                        }
                    });
                } catch (Exception e) {
                    txInstances.remove(tx);
                    throw new EJBException("cannot enlist " + getEJBId() + " in the transaction", e);
                }
            }
            return m;
        }
    }

    private void storeAll(Transaction tx) {
        Map m;
        synchronized (txInstances) {
            m = (Map) txInstances.get(tx);
        }
        if (m == null)
            return;
        for (Iterator i = new ArrayList(m.values()).iterator(); i.hasNext();) {
            EntityContextImpl ctx = (EntityContextImpl) i.next();
            try {
                storeState(ctx);
            } catch (Exception e) {
                throw new EJBException("cannot store " + ctx.getPrimaryKey() + " of " + getEJBId(), e);
            }
        }
    }

    private void releaseAll(Transaction tx) {
        Map m;
        synchronized (txInstances) {
            m = (Map) txInstances.remove(tx);
        }
        if (m == null)
            return;
        for (Iterator i = m.values().iterator(); i.hasNext();)
            passivateInstance((EntityContextImpl) i.next());
    }

    private void passivateInstance(EntityContextImpl ctx) {
        ctx.status = EJBContextImpl.STATUS_ACTIVATE;
        try {
            ((EntityBean) ctx.ejbBean).ejbPassivate();
        } catch (Exception e) {
            // the instance is dropped below anyway if it cannot be pooled
        } finally {
            ctx.status = EJBContextImpl.STATUS_NONE;
        }
        returnToPool(ctx);
    }

    /** Binds a pooled instance to the entity and loads its state. */
    protected EntityContextImpl activate(EJBEntityObjectImpl obj) throws Exception {
        EntityContextImpl ctx = getPooledInstance();
        ctx.setPrimaryKey(obj.__getPrimaryKey());
        ctx.setEJBObject(obj);
        ctx.status = EJBContextImpl.STATUS_ACTIVATE;
        try {
            ((EntityBean) ctx.ejbBean).ejbActivate();
        } finally {
            ctx.status = EJBContextImpl.STATUS_NONE;
        }
        ctx.status = EJBContextImpl.STATUS_LOAD_STORE;
        try {
            loadState(ctx);
        } catch (Exception e) {
            ctx.status = EJBContextImpl.STATUS_NONE;
            returnToPool(ctx);
            throw e;
        }
        ctx.status = EJBContextImpl.STATUS_NONE;
        return ctx;
    }

    /** The instance serving the entity in the current transaction (or a fresh one without). */
    protected EntityContextImpl instanceFor(EJBEntityObjectImpl obj, Transaction tx) throws Exception {
        if (tx == null)
            return activate(obj);
        Map m = enlisted(tx);
        EntityContextImpl ctx = (EntityContextImpl) m.get(obj.__getPrimaryKey());
        if (ctx == null) {
            ctx = activate(obj);
            m.put(obj.__getPrimaryKey(), ctx);
        }
        return ctx;
    }

    protected void getInstance(RemoteRequest request) throws Exception {
        EJBEntityObjectImpl obj = (EJBEntityObjectImpl) request.ejbObject;
        if (obj.isUnexported())
            throw new NoSuchObjectException(obj.__getPrimaryKey() + " of " + getEJBId() + " has been removed");
        try {
            request.ejbContext = instanceFor(obj, request.tx);
        } catch (NoSuchEntityException e) {
            objects.remove(obj.__getPrimaryKey());
            obj.unexport();
            throw new NoSuchObjectException(String.valueOf(e.getMessage()));
        }
    }

    protected void releaseInstance(RemoteRequest request) throws Exception {
        EntityContextImpl ctx = (EntityContextImpl) request.ejbContext;
        if (request.tx == null) {
            if (request.exception == null) {
                ctx.status = EJBContextImpl.STATUS_LOAD_STORE;
                try {
                    storeState(ctx);
                } finally {
                    ctx.status = EJBContextImpl.STATUS_NONE;
                }
            }
            passivateInstance(ctx);
        }
    }

    protected void getHomeInstance(RemoteRequest request) throws Exception {
        EntityContextImpl ctx = getPooledInstance();
        ctx.status = request.methodType == RemoteRequest.CREATE ? EJBContextImpl.STATUS_CRE_REM
                : request.methodType == RemoteRequest.FIND ? EJBContextImpl.STATUS_FIND : EJBContextImpl.STATUS_HOME;
        request.ejbContext = ctx;
    }

    /**
     * After a home call: an instance that now stands for a created entity stays with it (enlisted
     * in the transaction, or stored and passivated without one); any other goes back to the pool.
     */
    protected void releaseHomeInstance(RemoteRequest request) throws Exception {
        EntityContextImpl ctx = (EntityContextImpl) request.ejbContext;
        Object pk = request.methodType == RemoteRequest.CREATE && request.exception == null
                ? ctx.getPrimaryKeyOrNull() : null;
        if (pk == null) {
            returnToPool(ctx);
            return;
        }
        if (request.tx != null) {
            enlisted(request.tx).put(pk, ctx);
        } else {
            ctx.status = EJBContextImpl.STATUS_LOAD_STORE;
            try {
                storeState(ctx);
            } finally {
                ctx.status = EJBContextImpl.STATUS_NONE;
            }
            passivateInstance(ctx);
        }
    }

    /**
     * Binds the instance of a create call to the entity ejbCreate made: after this the call's
     * ejbObject is the entity's EJB object, on which ejbPostCreate runs.
     */
    protected void bindCreated(RemoteRequest request, Object primaryKey) throws RemoteException {
        EntityContextImpl ctx = (EntityContextImpl) request.ejbContext;
        EJBEntityObjectImpl obj;
        synchronized (objects) {
            // the object the generated home made for the create call, which it hands to the client
            obj = (EJBEntityObjectImpl) objects.get(primaryKey);
            if (obj == null && request.ejbObject instanceof EJBEntityObjectImpl) {
                obj = (EJBEntityObjectImpl) request.ejbObject;
                obj.setPrimaryKey(primaryKey);
                objects.put(primaryKey, obj);
            }
        }
        if (obj == null)
            obj = getEJBObject(primaryKey);
        ctx.setPrimaryKey(primaryKey);
        ctx.setEJBObject(obj);
        request.ejbObject = obj;
    }

    /** The EJB objects of the keys a finder returned: one object, or a collection of them. */
    public Object getEJBObjectsOf(RemoteRequest request, Object pKeys, boolean isLocal) throws RemoteException {
        if (pKeys instanceof Collection || pKeys instanceof Enumeration) {
            List result = new ArrayList();
            Iterator i = pKeys instanceof Collection ? ((Collection) pKeys).iterator()
                    : java.util.Collections.list((Enumeration) pKeys).iterator();
            while (i.hasNext())
                result.add(view(getEJBObject(i.next()), isLocal));
            return result;
        }
        if (pKeys == null)
            return null;
        return view(getEJBObject(pKeys), isLocal);
    }

    /** As the generated finders of bean-managed entities ask: the local view for a local home. */
    public Object getEJBObjectsOf(RemoteRequest request, Object pKeys, boolean isLocal, boolean isLocalIntf)
            throws RemoteException {
        return getEJBObjectsOf(request, pKeys, isLocal || isLocalIntf);
    }

    protected Object view(EJBObjectImpl obj, boolean isLocal) throws RemoteException {
        return isLocal ? obj.getEJBLocalObjectImpl() : obj.getRMIStub();
    }

    // ---------------------------------------------------------------- removal

    public void remove(EJBObjectImpl obj) throws RemoteException, RemoveException {
        RemoteRequest request = new RemoteRequest();
        request.txAttr = jeus.xml.binding.ejbHelper.BeanPair.TX_REQUIRED;
        remove(obj, request);
    }

    /** Removes the entity in a transaction as the attribute of the request asks. */
    public void remove(EJBObjectImpl obj, RemoteRequest request) throws RemoteException, RemoveException {
        checkRunning();
        request.ejbObject = obj;
        try {
            beginTx(request);
            EntityContextImpl ctx = instanceFor((EJBEntityObjectImpl) obj, request.tx);
            ctx.status = EJBContextImpl.STATUS_CRE_REM;
            pushExecutionContext(ctx);
            try {
                removeState(ctx);
            } finally {
                popExecutionContext();
                ctx.status = EJBContextImpl.STATUS_NONE;
            }
            synchronized (txInstances) {
                Map m = request.tx == null ? null : (Map) txInstances.get(request.tx);
                if (m != null)
                    m.remove(obj.__getPrimaryKey());
            }
            returnToPool(ctx);
            objects.remove(obj.__getPrimaryKey());
            obj.unexport();
            removeCountStat.increase();
        } catch (RemoveException e) {
            request.exception = e;
        } catch (Exception e) {
            request.exception = e;
        }
        endTx(request, request.exception);
        if (request.exception instanceof RemoveException)
            throw (RemoveException) request.exception;
        if (request.exception instanceof RemoteException)
            throw (RemoteException) request.exception;
        if (request.exception != null)
            throw new RemoteException("remove failed", request.exception);
    }

    public void removeWithPrimaryKey(Object primaryKey) throws RemoteException, RemoveException {
        remove(getEJBObject(primaryKey));
    }

    protected void clearInstances() {
        pool.clear();
        synchronized (objects) {
            for (Iterator i = objects.values().iterator(); i.hasNext();)
                ((EJBObjectImpl) i.next()).unexport();
            objects.clear();
        }
    }

    public void passivator() {
        pool.tryShrink();
    }

    public void getContainerInfo(EntityContainerInfo info) {
        super.getContainerInfo(info);
        info.setPooledEJBBean(pool.available());
        info.setCachedEntities(objects.size());
    }
}
