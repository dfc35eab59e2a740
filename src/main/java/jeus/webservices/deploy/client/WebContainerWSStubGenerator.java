/*
 * Points the stub generation of WSStubGenerator at a web module, whose generated client classes
 * are compiled into WEB-INF/classes under the module directory.
 */
package jeus.webservices.deploy.client;

import java.io.File;
import java.util.List;

/**
 * Client stubs of the service-refs of a web module, compiled into WEB-INF/classes.
 */
public class WebContainerWSStubGenerator extends WSStubGenerator {
	private String contextName;

	public WebContainerWSStubGenerator(String contextName, List serviceRefPairs, ClassLoader loader) {
		super(serviceRefPairs, loader);
		this.contextName = contextName;
	}

	/**
	 * With a null loader, locate finds service-ref files only under the module directory.
	 */
	public WebContainerWSStubGenerator(String contextName, List serviceRefPairs) {
		this(contextName, serviceRefPairs, null);
	}

	protected File getClassesDir(File moduleDir) {
		return new File(moduleDir, "WEB-INF" + File.separator + "classes");
	}
}
