/*
 * Wraps one container-created EntityManagerFactory and binds EntityManagers to JTA transactions.
 * Managed factory and manager wrappers are built around this object, while createEntityManager
 * passes properties straight to the factory and uses an empty map in place of null.
 * associatePersistenceContextWithTx joins a context to the current transaction, stores it in
 * txLocal, and registers a synchronization that closes transaction-scoped contexts once the
 * transaction completes. close shuts the factory only if it is still open, and it logs any failure
 * instead of throwing it.
 */
package jeus.persistence.container;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContextType;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import jeus.transaction.TransactionLocal;
import jeus.transaction.TxHelper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JPA;

public class PersistenceUnit {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.persistence");
	protected static final TransactionManager tm = TxHelper.getTransactionManager();

	protected PersistenceUnits persistenceUnits;
	protected String unitName;// persistence unit name
	protected EntityManagerFactory emf;
	/**
	 * Written by associatePersistenceContextWithTx and read back by
	 * getTxAssociatedPersistenceContext.
	 */
	protected TransactionLocal<EntityManager> txLocal = new TransactionLocal<EntityManager>();

	protected PersistenceUnit(PersistenceUnits pus, String unitName, EntityManagerFactory emf) {
		this.persistenceUnits = pus;
		this.unitName = unitName;
		this.emf = emf;
	}

	public PersistenceUnits getPersistenceUnits() {
		return persistenceUnits;
	}

	public String getUnitName() {
		return unitName;
	}

	public ManagedEntityManagerFactory createManagedEntityManagerFactory() {
		return new ManagedEntityManagerFactory(this);
	}

	public ManagedEntityManager createManagedEntityManager(PersistenceContextType type, Map properties) {
		// A null type is rejected here, before any manager is built. Null properties become an
		// empty map, so ManagedEntityManager never receives null.
		if (type == null) {
			throw new NullPointerException();
		}
		if (properties == null) {
			properties = new HashMap();
		}
		return new ManagedEntityManager(this, type, properties);
	}

	EntityManagerFactory getEntityManagerFactory() {
		return emf;
	}

	public EntityManager createEntityManager(Map properties) {
		if (properties == null) {
			properties = new HashMap();
		}
		return emf.createEntityManager(properties);
	}

	/**
	 * Catches Throwable, so a failure in one unit is only logged and PersistenceUnits.close goes
	 * on to the remaining units.
	 */
	void close() {
		try {
			if (emf.isOpen()) {
				emf.close();
			}

			if (logger.isLoggable(JeusMessage_JPA._21_LEVEL)) {
				logger.log(JeusMessage_JPA._21_LEVEL, JeusMessage_JPA._21, unitName);
			}

		} catch (Throwable e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public EntityManager getTxAssociatedPersistenceContext() {
		return txLocal.get();
	}

	public void associatePersistenceContextWithTx(EntityManager pc, PersistenceContextType type) {
		assert pc != null && type != null;

		// The context is joined and stored before the synchronization is registered. If
		// registration fails, it stays joined and stored, but the caller still gets an
		// IllegalStateException that wraps the cause.
		pc.joinTransaction();
		txLocal.set(pc);

		try {
			Transaction tx = tm.getTransaction();
			PersistenceContextSynchronization synchronization = new PersistenceContextSynchronization(pc, type);
			// Under JTA, a transaction already marked for rollback refuses registration with
			// RollbackException. Both checked failures are rethrown as IllegalStateException.
			tx.registerSynchronization(synchronization);
			logger.log(JeusMessage_JPA._22_LEVEL, JeusMessage_JPA._22, new Object[] {pc, tx});
		} catch (SystemException ex) {
			logger.log(Level.WARNING, "failed to register Synchronization for persistence context", ex);
			throw new IllegalStateException(ex);
		} catch (RollbackException ex) {
			logger.log(Level.WARNING, "failed to register Synchronization for persistence context", ex);
			throw new IllegalStateException(ex);
		}
	}

	private class PersistenceContextSynchronization implements Synchronization {
		EntityManager pc;
		PersistenceContextType type;

		public PersistenceContextSynchronization(EntityManager pc, PersistenceContextType type) {
			this.pc = pc;
			this.type = type;
		}

		public void beforeCompletion() {
		}

		/**
		 * The status is ignored, so TRANSACTION-scoped contexts are closed after either commit or
		 * rollback. EXTENDED contexts are left open.
		 */
		public void afterCompletion(int status) {
			if (type == PersistenceContextType.TRANSACTION) {
				logger.log(JeusMessage_JPA._23_LEVEL, JeusMessage_JPA._23, pc);
				pc.close();
			}
		}
	}
}
