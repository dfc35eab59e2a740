/*
 * Turns one parsed JSP page into the Java source of a servlet class, written through the inherited
 * indenting writer. Page-directive attributes arrive through handleDirective and are folded into
 * per-page fields: base class, interfaces, buffer size, autoFlush, error page, session use, thread
 * model and content type. For most of them the first value is kept, and a later one is checked for
 * agreement or overwrites it, depending on the J2EE-compatible context property.
 * beginPageProcessing runs before the directives so the standard imports come first, and
 * endPageProcessing runs after them because it reads all that state. endPageProcessing settles the
 * response charset, then writes the header, the ServiceMethodPhase body and the footer, whose
 * indent pushes and pops must pair up.
 */
package jeus.servlet.jsp.compiler;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.jsp.JspDefaultConstants;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspEngineContext;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * This class is a code generation visitor of JSP servlet.
 */
public class JspCodeGenerator extends CodeGenerator {

    /**
     * Name of the generated method that lists included JSP files. generateJeusSpecificMethod
     * writes the same name as a literal, so the two must be changed together.
     */
    public final static String GET_JSP_SOURCE_FILES_METHOD_NAME = "__jeusGetIncludedJspFiles";

    /**
     * Per-page engine context. It supplies the servlet package and class names and the servlet
     * context used for the encoding lookup, and it holds the isErrorPage flag that the header
     * reads.
     */
    private JspEngineContext ctxt;

    /**
     * Superclass of the generated servlet when the page gives no extends attribute.
     */
    private String jspServletBase = "jeus.servlet.jsp.HttpJspBase";
    /**
     * Name of the service method declared in the generated header.
     */
    private String serviceMethodName = "_jspService";
    /**
     * Page buffer in bytes, handed to getPageContext. A buffer attribute replaces it with its
     * kilobyte count times 1024, and "none" makes it 0.
     */
    private int bufferSize = 8192;
    /**
     * Empty means no extends attribute was seen, so generateHeader falls back to jspServletBase.
     */
    private String extendsClass = "";
    /**
     * Interface names from implements attributes. It may hold duplicates, which generateHeader
     * drops when it writes the implements clause.
     */
    private Vector interfaces = new Vector();

    /**
     * Error page URL, written quoted into the getPageContext call. It stays empty when no
     * errorPage attribute was given.
     */
    private String error = "";
    private String info = "";
    /**
     * Set when isThreadSafe is false. It makes generateHeader add SingleThreadModel to the
     * interfaces.
     */
    private boolean singleThreaded = false;
    /**
     * Written into the getPageContext call. Combined with a zero buffer, it is rejected at the end
     * of handlePageDirective.
     */
    private boolean autoFlush = true;

    /*
     * Directive processing status.
     * Used for consequentialization of directive overriding exceptions.
     */
    private boolean extendsDir = false;
    /**
     * Each flag records that its attribute was already seen on this page, even in an earlier page
     * directive. A later occurrence is then compared with the first value or overwrites it instead
     * of being taken as the initial value.
     */
    private boolean sessionDir = false;
    private boolean bufferDir = false;
    private boolean threadsafeDir = false;
    private boolean errorpageDir = false;
    private boolean iserrorpageDir = false;
    private boolean infoDir = false;
    private boolean autoFlushDir = false;
    private boolean contentTypeDir = false;


    /**
     * Constructor of JspCodeGenerator.
     */
    public JspCodeGenerator(JspEngine engine, JspEngineContext ctxt, String encoding) {
        // The JSP URI comes from the context's reloader, and the reader and writer passed up are
        // the ones the inherited parsing and output use.
        super(engine, ctxt.getReloader().getJspURI(), ctxt.getReader(), ctxt.getWriter());
        this.ctxt = ctxt;
        // Kept in the inherited field that checkCharset consults in compatible mode, ahead of the
        // page encoding.
        jspPropertyEncoding = encoding;
    }

    public void beginPageProcessing() {
        // Standard imports are queued before any import attribute is handled, so they are written
        // first. generateHeader skips any later repeat of the same name.
        for (int i = 0; i < JspDefaultConstants.STANDARD_IMPORTS.length; i++) {
            imports.addElement(JspDefaultConstants.STANDARD_IMPORTS[i]);
        }
    }

    public void endPageProcessing() throws JspEngineException {
        // The charset must be settled before generateHeader, because the header writes
        // servletContentType into the response.setContentType call.
        servletContentType = checkCharset(servletContentType);
        // The header leaves the class, the service method and its try block open, and
        // generateFooter closes them. The body phase written in between therefore lands inside the
        // try.
        generateHeader();
        writer.println();
        generateAll("ServiceMethodPhase");
        writer.println();
        generateFooter();
    }

    private String checkCharset(String contentType) {
        // Without a content type there is nothing to adjust.
        if (contentType == null) return contentType;

        ContextGroup ctxgrp = ((Context) ctxt.getServletContext()).getVirtualHost().getContextGroup();
        String defaultenc = ctxgrp.getDefaultResponseEncoding();
        String forcedenc = ctxgrp.getForcedResponseEncoding();
        WebProperties props = PropertyUtil.getContextProperties();
        // With no default or forced response encoding set for the context group and compatibility
        // off, the page's own content type stands unchanged, with or without a charset.
        if (defaultenc == null && forcedenc == null &&
            !props.J2EE_COMPATIBLE.value) {
            return contentType;
        }

        // Only the exact string "text/html" is switched, so an XML-syntax page that declared
        // "text/html;charset=..." keeps text/html.
        if (reader.isJspDocument() && contentType.equals("text/html")) {
            contentType = "text/xml";
        }

        String type = null;
        String charset = null;

        // Splits off the media type and the charset. For "text/html; charset=EUC-KR", type is
        // "text/html" and charset is "EUC-KR", while "text/plain" alone gives a null charset.
        int semi = contentType.indexOf(";");
        if (semi < 0) {
            type = contentType;
            charset = null;
        } else {
            type = contentType.substring(0, semi);
            String afterSemi = contentType.substring(semi + 1);
            int charsetLocation = afterSemi.indexOf("charset=");
            if (charsetLocation < 0) {
                charset = null;
            } else {
                String afterCharset =
                    afterSemi.substring(charsetLocation + "charset=".length());
                // Everything after "charset=" is taken and trimmed, so any parameter that follows
                // the charset stays part of the value.
                charset = afterCharset.trim();
            }
        }

        // A forced encoding beats both the page's own charset and every fallback. For
        // "text/html;charset=EUC-KR" with forced UTF-8, the result is "text/html;charset=UTF-8".
        if (forcedenc != null) {
            charset = forcedenc;
        } else if (charset == null || charset.equals("")) {
            // In compatible mode the fallback order is UTF-8 for JSP documents, then the JSP
            // property encoding, then the page encoding, then the group default, and finally
            // ISO-8859-1. A charset is therefore always found on this path.
            if (props.J2EE_COMPATIBLE.value) {
                if (reader.isJspDocument()) {
                    charset = "UTF-8";
                } else if (jspPropertyEncoding != null) {
                    charset = jspPropertyEncoding;
                } else if (servletPageEncoding != null) {
                    charset = servletPageEncoding;
                } else {
                    charset = defaultenc;
                    if (charset == null) charset = "ISO-8859-1";
                }
            } else {
                // Outside compatible mode only the group default is tried. If it is null, the
                // content type is returned unchanged below.
                charset = defaultenc;
            }
        }
        if (charset == null) return contentType;

        // The result is rebuilt as type plus ";charset=" with no space. For example, "text/html;
        // charset=x" comes back as "text/html;charset=x" even when the charset itself is kept.
        return new StringBuffer().append(type).append(";charset=").append
            (charset).toString();
    }

    /**
     * Generate the header of servlet.
     * Classname, package name, imported class or files and register the class name, interface name.
     */
    private void generateHeader() throws JspEngineException {
        /* Generate the header */
        String servletPackageName = ctxt.getServletPackageName();
        String servletClassName = ctxt.getServletClassName();

        // A package statement is written only for a non-empty package name.
        if ( ! "".equals(servletPackageName) && servletPackageName != null) {
            writer.println(new StringBuffer().append("package ").append(
                               servletPackageName).append(";").toString());
            writer.println();
        }

        // Base-class and interface names with no dot are added to the imports, so they also appear
        // as import lines. Dotted names are only used directly in the class declaration.
        if (!extendsClass.equals("") && extendsClass.indexOf(".") == -1) {
            imports.addElement(extendsClass);
        }

        Enumeration interfaceNames = interfaces.elements();
        while (interfaceNames.hasMoreElements()) {
            String inf = (String) interfaceNames.nextElement();
            if (!inf.equals("") && inf.indexOf(".") == -1) {
                imports.addElement(inf);
            }
        }

        // add imports
        Enumeration importNames = imports.elements();
        // Tracks names already written, so each import appears once even when the standard list,
        // import attributes and the names added above repeat it.
        Hashtable dup = new Hashtable();
        while (importNames.hasMoreElements()) {
            String imp = (String) importNames.nextElement();
            if (dup.get(imp) == null) {
                dup.put(imp, new Boolean(true));
                writer.println(new StringBuffer().append("import ").append(
                                   imp).append(";").toString());
            }
        }
        writer.println();
        writer.println();
        writer.print(new StringBuffer().append("public class ").append(
                         servletClassName).append(" extends ").toString());
        writer.print(extendsClass.equals("") ? jspServletBase : extendsClass);
        // Added after the import loop, so this bare name never becomes an import line. A page
        // marked not thread-safe also gets SingleThreadModel in its implements clause.
        if (singleThreaded) interfaces.addElement("SingleThreadModel");
        if (interfaces.size() != 0) {
            writer.println();
            writer.print("     implements ");
            // A fresh table drops repeated interface names, so naming one twice across implements
            // attributes yields one entry. The first name is preceded by a space and the rest by a
            // comma.
            dup = new Hashtable();
            interfaceNames = interfaces.elements();
            boolean first = true;
            while (interfaceNames.hasMoreElements()) {
                String inf = (String) interfaceNames.nextElement();
                if (dup.get(inf) == null) {
                    dup.put(inf, new Boolean(true));
                    if (first) {
                        first = false;
                        writer.print(new StringBuffer().append(" ").append(
                                         inf).toString());
                    } else {
                        writer.print(new StringBuffer().append(", ").append(
                                         inf).toString());
                    }
                }
            }
            writer.println();
        }
        writer.println(" {");
        // Opens the class-body indentation, which is popped at the very end of generateFooter.
        writer.pushIndent();

        writer.println();

        // The included-files method and the ClassDeclarationPhase generators, such as the one
        // registered for the info attribute, are written as class members before the service
        // method.
        generateJeusSpecificMethod();

        generateAll("ClassDeclarationPhase");

        /* Generate the service method */
        writer.println();
        writer.println(new StringBuffer().append("public void ").append(
                           serviceMethodName).append("(").append(
                           "HttpServletRequest request, ").append(
                           "HttpServletResponse  response)").toString());
        writer.println("    throws ServletException, IOException {");
        // Indent for the service method body, popped in generateFooter after the finally block.
        writer.pushIndent();

        // Declare implicit objects
        writer.println();
        writer.println("JspFactory\t_jspxFactory = null;");
        writer.println("PageContext\tpageContext = null;");

        // The session variable is declared and later assigned only when the page uses sessions, so
        // page code that refers to session compiles only then.
        if (genSessionVariable)
                writer.println("HttpSession\tsession = null;");
        // The exception variable exists only in error pages. It is read from the
        // javax.servlet.jsp.jspException request attribute.
        if (ctxt.isErrorPage())
                writer.println("Throwable\texception = (Throwable) request.getAttribute(\"javax.servlet.jsp.jspException\");");

        writer.println("ServletContext\tapplication = null;");
        writer.println("ServletConfig\tconfig = null;");
        writer.println("JspWriter\tout = null;");
        writer.println("Object\t\tpage = this;");
        writer.println("String\t\t_value = null;");
        writer.println();

        writer.println("try {");
        // Opens the try block that generateFooter closes with its catch and finally clauses.
        writer.pushIndent();

        /* Generate page context initialization */
        writer.println("_jspxFactory = JspFactory.getDefaultFactory();");
        // The error URL, session flag, buffer size and autoFlush are baked into the getPageContext
        // call. With no buffer or autoFlush directives, the size is 8192 and autoFlush is true.
        writer.println(new StringBuffer().append(
                           "pageContext = _jspxFactory.getPageContext(this, request, response, ").append(
                           ServletWriter.quoteString(error)).append(", ").append(
                           genSessionVariable).append(", ").append(bufferSize).append(
                           ", ").append(autoFlush).append(");").toString());

        if (genSessionVariable)
            writer.println("session = pageContext.getSession();");

        writer.println("application = pageContext.getServletContext();");
        writer.println("config = pageContext.getServletConfig();");
        writer.println("out = pageContext.getOut();");
        writer.println();

        // Uses the charset-adjusted value from checkCharset. The body phase is written right after
        // this line, still inside the try block.
        writer.println(new StringBuffer().append(
                           "response.setContentType(").append(
                           ServletWriter.quoteString(servletContentType)). append(
                           ");").toString());
    }

    /**
     * Generates a method returning the included JSP source files.
     */
    private void generateJeusSpecificMethod() {
        // The list comes from the reader. Entry 0 is left out, and only the later entries are
        // returned.
        Vector sourceFiles = reader.getSourceFiles();

        writer.println("public final String[] __jeusGetIncludedJspFiles() {");
        writer.pushIndent();
        // With zero or one entry, the generated method returns null rather than an empty array.
        if (sourceFiles != null
            && sourceFiles.size() > 1) {
            writer.println("return new String[] {");
            writer.pushIndent();

            int i = 0;
            if (sourceFiles.size() == 2) {
                String src = (String)sourceFiles.elementAt(1);
                // The platform separator is replaced with '/', so the embedded paths read the same
                // on every operating system.
                src = src.replace(File.separatorChar, '/');
                writer.println(new StringBuffer().append("\"").append(src).append("\"").toString());
            } else {
                String src = null;
                // The loop leaves i at the last index, which the lines below write without a
                // trailing comma. With four entries, entries 1 and 2 end in a comma and entry 3
                // closes the list.
                for(i = 1; i < sourceFiles.size() - 1; i++) {
                    src = (String)sourceFiles.elementAt(i);
                    src = src.replace(File.separatorChar, '/');
                    writer.println(new StringBuffer().append("\"").append(src).append("\",").toString());
                }
                src = (String)sourceFiles.elementAt(i);
                src = src.replace(File.separatorChar, '/');
                writer.println(new StringBuffer().append("\"").append(src).append("\"").toString());
            }

            writer.popIndent();
            writer.println("};");
        } else {
            writer.println("return null;");
        }
        writer.popIndent();
        writer.println("}");
    }

    /**
     * Generate the footer of servlet.
     */
    private void generateFooter() throws JspEngineException {
        // Generate the exception handler block
        writer.popIndent();
        // The preceding pop closed the try body. A SkipPageException passes through with nothing
        // done. Any other Throwable goes to the page context's handler, or is wrapped in a
        // ServletException when the page context was never obtained.
        writer.println("} catch (Throwable t) {");
        writer.pushIndent();
        writer.println("if (!(t instanceof SkipPageException)) {");
        writer.pushIndent();
        // Clearing is only tried on a buffered writer. A failure to clear is swallowed, so the
        // original error still reaches the handler.
        writer.println("if (out != null && out.getBufferSize() != 0) {");
        writer.pushIndent();
        writer.println("try {");
        writer.pushIndent();
        writer.println("out.clear();");
        writer.popIndent();
        writer.println("} catch (Exception _exc) { }");
        writer.popIndent();
        writer.println("}");

        writer.println("if (pageContext != null) pageContext.handlePageException(t);");
        writer.println("else throw new ServletException(t);");
        writer.popIndent();
        writer.println("}");
        writer.popIndent();

        /* Generate finally block */
        writer.println("} finally {");
        writer.pushIndent();
        // Runs whether or not the page threw, so the page context is returned to the factory on
        // every path.
        writer.println("_jspxFactory.releasePageContext(pageContext);");
        writer.popIndent();
        writer.println("}");

        // Closes the service method opened in generateHeader.
        writer.popIndent();
        writer.println("}");

        // Generate methods
        generateSplittedFunctions();

        // Generate static fields (constants)
        generateStaticFields();

        // Generate static template strings.
        generateAll("TemplateStringDeclarationPhase");

        // Closes the class body opened in generateHeader. The split functions, static fields and
        // template-string declarations written above therefore become class members placed after
        // the service method.
        writer.popIndent();
        writer.println("}");
    }

    public void handleDirective(String directive, Mark start, Mark stop, Hashtable attrs) throws JspEngineException {

        // Separate ifs are used, and a directive name other than these three is ignored.
        if (directive.equals("page")) {
            handlePageDirective(start, stop, attrs);
        }

        if (directive.equals("taglib")) {
            handleTaglibDirective(start, stop, attrs);
        }

        if (directive.equals("include")) {
            handleIncludeDirective(start, stop, attrs);
        }
    }

    private void handlePageDirective(Mark start, Mark stop, Hashtable attrs) throws JspEngineException {
        // Pending parser character data is flushed before any attribute changes the generator's
        // state.
        parser.flushCharData();

        /* <%@ %> tags with attributes */
        Enumeration attrNames = attrs.keys();
        // Attribute names are matched ignoring case, and unknown names are skipped. Hashtable key
        // order means the attributes of one directive are not handled in source order. Each value
        // is a Vector of strings, and the handlers treat every element as another occurrence.
        while (attrNames.hasMoreElements()) {
            String attr = (String) attrNames.nextElement();
            if (attr.equalsIgnoreCase("language")) {
                Vector value = (Vector) attrs.get(attr);
                languageHandler(value);
            } else if (attr.equalsIgnoreCase("extends")) {
                Vector value = (Vector) attrs.get(attr);
                extendsHandler(value);
            } else if (attr.equalsIgnoreCase("import")) {
                Vector value = (Vector) attrs.get(attr);
                importHandler(value);
            } else if (attr.equalsIgnoreCase("implements")) {
                Vector value = (Vector) attrs.get(attr);
                implementsHandler(value);
            } else if (attr.equalsIgnoreCase("session")) {
                Vector value = (Vector) attrs.get(attr);
                sessionHandler(value);
            } else if (attr.equalsIgnoreCase("buffer")) {
                Vector value = (Vector) attrs.get(attr);
                bufferHandler(value);
            } else if (attr.equalsIgnoreCase("autoFlush")) {
                Vector value = (Vector) attrs.get(attr);
                autoFlushHandler(value);
            } else if (attr.equalsIgnoreCase("isThreadSafe")) {
                Vector value = (Vector) attrs.get(attr);
                isThreadSafeHandler(value);
            } else if (attr.equalsIgnoreCase("info")) {
                Vector value = (Vector) attrs.get(attr);
                infoHandler(value, start, stop);
            } else if (attr.equalsIgnoreCase("errorPage")) {
                Vector value = (Vector) attrs.get(attr);
                errorPageHandler(value);
            } else if (attr.equalsIgnoreCase("errpage")) {
                Vector value = (Vector) attrs.get(attr);
                errorPageHandler(value);
            } else if (attr.equalsIgnoreCase("contentType")) {
                Vector value = (Vector) attrs.get(attr);
                contentTypeHandler(value);
            } else if (attr.equalsIgnoreCase("pageEncoding")) {
                Vector value = (Vector) attrs.get(attr);
                attrs.get("contentType");
                pageEncodingHandler(value);
            } else if (attr.equalsIgnoreCase("isErrorPage")) {
                Vector value = (Vector) attrs.get(attr);
                isErrorPageHandler(value);
            } else if (attr.equalsIgnoreCase("isELIgnored")) {
                Vector value = (Vector) attrs.get(attr);
                isELIgnoredHandler(value);
            }
        }

        // buffer=”none” and the autoFlush=”false”
        if (bufferSize == 0 && autoFlush == false) {
            // Checked after the whole directive using the accumulated fields. buffer="none" in one
            // page directive and autoFlush="false" in a later one are therefore also rejected.
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5527));
        }
    }

    /**
     * Returns true when any non-null element contains "charset="; null elements are skipped.
     */
    private boolean hasCharset(Vector vector) {
        Enumeration items = vector.elements();
        while (items.hasMoreElements()) {
            String o = (String) items.nextElement();
            if (o != null) {
                if (o.indexOf("charset=") >= 0) return true;
            }
        }
        return false;
    }


    /**
     * Process the pageDirective extend attribute.
     *
     * @param extendsClasses the vector value of "extends" attribute
     * @throws JspEngineException if failure occurs during the processing
     */
    private void extendsHandler(Vector extendsClasses) throws JspEngineException {
        if (extendsClasses == null) return;

        WebProperties props = PropertyUtil.getContextProperties();

        Enumeration items = extendsClasses.elements();
        while (items.hasMoreElements()) {
            String value = (String) items.nextElement();

            if (value == null) continue;

            // The first non-null value wins. In compatible mode a later differing value throws,
            // and outside it later values are ignored.
            if (!extendsDir) {
                extendsDir = true;
                extendsClass = value;
            } else {
                if (props.J2EE_COMPATIBLE.value) {
                    if (!value.equals(extendsClass))
                        throw new JspEngineException("different value of extends attribute not allowed");
                    else
                        extendsClass = value;
                }
            }
        }
    }

    /**
     * Process the pageDirective implements attribute.
     *
     * @param implementsClasses the vector value of "implements" attribute
     */
    private void implementsHandler(Vector implementsClasses) {
        if (implementsClasses != null) {
            int size = implementsClasses.size();
            for (int i = 0; i < size; i++) {
                // Each value is split on spaces, commas, semicolons and line breaks, so "Foo, Bar"
                // adds two interfaces and a stray "implements" token is dropped. No first-value
                // rule applies: every implements attribute adds to the list.
                StringTokenizer tokenizer = new StringTokenizer((String) implementsClasses.get(i), " ,;\n\t\r");
                while (tokenizer.hasMoreTokens()) {
                    String implementsStr = tokenizer.nextToken();
                    if (!implementsStr.equals("implements")) {
                        interfaces.addElement(implementsStr);
                    }
                }
            }
        }
    }

    /**
     * Process the pageDirective session attribute.
     *
     * @param sessions the vector value of "session" attribute
     * @throws JspEngineException if failure occurs during the processing
     */
    private void sessionHandler(Vector sessions) throws JspEngineException {
        if (sessions == null) return;

        WebProperties props = PropertyUtil.getContextProperties();

        Enumeration items = sessions.elements();
        while (items.hasMoreElements()) {
            String sess = (String) items.nextElement();

            /* Make a simple parameter checking */
            boolean cur = false;
            // Only "true" or "false", in any case, are accepted; anything else throws with the
            // offending value.
            if (sess.equalsIgnoreCase("true")) {
                cur = true;
            } else if (sess.equalsIgnoreCase("false")) {
                cur = false;
            } else {
                throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5536, sess));
            }

            // The first value decides session use. Later values must agree in compatible mode, and
            // otherwise they overwrite it, so the last one wins.
            if (!sessionDir) {
                sessionDir = true;
                genSessionVariable = cur;
            } else {
                if (props.J2EE_COMPATIBLE.value) {
                    if (genSessionVariable != cur)
                        throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5382));
                } else {
                    genSessionVariable = cur;
                }
            }
        }
    }


    /**
     * Process the pageDirective buffer attribute.
     *
     * @param buffers the vector value of "buffer" attribute
     * @throws JspEngineException  if failure occurs during the processing
     */
    private void bufferHandler(Vector buffers) throws JspEngineException {
        if (buffers == null) return;

        Enumeration items = buffers.elements();
        while (items.hasMoreElements()) {
            String buffer = (String) items.nextElement();

            /* Make a simple parameter checking */
            int cur = -1;
            // "none" means no buffer. Otherwise the text before the first "k" is parsed as
            // kilobytes, so "16kb" and "16" both give 16 * 1024 = 16384 bytes, while "big" throws
            // with the raw value.
            if (buffer.equalsIgnoreCase("none")) {
                cur = 0;
            } else {
                Integer i = null;
                try {
                    int ind = buffer.indexOf("k");
                    String num = null;
                    if (ind == -1) {
                        num = buffer;
                    } else {
                        num = buffer.substring(0, ind);
                    }
                    i = new Integer(num);
                } catch (NumberFormatException n) {
                    throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5538, buffer));
                }
                cur = i.intValue() * 1024;
            }

            WebProperties props = PropertyUtil.getContextProperties();
            // Same rule as session: the first value is kept, a different later value throws in
            // compatible mode, and outside it the last value wins.
            if (!bufferDir) {
                bufferDir = true;
                bufferSize = cur;
            } else {
                if (props.J2EE_COMPATIBLE.value) {
                    if (cur != bufferSize)
                        throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5383));
                } else {
                    bufferSize = cur;
                }
            }
        }
    }


    /**
     * Process the autoFlush attribute.
     *
     * @param autoflushs the vector value of "autoFlush" attribute
     * @throws JspEngineException if failure occurs during the processing
     */
    private void autoFlushHandler(Vector autoflushs) throws JspEngineException {
        if (autoflushs == null) return;

        Enumeration items = autoflushs.elements();
        while (items.hasMoreElements()) {
            String value = (String) items.nextElement();

            /* Make a simple parameter checking */
            boolean cur = false;
            if (value.equalsIgnoreCase("true")) {
                cur = true;
            } else if (value.equalsIgnoreCase("false")) {
                cur = false;
            } else {
                throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5542, value));
            }

            WebProperties props = PropertyUtil.getContextProperties();

            // The first value sets autoFlush. A conflicting later value throws in compatible mode,
            // and otherwise it replaces the earlier one.
            if (!autoFlushDir) {
                autoFlushDir = true;
                autoFlush = cur;
            } else {
                if (props.J2EE_COMPATIBLE.value) {
                    if (cur != autoFlush)
                        throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5384));
                } else {
                    autoFlush = cur;
                }
            }
        }
    }

    /**
     * Process the pageDirective isThreadSafe attribute.
     *
     * @param threadsafes the vector value of "isThreadSafe" attribute
     * @throws JspEngineException if failure occurs during the processing
     */
    private void isThreadSafeHandler(Vector threadsafes) throws JspEngineException {
        if (threadsafes == null) return;

        WebProperties props = PropertyUtil.getContextProperties();

        Enumeration items = threadsafes.elements();
        while (items.hasMoreElements()) {
            String threadsafe = (String) items.nextElement();

            if (threadsafe == null) continue;

            /* Make a simple parameter checking */
            boolean cur = false;
            // The attribute is inverted into singleThreaded. isThreadSafe="false" sets it true,
            // and isThreadSafe="true" sets it false.
            if (threadsafe.equalsIgnoreCase("true")) {
                cur = false;
            } else if (threadsafe.equalsIgnoreCase("false")) {
                cur = true;
            } else {
                throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5545, threadsafe));
            }

            // The first occurrence decides. Later ones must match in compatible mode, and
            // otherwise the last one wins.
            if (!threadsafeDir) {
                threadsafeDir = true;
                singleThreaded = cur;
            } else {
                if (props.J2EE_COMPATIBLE.value) {
                    if (cur != singleThreaded)
                        throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5385));
                } else {
                    singleThreaded = cur;
                }
            }
        }
    }

    /**
     * Process the pageDirective info attribute.
     *
     * @param infos the vector value of "info" attribute
     * @throws JspEngineException if failure occurs during the processing
     */
    private void infoHandler(Vector infos, Mark start, Mark stop) throws JspEngineException {
        if (infos == null) return;

        WebProperties props = PropertyUtil.getContextProperties();

        Enumeration items = infos.elements();
        while (items.hasMoreElements()) {
            String value = (String) items.nextElement();

            if (value == null) continue;

            // Only the first info value creates an InfoGenerator for the class-declaration phase.
            // Later values never replace it, and in compatible mode a differing one throws.
            if (!infoDir) {
                infoDir = true;
                info = value;
                Generator gen = new InfoGenerator(info, start, stop);
                addGenerator(gen, "ClassDeclarationPhase");
            } else {
                if (props.J2EE_COMPATIBLE.value) {
                    if (!value.equals(info))
                        throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5386));
                }
            }
        }
    }

    /**
     * Process the pageDirective errorPage attribute.
     *
     * @param errorpages the vector value of "errorPage" attribute
     * @throws JspEngineException if failure occurs during the processing
     */
    private void errorPageHandler(Vector errorpages) throws JspEngineException {
        if (errorpages == null) return;

        WebProperties props = PropertyUtil.getContextProperties();

        Enumeration items = errorpages.elements();
        while (items.hasMoreElements()) {
            String value = (String) items.nextElement();

            if (value == null) continue;

            // The first errorPage value is kept. In compatible mode later values must be equal,
            // and otherwise the last one replaces it.
            if (!errorpageDir) {
                errorpageDir = true;
                error = value;
            } else {
                if (props.J2EE_COMPATIBLE.value) {
                    if (!value.equals(error))
                        throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5548));
                } else {
                    error = value;
                }
            }
        }
    }


    /**
     * Process the pageDirective contentType attribute.
     *
     * @param contentTypes the vector value of "contentType" attribute
     * @throws JspEngineException if the value is null or conflicts with an earlier one.
     */
    private void contentTypeHandler(Vector contentTypes) throws JspEngineException {
        if (contentTypes == null) return;

        // A repeat outside compatible mode returns early and keeps the first content type. In
        // compatible mode it passes only when its first element equals the current value ignoring
        // case, so "text/html" after "TEXT/HTML" is allowed.
        if (contentTypeDir) {
            WebProperties props = PropertyUtil.getContextProperties();
            if (!props.J2EE_COMPATIBLE.value) return;

            /*
             * if contentType is duplicated
             */
            boolean _keepGoing = false;
            if (contentTypes != null && contentTypes.size() > 0) {
                String _contentTypeNew = (String) contentTypes.elementAt(0);
                if (servletContentType != null && _contentTypeNew != null &&
                        servletContentType.equalsIgnoreCase(_contentTypeNew))
                    _keepGoing = true;
            }
            if (!_keepGoing)
                throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5549));
        }

        WebProperties props = PropertyUtil.getContextProperties();
        // More than one value inside a single contentType attribute is also refused in compatible
        // mode. Otherwise only the first element is used.
        if (contentTypes.size() > 1 && props.J2EE_COMPATIBLE.value)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5549));

        contentTypeDir = true;
        String contentType = (String) contentTypes.elementAt(0);

        /*
         * A null contentType is rejected.
         */
        if (contentType != null) {
            // Stored in the inherited servletContentType, which endPageProcessing later passes
            // through checkCharset.
            servletContentType = contentType;
        } else {
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5550));
        }
    }

    /**
     * Process the pageDirective isErrorPage attribute.
     *
     * @param iserrorpages the vector value of "isErrorPage" attribute
     * @throws JspEngineException if failure occurs during the processing
     */
    private void isErrorPageHandler(Vector iserrorpages) throws JspEngineException {
        if (iserrorpages == null) return;

        WebProperties props = PropertyUtil.getContextProperties();

        Enumeration items = iserrorpages.elements();
        while (items.hasMoreElements()) {
            String iserrorpage = (String) items.nextElement();

            if (iserrorpage == null) continue;

            boolean cur = false;
            if (iserrorpage.equalsIgnoreCase("true")) {
                cur = true;
            } else if (iserrorpage.equalsIgnoreCase("false")) {
                cur = false;
            } else {
                throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5553, iserrorpage));
            }

            // The flag lives on the shared context. generateHeader reads it there to decide
            // whether to declare the exception variable.
            if (!iserrorpageDir) {
                iserrorpageDir = true;
                ctxt.setErrorPage(cur);
            } else {
                if (props.J2EE_COMPATIBLE.value) {
                    if (ctxt.isErrorPage() != cur)
                        throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5387));
                } else {
                    ctxt.setErrorPage(cur);
                }
            }
        }
    }

    /**
     * Gives callers the per-page context that this generator reads and updates.
     */
    public JspEngineContext getCtxt() {
        return ctxt;
    }
}
