/*
 * Passes every call to the unit. Entity managers come from PersistenceUnit.createEntityManager,
 * while the criteria builder, metamodel, properties, cache and utilities come from the unit's
 * provider factory. Nothing is cached here, so each call reflects the unit's current factory.
 */
package jeus.persistence.container;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Cache;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.metamodel.Metamodel;

/**
 * The container-managed EntityManagerFactory that a persistence-unit-ref hands to the application.
 * The container owns the factory of the unit, so the application cannot close it.
 */
public class ManagedEntityManagerFactory implements EntityManagerFactory, Serializable {
	/**
	 * Supplies both new entity managers and the provider factory that the queries below read from.
	 */
	private final transient PersistenceUnit persistenceUnit;

	public ManagedEntityManagerFactory(PersistenceUnit persistenceUnit) {
		this.persistenceUnit = persistenceUnit;
	}

	/**
	 * Passes an empty map rather than null, so the unit gets the same kind of argument from both
	 * overloads.
	 */
	public EntityManager createEntityManager() {
		return persistenceUnit.createEntityManager(new HashMap());
	}

	public EntityManager createEntityManager(Map map) {
		return persistenceUnit.createEntityManager(map);
	}

	public CriteriaBuilder getCriteriaBuilder() {
		return persistenceUnit.getEntityManagerFactory().getCriteriaBuilder();
	}

	public Metamodel getMetamodel() {
		return persistenceUnit.getEntityManagerFactory().getMetamodel();
	}

	public boolean isOpen() {
		return persistenceUnit.getEntityManagerFactory().isOpen();
	}

	/**
	 * Throws instead of closing, and isOpen keeps reporting the underlying factory's state.
	 */
	public void close() {
		throw new IllegalStateException("The container-managed EntityManagerFactory of the persistence unit "
				+ persistenceUnit.getUnitName() + " cannot be closed by the application.");
	}

	public Map<String, Object> getProperties() {
		return persistenceUnit.getEntityManagerFactory().getProperties();
	}

	public Cache getCache() {
		return persistenceUnit.getEntityManagerFactory().getCache();
	}

	public PersistenceUnitUtil getPersistenceUnitUtil() {
		return persistenceUnit.getEntityManagerFactory().getPersistenceUnitUtil();
	}

	public String toString() {
		return "ManagedEntityManagerFactory[" + persistenceUnit.getUnitName() + "]";
	}
}
