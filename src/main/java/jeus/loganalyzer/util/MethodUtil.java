package jeus.loganalyzer.util;

import jeus.util.file.FileUtils;

public class MethodUtil {
	/** Deletes a directory with everything in it. */
	public static boolean rmdir(String path) {
		return path == null || FileUtils.deleteDirectoryRecursively(new java.io.File(path));
	}
}
