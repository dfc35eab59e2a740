package jeus.tool.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jeus.util.file.FileUtils;

/**
 * File copies and deletions of the tools.
 */
public class FileUtil {
	/** Copies a file, or a directory with everything in it; missing parent directories are made. */
	public static void copy(String source, String dest) throws IOException {
		FileUtils.copy(source, dest);
	}

	public static void copy(File source, File dest) throws IOException {
		FileUtils.copy(source, dest);
	}

	/** Copies what is left of in to out; neither stream is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) >= 0)
			out.write(buf, 0, n);
	}

	/** Deletes a directory with everything in it. */
	public static boolean rmdir(String path) {
		return path == null || FileUtils.deleteDirectoryRecursively(new File(path));
	}

	public static boolean rmdir(File dir) {
		return FileUtils.deleteDirectoryRecursively(dir);
	}

	/** Every file and directory under root, at any depth; none for a root that is no directory. */
	public static File[] listAllFiles(String root) {
		ArrayList list = new ArrayList();
		addFiles(new File(root), list);
		return (File[]) list.toArray(new File[list.size()]);
	}

	private static void addFiles(File dir, ArrayList list) {
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			list.add(children[i]);
			if (children[i].isDirectory())
				addFiles(children[i], list);
		}
	}
}
