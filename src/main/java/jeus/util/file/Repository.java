/*
 * Checks that a root directory is usable and that an application name is given, creating the root
 * first if needed, then derives the application directory as that name under the root. The
 * application directory itself is only created when createAppDir is called. Invalid input throws
 * IllegalArgumentException from the constructor.
 */
package jeus.util.file;

import java.io.File;

public class Repository {
	File fileSystem;
	File appDir;
	String appName;
	
	public Repository(File root, String theAppName) {
		appName = theAppName;
		String mesg = null;

		if (root != null) {
			// Creating the root before the checks means a missing directory is made first, so the
			// exists check fails only when creation did not happen.
			root.mkdirs();
		}
		if (root == null) {
			mesg = "File System argument is null.";
		} else if (! root.exists()) {
			mesg = "File System doesn't exist: " + root.getPath();
		} else if (! root.isDirectory()) {
			mesg = "File System argument is not a directory: "
				 + root.getPath();
		} else if (! root.canWrite()) {
			mesg = "File System is read-only: " + root.getPath();
		} else if (appName == null || appName.length() <= 0) {
			mesg = "appName argument is null or empty.";
		} else if (appName == null) {
			mesg = "appName argument is null or empty.";
		}
		if (mesg != null) {
			throw new IllegalArgumentException(mesg);
		}		
		fileSystem = root;
		
		// Only the path is built here; nothing is created on disk.
		appDir = new File(fileSystem, appName);
	}
	
	/**
	 * Returns false when the directory already exists or cannot be created.
	 */
	public boolean createAppDir() {
		return appDir.mkdirs();
	}
	
	public File getAppDir() {
		return appDir;
	}
	
	public String getAppDirName() {
		return appDir.toString();
	}

	public String getAppName() {
		return appName;
	}
	
	public static void main(String[] args) {
		Repository rep = new Repository(new File(args[0]), args[1]);
		System.out.println("app name: " + rep.getAppName());
		System.out.println("app dir name: " + rep.getAppDirName());
	}
}
