/*
 * Serves the contents of two known template property files, caching each by path and reloading it
 * when the file's modification time changes. getProperties accepts only an absolute path whose
 * file name is server-config-template.properties or domain-config-template.properties. Any other
 * path, or a file that does not exist, gives an empty Properties. Callers get a clone, so changing
 * it leaves the cache untouched.
 */
package jeus.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

public class ConfigTemplate {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.server");

	/**
	 * Modification time per path, read when that path was last loaded; it must stay in step with
	 * propertyMap.
	 */
	private final static HashMap<String, Long> lmtMap = new HashMap<String, Long>();
	private final static HashMap<String, Properties> propertyMap = new HashMap<String, Properties>();

	private final static String[] tempFiles = {
			"server-config-template.properties",
			"domain-config-template.properties" };

	private ConfigTemplate() {
	}

	/**
	 * Synchronized so the two maps are checked and updated together. Example: if
	 * "/d/server-config-template.properties" changes on disk, its new lastModified no longer
	 * matches lmtMap and the file is read again.
	 */
	public synchronized static Properties getProperties(String path) {
		String fileName = getValidFileName(path);
		if (fileName != null && new File(path).exists()) {
			if (!propertyMap.containsKey(path)
					|| lmtMap.get(path).longValue() != new File(path)
							.lastModified()) {
				propertyMap.put(path, loadProperties(path));
				lmtMap.put(path, new File(path).lastModified());
			}
		} else {
			return new Properties();
		}

		return (Properties) propertyMap.get(path).clone();
	}

	private static String getValidFileName(String path) {
		if (path == null || (!new File(path).isAbsolute())) {
			return null;
		}

		// Everything after the last separator is the file name; an absolute path always contains a
		// separator, so index is never -1 here.
		int index = path.lastIndexOf(File.separatorChar);
		String fileName = path.substring(index + 1, path.length());

		for (String file : tempFiles) {
			if (fileName.equals(file)) {
				return fileName;
			}
		}

		return null;
	}

	private static Properties loadProperties(String propertyFilePath) {
		File propertiesFile = new File(propertyFilePath);
		Properties properties = new Properties();

		if (propertiesFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(propertiesFile);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException ex) {
				// A read error is logged only at FINE, and whatever was loaded before it is
				// returned.
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Error in reading file ["
							+ propertyFilePath + "]", ex);
				}
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "The template file [" + propertyFilePath
						+ "] does not exist.");
			}
		}

		return properties;
	}

	public static String getValue(Properties prop, String key,
			String defaultValue) {
		// The default applies only when the key is absent; a key present with an empty value
		// returns the empty string.
		if (prop.containsKey(key)) {
			return (String) prop.get(key);
		}

		return defaultValue;
	}
}
