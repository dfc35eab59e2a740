/*
 * Splits path and href strings with lastIndexOf. It yields directory and file name, a file name
 * without its extension, and the parts of an href on either side of '#'.
 */
package jeus.tool.migration.util;

import java.io.File;

public class PathParser {
	/**
	 * The first element is a directory path, the second element is a file name.<br>
	 * 
	 * @Param full path
	 * @Return a string array
	 */
	public static String[] separateDirAndFile(String fullPath) {
		String[] temp = new String[2];
		int sepIndex = fullPath.lastIndexOf(File.separator);
		
		if (sepIndex != -1) {
			temp[0] = fullPath.substring(0,sepIndex);
			temp[1] = fullPath.substring(sepIndex+1);
		} else {
			// With no separator, the directory becomes the absolute form of ".", e.g. "a.jar"
			// gives [cwd + "/.", "a.jar"] on Unix.
			File parentDir = new File(".");
			temp[0] = parentDir.getAbsolutePath();
			temp[1] = fullPath;
		}
		
		return temp;
	}
	
	public static String extractOnlyFileName(String fullPath) {
		int beginIndex = fullPath.lastIndexOf(File.separator);
		int endIndex  = fullPath.lastIndexOf(".");
		// Returns null when the path has no separator or no dot, e.g. "/d/app.jar" gives "app".
		if ( (beginIndex != -1) && (endIndex != -1) ) {
			return fullPath.substring(beginIndex+1, endIndex);
		}
		else {
			return null;
		}
	}
	
	public static String getIdFromHref(String href) {
		int index = href.lastIndexOf("#");
		return href.substring(index+1);
	}
	
	public static String getFileNameFromHref(String href) {
		int beginIndex = href.lastIndexOf(File.separator);
		// Tries the platform separator, then '/', then '\\'. If none is found, beginIndex stays -1
		// and the name starts at 0, e.g. "ejb.xml#Bean" gives "ejb.xml".
		if ( beginIndex == -1) {
			beginIndex = href.lastIndexOf("/");
		}
		if ( beginIndex == -1) {
			beginIndex = href.lastIndexOf("\\");
		}
		int endIndex = href.lastIndexOf("#");		
		return href.substring(beginIndex+1, endIndex);
	}

}
