/*
 * Carries per-deployment state used while building a naming environment: a required JNDI
 * environment mapping group, an optional execution module with its root archive URI, a managed
 * bean manager and a small key/value store. The constructor without a module puts the context in
 * client mode, and isServerMode reports the opposite of that.
 */
package jeus.container.namingenv;

import java.util.HashMap;
import java.util.Map;

import jeus.container.ExecutionModule;
import jeus.container.managedbean.ManagedBeanManager;

public class EnvironmentContext {
	/**
	 * Keys are unique, so setContextData replaces any earlier value for the same key; an absent
	 * key reads as null.
	 */
	protected Map<String, Object> context = new HashMap<String, Object>(4);
	protected ExecutionModule module;
	protected JndiEnvironmentMappingGroup environmentMapping;
	protected String rootArchiveUri;
	protected boolean clientMode;
	private ManagedBeanManager managedBeanManager;

	/**
	 * Client mode: module stays null, and rootArchiveUri stays null unless setRootArchiveUri is
	 * called.
	 */
	public EnvironmentContext(JndiEnvironmentMappingGroup deploymentDescMap) {
		assert (deploymentDescMap != null);
		this.environmentMapping = deploymentDescMap;
		this.clientMode = true;
	}

	/**
	 * Server mode, because clientMode keeps its false default; the root archive URI is taken from
	 * the module's deployment root archive.
	 */
	public EnvironmentContext(ExecutionModule module, JndiEnvironmentMappingGroup deploymentDescMap) {
		assert (module != null);
		assert (deploymentDescMap != null);
		this.module = module;
		this.environmentMapping = deploymentDescMap;
		this.rootArchiveUri = module.getDeploymentRootArchive().getArchiveUri();
	}

	public boolean contains(String key) {
		return context.containsKey(key);
	}

	public Object getContextData(String key) {
		return context.get(key);
	}

	public void setContextData(String key, Object value) {
		context.put(key, value);
	}

	public ExecutionModule getModule() {
		return module;
	}

	public JndiEnvironmentMappingGroup getEnvironmentMapping() {
		return environmentMapping;
	}

	/**
	 * True only for contexts built with a module, since clientMode is set only in the client
	 * constructor and has no setter.
	 */
	public boolean isServerMode() {
		return !clientMode;
	}

	public void setManagedBeanManager(ManagedBeanManager man) {
		this.managedBeanManager = man;
	}

	public ManagedBeanManager getManagedBeanManager() {
		return managedBeanManager;
	}

	public String getRootArchiveUri() {
		return rootArchiveUri;
	}

	public void setRootArchiveUri(String rootArchiveUri) {
		this.rootArchiveUri = rootArchiveUri;
	}

}
