package jeus.loganalyzer.util;

import jeus.util.file.FileUtils;

public class MethodUtil {
	/** Deletes a directory with everything in it. */
	public static boolean rmdir(String path) {
		return FileUtils.deleteDirectoryRecursively(path);
	}
}
