/*
 * Runs a singleton session bean around one SessionContextImpl, which initialize creates on first
 * need; both the context and timer interceptors obtain the instance through it, so the first call
 * of either kind creates it. The fair read-write lock is only exposed through getters, and the
 * concurrency interceptor is installed only for container-managed concurrency. Undeploy runs
 * shutdown first, so PreDestroy runs, then deactivates the single shared business object before
 * the superclass cleanup.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.Handle;
import javax.ejb.NoSuchEJBException;

import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.service.archive.ArchiveClassLoader;

/**
 * The container of a singleton session bean: one instance for all calls, made at the first call or
 * at startup, with container-managed read and write locks around the calls unless the bean manages
 * its concurrency itself.
 */
public class SingletonSessionContainer extends SessionContainer {
	/**
	 * The true argument makes the lock fair: waiting readers and writers get it roughly in arrival
	 * order, so a stream of readers cannot starve a writer.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	/**
	 * Volatile so the unsynchronized fast path in initialize sees a fully published context; null
	 * means not made yet, failed, or shut down.
	 */
	private volatile SessionContextImpl instance;
	/**
	 * Once set it stays set, so every later initialize throws NoSuchEJBException instead of trying
	 * createSessionContext again.
	 */
	private volatile boolean initFailed;
	private BusinessObjectHandler businessObject;

	public SingletonSessionContainer(SessionBeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		this(beanInfo, (ClassLoader) loader, securityDomain);
	}

	public SingletonSessionContainer(SessionBeanInfo beanInfo, ClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		super(beanInfo, loader, securityDomain);
	}

	public ReentrantReadWriteLock getReentrantRWLock() {
		return lock;
	}

	public ReentrantReadWriteLock.ReadLock getReadLock() {
		return lock.readLock();
	}

	public ReentrantReadWriteLock.WriteLock getWriteLock() {
		return lock.writeLock();
	}

	public boolean isInitOnStartup() {
		return sessionInfo.isInitOnStartup();
	}

	public boolean isInitialized() {
		return instance != null;
	}

	/** Makes the instance if it is not made yet; a failed PostConstruct makes the bean unusable. */
	public SessionContextImpl initialize() throws ContainerException {
		// Double-checked locking: this read serves every call after the first without taking the
		// monitor, and the second check inside it stops two first callers from both creating an
		// instance.
		SessionContextImpl ctx = instance;
		if (ctx != null)
			return ctx;
		synchronized (this) {
			if (instance != null)
				return instance;
			if (initFailed)
				throw new NoSuchEJBException("The singleton " + ejbId + " failed to initialize.");
			try {
				instance = createSessionContext();
			} catch (ContainerException e) {
				initFailed = true;
				throw e;
			}
			// The bean count is fixed at one once the instance exists.
			totalEJBBeanCount.set(1);
			return instance;
		}
	}

	/** Runs PreDestroy of the instance, if it was made. */
	public synchronized void shutdown() {
		SessionContextImpl ctx = instance;
		// Cleared before PreDestroy runs, so isInitialized reports false at once; a later
		// initialize makes a new instance unless initFailed is set.
		instance = null;
		if (ctx != null)
			destroySessionContext(ctx, true);
	}

	@Override
	protected void undeploy() {
		shutdown();
		if (businessObject != null)
			businessObject._deactivate();
		super.undeploy();
	}

	/**
	 * Synchronized so concurrent first calls share one business object; any other view type throws
	 * UnsupportedOperationException.
	 */
	public synchronized EJBIfObject createObject(EJBIfObjectType type, Method createMethod, Object[] args) {
		if (type != EJBIfObjectType.BUSINESSOBJECT)
			throw new UnsupportedOperationException("a singleton has no EJB 2.x view");
		if (businessObject == null) {
			businessObject = new BusinessObjectHandler();
			businessObject._activate(this, "singleton");
		}
		return businessObject;
	}

	public void removeObject(EJBIfObject object) {
	}

	public void removeObjectWithHandle(Handle handle) {
	}

	public BusinessObjectHandler getBusinessObjectHandler(SessionContextImpl context) {
		return (BusinessObjectHandler) createObject(EJBIfObjectType.BUSINESSOBJECT, null, null);
	}

	public EJBObjectHandler getEJBObjectHandler(SessionContextImpl context, boolean remote) {
		throw new IllegalStateException("a singleton has no EJB 2.x view");
	}

	protected Interceptor createContextInterceptor() {
		return new SessionContextInterceptor(this) {
			protected SessionContextImpl acquire(Invocation invocation) throws Exception {
				return initialize();
			}

			protected void release(SessionContextImpl context, Invocation invocation) {
				// The first completed call moves a new instance from NOT_READY to READY; later
				// calls leave the status alone.
				if (context.getStatus() == BeanState.NOT_READY)
					context.setStatus(BeanState.READY);
			}
		};
	}

	@Override
	protected Interceptor createConcurrencyInterceptor() {
		// Null when the bean manages its own concurrency, so no container lock is taken around its
		// calls.
		return sessionInfo.isBeanManagedConcurrency() ? null : new SingletonConcurrencyInterceptor(this);
	}

	protected Interceptor createTxInterceptor() {
		return new SingletonTxInterceptor(this);
	}

	@Override
	protected Interceptor createTimerInterceptor() {
		return new SessionContextInterceptor(this) {
			public String getName() {
				return "Singleton Timer Interceptor";
			}

			protected SessionContextImpl acquire(Invocation invocation) throws Exception {
				return initialize();
			}

			// Timer calls leave the status as it is, unlike the business-call path.
			protected void release(SessionContextImpl context, Invocation invocation) {
			}
		};
	}
}
