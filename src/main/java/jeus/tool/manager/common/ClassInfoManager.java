package jeus.tool.manager.common;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is class manager using class loader.
 * This tool contains class loader and loads classes from given class paths
 *
 * @see #getClassInfo
 * @see #isLoadable
 * @see #isFileMapLoadable
 */
public class ClassInfoManager extends java.lang.ClassLoader {

	/**
	 * A set, so the same URL added twice is kept once. getURLs order is not the insertion order,
	 * so the search order of the entries is unspecified.
	 */
	private Set urlSet;

	FileDirMapDescriptor myDesc;

	public ClassInfoManager() {
		urlSet = new HashSet();
	}

	public ClassInfoManager(FileDirMapDescriptor desc) {
		urlSet = new HashSet();
		myDesc = desc;
		fillURLSet(desc);
	}

	/**
	 * Adds directories, then WEB-INF directories, then external files. A null external list ends
	 * after the first two. Any exception stops the filling quietly, and entries already added
	 * stay.
	 */
	public void fillURLSet(FileDirMapDescriptor desc) {
		try {
			Iterator itr;
			File entry = null;
			itr = desc.getDirectories();

			while (itr.hasNext()) {
				entry = (File)itr.next();
				addFile(entry.getAbsolutePath());
			}

			itr = desc.getWEBINFDirectories();

			while (itr.hasNext()) {
				entry = (File)itr.next();
				addFile(entry.getAbsolutePath());
			}

			if (desc.getExternalFiles() == null) {
				return;
			}

			itr = (desc.getExternalFiles()).iterator();

			while (itr.hasNext()) {
				entry = (File)itr.next();
				addFile(entry.getAbsolutePath());
			}
		} catch (Exception e) {
		}
	}

	public synchronized void addFile(String fileName) throws IOException {
		File file = new File(fileName);

		// For an existing directory, File.toURL ends the URL with a slash, which URLClassLoader
		// needs to treat it as a directory.
		addURL(file.toURL());
	}

	/**
	 * This method checks if Class of "className" is loadable or not
	 */
	public boolean isLoadable(String className) {
		URLClassLoader loader = null;
		try {
			// A new loader per call picks up URLs added since the last call. Its parent is the
			// system class loader, which is asked first.
			loader = new URLClassLoader(getURLs());
			Class myClass = loader.loadClass(className);

			// Touching reflection data makes a class whose dependencies cannot be resolved count
			// as not loadable.
			myClass.getFields();
			return true;
		} catch (Throwable t) {
			return false;
		} finally {
			closeLoader(loader);
		}
	}

	private static void closeLoader(URLClassLoader loader) {
		if (loader == null) {
			return;
		}
		try {
			loader.close();
		} catch (IOException e) {
		}
	}

	/**
	 * This method return class object for giving "className".  If object is
	 * not lodable, this method will return "null".
	 */
	public Class getClassInfo(String className) {
		Class myClass = null;

		try {
			URLClassLoader loader = new URLClassLoader(getURLs());
			myClass = loader.loadClass(className);
			return myClass;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * This method checks if Class in FileDirMapDescriptor is loadable or not.
	 *
	 * @return boolean - if Class is loadable return true ;
	 */
	public boolean isFileMapLoadable() throws Throwable {
		// Returns false only when there is no descriptor. Otherwise it returns true or throws the
		// first load failure.
		if (myDesc == null) {
			return false;
		}

		Iterator itr = (myDesc.getClassNamesSet()).iterator();
		// Refilling repeats earlier entries, which the set collapses.
		if (myDesc.getWEBINFDirectories() != null &&
		    myDesc.getWEBINFDirectories().hasNext()) {
			fillURLSet(myDesc);
		}

		String className;
		Class myClass;
		URLClassLoader loader = new URLClassLoader(getURLs());

		try {
			while (true) {
				if (!itr.hasNext()) {
					break;
				}

				className = (String)itr.next();

				myClass = loader.loadClass(className);
				myClass.getFields();
			}
		} finally {
			closeLoader(loader);
		}

		return true;
	}

	public synchronized void addURL(URL url) throws IOException {
		urlSet.add(url);
	}

	public synchronized URL[] getURLs() {
		return (URL[])urlSet.toArray(new URL[0]);
	}
}
