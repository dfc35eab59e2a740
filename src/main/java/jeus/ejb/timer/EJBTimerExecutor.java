/*
 * Keeps in-memory registries of active EJB timers, builds their handles, stores persistent ones
 * through a database manager when persistence is supported, and schedules each expiration on a
 * shared scheduled executor. When a timer fires, EJBTimerWorker passes an InternalWork to a
 * managed thread pool, which calls the bean container's timeout callback. A timer whose targeted
 * runtime is another server is not scheduled here: its handle is serialized into a cluster message
 * and sent through group management, and the receiving server rebuilds it in
 * scheduleClusterWideTimer. init must run first, because it reads the retry settings and creates
 * the thread pool and database manager. Inside a transaction, creation and cancellation go through
 * a TimerSynchronization.
 */
package jeus.ejb.timer;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.EJBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.ejb.BeanContainer;
import jeus.ejb.BeanContext;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.timer.cluster.ClusterWideTimerMessage;
import jeus.ejb.timer.cluster.ClusterWideTimerServiceListener;
import jeus.ejb.timer.persistent.BunchOfSerializableData;
import jeus.ejb.timer.persistent.EJBTimerDatabaseManager;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;
import jeus.server.JeusEnvironment;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.server.work.Work;
import jeus.transaction.TMCommonService;
import jeus.transaction.TxHelper;
import jeus.util.ScheduleTask;
import jeus.util.ScheduledExecutor;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;
import jeus.util.message.JeusMessage_EJB4;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.properties.JeusThreadPoolProperties;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DatabaseSettingType;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.TimerServiceType;

/**
 * Instances are reached through the default engine's getTimerExecutor. The persistence flag is
 * static, so calling init on any instance changes it for every caller of
 * supportPersistentService().
 */
public class EJBTimerExecutor {

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.timer");
    private static final JeusLogger timerServiceLogger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.timer.service");

    /**
     * Read in init. This class only exposes it through getMaxRetrialCount; whether a rolled-back
     * timer is retried is decided by TimerImpl.shouldRetryTimer.
     */
    private int maxRetrialCount;

    /**
     * Milliseconds, because retryTimerWhenTxRolledBack adds it to System.currentTimeMillis() to
     * compute the retry time.
     */
    private long retrialInterval;

    /**
     * Created in init and destroyed in shutdown. It runs InternalWork, so bean callbacks execute
     * on pool threads rather than on the scheduler thread.
     */
    private ManagedThreadPool timerServiceThreadPool;

    /**
     * Shared scheduler used both for first and later expirations (scheduleTimerWorker) and for
     * retries after a rollback.
     */
    private ScheduledExecutor systemScheduler = ScheduledExecutor.getInstance();

    // Not thread safe: its value is set only in init() and is not updated afterwards.
    private static boolean supportPersistentService = true;

    /**
     * Built in init from either the server's or the cluster-wide database setting, but only
     * initialized on first use through getTimerDatabaseManager.
     */
    private EJBTimerDatabaseManager timerDatabaseManager;

    // ------------------------------------------------------------
    // Active timers are kept by id so that they can be run and cancelled.
    // Non-persistent timers get their ids from the sequence below.
    // ------------------------------------------------------------

    private final AtomicLong nonPersistentTimerIdSequence = new AtomicLong();

    /**
     * Keyed by timer id. A timer lands here or in the non-persistent map according to
     * TimerInformation.isPersistent(), even when persistence support is off. A put with an
     * existing id replaces the earlier entry.
     */
    private Map<Long, TimerImpl> activePersistentTimerMap = new ConcurrentHashMap<Long, TimerImpl>();

    /**
     * Returns null when there is no default engine.
     */
    public static EJBTimerExecutor currentTimerExecutor() {
        EJBEngine engine = EJBEngine.getDefaultEngine();
        if (engine != null) {
            return engine.getTimerExecutor();
        }
        return null;
    }

    /**
     * Counterpart of the persistent map. Ids from the in-memory sequence start at 1, because
     * incrementAndGet is called on a counter that begins at 0.
     */
    private Map<Long, TimerImpl> activeNonpersistentTimerMap = new ConcurrentHashMap<Long, TimerImpl>();

    ////////////////////////////////////////////////
    //            Cluster-wide timer
    ////////////////////////////////////////////////

    public static final String TIMER_SERVICE_GMS_COMPONENT = "EJBClusterWideTimerService";

    /**
     * True only after init has registered the cluster listener. shutdown resets it.
     */
    private boolean clusterWideServiceReady;

    public void init(TimerServiceType timerServiceType) throws EJBServerException {
        this.maxRetrialCount = timerServiceType.getMaxRetrialCount();
        this.retrialInterval = timerServiceType.getRetrialInterval();

        PoolingType poolType = timerServiceType.getThreadPool();
        // min, max and period are each unboxed with intValue/longValue, so the pool element must
        // set all three or this line throws.
        timerServiceThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("EJBTimerService", poolType.getMin().intValue(), poolType.getMax().intValue(), poolType.getPeriod().longValue(), JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE, true);

        // Overrides the default of true only when the setting is present.
        if (timerServiceType.isSetSupportPersistence()) {
            supportPersistentService = timerServiceType.getSupportPersistence();
        }

        JEUSDomainDescriptor domainDescriptor = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
        // Assertions run only when enabled on the JVM. Without them, a null descriptor surfaces
        // later as a NullPointerException.
        assert domainDescriptor != null;

        JEUSServerDescriptor jeusServerDescriptor = JEUSConfigurationRoot.getInstance().getServerDescriptor();
        assert jeusServerDescriptor != null;

        // persistent timers should reside in a database.
        DatabaseSettingType databaseSettingType = timerServiceType.getDatabaseSetting();

        // In a cluster that configures a cluster-wide timer service, its database setting replaces
        // the server's own, so members configured this way use the cluster's setting.
        if (jeusServerDescriptor.isClustered()) {
            ClusterType clusterType = domainDescriptor.getClusterTypeOf(jeusServerDescriptor.getServerName());
            if (clusterType.isSetClusterWideTimerService()) {
                databaseSettingType = clusterType.getClusterWideTimerService().getDatabaseSetting();
            }
        }
        // Construction does not initialize the manager. The first getTimerDatabaseManager call
        // does that.
        this.timerDatabaseManager = new EJBTimerDatabaseManager(databaseSettingType);

        // Registering a listener to support cluster-wide timer.
        String clusterName = domainDescriptor.getClusterNameOf(JeusEnvironment.getCurrentServerName());
        // Whether the listener is registered depends on the server's own timer-service database
        // setting being present, regardless of which setting was picked above.
        if (clusterName != null && timerServiceType.isSetDatabaseSetting()) {
            JeusGMS jeusGMS = JEUSGroupManagementService.getJeusClusterGMS();
            jeusGMS.registerListener(new ClusterWideTimerServiceListener());
            this.clusterWideServiceReady = true;
        }
    }
    
    /**
     * The maps are only cleared. Workers already handed to the system scheduler are not cancelled
     * here, and the pool is destroyed with a wait argument of 0.
     */
    public void shutdown() {
        activePersistentTimerMap.clear();
        activeNonpersistentTimerMap.clear();

        ManagedThreadPoolFactory.destroyJeusThreadPool(timerServiceThreadPool, 0L);

        if (clusterWideServiceReady) {
            // TODO deregister cluster-wide-timer listener.?
            clusterWideServiceReady = false;
        }
    }

    /**
     * Routes the timer to one of the two maps by its persistence flag. Ids are unique within each
     * map but are not compared across them.
     */
    public void addTimerInstance(TimerImpl timerImpl) {
        if (timerImpl.getTimerInfo().isPersistent()) {
            activePersistentTimerMap.put(Long.valueOf(timerImpl.getTimerId()), timerImpl);
        } else {
            activeNonpersistentTimerMap.put(Long.valueOf(timerImpl.getTimerId()), timerImpl);
        }
    }

    /**
     * Removes from the same map addTimerInstance chose, so the timer's persistence flag must not
     * change in between.
     */
    public void removeTimerInstance(TimerImpl timerImpl) {
        if (timerImpl.getTimerInfo().isPersistent()) {
            activePersistentTimerMap.remove(Long.valueOf(timerImpl.getTimerId()));
        } else {
            activeNonpersistentTimerMap.remove(Long.valueOf(timerImpl.getTimerId()));
        }
    }

    /**
     * Looks up only the persistent map; an id assigned to a non-persistent timer is not found
     * here.
     */
    public TimerImpl getPersistentTimer(long timerId) {
        // it's possible to return null
        return activePersistentTimerMap.get(Long.valueOf(timerId));
    }

    /**
     * Gets a collection of timers which are persistent. If there is no timer, this returns a zero length collection.
     */
    public Collection<TimerImpl> getPersistentTimers() {
        // The view is live: later additions and removals show through it, and iteration over
        // ConcurrentHashMap values is weakly consistent rather than a snapshot.
        return Collections.unmodifiableCollection(activePersistentTimerMap.values());
    }

    public TimerImpl getNonpersistentTimer(long timerId) {
        // it's possible to return null
        return activeNonpersistentTimerMap.get(Long.valueOf(timerId));
    }

    /**
     * Gets a collection of timers which are non-persistent. If there is no timer, this returns a zero length collection.
     */
    public Collection<TimerImpl> getNonPersistentTimers() {
        // Live, weakly consistent view, as with the persistent collection.
        return Collections.unmodifiableCollection(activeNonpersistentTimerMap.values());
    }

    public int getMaxRetrialCount() {
        return maxRetrialCount;
    }

    /**
     * Builds the handle, gives it an id, wraps it in a TimerImpl, schedules or defers the first
     * expiration, and registers the timer with the bean container.
     */
    public TimerImpl createTimer(TimerInformation timerInfo, BeanContainer beanContainer) throws EJBException {

        // first, set a timer handle object.
        TimerHandleImpl handleImpl = createTimerHandleImpl(timerInfo, beanContainer);

        // Only when the timer is persistent and support is on does the database manager store the
        // handle. Otherwise, including a persistent timer with support off, the id comes from the
        // in-memory sequence: the first such timer gets 1, the next 2.
        if (timerInfo.isPersistent() && supportPersistentService()) {
            getTimerDatabaseManager().persistTimerHandleToDatabase(handleImpl);
        } else {
            // just for generating a unique id in memory only.
            handleImpl.setId(nonPersistentTimerIdSequence.incrementAndGet());
        }

        TimerImpl timerImpl = new TimerImpl(handleImpl, timerInfo, beanContainer);

        // With no initial expiration time nothing is scheduled, but the timer is still registered
        // with the container below.
        Date firstExpiredTime = timerInfo.getInitialExpirationTime();
        if (firstExpiredTime != null) {
            // Inside a transaction no worker is scheduled here; the timer gets a synchronization
            // with status 0 (creation) instead.
            boolean isAssociatedWithTX = TMCommonService.isAssociatedWithTransaction();

            if (isAssociatedWithTX) {
                // status 0: timer creation
                registerTimerSynchronization(timerImpl, 0);
            } else {
                scheduleTimerWorker(timerImpl, firstExpiredTime);
            }
        }

        // Register the timer as active in the bean container.
        beanContainer.addTimerInstance(timerImpl);
        return timerImpl;
    }
    
    /**
     * Wraps an existing handle and registers it with the container without persisting, assigning
     * an id or scheduling. Callers such as scheduleClusterWideTimer schedule it themselves.
     */
    public TimerImpl createTimerInstanceOnly (TimerHandleImpl timerHandleImpl, TimerInformation timerInfo, BeanContainer beanContainer) throws EJBException {
        TimerImpl timerImpl = new TimerImpl(timerHandleImpl, timerInfo, beanContainer);
        beanContainer.addTimerInstance(timerImpl);
        return timerImpl;
    }

    /**
     * Registers a synchronization for the timer with the current transaction's synchronization registry. If the timer
     * already has a synchronization, only its status is reset.
     */
    public void registerTimerSynchronization(TimerImpl timerImpl, int timerStatus) throws EJBException {
        // Each timer holds at most one synchronization. A second call in the same transaction only
        // overwrites the status, so the last call wins: a cancellation (1) followed by a creation
        // (0) leaves status 0.
        TimerSynchronization timerSynch = timerImpl.getTimerSynchronization();
        if (timerSynch == null) {
            timerSynch = new TimerSynchronization(timerImpl, timerStatus);
            try {
                // A registry failure is rethrown as EJBException. Because the next line runs only
                // on success, a failed registration leaves the timer without a synchronization.
                TxHelper.getTransactionSynchronizationRegistry().registerInterposedSynchronization(timerSynch);
            } catch (Exception e) {
                throw new EJBException(e);
            }
            timerImpl.setTimerSynchronization(timerSynch);
        } else {
            // if there is already an active synchronization object, reset its
            // status
            // through the below method.
            // For example, in that case, a delete operation comes first, and
            // then an
            // add operation comes. So we need to reset the previous status
            // with the current one.
            timerSynch.setStatus(timerStatus);
        }
    }

    /**
     * Schedules a local worker when this server is the timer's targeted runtime. Otherwise it
     * forwards the timer to its owner through a cluster message.
     */
    public void scheduleTimerWorker(TimerImpl timerImpl, Date scheduleTime) {

        // A null time means nothing is scheduled or sent.
        if (scheduleTime == null) {
            return;
        }

        if (JeusEnvironment.getCurrentServerName().equals(timerImpl.getTargetedRuntime())) {
            EJBTimerWorker newWorker = new EJBTimerWorker(timerImpl);

            // initialization.
            timerImpl.setExpirationTime(scheduleTime);

            // The delay is the absolute time minus now: a time of now + 5000 ms gives a delay of
            // about 5000 ms.
            systemScheduler.schedule(newWorker, scheduleTime.getTime() - System.currentTimeMillis(),
                    TimeUnit.MILLISECONDS);
        } else {
            // A cancelled timer is neither handed over nor updated.
            if (timerImpl.isCancelled()) {
                return;
            }

            // With a failback message, the handle's next expiration is updated in memory and in
            // the database, the message is sent, and then this local instance is cancelled
            // internally and the message cleared, so only the receiving server keeps the timer.
            ClusterWideTimerMessage message = timerImpl.getFailbackMessage();
            if (message != null) {
                timerImpl.getTimerHandleImpl().setNextExpirationTime(scheduleTime.getTime());
                EJBTimerDatabaseManager dbManager = EJBTimerExecutor.currentTimerExecutor()
                        .getTimerDatabaseManager();
                try {
                    dbManager.updateTimerHandleOnDatabase(timerImpl.getTimerHandleImpl(), scheduleTime);
                } catch (EJBException e) {
                    // A database update failure is only logged; the message is still sent and the
                    // local timer is still cancelled.
                    logger.log(JeusMessage_EJB4._3019_LEVEL, JeusMessage_EJB4._3019, Long.valueOf(timerImpl.getTimerId()),
                            e);
                }
                sendClusterWideTimerMessage(message);

                // remove the currently used timer after it has been handed over.
                timerImpl.cancelInternally(); // reason: not to receive an
                                              // expiration event any longer.
                // thus remove the failback message previously specified.
                timerImpl.setFailbackMessage(null);
            } else {
                // Without a failback message, a new message carries the handle and the absolute
                // expiration time in milliseconds.
                message = new ClusterWideTimerMessage(timerImpl.getTimerHandleImpl(), scheduleTime.getTime());
                sendClusterWideTimerMessage(message);
            }
        }
    }

    /**
     * Sends only when this server is clustered; otherwise the message is silently dropped. The
     * target member is the server name stored in the handle.
     */
    private void sendClusterWideTimerMessage(ClusterWideTimerMessage message) {
        JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getServerDescriptor();
        if (serverDes.isClustered()) {
            TimerHandleImpl handleImpl = message.getTimerHandleImpl();

            String targetMember = handleImpl.getServerName();
            try {
                JeusGMS jeusGMS = JEUSGroupManagementService.getJeusClusterGMS();
                byte[] timerData = new Serializer().serialize(message);
                try {
                    // On a group-management failure the same serialized bytes are sent once more.
                    // A second failure, like a serialization failure, falls to the outer catch and
                    // is logged, not rethrown.
                    jeusGMS.sendMessage(TIMER_SERVICE_GMS_COMPONENT, targetMember, timerData);
                } catch (JEUSGMSException e) {
                    // retry
                    jeusGMS.sendMessage(TIMER_SERVICE_GMS_COMPONENT, targetMember, timerData);
                }
                timerServiceLogger.log(JeusMessage_EJB4._3015_LEVEL, JeusMessage_EJB4._3015,
                        new Object[] { handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getId(),
                                targetMember });
            } catch (Exception e) {
                timerServiceLogger.log(JeusMessage_EJB4._3016_LEVEL, JeusMessage_EJB4._3016,
                        new Object[] { handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getId(),
                                targetMember }, e);
            }
        }
    }

    /**
     * Receiving side of sendClusterWideTimerMessage. It rebuilds a TimerImpl from the handle in
     * the message and schedules it at the message's expiration time.
     */
    public void scheduleClusterWideTimer(ClusterWideTimerMessage timerMsg, String sender) {
        TimerHandleImpl timerHandleImpl = timerMsg.getTimerHandleImpl();
        // suppose what it received is already a timer handle persisted on
        // database.

        // set the states before creating a real timer object.
        timerHandleImpl.setPersisted(true);
        // Both flags are set before the TimerImpl is built, so the rebuilt timer is treated as
        // persistent and as already stored.
        timerHandleImpl.setPersistent(true);

        // Only the server named in the handle accepts it. Any other server logs the message and
        // drops it.
        if (JeusEnvironment.getCurrentServerName().equals(timerHandleImpl.getServerName())) {
            if (timerServiceLogger.isLoggable(JeusMessage_EJB4._3013_LEVEL)) {
                timerServiceLogger.log(JeusMessage_EJB4._3013_LEVEL, JeusMessage_EJB4._3013, new Object[] {
                        timerHandleImpl.getModuleId(), timerHandleImpl.getBeanName(), timerHandleImpl.getId(), sender });
            }
            // find a bean container associated with the timer handle.
            BeanContainer beanContainer = EJBEngine.getContainer(timerHandleImpl.getModuleId(),
                    timerHandleImpl.getBeanName());
            // A null TimerInformation means the container could not match the handle, and no timer
            // is created.
            TimerInformation timerInfo = beanContainer.getTimerInformationFrom(timerHandleImpl);
            if (timerInfo != null) {
                // create a real timer instance.
                TimerImpl timer = createTimerInstanceOnly (timerHandleImpl, timerInfo, beanContainer);
                
                // Schedule the timer with the given expiration time.
                scheduleTimerWorker(timer, new Date(timerMsg.getExpirationTime()));

            }
        } else {
            timerServiceLogger.log(JeusMessage_EJB4._3014_LEVEL, JeusMessage_EJB4._3014, new Object[] {
                    timerHandleImpl.getModuleId(), timerHandleImpl.getBeanName(), timerHandleImpl.getId(),
                    timerHandleImpl.getServerName() });
        }
    }

    /**
     * Inside an active transaction, cancellation is recorded on the synchronization with status 1.
     * Outside one, a persistent timer only causes a log entry.
     */
    public void removeTimerByCancellation(TimerImpl timerImpl) {
        if (logger.isLoggable(JeusMessage_EJB4._3051_LEVEL)) {
            logger.log(JeusMessage_EJB4._3051_LEVEL, JeusMessage_EJB4._3051, timerImpl.getModuleId(),
                    timerImpl.getBeanName(), timerImpl.getFullMethodName());
        }

        boolean isTransactionActive = TxHelper.isTransactionActive();
        if (isTransactionActive) {
            // status 1: timer cancellation
            registerTimerSynchronization(timerImpl, 1);
        } else {
            if (timerImpl.getTimerInfo().isPersistent()) {
                logger.log(JeusMessage_EJB4._3057_LEVEL, JeusMessage_EJB4._3057);
            }
        }

        // The database row is removed immediately, whether or not a transaction is active. This
        // method does not touch the active timer maps or the container.
        if (timerImpl.getTimerHandleImpl().isPersistedToDatabase()) {
            getTimerDatabaseManager().removeTimerHandleFromDatabase(timerImpl.getTimerHandleImpl());
        }
    }

    /**
     * Creates a timer handle for the given timer information and bean container.
     */
    public TimerHandleImpl createTimerHandleImpl(TimerInformation timerInfo, BeanContainer beanContainer) throws EJBException {

        // Copies the timer's identity (domain, cluster, server, application, module, bean,
        // method), its persistence flag, serialized data and timing into a new handle. No id is
        // assigned here.
        TimerHandleImpl handleImpl = new TimerHandleImpl();  

        ModuleInfo moduleInfo = beanContainer.getBeanInfo().getModuleInfo();

        // Do not move to another domain.
        handleImpl.setDomainName(JeusEnvironment.currentDomain().getName());
        
        // Do not allow the timer to move to another cluster.
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSDomainDescriptor domainDescriptor = configurationRoot.getDomainDescriptor();
        
        // The server comes from the module's current targeted runtime. init treats a null cluster
        // name from getClusterNameOf as not clustered, so the cluster name stored here may be
        // null.
        String serverName = moduleInfo.getCurrentTargetedRuntime();
        handleImpl.setClusterName(domainDescriptor.getClusterNameOf(serverName));

        // Do not allow the timer to move to another server or cluster.
        handleImpl.setServerName(serverName);

        // Do not allow the timer to move to another application.
        handleImpl.setApplicationName(beanContainer.getModuleDeployer().getApplicationName());

        // Do not allow the timer to move to another module.
        handleImpl.setModuleId (beanContainer.getModuleId());

        // Do not allow the timer to move to another bean type.
        handleImpl.setBeanName (beanContainer.getBeanName());

        // Do not allow the timer to move to another method.
        handleImpl.setFullMethodName(timerInfo.getCallbackMethodName());

        handleImpl.setPersistent(timerInfo.isPersistent());

        byte[] userInfo = null;
        try {
            // If user info cannot be serialized, the failure is logged and userInfo stays null,
            // and creation continues.
            userInfo = new Serializer().serialize(timerInfo.getUserInfo());
        } catch (IOException e) {
            logger.log(JeusMessage_EJB4._3009_LEVEL, JeusMessage_EJB4._3009, beanContainer.getModuleId(),
                    beanContainer.getBeanName(), e);
        }

        byte[] entityPrimaryKey = null;

        // Only entity beans carry a primary key. It comes from the current EJB context, and a
        // missing context, a missing key or a serialization failure aborts creation with
        // EJBException. For other beans the key stays null.
        if (beanContainer.getBeanInfo().isEntityBean()) {
            BeanContext context = (BeanContext) EJBServerUtils.getCurrentEJBContext();
            if (context == null) {
                throw new EJBException("The EJB context is null.");
            }

            Object primaryKeyObj = ((EntityContextImpl) context).getPrimaryKey();
            if (primaryKeyObj == null) {
                throw new EJBException("The primary key is null.");
            }

            try {
                entityPrimaryKey = new Serializer().serialize(primaryKeyObj);
            } catch (IOException e) {
                throw new EJBException("Serializing the primary key failed.", e);
            }
        }
        handleImpl.setSerializableData(new BunchOfSerializableData(userInfo, entityPrimaryKey));

        Date initialExpirationTime = timerInfo.getInitialExpirationTime();
        // The handle's next expiration is set only when there is an initial time. Otherwise it
        // keeps whatever default TimerHandleImpl has.
        if (initialExpirationTime != null) {
            handleImpl.setNextExpirationTime(initialExpirationTime.getTime());
        }

        ExpirationTimeCalculator interpretor = timerInfo.getInterpretor();
        // The interpreter must be one of the two handled types: any other ExpirationTimeCalculator
        // fails the cast in the else branch.
        if (interpretor instanceof IntervalDurationInterpretor) {
            handleImpl.setIntervalDuration(((IntervalDurationInterpretor) interpretor).getIntervalDuration());
        } else {
            // useful for ScheduleExpressionInterpretor.
            handleImpl
                    .setScheduleExpression(((ScheduleExpressionInterpretor) interpretor).getScheduleExpressionAsString());
        }
        
        return handleImpl;
    }

    /**
     * Advances the stored next expiration to the one after the current expiration.
     */
    public void updateTimerHandleImpl(TimerImpl timerImpl) throws EJBException {
        TimerHandleImpl handleImpl = timerImpl.getTimerHandleImpl();
        Date nextTime = timerImpl.getNextExpirationTimeAfterCurrent();
        // Store the next expiration time after the current one.
        if (timerImpl.getTimerInfo().isPersistent() && supportPersistentService()) {
            // For a persistent timer with support on, the database is updated and any EJBException
            // is logged rather than propagated, so the caller does not see the failure.
            try {
                getTimerDatabaseManager().updateTimerHandleOnDatabase(handleImpl, nextTime);
            } catch (EJBException e) {
                logger.log(JeusMessage_EJB7._4845_LEVEL, JeusMessage_EJB7._4845, timerImpl.getModuleId(),
                        timerImpl.getBeanName(), timerImpl.getFullMethodName(), e);
            }
        } else {
            // Otherwise the next time is kept only in the in-memory handle.
            handleImpl.setNextExpirationTime(nextTime.getTime());
        }
    }

    /**
     * Reschedules a timer after its transaction rolled back, if TimerImpl allows a retry.
     * Otherwise it cancels the timer internally.
     */
    public void retryTimerWhenTxRolledBack(TimerImpl timerImpl) {
        if (timerImpl.shouldRetryTimer()) {
            if (logger.isLoggable(JeusMessage_EJB4._3055_LEVEL)) {
                logger.log(JeusMessage_EJB4._3055_LEVEL, JeusMessage_EJB4._3055, new Object[] { timerImpl.getModuleId(),
                        timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
            }

            long interval = this.retrialInterval;
            // Adds 0 to 4 ms of jitter. For example, a retrialInterval of 5000 and a draw of 3
            // give an expiration of now + 5003 ms.
            int randomizedInterval = new Random().nextInt(5);

            // in millisecond
            Date expirationTime = new Date(System.currentTimeMillis() + interval + randomizedInterval);

            // The cancellation check comes after the time is computed. A cancelled timer is logged
            // and neither updated nor rescheduled.
            if (timerImpl.isCancelled()) {
                logger.log(JeusMessage_EJB7._4857_LEVEL, JeusMessage_EJB7._4857);
                if (logger.isLoggable(JeusMessage_EJB7._4856_LEVEL)) {
                    logger.log(JeusMessage_EJB7._4856_LEVEL, JeusMessage_EJB7._4856, new Object[] {
                            timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
                }
                return;
            }

            timerImpl.setExpirationTime(expirationTime);

            EJBTimerWorker retryTask = new EJBTimerWorker(timerImpl);

            // The delay is recomputed from the absolute time, so it is slightly shorter than
            // interval + jitter by the time elapsed since it was computed.
            systemScheduler.schedule(retryTask, expirationTime.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } else {
            if (logger.isLoggable(JeusMessage_EJB10._6552_LEVEL)) {
                logger.log(JeusMessage_EJB10._6552_LEVEL, JeusMessage_EJB10._6552, new Object[] {
                        timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
            }
            // the timer is not retried, so cancel it internally.
            timerImpl.cancelInternally();
        }
    }

    public EJBTimerDatabaseManager getTimerDatabaseManager() {
        // The database manager is initialized lazily, on the first call that finds it
        // uninitialized. Every later call returns it unchanged.
        if (!timerDatabaseManager.isInitialized())
            timerDatabaseManager.initialize();
        return timerDatabaseManager;
    }

    // Supports easy readability.
    public static boolean supportPersistentService() {
        return supportPersistentService;
    }

    /**
     * Scheduled task that only dispatches. The bean callback runs in InternalWork on the timer
     * thread pool, not on the scheduler thread.
     */
    class EJBTimerWorker extends ScheduleTask {
        private final TimerImpl timerImpl;
        
        EJBTimerWorker(TimerImpl timerImpl) {
            this.timerImpl = timerImpl;
        }

        public void run() {
            // A timer cancelled before it fires is logged, and its scheduled task is cancelled
            // through the inherited cancel().
            if (timerImpl.isCancelled()) {
                if (logger.isLoggable(JeusMessage_EJB7._4856_LEVEL)) {
                    logger.log(JeusMessage_EJB7._4856_LEVEL, JeusMessage_EJB7._4856, new Object[] {
                            timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
                }
                cancel();
                return;
            }
            try {
                // Hands the callback to the pool. If the pool rejects it, the exception still
                // passes through the finally block.
                InternalWork iWork = new InternalWork(timerImpl);
                timerServiceThreadPool.schedule(iWork);
            } finally {
                // Checked again after dispatch, so a cancellation that happened meanwhile, or a
                // scheduling failure on a cancelled timer, still cancels this task.
                if (timerImpl.isCancelled()) {
                    if (logger.isLoggable(JeusMessage_EJB7._4856_LEVEL)) {
                        logger.log(JeusMessage_EJB7._4856_LEVEL, JeusMessage_EJB7._4856, new Object[] {
                                timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(),
                                timerImpl });
                    }
                    cancel();
                }
            }
        }
    }

    /**
     * Pool work for one expiration. It captures the bean container when built, so a later change
     * of container on the timer is not seen.
     */
    private class InternalWork implements Work {
        private final TimerImpl timerImpl;
        private final BeanContainer beanContainer;

        InternalWork(TimerImpl timerImpl) {
            this.timerImpl = timerImpl;
            this.beanContainer = timerImpl.getBeanContainer();
        }

        @Override
        public void run() {
            // Last cancellation check, made on the pool thread right before the callback. A timer
            // cancelled after dispatch is skipped here.
            if (timerImpl.isCancelled()) {
                if (logger.isLoggable(JeusMessage_EJB7._4856_LEVEL)) {
                    logger.log(JeusMessage_EJB7._4856_LEVEL, JeusMessage_EJB7._4856, new Object[] {
                            timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
                }
                return;
            }
            if (logger.isLoggable(JeusMessage_EJB7._4859_LEVEL)) {
                logger.log(JeusMessage_EJB7._4859_LEVEL, JeusMessage_EJB7._4859, new Object[] {
                        timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
            } 
            // The container invokes the bean's timeout method. Transactions, retries and
            // rescheduling are not handled in this class at this point.
            beanContainer.invokeTimeoutCallbackMethod(timerImpl);
        }

        /**
         * Fixed name reported to the thread pool for every timer work item.
         */
        public String getName() {
            return "EJBTimerWork";
        }

        /**
         * Nothing to release: the work holds only references to the timer and its container.
         */
        public void release() {
        }
    }
}
