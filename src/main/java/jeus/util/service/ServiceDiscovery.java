package jeus.util.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Finds the implementations of a service interface that the class path declares in
 * META-INF/services/&lt;interface name&gt;.
 */
public class ServiceDiscovery<T> {
	private final Class<T> service;
	private final ClassLoader loader;

	public ServiceDiscovery(Class<T> service) {
		this(service, Thread.currentThread().getContextClassLoader() != null
				? Thread.currentThread().getContextClassLoader() : service.getClassLoader());
	}

	public ServiceDiscovery(Class<T> service, ClassLoader loader) {
		this.service = service;
		this.loader = loader;
	}

	/** An instance of each declared implementation; one that cannot be made is skipped. */
	public List<T> getServices() {
		List<T> services = new ArrayList<T>();
		Iterator<T> it = ServiceLoader.load(service, loader).iterator();
		while (true) {
			try {
				if (!it.hasNext())
					break;
				services.add(it.next());
			} catch (ServiceConfigurationError e) {
				// a broken declaration: the others are still loaded
			}
		}
		return services;
	}
}
