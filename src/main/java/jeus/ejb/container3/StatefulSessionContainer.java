/*
 * Keeps a stateful session bean's instances keyed by a random session id, holding active ones in
 * sessions and passivated ones as files recorded in passivated. createObject makes the instance
 * and runs its create method before the session becomes visible. Each later call goes through the
 * context interceptor, which finds the session, activating it from disk if needed, and marks it in
 * use; on release it removes the session if a remove method or a discard marked it.
 * passivate(long) expires idle sessions and writes others to disk, and undeploy drains both maps.
 * createObject, acquire, activate and passivate(SessionContextImpl) all hold the container
 * monitor, which keeps activation, passivation and marking an instance in use from interleaving.
 */
package jeus.ejb.container3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.ConcurrentAccessException;
import javax.ejb.CreateException;
import javax.ejb.Handle;
import javax.ejb.NoSuchEJBException;
import javax.ejb.RemoveException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContextType;
import javax.transaction.Transaction;

import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.baseimpl.EJBSessionIfObject;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.bean.objectbase.RMIHandleImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.io.IOUtils;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.persistence.container.PersistenceUnit;
import jeus.service.archive.ArchiveClassLoader;

/**
 * The container of a stateful session bean: one instance per session, created with the session
 * and removed by a remove method, a timeout or a system exception. An idle instance may be
 * passivated to a file and is activated again by the next call of its session.
 */
public class StatefulSessionContainer extends SessionContainer {
	/**
	 * A session moves between this map and passivated, removed from one before it is added to the
	 * other, so it is never in both.
	 */
	private final Map<String, SessionContextImpl> sessions = new ConcurrentHashMap<String, SessionContextImpl>();
	/**
	 * The value is the instance's last access time at passivation; passivate(long) uses it to
	 * expire sessions that stay on disk.
	 */
	private final Map<String, Long> passivated = new ConcurrentHashMap<String, Long>();
	/**
	 * Three client-object slots per session id: business object, remote EJB object and local EJB
	 * object. Entries survive passivation, so clients keep their objects.
	 */
	private final Map<String, EJBIfObject[]> clientObjects = new ConcurrentHashMap<String, EJBIfObject[]>();
	private File passivationDir;
	/**
	 * Instances marked by discard; release removes them without PreDestroy and takes them out of
	 * the set.
	 */
	private final java.util.Set<SessionContextImpl> discarded = java.util.Collections
			.newSetFromMap(new ConcurrentHashMap<SessionContextImpl, Boolean>());

	public StatefulSessionContainer(SessionBeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		this(beanInfo, (ClassLoader) loader, securityDomain);
	}

	public StatefulSessionContainer(SessionBeanInfo beanInfo, ClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		super(beanInfo, loader, securityDomain);
	}

	private long sessionTimeout() {
		long t = sessionInfo.getSessionTimeout();
		// A negative session timeout falls back to the disconnect timeout; a result of zero or
		// less turns off idle expiry in passivate(long).
		return t >= 0 ? t : sessionInfo.getDisconnectTimeout();
	}

	// sessions

	public synchronized EJBIfObject createObject(EJBIfObjectType type, Method createMethod, Object[] args)
			throws Exception {
		SessionContextImpl context = createSessionContext();
		String sessionID = UUID.randomUUID().toString();
		context.setSessionID(sessionID);
		if (createMethod != null)
			runCreateMethod(context, createMethod, args);
		// The session is added only after the create method returns, so a create method that
		// throws leaves no session behind.
		sessions.put(sessionID, context);
		// Counts active instances only, unlike getSessionCount, which adds the passivated ones.
		totalEJBBeanCount.set(sessions.size());
		return getClientObject(context, type);
	}

	/** Runs the ejbCreate<Method> or @Init method that matches a home's create method. */
	private void runCreateMethod(SessionContextImpl context, Method createMethod, Object[] args) throws Exception {
		// For createFoo the suffix is Foo, so the fallback looks for ejbCreateFoo with the same
		// parameter types.
		String suffix = createMethod.getName().substring("create".length());
		Method init = null;
		// An @Init entry with no value matches any create method with the same parameter types;
		// the loop has no break, so the last match wins.
		for (Map.Entry<Method, String> e : sessionInfo.getInitMethods().entrySet()) {
			String value = e.getValue();
			if ((value == null || value.length() == 0 || value.equals(createMethod.getName()))
					&& java.util.Arrays.equals(e.getKey().getParameterTypes(), createMethod.getParameterTypes()))
				init = e.getKey();
		}
		if (init == null) {
			try {
				init = beanClass.getMethod("ejbCreate" + suffix, createMethod.getParameterTypes());
			} catch (NoSuchMethodException e) {
				// A create call without arguments may have no matching method and simply returns;
				// a call with arguments must find one.
				if (args != null && args.length > 0)
					throw new CreateException("The bean " + ejbId + " has no ejbCreate" + suffix + " or @Init method for "
							+ createMethod);
				return;
			}
		}
		// The execution context is pushed so the bean runs as this instance, and it is popped in
		// finally even when the method throws.
		pushExecutionContext(context);
		try {
			init.invoke(context.getBean(), args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the caller sees the bean's own exception, such as
			// a CreateException or an application exception.
			Throwable t = e.getTargetException();
			if (t instanceof Exception)
				throw (Exception) t;
			throw (Error) t;
		} finally {
			popExecutionContext();
		}
	}

	/** The client object of a session of the kind, made once per session. */
	private EJBIfObject getClientObject(SessionContextImpl context, EJBIfObjectType type) {
		String id = context.getSessionID();
		EJBIfObject[] objects = clientObjects.get(id);
		if (objects == null) {
			// Made on first use and shared by all three kinds of object for this session.
			objects = new EJBIfObject[3];
			clientObjects.put(id, objects);
		}
		// Slot 0 holds the business object and slot 1 the remote EJB object; every other type maps
		// to slot 2, which is filled only for the local EJB object type, and any other type
		// throws.
		int slot = type == EJBIfObjectType.BUSINESSOBJECT ? 0 : type == EJBIfObjectType.EJBOBJECTHANDLER ? 1 : 2;
		// Locking the session's array keeps two threads from making two objects for the same slot.
		synchronized (objects) {
			if (objects[slot] == null) {
				if (slot == 0) {
					BusinessObjectHandler h = new BusinessObjectHandler();
					h._activate(this, id);
					objects[slot] = h;
					// The context also holds its business object; activate restores it from slot 0
					// after passivation.
					context.setBusinessObject(h);
				} else if (slot == 1 || type == EJBIfObjectType.EJBLOCALOBJECTHANDLER) {
					EJBObjectHandler h = new EJBObjectHandler();
					h._setIfObjectType(slot == 1 ? EJBIfObjectType.EJBOBJECTHANDLER : EJBIfObjectType.EJBLOCALOBJECTHANDLER);
					h._activate(this, id);
					objects[slot] = h;
				} else {
					throw new UnsupportedOperationException("the bean " + ejbId + " has no " + type + " objects");
				}
			}
			return objects[slot];
		}
	}

	/** The client object of an existing session. */
	public EJBIfObject findByInstanceKey(EJBIfObjectType type, String sessionID) {
		SessionContextImpl context = getSession(sessionID);
		return getClientObject(context, type);
	}

	/** The instance of a session, activated again if it was passivated. */
	public SessionContextImpl getSession(String sessionID) {
		// A null id, or an id known to neither map, ends in NoSuchEJBException; a passivated id is
		// read back from disk first.
		SessionContextImpl context = sessionID == null ? null : sessions.get(sessionID);
		if (context == null && sessionID != null && passivated.containsKey(sessionID))
			context = activate(sessionID);
		if (context == null)
			throw new NoSuchEJBException("The session " + sessionID + " of " + ejbId + " does not exist.");
		return context;
	}

	public void removeObject(EJBIfObject object) throws RemoveException {
		if (!(object instanceof EJBSessionIfObject))
			throw new RemoveException("not a session object of " + ejbId + ": " + object);
		String id = ((EJBSessionIfObject) object)._getSessionID();
		SessionContextImpl context = getSession(id);
		// A session joined to a transaction cannot be removed until afterCompletion clears the
		// association.
		if (context.getAssociatedTx() != null)
			throw new RemoveException("The session bean " + ejbId + " takes part in a transaction.");
		removeSession(context, true);
	}

	public void removeObjectWithHandle(Handle handle) throws RemoveException {
		if (!(handle instanceof RMIHandleImpl) || ((RMIHandleImpl) handle).sessionKey == null)
			throw new RemoveException("not a handle of " + ejbId + ": " + handle);
		SessionContextImpl context = getSession(((RMIHandleImpl) handle).sessionKey);
		removeSession(context, true);
	}

	/** Ends a session: PreDestroy (unless the instance is discarded), then its client objects. */
	public void removeSession(SessionContextImpl context, boolean callPreDestroy) {
		String id = context.getSessionID();
		// Returns at once when the session is no longer in sessions, so a second removal (for
		// example from release after a timeout already removed it) does nothing; a passivated
		// session is skipped too, which is why callers activate it first.
		if (id == null || sessions.remove(id) == null)
			return;
		// PreDestroy runs before the extended entity managers close, so they are still open during
		// the callback.
		destroySessionContext(context, callPreDestroy);
		closeExtendedEntityManagers(context);
		EJBIfObject[] objects = clientObjects.remove(id);
		if (objects != null) {
			for (EJBIfObject o : objects) {
				if (o instanceof EJBSessionIfObject)
					((EJBSessionIfObject) o)._deactivate();
			}
		}
		totalEJBBeanCount.set(sessions.size());
	}

	public BusinessObjectHandler getBusinessObjectHandler(SessionContextImpl context) {
		return (BusinessObjectHandler) getClientObject(context, EJBIfObjectType.BUSINESSOBJECT);
	}

	public EJBObjectHandler getEJBObjectHandler(SessionContextImpl context, boolean remote) {
		return (EJBObjectHandler) getClientObject(context,
				remote ? EJBIfObjectType.EJBOBJECTHANDLER : EJBIfObjectType.EJBLOCALOBJECTHANDLER);
	}

	public int getSessionCount() {
		return sessions.size() + passivated.size();
	}

	// extended persistence contexts

	/** Joins the instance's extended persistence contexts to the transaction it runs in. */
	public void associatesExtendedEMsWithTx(SessionContextImpl context) {
		Map<Object, Object> ems = context.getExtendedEntityManagers();
		synchronized (ems) {
			for (Map.Entry<Object, Object> e : ems.entrySet()) {
				PersistenceUnit unit = (PersistenceUnit) e.getKey();
				EntityManager em = (EntityManager) e.getValue();
				// Skips a unit that already holds this entity manager for the current transaction,
				// so joining again does not associate it twice.
				if (unit.getTxAssociatedPersistenceContext() != em)
					unit.associatePersistenceContextWithTx(em, PersistenceContextType.EXTENDED);
			}
		}
	}

	private void closeExtendedEntityManagers(SessionContextImpl context) {
		Map<Object, Object> ems = context.getExtendedEntityManagers();
		synchronized (ems) {
			for (Object em : ems.values()) {
				// A failing close is ignored so the remaining managers still close and the map is
				// cleared.
				try {
					((EntityManager) em).close();
				} catch (RuntimeException ignored) {
				}
			}
			ems.clear();
		}
	}

	@Override
	public void afterCompletion(EJBContextImpl context, Transaction tx, boolean committed) {
		// Clearing the association lets the instance be removed, passivated and joined to a new
		// transaction again.
		if (context instanceof SessionContextImpl)
			((SessionContextImpl) context).setAssociatedTx(null);
		super.afterCompletion(context, tx, committed);
	}

	// passivation and timeout

	private synchronized File passivationDir() throws IOException {
		if (passivationDir == null) {
			// Each character other than a letter, digit, dot, underscore or hyphen becomes an
			// underscore; for example an ejbId of app/Cart#1 gives jeus-ejb-passivation/app_Cart_1
			// under java.io.tmpdir.
			passivationDir = new File(System.getProperty("java.io.tmpdir"), "jeus-ejb-passivation"
					+ File.separator + ejbId.replaceAll("[^A-Za-z0-9._-]", "_"));
			// Created once and cached; if it cannot be created, the caller gets an IOException.
			if (!passivationDir.isDirectory() && !passivationDir.mkdirs())
				throw new IOException("cannot create " + passivationDir);
		}
		return passivationDir;
	}

	/**
	 * Removes the sessions idle longer than the session timeout and passivates the instances idle
	 * since before timeStamp.
	 */
	@Override
	public void passivate(long timeStamp) {
		long now = System.currentTimeMillis();
		long timeout = sessionTimeout();
		// Iterates over a copy because removeSession and passivate remove entries from sessions
		// during the loop.
		for (SessionContextImpl context : new ArrayList<SessionContextImpl>(sessions.values())) {
			// An instance that is serving a call or is joined to a transaction is neither expired
			// nor passivated.
			if (context.isInUse() || context.getAssociatedTx() != null)
				continue;
			// With a timeout of 600000 ms, an instance last used 700000 ms ago is removed with
			// PreDestroy; one used 500000 ms ago is kept and may be passivated.
			if (timeout > 0 && now - context.getLastAccessTime() > timeout) {
				removeSession(context, true);
				continue;
			}
			if (context.getLastAccessTime() < timeStamp && context.canBePassivated())
				passivate(context);
		}
		if (timeout > 0) {
			for (Map.Entry<String, Long> e : new ArrayList<Map.Entry<String, Long>>(passivated.entrySet())) {
				// Sessions on disk expire by the access time recorded at passivation; their
				// record, client objects and file are dropped without reading the instance back,
				// so no callback runs for them.
				if (now - e.getValue().longValue() > timeout) {
					passivated.remove(e.getKey());
					clientObjects.remove(e.getKey());
					try {
						new File(passivationDir(), e.getKey()).delete();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	private synchronized void passivate(SessionContextImpl context) {
		String id = context.getSessionID();
		// Checked again under the container monitor, because the caller checked isInUse without it
		// and acquire marks use while holding this same monitor.
		if (!sessions.containsKey(id) || context.isInUse())
			return;
		pushExecutionContext(context);
		try {
			// PrePassivate runs and the status changes before the context is serialized.
			invokeCallback(CallbackType.PRE_PASSIVATE, context);
			context.setStatus(BeanState.PRE_PASSIVATE);
			byte[] bytes = IOUtils.serialize(context);
			FileOutputStream out = new FileOutputStream(new File(passivationDir(), id));
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			// The instance leaves sessions only after its file is written, so a failed write keeps
			// the session active.
			sessions.remove(id);
			passivated.put(id, Long.valueOf(context.getLastAccessTime()));
		} catch (Exception e) {
			logger.log(java.util.logging.Level.FINE, "the session " + id + " of " + ejbId + " is not passivated", e);
			// On any failure the instance stays in sessions and is marked READY again.
			context.setStatus(BeanState.READY);
		} finally {
			popExecutionContext();
		}
	}

	private synchronized SessionContextImpl activate(String id) {
		SessionContextImpl context = sessions.get(id);
		if (context != null)
			return context;
		// Another thread may have activated the session while this one waited for the monitor. A
		// missing record means the session is gone, and getSession then throws.
		if (passivated.remove(id) == null)
			return null;
		try {
			File file = new File(passivationDir(), id);
			// Reads in a loop because a single read may return fewer bytes than requested.
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				while (off < bytes.length) {
					int n = in.read(bytes, off, bytes.length - off);
					if (n < 0)
						break;
					off += n;
				}
			} finally {
				in.close();
			}
			// The file is deleted once read, and the passivated record is already gone, so a
			// failure from here on loses the session.
			file.delete();
			// Deserialization runs under the bean's class loader with no instance on the execution
			// context.
			pushExecutionContext(null);
			try {
				context = (SessionContextImpl) IOUtils.deserialize(classLoader, bytes);
			} finally {
				popExecutionContext();
			}
			// The container and the session id are set on the deserialized copy before
			// PostActivate runs.
			context.setContainer(this);
			context.setSessionID(id);
			pushExecutionContext(context);
			try {
				invokeCallback(CallbackType.POST_ACTIVATE, context);
			} finally {
				popExecutionContext();
			}
			context.setStatus(BeanState.READY);
			sessions.put(id, context);
			EJBIfObject[] objects = clientObjects.get(id);
			if (objects != null && objects[0] != null)
				context.setBusinessObject(objects[0]);
			return context;
		} catch (Exception e) {
			logger.log(java.util.logging.Level.WARNING, "the session " + id + " of " + ejbId + " cannot be activated", e);
			// A session that cannot be activated loses its client objects, and getSession reports
			// it as missing.
			clientObjects.remove(id);
			return null;
		}
	}

	@Override
	protected void undeploy() {
		// Active sessions get PreDestroy; passivated ones are activated first, so they see
		// PostActivate and then PreDestroy.
		for (SessionContextImpl context : new ArrayList<SessionContextImpl>(sessions.values()))
			removeSession(context, true);
		for (String id : new ArrayList<String>(passivated.keySet())) {
			SessionContextImpl context = activate(id);
			if (context != null)
				removeSession(context, true);
		}
		passivated.clear();
		clientObjects.clear();
		super.undeploy();
	}

	// interceptors

	protected Interceptor createContextInterceptor() {
		return new SessionContextInterceptor(this) {
			protected SessionContextImpl acquire(Invocation invocation) throws Exception {
				Object caller = invocation.getCaller();
				if (!(caller instanceof EJBSessionIfObject))
					throw new NoSuchEJBException("The call to " + ejbId + " names no session.");
				SessionContextImpl context;
				// Marking the instance in use under the container monitor stops passivate, which
				// checks isInUse under the same monitor, from writing it out during the call. A
				// second concurrent call gets ConcurrentAccessException rather than waiting.
				synchronized (StatefulSessionContainer.this) {
					context = getSession(((EJBSessionIfObject) caller)._getSessionID());
					synchronized (context) {
						if (context.isInUse())
							throw new ConcurrentAccessException("The session " + context.getSessionID() + " of " + ejbId
									+ " is serving another call.");
						context.setInUse(true);
					}
				}
				// The flag lets the transaction interceptor refuse a remove method while the
				// instance is in a transaction.
				if (sessionInfo.isRemoveMethod(invocation.getMethod()))
					invocation.isRemoveMethod = true;
				return context;
			}

			protected void release(SessionContextImpl context, Invocation invocation) {
				context.setInUse(false);
				// Removal happens after the call, once the instance is no longer in use; a
				// discarded instance skips PreDestroy.
				if (context.isToBeRemoved())
					removeSession(context, !isDiscarded(context));
			}
		};
	}

	/** An instance removed after a system exception is discarded without its PreDestroy. */
	private boolean isDiscarded(SessionContextImpl context) {
		// Removing from the set both answers the question and forgets the mark, so the set does
		// not keep instances that were already removed.
		return discarded.remove(context);
	}

	/** Marks an instance that a system exception made unusable. */
	public void discard(SessionContextImpl context) {
		discarded.add(context);
		context.setToBeRemoved(true);
	}

	protected Interceptor createTxInterceptor() {
		return new StatefulTxInterceptor(this);
	}
}
