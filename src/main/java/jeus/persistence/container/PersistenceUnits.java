/*
 * Builds one PersistenceUnit for each unit declared in a parsed persistence descriptor and keeps
 * them by unit name. For each unit it resolves the provider and creates a container
 * EntityManagerFactory. Units become visible through getPersistenceUnit only after load has run.
 * Once a load succeeds, later calls return at once. A failure while loading closes the units
 * created so far and is reported as a DeploymentException. lookupPersistenceUnit does not use this
 * map; it asks the current execution module instead.
 */
package jeus.persistence.container;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;

import jeus.container.ContainerExecutionContext;
import jeus.container.ExecutionModule;
import jeus.management.j2ee.DeploymentException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JPA;
import jeus.xml.binding.j2ee.Persistence;

public class PersistenceUnits {
	static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.persistence");
	protected String persistenceUnitUri;
    // root of the persistence units; jar files are resolved against its parent
	protected File persistenceUnitRootFile;
	// parsed persistence descriptor
	protected Persistence persistenceDescriptor;
	/**
	 * Set only after every unit has loaded. It stays false when the descriptor declares no units
	 * or when loading fails, so load may run again.
	 */
	protected boolean isInitialized;
	protected Map<String, PersistenceUnit> persistenceUnitMap = new HashMap<String, PersistenceUnit>();

	public PersistenceUnits(String puUri, File puFile, Persistence persistenceDescriptor) {
		assert puUri != null;
		assert puFile != null;
		assert persistenceDescriptor != null;

		persistenceUnitUri = puUri;
		persistenceUnitRootFile = puFile;
		this.persistenceDescriptor = persistenceDescriptor;
	}

	public String getPersistenceUnitUri() {
		return persistenceUnitUri;
	}

	public File getPersistenceUnitRootFile() {
		return persistenceUnitRootFile;
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	public Persistence getPersistenceDescriptor() {
		return persistenceDescriptor;
	}

	public PersistenceUnit getPersistenceUnit(String unitName) {
		return persistenceUnitMap.get(unitName);
	}

	public Collection<PersistenceUnit> getPersistenceUnitCollection() {
		return Collections.unmodifiableCollection(persistenceUnitMap.values());
	}

	public void load(ClassLoader loader) throws DeploymentException {
		// guard against repeated initialization
		if (isInitialized) {
			return;
		}

		// load from persistence descriptor
        List<Persistence.PersistenceUnit> punits = persistenceDescriptor.getPersistenceUnit();

		// Returns without setting isInitialized, so an empty descriptor is rechecked on every
		// call.
		if (punits == null || punits.size() == 0) {
			return;
		}

		try {
            for (Persistence.PersistenceUnit punit : punits) {
				// The constructor looks up data sources through JNDI and resolves jar files
				// against the root file's parent. It throws DeploymentException when a required
				// data source is missing.
				PersistenceUnitInfo pi = new PersistenceUnitInfoImpl(persistenceDescriptor.getVersion(), punit, this, loader);
                String providerClassName = pi.getPersistenceProviderClassName();
                PersistenceProvider persistenceProvider;
				// provider class
				try {
					persistenceProvider = PersistenceProviders.createPersistenceProvider(loader, providerClassName);
				} catch (Exception ex) {
					throw new DeploymentException("provider class " + providerClassName + " is not valid in persistence.xml", ex);
				}

				// create EntityManagerFactory
				String unitName = pi.getPersistenceUnitName();
				Map properties = PersistenceProviders.getDefaultPersistenceProperties();
				EntityManagerFactory emf = persistenceProvider.createContainerEntityManagerFactory(pi, properties);
				logger.log(JeusMessage_JPA._25_LEVEL, JeusMessage_JPA._25, unitName);

				PersistenceUnit managed = new PersistenceUnit(this, unitName, emf);
				// A later unit with the same name replaces the earlier map entry.
				persistenceUnitMap.put(unitName, managed);

				// create and close an entity manager right away
				EntityManager em = emf.createEntityManager();
				em.close();
			}

			isInitialized = true;
		} catch (DeploymentException ex) {
			// Closes every unit already put in the map, including those created earlier in this
			// same call.
			close();
			throw ex;
		} catch (Exception ex) {
			close();
			throw new DeploymentException(ex.getMessage(), ex);
		}
	}

	public void close() {
		if (persistenceUnitMap.size() == 0) {
			return;
		}

        for (PersistenceUnit pu : persistenceUnitMap.values()) {
			logger.log(JeusMessage_JPA._26_LEVEL, JeusMessage_JPA._26, pu.getUnitName());
			// PersistenceUnit.close logs its own failures, so one bad unit does not stop the loop.
			pu.close();
		}
	}

    /**
     * Looks up a PersistenceUnit in the current execution module.
     *
     * @param puUri persistence unit uri
     * @param unitName persistence unit name
     * @return PersistenceUnit
     */
	static PersistenceUnit lookupPersistenceUnit(String puUri, String unitName) {
		// The execution module comes from the container's current context. Whether it is present
		// is checked only by the assertion.
		ExecutionModule module = ContainerExecutionContext.getExecutionModule();
		assert module != null;
		return module.lookupPersistenceUnit(puUri, unitName);
	}

}
