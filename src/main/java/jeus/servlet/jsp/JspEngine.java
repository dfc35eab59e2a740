package jeus.servlet.jsp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import jeus.servlet.engine.Context;
import jeus.servlet.jsp.compiler.CodeGenerator;
import jeus.servlet.jsp.compiler.EclipseJavacJavaCompiler;
import jeus.servlet.jsp.compiler.JavaCompiler;
import jeus.servlet.jsp.compiler.JavacJavaCompiler;
import jeus.servlet.jsp.compiler.JspCodeGenerator;
import jeus.servlet.jsp.compiler.JspCompileException;
import jeus.servlet.jsp.compiler.JspParser;
import jeus.servlet.jsp.compiler.JspReader;
import jeus.servlet.jsp.compiler.JspXmlViewer;
import jeus.servlet.jsp.compiler.ServletWriter;
import jeus.servlet.jsp.compiler.SunJavaCompiler;
import jeus.servlet.jsp.compiler.SunJavaCompiler2;
import jeus.servlet.jsp.compiler.TagFileClassHandler;
import jeus.servlet.jsp.compiler.TagFileCodeGenerator;
import jeus.servlet.jsp.compiler.TagFileInfoImpl;
import jeus.servlet.loader.JspReloader;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer5;

/**
 * The JSP engine of one web application: it turns a JSP page or tag file into Java source with
 * the parsers and code generators of jeus.servlet.jsp.compiler and compiles that source with the
 * configured Java compiler.
 */
public class JspEngine {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.jsp");

    /**
     * The external javac command.
     */
    public static final String JAVAC = "javac";
    /**
     * javac run in this JVM through javax.tools.
     */
    public static final String JAVAX_TOOLS = "sun.tools.javac";
    /**
     * javac run in this JVM through com.sun.tools.javac.Main.
     */
    public static final String JAVAC_MAIN = "com.sun.tools.javac";
    /**
     * The eclipse batch compiler in an external JVM.
     */
    public static final String ECLIPSE = "eclipse";

    private static final String ps = File.pathSeparator;
    private static final String fs = File.separator;

    private Context context;
    private JspConfig jspConfig;
    private TLDManager tldManager;
    private String defaultJavaCompiler;

    public JspEngine(Context context, JspConfig jspConfig) {
        this.context = context;
        this.jspConfig = jspConfig;
    }

    /**
     * Reads the tag libraries of the application and chooses the Java compiler. Runs once the
     * servlet manager holds this engine, as the tag files found here look it up there.
     */
    public void init() {
        initJavaCompiler();
        tldManager = new TLDManager(this);
    }

    public Context getContext() {
        return context;
    }

    public JspConfig getJspConfig() {
        return jspConfig;
    }

    public TLDManager getTLDManager() {
        return tldManager;
    }

    /**
     * The JavaCompiler setting picks the compiler by prefix: "javac" the external command,
     * "sun.tools.javac" javax.tools, "com.sun.tools.javac" its Main class, "eclipse" or "ecj" the
     * eclipse compiler. Without a usable setting javax.tools is used when the JVM has a system
     * compiler, then com.sun.tools.javac.Main, then the javac command.
     */
    private void initJavaCompiler() {
        String userDefault = jspConfig.getJavaCompiler();
        defaultJavaCompiler = null;
        if (userDefault != null) {
            if (userDefault.startsWith(JAVAC)) {
                defaultJavaCompiler = JAVAC;
            } else if (userDefault.startsWith(JAVAX_TOOLS)) {
                if (javax.tools.ToolProvider.getSystemJavaCompiler() != null)
                    defaultJavaCompiler = JAVAX_TOOLS;
            } else if (userDefault.startsWith(JAVAC_MAIN)) {
                if (SunJavaCompiler2.method141 != null || SunJavaCompiler2.method13 != null)
                    defaultJavaCompiler = JAVAC_MAIN;
            } else if (userDefault.startsWith(ECLIPSE) || userDefault.startsWith("ecj")) {
                defaultJavaCompiler = ECLIPSE;
            }
        }

        if (defaultJavaCompiler == null) {
            if (javax.tools.ToolProvider.getSystemJavaCompiler() != null)
                defaultJavaCompiler = JAVAX_TOOLS;
            else if (SunJavaCompiler2.method141 != null || SunJavaCompiler2.method13 != null)
                defaultJavaCompiler = JAVAC_MAIN;
            else
                defaultJavaCompiler = JAVAC;
        }

        if (logger.isLoggable(JeusMessage_WebContainer5._5301_LEVEL))
            logger.log(JeusMessage_WebContainer5._5301_LEVEL, JeusMessage_WebContainer5._5301,
                    new String[] { defaultJavaCompiler, "" });
    }

    /**
     * A compiler of the chosen kind for one source (a file, or "@file" listing sources).
     */
    public JavaCompiler getCompiler(String classpath, String encoding, String outputDir, String option,
            String source) {
        if (defaultJavaCompiler == null)
            initJavaCompiler();
        if (defaultJavaCompiler.equals(JAVAX_TOOLS))
            return new SunJavaCompiler(classpath, encoding, outputDir, option, source);
        if (defaultJavaCompiler.equals(JAVAC_MAIN))
            return new SunJavaCompiler2(classpath, encoding, outputDir, option, source);
        if (defaultJavaCompiler.equals(ECLIPSE))
            return new EclipseJavacJavaCompiler(classpath, encoding, outputDir, option, source);
        // a path with spaces goes to the external command in quotes on Windows
        if (!fs.startsWith("/"))
            classpath = "\"" + classpath + "\"";
        return new JavacJavaCompiler(classpath, encoding, outputDir, option, source);
    }

    /**
     * The class path of the generated sources: the server's, then the application's.
     */
    private String getCompileClassPath() {
        String systemClassPath;
        try {
            systemClassPath = JeusRootClassLoader.getRootClassPaths(context.getContextLoader().getParentClassLoader());
        } catch (Exception e) {
            systemClassPath = JeusBootstrapProperties.JEUS_HOME + fs + "lib" + fs + "system" + fs + "jeus.jar";
        }
        return systemClassPath + ps + context.getContextLoader().getClassPath();
    }

    /**
     * Generates the servlet source of the reloader's JSP page and compiles it. A first parse
     * only learns the page encoding; the second writes the source. Returns the class name.
     */
    public String parseAndCompile(JspReloader reloader)
            throws JspEngineException, FileNotFoundException, IOException {
        JspEngineContext ctxt = new JspEngineContext(context, reloader, jspConfig);
        JspProperty property = reloader.getJspProperty();
        boolean isXml = property != null && property.isXml();

        String[] enc = resolveEncoding(ctxt, property, isXml);
        String pageEncoding = enc[0];
        String javaEncoding = enc[1];
        String compileEncoding = enc[2];

        String javaFileName = reloader.getJavaFileName();
        new File(javaFileName).getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(javaFileName);
        try {
            parseJsp(ctxt, property, isXml, os, pageEncoding, javaEncoding);
        } finally {
            os.close();
        }

        compile(ctxt, compileEncoding);
        return ctxt.getFullClassName();
    }

    private JspCodeGenerator parseJsp(JspEngineContext ctxt, JspProperty property, boolean isXml,
            OutputStream os, String pageEncoding, String javaEncoding)
            throws JspEngineException, FileNotFoundException, IOException {
        JspReader reader = new JspReader(context, ctxt.getJspFile(), pageEncoding);
        ServletWriter writer = new ServletWriter(new PrintWriter(new OutputStreamWriter(os, javaEncoding)));
        ctxt.setReader(reader);
        ctxt.setWriter(writer);

        JspCodeGenerator codeGen = new JspCodeGenerator(this, ctxt,
                property == null ? null : property.getPageEncoding());
        JspXmlViewer viewer = isXml ? null : new JspXmlViewer(ctxt.getJspFile());
        JspParser parser = new JspParser(reader, codeGen, viewer, property, isXml, false,
                context.isWebApp_2_3());

        codeGen.beginPageProcessing();
        parser.parse();
        codeGen.endPageProcessing();
        writer.close();
        return codeGen;
    }

    /**
     * Returns {pageEncoding, javaEncoding, compileEncoding}. The page encoding comes from the
     * forced encoding, the jsp-property-group, the pageEncoding attribute, the charset of the
     * content type, the XML declaration of a JSP document, the default page encoding, then
     * ISO-8859-1 (UTF-8 for a JSP document).
     */
    private String[] resolveEncoding(JspEngineContext ctxt, JspProperty property, boolean isXml)
            throws JspEngineException, FileNotFoundException, IOException {
        String pageEncoding = ctxt.getForcedPageEncoding();
        String responseEncoding = null;

        JspReader probe = new JspReader(context, ctxt.getJspFile(), "ISO-8859-1");
        String xmlEncoding = probe.getXmlEncoding();
        ctxt.setReader(probe);
        ctxt.setWriter(new ServletWriter(new PrintWriter(new OutputStreamWriter(new DummyOutputStream()))));
        JspCodeGenerator codeGen = new JspCodeGenerator(this, ctxt,
                property == null ? null : property.getPageEncoding());
        JspParser parser = new JspParser(probe, codeGen, isXml ? null : new JspXmlViewer(ctxt.getJspFile()),
                property, isXml, false, context.isWebApp_2_3());
        codeGen.beginPageProcessing();
        parser.parse();
        isXml = parser.isXml;

        String contentType = codeGen.getContentType();
        if (contentType != null) {
            int loc = contentType.indexOf("charset=");
            if (loc >= 0)
                responseEncoding = contentType.substring(loc + "charset=".length()).trim();
        }

        if (pageEncoding == null && property != null)
            pageEncoding = property.getPageEncoding();
        if (pageEncoding == null)
            pageEncoding = codeGen.getPageEncoding();
        if (pageEncoding == null && isXml)
            pageEncoding = codeGen.pageEncodingInXml != null ? codeGen.pageEncodingInXml
                    : (xmlEncoding != null ? xmlEncoding : "UTF-8");
        if (pageEncoding == null)
            pageEncoding = responseEncoding;
        if (pageEncoding == null)
            pageEncoding = ctxt.getDefaultPageEncoding();
        if (pageEncoding == null)
            pageEncoding = "ISO-8859-1";
        pageEncoding = pageEncoding.trim();

        codeGen.setEncoding(pageEncoding, responseEncoding);
        String javaEncoding = codeGen.getJavaEncoding();
        String compileEncoding = codeGen.getCompileEncoding();
        if (javaEncoding == null)
            javaEncoding = pageEncoding;
        if (compileEncoding == null)
            compileEncoding = javaEncoding;
        return new String[] { pageEncoding, javaEncoding, compileEncoding };
    }

    /**
     * Compiles the generated source of the page. On failure the class file is renamed as
     * corrupted; after success the source is removed unless it is to be kept.
     */
    private void compile(JspEngineContext ctxt, String encoding) throws JspCompileException {
        JspReloader reloader = ctxt.getReloader();
        String javaFileName = reloader.getJavaFileName();
        String outputDir = ctxt.getCompileOutputDir();
        new File(outputDir).mkdirs();

        JavaCompiler compiler = getCompiler(getCompileClassPath(), encoding, outputDir,
                ctxt.getCompileOption(), javaFileName);
        try {
            compiler.compile();
        } catch (Throwable t) {
            reloader.renameCorruptedClassFile();
            if (t instanceof JspCompileException)
                throw (JspCompileException) t;
            throw new JspCompileException("fail to compile " + javaFileName, t);
        }

        if (!ctxt.keepGenerated())
            new File(javaFileName).delete();
    }

    /**
     * Parses a tag file, which gives its TagInfo to the handler. The handler class source goes
     * to os; with os null it is thrown away.
     */
    public void parseTagFile(TagFileClassHandler handler, OutputStream os, String contentType)
            throws JspEngineException {
        TagFileInfoImpl tagFile = handler.getTagFileInfo();
        InputStream in = tagFile.getInputStream();
        if (in == null) {
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer5._5214, tagFile.getPathInfo()));
        }
        boolean isXml = tagFile.getPath().endsWith(".tagx");
        boolean inJar = !tagFile.getPathInfo().equals(tagFile.getPath());
        String encoding = isXml ? "UTF-8" : jspConfig.getDefaultPageEncoding();

        try {
            JspReader reader = new JspReader(context, tagFile.getPath(), in, encoding, inJar);
            OutputStream out = os == null ? new DummyOutputStream() : os;
            ServletWriter writer = new ServletWriter(new PrintWriter(new OutputStreamWriter(out, "UTF-8")));
            TagFileCodeGenerator codeGen = new TagFileCodeGenerator(this, reader, writer, handler);
            if (contentType != null)
                codeGen.setContentType(contentType);
            JspParser parser = new JspParser(reader, codeGen, isXml ? null : new JspXmlViewer(tagFile.getPath()),
                    null, isXml, true, context.isWebApp_2_3());
            codeGen.beginPageProcessing();
            parser.parse();
            codeGen.endPageProcessing();
            writer.close();
        } catch (IOException e) {
            throw new JspEngineException(tagFile.getPathInfo() + " : " + e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Generates and compiles the handler class of a tag file into the tag work directory.
     */
    public void parseAndCompileTagFile(TagFileClassHandler handler, String contentType)
            throws JspEngineException {
        String javaFileName = handler.getHandlerJavaFileName();
        new File(javaFileName).getParentFile().mkdirs();
        OutputStream os = null;
        try {
            os = new FileOutputStream(javaFileName);
            parseTagFile(handler, os, contentType);
        } catch (IOException e) {
            throw new JspEngineException(javaFileName + " : " + e.getMessage(), e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

        String outputDir = tldManager.getTagCompileOutDir();
        new File(outputDir).mkdirs();
        JavaCompiler compiler = getCompiler(getCompileClassPath(), "UTF-8", outputDir,
                jspConfig.getCompileOption(), javaFileName);
        compiler.compile();
        if (!jspConfig.keepGenerated())
            new File(javaFileName).delete();
    }

    /**
     * Drops the tag library tables.
     */
    public void clean() {
        if (tldManager != null)
            tldManager.clean();
    }
}
