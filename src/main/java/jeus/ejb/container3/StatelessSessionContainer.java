/*
 * Serves a stateless session bean from a queue of idle instances. The context interceptor takes
 * one for each call, creating one if the queue is empty, and puts it back afterwards.
 * postStartService fills the queue to the configured pool size, passivate trims it back to that
 * size, and putSessionContext caps it at the pool maximum. Each kind of client object is a single
 * shared object under the session id stateless, which is why removing one has no effect.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.ejb.Handle;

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
 * The container of a stateless session bean: a pool of instances, any of which serves a call,
 * and client objects shared by all clients.
 */
public class StatelessSessionContainer extends SessionContainer {
	public static final String STATELESS_SESSION_ID = "stateless";

	/**
	 * Holds idle instances only; an instance serving a call is held by that call, not by the
	 * queue.
	 */
	private final ConcurrentLinkedQueue<SessionContextImpl> pool = new ConcurrentLinkedQueue<SessionContextImpl>();
	private BusinessObjectHandler businessObject;
	private EJBObjectHandler remoteObject;
	private EJBObjectHandler localObject;

	public StatelessSessionContainer(SessionBeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		this(beanInfo, (ClassLoader) loader, securityDomain);
	}

	public StatelessSessionContainer(SessionBeanInfo beanInfo, ClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		super(beanInfo, loader, securityDomain);
	}

	/** An instance from the pool, or a new one. */
	public SessionContextImpl getSessionContext(Object key) throws ContainerException {
		// An empty queue never blocks a call: a new instance is created instead, so the number of
		// instances can exceed the pool maximum while calls overlap.
		SessionContextImpl context = pool.poll();
		if (context == null)
			context = createSessionContext();
		activeEJBBeanCount.set(getCurrentRequestCount());
		return context;
	}

	/** Gives an instance back to the pool; beyond the pool's maximum it is removed. */
	public void putSessionContext(SessionContextImpl context) {
		// An instance marked for removal, or returned after undeploy, is destroyed without
		// PreDestroy instead of being pooled.
		if (context.isToBeRemoved() || undeployed) {
			destroySessionContext(context, false);
			return;
		}
		// The cap is at least one, so a pool maximum of 0 still keeps one idle instance. With a
		// maximum of 10, an instance returned to a full queue is destroyed with PreDestroy.
		if (pool.size() < Math.max(1, sessionInfo.getEJBBeanPoolMax()))
			pool.offer(context);
		else
			destroySessionContext(context, true);
		// Counts the idle pooled instances, not those serving calls.
		totalEJBBeanCount.set(pool.size());
	}

	@Override
	protected void postStartService() throws ContainerException {
		// Starts from the current size: with a pool size of 5 and 2 already pooled, 3 are created.
		for (int i = pool.size(); i < sessionInfo.getEJBBeanPoolSize(); i++)
			pool.offer(createSessionContext());
		super.postStartService();
	}

	@Override
	public void passivate(long timeStamp) {
		// shrinks the pool down to its initial size
		while (pool.size() > sessionInfo.getEJBBeanPoolSize()) {
			SessionContextImpl context = pool.poll();
			// Stops if another thread empties the queue between the size check and poll.
			if (context == null)
				break;
			destroySessionContext(context, true);
		}
	}

	@Override
	protected void undeploy() {
		SessionContextImpl context;
		// Only idle instances are destroyed here; instances returned later are handled by
		// putSessionContext.
		while ((context = pool.poll()) != null)
			destroySessionContext(context, true);
		if (businessObject != null)
			businessObject._deactivate();
		if (remoteObject != null)
			remoteObject._deactivate();
		if (localObject != null)
			localObject._deactivate();
		super.undeploy();
	}

	/**
	 * Synchronized so each kind is made and activated once and then handed to every client.
	 */
	public synchronized EJBIfObject createObject(EJBIfObjectType type, Method createMethod, Object[] args) {
		switch (type) {
		case BUSINESSOBJECT:
			if (businessObject == null) {
				businessObject = new BusinessObjectHandler();
				businessObject._activate(this, STATELESS_SESSION_ID);
			}
			return businessObject;
		case EJBOBJECTHANDLER:
			if (remoteObject == null) {
				remoteObject = new EJBObjectHandler();
				remoteObject._setIfObjectType(EJBIfObjectType.EJBOBJECTHANDLER);
				remoteObject._activate(this, STATELESS_SESSION_ID);
			}
			return remoteObject;
		case EJBLOCALOBJECTHANDLER:
			if (localObject == null) {
				localObject = new EJBObjectHandler();
				localObject._setIfObjectType(EJBIfObjectType.EJBLOCALOBJECTHANDLER);
				localObject._activate(this, STATELESS_SESSION_ID);
			}
			return localObject;
		default:
			throw new UnsupportedOperationException("the bean " + ejbId + " has no " + type + " objects");
		}
	}

	/** Removing a stateless object has no effect on the bean's instances. */
	public void removeObject(EJBIfObject object) {
	}

	public void removeObjectWithHandle(Handle handle) {
	}

	public BusinessObjectHandler getBusinessObjectHandler(SessionContextImpl context) {
		return (BusinessObjectHandler) createObject(EJBIfObjectType.BUSINESSOBJECT, null, null);
	}

	public EJBObjectHandler getEJBObjectHandler(SessionContextImpl context, boolean remote) {
		return (EJBObjectHandler) createObject(remote ? EJBIfObjectType.EJBOBJECTHANDLER : EJBIfObjectType.EJBLOCALOBJECTHANDLER, null, null);
	}

	protected Interceptor createContextInterceptor() {
		return new SessionContextInterceptor(this) {
			protected SessionContextImpl acquire(Invocation invocation) throws Exception {
				return getSessionContext(null);
			}

			protected void release(SessionContextImpl context, Invocation invocation) {
				putSessionContext(context);
			}
		};
	}

	protected Interceptor createTxInterceptor() {
		return new StatelessTxInterceptor(this);
	}

	@Override
	protected Interceptor createTimerInterceptor() {
		return new SLSBTimerInterceptor(this);
	}
}
