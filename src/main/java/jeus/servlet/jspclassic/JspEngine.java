/*
 * Turns a JSP page into Java servlet source and compiles it, picking a Java compiler once when the
 * engine is built. parseAndCompile drives the work. It builds a JspEngineContext, resolves three
 * encodings, parses the page into the source file through JspParser and CodeGenerator, and then
 * passes that file to a JavaCompiler. Encoding resolution parses the page once beforehand into a
 * DummyOutputStream to read its declared pageEncoding and contentType. Each parse installs its own
 * reader and writer on the shared JspEngineContext, so the trial parse must finish before the real
 * parse replaces them.
 */
package jeus.servlet.jspclassic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletContext;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.engine.Context;
import jeus.servlet.jspclassic.compiler.CodeGenerator;
import jeus.servlet.jspclassic.compiler.JavaCompiler;
import jeus.servlet.jspclassic.compiler.JavacJavaCompiler;
import jeus.servlet.jspclassic.compiler.JspCompileException;
import jeus.servlet.jspclassic.compiler.JspParser;
import jeus.servlet.jspclassic.compiler.JspReader;
import jeus.servlet.jspclassic.compiler.ServletWriter;
import jeus.servlet.jspclassic.compiler.SunJavaCompiler;
import jeus.servlet.jspclassic.compiler.SunJavaCompiler2;
import jeus.servlet.loader.JspReloader;
import jeus.servlet.util.Debugger;
import jeus.servlet.util.ErrorLogger;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;

public class JspEngine {

    private ServletContext context;    
    private JspConfig jspConfig;
    /**
     * After initJavaCompiler this holds "javac", JAVAC_CLASS1 or JAVAC_CLASS2. Its fallback chain
     * ends by assigning one of them, so compile can call equals on it without a null check.
     */
    private String defaultJavaCompiler;
    private String contextClassPath;
    private ErrorLogger logger;
    private TLDManager tldManager;
    /**
     * Read once from the Context and passed to JeusRootClassLoader.getRootClassPaths when compile
     * builds the system part of the classpath.
     */
    private boolean earDeploy;
  
    /**
     * ps joins the system classpath to the context classpath. fs is tested for a leading "/" to
     * decide whether the javac classpath argument gets quoted.
     */
    private static String ps = System.getProperty("path.separator");
    private static String fs = System.getProperty("file.separator");    

    private static final String JAVAC_CLASS1 = "sun.tools.javac.Main";
    private static final String JAVAC_CLASS2 = "com.sun.tools.javac.Main";
    private static final String JAVAC = "javac";

    public JspEngine(ServletContext context, JspConfig jspConfig,
                     ErrorLogger logger) {
    	// The cast requires the ServletContext to be a jeus.servlet.engine.Context; any other
    	// implementation throws ClassCastException here.
    	this.earDeploy = ((jeus.servlet.engine.Context)context).isEarDeploy();
        this.context = context;
        this.jspConfig = jspConfig;
        this.logger = logger;     
        this.contextClassPath = jspConfig.getClassPath();
        // The compiler must be chosen here, before any compile call, because compile switches on
        // defaultJavaCompiler.
        initJavaCompiler(WebContainerManager.STANDALONE_MODE);
        this.tldManager = new TLDManager(this);
    }

    /**
     * A user setting starting with "javac" selects the external javac. A setting starting with
     * "sun.tools.javac" or "com.sun.tools.javac" selects that class only if it loads. Otherwise
     * the fallback tries JAVAC_CLASS1, then JAVAC_CLASS2, then javac. Example: the user sets
     * "com.sun.tools.javac.Main" and the class loads, but SunJavaCompiler2 has neither method
     * handle; the value becomes null, so the fallback first tries sun.tools.javac.Main.
     */
    private void initJavaCompiler(boolean standaloneMode) {

        String userDefault = jspConfig.getJavaCompiler();        
        Class sunJavac = null;

        defaultJavaCompiler = null;
        if ( userDefault != null ) {
            if ( userDefault.startsWith(JAVAC) ) {
                defaultJavaCompiler = JAVAC;
            } else if ( userDefault.startsWith("sun.tools.javac") ) {
                try {
                    // Standalone mode loads through Class.forName; otherwise it loads through the
                    // JEUS root loader. Only whether loading succeeds matters, because sunJavac is
                    // never read afterwards.
                    if (standaloneMode)
                        sunJavac = Class.forName(JAVAC_CLASS1);
                    else
                        sunJavac = JeusRootClassLoader.loader.loadClass(JAVAC_CLASS1);

                    defaultJavaCompiler = JAVAC_CLASS1;
                } catch (ClassNotFoundException fnfe) {
                    defaultJavaCompiler = null;
                }
            } else if ( userDefault.startsWith("com.sun.tools.javac") ) {
                try {
                    if (standaloneMode)
                        sunJavac = Class.forName(JAVAC_CLASS2);
                    else
                        sunJavac = JeusRootClassLoader.loader.loadClass(JAVAC_CLASS2);

                    defaultJavaCompiler = JAVAC_CLASS2;
                    // com.sun.tools.javac is accepted only if SunJavaCompiler2 resolved at least
                    // one of its two static method handles; otherwise the fallback below runs.
                    if (SunJavaCompiler2.method141 == null
                            && SunJavaCompiler2.method13 == null)
                        defaultJavaCompiler = null;
                } catch (ClassNotFoundException fnfe) {                
                    defaultJavaCompiler = null;
                }
            }
        } 

        if ( defaultJavaCompiler == null ) {
            try {
                if (standaloneMode)
                    sunJavac = Class.forName(JAVAC_CLASS1);
                else
                    sunJavac = JeusRootClassLoader.loader.loadClass(JAVAC_CLASS1);

                defaultJavaCompiler = JAVAC_CLASS1;
            } catch (ClassNotFoundException fnfe) {
                try {
                    if (standaloneMode)
                        sunJavac = Class.forName(JAVAC_CLASS2);
                    else
                        sunJavac = JeusRootClassLoader.loader.loadClass(JAVAC_CLASS2);

                    defaultJavaCompiler = JAVAC_CLASS2;                    
                    // In the fallback, missing method handles go straight to the external javac
                    // instead of retrying any in-process compiler.
                    if (SunJavaCompiler2.method141 == null && SunJavaCompiler2.method13 == null)
                        defaultJavaCompiler = JAVAC;                    
                } catch (ClassNotFoundException fnfe2) {
                    defaultJavaCompiler = JAVAC;
                }
            }
        }       
       
        // Logs the chosen compiler name under message 2499 at level 2.
        logger.log(2499, defaultJavaCompiler, 2);       
    }

    public Context getContext() {
        return (Context)context;
    }

    /**
     * Returns the fully qualified servlet class name from the reloader. This happens only after
     * the page has been parsed into the Java file and compiled; any failure propagates and nothing
     * is returned.
     */
    public String parseAndCompile(JspReloader reloader)
    throws jeus.servlet.jsp.JspEngineException, FileNotFoundException, IOException {
        JspEngineContext ctxt = new JspEngineContext(contextClassPath, context, tldManager, reloader, jspConfig, logger);
        String fname = reloader.getJavaFileName();
        // The Java file name must have a parent directory; missing directories are created first
        // so the stream below can open.
        new File(fname).getParentFile().mkdirs();
        // Opening truncates any existing source at this path. The stream is closed by
        // writer.close() in parseJsp, or by the finally below when resolving or parsing fails.
        FileOutputStream fos = new FileOutputStream(fname);
        String compileEncoding;
        try {
            //resolve encoding        
            String[] enc = resolveEncoding(ctxt);
            String pageEncoding = enc[0];
            String javaEncoding = enc[1];
            compileEncoding = enc[2];

            //parse
            parseJsp(ctxt, fos, pageEncoding, javaEncoding);
        } finally {
            fos.close();
        }

        //compile
        compile(ctxt, compileEncoding);

        return ctxt.getFullClassName();      
    }

    /**
     * The classpath is the root class paths, then ps, then the context classpath. Example on Unix:
     * system "A" and context "B" give "A:B". Where the file separator is not "/", the javac
     * variants instead receive "\"A;B\"".
     */
    private void compile(JspEngineContext ctxt, String encoding)
    throws JspCompileException {
        JspReloader reloader = ctxt.getReloader();
        reloader.getPackageName();
        reloader.getClassFileName();
        String javaFileName = reloader.getJavaFileName();
        
        String classpath = ctxt.getClassPath();
        String compileOutputDir = ctxt.getCompileOutputDir();
        String compileOption = ctxt.getCompileOption();

        String systemClassPath = null;
        try {
        	// If the root class paths cannot be obtained, the system part falls back to the single
        	// jeus.jar under JEUS_HOME/lib/system.
        	systemClassPath = JeusRootClassLoader.getRootClassPaths(earDeploy);
        }catch(Exception e) {
        	systemClassPath = JeusProperties.JEUS_HOME 
        				+ File.separator + "lib" + File.separator + "system" + File.separator + "jeus.jar";
        }        	        
        classpath = systemClassPath + ps + classpath;

        JavaCompiler compiler = null;
        // Where the file separator does not start with "/", the whole classpath is passed to
        // JavacJavaCompiler wrapped in double quotes.
        if (defaultJavaCompiler.equals(JAVAC)){
            if (fs.startsWith("/")) {
                compiler = new JavacJavaCompiler(classpath, encoding, compileOutputDir, compileOption, javaFileName);
            } else {
                compiler = new JavacJavaCompiler("\"" + classpath + "\"", encoding, compileOutputDir, compileOption, javaFileName);
            }
        } else if (defaultJavaCompiler.equals(JAVAC_CLASS1)) {
            compiler = new SunJavaCompiler(classpath, encoding, compileOutputDir, compileOption, javaFileName);
        } else if (defaultJavaCompiler.equals(JAVAC_CLASS2)) {
            compiler = new SunJavaCompiler2(classpath, encoding, compileOutputDir, compileOption, javaFileName);
        } else {
            if (fs.startsWith("/")) {
                compiler = new JavacJavaCompiler(classpath, encoding, compileOutputDir, compileOption, javaFileName);
            } else {
                compiler = new JavacJavaCompiler("\"" + classpath + "\"", encoding, compileOutputDir, compileOption, javaFileName);
            }
        }

        // Any Throwable from the compiler first makes the reloader rename the class file as
        // corrupted. A JspCompileException is rethrown as is; anything else is wrapped with the
        // Java file name. The source deletion below is skipped on failure.
        try {
            compiler.compile();
        } catch(Throwable t) {
            // rename the generated class file as corrupted.
            reloader.renameCorruptedClassFile();
            if (t instanceof JspCompileException) {
                throw (JspCompileException)t;
            } else {
                throw new JspCompileException("fail to compile " + javaFileName, t);
            }            
        }

        // The generated source is removed only after a successful compile and only when
        // keepGenerated is off; the result of delete is ignored.
        if (!ctxt.keepGenerated()) {
            File javaFile = new File(javaFileName);
            javaFile.delete();
        }
    }

    /**
     * The page is read in pageEncoding and the servlet source is written in javaEncoding. The
     * reader and writer are set on ctxt before the CodeGenerator is built from it, and
     * beginPageProcessing, parse and endPageProcessing run in that order.
     */
    private CodeGenerator parseJsp(JspEngineContext ctxt, OutputStream os, String pageEncoding, String javaEncoding)
    throws jeus.servlet.jsp.JspEngineException, FileNotFoundException, IOException {

        JspReader reader = new JspReader(ctxt.getServletContext(), pageEncoding);
        ServletWriter writer = new ServletWriter(new PrintWriter(new OutputStreamWriter(os, javaEncoding)));

        ctxt.setReader(reader);
        ctxt.setWriter(writer);

        CodeGenerator codeGen = new CodeGenerator(ctxt);
        JspParser parser = new JspParser(reader, codeGen);
        reader.startsWith(parser, ctxt.getJspFile(), pageEncoding);

        codeGen.beginPageProcessing();                                    
        parser.parse();
        codeGen.endPageProcessing();

        writer.close();
        
        return codeGen;
    }

    /**
     * Returns {pageEncoding, javaEncoding, compileEncoding}. Example: no compile encoding set, no
     * forced encoding, and the page declares contentType "text/html; charset=EUC-KR" without
     * pageEncoding. The trial parse gives {"EUC-KR","EUC-KR"}, and the UsePageEncoding branch sets
     * both javaEncoding and compileEncoding to "EUC-KR".
     */
    private String[] resolveEncoding(JspEngineContext ctxt)
    throws jeus.servlet.jsp.JspEngineException, FileNotFoundException, IOException {
    	
        String compileEncoding = ctxt.getCompileEncoding();

        // default compile encoding is UsePageEncoding 
        if (compileEncoding == null || compileEncoding.equals("")){
            compileEncoding = "UsePageEncoding";
        }

        // resolve page encoding from
        // 1. forced page encoding
        // 2. header of .jsp file
        // 3. default page encoding
        // 4. system default (file.encoding)
        String pageEncoding = null;
        String responseEncoding = null;
        String forcedPageEncoding = ctxt.getForcedPageEncoding();
        String defaultPageEncoding = ctxt.getDefaultPageEncoding();
        // A forced encoding skips the trial parse entirely and also serves as the response
        // encoding.
        if (forcedPageEncoding != null) {
            pageEncoding = forcedPageEncoding;
            responseEncoding = forcedPageEncoding;
        } else {                      
            String[] result = new String[2];
            try {
                // The trial parse tries ISO-8859-1, then defaultPageEncoding, then file.encoding.
                // Only a failure of the last attempt actually made is thrown: checked types are
                // rethrown as they are and others are wrapped. If an earlier attempt fails and no
                // later one is available, result stays {null, null} and the defaults below apply.
                result = resolvePageEncoding(ctxt, "ISO-8859-1");
            } catch (Exception e) {
                String lastenc = System.getProperty("file.encoding");
                if (defaultPageEncoding != null) {
                    try {
                        result = resolvePageEncoding(ctxt, defaultPageEncoding);
                    } catch (Exception e2) {
                        if (lastenc != null) {
                            try {
                                result = resolvePageEncoding(ctxt, lastenc);
                            } catch (Exception e3) {
                                if (e3 instanceof jeus.servlet.jsp.JspEngineException) {
                                    throw (jeus.servlet.jsp.JspEngineException)e3;
                                }
                                else if (e3 instanceof FileNotFoundException) {
                                    throw (FileNotFoundException)e3;
                                }
                                else if (e3 instanceof IOException) {
                                    throw (IOException)e3;
                                }
                                else {
                                    throw new jeus.servlet.jsp.JspEngineException(e3.getMessage(), e3);
                                }
                            }
                        }
                    }
                } else {
                    if (lastenc != null) {
                        try {
                            result = resolvePageEncoding(ctxt, lastenc);
                        } catch (Exception e4) {
                            if (e4 instanceof jeus.servlet.jsp.JspEngineException) {
                                throw (jeus.servlet.jsp.JspEngineException)e4;
                            }
                            else if (e4 instanceof FileNotFoundException) {
                                throw (FileNotFoundException)e4;
                            }
                            else if (e4 instanceof IOException) {
                                throw (IOException)e4;
                            }
                            else {
                                throw new jeus.servlet.jsp.JspEngineException(e4.getMessage(), e4);
                            }
                        }
                    }
                }
            }

            pageEncoding = result[0];
            responseEncoding = result[1];
        }

        // Only after the trial parse does an unset default page encoding become ISO-8859-1; the
        // response encoding falls back to it when the page declared no charset.
        if (defaultPageEncoding == null) {
            defaultPageEncoding = "ISO-8859-1";
        }
        if (responseEncoding == null){
            responseEncoding = defaultPageEncoding;
        }

        String javaEncoding = null;
        // UTF8 or UTF-8
        if (compileEncoding.equalsIgnoreCase("UTF8") || compileEncoding.equalsIgnoreCase("UTF-8")) {
            compileEncoding = "UTF-8";
            javaEncoding = "UTF-8";
            if (pageEncoding == null)   pageEncoding = defaultPageEncoding;
        }
        // UsePageEncoding
        else if (compileEncoding.equalsIgnoreCase("UsePageEncoding")){
            // With no declared encoding, all three take the default page encoding. Otherwise the
            // source and compiler follow the response charset, not pageEncoding.
            if (pageEncoding == null) {
                javaEncoding = defaultPageEncoding;
                pageEncoding = defaultPageEncoding;
                compileEncoding = defaultPageEncoding;
            } else {
                compileEncoding = responseEncoding;
                javaEncoding = responseEncoding;
            }
        } else {
            // An explicit compile encoding is used for the Java source in normal mode. In
            // 2.x-compatible mode it is replaced by the page encoding, or by 8859_1 for both when
            // the page declared none.
            if (!EngineProperties.JEUS_2X_COMPATIBLE) {
				if (pageEncoding == null){
				    javaEncoding = compileEncoding;
				    pageEncoding = defaultPageEncoding;
				} else {
				    javaEncoding = compileEncoding;
				}
			} else {
				// page encoding default = ISO-8859-1
				if (pageEncoding == null){
				    javaEncoding = "8859_1";
				    pageEncoding = "8859_1";
				} else {
				    compileEncoding = pageEncoding;
				    javaEncoding = pageEncoding;
				}
            }
        }

        String[] result = new String[3];
        result[0] = pageEncoding;
        result[1] = javaEncoding;
        result[2] = compileEncoding;
        Debugger.debug("JspEngine", ctxt.getJspFile() + " : pageEncoding[" + pageEncoding  + "] javaEncoding[" + javaEncoding  + "] compileEncoding[" + compileEncoding  + "]");
        return result;
    }
    
    /**
     * Fully parses the page in the given encoding into a DummyOutputStream only to read the
     * CodeGenerator's contentType and pageEncoding. result[1] is everything after "charset=",
     * which is matched case-sensitively. Example: "text/html; charset= UTF-8 " yields " UTF-8 ",
     * which is trimmed to "UTF-8" and also becomes result[0] when the page declares no
     * pageEncoding.
     */
    private String[] resolvePageEncoding(JspEngineContext ctxt, String encoding)
        throws FileNotFoundException, jeus.servlet.jsp.JspEngineException, IOException {

        JspReader reader = new JspReader(ctxt.getServletContext(), encoding);
        OutputStream os = new DummyOutputStream();
        ServletWriter writer = new ServletWriter(new PrintWriter(new OutputStreamWriter(os)));
               
        // These replace whatever reader and writer ctxt held; parseJsp installs its own
        // afterwards.
        ctxt.setReader(reader);
        ctxt.setWriter(writer);
        
        CodeGenerator codeGen = new CodeGenerator(ctxt);
        JspParser parser = new JspParser(reader, codeGen);
        reader.startsWith(parser, ctxt.getJspFile(), encoding);
      
        codeGen.beginPageProcessing();
        parser.parse();
        codeGen.endPageProcessing();
       
        String[] result = new String[2];
                
        String jspContentType = codeGen.getContentType();
        String jspPageEncoding = codeGen.getPageEncoding();
        result[0] = jspPageEncoding; //page encoding

        // get response encoding from contentType
        if (jspContentType != null) {
            int loc = jspContentType.indexOf("charset=");
            if (loc != -1) result[1] = jspContentType.substring(loc + 8);
        }

        // pageEncoding default = responseEncoding
        if (result[0] == null) result[0] = result[1];

        // page encoding whitespace trim
        for (int i = 0 ; i < result.length ; i++){
            if (result[i] != null) result[i] = result[i].trim();
        }
        
        return result;
    }    
}
