/*
 * Abstract base for compiling generated servlet source. It holds the classpath, encoding, output
 * directory, whitespace-split extra options and the source path. Subclasses implement `compile`
 * and record `errorMessage`. `moveClassFiles` relocates matching output files between directories.
 */
package jeus.servlet.jspclassic.compiler;

import java.io.File;
import java.util.StringTokenizer;

public abstract class JavaCompiler {

    protected String classPath;
    protected String encoding;
    protected String outDir;
    protected String[] option;
    protected String source;
    protected String errorMessage = null;

    public JavaCompiler(String cp, String en, String out, String option, String src) {
	this.classPath = cp;
	this.encoding = en;
	this.outDir = out;
	this.source = src;
        this.errorMessage = null;
	parseOption(option);
    }

    /**
     * `option` always ends up non-null, so subclasses can use `option.length` directly. For
     * example, `" -g  -nowarn "` becomes `{"-g","-nowarn"}`, while null or blank input gives an
     * empty array.
     */
    private void parseOption(String opt) {
	option = new String[0];

	if (opt == null)
	    return;

	opt = opt.trim();
	if (opt.equals(""))
	    return;

	StringTokenizer token = new StringTokenizer(opt);
	int count = token.countTokens();
	if (count <= 0)
	    return;

	option = new String[count];
	int i = 0;

	while (token.hasMoreTokens()) {
	    option[i++] = token.nextToken();
	}

	return;
    }

    /**
     * Returns null until a subclass's `compile` assigns a value.
     */
    public String getErrorMessage() {
	return errorMessage;
    }

    public abstract void compile() throws JspCompileException;

    /**
     * Only files whose names start with `prefix` and end with `suffix` are moved. An existing
     * destination file is deleted first so the rename can take its place. A missing, unreadable or
     * empty `srcdir` returns without doing anything.
     */
    public void moveClassFiles(String srcdir, String destdir, String prefix, String suffix) {

	String fs = System.getProperty("file.separator");
	File outputDir = new File(srcdir);
	String dirList[] = outputDir.list();

	boolean result = false;

	if (dirList == null) 
	    return;

	if (dirList.length <= 0)
	    return;

	for (int i = 0; i < dirList.length; i++) {
	    if (dirList[i].startsWith(prefix) && dirList[i].endsWith(suffix)) {
		File destClassFile = new File(new StringBuffer().append(destdir).append(fs).append(dirList[i]).toString());
		File srcClassFile = new File(new StringBuffer().append(srcdir).append(fs).append(dirList[i]).toString());
		if (srcClassFile.exists()) {
		    if (destClassFile.exists()) {
			destClassFile.delete();
		    }

		    result = srcClassFile.renameTo(destClassFile);	
		}
	    }
	}
    }

    /**
     * Creates `outDir`, including any parent directories, when it does not exist yet.
     */
    protected void checkOutputDirectory() {
	File file = new File(outDir);
	if (!file.exists()) file.mkdirs();
    }
}
