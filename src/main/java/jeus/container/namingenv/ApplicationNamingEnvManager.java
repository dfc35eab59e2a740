package jeus.container.namingenv;

import javax.naming.NamingException;

/**
 * The environment of an application (java:app names): shared by the modules of the application,
 * and the context in which components injected outside a module (e.g. by CDI) find their entries.
 */
public class ApplicationNamingEnvManager {
	private final String applicationName;
	private final NamingEnvManager appEnvManager;

	public ApplicationNamingEnvManager(String applicationName, String appRoot) {
		this.applicationName = applicationName;
		this.appEnvManager = new NamingEnvManager(new NamingEnvironment(), appRoot);
		this.appEnvManager.getNamingEnvironment().setCompName(applicationName);
	}

	public String getApplicationName() {
		return applicationName;
	}

	public NamingEnvironment getNamingEnvironment() {
		return appEnvManager.getNamingEnvironment();
	}

	public NamingEnvManager getNamingEnvManager() {
		return appEnvManager;
	}

	public void bind() throws NamingException {
		appEnvManager.bindEntries();
	}

	public void unbind() {
		appEnvManager.unbindEntries();
	}
}
