package jeus.container.namingenv;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.EJBContext;
import javax.ejb.TimerService;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.transaction.UserTransaction;

import jeus.ejb.EJBServerUtils;
import jeus.transaction.TxHelper;

/**
 * Makes the objects of environment entries that cannot be bound as they are: objects of this VM
 * (kept in a registry under a key, so that only the key travels through JNDI), container objects
 * that depend on the calling component (its EJB context, timer service, user transaction) and
 * web service clients made on first lookup.
 */
public class EnvObjectFactory implements ObjectFactory {
	public static final String ADDR_KIND = "jeus.env.kind";
	public static final String ADDR_KEY = "jeus.env.key";

	public static final String KIND_OBJECT = "object";
	public static final String KIND_SERVICE = "service";
	public static final String KIND_EJB_CONTEXT = "ejb-context";
	public static final String KIND_TIMER_SERVICE = "timer-service";
	public static final String KIND_USER_TRANSACTION = "user-transaction";
	public static final String KIND_TX_SYNC_REGISTRY = "tx-synchronization-registry";

	private static final Map<String, Object> registry = new ConcurrentHashMap<String, Object>();
	private static final AtomicLong sequence = new AtomicLong();

	/** The kind of container object a resource of this type is, or null for an ordinary resource. */
	public static String containerObjectKind(Class type) {
		if (type == null)
			return null;
		if (EJBContext.class.isAssignableFrom(type))
			return KIND_EJB_CONTEXT;
		if (type == TimerService.class)
			return KIND_TIMER_SERVICE;
		if (type == UserTransaction.class)
			return KIND_USER_TRANSACTION;
		if (type == TransactionSynchronizationRegistry.class)
			return KIND_TX_SYNC_REGISTRY;
		return null;
	}

	/** A reference of the kind; an object given is kept in this VM's registry. */
	public static Reference reference(Class type, String kind, Object object) {
		Reference ref = new Reference(type == null ? Object.class.getName() : type.getName(),
				EnvObjectFactory.class.getName(), null);
		ref.add(new StringRefAddr(ADDR_KIND, kind));
		if (object != null) {
			String key = "env-" + sequence.incrementAndGet();
			registry.put(key, object);
			ref.add(new StringRefAddr(ADDR_KEY, key));
		}
		return ref;
	}

	/** Forgets the object of a reference made by {@link #reference}. */
	public static void release(Object bound) {
		if (bound instanceof Reference) {
			RefAddr key = ((Reference) bound).get(ADDR_KEY);
			if (key != null)
				registry.remove((String) key.getContent());
		}
	}

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception {
		if (!(obj instanceof Reference))
			return null;
		Reference ref = (Reference) obj;
		RefAddr kindAddr = ref.get(ADDR_KIND);
		if (kindAddr == null)
			return null;
		String kind = (String) kindAddr.getContent();
		RefAddr keyAddr = ref.get(ADDR_KEY);
		Object registered = keyAddr == null ? null : registry.get((String) keyAddr.getContent());

		if (KIND_OBJECT.equals(kind))
			return registered;
		if (KIND_SERVICE.equals(kind))
			return registered == null ? null : ((ServiceRef) registered).createServiceObject();
		if (KIND_EJB_CONTEXT.equals(kind)) {
			Object ctx = EJBServerUtils.getCurrentEJBContext();
			if (ctx == null)
				throw new javax.naming.NameNotFoundException("no EJB context on this thread");
			return ctx;
		}
		if (KIND_TIMER_SERVICE.equals(kind)) {
			Object ctx = EJBServerUtils.getCurrentEJBContext();
			if (!(ctx instanceof EJBContext))
				throw new javax.naming.NameNotFoundException("no EJB context on this thread");
			return ((EJBContext) ctx).getTimerService();
		}
		if (KIND_USER_TRANSACTION.equals(kind)) {
			if (EJBServerUtils.getCurrentEJBContext() != null)
				return EJBServerUtils.getEJBUserTransaction();
			return TxHelper.getUserTransaction();
		}
		if (KIND_TX_SYNC_REGISTRY.equals(kind))
			return TxHelper.getTransactionSynchronizationRegistry();
		return null;
	}
}
