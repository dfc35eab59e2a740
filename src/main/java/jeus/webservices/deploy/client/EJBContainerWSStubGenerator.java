package jeus.webservices.deploy.client;

import java.io.File;
import java.util.List;

/**
 * Client stubs of the service-refs of an EJB's beans, compiled into the module's client view
 * directory.
 */
public class EJBContainerWSStubGenerator extends WSStubGenerator {
	public EJBContainerWSStubGenerator(List serviceRefPairs, ClassLoader loader) {
		super(serviceRefPairs, loader);
	}

	protected File getClassesDir(File moduleDir) {
		return moduleDir;
	}
}
