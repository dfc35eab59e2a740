/*
 * Binds a container-managed EntityManager for a persistence unit. Unless a lookup name redirects
 * the entry, binding finds the unit through PersistenceUnitRef.lookupUnit and wraps a newly made
 * managed EntityManager in an object-kind reference.
 */
package jeus.container.namingenv;

import java.util.Map;

import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContextType;

import jeus.persistence.container.PersistenceUnit;

/**
 * A persistence-context-ref (or @PersistenceContext): a container-managed EntityManager of a
 * persistence unit, transaction-scoped or extended.
 */
public class PersistenceContextRef extends EnvRef {
	private final String unitName;
	private final PersistenceContextType type;
	private final Map properties;

	public PersistenceContextRef(String name, String unitName, PersistenceContextType type, Map properties) {
		super(name);
		// A null or blank unit name is stored as null; any other name has its surrounding spaces
		// dropped.
		this.unitName = isEmpty(unitName) ? null : unitName.trim();
		// A missing context type becomes TRANSACTION, so getType never returns null.
		this.type = type == null ? PersistenceContextType.TRANSACTION : type;
		this.properties = properties;
	}

	public String getUnitName() {
		return unitName;
	}

	public PersistenceContextType getType() {
		return type;
	}

	public Map getProperties() {
		return properties;
	}

	@Override
	public Object getBindingObject(NamingEnvManager manager) throws NamingException {
		// With a lookup name the entry is a link resolved by EnvRef, and no unit is looked up.
		if (lookupName != null)
			return super.getBindingObject(manager);
		PersistenceUnit unit = PersistenceUnitRef.lookupUnit(unitName);
		// The stored type and properties go to the unit unchanged; it decides how to use them.
		EntityManager em = unit.createManagedEntityManager(type, properties);
		return EnvObjectFactory.reference(EntityManager.class, EnvObjectFactory.KIND_OBJECT, em);
	}
}
