/*
 * Carries per-page state for one compilation. It joins the engine-wide JspConfig settings, the
 * reloader's naming and paths for the page, and the reader and writer that JspEngine installs
 * before each parse. Most getters read JspConfig or the reloader on every call rather than caching
 * values, so configuration changes show through immediately.
 */
package jeus.servlet.jspclassic;

import javax.servlet.ServletContext;

import jeus.servlet.jspclassic.compiler.JspReader;
import jeus.servlet.jspclassic.compiler.ServletWriter;
import jeus.servlet.loader.JspReloader;
import jeus.servlet.util.ErrorLogger;

public class JspEngineContext {

    private JspReloader reloader;
    private JspReader reader;
    private ServletWriter writer;    
    private ServletContext context;
    /**
     * Stored by the constructor, but getClassPath does not read it; it asks the reloader's parent
     * instead.
     */
    private String classpath;

    /**
     * Stays false until setErrorPage is called.
     */
    private boolean isErrPage;
    private String contentType;

    private JspConfig jspConfig;
    private TLDManager tldManager;
    private ErrorLogger logger;
 
    public JspEngineContext(String classpath, 
                            ServletContext context, 
                            TLDManager tldManager, 
                            JspReloader reloader, 
                            JspConfig jspConfig,
                            ErrorLogger logger) {
        this.classpath = classpath;
        this.context = context;
        this.tldManager = tldManager;
        this.reloader = reloader;
        this.jspConfig = jspConfig;
        this.logger = logger;
        isErrPage = false;
    }

    /**
     * Looks up the tag library by its uri together with the JSP URI of the page being compiled.
     */
    public TLDInfo getTLDInfo(String uri) throws jeus.servlet.jsp.JspEngineException {
        return tldManager.getTLDInfo(uri, reloader.getJspURI());
    }

    /**
     * JspEngine.compile puts the root class paths in front of this value.
     */
    public String getClassPath() {
        return this.reloader.getParent().getClassPath();
    }

    public JspReader getReader() {
        return reader;
    }

    public ServletWriter getWriter() {
        return writer;
    }

    public ServletContext getServletContext() {
        return context;
    }

    public ErrorLogger getLogger() {
        return logger;
    }

    public boolean isErrorPage() {
        return isErrPage;
    }

    /**
     * The JSP work directory; the compiler's class output directory is a separate setting returned
     * by getCompileOutputDir.
     */
    public String getOutputDir() {
        return jspConfig.getJspWorkDir().toString();
    }

    public String getCompileOutputDir() {
        return jspConfig.getCompileOutputDir();
    }

    public String getCompileOption() {
        return jspConfig.getCompileOption();
    }

    public JspReloader getReloader() {
        return reloader;
    }
    
    public String getJspFile() {
        return reloader.getJspURI();
    }

    public String getServletClassName() {
        return reloader.getClassOnlyName();
    }

    public String getServletPackageName() {
        return reloader.getPackageName();
    }

    public final String getFullClassName() {
        return reloader.getClassName();
    }

    public String getServletJavaFileName() {
        return reloader.getJavaFileName();
    }

    public boolean keepGenerated() {
        return jspConfig.keepGenerated();
    }

    public String getCompileEncoding() {
        return jspConfig.getCompileEncoding();
    }

    public String getJavaCompiler() {
        return jspConfig.getJavaCompiler();
    }

    public String getDefaultPageEncoding() {
        return jspConfig.getDefaultPageEncoding();
    }

    public String getForcedPageEncoding() {
        return jspConfig.getForcedPageEncoding();
    }

    public JspConfig getJspConfig() {
        return jspConfig;
    }

    /**
     * Replaced on each parse: the trial encoding parse and the real parse each install their own
     * reader and writer.
     */
    public void setReader(JspReader reader) {
        this.reader = reader;
    }

    public void setWriter(ServletWriter writer) {
        this.writer = writer;
    }

    public void setErrorPage(boolean isErrPage) {
        this.isErrPage = isErrPage;
    }
}
