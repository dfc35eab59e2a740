package jeus.persistence.container;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceProviderResolverHolder;

import jeus.util.properties.JeusPersistenceProperties;

/**
 * Chooses and instantiates the persistence provider of a persistence unit.
 */
public final class PersistenceProviders {
	private PersistenceProviders() {
	}

	/**
	 * The provider named by jeus.persistence.default.provider, or else the first one found on the
	 * class path (META-INF/services/javax.persistence.spi.PersistenceProvider); null when there
	 * is none.
	 */
	public static String getDefaultPersistenceProviderClassName() {
		if (JeusPersistenceProperties.DEFAULT_PROVIDER != null && JeusPersistenceProperties.DEFAULT_PROVIDER.trim().length() > 0) {
			return JeusPersistenceProperties.DEFAULT_PROVIDER.trim();
		}
		List<PersistenceProvider> providers = PersistenceProviderResolverHolder.getPersistenceProviderResolver().getPersistenceProviders();
		return providers.isEmpty() ? null : providers.get(0).getClass().getName();
	}

	/**
	 * Loads the provider class with the module's loader and creates it.
	 */
	public static PersistenceProvider createPersistenceProvider(ClassLoader loader, String providerClassName) throws Exception {
		if (providerClassName == null) {
			throw new ClassNotFoundException("no persistence provider is given or found");
		}
		Class<?> providerClass = Class.forName(providerClassName, true, loader);
		return (PersistenceProvider) providerClass.newInstance();
	}

	/**
	 * Properties the container passes to every createContainerEntityManagerFactory call: none
	 * beyond those of the persistence unit.
	 */
	public static Map getDefaultPersistenceProperties() {
		return new HashMap();
	}
}
