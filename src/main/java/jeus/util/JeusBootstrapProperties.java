/*
 * Reads JEUS bootstrap settings from system properties once, at class initialization, into static
 * fields. Most are copied as given, but the file URL prefix and the JDK home fall back to derived
 * values when their own property is unset.
 */
package jeus.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class JeusBootstrapProperties extends JeusBootstrapPropertyValues {

	public static final String JEUS_HOME;

	/** system class path string */
	public static final String SERVER_CLASSPATH;

	/** server library path string */
	public static final String SERVER_LIB_PATH;

	/** exploded library path string */
	public static final String SERVER_EXPLODED_LIB_PATH;

	/** prepend class path string */
	public static final String PREPEND_CLASSPATH;

	public static String JEUS_URL_PREFIX;

	public static final boolean PRINT_CLASSPATH;

	public static final boolean PRINT_PATCHINFO;

	public static final String JDK_HOME;

	public static final boolean isJDK7;

	public static final String JEUS_LAUNCHER_LOG_HOME;

	static {
		JEUS_HOME = JeusBootstrapPropertyValues.getDirectorySystemProperty("jeus.home", null);
		SERVER_CLASSPATH = getSystemProperty("jeus.classloader.append.class.path");
		SERVER_LIB_PATH = getSystemProperty("jeus.classloader.append.dirs");
		SERVER_EXPLODED_LIB_PATH = getSystemProperty("jeus.classloader.append.dirs.autoexplode");
		PREPEND_CLASSPATH = getSystemProperty("jeus.prepend.class.path", null);

		// Without jeus.file.urlprefix, the prefix comes from the URL of jeus.home, or of the
		// working directory when that is unset.
		String urlPrefix = getSystemProperty("jeus.file.urlprefix", null);
		if (urlPrefix == null) {
			URL url = null;
			try {
				String path = getSystemProperty("jeus.home");
				if (path == null) {
					path = ".";
				}
				File file = new File(path);
				if (file != null) {
					url = file.toURI().toURL();
				}
			} catch (SecurityException se) {
				// Ignore
			} catch (MalformedURLException me) {
				// Ignore
			}

			// Reached only if building the URL failed; the prefix then depends on os.name.
			if (url == null) {
				final String property = System.getProperty("os.name");
				if (property != null && (property.startsWith("Windows") || property.equalsIgnoreCase("windows"))) {
					JEUS_URL_PREFIX = "file:///";
				} else {
					JEUS_URL_PREFIX = "file://localhost/";
				}
			} else {
				JEUS_URL_PREFIX = url.getProtocol() + "://" + (url.getAuthority() == null ? "" : url.getAuthority()) + "/";
			}
		} else {
			JEUS_URL_PREFIX = urlPrefix;
		}

		PRINT_CLASSPATH = getBooleanSystemProperty("jeus.boot.printclasspath", false);
		PRINT_PATCHINFO = getBooleanSystemProperty("jeus.tool.console.patchinfo", true);

		// Lexicographic string comparison: 1.8.0_292 and 11.0.2 both sort at or after 1.7.0.
		isJDK7 = System.getProperty("java.version").compareTo("1.7.0") >= 0;

		// When jeus.jdk.home is unset, java.home is used, dropping a trailing jre directory:
		// /usr/java/jdk1.8/jre gives /usr/java/jdk1.8.
		String jdkHome = getSystemProperty("jeus.jdk.home", null);
		if (jdkHome == null) {
			String jrePath = getSystemProperty("java.home");
			if (jrePath != null) {
				// a JDK 9 or later has no jre directory: java.home is the JDK itself
				jdkHome = jrePath.endsWith(File.separator + "jre") ? jrePath.substring(0, jrePath.lastIndexOf(File.separatorChar)) : jrePath;
			}
		}
		JDK_HOME = jdkHome;
		JEUS_LAUNCHER_LOG_HOME = JeusBootstrapPropertyValues.getDirectorySystemProperty("jeus.launcher.log.home", null);
	}
}
