/*
 * Collects the names of system applications, kept as directory names or as jar names, and later
 * deploys every collected name through the engine container. deploySystemApp walks the directory
 * list first and then the jar list. Each name is resolved to an archive, handed to
 * EngineContainer.deploySystemArchive, and the archive is closed afterwards. A name is deployed
 * only while the EJB engine is booting; otherwise only a log message is written.
 */
package jeus.server.enginecontainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager1;
import jeus.util.properties.JeusManagerPropertyValues;

public class SystemApplicationManager {
	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus");

	public static enum Type {
		DIR, JAR;
	}

	/**
	 * Both lists keep names in the order they were added, and duplicates are kept. The getters
	 * return these same lists, so deploySystemApp iterates the live lists.
	 */
	private List dirSystemApps = new ArrayList();
	private List jarSystemApps = new ArrayList();

	/**
	 * If type is null, nothing is added and no error is raised.
	 */
	public void addSystemApp(String systemApplication, Type type) {
		if (Type.DIR == type) {
			addDirSystemApp(systemApplication);
		} else if (Type.JAR == type) {
			addJarSystemApp(systemApplication);
		}
	}

	private synchronized void addDirSystemApp(String systemApplication) {
		dirSystemApps.add(systemApplication);
	}

	public synchronized List<String> getDirSystemApps() {
		return dirSystemApps;
	}

	public synchronized void addJarSystemApp(String systemApplication) {
		jarSystemApps.add(systemApplication);
	}

	public synchronized List<String> getJarSystemApps() {
		return jarSystemApps;
	}

	/**
	 * The first deployment that throws stops the loop, so any later directory or jar names are not
	 * deployed.
	 */
	public void deploySystemApp() throws Exception {
		List<String> dirs = getDirSystemApps();
		for (String dirApp : dirs) {
			deployDirSystemApp(dirApp);
		}

		List<String> jars = getJarSystemApps();
		for (String jarApp : jars) {
			deployJarSystemApp(jarApp);
		}
	}

	public void deployDirSystemApp(String systemAppName) throws Exception {
		// doPrevalidation only logs; the skip itself comes from the boot check on the next line.
		doPrevalidation(systemAppName);
		if (!EngineContainer.container.isEJBEngineBooting())
			return;

		AbstractArchive archive = null;
		try {
			archive = EngineContainer.getDeploymentHome()
					.getEmbeddedArchive(systemAppName);
			EngineContainer.deploySystemArchive(archive);
		} finally {
			// The null check covers getEmbeddedArchive throwing before any archive exists;
			// otherwise the archive is closed even when deployment fails.
			if(archive != null) archive.close();
		}
	}

	private void deployJarSystemApp(String systemAppName) throws Exception {
		doPrevalidation(systemAppName);
		if (!EngineContainer.container.isEJBEngineBooting())
			return;

		AbstractArchive archive = null;
		try {
			archive = getSystemApplicationArchive(systemAppName);
			EngineContainer.deploySystemArchive(archive);
		} finally {
			if(archive != null) archive.close();
		}
	}

	private void doPrevalidation(String systemAppName)
	{
		if (!EngineContainer.container.isEJBEngineBooting()) {
			if(logger.isLoggable(JeusMessage_Manager1._575_LEVEL))
	    		logger.log(JeusMessage_Manager1._575_LEVEL,
					JeusMessage_Manager1._575, systemAppName);
			return;
		}
	}

	/**
	 * Opens the "system_app" archive embedded in the module archive and returns the jar named
	 * systemAppFileName from it. The outer archive is closed in the finally block after the jar
	 * archive has been obtained.
	 */
	public static AbstractArchive getSystemApplicationArchive(
			String systemAppFileName) throws IOException {

		FileArchive systemAppArchive = null;
		try {
			systemAppArchive = (FileArchive) JeusManagerPropertyValues
					.getModuleArchive().getEmbeddedArchive("system_app");
			return systemAppArchive.getEmbeddedJarArchive(systemAppFileName);
		} finally {
			if (systemAppArchive != null) {
				systemAppArchive.close();
			}
		}
	}
}
