/*
 * Collects a module's singleton containers by bean name; startup initializes each one marked for
 * startup after its dependencies, by a depth-first walk that records the initialization order.
 * Shutdown walks that order backwards, with the map's other singleton containers put first so they
 * shut down last. The methods that change state hold the instance lock, and initialized is
 * volatile so isInitialized reads it without the lock.
 */
package jeus.ejb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeus.ejb.container.ContainerException;
import jeus.ejb.container3.SingletonSessionContainer;
import jeus.util.LeftTime;

/**
 * Initializes the singletons of a module marked @Startup when the module starts, those they
 * depend on (@DependsOn) first, and shuts the singletons down in the reverse order.
 */
public class SingletonInitializer {
	/**
	 * Insertion order decides which startup singleton is walked first; a second container with the
	 * same bean name replaces the first.
	 */
	private final Map<String, SingletonSessionContainer> containers = new LinkedHashMap<String, SingletonSessionContainer>();
	private final List<SingletonSessionContainer> initOrder = new ArrayList<SingletonSessionContainer>();
	private volatile boolean initialized;

	public synchronized void addSingletonContainer(SingletonSessionContainer container) {
		containers.put(container.getBeanName(), container);
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Initializes the startup singletons of the module, dependencies first. */
	public synchronized void startup(String moduleId) throws ContainerException {
		List<String> visiting = new ArrayList<String>();
		for (SingletonSessionContainer c : containers.values()) {
			if (c.isInitOnStartup())
				init(c, visiting);
		}
		initialized = true;
	}

	private void init(SingletonSessionContainer c, List<String> visiting) throws ContainerException {
		if (initOrder.contains(c))
			return;
		// A name already on the current path means a cycle: A depending on B depending on A fails
		// with visiting [A, B].
		if (visiting.contains(c.getBeanName()))
			throw new ContainerException("the singletons " + visiting + " depend on each other in a circle");
		visiting.add(c.getBeanName());
		for (String dep : ((jeus.ejb.metadata.SessionBeanInfo) c.getBeanInfo()).getDependsOn()) {
			// Only the text after the first '#' names the bean, so a.jar#Cache looks up Cache
			// among this module's singletons.
			String name = dep.indexOf('#') >= 0 ? dep.substring(dep.indexOf('#') + 1) : dep;
			SingletonSessionContainer d = containers.get(name);
			if (d == null)
				throw new ContainerException("the singleton " + c.getBeanName() + " depends on " + dep
						+ ", which is not a singleton of the module");
			init(d, visiting);
		}
		visiting.remove(c.getBeanName());
		c.initialize();
		initOrder.add(c);
	}

	/** Shuts down the initialized singletons of the given containers, the last initialized first. */
	public synchronized void shutdown(Map<String, BeanContainer> containerList, LeftTime leftTime) {
		List<SingletonSessionContainer> order = new ArrayList<SingletonSessionContainer>(initOrder);
		for (BeanContainer c : containerList.values()) {
			if (c instanceof SingletonSessionContainer && !order.contains(c))
				order.add(0, (SingletonSessionContainer) c);
		}
		for (int i = order.size() - 1; i >= 0; i--) {
			SingletonSessionContainer c = order.get(i);
			if (containerList.containsValue(c))
				c.shutdown();
		}
		initOrder.clear();
		initialized = false;
	}
}
