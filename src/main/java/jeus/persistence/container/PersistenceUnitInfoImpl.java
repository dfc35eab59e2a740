package jeus.persistence.container;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;

import jeus.management.j2ee.DeploymentException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JPA;
import jeus.xml.binding.j2ee.Persistence;

/**
 * This class is an implementation of javax.persistence.spi.PersistenceUnitInfo.
 * It is instantiated from deployment descriptor that is logically like persistence.xml and so on.
 */
public class PersistenceUnitInfoImpl implements PersistenceUnitInfo {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.persistence");

	protected String unitName;
	protected String persistenceProviderClassName;
	protected PersistenceUnitTransactionType transactionType;
	protected DataSource jtaDataSource;
	protected DataSource nonJtaDataSource;
	protected List<String> mappingFileNames;
	protected List<URL> jarFilesUrls;
	protected URL persistenceUnitRootUrl;
	protected List<String> managedClassNames;
	protected boolean excludeUnlistedClasses;
	protected Properties properties;
	protected ClassLoader classLoader;
	protected String version;
    protected ValidationMode vMode;

	private static final String DEFAULT_JPA_VERSION = "2.0";

	/**
	 * Fills every PersistenceUnitInfo field from one descriptor unit. Naming and JNDI problems
	 * become DeploymentException. An unmatched validation-mode name (IllegalArgumentException) or
	 * a malformed URL escapes unchecked.
	 */
	public PersistenceUnitInfoImpl(String version, Persistence.PersistenceUnit punit, PersistenceUnits units, ClassLoader loader)
			throws DeploymentException {
		this.version = version;

		// A blank version falls back to DEFAULT_JPA_VERSION.
		if (isNullOrEmpty(version)) {
			this.version = DEFAULT_JPA_VERSION;
		}

        unitName = punit.getName();

		// Blank names, including whitespace-only ones, are stored as "". PersistenceUnits keys its
		// map by this value, so two such units share one key.
		if (isNullOrEmpty(unitName)) {
			unitName = "";
		}

        persistenceProviderClassName = punit.getProvider();

		if (isNullOrEmpty(persistenceProviderClassName)) {
			persistenceProviderClassName = PersistenceProviders.getDefaultPersistenceProviderClassName();
		}

        // JTA unless the descriptor explicitly sets RESOURCE_LOCAL.
        transactionType = PersistenceUnitTransactionType.JTA;

        if (punit.isSetTransactionType() &&
                punit.getTransactionType() == jeus.xml.binding.j2ee.PersistenceUnitTransactionType.RESOURCE_LOCAL) {
            transactionType = PersistenceUnitTransactionType.RESOURCE_LOCAL;
        }

        if (punit.getValidationMode() != null) {
        	// Relies on the descriptor enum and ValidationMode having identical constant names.
        	vMode = ValidationMode.valueOf(punit.getValidationMode().name());
        }

        String jtaDataSourceName = punit.getJtaDataSource();
        String nonJtaDataSourceName = punit.getNonJtaDataSource();
		final String DEFAULT_DS = "jdbc/__default";

		// The default name is used only when both names are blank. If just one is given, the other
		// stays blank.
		if (isNullOrEmpty(jtaDataSourceName) && isNullOrEmpty(nonJtaDataSourceName)) {
			jtaDataSourceName = DEFAULT_DS;
			nonJtaDataSourceName = DEFAULT_DS;
		}

		InitialContext ctx = null;

		try {
			ctx = new InitialContext();

			// JTA requires and resolves jta-data-source here. RESOURCE_LOCAL only requires
			// non-jta-data-source, which is resolved below together with the optional JTA case.
			switch (transactionType) {
				case JTA:
					if (isNullOrEmpty(jtaDataSourceName)) {
						throw new DeploymentException("jta-data-source should be given for the persistence unit " + unitName);
					}

					try {
						jtaDataSource = (DataSource) ctx.lookup(jtaDataSourceName);
					} catch (NamingException ex) {
						throw new DeploymentException("Could not find jta-data-source '" + jtaDataSourceName + "' for the persistence unit " + unitName,
								ex);
					}

					break;

				case RESOURCE_LOCAL:
					if (isNullOrEmpty(nonJtaDataSourceName)) {
						throw new DeploymentException("non-jta-data-source should be given for the persistence unit " + unitName);
					}

					break;

				default:
					throw new RuntimeException();
			}

			// Looked up whenever a name is present, for either transaction type.
			if (!isNullOrEmpty(nonJtaDataSourceName)) {
				try {
					nonJtaDataSource = (DataSource) ctx.lookup(nonJtaDataSourceName);
				} catch (NamingException ex) {
					throw new DeploymentException("Could not find non-jta-data-source '" + nonJtaDataSourceName + "' for the persistence unit " +
							unitName, ex);
				}
			}
		} catch (NamingException ex) {
			throw new DeploymentException("Internal error", ex);
		} finally {
			// Close failures are ignored so they cannot mask a result or exception from the block
			// above.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ignore) {}
			}
		}

        mappingFileNames = punit.getMappingFile();

		assert mappingFileNames != null;

		// copy jar file name to URL
        List<String> jarFiles = punit.getJarFile();
		jarFilesUrls = new ArrayList<URL>(jarFiles.size());

		if (jarFiles.size() > 0) {
			File parentFile = units.getPersistenceUnitRootFile().getParentFile();

            for (String jarPath : jarFiles) {
				File jarFile = new File(parentFile, jarPath.replace('/', File.separatorChar));

				try {
					jarFilesUrls.add(jarFile.toURI().toURL());
				} catch (MalformedURLException ex) {
					throw new RuntimeException(ex);
				}
			}
		}

		// persistence unit root url
		try {
			persistenceUnitRootUrl = units.getPersistenceUnitRootFile().toURI().toURL();
		} catch (MalformedURLException ex) {
			throw new RuntimeException(ex);
		}

        managedClassNames = punit.getClazz();

        // Stays false unless the descriptor sets it.
        if (punit.isSetExcludeUnlistedClasses()) {
            excludeUnlistedClasses = punit.isExcludeUnlistedClasses();
		}



		// Properties
		properties = new Properties();

        Persistence.PersistenceUnit.Properties propList = punit.getProperties();

		if (propList != null) {
            List<Persistence.PersistenceUnit.Properties.Property> propertyList = propList.getProperty();
            // A repeated name keeps its last value. Properties rejects a null name or value with
            // NullPointerException.
            for (Persistence.PersistenceUnit.Properties.Property property : propertyList) {
				properties.put(property.getName(), property.getValue());
			}
		}

		// classloader
		classLoader = loader;

	}

	/**
	 * True for null, "" and whitespace-only strings such as "  ".
	 */
	private static boolean isNullOrEmpty(String s) {
		return (s == null || s.length() == 0 || s.trim().equals(""));
	}

	/**
	 * Returns the name of the persistence unit. Corresponds to the name
	 * attribute in the persistence.xml file.
	 */
	public String getPersistenceUnitName() {
		return unitName;
	}

	/**
	 * Returns the fully qualified name of the persistence provider
	 * implementation class. Corresponds to the provider element in the
	 * persistence.xml file.
	 */
	public String getPersistenceProviderClassName() {
		return persistenceProviderClassName;
	}

	/**
	 * Returns the transaction type of the entity managers created by the
	 * PersistenceUnitManager. Corresponds to the transaction-type attribute in
	 * the persistence.xml file. If the transaction-type attribute is
	 * unspecified in the persistence.xml file, a transaction type of
	 * JTA is assumed.
	 * 
	 * @see javax.persistence.spi.PersistenceUnitTransactionType
	 */
	public PersistenceUnitTransactionType getTransactionType() {
		return transactionType;
	}

	/**
	 * Returns the JTA-enabled data source to be used by the persistence
	 * provider. The data source is the one specified by the jta-data-source
	 * element in the persistence.xml file for the persistence unit if such an
	 * element has been specified. Otherwise, an implementation-specific default
	 * data source may be supplied.
	 */
	public DataSource getJtaDataSource() {
		return jtaDataSource;
	}

	/**
	 * Returns a non-JTA-enabled data source to be used by the persistence
	 * provider for accessing data outside a JTA transaction. The data source is
	 * the one specified by the non-jta-data-source element in the
	 * persistence.xml file for the persistence unit if such an element has been
	 * specified. Otherwise, an implementation-specific default data source may
	 * be supplied.
	 */
	public DataSource getNonJtaDataSource() {
		return nonJtaDataSource;
	}

	/**
	 * Returns a list of the mapping file names that the persistence provider
	 * must load to determine the mappings for the entity classes. The mapping
	 * file names are those specified by the mapping-file elements in the
	 * persistence.xml file, if any.
	 */
	public List<String> getMappingFileNames() {
		return mappingFileNames;
	}

	/**
	 * Returns a list of URLs for the jar files that the persistence provider
	 * must examine for managed classes of the persistence unit. The list of
	 * URLs corresponds to the list of the decoded URLs for the jar-file
	 * elements in the persistence.xml file, if any.
	 */
	public List<URL> getJarFileUrls() {
		return jarFilesUrls;
	}

	/**
	 * Returns the URL for the jar file or directory that is the root of the
	 * persistence unit.
	 */
	public URL getPersistenceUnitRootUrl() {
		return persistenceUnitRootUrl;
	}

	/**
	 * Returns the list of the names of the classes that the persistence
	 * provider must add to its set of managed classes. Each name corresponds to
	 * a class element in the persistence.xml file, if any.
	 */
	public List<String> getManagedClassNames() {
		return managedClassNames;
	}

	/**
	 * Returns true if classes for the persistence unit are not to be examined
	 * for annotations.
	 */
	public boolean excludeUnlistedClasses() {
		return excludeUnlistedClasses;
	}

	/**
	 * The shared cache mode is not specified; always returns null.
	 */
	public SharedCacheMode getSharedCacheMode() {
		return null;
	}

	/**
	 * Returns the validation mode from the persistence.xml file, or null if
	 * none has been specified.
	 */
	public ValidationMode getValidationMode() {
		return vMode;
	}

	/**
	 * Returns a Properties object. Each property corresponds to a property
	 * element in the persistence.xml file, if any.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Returns the schema version of the persistence.xml file. (This corresponds
	 * to the version attribute in the persistence.xml file.) The version string
	 * has the format of n.n where the valid digits are 0-9.
	 */
	public String getPersistenceXMLSchemaVersion() {
		return version;
	}

	/**
	 * Returns the classloader that the provider may use to load any classes,
	 * resources, or open URLs.
	 */
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * Invoked by the persistence provider during initialization of this
	 * PersistenceUnitInfo instance. The ClassTransformer is registered with
	 * the class loader if that class loader supports transformation.
	 * 
	 * @param transformer
	 *            the transformer to register
	 */
	public void addTransformer(ClassTransformer transformer) {
		if (logger.isLoggable(JeusMessage_JPA._24_LEVEL)) {
			String[] params = new String[]{transformer.getClass().getName(), unitName};
			logger.log(JeusMessage_JPA._24_LEVEL, JeusMessage_JPA._24, params);
		}

		// With any other loader the transformer is only logged, never applied.
		if (classLoader instanceof TransformableClassLoader) {
			((TransformableClassLoader) classLoader).addTransformer(transformer);
		}
	}

	/**
	 * Returns a new temporary ClassLoader for this persistence unit that the
	 * persistence provider can use to inspect and load entity and other
	 * persistence classes to introspect the class metadata. If the class
	 * loader does not support transformation, the class loader itself is
	 * returned.
	 * 
	 * @return java.lang.ClassLoader
	 */
	public ClassLoader getNewTempClassLoader() {
		// Without transformation support the caller gets the live loader, not a temporary one.
		if (classLoader instanceof TransformableClassLoader) {
			return ((TransformableClassLoader) classLoader).getNewTempClassLoader();
		}

		return classLoader;
	}

}
