package jeus.ejb.compiler;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jeus.ejb.util.JavaCompiler;
import jeus.util.JeusException;

/**
 * Compiles the sources the EJB engine generates for a module: at once, or collected and compiled
 * in one batch after every bean of the module has generated its code. The classes go to the
 * output directory (the client view home of the module); the sources are deleted unless kept.
 */
public class JavaCompilerInvoker {
	private final String moduleId;
	private String classpath = System.getProperty("java.class.path", "");
	private File outputDir;
	private boolean keepGenerated;
	private final List<File> batch = new ArrayList<File>();

	public JavaCompilerInvoker(String moduleId) {
		this.moduleId = moduleId;
	}

	public void init(String classpath, String outputDir, boolean keepGenerated) {
		if (classpath != null && classpath.length() > 0)
			this.classpath = classpath;
		this.outputDir = outputDir == null ? null : new File(outputDir);
		this.keepGenerated = keepGenerated;
	}

	public String getModuleId() {
		return moduleId;
	}

	public File getOutputDir() {
		return outputDir;
	}

	public String getClasspath() {
		return classpath;
	}

	/** Adds the URLs of a class loader chain to the class path of the compilations. */
	public void addClassPath(ClassLoader loader) {
		Set<String> entries = new LinkedHashSet<String>();
		for (String e : classpath.split(File.pathSeparator))
			if (e.length() > 0)
				entries.add(e);
		for (ClassLoader l = loader; l != null; l = l.getParent()) {
			if (l instanceof URLClassLoader) {
				for (URL url : ((URLClassLoader) l).getURLs()) {
					try {
						entries.add(new File(url.toURI()).getPath());
					} catch (URISyntaxException e) {
						if ("file".equals(url.getProtocol()))
							entries.add(new File(url.getPath()).getPath());
					} catch (Exception ignored) {
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String e : entries) {
			if (sb.length() > 0)
				sb.append(File.pathSeparator);
			sb.append(e);
		}
		classpath = sb.toString();
	}

	/** Adds a source to the batch. */
	public synchronized void addSource(File source) {
		batch.add(source);
	}

	/** Compiles the sources now. */
	public void compile(List<File> sources) throws JeusException {
		if (sources.isEmpty())
			return;
		if (outputDir != null && !outputDir.isDirectory())
			outputDir.mkdirs();
		List<String> args = new ArrayList<String>();
		args.add("-nowarn");
		args.add("-encoding");
		args.add("UTF-8");
		if (outputDir != null) {
			args.add("-d");
			args.add(outputDir.getPath());
		}
		args.add("-classpath");
		args.add(classpath + (outputDir == null ? "" : File.pathSeparator + outputDir.getPath()));
		for (File f : sources)
			args.add(f.getPath());
		JavaCompiler.compile(args.toArray(new String[args.size()]));
		if (!keepGenerated) {
			for (File f : sources)
				f.delete();
		}
	}

	/** Compiles the sources collected since the last batch. */
	public synchronized void batchCompile() throws JeusException {
		List<File> sources = new ArrayList<File>(batch);
		batch.clear();
		compile(sources);
	}
}
