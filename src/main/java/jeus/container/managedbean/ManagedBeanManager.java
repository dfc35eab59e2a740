package jeus.container.managedbean;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.container.namingenv.NamingEnvironment;

/**
 * The managed beans of a module: their metadata by class name and the naming environment they
 * share, read from the annotated classes of the module.
 */
public class ManagedBeanManager {
	private final NamingEnvironment namingEnvironment;
	private final Map<String, ManagedBeanInfo> managedBeanInfos = new LinkedHashMap<String, ManagedBeanInfo>();

	public ManagedBeanManager() {
		this(new NamingEnvironment());
	}

	public ManagedBeanManager(NamingEnvironment namingEnvironment) {
		this.namingEnvironment = namingEnvironment;
	}

	public NamingEnvironment getNamingEnvironment() {
		return namingEnvironment;
	}

	public synchronized void addManagedBeanInfo(String className, ManagedBeanInfo info) {
		managedBeanInfos.put(className, info);
	}

	public synchronized ManagedBeanInfo getManagedBeanInfo(String className) {
		return managedBeanInfos.get(className);
	}

	public synchronized Collection<ManagedBeanInfo> getManagedBeanInfos() {
		return Collections.unmodifiableCollection(managedBeanInfos.values());
	}

}
