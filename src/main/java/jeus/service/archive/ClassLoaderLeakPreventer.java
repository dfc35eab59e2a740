package jeus.service.archive;

import java.sql.DriverManager;

/**
 * Keeps the server's own threads and registries from holding the class loader of a module. The
 * JDBC drivers are loaded once with the server's loader as the context loader, so that the
 * threads and registries the drivers make on loading do not keep the loader of the module that
 * happened to touch JDBC first.
 */
public class ClassLoaderLeakPreventer {
	private static boolean jdbcLoaded;

	public static synchronized void preLoadJDBCThread() {
		if (jdbcLoaded)
			return;
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		try {
			thread.setContextClassLoader(ClassLoaderLeakPreventer.class.getClassLoader());
			DriverManager.getDrivers();
		} finally {
			thread.setContextClassLoader(loader);
		}
		jdbcLoaded = true;
	}
}
