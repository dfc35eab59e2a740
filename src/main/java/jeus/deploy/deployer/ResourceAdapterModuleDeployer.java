package jeus.deploy.deployer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.connector.ManagedResourceAdapter;
import jeus.deploy.deployer.description.type.JeusModuleType;

/**
 * The deployer of a resource adapter module. The started resource adapters of the server are kept
 * by name, for the message-driven beans that use them.
 */
public class ResourceAdapterModuleDeployer extends ModuleDeployer {
	private static final Map<String, ManagedResourceAdapter> managedResourceAdapters = new ConcurrentHashMap<String, ManagedResourceAdapter>();

	public ResourceAdapterModuleDeployer() {
		super(JeusModuleType.RAR);
	}

	public static void registerManagedResourceAdapter(String name, ManagedResourceAdapter adapter) {
		managedResourceAdapters.put(name, adapter);
	}

	public static void unregisterManagedResourceAdapter(String name) {
		managedResourceAdapters.remove(name);
	}

	/**
	 * The started resource adapter of the name, or null.
	 */
	public static ManagedResourceAdapter getManagedResourceAdapter(String name) {
		return name == null ? null : managedResourceAdapters.get(name);
	}
}
