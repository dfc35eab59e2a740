package jeus.servlet.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * File path helpers of the web container.
 */
public final class FileUtil {
	private FileUtil() {
	}

	/** "/a", "\\a" and "C:\\a" are absolute; null and "" are not. */
	public static boolean isAbsolutePath(String path) {
		if (path == null || path.length() == 0)
			return false;
		if (path.startsWith("/") || path.startsWith("\\"))
			return true;
		return path.length() > 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':'
				&& (path.charAt(2) == '/' || path.charAt(2) == '\\');
	}

	/**
	 * Adds the full paths of the entries of a directory to the list; a directory gets a trailing
	 * separator.
	 */
	public static void listFiles(String dir, ArrayList list) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
			list.add(files[i].isDirectory() ? files[i].getPath() + File.separator : files[i].getPath());
	}

	/** Like listFiles, through all subdirectories. */
	public static void listFilesRecursively(String dir, ArrayList list) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				list.add(files[i].getPath() + File.separator);
				listFilesRecursively(files[i].getPath(), list);
			} else {
				list.add(files[i].getPath());
			}
		}
	}

	/**
	 * Turns the file part of a file URL into a platform path: %xx escapes are decoded and a
	 * Windows drive path loses its leading slash ("/C:/a" gives "C:/a").
	 */
	public static String patch(String urlFile) {
		if (urlFile == null)
			return null;
		String path = urlFile;
		if (path.indexOf('%') >= 0) {
			try {
				path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':')
			path = path.substring(1);
		return path.replace('/', File.separatorChar);
	}
}
