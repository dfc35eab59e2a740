package jeus.service.library.shared;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryInfo;

/**
 * A library of libraries.xml: the jar files, the directories whose jars it holds and its classes
 * directories; relative paths are taken from the shared library directory.
 */
public class SharedLibraryInfo extends LibraryInfo {
	private final List<String> jars = new ArrayList<String>();
	private final List<String> jarDirs = new ArrayList<String>();
	private final List<String> classesDirs = new ArrayList<String>();

	public SharedLibraryInfo(String libraryName, String specificationVersion, String implementationVersion) {
		super(libraryName, specificationVersion, implementationVersion);
	}

	public void addJar(String path) {
		jars.add(path);
	}

	/** Every .jar file directly in dir belongs to the library. */
	public void addJarDir(String dir) {
		jarDirs.add(dir);
	}

	public void addClassesDir(String dir) {
		classesDirs.add(dir);
	}

	/** The class path of the library, in order: classes directories, jars, jars of the jar directories. */
	public List<ClassPathEntry> calculateClassPath(String baseDir) {
		List<ClassPathEntry> entries = new ArrayList<ClassPathEntry>();
		for (String dir : classesDirs)
			entries.add(new ClassPathEntry(resolve(baseDir, dir), true));
		for (String jar : jars)
			entries.add(new ClassPathEntry(resolve(baseDir, jar), false));
		for (String dir : jarDirs) {
			File[] files = resolve(baseDir, dir).listFiles();
			if (files == null)
				continue;
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(".jar"))
					entries.add(new ClassPathEntry(f, false));
			}
		}
		return entries;
	}

	private static File resolve(String baseDir, String path) {
		File f = new File(path);
		return f.isAbsolute() ? f : new File(baseDir, path);
	}
}
