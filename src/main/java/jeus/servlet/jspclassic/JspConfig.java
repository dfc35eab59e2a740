/*
 * Reads JSP compilation settings from servlet init parameters, once in the constructor, and
 * exposes them through public fields and getters. An unusable work directory falls back to
 * java.io.tmpdir, and an unusable compile output directory falls back to the work directory. The
 * classpath defaults to WEB-INF/classes under the context's real path.
 */
package jeus.servlet.jspclassic;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import jeus.servlet.engine.Context;
import jeus.servlet.util.ErrorLogger;

/**
 * jsp초기화 parameter 정보내용을 get 한다.
 *
 */
public final class JspConfig {
    public boolean checkIncludedJspFile = false;
    public boolean keepGenerated = true;

    public String compileEncoding = null;
	public String forcedPageEncoding = null;
	public String defaultPageEncoding = null;

	/** Jsp compile을 하기 위해서 사용될 java compile. */
    public String javaCompiler = null;

    /** Compile 결과가 출력될 root directory */
    public String compileOutputDir = null;
    public URL[] compileOutputURLs = null;

    /** Jsp compile시 java compile에 넘겨줄 javac 인자 */
    public String compileOption = null;

	/** jsp compile을 위해서 사용되는 임시 java source code 파일을 생성하는 directory */
    public File jspWorkDir;
   
    public ServletConfig config;
    private ServletContext context;
    private ErrorLogger logger;
    
	/** internet explorer 에서사용되는 java plugin의 class id */
    public String ieClassId = "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93";
    
    public String classpath = null;

    public JspConfig(ServletConfig config, ServletContext ctx, ErrorLogger lg) {
        this.config = config;
        this.context = ctx;
        this.logger = lg;

		String sep = System.getProperty("file.separator");
		
        // Option of keeping generated code
        String keepgen = config.getInitParameter("KeepGenerated");
        // Any value other than "true" (case ignored) turns KeepGenerated off, and a missing
        // parameter keeps the default true.
        if (keepgen != null) {
            if (keepgen.equalsIgnoreCase("true"))
                this.keepGenerated = true;
            else
                this.keepGenerated = false;
        }

		// Boolean.valueOf gives false for null or any text other than "true" ignoring case, so
		// only that value enables the check.
		if(Boolean.valueOf(config.getInitParameter("CheckIncludedJspFile")) == true)
			this.checkIncludedJspFile = true;

        // jsp file encoding
	    this.compileEncoding = config.getInitParameter("CompileEncoding");
		// forcedPageEncoding
		this.forcedPageEncoding = config.getInitParameter("ForcedPageEncoding");
		// defaultPageEncoding
		this.defaultPageEncoding = config.getInitParameter("DefaultPageEncoding");

        // JspCompiler compiles Java source code with the designated compiler
        this.javaCompiler = config.getInitParameter("JavaCompiler");
        this.compileOutputDir = config.getInitParameter("CompileOutputDir");
		
		this.compileOption = config.getInitParameter("CompileOption");

  		// default jsp work directory
  		String workdir = config.getInitParameter("JspWorkDir");
		
        // File(String) throws NullPointerException on null, so JspWorkDir must be configured.
        jspWorkDir = new File(workdir);
        // Directory creation failures are ignored, and the usability check below decides the
        // outcome.
        try {
            if (!jspWorkDir.exists())
                jspWorkDir.mkdirs();
        } catch (Exception e) {
        }
        // The fallback is logged with the context name, the requested directory and the temp
        // directory. The cast needs the context to be a Context. workdir is updated so the
        // output-directory fallback uses the same directory.
        if (!jspWorkDir.exists() || !jspWorkDir.canRead() ||
            !jspWorkDir.canWrite() || !jspWorkDir.isDirectory()){
                String defWorkDir = System.getProperty("java.io.tmpdir");
                jspWorkDir = new File(defWorkDir);
                logger.log(2620, new String[] {((Context)context).getContextName(), workdir, defWorkDir}, 0);
                workdir = defWorkDir;
        }
		
        if (compileOutputDir == null)
            compileOutputDir = workdir;
        File outDir = new File(compileOutputDir);
        try {
            if (!outDir.exists())
                outDir.mkdirs();
        } catch (Exception e) {
        }
        // The output directory must exist, be absolute, be a directory and be writable. Otherwise
        // the work directory is used unchanged.
        if (!outDir.exists() || !outDir.isAbsolute() || !outDir.isDirectory() || !outDir.canWrite()) {
            compileOutputDir = workdir;
        }
        // The URL is built from the output directory after any fallback. On failure
        // compileOutputURLs stays null.
        try {
            compileOutputURLs = new URL[]
                {new URL("file://localhost" + compileOutputDir)};
        } catch (Exception e) {
        }
        // Drops one trailing separator, so "/tmp/out/" becomes "/tmp/out".
        if (compileOutputDir.endsWith(sep)) {
            compileOutputDir = compileOutputDir.substring(0, compileOutputDir.length()-1);
        }

		String plugin = config.getInitParameter("ieClassId");
        if (plugin != null)
            ieClassId = plugin;

		String cp = config.getInitParameter("classpath");
		if (cp != null) {
			classpath = cp;
		} else {
			// No separator is added after the real path, so "/apps/web/" yields
			// "/apps/web/WEB-INF/classes" only when the real path ends with one.
			classpath = ctx.getRealPath("/") + "WEB-INF" + sep + "classes";
		}
    }

    public ServletConfig getServletConfig() { return config; }

	public boolean checkIncludedJspFile () { return checkIncludedJspFile; }

	public boolean keepGenerated () { return keepGenerated; }

	/** Jsp file encoding */
	public String getCompileEncoding () { return compileEncoding; }

	public String getJavaCompiler() {
		return javaCompiler;
	}

	public String getCompileOutputDir() {
		return compileOutputDir;
	}

    public URL[] getCompileOutputURLs() {
        return compileOutputURLs;
    }

	public String getCompileOption() {
		return compileOption;
	}
	
	public String getForcedPageEncoding() {
		return forcedPageEncoding;
	}
	
	public String getDefaultPageEncoding() {
		return defaultPageEncoding;
	}

	public String ieClassId() { return ieClassId; } 

	public File getJspWorkDir() { return jspWorkDir; }
	public String getClassPath() { return classpath; }
}
