package jeus.server;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import jeus.util.JeusBootstrapProperties;

/**
 * Starts a program of the server: puts the class path together and hands on to the program's
 * main. The installation's classes come with the java class path; a server process (any mode
 * but JEUS_CLIENT) adds the user class path of the jeus.server.classpath property.
 */
public class Bootstrapper {
	public static final String CLIENT_MODE = "JEUS_CLIENT";
	public static final String SERVER_MODE = "JEUS_SERVER";
	public static final String SERVER_CLASSPATH_PROPERTY = "jeus.server.classpath";

	/**
	 * Runs the main of className in server mode with the arguments from argIndex on.
	 */
	public void main(String className, String[] args, int argIndex) {
		main(className, SERVER_MODE, args, argIndex);
	}

	/**
	 * Runs the main of className with the arguments from argIndex on; a failure to start it ends
	 * the process with status 1.
	 */
	public static void main(String className, String mode, String[] args, int argIndex) {
		ClassLoader loader = createClassLoader(mode);
		Thread.currentThread().setContextClassLoader(loader);
		String[] mainArgs = new String[Math.max(0, args.length - argIndex)];
		System.arraycopy(args, Math.min(argIndex, args.length), mainArgs, 0, mainArgs.length);
		try {
			Method main = loader.loadClass(className).getMethod("main", new Class[] { String[].class });
			main.invoke(null, new Object[] { mainArgs });
		} catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
			System.exit(1);
		} catch (Exception e) {
			System.err.println("cannot start " + className + ": " + e);
			System.exit(1);
		}
	}

	private static ClassLoader createClassLoader(String mode) {
		ClassLoader parent = Bootstrapper.class.getClassLoader();
		String userClassPath = System.getProperty(SERVER_CLASSPATH_PROPERTY);
		// a loader of its own, as the tools it starts (Jasper's JspC) want a URLClassLoader
		if (CLIENT_MODE.equals(mode) || userClassPath == null || userClassPath.length() == 0)
			return new URLClassLoader(new URL[0], parent);
		ArrayList<URL> urls = new ArrayList<URL>();
		StringTokenizer tokens = new StringTokenizer(userClassPath, File.pathSeparator);
		while (tokens.hasMoreTokens()) {
			try {
				urls.add(new File(tokens.nextToken()).toURI().toURL());
			} catch (java.net.MalformedURLException e) {
				// a path that makes no URL adds nothing
			}
		}
		return new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
	}

	/**
	 * The patches installed in JEUS_HOME/lib/patch: for each patch jar, its manifest's main
	 * attributes (an attribute's value split at commas).
	 */
	public static TreeMap<String, HashMap<String, ArrayList<String>>> getPatchInfo() {
		TreeMap<String, HashMap<String, ArrayList<String>>> patches = new TreeMap<String, HashMap<String, ArrayList<String>>>();
		String home = JeusBootstrapProperties.JEUS_HOME != null ? JeusBootstrapProperties.JEUS_HOME : ".";
		File[] jars = new File(home, "lib" + File.separator + "patch").listFiles();
		for (int i = 0; jars != null && i < jars.length; i++) {
			if (!jars[i].getName().endsWith(".jar"))
				continue;
			HashMap<String, ArrayList<String>> info = new HashMap<String, ArrayList<String>>();
			try {
				JarFile jar = new JarFile(jars[i]);
				try {
					Manifest manifest = jar.getManifest();
					if (manifest != null) {
						for (Iterator it = manifest.getMainAttributes().entrySet().iterator(); it.hasNext();) {
							Map.Entry entry = (Map.Entry) it.next();
							ArrayList<String> values = new ArrayList<String>();
							StringTokenizer tokens = new StringTokenizer((String) entry.getValue(), ",");
							while (tokens.hasMoreTokens())
								values.add(tokens.nextToken().trim());
							info.put(((Attributes.Name) entry.getKey()).toString(), values);
						}
					}
				} finally {
					jar.close();
				}
			} catch (java.io.IOException e) {
				// an unreadable jar is listed without attributes
			}
			patches.put(jars[i].getName(), info);
		}
		return patches;
	}
}
