/*
 * Abstract base for compiling one generated Java source file. It holds the classpath, encoding,
 * output directory and source path, and splits the option string on whitespace into an array.
 * Subclasses implement compile and report diagnostics through errorMessage. There are also helpers
 * to create the output directory and to move matching class files between directories.
 */
package jeus.servlet.jsp.compiler;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import jeus.util.logging.JeusLogger;

public abstract class JavaCompiler {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.jsp");
	
	protected String errorMessage = null;
	protected String classPath;
	protected String encoding;
	protected String outDir;
	protected String source;
	protected String[] option;
	
	public JavaCompiler(String cp,String en,String out,String option, String src) {
		classPath = cp;
		encoding = en;
		outDir = out;
		source = src;
		errorMessage = null;
		parseOption(option);
	}
	
	/**
	 * Leaves option non-null in every case: null or blank input yields an empty array, and "-g
	 * -nowarn" yields ["-g", "-nowarn"].
	 */
	private void parseOption(String opt) {
		option = new String[0];
		if(opt == null)
			return;
		opt = opt.trim();
		if(opt.equals(""))
			return;
		StringTokenizer token = new StringTokenizer(opt);
		int count = token.countTokens();
		if(count <= 0)
			return;
		option = new String[count];
		int i = 0;
		while(token.hasMoreTokens()) {
			option[i++] = token.nextToken();
		}
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public abstract void compile() throws JspCompileException;
	
	/**
	 * Moves each file in srcdir whose name starts with prefix and ends with suffix; for example,
	 * prefix "_index" and suffix ".class" match "_index$1.class". An existing destination file is
	 * deleted first. errorMessage is set only when both renameTo and Files.move fail, and each
	 * later failure replaces the earlier message.
	 */
	public void moveClassFiles(
		String srcdir,String destdir,
		String prefix,String suffix) {
		
		String fs = System.getProperty("file.separator");
		File outputDir = new File(srcdir);
		String[] dirList = outputDir.list();
		if (dirList != null && dirList.length > 0) {
			boolean result = false;
			for (int i = 0; i < dirList.length; i++) {
				if (dirList[i].startsWith(prefix)
						&& dirList[i].endsWith(suffix)) {
					File destClassFile = new File(destdir + fs + dirList[i]);
					File srcClassFile = new File(srcdir + fs + dirList[i]);
					if (srcClassFile.exists()) {
						if (destClassFile.exists()) {
							destClassFile.delete();
						}
						result = srcClassFile.renameTo(destClassFile);
						// renameTo fails e.g. across file systems; Files.move copies there.
						if (!result) {
							try {
								java.nio.file.Files.move(srcClassFile.toPath(), destClassFile.toPath());
							} catch (IOException e) {
								errorMessage = "cannot move " + srcClassFile + " to " + destClassFile;
							}
						}
					}
				}
			}
		}

	}

	protected void checkOutputDirectory() {
		// Creates the output directory, including any missing parents, only when it does not yet
		// exist.
		File file = new File(outDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
