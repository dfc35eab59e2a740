/*
 * Carries the state that JspEngine's parse steps share with the JspCodeGenerator of one page.
 * JspEngine sets the reader and writer twice per page: once for the ISO-8859-1 probe that learns
 * the encoding, then again for the real parse. The getters return whichever pair was set last.
 * Name and setting getters keep no copy of their own and ask the reloader or JspConfig each time,
 * so a change there shows at once.
 */
package jeus.servlet.jsp;

import javax.servlet.ServletContext;

import jeus.servlet.jsp.compiler.JspReader;
import jeus.servlet.jsp.compiler.ServletWriter;
import jeus.servlet.loader.JspReloader;

/**
 * Per-compilation state of one JSP page shared with its code generator. Names and settings are
 * read from the reloader and the JspConfig on each call; the reader and the writer are set for
 * each parse.
 */
public class JspEngineContext {

    private JspReloader reloader;
    private JspReader reader;
    private ServletWriter writer;
    private ServletContext context;
    private JspConfig jspConfig;
    /**
     * False until setErrorPage is called; nothing in this class sets it.
     */
    private boolean isErrPage;

    public JspEngineContext(ServletContext context, JspReloader reloader, JspConfig jspConfig) {
        this.context = context;
        this.reloader = reloader;
        this.jspConfig = jspConfig;
    }

    /**
     * Null until JspEngine calls setReader before a parse.
     */
    public JspReader getReader() {
        return reader;
    }

    public void setReader(JspReader reader) {
        this.reader = reader;
    }

    public ServletWriter getWriter() {
        return writer;
    }

    public void setWriter(ServletWriter writer) {
        this.writer = writer;
    }

    public ServletContext getServletContext() {
        return context;
    }

    public JspReloader getReloader() {
        return reloader;
    }

    public JspConfig getJspConfig() {
        return jspConfig;
    }

    public boolean isErrorPage() {
        return isErrPage;
    }

    public void setErrorPage(boolean isErrPage) {
        this.isErrPage = isErrPage;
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

    /**
     * The value JspEngine.parseAndCompile returns to its caller once the source compiles.
     */
    public final String getFullClassName() {
        return reloader.getClassName();
    }

    public String getServletJavaFileName() {
        return reloader.getJavaFileName();
    }

    /**
     * JspEngine.compile creates this directory with mkdirs before compiling into it.
     */
    public String getCompileOutputDir() {
        return jspConfig.getCompileOutputDir();
    }

    public String getCompileOption() {
        return jspConfig.getCompileOption();
    }

    public boolean keepGenerated() {
        return jspConfig.keepGenerated();
    }

    public String getCompileEncoding() {
        return jspConfig.getCompileEncoding();
    }

    public String getDefaultPageEncoding() {
        return jspConfig.getDefaultPageEncoding();
    }

    public String getForcedPageEncoding() {
        return jspConfig.getForcedPageEncoding();
    }
}
