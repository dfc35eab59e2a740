/*
 * Binds a container-managed EntityManagerFactory and holds the unit lookup that
 * PersistenceContextRef also calls. Both find the unit through the module that
 * ContainerExecutionContext reports at binding time, so binding fails when no module is current.
 * Every failure of the lookup reaches the caller as a NamingException.
 */
package jeus.container.namingenv;

import javax.naming.NamingException;
import javax.persistence.EntityManagerFactory;

import jeus.container.ContainerExecutionContext;
import jeus.container.ExecutionModule;
import jeus.persistence.container.PersistenceUnit;

/**
 * A persistence-unit-ref (or @PersistenceUnit): the container-managed EntityManagerFactory of a
 * persistence unit of the module or application.
 */
public class PersistenceUnitRef extends EnvRef {
	private final String unitName;

	public PersistenceUnitRef(String name, String unitName) {
		super(name);
		// A null or blank unit name is stored as null; any other name is trimmed.
		this.unitName = isEmpty(unitName) ? null : unitName.trim();
	}

	public String getUnitName() {
		return unitName;
	}

	@Override
	public Object getBindingObject(NamingEnvManager manager) throws NamingException {
		// A lookup name makes the entry a link handled by EnvRef, so no unit is searched and no
		// factory is made.
		if (lookupName != null)
			return super.getBindingObject(manager);
		PersistenceUnit unit = lookupUnit(unitName);
		EntityManagerFactory emf = unit.createManagedEntityManagerFactory();
		return EnvObjectFactory.reference(EntityManagerFactory.class, EnvObjectFactory.KIND_OBJECT, emf);
	}

	static PersistenceUnit lookupUnit(String unitName) throws NamingException {
		ExecutionModule module = ContainerExecutionContext.getExecutionModule();
		// With no current module there is nothing to search, so binding fails here instead of
		// returning null.
		if (module == null)
			throw new NamingException("no module to look up the persistence unit " + unitName + " in");
		try {
			PersistenceUnit unit = module.lookupPersistenceUnit(unitName);
			// A module that returns null for the name is reported the same way as a failed lookup.
			if (unit == null)
				throw new NamingException("no persistence unit " + unitName);
			return unit;
		} catch (NamingException e) {
			// NamingExceptions, including the missing-unit one thrown just above, pass through as
			// they are. Any other exception is wrapped, with the original kept as root cause so
			// its stack trace is not lost.
			throw e;
		} catch (Exception e) {
			NamingException ne = new NamingException("cannot find the persistence unit " + unitName + ": " + e);
			ne.setRootCause(e);
			throw ne;
		}
	}
}
