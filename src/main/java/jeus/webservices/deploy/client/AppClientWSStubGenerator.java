package jeus.webservices.deploy.client;

import java.io.File;
import java.util.List;

/**
 * Client stubs of the service-refs of an application client, compiled into the client's
 * directory.
 */
public class AppClientWSStubGenerator extends WSStubGenerator {
	public AppClientWSStubGenerator(List serviceRefPairs) {
		super(serviceRefPairs, Thread.currentThread().getContextClassLoader());
	}

	protected File getClassesDir(File moduleDir) {
		return moduleDir;
	}
}
