package jeus.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads the jeus system properties. Every getter removes its key from the set of "missing"
 * properties: jeus.* keys that were given on the command line but that no property class reads
 * (a misspelled key, say). getMissingProperties returns what is left.
 */
public class JeusBootstrapPropertyValues {

	public static final String fs = File.separator;

	/** The Java specification version as a float, e.g. 1.8 or 17.0. */
	public static final float JAVA_VERSION;

	/**
	 * The jeus.* system properties that no property class has read yet; each getter takes its key
	 * out, and a property class may take out the keys that another part reads by itself.
	 */
	protected static final Set<String> jeusProperties = Collections.synchronizedSet(new TreeSet<String>());

	static {
		float version;
		try {
			version = Float.parseFloat(System.getProperty("java.specification.version", "1.8"));
		} catch (NumberFormatException e) {
			version = 1.8F;
		}
		JAVA_VERSION = version;

		try {
			for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements();) {
				String key = String.valueOf(e.nextElement());
				if (key.startsWith("jeus."))
					jeusProperties.add(key);
			}
		} catch (SecurityException e) {
			// no access to the whole property set
		}
	}

	public JeusBootstrapPropertyValues() {
	}

	public static boolean isUpperJDK5() {
		return JAVA_VERSION >= 1.5F;
	}

	/** jeus.* system properties that were set but that no property class has read. */
	public static Set<String> getMissingProperties() {
		synchronized (jeusProperties) {
			return new TreeSet<String>(jeusProperties);
		}
	}

	public static void removeFromMissingPropertySet(String key) {
		jeusProperties.remove(key);
	}

	public static String getSystemProperty(String key) {
		return getSystemProperty(key, null);
	}

	public static String getSystemProperty(String key, String defaultValue) {
		removeFromMissingPropertySet(key);
		try {
			String value = System.getProperty(key);
			return value == null ? defaultValue : value.trim();
		} catch (SecurityException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns the value, and sets the default as the system property when the key was not set,
	 * so that child processes and later readers see the same value.
	 */
	public static String getAndSetSystemProperty(String key, String defaultValue) {
		String value = getSystemProperty(key, null);
		if (value == null) {
			value = defaultValue;
			if (value != null) {
				try {
					System.setProperty(key, value);
				} catch (SecurityException e) {
					// keep the default for this process only
				}
			}
		}
		return value;
	}

	/** A directory path: the trailing separator is cut off. */
	public static String getDirectorySystemProperty(String key, String defaultValue) {
		String value = getSystemProperty(key, defaultValue);
		if (value == null)
			return null;
		while (value.length() > 1 && (value.endsWith("/") || value.endsWith(File.separator)))
			value = value.substring(0, value.length() - 1);
		return value;
	}

	public static boolean getBooleanSystemProperty(String key, boolean defaultValue) {
		String value = getSystemProperty(key, null);
		if (value == null || value.length() == 0)
			return defaultValue;
		return Boolean.valueOf(value).booleanValue();
	}

	public static int getIntSystemProperty(String key, int defaultValue) {
		String value = getSystemProperty(key, null);
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Like getIntSystemProperty, but a value that is not a number throws NumberFormatException. */
	public static int getIntSystemPropertyWithoutCatchException(String key, int defaultValue) {
		String value = getSystemProperty(key, null);
		if (value == null)
			return defaultValue;
		return Integer.parseInt(value);
	}

	public static long getLongSystemProperty(String key, long defaultValue) {
		String value = getSystemProperty(key, null);
		if (value == null)
			return defaultValue;
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double getDoubleSystemProperty(String key, double defaultValue) {
		String value = getSystemProperty(key, null);
		if (value == null)
			return defaultValue;
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Long getWrapperLongSystemProperty(String key) {
		return getWrapperLongSystemProperty(key, null);
	}

	public static Long getWrapperLongSystemProperty(String key, Long defaultValue) {
		String value = getSystemProperty(key, null);
		if (value == null)
			return defaultValue;
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The value must be one of the choices (case ignored); otherwise, or when unset, the first
	 * choice is the default.
	 */
	public static String getChoiceSystemProperty(String key, String... choices) {
		String value = getSystemProperty(key, null);
		if (value != null) {
			for (int i = 0; i < choices.length; i++) {
				if (choices[i].equalsIgnoreCase(value))
					return choices[i];
			}
		}
		return choices.length > 0 ? choices[0] : value;
	}

	/** Makes a URL of a file path, or returns null when the path makes no URL. */
	public static URL makeUrlFromPath(String path) throws MalformedURLException {
		if (path == null)
			return null;
		return new File(path).toURI().toURL();
	}
}
