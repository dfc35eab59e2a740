/*
 * Runs resource-adapter Work objects on a managed thread pool that is created on first submission,
 * and serves the JCA doWork, startWork and scheduleWork entry points. Each submission checks that
 * the manager is running and rejects a Work that carries a TransactionContext while the caller
 * also passes an ExecutionContext. It then wraps the Work in a WorkWrapper paired with its own
 * WorkListenerImpl and hands both to the pool. On a pool thread the wrapper resolves the work's
 * contexts, sets up security, transaction and hints contexts, runs the work under the application
 * class loader, and undoes the contexts in reverse order. The listener turns pool events into JCA
 * WorkEvents, forwards them to the caller's listener and wakes callers that wait for the start.
 */
package jeus.connector.work;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.resource.spi.XATerminator;
import javax.resource.spi.security.PasswordCredential;
import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.HintsContext;
import javax.resource.spi.work.SecurityContext;
import javax.resource.spi.work.TransactionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkCompletedException;
import javax.resource.spi.work.WorkContext;
import javax.resource.spi.work.WorkContextLifecycleListener;
import javax.resource.spi.work.WorkContextProvider;
import javax.resource.spi.work.WorkEvent;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkManager;
import javax.resource.spi.work.WorkRejectedException;
import javax.security.auth.Subject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.connector.metadata.WorkerPoolMetadata;
import jeus.management.j2ee.statistics.BoundedRangeStatisticHolder;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.JCAWorkManagerStatsHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.container.shared.J2EESecurityUtil;
import jeus.security.impl.callback.ConnectorSecurityInflowCallbackHandler;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.server.work.WorkItem;
import jeus.server.work.WrappedWorkException;
import jeus.transaction.TMXAResource;
import jeus.transaction.util.XidToString;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA1;

/**
 * This file implements JCA WorkManager.
 */
public class ConnectorWorkManager implements WorkManager {
	/**
	 * Logger for work
	 */
    private static final JeusLogger logger = (JeusLogger) JeusLogger
            .getLogger("jeus.connector.work");

    /**
     * Standard Hints names defined in rar spec.
     */
    public static final String STANDARD_HINT_NAME = "javax.resource.Name";

    /**
     * Key that checkIfHintValueValidness looks up in a HintsContext; if present, its value must be
     * boolean-like or the work fails with code "1".
     */
    public static final String STANDARD_HINT_LONG_RUNNING = "javax.resource.LongRunning";

    /**
     * Used only by isWorkContextSupported in strict mode. A HashSet of Class objects matches exact
     * classes only, so a subclass of one of these context types is not found.
     */
    private static final Set<Class<? extends WorkContext>> supportedWorkContexts =
            new HashSet<Class<? extends WorkContext>>();
    static {
        // These three types match the three branches that prepareWorkContextAssignment accepts;
        // any other context type fails the work with code "1" on the pool thread.
        supportedWorkContexts.add(TransactionContext.class);
        supportedWorkContexts.add(SecurityContext.class);
        supportedWorkContexts.add(HintsContext.class);
    }

    /**
     * Thread pool used to run works.
     */
    private ManagedThreadPool managedThreadPool;

    /**
     * Work manager uses XAResource for work with transaction.
     */
    private final TMXAResource xaResource;

    /**
     * Serializes pool creation in initWorkManagerPool so concurrent first submissions create only
     * one pool.
     */
    private final Object initLock = new Object();

    /**
     * Whether work manager is initiated or not
     */
    private final AtomicBoolean initiated = new AtomicBoolean();

    /**
     * Running if it was not stopped.
     */
    private final AtomicBoolean running = new AtomicBoolean();

    // Statistics for work manager.
    protected final TimeStatisticHolder acceptTime;
    protected final TimeStatisticHolder rejectTime;
    protected final TimeStatisticHolder startTime;
    protected final TimeStatisticHolder completeTime;
    protected final TimeStatisticHolder useTime;
    protected final CountStatisticHolder createCount;
    protected final CountStatisticHolder shrinkCount;
    protected final CountStatisticHolder acquireFailCount;
    /**
     * Both bounded ranges use the pool's configured maximum as the upper bound and zero as the
     * lower bound; with a maximum of 20 the range is 0 to 20.
     */
    protected final BoundedRangeStatisticHolder freeThreads;
    protected final BoundedRangeStatisticHolder pooledThreads;
    protected final RangeStatisticHolder waitingThreadCount;

    private final JCAWorkManagerStatsHolder workStats;

    /**
     * The module name plus the "-JCAWorkManager" suffix, used as the pool name, the XA resource
     * name, a log argument and the toString value.
     */
    private final String workManagerName;

    /**
     * Supplies minimum and maximum size, keep-alive time and queue size when the pool is first
     * created, and the shutdown timeout used by shutdown.
     */
    private final WorkerPoolMetadata metadata;

    /**
     * Set as the thread context class loader only while the user's Work runs; the pool thread's
     * previous loader is restored afterwards.
     */
    private final ClassLoader appClassLoader;

    /**
     * Builds the XA resource and registers the statistic holders, but starts no threads; the pool
     * is created when checkStatus first runs.
     */
    public ConnectorWorkManager(WorkerPoolMetadata metadata,
                                JCAWorkManagerStatsHolder workStats, String moduleName, ClassLoader appClassLoader) {
        this.workManagerName = moduleName + "-JCAWorkManager";
        // One XA resource per manager, named after it; every inflowed transaction of this manager
        // is begun and ended through it.
        this.xaResource = new TMXAResource(workManagerName);
        this.metadata = metadata;
        this.workStats = workStats;
        this.appClassLoader = appClassLoader;

        acceptTime = new TimeStatisticHolder("AcceptTime", "millisecond",
                "the time spent waiting for accepting requested work");
        rejectTime = new TimeStatisticHolder("RejectTime", "millisecond",
                "the time interval from request issued to work rejected");
        startTime = new TimeStatisticHolder("StartTime", "millisecond",
                "the time spent waiting for starting requested work");
        completeTime = new TimeStatisticHolder("CompleteTime", "millisecond",
                "the time spent for completing requested work");
        useTime = new TimeStatisticHolder("UseTime", "millisecond",
                "the time spent using a worker");
        createCount = new CountStatisticHolder("CreateCount", "workers",
                "the number of created workers");
        shrinkCount = new CountStatisticHolder("ShrinkCount", "workers",
                "the number of shrinked workers by pooled timeout");
        acquireFailCount = new CountStatisticHolder("AcquireFailCount", "count",
                "the number of failure of acquirng worker");
        freeThreads = new BoundedRangeStatisticHolder("FreeThreads", "workers",
                "the number of free workers in the pool", metadata.getMaxSize(), 0L);
        pooledThreads = new BoundedRangeStatisticHolder("PooledThreads", "workers",
                "the size of the worker pool", metadata.getMaxSize(), 0L);
        waitingThreadCount = new RangeStatisticHolder("WaitingThreadCount", "workers",
                "the number of threads waiting for a worker");

        // Both gauges start at zero because no pool exists until the first submission.
        freeThreads.set(0L);
        pooledThreads.set(0L);

        // Every holder built above is registered with the shared stats holder, so it can be read
        // from outside without a reference to this manager.
        workStats.setStatistic(acceptTime);
        workStats.setStatistic(rejectTime);
        workStats.setStatistic(startTime);
        workStats.setStatistic(completeTime);
        workStats.setStatistic(useTime);
        workStats.setStatistic(createCount);
        workStats.setStatistic(shrinkCount);
        workStats.setStatistic(acquireFailCount);
        workStats.setStatistic(waitingThreadCount);
        workStats.setStatistic(pooledThreads);
        workStats.setStatistic(freeThreads);
    }

    /**
     * Init work manager.
     */
    private void initWorkManagerPool() {
        //After checking if initiated, lock the object to initiate.
        synchronized (initLock) {
            //Doublechecking before initiating.
            if (initiated.get()) {
                // A thread that lost the race for the lock finds initiated already set and
                // returns, so no second pool is created.
                return;
            }

            // Pool parameters come straight from the metadata; this runs on the first submission,
            // not at construction.
            managedThreadPool = ManagedThreadPoolFactory
                    .createManagedThreadPool(workManagerName,
                            metadata.getMinSize(), metadata.getMaxSize(),
                            metadata.getKeepAliveTime(),
                            metadata.getQueueSize(), true);

            // initiated is set only after the pool field is assigned, so a thread that reads it as
            // true in checkStatus also sees the pool.
            initiated.set(true);
            // running is turned on only here. After shutdown clears it, initiated stays true and
            // this method is never re-entered, so the manager cannot restart.
            running.set(true);

            // Logged for initiation of work manager.
            logger.log(JeusMessage_JCA1._1851_LEVEL, JeusMessage_JCA1._1851,
                    workManagerName);
        }
    }

    /**
     * No start limit, no ExecutionContext and no listener.
     */
    @Override
    public void doWork(Work work) throws WorkException {
        // WorkManager.INDEFINITE means waiting for the start with no limit.
        doWork(work, WorkManager.INDEFINITE, null, null);
    }

    /**
     * Synchronous submission. It waits for the start within startTimeout, then calls getResult on
     * the pool's work item, then rethrows any exception carried by the last event the listener
     * recorded.
     */
    @Override
    public void doWork(final Work work, final long startTimeout,
                       final ExecutionContext executionContext, final WorkListener workListener)
            throws WorkException {
        // Creates the pool on first use and throws WorkException after shutdown, before any
        // wrapper is built.
        checkStatus();
        checkTransactionContextCollision(work, executionContext);

        // Each submission gets its own wrapper and listener, so latch, timing and event state
        // belong to one work only.
        final WorkWrapper workWrapper = new WorkWrapper(work, executionContext,
                workListener);
        final WorkListenerImpl listener = workWrapper.getWrappedWorkListener();

        WorkItem workControl;
        try {
            // Any Throwable from the pool, errors included, reaches the caller as a
            // WorkRejectedException with the original as its cause.
            workControl = managedThreadPool.schedule(workWrapper, listener);
        } catch (Throwable th) {
            throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2003), th);
        }

        // Returns once the work has started or been rejected, because both count the latch down.
        // On timeout or interruption before the start, the wrapper is released and
        // WorkRejectedException is thrown.
        listener.waitUntilStarted(startTimeout);

        try {
            // A failure reported through the work item arrives as the pool's own WorkException
            // type and is converted to the JCA WorkCompletedException.
            workControl.getResult();
        } catch (jeus.server.work.WorkException e) {
            throw new WorkCompletedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2004), e);
        }

        // This is the event the pool reported most recently, and makeConnectorWorkEvent has
        // already mapped its exception to a JCA type. Only a failure carried on that last event is
        // rethrown.
        WorkEvent lastWorkEvent = listener.getLastWorkEvent();
        if (lastWorkEvent.getException() != null)
            throw (lastWorkEvent.getException());
    }

    /**
     * Rejects a work that provides a TransactionContext while an
     * ExecutionContext is also given.
     */
    private void checkTransactionContextCollision(Work work,
                                                  ExecutionContext executionCtx) throws WorkRejectedException {
        // Only a WorkContextProvider can carry contexts, so a plain Work always passes this check.
        if (work instanceof WorkContextProvider) {
            WorkContextProvider workContextProvider = (WorkContextProvider) work;
            List<WorkContext> workContextList = workContextProvider.getWorkContexts();
            for (WorkContext ctx : workContextList) {
                // Rejection happens before scheduling, so such a work never reaches a pool thread.
                // With a null ExecutionContext the TransactionContext is allowed and is picked up
                // later by prepareWorkContextAssignment.
                if (ctx instanceof TransactionContext) {
                    if (executionCtx != null) {
                        throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2005));
                    }
                }
            }
        }
    }

    @Override
    public long startWork(Work work) throws WorkException {
        // No start limit, no ExecutionContext and no listener.
        return startWork(work, WorkManager.INDEFINITE, null, null);
    }

    /**
     * Waits only until the work starts, not until it ends, and returns the delay from acceptance
     * to start in milliseconds, or -1 when it cannot be measured.
     */
    @Override
    public long startWork(Work work, long startTimeout,
                          ExecutionContext executionContext, WorkListener workListener)
            throws WorkException {
        checkStatus();
        checkTransactionContextCollision(work, executionContext);

        WorkWrapper workWrapper = new WorkWrapper(work, executionContext,
                workListener);
        WorkListenerImpl listener = workWrapper.getWrappedWorkListener();

        try {
            managedThreadPool.schedule(workWrapper, listener);
        } catch (Throwable th) {
            throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2006), th);
        }

        // Same start wait as doWork: a timeout or an interruption before the start releases the
        // work and rejects it.
        listener.waitUntilStarted(startTimeout);

        // A fast work may already have completed by now, so the event checked here can be the
        // completion event and not the start event.
        WorkEvent lastWorkEvent = listener.getLastWorkEvent();
        if (lastWorkEvent.getException() != null)
            throw (lastWorkEvent.getException());

        // For example, accepted at 1000 ms and started at 1015 ms gives 15.
        return listener.getElapsedTimeFromAcceptedUntilStarted();
    }

    @Override
    public void scheduleWork(Work work) throws WorkException {
        // The 0 start timeout has no effect, because the full scheduleWork does not wait for the
        // start.
        scheduleWork(work, 0L, null, null);
    }

    /**
     * Returns as soon as the pool accepts the wrapper. Start, completion and failure reach the
     * caller only through its WorkListener.
     */
    @Override
    public void scheduleWork(Work work, long startTimeout,
                             ExecutionContext executionContext, WorkListener workListener)
            throws WorkException {
        checkStatus();
        checkTransactionContextCollision(work, executionContext);
        WorkWrapper workWrapper = new WorkWrapper(work, executionContext,
                workListener);
        WorkListenerImpl listener = workWrapper.getWrappedWorkListener();
        try {
            managedThreadPool.schedule(workWrapper, listener);
        } catch (Throwable th) {
            throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2007), th);
        }
    }

    /**
     * Check whether work manager state is available
     *
     * @throws WorkException if the work manager is not running
     */
    private void checkStatus() throws WorkException {
        // Unlocked fast path; initWorkManagerPool checks again under its lock.
        if (!initiated.get()) {
            initWorkManagerPool();
        }

        // After shutdown initiated stays true, so every later submission lands here and is refused
        // instead of creating a new pool.
        if (!running.get()) {
            throw new WorkException(workManagerName + ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2008));
        }
    }

    /**
     * Return workManager xaResource.
     *
     * @return XATerminator
     */
    public XATerminator getXaResource() {
        // Exposes the same resource that begins and ends inflowed work transactions, typed as an
        // XATerminator.
        return xaResource;
    }

    /**
     * Shutdown work manager.
     */
    public void shutdown() {
        // If no work was ever submitted there is no pool to destroy, and running stays false.
        if (!initiated.get()) {
            return;
        }

        // make it off.
        running.set(false);

        // Destroy the thread pool.
        ManagedThreadPoolFactory.destroyJeusThreadPool(managedThreadPool,
                metadata.getShutdownTimeout());

        //Logging destruction of WorkManager.
        if (logger.isLoggable(JeusMessage_JCA1._1852_LEVEL))
            logger.log(JeusMessage_JCA1._1852_LEVEL, JeusMessage_JCA1._1852, workManagerName);
    }

    @Override
    public String toString() {
        return workManagerName;
    }

    /**
     * Same value as toString.
     */
    public String getName() {
        return workManagerName;
    }

    //==============================================================================
    //WorkManager side implementation for proxying work and its WorkListener.
    //==============================================================================
    /**
     * Defines common work wrapper properties.
     */
    private class WorkWrapper implements jeus.server.work.Work {

        /**
         * Name of the work.
         */
        private final String name;

        /**
         * Actual work instance to be encapsulated.
         */
        private final Work actualWork;

        /**
         * ExecutionContext for work transaction.
         */
        private ExecutionContext executionContext;

        /**
         * Transaction Context retrived from WorkContextProvider if
         * transaction related context has provided.
         */
        private TransactionContext txContext;

        /**
         * Actual workContexts provided from user work through work
         * WorkContextProvider.
         */
        private final List<WorkContext> workContextList;

        /**
         * Set by prepareWorkContextAssignment. While null, security setup and teardown are both
         * skipped.
         */
        private SecurityContext securityContext = null;
        /**
         * Built fresh and empty on each run that has a SecurityContext; the adapter's
         * SecurityContext fills them through the callback handler.
         */
        private Subject executionSubject;
        private Subject serviceSubject;
        private ConnectorSecurityInflowCallbackHandler securityInflowCallbackHandler;
        /**
         * Copied from the callback handler after setup. When true, unsetupSecurityContext logs out
         * before popping the context.
         */
        private boolean isLoggedIn = false;
        /**
         * Set by prepareWorkContextAssignment; its long-running hint is checked at once, and run
         * notifies it after transaction setup.
         */
        private HintsContext hintsContext;
        /**
         * Listener wrapping the user's WorkListener.
         */
        private WorkListenerImpl wrappedWorkListener;

        /**
         * True only while actualWork.run is executing. release uses it to choose between
         * forwarding to the user's work and just setting released.
         */
        private final AtomicBoolean started = new AtomicBoolean();
        /**
         * Set when release comes before the start. run checks it at three points and returns
         * early, undoing any contexts it has already set up.
         */
        private final AtomicBoolean released = new AtomicBoolean();

        /**
         * Contexts are read from the work once, here. They are only stored at this point and are
         * checked later on the pool thread, so a bad context fails the work and not the
         * submission.
         */
        WorkWrapper(Work work, ExecutionContext executionContext,
                    WorkListener actualWorkListener) {
            // For example, a work whose toString is "MyWork" in module "app" is named "MyWork by
            // app-JCAWorkManager".
            this.name = work.toString() + " by " + ConnectorWorkManager.this.workManagerName;
            this.actualWork = work;
            this.executionContext = executionContext;

            if (work instanceof WorkContextProvider) {
                WorkContextProvider workContextProvider = (WorkContextProvider) work;
                workContextList = workContextProvider.getWorkContexts();
            } else {
                workContextList = new ArrayList<WorkContext>();
            }

            wrappedWorkListener = new WorkListenerImpl(this, actualWorkListener);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void release() {
            // A running work gets its own release call; a work not yet running is only flagged,
            // and run then returns without executing it.
            if (started.get()) {
                actualWork.release();
            }else { // It is not started yet.
                released.set(true);
            }
        }

        @Override
        public void run() {
            // A work released before a thread picked it up never touches any context.
            if (released.get()) {
                return;
            }

            // First get work context from work or assign user defined
            // executionContext to proper work context.
            prepareWorkContextAssignment();

            // Now setup each work context for the work.
            setupSecurityContext();
            // make sure released
            if (released.get()) {
                // setupSecurityContext may have pushed a context and logged in, so both are undone
                // before the early return.
                unsetupSecurityContext();
                return;
            }

            String ctxInfoOnError = null;
            Xid xid = null;
            // Transaction setup runs after security setup, so a failure here undoes security
            // before the exception leaves run.
            try {
                // transaction context setup
                xid = setupTransactionContext(ctxInfoOnError);
            } catch (RuntimeException e) {
                unsetupSecurityContext();
                throw e;
            }

            // Hints get their setup-complete callback only after security and transaction contexts
            // are in place, and a failure in it undoes both.
            if (hintsContext != null) {
                if (hintsContext instanceof WorkContextLifecycleListener) {
                    try {
                        ((WorkContextLifecycleListener) hintsContext).contextSetupComplete();
                    } catch (RuntimeException re) {
                        unsetupSecurityContext();
                        unsetupTransactionContext(xid);
                        throw re;
                    }
                }
            }

            // make sure released
            if (released.get()) {
                // Last release check before the work runs. Undoing here keeps the Xid association
                // and the pushed security context from being left behind.
                unsetupSecurityContext();
                unsetupTransactionContext(xid);
                return;
            }


            // Do work here.
            ClassLoader prevLoader = Thread.currentThread().getContextClassLoader();
            // The user's work runs with the application's class loader as context loader; the
            // finally block restores the pool thread's loader.
            Thread.currentThread().setContextClassLoader(appClassLoader);
            // From here on, a release is forwarded to the work itself and no longer only sets the
            // flag.
            started.set(true);
            try {
                // Any Throwable, errors included, becomes a WorkCompletedException naming this
                // work, wrapped in WrappedWorkException for the pool.
                actualWork.run();
            } catch (Throwable th) {
                // Wrap any failure of the work.
                WorkCompletedException e = new WorkCompletedException(JeusMessageBundles.getMessage(
                        JeusMessage_JCA1._1854, new Object[] { getName() }), th);
                throw new WrappedWorkException(e);
            } finally {
                // started is cleared before teardown. The transaction is ended before security is
                // undone, the reverse of setup order.
                started.set(false);
                Thread.currentThread().setContextClassLoader(prevLoader);
                // Transaction context unsetup after work.
                unsetupTransactionContext(xid);

                // Security context unsetup after work.
                unsetupSecurityContext();
            }
        }

        /**
         * Acts only when an ExecutionContext with a non-null Xid is present, either passed by the
         * caller or taken from a TransactionContext. Otherwise it returns null, no transaction is
         * begun, and unsetupTransactionContext does nothing.
         */
        private Xid setupTransactionContext(String ctxInfoOnError) {
            Xid xid = null;
            if (executionContext != null
                    && (xid = executionContext.getXid()) != null) {
                try {
                    // The context description is built only when the _1855 message level is
                    // loggable. Otherwise it stays null and the shorter log variants below are
                    // used.
                    if (logger.isLoggable(JeusMessage_JCA1._1855_LEVEL)) {
                        if (txContext != null) {
                            StringBuilder builder = new StringBuilder(20);
                            builder.append("name=").append(txContext.getName());
                            builder.append(",desc=").append(txContext.getDescription());
                            ctxInfoOnError = builder.toString();
                        } else {
                            ctxInfoOnError = executionContext.toString();
                        }
                    }

                    long timeout = executionContext.getTransactionTimeout();
                    // A timeout of zero or less falls back to the resource's default; for example,
                    // -1 becomes the default, while 30 is passed on unchanged.
                    if (timeout <= 0) {
                        timeout = xaResource.getDefaultTransactionTimeout();
                    }
                    // Associates the Xid with this manager's XA resource for the run; the returned
                    // Xid is ended with TMSUCCESS in unsetupTransactionContext.
                    xaResource.begin(xid, timeout);

                    // contextSetupComplete
                    if (txContext != null
                            && txContext instanceof WorkContextLifecycleListener) {
                        ((WorkContextLifecycleListener) txContext)
                                .contextSetupComplete();
                    }
                } catch (Exception e) {
                    // Four log variants are chosen by two tests: whether a context description was
                    // built, and whether the failure is an XAException, which is logged with its
                    // error code text.
                    if (ctxInfoOnError == null) {
                        if (e instanceof XAException
                                && logger.isLoggable(JeusMessage_JCA1._1856_LEVEL)) {
                            logger.log(
                                    JeusMessage_JCA1._1856_LEVEL,
                                    JeusMessage_JCA1._1856, getName(), XidToString
                                            .getXAErrorCode(((XAException) e).errorCode), e);
                        } else {
                            logger.log(JeusMessage_JCA1._1854_LEVEL, JeusMessage_JCA1._1854, getName(), e);
                        }
                    } else {
                        if (e instanceof XAException
                                && logger.isLoggable(JeusMessage_JCA1._1857_LEVEL)) {
                            logger.log(JeusMessage_JCA1._1857_LEVEL, JeusMessage_JCA1._1857,
                                            getName(), ctxInfoOnError, XidToString
                                            .getXAErrorCode(((XAException) e).errorCode),
                                    e);
                        } else {
                            logger.log(JeusMessage_JCA1._1855_LEVEL, JeusMessage_JCA1._1855,
                                    getName(), ctxInfoOnError, e);
                        }
                    }

                    // An XAException with error code -8 fails the work with code 2, and any other
                    // XAException with code 3. A non-XA exception always fails it, after the
                    // lifecycle listener is told of the failure.
                    if (e instanceof XAException) {
                        if (-8 == ((XAException) e).errorCode) {
                            if (txContext != null
                                    && txContext instanceof WorkContextLifecycleListener) {
                                ((WorkContextLifecycleListener) txContext).contextSetupFailed("4");
                            }

                            // throwWrappedWorkCompletedException never returns, so every path
                            // through this catch ends in a throw and the return below is reached
                            // only on success or when there is no Xid.
                            throwWrappedWorkCompletedException(
                                    XidToString.getXAErrorCode(((XAException) e).errorCode), "2");
                        } else {
                            if (txContext != null
                                    && txContext instanceof WorkContextLifecycleListener) {
                                ((WorkContextLifecycleListener) txContext).contextSetupFailed("3");
                            }

                            throwWrappedWorkCompletedException(
                                    XidToString.getXAErrorCode(((XAException) e).errorCode), "3");
                        }
                    } else {
                        if (txContext != null && txContext instanceof WorkContextLifecycleListener) {
                            ((WorkContextLifecycleListener) txContext).contextSetupFailed("3");
                        }

                        throwWrappedWorkCompletedException(e.getClass().getName() + ":" + e.getMessage(), "3");
                    }
                }
            }
            return xid;
        }

        /**
         * Ends the association with TMSUCCESS whether the work succeeded or threw. An XAException
         * from end is swallowed, so security teardown after it still runs.
         */
        private void unsetupTransactionContext(Xid xid) {
            if (xid != null) {
                try {
                    xaResource.end(xid, XAResource.TMSUCCESS);
                } catch (XAException e) {
                    // ignored
                }
            }
        }

        private void setupSecurityContext() {
            // Security related context setup for work.
            if (securityContext != null) {
                // Subjects built with read-only false, so the adapter's SecurityContext can add
                // principals and credentials through the handler.
                executionSubject = new Subject(false, new LinkedHashSet(), new LinkedHashSet(),
                        new LinkedHashSet());
                serviceSubject = new Subject(false, new LinkedHashSet(), new LinkedHashSet(),
                        new LinkedHashSet());
                // A new handler for each run, so login state from one work does not carry over to
                // the next.
                securityInflowCallbackHandler = new ConnectorSecurityInflowCallbackHandler();

                securityContext.setupSecurityContext(securityInflowCallbackHandler, executionSubject, serviceSubject);

                isLoggedIn = securityInflowCallbackHandler.isLoggedIn();

                Set executionPrincipals = executionSubject.getPrincipals();
                executionSubject.getPrivateCredentials(PasswordCredential.class);

                serviceSubject.getPrincipals();
                serviceSubject.getPrivateCredentials(PasswordCredential.class);

                jeus.security.container.shared.SecurityContext secContext = J2EESecurityUtil
                        .getSecurityContext();

                Principal principal;
                // The first principal in the execution subject is used. If the adapter put none
                // there, the handler's caller principal is used instead.
                if (executionPrincipals.isEmpty()) {
                    principal = securityInflowCallbackHandler.getCallerPrincipal();
                } else {
                    principal = (Principal) executionPrincipals.iterator().next();
                }

                if (logger.isLoggable(JeusMessage_JCA1._1986_LEVEL)) {
                    logger.log(JeusMessage_JCA1._1986_LEVEL, JeusMessage_JCA1._1986, getName(), principal);
                }

                // The caller principal is stored in the current security context before it is
                // pushed; unsetupSecurityContext pops it after the work.
                secContext.put("jeus.security.caller.principal", principal);
                J2EESecurityUtil.pushSecurityContext(secContext);
            }
        }

        private void unsetupSecurityContext() {
            // Logout runs only if the handler reported a login. Its exceptions are printed and not
            // rethrown, so the pop below still happens.
            if (isLoggedIn) {
                try {
                    SecurityCommonService.logout();
                } catch (ServiceException e) {
                    e.printStackTrace();
                } catch (jeus.security.base.SecurityException e) {
                    e.printStackTrace();
                }
            }

            // Pops only when setup pushed, keeping pushes and pops balanced for each run.
            if (securityContext != null)
                J2EESecurityUtil.popSecurityContext();
        }

        /**
         * Check whether a single context expected to come from execution context
         * or work object is unique
         *
         * @throws WrappedWorkException if a context is duplicated or not supported
         */
        private void prepareWorkContextAssignment() throws WrappedWorkException {
            // Each context type may appear only once: a duplicate fails the work with code "2" and
            // an unsupported type with code "1". An empty list leaves all three contexts null.
            for (WorkContext workContext : workContextList) {
                if (workContext instanceof TransactionContext) {
                    if (txContext != null) {
                        throwWrappedWorkCompletedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2009), "2");
                    }
                    txContext = (TransactionContext) workContext;
                    // TransactionContext extends ExecutionContext, so it takes the place of the
                    // caller's ExecutionContext; checkTransactionContextCollision already ensured
                    // the caller passed none.
                    executionContext = (ExecutionContext) workContext;
                } else if (workContext instanceof SecurityContext) {
                    if (securityContext != null) {
                        throwWrappedWorkCompletedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2010), "2");
                    }
                    securityContext = (SecurityContext) workContext;
                } else if (workContext instanceof HintsContext){
                    if (hintsContext != null) {
                        throwWrappedWorkCompletedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2011), "2");
                    }

                    hintsContext = (HintsContext) workContext;
                    // Checked as soon as the hints context is found, before security or
                    // transaction setup begins.
                    checkIfHintValueValidness();
                } else {
                    throwWrappedWorkCompletedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2012), "1");
                }
            }
        }

        /**
         * Only the long-running hint is checked; the name hint and any other hints pass without
         * validation.
         */
        private void checkIfHintValueValidness() {
            Map<String, Serializable> hints = hintsContext.getHints();
            Serializable longRunHint = hints.get(STANDARD_HINT_LONG_RUNNING);
            if (longRunHint != null) {
                // The long-running hint value must be a boolean value: a Boolean, or the string
                // "true" or "false". Any other value is rejected.
                if (!(longRunHint instanceof Boolean) && !"true".equalsIgnoreCase(String.valueOf(longRunHint))
                        && !"false".equalsIgnoreCase(String.valueOf(longRunHint))) {
                    // For example, Boolean.FALSE, "true" and "TRUE" pass, while "yes" or the
                    // Integer 1 fail the work here.
                    throwWrappedWorkCompletedException(JeusMessageBundles.getMessage(JeusMessage_JCA1._1853), "1");
                }
            }
        }

        /**
         * Always throws. The given code becomes the WorkCompletedException's error code, so
         * callers such as prepareWorkContextAssignment rely on it never returning.
         */
        private void throwWrappedWorkCompletedException(String msg, String errorCode) {
            WorkCompletedException e = new WorkCompletedException(msg, errorCode);
            throw new WrappedWorkException(e);
        }

        /**
         * @return the wrappedWorkListener
         */
        public WorkListenerImpl getWrappedWorkListener() {
            return wrappedWorkListener;
        }

        /**
         * @return the actualWork
         */
        public Work getActualWork() {
            // Used by makeConnectorWorkEvent, so JCA events name the user's work and not this
            // wrapper.
            return actualWork;
        }

        /**
         * Read by waitUntilStarted after a timeout or an interruption, to tell a work already
         * running from one that can still be released.
         */
        public boolean isStarted() {
            return started.get();
        }
    }
    /**
     * Wrap user work listener
     */
    private class WorkListenerImpl implements jeus.server.work.WorkListener{

        private final WorkWrapper wrappedWork;

        /**
         * The caller's listener, which may be null; each callback forwards to it only when it is
         * set.
         */
        private final WorkListener actualWorkListener;

        /**
         * Counted down on the started or rejected event, so callers waiting in doWork or startWork
         * resume in either case.
         */
        private final CountDownLatch workStarted = new CountDownLatch(1);

        /**
         * The most recent JCA event from any callback; submitters read it after the wait to find a
         * failure.
         */
        private final AtomicReference<WorkEvent> lastWorkEvent = new AtomicReference<WorkEvent>();

        /**
         * Wall-clock milliseconds set by workAccepted; zero means no accepted event has been
         * recorded.
         */
        private long workAcceptedTime;

        /**
         * Wall-clock milliseconds set by workStarted; zero means no started event has been
         * recorded.
         */
        private long workStartedTime;

        WorkListenerImpl(WorkWrapper wrappedWork, WorkListener workListener) {
            this.wrappedWork = wrappedWork;
            this.actualWorkListener = workListener;
        }

        void waitUntilStarted(final long startTimeout) throws WorkException {
            try {
                // INDEFINITE waits with no limit. A zero or negative timeout makes the timed await
                // return at once, so a work not yet started is rejected.
                if (startTimeout == WorkManager.INDEFINITE) {
                    workStarted.await();
                }else if (!workStarted.await(startTimeout, TimeUnit.MILLISECONDS) &&
                                !wrappedWork.isStarted()) {
                    wrappedWork.release();
                    //if wrappedWork wasn't started, then the work is released and exception is thrown.
                    throw new WorkRejectedException(WorkException.START_TIMED_OUT);
                }
            } catch (InterruptedException e) {
                // If interrupted after the work started, the wait ends without an exception and
                // the caller goes on.
                if (!wrappedWork.isStarted()) {
                    wrappedWork.release();
                    throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA1._2013));
                }
            }
        }

        WorkEvent getLastWorkEvent() {
            return lastWorkEvent.get();
        }

        /**
         * Returns -1 when no acceptance was recorded, or when the start time is before the
         * acceptance time; for example, acceptance at 1000 with no start yet recorded (0) gives
         * -1.
         */
        long getElapsedTimeFromAcceptedUntilStarted() {
            if (workAcceptedTime == 0) {
                return -1;
            }else {
                if (workStartedTime >= workAcceptedTime) {
                    return workStartedTime - workAcceptedTime;
                }else {
                    return -1;
                }
            }
        }
        @Override
        public void workAccepted(jeus.server.work.WorkEvent workEvent) {
            // Timestamped when the event arrives here, before the user's callback runs, so the
            // measured delay leaves out time spent in user listeners.
            workAcceptedTime = System.currentTimeMillis();
            WorkEvent event = makeConnectorWorkEvent(workEvent, WorkEvent.WORK_ACCEPTED);
            lastWorkEvent.set(event);
            if (actualWorkListener != null) {
                actualWorkListener.workAccepted(event);
            }
        }
        @Override
        public void workStarted(jeus.server.work.WorkEvent workEvent) {
            workStartedTime = System.currentTimeMillis();
            WorkEvent event = makeConnectorWorkEvent(workEvent, WorkEvent.WORK_STARTED);
            lastWorkEvent.set(event);
            if (actualWorkListener != null) {
                actualWorkListener.workStarted(event);
            }
            // Counted down after the user's callback, so the caller's workStarted has already run
            // when doWork or startWork resume.
            workStarted.countDown();
        }
        @Override
        public void workCompleted(jeus.server.work.WorkEvent workEvent) {
            WorkEvent event = makeConnectorWorkEvent(workEvent, WorkEvent.WORK_COMPLETED);
            lastWorkEvent.set(event);
            if (actualWorkListener != null) {
                actualWorkListener.workCompleted(event);
            }
        }

        @Override
        public void workRejected(jeus.server.work.WorkEvent workEvent) {
            WorkEvent event = makeConnectorWorkEvent(workEvent, WorkEvent.WORK_REJECTED);
            lastWorkEvent.set(event);
            if (actualWorkListener != null) {
                actualWorkListener.workRejected(event);
            }
            // Rejection also opens the latch, so a caller waiting without a limit does not block
            // forever; it then finds the rejection exception on the last event.
            workStarted.countDown();
        }

        /**
         * Make jca spec work event.
         */
        private WorkEvent makeConnectorWorkEvent(jeus.server.work.WorkEvent jeusEvent, int eventValue) {
            // Only the cause of the pool's exception is used. With no exception or no cause, the
            // event carries no exception.
            jeus.server.work.WorkException ourWorkEx = jeusEvent.getException();
            Throwable cause = null;

            if (ourWorkEx != null) {
                cause = ourWorkEx.getCause();
            }

            Throwable connectorException = null;
            if(cause != null) {
                // A JCA WorkException cause, such as the WorkCompletedException built in run,
                // passes through unchanged. Any other cause is wrapped by event type; for example,
                // a RuntimeException on a completed event becomes a WorkCompletedException.
                if (cause instanceof WorkException) {
                    connectorException = (WorkException) cause;
                } else {
                    switch (eventValue) {
                        case WorkEvent.WORK_REJECTED:
                            connectorException = new WorkRejectedException(cause);
                            break;
                        case WorkEvent.WORK_COMPLETED:
                            connectorException = new WorkCompletedException(cause);
                            break;
                        default:
                            connectorException = new WorkException(cause);
                    }
                }
            }
            // The event's source is this listener and its work is the user's Work.
            return new WorkEvent(this, eventValue, wrappedWork.getActualWork(), (WorkException) connectorException);
        }
    }

    /**
     * In non-strict mode every context class is reported as supported. Strict mode checks exact
     * membership, so a subclass of SecurityContext returns false.
     */
    public static boolean isWorkContextSupported(Class<? extends WorkContext> workContextClass, boolean strict) {
        if (strict) {
            return supportedWorkContexts.contains(workContextClass);
        }else {
            return true;
        }
    }
}
