package jeus.ejb.container;

import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.ejb.TimedObject;
import javax.ejb.Timer;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.objectbase.EJBHomeImpl;
import jeus.ejb.bean.objectbase.EJBLocalHomeImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.TimerImpl;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ArrayListStack;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;

/**
 * The EJB 2.x container of one bean: it creates the bean's homes, binds them in JNDI, gives every
 * call a bean instance and the transaction its attribute asks for (preInvoke/postInvoke) and
 * keeps the bean's timers. Subclasses manage the instances of their kind of bean.
 */
public abstract class Container {
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.container");

    /** Per thread, the contexts of the bean calls in progress, innermost on top. */
    public static final ThreadLocal contexts = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayListStack();
        }
    };

    protected static final TransactionManagerImpl txManager = TransactionManagerImpl.txManager;

    public volatile boolean suspended;
    /** The execution-context name of calls into the bean: its module domain and name. */
    public String envRoot;
    public boolean exportIIOP;
    public Object ejbPOA;
    public boolean isBeanManagedTx;
    public boolean isTimedObject;

    public final CountStatisticHolder createCountStat = new CountStatisticHolder("CreateCount", "count", "instances created");
    public final CountStatisticHolder removeCountStat = new CountStatisticHolder("RemoveCount", "count", "instances removed");
    public final RangeStatisticHolder pooledCountStat = new RangeStatisticHolder("PooledCount", "count", "instances pooled");

    protected final BeanPair beanPair;
    /** Method key -> Integer transaction attribute, or null. */
    protected final Map transactionInfo;
    protected final ClassLoader loader;
    protected final String securityDomain;
    protected final Class beanClass;
    protected Class homeInterface, remoteInterface, localHomeInterface, localInterface;
    protected EJBHomeImpl ejbHome;
    protected EJBLocalHomeImpl ejbLocalHome;
    protected EJBServer server;
    /** The EJB 3 engine's view of this container, when it has one. */
    protected Object beanContainerAdaptor;
    protected EJB beanModel;
    private volatile boolean working;
    private volatile boolean undeployed;
    private int activeThreads;
    /** Primary key (or this container's key for sessions) -> Set of timer ids. */
    private final Hashtable timerIds = new Hashtable();
    private static final Object NO_KEY = "__no_key__";
    private Map contextMap;

    protected Container(BeanPair beanPair, Map transactionInfo, ClassLoader loader, String securityDomain)
            throws ContainerException {
        this.beanPair = beanPair;
        this.transactionInfo = transactionInfo;
        this.loader = loader;
        this.securityDomain = securityDomain;
        this.envRoot = "_" + beanPair.getModuleName() + "/" + beanPair.getBeanName();
        this.exportIIOP = beanPair.getExportIIOP();
        try {
            beanClass = loader.loadClass(beanPair.getBeanClassFullName());
            homeInterface = load(beanPair.getEJBHomeClassName());
            remoteInterface = load(beanPair.getEJBObjectClassName());
            localHomeInterface = load(beanPair.getEJBLocalHomeClassName());
            localInterface = load(beanPair.getEJBLocalObjectClassName());
        } catch (ClassNotFoundException e) {
            throw new ContainerException(3581, beanPair.getBeanName(), e);
        }
        isTimedObject = TimedObject.class.isAssignableFrom(beanClass);
    }

    private Class load(String name) throws ClassNotFoundException {
        return name == null ? null : loader.loadClass(name);
    }

    // ------------------------------------------------------------------ identity

    public BeanPair getBeanPair() { return beanPair; }
    public String getModuleName() { return beanPair.getModuleName(); }
    public String getBeanName() { return beanPair.getBeanName(); }
    public String getModuledBeanName() { return getModuleName() + "/" + getBeanName(); }
    public String getEJBId() { return getModuledBeanName(); }
    public String getContainerName() { return getClass().getSimpleName() + "[" + getEJBId() + "]"; }
    public String getSecurityPolicyID() { return beanPair.getSecurityPolicyID(); }
    public String getSecurityDomain() { return securityDomain; }
    public ClassLoader getClassLoader() { return loader; }
    public Class getBeanClass() { return beanClass; }
    public Class getHomeInterfaceClass() { return homeInterface; }
    public Class getRemoteInterfaceClass() { return remoteInterface; }
    public Class getPrimaryKeyClass() { return null; }
    public boolean isSession() { return false; }
    public boolean isStatelessSession() { return false; }
    public boolean isIIOP() { return exportIIOP; }
    public DurableTimerServiceType getDurableTimerSetting() { return beanPair.getDurableTimerSetting(); }
    public boolean isTimedObject() { return isTimedObject; }
    public boolean isWorking() { return working; }
    public boolean isUndeployed() { return undeployed; }
    public boolean isWebserviceConsumer() { return beanPair.getServiceRefs() != null && !beanPair.getServiceRefs().isEmpty(); }
    public EJBHome getEJBHome() { return ejbHome; }
    public EJBLocalHome getEJBLocalHome() { return ejbLocalHome; }
    private long requestCount;

    /** Fills the figures common to all containers; subclasses add their instances. */
    public void getContainerInfo(ContainerInfo info) {
        info.setContainerName(getContainerName());
        info.setRunning(working && !suspended);
        info.setRequest(requestCount);
        synchronized (this) {
            info.setActiveThread(activeThreads);
        }
        jeus.descriptor.ejb.EJBDescriptor desc = new jeus.descriptor.ejb.EJBDescriptor();
        desc.setBeanName(getBeanName());
        desc.setModuleName(getModuleName());
        info.setEJBDescriptor(desc);
    }

    public void setBeanContainerAdaptor(Object adaptor) { beanContainerAdaptor = adaptor; }

    /** The management bean of the bean, which reports the container's statistics. */
    public void setBeanModel(EJB model) {
        beanModel = model;
        model.setStatistic(createCountStat);
        model.setStatistic(removeCountStat);
        model.setStatistic(pooledCountStat);
    }

    /** Module, bean and container of calls into the bean, pushed on the thread's execution context. */
    public synchronized Map getContextMap() {
        if (contextMap == null) {
            contextMap = new HashMap();
            contextMap.put("jeus.jndi.module.name", getModuleName());
            contextMap.put("jeus.ejb.container", this);
            contextMap.put("jeus.logger", logger);
        }
        return contextMap;
    }

    // ------------------------------------------------------------------ life cycle

    /** Called by the module when it starts: creates the homes and binds them in JNDI. */
    public void setEJBServer(EJBServer server, String beanName) throws ContainerException {
        this.server = server;
        start();
    }

    public synchronized void start() throws ContainerException {
        if (working)
            return;
        try {
            // the generated local home forwards to the home implementation, so a bean with only
            // local views has one too; it is bound only for a remote home
            if ((homeInterface != null || localHomeInterface != null) && beanPair.getEJBHomeImplClassName() != null) {
                ejbHome = (EJBHomeImpl) loader.loadClass(beanPair.getEJBHomeImplClassName()).newInstance();
                ejbHome.init(this);
            }
            if (localHomeInterface != null && beanPair.getEJBLocalHomeImplClassName() != null) {
                ejbLocalHome = (EJBLocalHomeImpl) loader.loadClass(beanPair.getEJBLocalHomeImplClassName()).newInstance();
                ejbLocalHome.init(this);
            }
            bindHomes();
        } catch (ContainerException e) {
            throw e;
        } catch (Throwable t) {
            throw new ContainerException(3211, t);
        }
        working = true;
        undeployed = false;
    }

    protected void bindHomes() throws NamingException, RemoteException {
        Context ctx = new InitialContext();
        try {
            if (ejbHome != null && homeInterface != null)
                ctx.rebind(beanPair.getExportName(), ejbHome.getRMIStub());
            if (ejbLocalHome != null)
                ctx.rebind(beanPair.getLocalExportName(), ejbLocalHome);
        } finally {
            ctx.close();
        }
    }

    protected void unbindHomes() {
        try {
            Context ctx = new InitialContext();
            try {
                if (ejbHome != null && homeInterface != null)
                    ctx.unbind(beanPair.getExportName());
                if (ejbLocalHome != null)
                    ctx.unbind(beanPair.getLocalExportName());
            } finally {
                ctx.close();
            }
        } catch (NamingException e) {
            // the names are gone already
        }
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    /** Removes the bean's instances, homes and JNDI names. */
    public synchronized void undeploy() throws ContainerException {
        suspended = true;
        working = false;
        unbindHomes();
        if (ejbHome != null)
            ejbHome.unexport();
        clearInstances();
        if (beanModel != null)
            beanModel.destroyMBean();
        undeployed = true;
    }

    /** Removes (ejbRemove / unsetEntityContext) the bean instances the container keeps. */
    protected abstract void clearInstances();

    /** Periodic work: passivate idle instances and shrink pools. */
    public abstract void passivator();

    /** The management bean of the bean's kind under the module's, seeing this container through its BeanContainer view. */
    public EJB createMBean(ObjectName parent) throws InstanceAlreadyExistsException {
        Object target = beanContainerAdaptor != null ? beanContainerAdaptor : new BeanContainerAdaptor(this);
        if (this instanceof EntityContainer)
            setBeanModel((EJB) jeus.management.j2ee.EntityBean.createMBean(getBeanName(), null, parent, target));
        else if (this instanceof MessageDrivenContainer)
            setBeanModel((EJB) jeus.management.j2ee.MessageDrivenBean.createMBean(getBeanName(), parent, target));
        else if (this instanceof StatefulSessionContainer)
            setBeanModel((EJB) jeus.management.j2ee.StatefulSessionBean.createMBean(getBeanName(), null, parent, target));
        else
            setBeanModel((EJB) jeus.management.j2ee.StatelessSessionBean.createMBean(getBeanName(), null, parent, target));
        return beanModel;
    }

    // ------------------------------------------------------------------ threads and security

    public synchronized void getWorkingThread() {
        activeThreads++;
        requestCount++;
    }

    public synchronized void returnWorkingThread() {
        activeThreads--;
    }

    public synchronized float getActiveThreadRatio() {
        int max = beanPair.getThreadPoolMax();
        return max <= 0 ? 0f : (float) activeThreads / max;
    }

    /** The run-as subject of the bean, or null when it runs as its caller. */
    public Subject getRunAsSubject() {
        return null;
    }

    /**
     * A create method of the generated home was called. A stateless bean makes no instance for
     * it (its pool serves the calls); session and entity containers make theirs when the call
     * reaches them.
     */
    public void createMethodCalled() {
    }

    /** Makes the run-as identity current for a call; returns the caller's subject to restore. */
    public Subject setRunAsName() {
        return getRunAsSubject() == null ? null : SecurityCommonService.getCurrentSubject();
    }

    /**
     * The older (v4) security form of run-as for beans delivered outside a client call: when the bean
     * runs as a configured principal, it becomes the current principal; the previous one is
     * returned to restore, or null when nothing changed.
     */
    public java.security.Principal setRunAsPrincipal() throws jeus.security.JSMException {
        String runAs = beanPair.getRunAsName();
        if (runAs == null)
            return null;
        java.security.Principal previous = jeus.security.JeusSecurityManager.getCallerPrincipal();
        jeus.security.JeusSecurityManager.setPrincipal(runAs);
        return previous;
    }

    public void pushExecutionContext(EJBContextImpl context) {
        ((ArrayListStack) contexts.get()).push(context);
        ExecutionContext.push(getContextMap());
    }

    public EJBContextImpl popExecutionContext() {
        ExecutionContext.pop();
        return (EJBContextImpl) ((ArrayListStack) contexts.get()).pop();
    }

    // ------------------------------------------------------------------ calls

    /** A new server-side EJB object of the bean (the generated EJBObject class). */
    public EJBObjectImpl getEJBObjectInstance() throws RemoteException {
        try {
            EJBObjectImpl obj = (EJBObjectImpl) loader.loadClass(beanPair.getEJBObjectImplClassName()).newInstance();
            obj.init(this, null);
            return obj;
        } catch (Exception e) {
            throw new RemoteException("cannot create an EJB object of " + getEJBId(), e);
        }
    }

    /** Gives request its bean instance (request.ejbContext) for a business method. */
    protected abstract void getInstance(RemoteRequest request) throws Exception;

    /** Releases the instance of request after a business method. */
    protected abstract void releaseInstance(RemoteRequest request) throws Exception;

    /** Gives request its bean instance for a home method (create, find, ejbHome). */
    protected abstract void getHomeInstance(RemoteRequest request) throws Exception;

    protected abstract void releaseHomeInstance(RemoteRequest request) throws Exception;

    public void preInvoke(RemoteRequest request) throws Exception {
        checkRunning();
        beginTx(request);
        try {
            getInstance(request);
            request.ejbContext.status = EJBContextImpl.STATUS_BUSINESS;
            pushExecutionContext(request.ejbContext);
        } catch (Exception e) {
            endTx(request, e);
            throw e;
        }
    }

    public void postInvoke(RemoteRequest request) {
        try {
            if (request.ejbContext != null) {
                popExecutionContext();
                request.ejbContext.status = EJBContextImpl.STATUS_NONE;
                releaseInstance(request);
            }
        } catch (Throwable t) {
            if (request.exception == null)
                request.exception = t;
        }
        endTx(request, request.exception);
    }

    public void preInvokeHome(RemoteRequest request) throws Exception {
        checkRunning();
        beginTx(request);
        try {
            getHomeInstance(request);
            // the generated home runs the home method on the instance of its object
            if (request.ejbObject instanceof EJBObjectImpl && ((EJBObjectImpl) request.ejbObject).context == null)
                ((EJBObjectImpl) request.ejbObject).context = request.ejbContext;
            pushExecutionContext(request.ejbContext);
        } catch (Exception e) {
            endTx(request, e);
            throw e;
        }
    }

    public void postInvokeHome(RemoteRequest request) {
        try {
            if (request.ejbContext != null) {
                popExecutionContext();
                request.ejbContext.status = EJBContextImpl.STATUS_NONE;
                releaseHomeInstance(request);
            }
        } catch (Throwable t) {
            if (request.exception == null)
                request.exception = t;
        }
        endTx(request, request.exception);
    }

    protected void checkRunning() throws RemoteException {
        if (undeployed)
            throw new NoSuchObjectException(getEJBId() + " is undeployed");
        if (suspended)
            throw new jeus.ejb.ejbserver.EJBSuspendException(getEJBId() + " is suspended");
    }

    /**
     * Starts, keeps or suspends the transaction of a call as its attribute asks (BeanPair.TX_*);
     * a bean-managed bean runs without the caller's transaction.
     */
    protected void beginTx(RemoteRequest request) throws Exception {
        Transaction caller = txManager.getTransaction();
        if (caller != null && caller.getStatus() == Status.STATUS_NO_TRANSACTION)
            caller = null;
        int attr = isBeanManagedTx ? BeanPair.TX_BEAN_MANAGED : request.txAttr;
        switch (attr) {
        case BeanPair.TX_REQUIRED:
            if (caller == null)
                startTx(request);
            else
                request.tx = caller;
            break;
        case BeanPair.TX_REQUIRES_NEW:
            if (caller != null)
                request.callerTx = txManager.suspend();
            startTx(request);
            break;
        case BeanPair.TX_SUPPORTS:
            request.tx = caller;
            break;
        case BeanPair.TX_MANDATORY:
            if (caller == null)
                throw isLocalCall(request) ? new TransactionRequiredLocalException(getEJBId())
                        : (Exception) new TransactionRequiredException(getEJBId());
            request.tx = caller;
            break;
        case BeanPair.TX_NEVER:
            if (caller != null)
                throw isLocalCall(request) ? new EJBException("transaction not allowed: " + getEJBId())
                        : (Exception) new RemoteException("transaction not allowed: " + getEJBId());
            break;
        default: // NotSupported and bean-managed
            if (caller != null)
                request.callerTx = txManager.suspend();
            break;
        }
    }

    private void startTx(RemoteRequest request) throws Exception {
        txManager.begin();
        request.tx = txManager.getTransaction();
        request.txStarted = true;
    }

    protected boolean isLocalCall(RemoteRequest request) {
        return false;
    }

    /** An application exception is checked and not a RemoteException: it does not roll back. */
    protected static boolean isSystemException(Throwable t) {
        return t instanceof RuntimeException || t instanceof Error || t instanceof RemoteException;
    }

    /**
     * Ends the transaction of a call: commits (or rolls back) one the container began, marks the
     * caller's for rollback after a system exception, and resumes a suspended caller
     * transaction. The exception of the call becomes the form its client receives.
     */
    protected void endTx(RemoteRequest request, Throwable failure) {
        try {
            if (request.txStarted) {
                if (failure != null && isSystemException(failure)) {
                    txManager.rollback();
                } else if (txManager.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                    txManager.rollback();
                } else {
                    try {
                        txManager.commit();
                    } catch (Exception e) {
                        if (request.exception == null)
                            request.exception = isLocalCall(request)
                                    ? new TransactionRolledbackLocalException(e.toString(), e)
                                    : (Throwable) new TransactionRolledbackException(e.toString());
                    }
                }
            } else if (request.tx != null && failure != null && isSystemException(failure)) {
                request.tx.setRollbackOnly();
                request.exception = isLocalCall(request)
                        ? new TransactionRolledbackLocalException(String.valueOf(failure.getMessage()),
                                failure instanceof Exception ? (Exception) failure : new EJBException(failure.toString()))
                        : (Throwable) new TransactionRolledbackException(String.valueOf(failure));
            } else if (isBeanManagedTx && txManager.getTransaction() != null
                    && txManager.getStatus() != Status.STATUS_NO_TRANSACTION && isStatelessSession()) {
                // a stateless bean must end the transactions it begins
                txManager.rollback();
                if (request.exception == null)
                    request.exception = new RemoteException(getEJBId() + " returned with an open transaction");
            }
        } catch (Exception e) {
            if (request.exception == null)
                request.exception = e;
        } finally {
            if (request.callerTx != null) {
                try {
                    txManager.resume(request.callerTx);
                } catch (Exception e) {
                    if (request.exception == null)
                        request.exception = e;
                }
            }
        }
    }

    /**
     * Runs a business method of the bean for an EJB object or local object: the generated
     * classes call this for every method of the bean's interfaces. Application exceptions are
     * rethrown as they are; system exceptions in the client's form (RemoteException or
     * EJBException).
     */
    public Object invoke(EJBObjectImpl obj, Method method, Object[] args, int txAttr, boolean local) throws Exception {
        RemoteRequest request = new RemoteRequest();
        request.ejbObject = obj;
        request.methodType = RemoteRequest.BUSINESS;
        request.method = method.getName();
        request.txAttr = txAttr;
        Object result = null;
        getWorkingThread();
        try {
            preInvoke(request);
            try {
                Method target = beanClass.getMethod(method.getName(), method.getParameterTypes());
                result = target.invoke(request.ejbContext.ejbBean, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                request.exception = e.getTargetException();
            } catch (Throwable t) {
                request.exception = t;
            } finally {
                postInvoke(request);
            }
        } finally {
            returnWorkingThread();
        }
        if (request.exception != null)
            throw toClientException(request.exception, local);
        return result;
    }

    protected static Exception toClientException(Throwable t, boolean local) {
        if (!isSystemException(t))
            return (Exception) t;
        if (local) {
            if (t instanceof EJBException)
                return (EJBException) t;
            return new EJBException(t instanceof Exception ? (Exception) t : new Exception(t));
        }
        if (t instanceof RemoteException)
            return (RemoteException) t;
        return new RemoteException(t.toString(), t);
    }

    // ------------------------------------------------------------------ removal

    /** Removes the bean instance behind an EJB object (EJBObject.remove). */
    public abstract void remove(EJBObjectImpl obj) throws RemoteException, RemoveException;

    /** remove() of a generated object with the request it made; entities use its transaction attribute. */
    public void remove(EJBObjectImpl obj, RemoteRequest request) throws RemoteException, RemoveException {
        remove(obj);
    }

    public void remove(Handle handle) throws RemoteException, RemoveException {
        handle.getEJBObject().remove();
    }

    /** EJBHome.remove(Object): only entity beans have a primary key. */
    public void removeWithPrimaryKey(Object primaryKey) throws RemoteException, RemoveException {
        throw new RemoveException(jeus.util.ErrorMsgManager.getLocalizedString(3565));
    }

    /** EJBHome.remove(Object) of a generated home. */
    public void removeWithPrimaryKey(Object primaryKey, RemoteRequest request) throws RemoteException, RemoveException {
        removeWithPrimaryKey(primaryKey);
    }

    /** EJBHome.remove(Handle) of a generated home of a stateful bean: the session with the key. */
    public void removeWithInstanceKey(long instanceKey, RemoteRequest request) throws RemoteException, RemoveException {
        throw new RemoveException(jeus.util.ErrorMsgManager.getLocalizedString(3565));
    }

    // ------------------------------------------------------------------ timers

    private Object key(Object primaryKey) {
        return primaryKey == null ? NO_KEY : primaryKey;
    }

    public void addTimerId(Object primaryKey, Long timerId) {
        synchronized (timerIds) {
            Set ids = (Set) timerIds.get(key(primaryKey));
            if (ids == null)
                timerIds.put(key(primaryKey), ids = new HashSet());
            ids.add(timerId);
        }
    }

    public void remove(Object primaryKey, Long timerId) {
        synchronized (timerIds) {
            Set ids = (Set) timerIds.get(key(primaryKey));
            if (ids != null) {
                ids.remove(timerId);
                if (ids.isEmpty())
                    timerIds.remove(key(primaryKey));
            }
        }
    }

    /** The ids of all timers of the bean. */
    public Enumeration getTimerIds() {
        Set all = new HashSet();
        synchronized (timerIds) {
            for (Iterator i = timerIds.values().iterator(); i.hasNext();)
                all.addAll((Set) i.next());
        }
        return Collections.enumeration(all);
    }

    /** The ids of the timers of one entity (or of the bean, for a null key). */
    public Enumeration getTimerIds(Object primaryKey) {
        synchronized (timerIds) {
            Set ids = (Set) timerIds.get(key(primaryKey));
            return Collections.enumeration(ids == null ? new HashSet() : new HashSet(ids));
        }
    }

    /**
     * Calls ejbTimeout on a bean instance for the timer of timerState, in a transaction of its
     * own for container-managed beans. Returns whether the delivery failed and should be retried.
     */
    public boolean invokeEJBTimeout(jeus.ejb.container.TimerState timerState, TimerContainer timerContainer) throws Throwable {
        if (!isTimedObject)
            return false;
        RemoteRequest request = new RemoteRequest();
        request.methodType = RemoteRequest.BUSINESS;
        request.method = "ejbTimeout";
        request.txAttr = BeanPair.TX_REQUIRES_NEW;
        request.ejbObject = timeoutTarget(timerState.getPrimaryKey());
        Timer timer = new TimerImpl(timerState.getTimerId(), timerContainer);
        beginTx(request);
        try {
            getInstance(request);
            request.ejbContext.status = EJBContextImpl.STATUS_TIMEOUT;
            pushExecutionContext(request.ejbContext);
            try {
                ((TimedObject) request.ejbContext.ejbBean).ejbTimeout(timer);
            } catch (Throwable t) {
                request.exception = t;
            } finally {
                popExecutionContext();
                request.ejbContext.status = EJBContextImpl.STATUS_NONE;
                releaseInstance(request);
            }
        } catch (Throwable t) {
            request.exception = t;
        }
        boolean failed = request.exception != null;
        if (!failed && request.txStarted && txManager.getStatus() == Status.STATUS_MARKED_ROLLBACK)
            failed = true;
        endTx(request, request.exception);
        return failed || request.exception != null;
    }

    /** The EJB object a timeout of an entity (by primary key) or a session bean is delivered through. */
    protected Object timeoutTarget(Object primaryKey) throws Exception {
        return getEJBObjectInstance();
    }
}
