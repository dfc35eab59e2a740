/*
 * Serves as the core of bean containers: the constructor fills a template of execution-context
 * entries and a naming environment rooted at the application, module and bean names; start binds
 * that environment and postStart starts the bean's timers. Each call goes through invoke, which
 * runs the system interceptor chain a subclass registered for its invocation type and counts it in
 * requestCount0 while it runs. stop waits on that count for up to a grace time, cancels the timers
 * and unbinds the environment; destroy then undeploys once. pushExecutionContext and
 * popExecutionContext must be paired, since the pop restores the class loader the push saved.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.TimedObject;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TransactionAttributeType;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import jeus.container.ContainerExecutionContext;
import jeus.container.namingenv.NamingEnvManager;
import jeus.ejb.BeanContainer;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.EJBStatus;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.TimerContainer;
import jeus.ejb.container.TimerState;
import jeus.ejb.container.TransactionAssociationManager;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.interceptor.CallbackException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.InvocationContextImpl;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.interceptor.UserInterceptorManager;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.IntervalDurationInterpretor;
import jeus.ejb.timer.ScheduleExpressionInterpretor;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerInformation;
import jeus.ejb.timer.persistent.BunchOfSerializableData;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.ejb.util.MethodUtils;
import jeus.jndi.JNSConstants;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.security.base.Subject;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TxHelper;
import jeus.util.ExecutionContext;
import jeus.util.LeftTime;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;

/**
 * The base of the containers of the EJB 3 engine: the bean's metadata and environment, the
 * creation of bean instances (injection, interceptors, life-cycle callbacks), the system
 * interceptor chains the calls run through, the execution context of the calls, the timers of the
 * bean and the life cycle of the container (start, suspend, resume, stop, destroy).
 */
public abstract class BaseBeanContainer extends AbstractContainer implements BeanContainer {
	protected BeanInfo beanInfo;
	protected Class beanClass;
	protected String securityDomain;
	protected EJBEngine engine;
	public final TransactionManager txManager;
	protected boolean isBeanManagedTx;
	/**
	 * The transaction attribute timeouts run with; the constructor keeps REQUIRED unless the
	 * timeout method is declared REQUIRES_NEW or NOT_SUPPORTED, so any other declared attribute is
	 * ignored.
	 */
	protected TransactionAttributeType ejbTimeoutTxType = TransactionAttributeType.REQUIRED;

	/**
	 * One system interceptor chain per kind of call, filled by a subclass's initInterceptors and
	 * read by invoke; undeploy clears it, after which every invoke fails with
	 * IllegalStateException.
	 */
	protected final Map<InvocationType, Interceptor[]> interceptorTable = new ConcurrentHashMap<InvocationType, Interceptor[]>();
	protected UserInterceptorManager userInterceptorManager;
	protected final NamingEnvManager namingEnvManager;
	/**
	 * Built once by getInterceptorEnvManagers with one slot per user interceptor; a slot is null
	 * where that interceptor has no naming environment of its own.
	 */
	private NamingEnvManager[] interceptorEnvManagers;
	/**
	 * Template of the entries each call runs with; pushExecutionContext copies it, so the per-call
	 * context and saved class loader never land in this shared map.
	 */
	protected final Map<String, Object> executionContextMap = new HashMap<String, Object>();
	protected final TransactionAssociationManager associatedTransactionManager = new TransactionAssociationManager();

	/**
	 * Starts SUSPENDED and start leaves it so; only resume sets RUNNING, and only destroy sets
	 * UNDEPLOYED.
	 */
	protected volatile EJBStatus status = EJBStatus.SUSPENDED;
	protected volatile boolean started;
	protected volatile boolean undeployed;
	/**
	 * Calls in progress: raised by invoke and increaseRequestCount, lowered when they finish; its
	 * monitor is what waitUntilEjbRequestDone waits on and the decrements notify.
	 */
	protected final AtomicInteger requestCount0 = new AtomicInteger();
	protected final Object statSync = new Object();
	/**
	 * Total calls since creation, updated only inside synchronized (statSync).
	 */
	protected long numRequest;

	protected EJB realMBean;
	public final CountStatisticHolder createCount = new CountStatisticHolder("CreateCount", "count", "the number of bean instances created");
	public final CountStatisticHolder removeCount = new CountStatisticHolder("RemoveCount", "count", "the number of bean instances removed");
	public final CountStatisticHolder requestCount = new CountStatisticHolder("RequestCount", "count", "the number of requests");
	public final RangeStatisticHolder totalEJBBeanCount = new RangeStatisticHolder("TotalEJBBeanCount", "count", "the number of bean instances");
	public final RangeStatisticHolder activeEJBBeanCount = new RangeStatisticHolder("ActiveEJBBeanCount", "count", "the number of bean instances in use");
	public final CountStatisticHolder commitCount = new CountStatisticHolder("CommitCount", "count", "the number of committed transactions");
	public final CountStatisticHolder rollbackCount = new CountStatisticHolder("RollbackCount", "count", "the number of rolled back transactions");

	/**
	 * Concurrent sets, so timers can be added or removed by the timer service while stopService
	 * copies and cancels them.
	 */
	private final Set<TimerImpl> persistentTimers = Collections.newSetFromMap(new ConcurrentHashMap<TimerImpl, Boolean>());
	private final Set<TimerImpl> nonPersistentTimers = Collections.newSetFromMap(new ConcurrentHashMap<TimerImpl, Boolean>());
	private Subject runAsSubject;
	private volatile jeus.cdi.weld.JeusWeldContainer cdiContainer;

	protected BaseBeanContainer(BeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		this(beanInfo, (ClassLoader) loader, securityDomain);
	}

	protected BaseBeanContainer(BeanInfo beanInfo, ClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		this.beanInfo = beanInfo;
		this.beanClass = beanInfo.getBeanClass();
		// Without an explicit loader the one that loaded the bean class is used for the calls'
		// context class loader and for deserializing timer data.
		this.classLoader = loader != null ? loader : beanClass.getClassLoader();
		this.securityDomain = securityDomain;
		this.moduleId = beanInfo.getModuleId();
		this.beanName = beanInfo.getBeanName();
		this.ejbId = beanInfo.getEJBId();
		this.moduleDeployer = beanInfo.getModuleInfo() == null ? null : beanInfo.getModuleInfo().getEjbModuleDeployer();
		this.engine = EJBEngine.getDefaultEngine();
		this.txManager = TxHelper.getTransactionManager();
		this.isBeanManagedTx = beanInfo.isBeanManagedTx();
		Method timeout = getTimeoutMethod();
		if (timeout != null) {
			TransactionAttributeType attr = beanInfo.getTxAttrTable().get(timeout, null);
			if (attr == TransactionAttributeType.REQUIRES_NEW || attr == TransactionAttributeType.NOT_SUPPORTED)
				ejbTimeoutTxType = attr;
		}

		// Application and module names fall back to the module id when there is no deployer or it
		// reports null, so the JNDI names and the environment root below always have all three
		// parts.
		String app = moduleDeployer == null ? moduleId : moduleDeployer.getApplicationName();
		String module = moduleDeployer == null ? moduleId : moduleDeployer.getModuleName();
		if (app == null)
			app = moduleId;
		if (module == null)
			module = moduleId;
		executionContextMap.put("jeus.ejb.container", this);
		executionContextMap.put("jeus.jndi.app.name", app);
		executionContextMap.put("jeus.jndi.module.name", module);
		executionContextMap.put("jeus.jndi.component.name", beanName);
		if (moduleDeployer != null) {
			executionContextMap.put(ContainerExecutionContext.EXECUTION_MODULE, moduleDeployer);
			executionContextMap.put("jeus.jndi.app.index", Integer.valueOf(moduleDeployer.getApplicationIndex()));
		}
		// The environment root joins the resource prefix with the three names, so application
		// shop, module orders and bean Cart give JNSConstants.RESOURCE + "/shop/orders/Cart".
		namingEnvManager = new NamingEnvManager(beanInfo.getBeanNamingEnvironment(),
				JNSConstants.RESOURCE + "/" + app + "/" + module + "/" + beanName);
	}

	// identity

	public BeanInfo getBeanInfo() {
		return beanInfo;
	}

	public Class getBeanClass() {
		return beanClass;
	}

	public String getModuleName() {
		return moduleId;
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public String getSecurityPolicyID() {
		return beanInfo.getSecurityPolicyID();
	}

	/**
	 * True when the descriptor turns access control on, or the security annotations give a class
	 * permission or at least one method permission.
	 */
	public boolean isAccessControlled() {
		return beanInfo.isUseAccessControl() || beanInfo.getSecurityAnnotationInfo() != null
				&& (!beanInfo.getSecurityAnnotationInfo().getMethodPermissions().isEmpty()
						|| beanInfo.getSecurityAnnotationInfo().getClassPermission() != null);
	}

	public boolean isBeanManagedTx() {
		return isBeanManagedTx;
	}

	public TransactionAssociationManager getAssociatedTransactionManager() {
		return associatedTransactionManager;
	}

	public NamingEnvManager getNamingEnvManager() {
		return namingEnvManager;
	}

	/** The CDI container of the module, which fills the @Inject points of the bean instances. */
	public void setCDIContainer(jeus.cdi.weld.JeusWeldContainer container) {
		this.cdiContainer = container;
	}

	public Subject getRunAsSubject() {
		return runAsSubject;
	}

	public void setRunAsSubject(Subject subject) {
		this.runAsSubject = subject;
	}

	public EJBHome getEJBHome() {
		return null;
	}

	public EJBLocalHome getEJBLocalHome() {
		return null;
	}

	public boolean isWebserviceConsumer() {
		return false;
	}

	public DurableTimerServiceType getDurableTimerSetting() {
		return null;
	}

	// execution context

	/** The entries the calls of this container run with (module, component, container). */
	public Map<String, Object> getExecutionContext() {
		return executionContextMap;
	}

	/** Pushes the container's entries and the instance's context, and the module's class loader. */
	public void pushExecutionContext(EJBContextImpl context) {
		// A fresh copy per push, so nested pushes on one thread each carry their own context and
		// saved loader.
		Map<String, Object> map = new HashMap<String, Object>(executionContextMap);
		if (context != null)
			map.put(EJBServerUtils.EJB_CONTEXT, context);
		Thread t = Thread.currentThread();
		// The current loader is kept in the pushed map itself, so the matching pop finds it
		// without any other per-thread state.
		map.put("jeus.ejb.savedClassLoader", t.getContextClassLoader());
		ExecutionContext.push(map);
		t.setContextClassLoader(classLoader);
	}

	public void popExecutionContext() {
		Map map = ExecutionContext.pop();
		// Only maps pushed by pushExecutionContext carry the saved loader; popping another map
		// leaves the thread's loader as it is.
		if (map != null && map.containsKey("jeus.ejb.savedClassLoader"))
			Thread.currentThread().setContextClassLoader((ClassLoader) map.get("jeus.ejb.savedClassLoader"));
	}

	// instances

	/** Makes the bean instance of a context: the bean and its interceptors, with their injections. */
	protected void newBeanInstance(EJBContextImpl context) throws Exception {
		// Pushed so that injection lookups resolve in this bean's environment under the module's
		// loader; popped in finally even when creation or injection throws.
		pushExecutionContext(context);
		try {
			context.setStatus(jeus.ejb.BeanState.DEP_INJECTION);
			// Class.newInstance needs an accessible no-argument constructor; its exceptions reach
			// the caller unwrapped.
			Object bean = beanClass.newInstance();
			context.setBean(bean);
			Object[] interceptors = userInterceptorManager == null ? null : userInterceptorManager.createInterceptorInstances();
			context.setInterceptorInstances(interceptors);
			// The bean's own environment injects the bean, then the CDI container, if one was set,
			// fills its @Inject points.
			namingEnvManager.resolveInjections(beanClass, bean);
			if (cdiContainer != null)
				cdiContainer.inject(bean);
			if (interceptors != null) {
				NamingEnvManager[] managers = getInterceptorEnvManagers();
				// Manager i is used for interceptor i, so the instances must come in the order of
				// getInterceptorInfos; an interceptor without its own environment is injected from
				// the bean's.
				for (int i = 0; i < interceptors.length; i++) {
					NamingEnvManager m = managers[i] != null ? managers[i] : namingEnvManager;
					m.resolveInjections(interceptors[i].getClass(), interceptors[i]);
				}
			}
		} finally {
			popExecutionContext();
		}
	}

	/**
	 * Built on the first call and cached; startService creates userInterceptorManager before its
	 * first call, because a null manager would cache an empty array for good.
	 */
	private synchronized NamingEnvManager[] getInterceptorEnvManagers() {
		if (interceptorEnvManagers == null) {
			InterceptorInfo[] infos = userInterceptorManager == null ? null : userInterceptorManager.getInterceptorInfos();
			interceptorEnvManagers = new NamingEnvManager[infos == null ? 0 : infos.length];
			for (int i = 0; i < interceptorEnvManagers.length; i++) {
				if (infos[i].getNamingEnvironment() != null)
					interceptorEnvManagers[i] = new NamingEnvManager(infos[i].getNamingEnvironment(), namingEnvManager.getEnvRoot());
			}
		}
		return interceptorEnvManagers;
	}

	public void invokeCallback(CallbackType type, EJBContextImpl context) throws CallbackException {
		if (userInterceptorManager != null)
			userInterceptorManager.invokeCallback(type, context);
	}

	// calls

	/** Builds the system interceptor chains of the container's kinds of calls. */
	protected abstract void initInterceptors() throws ContainerException;

	public Object invoke(InvocationRequest request) throws Exception {
		// The chain is chosen by the request's invocation type; a type the subclass registered no
		// chain for, or any type after undeploy, is refused.
		Interceptor[] chain = interceptorTable.get(request.getType());
		if (chain == null)
			throw new IllegalStateException("The bean " + ejbId + " serves no " + request.getType() + " calls.");
		request.setInterceptors(chain);
		synchronized (statSync) {
			numRequest++;
		}
		requestCount.increase();
		// Counted before the chain runs and uncounted in finally, so a call that throws still
		// releases a waiting stop.
		requestCount0.incrementAndGet();
		try {
			return request.invokeNext();
		} finally {
			// Only the call that brings the count to zero wakes the waiters; the notify needs the
			// monitor of the same object they wait on.
			if (requestCount0.decrementAndGet() == 0) {
				synchronized (requestCount0) {
					requestCount0.notifyAll();
				}
			}
		}
	}

	/**
	 * Calls a bean method of an instance through the bean's user interceptors, in the container's
	 * execution context (deliveries of resource adapters to message-driven beans).
	 */
	public Object invokeWithUserInterceptors(EJBContextImpl context, Method method, Object[] args) throws Exception {
		pushExecutionContext(context);
		try {
			if (userInterceptorManager != null)
				return userInterceptorManager.invoke(context, method, args);
			// Without user interceptors the method is called reflectively and an
			// InvocationTargetException is unwrapped, so the caller sees the bean's own exception
			// or error.
			try {
				return method.invoke(context.getBean(), args);
			} catch (java.lang.reflect.InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (t instanceof Exception)
					throw (Exception) t;
				throw (Error) t;
			}
		} finally {
			popExecutionContext();
		}
	}

	/**
	 * For calls counted outside invoke; each increase must be matched by a decreaseRequestCount or
	 * stop waits its whole grace time.
	 */
	public void increaseRequestCount() {
		requestCount0.incrementAndGet();
	}

	public void decreaseRequestCount() {
		// Notifies at zero or below, so waiters are woken even when decreases outnumber increases.
		if (requestCount0.decrementAndGet() <= 0) {
			synchronized (requestCount0) {
				requestCount0.notifyAll();
			}
		}
	}

	/** A transaction the container took part in completed. */
	public void afterCompletion(EJBContextImpl context, Transaction tx, boolean committed) {
		afterEJBTransaction(committed);
	}

	protected void afterEJBTransaction(boolean committed) {
		if (committed)
			commitCount.increase();
		else
			rollbackCount.increase();
	}

	public void leaveUserLog(Throwable ex) {
		if (ex != null)
			logger.log(java.util.logging.Level.WARNING, "the bean " + ejbId + " failed", ex);
	}

	// life cycle

	public synchronized void start() throws ContainerException {
		// Synchronized and guarded by started, so a second start does nothing.
		if (started)
			return;
		startService();
		started = true;
		// Starting leaves the container SUSPENDED; resume must follow before isRunning reports
		// true.
		status = EJBStatus.SUSPENDED;
	}

	public void postStart() throws ContainerException {
		postStartService();
	}

	/** Makes the interceptors and binds the environment of the bean. */
	protected void startService() throws ContainerException {
		// Created before the environments are bound because getInterceptorEnvManagers reads it to
		// size its cache.
		userInterceptorManager = new UserInterceptorManager(this);
		// Pushed with no instance context so the bindings happen under this module's names and
		// class loader.
		pushExecutionContext(null);
		try {
			namingEnvManager.bindEntries();
			for (NamingEnvManager m : getInterceptorEnvManagers()) {
				if (m != null)
					m.bindEntries();
			}
		} catch (Exception e) {
			throw new ContainerException("the environment of " + ejbId + " is not bound", e);
		} finally {
			popExecutionContext();
		}
	}

	/** Starts the timers of the bean once every container of the module runs. */
	protected void postStartService() throws ContainerException {
		try {
			// Timers start only after start has bound the environment; a RuntimeException from
			// either kind is wrapped as a ContainerException.
			startNonpersistentTimers();
			startPersistentTimers();
		} catch (RuntimeException e) {
			throw new ContainerException("Failed to start the timers of " + ejbId, e);
		}
	}

	public void suspend() {
		// Once undeployed the status stays UNDEPLOYED.
		if (!undeployed)
			status = EJBStatus.SUSPENDED;
	}

	public void resume() {
		// Does nothing before start or after undeploy.
		if (started && !undeployed)
			status = EJBStatus.RUNNING;
	}

	public EJBStatus getStatus() {
		return status;
	}

	public boolean isRunning() {
		return status == EJBStatus.RUNNING;
	}

	public boolean isSuspended() {
		return status == EJBStatus.SUSPENDED && !undeployed;
	}

	public boolean isUndeployed() {
		return undeployed;
	}

	public void stop() throws ContainerException {
		stop(0);
	}

	public synchronized void stop(long gracefulTimeMillis) throws ContainerException {
		if (!started)
			return;
		// Marked SUSPENDED before waiting for calls in progress; started is cleared only after
		// stopService returns.
		status = EJBStatus.SUSPENDED;
		stopService(gracefulTimeMillis);
		started = false;
	}

	/** Waits for the calls in progress, stops the non-persistent timers and unbinds the environment. */
	protected void stopService(long gracefulTimeMillis) {
		// Waits at most the grace time; calls still running when it ends are not waited for
		// further.
		waitUntilEjbRequestDone(gracefulTimeMillis);
		// Iterates over a copy so timers can be removed from the set during the loop; both kinds
		// are cancelled.
		for (TimerImpl t : new ArrayList<TimerImpl>(nonPersistentTimers)) {
			t.cancelInternally();
			nonPersistentTimers.remove(t);
		}
		for (TimerImpl t : new ArrayList<TimerImpl>(persistentTimers)) {
			t.cancelInternally();
			persistentTimers.remove(t);
		}
		namingEnvManager.unbindEntries();
		// Null when the interceptor environments were never built, as when start did not run.
		if (interceptorEnvManagers != null) {
			for (NamingEnvManager m : interceptorEnvManagers) {
				if (m != null)
					m.unbindEntries();
			}
		}
	}

	public synchronized void destroy(long gracefulTimeMillis) throws ContainerException {
		// Stops first so the timers are cancelled and the environment unbound before undeploy.
		if (started)
			stop(gracefulTimeMillis);
		// The undeployed flag makes undeploy and the MBean destruction happen once, even if
		// destroy is called again.
		if (!undeployed) {
			undeploy();
			undeployed = true;
			status = EJBStatus.UNDEPLOYED;
			if (realMBean != null)
				realMBean.destroyMBean();
		}
	}

	/** Removes the bean instances and what else the container holds. */
	protected void undeploy() {
		interceptorTable.clear();
	}

	public void checkRequestCount(long timeoutMillis) {
		waitUntilEjbRequestDone(timeoutMillis);
	}

	public void waitUntilEjbRequestDone(long timeoutMillis) {
		// A timeout of zero or less becomes 1 ms, so stop() or stop(0) checks the count but waits
		// for about 1 ms at most, never without limit.
		LeftTime left = new LeftTime(timeoutMillis <= 0 ? 1 : timeoutMillis);
		synchronized (requestCount0) {
			while (requestCount0.get() > 0) {
				long wait = left.leftTime();
				if (wait <= 0)
					return;
				try {
					// Waits in slices of at most 100 ms, rechecking both the count and the time
					// left; with 3000 ms granted it wakes about 30 times if no call ends.
					requestCount0.wait(Math.min(wait, 100));
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set for the caller and gives up waiting.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public int getCurrentRequestCount() {
		return requestCount0.get();
	}

	public float getActiveThreadRatio() {
		// A thread pool maximum of zero or less counts as 1; with 3 calls running and a maximum of
		// 10 the ratio is 0.3.
		int max = Math.max(1, beanInfo.getThreadPoolMax());
		return (float) requestCount0.get() / max;
	}

	public void passivate(long timeStamp) throws Exception {
	}

	// management

	public EJB createMBean(ObjectName parent) throws InstanceAlreadyExistsException {
		return createMBean(parent, null);
	}

	public abstract EJB createMBean(ObjectName parent, String applicationTime) throws InstanceAlreadyExistsException;

	public void setBeanModel(EJB mo) {
		this.realMBean = mo;
		// Only the create, remove and request counters are registered with the MBean.
		mo.setStatistic(createCount);
		mo.setStatistic(removeCount);
		mo.setStatistic(requestCount);
	}

	public void getContainerInfo(ContainerInfo info) {
		info.setContainerName(ejbId);
		info.setRunning(isRunning());
	}

	// timers of the EJB 2.x engine (not used by this engine)

	public void addTimerId(Object primaryKey, Long timerId) {
	}

	public void remove(Object primaryKey, Long timerId) {
	}

	public Enumeration getTimerIds(Object primaryKey) {
		return Collections.enumeration(Collections.emptyList());
	}

	public boolean invokeEJBTimeout(TimerState timerState, TimerContainer timerContainer) throws Throwable {
		throw new UnsupportedOperationException("the timers of " + ejbId + " are served by the EJB timer service");
	}

	// timers

	public Method getTimeoutMethod() {
		// Uses the timeout method from the metadata, else the public ejbTimeout(Timer) of a bean
		// implementing TimedObject, else null.
		Method m = beanInfo.getTimeoutMethod();
		if (m == null && beanClass != null && TimedObject.class.isAssignableFrom(beanClass)) {
			try {
				m = beanClass.getMethod("ejbTimeout", Timer.class);
			} catch (NoSuchMethodException ignored) {
			}
		}
		return m;
	}

	public boolean isTimedObject() {
		return getTimeoutMethod() != null;
	}

	public boolean hasScheduledMethods() {
		return beanInfo.hasScheduledMethods();
	}

	public Collection<TimerImpl> getAllPersistentTimers() {
		// Returns a new list without cancelled timers, so callers can't change the set.
		List<TimerImpl> list = new ArrayList<TimerImpl>();
		for (TimerImpl t : persistentTimers)
			if (!t.isCancelled())
				list.add(t);
		return list;
	}

	public Collection<TimerImpl> getAllNonpersistentTimers() {
		List<TimerImpl> list = new ArrayList<TimerImpl>();
		for (TimerImpl t : nonPersistentTimers)
			if (!t.isCancelled())
				list.add(t);
		return list;
	}

	public void addTimerInstance(TimerImpl timer) {
		// Kept in the set matching its persistence and, when a timer executor is current,
		// registered with it too.
		if (timer.getTimerInfo().isPersistent())
			persistentTimers.add(timer);
		else
			nonPersistentTimers.add(timer);
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		if (executor != null)
			executor.addTimerInstance(timer);
	}

	public void removeTimerInstance(TimerImpl timer) {
		persistentTimers.remove(timer);
		nonPersistentTimers.remove(timer);
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		if (executor != null)
			executor.removeTimerInstance(timer);
	}

	/** The callback method of a stored timer: the timeout method or a scheduled method by signature. */
	protected Method findTimeoutMethod(String signature) {
		// Null means the timer used the bean's timeout method; otherwise scheduled methods win,
		// then the timeout method, then any declared method from the bean class up to, not
		// including, Object.
		if (signature == null)
			return getTimeoutMethod();
		for (Method m : beanInfo.getAllScheduledMethods())
			if (MethodUtils.getSignature(m).equals(signature))
				return m;
		Method timeout = getTimeoutMethod();
		if (timeout != null && MethodUtils.getSignature(timeout).equals(signature))
			return timeout;
		// Walks from subclass to superclasses, so a subclass method with the same signature is
		// found before the one it overrides.
		for (Class c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods())
				if (MethodUtils.getSignature(m).equals(signature))
					return m;
		}
		return null;
	}

	public TimerInformation getTimerInformationFrom(TimerHandleImpl handle) {
		Method method = findTimeoutMethod(handle.getFullMethodName());
		// Returns null when no method matches; startPersistentTimers then skips the stored timer.
		if (method == null)
			return null;
		java.io.Serializable info = null;
		Object pk = null;
		BunchOfSerializableData data = handle.getSerializableData();
		// Deserialized with the bean's loader so application classes resolve; if that fails the
		// timer is still restored, with null info and key.
		try {
			if (data != null && data.getUserInfo() != null)
				info = (java.io.Serializable) jeus.ejb.io.IOUtils.deserialize(classLoader, data.getUserInfo());
			if (data != null && data.getEntityPrimaryKey() != null)
				pk = jeus.ejb.io.IOUtils.deserialize(classLoader, data.getEntityPrimaryKey());
		} catch (Exception e) {
			logger.log(java.util.logging.Level.WARNING, "cannot read the info of the timer " + handle, e);
		}
		TimerConfig config = new TimerConfig(info, handle.isPersistent());
		// A stored schedule expression makes a calendar timer; without one the stored interval
		// duration is used.
		if (handle.getScheduleExpression() != null)
			return new TimerInformation(method, config, ScheduleExpressionInterpretor.valueOf(handle.getScheduleExpression()),
					new Date(handle.getNextExpirationTime()), pk);
		return new TimerInformation(method, config, new IntervalDurationInterpretor(handle.getIntervalDuration()),
				new Date(handle.getNextExpirationTime()), pk);
	}

	/** Creates the automatic non-persistent timers (@Schedule with persistent=false). */
	protected void startNonpersistentTimers() {
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		// With no timer executor current, no timers are created.
		if (executor == null)
			return;
		for (List<TimerInformation> infos : beanInfo.getScheduledTimers().values()) {
			for (TimerInformation info : infos) {
				if (!info.isPersistent())
					executor.createTimer(info.renew(), this);
			}
		}
	}

	/**
	 * Makes the stored persistent timers of the bean again, then creates the automatic persistent
	 * timers that are not among them.
	 */
	protected void startPersistentTimers() {
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		if (executor == null)
			return;
		// Keys of the form method|expression for each stored timer made again, so automatic timers
		// already stored are not created twice.
		List<String> restored = new ArrayList<String>();
		if (EJBTimerExecutor.supportPersistentService()) {
			for (TimerHandleImpl handle : executor.getTimerDatabaseManager().getTimerHandles(moduleId, beanName)) {
				TimerInformation info = getTimerInformationFrom(handle);
				if (info == null)
					continue;
				TimerImpl timer = executor.createTimerInstanceOnly(handle, info, this);
				// A stored expiration already in the past is moved to now, so an overdue timer
				// fires at once.
				Date next = new Date(Math.max(handle.getNextExpirationTime(), System.currentTimeMillis()));
				executor.scheduleTimerWorker(timer, next);
				restored.add(handle.getFullMethodName() + "|" + handle.getScheduleExpression());
			}
		}
		for (List<TimerInformation> infos : beanInfo.getScheduledTimers().values()) {
			for (TimerInformation info : infos) {
				if (!info.isPersistent())
					continue;
				// Built in the same method|expression form as the stored keys; persistent
				// automatic timers are cast to schedule interpreters here.
				String key = info.getCallbackMethodName() + "|"
						+ ((ScheduleExpressionInterpretor) info.getInterpretor()).getScheduleExpressionAsString();
				// Removing consumes one match, so two identical automatic timers with one stored
				// copy give one restored timer and one new one.
				if (!restored.remove(key))
					executor.createTimer(info.renew(), this);
			}
		}
	}

	/** Runs a timeout through the TIMEOUT_METHOD chain. */
	public void invokeTimeoutCallbackMethod(TimerImpl timer) {
		Method method = timer.getTimerInfo().getCallbackMethod();
		// Timers with no callback method of their own go to the bean's timeout method.
		if (method == null)
			method = getTimeoutMethod();
		// A timeout method taking no parameters is called without arguments, any other with the
		// timer.
		Object[] params = method.getParameterTypes().length == 0 ? new Object[0] : new Object[] { timer };
		InvocationRequest request = InvocationRequest.create(InvocationType.TIMEOUT_METHOD, null, method, params);
		request.setContext(InvocationContextImpl.CTX_TIMER_INSTANCE, timer);
		// The bean's loader is set for the call and the previous one restored in finally.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(classLoader);
		try {
			invoke(request);
		} catch (Throwable e) {
			logger.log(java.util.logging.Level.WARNING, "the timeout of " + timer + " failed", e);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	protected void preparePersistentTimers() {
		// the stored timers are made again when the container has started (startPersistentTimers)
	}
}
