/*
 * Every EntityManager call here goes through getEntityManager. That method picks the context for
 * the call from the type and from whether a JTA transaction is active, and the call is then passed
 * to that context. Operations that change or lock data ask for a transaction, and so does
 * joinTransaction. Reads, queries and settings do not. When a transaction-scoped manager reads
 * outside a transaction, afterNonTxCall runs after the read, and its queries are wrapped by
 * nonTxQuery so that each execution clears the thread's context. The unit keeps the binding of a
 * context to a transaction; this object keeps only the extended context and the per-thread one.
 */
package jeus.persistence.container;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;
import javax.persistence.TransactionRequiredException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.metamodel.Metamodel;

import jeus.transaction.TxHelper;

/**
 * The container-managed EntityManager that a persistence-context-ref hands to the application. Each
 * call goes to the persistence context of the current JTA transaction: a transaction-scoped one is
 * created on first use in a transaction and closed when it ends; an extended one belongs to this
 * object and joins each transaction it is used in. Outside a transaction a transaction-scoped
 * manager reads through a context of the calling thread that is cleared after each call, and
 * refuses to change data.
 */
public class ManagedEntityManager implements EntityManager, Serializable {
	/**
	 * Source of new contexts, of the context bound to the current transaction and of the
	 * provider's factory.
	 */
	private final transient PersistenceUnit persistenceUnit;
	private final PersistenceContextType type;
	/**
	 * Passed unchanged to each createEntityManager call made here.
	 */
	private final Map properties;
	/** The extended persistence context; created on first use. */
	private transient EntityManager extended;
	/** Contexts used outside a transaction by transaction-scoped managers. */
	private final transient ThreadLocal<EntityManager> nonTxContext = new ThreadLocal<EntityManager>();

	public ManagedEntityManager(PersistenceUnit persistenceUnit, PersistenceContextType type, Map properties) {
		this.persistenceUnit = persistenceUnit;
		this.type = type;
		this.properties = properties;
	}

	public PersistenceContextType getPersistenceContextType() {
		return type;
	}

	/**
	 * The persistence context for this call. With txRequired, a transaction-scoped manager throws
	 * TransactionRequiredException when no transaction is active.
	 */
	protected EntityManager getEntityManager(boolean txRequired) {
		// Read once, before the type is looked at, so that every branch below acts on the same
		// answer.
		boolean inTx = TxHelper.isTransactionActive();
		if (type == PersistenceContextType.EXTENDED) {
			// Locks this object so that two threads making their first call create only one
			// extended context.
			synchronized (this) {
				if (extended == null) {
					extended = persistenceUnit.createEntityManager(properties);
				}
			}
			// Binds the context only when the unit does not already hold it for this transaction,
			// so repeated calls in one transaction associate it once.
			if (inTx && persistenceUnit.getTxAssociatedPersistenceContext() != extended) {
				persistenceUnit.associatePersistenceContextWithTx(extended, type);
			}
			return extended;
		}

		// The first call in a transaction creates and binds a context, and later calls in that
		// transaction get the same one from the unit, so all of the transaction's work shares it.
		if (inTx) {
			EntityManager em = persistenceUnit.getTxAssociatedPersistenceContext();
			if (em == null) {
				em = persistenceUnit.createEntityManager(properties);
				persistenceUnit.associatePersistenceContextWithTx(em, type);
			}
			return em;
		}

		// Reached only when no transaction is active. Operations that need one stop here rather
		// than run on the thread's non-transactional context.
		if (txRequired) {
			throw new TransactionRequiredException("no transaction is active for the persistence unit " + persistenceUnit.getUnitName());
		}
		// Reused for each call on the same thread and replaced only when it is absent or closed.
		// afterNonTxCall clears it but does not close it.
		EntityManager em = nonTxContext.get();
		if (em == null || !em.isOpen()) {
			em = persistenceUnit.createEntityManager(properties);
			nonTxContext.set(em);
		}
		return em;
	}

	/** Detaches what a read outside a transaction loaded. */
	private void afterNonTxCall(EntityManager em) {
		// The identity check leaves transaction-bound and extended contexts alone, because
		// clearing those would detach entities they still manage.
		if (type == PersistenceContextType.TRANSACTION && em == nonTxContext.get()) {
			em.clear();
		}
	}

	/** Outside a transaction, detaches what each run of the query loaded. */
	@SuppressWarnings("unchecked")
	private <Q extends Query> Q nonTxQuery(final EntityManager em, final Q query) {
		// Extended managers, and calls made inside a transaction, get the provider's query
		// unchanged.
		if (type != PersistenceContextType.TRANSACTION || em != nonTxContext.get()) {
			return query;
		}
		// The proxy implements only TypedQuery or Query, so casting the result to a provider class
		// throws ClassCastException; callers must use unwrap instead.
		Class<?> api = query instanceof TypedQuery ? TypedQuery.class : Query.class;
		return (Q) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] { api }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				try {
					// Fluent setters return the query itself; returning the proxy in its place
					// keeps a later getResultList going through this handler.
					Object result = method.invoke(query, args);
					// unwrap hands out the provider's own query, of its own type
					return result == query && !name.equals("unwrap") ? proxy : result;
				} catch (InvocationTargetException e) {
					// Rethrows what the query threw rather than the reflection wrapper, so callers
					// see the provider's own exceptions.
					throw e.getCause();
				} finally {
					// Runs whether the execution succeeded or failed. The entities a read returned
					// are detached when the context is cleared.
					if (name.equals("getResultList") || name.equals("getSingleResult")) {
						afterNonTxCall(em);
					}
				}
			}
		});
	}

	/**
	 * The data-changing operations below pass true, so outside a transaction a transaction-scoped
	 * manager throws before reaching the provider, while an extended one runs them on its own
	 * context.
	 */
	public void persist(Object entity) {
		getEntityManager(true).persist(entity);
	}

	public <T> T merge(T entity) {
		return getEntityManager(true).merge(entity);
	}

	public void remove(Object entity) {
		getEntityManager(true).remove(entity);
	}

	/**
	 * Outside a transaction the entity comes back already detached, because the context is cleared
	 * in finally; inside one it stays managed.
	 */
	public <T> T find(Class<T> entityClass, Object primaryKey) {
		EntityManager em = getEntityManager(false);
		try {
			return em.find(entityClass, primaryKey);
		} finally {
			afterNonTxCall(em);
		}
	}

	public <T> T find(Class<T> entityClass, Object primaryKey, Map<String, Object> props) {
		EntityManager em = getEntityManager(false);
		try {
			return em.find(entityClass, primaryKey, props);
		} finally {
			afterNonTxCall(em);
		}
	}

	public <T> T find(Class<T> entityClass, Object primaryKey, LockModeType lockMode) {
		// Only a real lock needs a transaction; null or NONE is treated like a plain find.
		// Example: with no transaction, find(A.class, 1, PESSIMISTIC_WRITE) throws, while
		// find(A.class, 1, NONE) returns a detached A.
		EntityManager em = getEntityManager(lockMode != null && lockMode != LockModeType.NONE);
		try {
			return em.find(entityClass, primaryKey, lockMode);
		} finally {
			afterNonTxCall(em);
		}
	}

	public <T> T find(Class<T> entityClass, Object primaryKey, LockModeType lockMode, Map<String, Object> props) {
		EntityManager em = getEntityManager(lockMode != null && lockMode != LockModeType.NONE);
		try {
			return em.find(entityClass, primaryKey, lockMode, props);
		} finally {
			afterNonTxCall(em);
		}
	}

	/**
	 * No clearing follows this call, so outside a transaction the reference stays in the thread's
	 * context until the next read on that thread clears it.
	 */
	public <T> T getReference(Class<T> entityClass, Object primaryKey) {
		return getEntityManager(false).getReference(entityClass, primaryKey);
	}

	public void flush() {
		getEntityManager(true).flush();
	}

	/**
	 * Outside a transaction this sets the mode on the thread's context, where it lasts for later
	 * calls on that thread; a transaction's context does not see it.
	 */
	public void setFlushMode(FlushModeType flushMode) {
		getEntityManager(false).setFlushMode(flushMode);
	}

	public FlushModeType getFlushMode() {
		return getEntityManager(false).getFlushMode();
	}

	public void lock(Object entity, LockModeType lockMode) {
		getEntityManager(true).lock(entity, lockMode);
	}

	public void lock(Object entity, LockModeType lockMode, Map<String, Object> props) {
		getEntityManager(true).lock(entity, lockMode, props);
	}

	public void refresh(Object entity) {
		getEntityManager(true).refresh(entity);
	}

	public void refresh(Object entity, Map<String, Object> props) {
		getEntityManager(true).refresh(entity, props);
	}

	public void refresh(Object entity, LockModeType lockMode) {
		getEntityManager(true).refresh(entity, lockMode);
	}

	public void refresh(Object entity, LockModeType lockMode, Map<String, Object> props) {
		getEntityManager(true).refresh(entity, lockMode, props);
	}

	public void clear() {
		getEntityManager(false).clear();
	}

	public void detach(Object entity) {
		getEntityManager(false).detach(entity);
	}

	/**
	 * Outside a transaction, entities returned by find or by a query give false, since those calls
	 * clear the context afterwards.
	 */
	public boolean contains(Object entity) {
		return getEntityManager(false).contains(entity);
	}

	public LockModeType getLockMode(Object entity) {
		return getEntityManager(true).getLockMode(entity);
	}

	public void setProperty(String name, Object value) {
		getEntityManager(false).setProperty(name, value);
	}

	public Map<String, Object> getProperties() {
		return getEntityManager(false).getProperties();
	}

	/**
	 * Each query factory takes the context first and passes the same one to nonTxQuery, which
	 * compares it with the thread's context.
	 */
	public Query createQuery(String qlString) {
		EntityManager em = getEntityManager(false);
		return nonTxQuery(em, em.createQuery(qlString));
	}

	public <T> TypedQuery<T> createQuery(CriteriaQuery<T> criteriaQuery) {
		EntityManager em = getEntityManager(false);
		return nonTxQuery(em, em.createQuery(criteriaQuery));
	}

	public <T> TypedQuery<T> createQuery(String qlString, Class<T> resultClass) {
		EntityManager em = getEntityManager(false);
		return nonTxQuery(em, em.createQuery(qlString, resultClass));
	}

	public Query createNamedQuery(String name) {
		EntityManager em = getEntityManager(false);
		return nonTxQuery(em, em.createNamedQuery(name));
	}

	public <T> TypedQuery<T> createNamedQuery(String name, Class<T> resultClass) {
		EntityManager em = getEntityManager(false);
		return nonTxQuery(em, em.createNamedQuery(name, resultClass));
	}

	public Query createNativeQuery(String sqlString) {
		EntityManager em = getEntityManager(false);
		return nonTxQuery(em, em.createNativeQuery(sqlString));
	}

	public Query createNativeQuery(String sqlString, Class resultClass) {
		EntityManager em = getEntityManager(false);
		return nonTxQuery(em, em.createNativeQuery(sqlString, resultClass));
	}

	public Query createNativeQuery(String sqlString, String resultSetMapping) {
		EntityManager em = getEntityManager(false);
		return nonTxQuery(em, em.createNativeQuery(sqlString, resultSetMapping));
	}

	public void joinTransaction() {
		getEntityManager(true).joinTransaction();
	}

	public <T> T unwrap(Class<T> cls) {
		// unwrap(EntityManager.class) or unwrap(ManagedEntityManager.class) returns this wrapper
		// itself; any other class is handed to the current context.
		if (cls.isInstance(this)) {
			return cls.cast(this);
		}
		return getEntityManager(false).unwrap(cls);
	}

	public Object getDelegate() {
		return getEntityManager(false).getDelegate();
	}

	/** The container closes its persistence contexts; the application may not. */
	public void close() {
		throw new IllegalStateException("A container-managed EntityManager cannot be closed by the application.");
	}

	/**
	 * Reports the state of the unit's factory, since this wrapper itself never closes.
	 */
	public boolean isOpen() {
		return persistenceUnit.getEntityManagerFactory().isOpen();
	}

	public EntityTransaction getTransaction() {
		throw new IllegalStateException("A container-managed EntityManager uses JTA transactions; getTransaction() is not allowed.");
	}

	public EntityManagerFactory getEntityManagerFactory() {
		// Obtained through the unit rather than by returning the provider's factory directly.
		return persistenceUnit.createManagedEntityManagerFactory();
	}

	public CriteriaBuilder getCriteriaBuilder() {
		return persistenceUnit.getEntityManagerFactory().getCriteriaBuilder();
	}

	public Metamodel getMetamodel() {
		return persistenceUnit.getEntityManagerFactory().getMetamodel();
	}

	public String toString() {
		return "ManagedEntityManager[" + persistenceUnit.getUnitName() + ", " + type + "]";
	}
}
