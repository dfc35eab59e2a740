/*
 * Turns the directives and content events reported by the JSP parser into the Java source of a
 * page servlet, written through the context's ServletWriter. Page, taglib and include directives
 * update fields here, such as imports, interfaces, superclass, session, buffer, autoFlush, content
 * type and error page. Page content is wrapped in Generator objects filed under two phase names in
 * genStore. The expected order is beginPageProcessing, then the parse callbacks, then
 * endPageProcessing. endPageProcessing settles the charset, writes the class header with the
 * class-declaration generators, runs the service-method generators and writes the footer. Tag
 * libraries are registered per prefix, and the tag-handler stack, variable counters and scripting
 * checker are held here so package code can share them.
 */
package jeus.servlet.jspclassic.compiler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jspclassic.JspDefaultConstants;
import jeus.servlet.jspclassic.JspEngineContext;
import jeus.servlet.jspclassic.TLDInfo;
import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;

/**
 * Generates the Java source of the servlet for a JSP page from the
 * collected directives and the registered Generator objects.
 */
public class CodeGenerator {

    /**
     * Name of the public final method emitted into every generated class; that method returns the
     * included source paths written by generateJeusSpecificMethod.
     */
    public static final String GET_JSP_SOURCE_FILES_METHOD_NAME = "__jeusGetIncludedJspFiles";

    /**
     * Reader, writer and logger are taken once from this context in the constructor; the context
     * also supplies the servlet names, the TLD lookup and the error-page flag.
     */
    private JspEngineContext ctxt;
    private JspReader reader;
    private ServletWriter writer;
    private JspParser parser;
    private ErrorLogger logger;

    /**
     * Superclass written by generateHeader whenever extendsClass stays empty.
     */
    String jspServletBase = "jeus.servlet.jsp.HttpJspBase";
    String serviceMethodName = "_jspService";
    /**
     * Replaced by the contentType directive, then given a charset by checkCharset before it is
     * written into the generated response.setContentType call.
     */
    String servletContentType = "text/html";
    /**
     * Stays null unless a pageEncoding directive sets it; checkCharset uses it as a charset
     * fallback.
     */
    private String servletPageEncoding = null;
    /**
     * Size in bytes passed to getPageContext; 0 means the directive said none, which
     * handlePageDirective rejects when autoFlush is false.
     */
    int bufferSize = 8192;
    /**
     * Empty means no extends directive was seen; a name without a dot is also added to imports.
     */
    String extendsClass = "";
    Vector interfaces = new Vector();
    Vector imports = new Vector();
    /**
     * Error page URL from errorPage or errpage, quoted into the generated getPageContext call;
     * empty by default.
     */
    String error = "";
    boolean genSessionVariable = true;
    /**
     * Set when isThreadSafe is false, which makes generateHeader add SingleThreadModel to the
     * implements list.
     */
    boolean singleThreaded = false;
    boolean autoFlush = true;
    BeanCache beanInfo;
    /**
     * Maps a taglib prefix to its TagLibraryInfoImpl; the first registration of a prefix is kept.
     */
    Hashtable libraries;
    /**
     * Maps each phase name to the ordered Vector of generators run for it; only the two keys put
     * in the constructor exist.
     */
    Hashtable genStore = new Hashtable();
    /**
     * Per-attribute flags recording that a page directive already set the value; each
     * single-valued handler checks its own flag to reject or ignore a repeat.
     */
    boolean languageDir = false;
    boolean extendsDir = false;
    boolean sessionDir = false;
    boolean bufferDir = false;
    boolean threadsafeDir = false;
    boolean errorpageDir = false;
    boolean iserrorpageDir = false;
    boolean infoDir = false;
    boolean autoFlushDir = false;
    boolean contentTypeDir = false;
    boolean pageEncodingDir = false;

    int n = 0;

    /**
     * Shared with package code through the getters below; this class itself only creates them.
     */
    private Stack tagHandlerStack;
    private Hashtable tagVarNumbers;
    private ScriptingVariableChecker scriptingVariableChecker;

    Checker currentBrace;
    Checker currentCustomTag;

    /**
     * Counter behind getCharDataVariable, so each chunk of char data gets a distinct field name;
     * nothing in this class lowers or resets it.
     */
    public int numberOfCharData = 0;

    /**
     * The two phase Vectors must exist before any addGenerator call, because addGenerator looks
     * them up by name with no null check.
     */
    public CodeGenerator(JspEngineContext ctxt) {
        reader = ctxt.getReader();
        writer = ctxt.getWriter();
        logger = ctxt.getLogger();
        this.ctxt = ctxt;

        beanInfo = new BeanCache();
        libraries = new Hashtable();
        tagHandlerStack = new Stack();
        tagVarNumbers = new Hashtable();

        scriptingVariableChecker = new ScriptingVariableChecker();

        currentBrace = new Checker();
        currentCustomTag = new Checker();

        genStore.put("ClassDeclarationPhase", new Vector());
        genStore.put("ServiceMethodPhase", new Vector());
    }

    Stack getTagHandlerStack() {
        return tagHandlerStack;
    }

    Hashtable getTagVarNumbers() {
        return tagVarNumbers;
    }

    ScriptingVariableChecker getScriptingVariableChecker() {
        return scriptingVariableChecker;
    }

    public String getContentType() {
        return servletContentType;
    }

    public String getPageEncoding() {
        return servletPageEncoding;
    }

    final void setJspParser(JspParser parser) {
        this.parser = parser;
    }


    public BeanCache getBeanCache() {
        return beanInfo;
    }

    public TagLibraryInfoImpl getTagLibraryInfo(String prefix) {
        return (TagLibraryInfoImpl) libraries.get(prefix);
    }

    public boolean getGenSessionVariable() {
        return genSessionVariable;
    }

    /**
     * Calls init each time a generator is added, so a generator registered under both phases is
     * initialized twice. The phase must be ClassDeclarationPhase or ServiceMethodPhase; any other
     * name yields a null Vector and a NullPointerException on addElement. Generators later run in
     * insertion order.
     */
    public void addGenerator(Generator gen, String phase)
            throws JspEngineException {
        gen.init(ctxt);

        Vector generators = (Vector) genStore.get(phase);
        generators.addElement(gen);
    }

    /**
     * Puts the standard imports first, which matters for checkBeanImport: it scans imports from
     * last to first and so prefers imports the page itself declared.
     */
    public void beginPageProcessing() throws JspEngineException {
        // Add all the standard imports.
        for (int i = 0; i < JspDefaultConstants.STANDARD_IMPORTS.length; i++)
            imports.addElement(JspDefaultConstants.STANDARD_IMPORTS[i]);
    }

    /**
     * The charset is settled before generateHeader because the header writes the final content
     * type into response.setContentType.
     */
    public void endPageProcessing() throws JspEngineException {
        servletContentType = checkCharset(servletContentType);

        // Should be called only after all the directives or their
        // equivalent have been processed. Also should be called after all
        // imports have been collected.

        generateHeader();
        writer.println();
        // Service-method generators run after the header has opened the service method and its try
        // block, and before the footer closes them.
        generateAll("ServiceMethodPhase");

        writer.println();
        generateFooter();
    }

    /**
     * Appends the response charset to the content type. A forced response
     * encoding always wins; otherwise the charset of the content type is
     * kept, or a default is chosen (UTF-8 for JSP documents, then the page
     * encoding, then the context group's default response encoding).
     *
     * @param contentType
     * @return the content type with the charset, or the given one if no charset applies
     */
    private String checkCharset(String contentType) {
        if (contentType == null)
            return contentType;

        // Default and forced encodings come from the context group of the virtual host that owns
        // this page's context.
        Context context = (Context) ctxt.getServletContext();
        ContextGroup ctxgrp = context.getVirtualHost().getContextGroup();
        String defaultenc = ctxgrp.getDefaultResponseEncoding();
        String forcedenc = ctxgrp.getForcedResponseEncoding();

        String type = null;
        String charset = null;

        // Example: "text/html; charset=EUC-KR" gives semi 9, type "text/html" and charset
        // "EUC-KR"; the result is rebuilt as "text/html;charset=EUC-KR" without the space.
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
                String afterCharset = afterSemi.substring(charsetLocation + 8);
                charset = afterCharset.trim();
            }
        }

        // A forced encoding overrides even a charset given in the directive. Otherwise, for
        // "text/html" with the JSP 2.0 response property on, a page that is not a JSP document and
        // pageEncoding ISO-8859-1, the result is "text/html;charset=ISO-8859-1".
        if (forcedenc != null) {
            charset = forcedenc;
        } else if ((charset == null) || charset.equals("")) {
            if (EngineProperties.JSP20_RESPONSE_ENCODING) {
                if (reader.isJspDocument()) {
                    charset = "UTF-8";
                } else if (servletPageEncoding != null) {
                    charset = servletPageEncoding;
                } else {
                    charset = defaultenc;
                }
            } else {
                charset = defaultenc;
            }
        }

        // When the content type has no charset and no default exists, the content type is returned
        // as given.
        if (charset == null)
            return contentType;
        return type + ";charset=" + charset;
    }

    /**
     * Runs each generator of the phase in the order it was added, passing the phase name along
     * with the writer.
     */
    private void generateAll(String phase) throws JspEngineException {
        Vector generators = (Vector) genStore.get(phase);

        for (int i = 0; i < generators.size(); i++) {
            Generator gen = (Generator) generators.elementAt(i);
            gen.generateCode(writer, phase);
        }
    }

    private void generateHeader() throws JspEngineException {
        String servletPackageName = ctxt.getServletPackageName();
        String servletClassName = ctxt.getServletClassName();

        // The package line is written only when the context gives a non-empty name; null and empty
        // both skip it.
        if (!"".equals(servletPackageName) && servletPackageName != null) {
            writer.println("package " + servletPackageName + ";");
            writer.println();
        }

        // If the extendsClass has no package name, add it to
        // imports
        if (!extendsClass.equals("") && (extendsClass.indexOf(".") == -1)) {
            // A superclass or interface name with no dot is added to imports here, so it prints
            // with the other imports below; names with a dot are left out of imports.
            imports.addElement(extendsClass);
        }

        Enumeration interfaceNames = interfaces.elements();
        while (interfaceNames.hasMoreElements()) {
            String inf = (String) interfaceNames.nextElement();
            // If the interface has no package name, add it to the
            // imports.
            if (!inf.equals("") && (inf.indexOf(".") == -1))
                imports.addElement(inf);
        }

        // Keeps the first occurrence of each import in its original order; later duplicates, such
        // as a bean class added twice, print nothing.
        Enumeration importNames = imports.elements();
        Hashtable dup;

        // Remove duplicates while printing imports
        dup = new Hashtable();
        while (importNames.hasMoreElements()) {
            String imp = (String) importNames.nextElement();
            if (dup.get(imp) == null) {
                dup.put(imp, new Boolean(true));
                writer.println("import " + imp + ";");
            }
        }

        writer.println();

        writer.println();
        writer.print("public class " + servletClassName + " extends ");
        writer.print(extendsClass.equals("") ? jspServletBase : extendsClass);
        // SingleThreadModel is appended after the imports were printed, so it only reaches the
        // implements list and is never imported.
        if (singleThreaded)
            interfaces.addElement("SingleThreadModel");

        // Generate the "implements" part by removing duplicates...
        if (interfaces.size() != 0) {
            writer.println();
            writer.print("     implements ");
            dup = new Hashtable();
            interfaceNames = interfaces.elements();
            boolean first = true;
            while (interfaceNames.hasMoreElements()) {
                String inf = (String) interfaceNames.nextElement();
                if (dup.get(inf) == null) {
                    dup.put(inf, new Boolean(true));
                    if (first) {
                        first = false;
                        writer.print(" " + inf);
                    } else
                        writer.print(", " + inf);
                }
            }

            writer.println();
        }
        // Opens the class body. This indent and the two pushed below are popped in generateFooter,
        // which closes the try, the service method and the class in that order.
        writer.println(" {");
        writer.pushIndent();
        writer.println();

        // JEUS specific method.
        generateJeusSpecificMethod();

        // Class Declptn phase -> declarations & method declarations.
        generateAll("ClassDeclarationPhase");
        // This method declaration marks the end of the class declaration
        // phase and the beginning of the actual service method.

        writer.println();
        // Implicit objects are declared as null before the try, so the generated catch and finally
        // blocks can test and release them.
        writer.println("public void " + serviceMethodName + "("
                + "HttpServletRequest request, "
                + "HttpServletResponse  response)");
        writer.println("    throws ServletException, IOException {");
        writer.pushIndent();
        writer.println();

        writer.println("JspFactory\t_jspxFactory = null;");
        writer.println("PageContext\tpageContext = null;");

        if (genSessionVariable)
            writer.println("HttpSession\tsession = null;");

        // If this is an errorpage, then set the default value for
        // the exception implicit object.
        if (ctxt.isErrorPage())
            writer.println("Throwable\texception = "
                    + "(Throwable) request.getAttribute(\"javax.servlet.jsp.jspException\");");

        writer.println("ServletContext\tapplication = null;");
        writer.println("ServletConfig\tconfig = null;");
        writer.println("JspWriter\tout = null;");
        writer.println("Object\t\tpage = this;");
        writer.println("String\t\t_value = null;");
        writer.println();
        writer.println("try {");
        writer.pushIndent();
        writer.println("_jspxFactory = JspFactory.getDefaultFactory();");
        // Bakes the directive values into the generated call: the quoted error page URL, the
        // session flag, the buffer size in bytes and autoFlush. With all defaults the last three
        // arguments are true, 8192, true.
        writer.println("pageContext = "
                + "_jspxFactory.getPageContext(this, request, response, "
                + writer.quoteString(error) + ", " + genSessionVariable + ", "
                + bufferSize + ", " + autoFlush + ");");

        if (genSessionVariable)
            writer.println("session = pageContext.getSession();");
        writer.println("application = pageContext.getServletContext();");
        writer.println("config = pageContext.getServletConfig();");
        writer.println("out = pageContext.getOut();");
        writer.println();
        // Uses the charset-completed type from endPageProcessing.
        writer.println("response.setContentType("
                + writer.quoteString(servletContentType) + ");");
    }

    /**
     * Generates the JEUS specific method that returns the paths of the
     * included JSP files as a String array, or null if there are none.
     */
    private void generateJeusSpecificMethod() {
        // Element 0 of the source list is left out; the generated method returns only the elements
        // from index 1 on.
        Vector sourceFiles = reader.getSourceFiles();

        // Returns the set of source file names.
        writer.println("public final String[] " + GET_JSP_SOURCE_FILES_METHOD_NAME + "() {");
        writer.pushIndent();
        // With fewer than two entries the generated method returns null rather than an empty
        // array.
        if (sourceFiles == null || sourceFiles.size() <= 1) {
            writer.println("return null;");
        } else {
            writer.println("return new String[] {");
            writer.pushIndent();
            int i = 0;
            // The last entry is printed without a trailing comma. With three entries, the loop
            // prints element 1 with a comma and stops with i at 2, then element 2 closes the list.
            // Platform separator characters become '/'.
            if (sourceFiles.size() == 2) {
                String src = (String) sourceFiles.elementAt(1);
                src = src.replace(File.separatorChar, '/');
                writer.println("\"" + src + "\"");
            } else {
                String src = null;
                for (i = 1; i < sourceFiles.size() - 1; i++) {
                    src = (String) sourceFiles.elementAt(i);
                    src = src.replace(File.separatorChar, '/');
                    writer.println("\"" + src + "\",");
                }
                src = (String) sourceFiles.elementAt(i);
                src = src.replace(File.separatorChar, '/');
                writer.println("\"" + src + "\"");
            }
            writer.popIndent();
            writer.println("};");
        }
        writer.popIndent();
        writer.println("}");
    }

    /**
     * Closes what generateHeader opened and expects the indent depth it left, three levels in. The
     * generated catch clears buffered output when a buffer exists, ignoring any failure of clear.
     * It then hands the Throwable to the page context, or wraps it in ServletException when the
     * page context was never created. The generated finally always releases the page context.
     */
    private void generateFooter() {
        // Finish off service method.
        writer.popIndent();
        writer.println("} catch (Throwable t) {");
        writer.pushIndent();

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
        writer.println("} finally {");
        writer.pushIndent();
        writer.println("_jspxFactory.releasePageContext(pageContext);");
        writer.popIndent();
        writer.println("}");

        // Close the service method
        writer.popIndent();
        writer.println("}");

        writer.popIndent();
        writer.println("}"); // Close the class
    }

    // *********************************************************************
    // Directive handling

    public void handleDirective(String directive, Mark start, Mark stop,
                                Hashtable attrs) throws JspEngineException {
        // Each directive name is checked separately; an unknown name matches none and is ignored.
        if (directive.equals("page"))
            handlePageDirective(start, stop, attrs);

        if (directive.equals("taglib"))
            handleTaglibDirective(start, stop, attrs);

        if (directive.equals("include"))
            handleIncludeDirective(start, stop, attrs);
    }

    public void handlePageDirective(Mark start, Mark stop, Hashtable attrs)
            throws JspEngineException {
        // Pending char data is flushed through the parser before any of the directive's attributes
        // take effect.
        parser.flushCharData();

        // Attributes come from a Hashtable, so they are visited in no source order; checks that
        // involve two attributes are therefore made after the loop. Names match
        // case-insensitively, and unknown names are skipped.
        Enumeration attrNames = attrs.keys();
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
                pageEncodingHandler(value);
            } else if (attr.equalsIgnoreCase("isErrorPage")) {
                Vector value = (Vector) attrs.get(attr);
                isErrorPageHandler(value);
            }
        }

        // If both autoflush is false and buffer size is none,
        // throw an error.
        if ((bufferSize == 0) && !autoFlush) {
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2527));
        }
    }

    public void handleIncludeDirective(Mark start, Mark stop, Hashtable attrs)
            throws JspEngineException {
        parser.flushCharData();

        // Only the first file and encoding values are used; a missing encoding attribute is passed
        // on as null.
        Vector files = (Vector) attrs.get("file");
        Vector encodings = (Vector) attrs.get("encoding");

        // The file attribute is required; a missing attribute and a null first value give the same
        // error.
        if (files == null)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2529));

        String file = (String) files.elementAt(0);
        String encoding = (String) (encodings == null ? null
                : encodings.elementAt(0));

        if (file != null) {
            try {
                reader.pushFile(file, encoding);
            } catch (FileNotFoundException fnfe) {
                // A file that cannot be found is reported with its name.
                throw new JspEngineException(ErrorMsgManager.getLocalizedString(2530, new String[]{file}));
            }
        } else
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2529));
    }

    public void handleTaglibDirective(Mark start, Mark stop, Hashtable attrs)
            throws JspEngineException {
        parser.flushCharData();

        Vector uris = (Vector) attrs.get("uri");
        Vector prefixes = (Vector) attrs.get("prefix");

        // Missing uri or prefix attributes become null and are passed on unchanged to
        // addTagLibraryInfo.
        String uri = (String) (uris == null ? null : uris.elementAt(0));
        String prefix = (String) (prefixes == null ? null : prefixes
                .elementAt(0));

        addTagLibraryInfo(prefix, uri);
    }

    public void handleXmlRoot(Hashtable attrs) throws JspEngineException {
        parser.flushCharData();

        // Every root attribute except version is taken as a tag library declaration. The prefix is
        // the part after the first colon, so xmlns:c registers prefix c. A key without a colon is
        // used whole, because indexOf returns -1 and substring starts at 0.
        Enumeration enumeration = attrs.keys();
        while (enumeration.hasMoreElements()) {
            String prefix = (String) enumeration.nextElement();
            if (!prefix.equals("version")) {
                String uri = (String) attrs.get(prefix);
                int pos = prefix.indexOf(":");
                prefix = prefix.substring(pos + 1);
                addTagLibraryInfo(prefix, uri);
            }
        }
    }

    /**
     * Loads the TLD for the uri and wraps it under the prefix. A prefix already in libraries is
     * not reloaded, even when the uri differs. A JspEngineException passes through unchanged; any
     * other exception is wrapped with the uri, the prefix and its message.
     */
    private void addTagLibraryInfo(String prefix, String uri)
            throws JspEngineException {
        TagLibraryInfoImpl tl = null;

        try {
            // A prefix that is already registered keeps its library.
            if (libraries.get(prefix) == null) {
                TLDInfo info = ctxt.getTLDInfo(uri);
                tl = new TagLibraryInfoImpl(info, prefix, logger);
                libraries.put(prefix, tl);
            }
        } catch (Exception ex) {
            if (ex instanceof JspEngineException)
                throw (JspEngineException) ex;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2528, new String[]{uri, prefix, ex.getMessage()}), ex);
        }
    }

    /**
     * Resolves a bean class name that has no dot. If the context loader loads it as given, it is
     * added to imports and null is returned. Otherwise imports are scanned from last to first, and
     * the first fitting fully qualified name is returned, or null when none fits. Null names and
     * names containing a dot also return null.
     */
    public String checkBeanImport(String beanClassName)
            throws JspEngineException {
        if ((beanClassName != null) && (beanClassName.indexOf(".") < 0)) {
            boolean ok = false;
            try {
                ((Context) ctxt.getServletContext()).getContextLoader()
                        .loadClass(beanClassName);
                ok = true;
            } catch (ClassNotFoundException fnfe) {
            }

            if (ok)
                imports.addElement(beanClassName);
            else {
                int sz = imports.size();
                if (sz > 0) {
                    String im = null;
                    int pos = -1;
                    for (int i = sz - 1; i >= 0; i--) {
                        im = (String) imports.get(i);

                        // Exact import match: for bean Cart, my.Cart matches because pos is 3, a
                        // dot precedes it and it ends at length 7. my.ShopCart does not match,
                        // because pos 7 is preceded by p.
                        pos = im.lastIndexOf(beanClassName);
                        if ((pos >= 0)
                                && ((pos == 0) || (im.charAt(pos - 1) == '.'))
                                && ((pos + beanClassName.length()) == im
                                .length()))
                            return im;

                        // Wildcard import: com.x.* becomes com.x.Cart and is returned only if the
                        // loader finds it; a failed load moves on to the next earlier import.
                        pos = im.lastIndexOf("*");
                        if (pos >= 0) {
                            try {
                                im = im.substring(0, pos) + beanClassName;
                                ((Context) ctxt.getServletContext()).getContextLoader()
                                        .loadClass(im);
                                return im;
                            } catch (ClassNotFoundException fnfe2) {
                            }
                        }
                    }
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Same pattern as every single-valued handler except extendsHandler. A null list does nothing.
     * A repeat is silently ignored unless J2EE compatibility is on; in that mode a repeat, or more
     * than one value, is an error. Here a null value is allowed, java in any case is accepted, and
     * another language is rejected only in compatible mode.
     */
    private void languageHandler(Vector languages) throws JspEngineException {
        if (languages == null)
            return;

        if (languageDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2531));
        }

        if ((languages.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2531));

        languageDir = true;
        String language = (String) languages.elementAt(0);
        if (language != null) {
            if (language.equalsIgnoreCase("java")) {
                return;
            } else if (EngineProperties.J2EE_COMPATIBLE)
                throw new JspEngineException(ErrorMsgManager.getLocalizedString(2532, new String[]{language}));
        }
    }

    /**
     * Unlike the other single-valued handlers, a repeat outside compatible mode is not ignored.
     * The last element of the list replaces any earlier class, while a null last element keeps the
     * earlier one.
     */
    private void extendsHandler(Vector extendsClasses)
            throws JspEngineException {
        if (extendsClasses == null)
            return;

        if (extendsDir && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2533));

        if ((extendsClasses.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2533));

        extendsDir = true;
        String extendsClzz = (String) extendsClasses.lastElement();
        if (extendsClzz == null)
            return;

        extendsClass = extendsClzz;
    }

    /**
     * There is no already-set flag, so imports from every page directive accumulate in order.
     * Example: "java.util.*, java.io.File" splits on spaces, commas, semicolons, tabs and line
     * breaks into two imports, and a literal import keyword token is dropped.
     */
    private void importHandler(Vector importPkgs) {
        if (importPkgs == null)
            return;

        int size = importPkgs.size();
        for (int i = 0; i < size; i++) {
            String importPkg = (String) importPkgs.elementAt(i);
            if (importPkg == null)
                continue;

            // No comments in the import list
            if (importPkg.indexOf("//") < 0) {
                StringTokenizer tokenizer = new StringTokenizer(importPkg,
                        " ,;\n\t\r");

                while (tokenizer.hasMoreTokens()) {
                    String importStr = tokenizer.nextToken();
                    if (importStr.equals("import"))
                        continue;

                    imports.addElement(importStr);
                }
            } else {
                // When // is present, delimiters come back as tokens so that a newline can end a
                // comment; single-character delimiter tokens are skipped. Example: "java.util.* //
                // utils\njava.io.File" yields java.util.* and java.io.File.
                String delim = " ,;\n\t\r";
                StringTokenizer tokenizer = new StringTokenizer(importPkg,
                        delim, true);
                while (tokenizer.hasMoreTokens()) {
                    String importStr = tokenizer.nextToken();
                    if ((importStr.length() == 1)
                            && (delim.indexOf(importStr) >= 0))
                        continue;

                    if (importStr.indexOf("//") >= 0) {
                        // Skip the rest of the line comment.
                        while (tokenizer.hasMoreTokens()) {
                            importStr = tokenizer.nextToken();
                            if ((importStr.length() == 1)
                                    && (importStr.charAt(0) == '\n'))
                                break; // while
                        }
                        continue;
                    } else {
                        if (importStr.equals("import"))
                            continue;
                        imports.addElement(importStr);
                    }
                }
            }
        }
    }

    /**
     * Accumulates like importHandler, splitting on the same delimiters and dropping an implements
     * keyword token; there is no // handling.
     */
    private void implementsHandler(Vector implementsClasses) {
        if (implementsClasses != null) {
            int size = implementsClasses.size();
            for (int i = 0; i < size; i++) {
                StringTokenizer tokenizer = new StringTokenizer(
                        (String) implementsClasses.get(i), " ,;\n\t\r");

                while (tokenizer.hasMoreTokens()) {
                    String implementsStr = tokenizer.nextToken();
                    if (implementsStr.equals("implements"))
                        continue;

                    interfaces.addElement(implementsStr);
                }
            }
        }
    }

    /**
     * Only true or false, in any case, is accepted; anything else, or a null value, is an error.
     * The flag is set before validation, so a failing value still counts as the first occurrence.
     */
    private void sessionHandler(Vector sessions) throws JspEngineException {
        if (sessions == null)
            return;

        if (sessionDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2534));
        }

        if ((sessions.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2534));

        sessionDir = true;
        String session = (String) sessions.elementAt(0);
        if (session == null)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2535));

        if (session.equalsIgnoreCase("true"))
            genSessionVariable = true;
        else if (session.equalsIgnoreCase("false"))
            genSessionVariable = false;
        else
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2536, new String[]{session}));
    }

    /**
     * none gives 0; otherwise the text before the first k is parsed and multiplied by 1024.
     * Example: 8kb gives 8, so 8192 bytes; 16 without k still gives 16384. A non-numeric prefix
     * raises the parse error naming the value.
     */
    private void bufferHandler(Vector buffers) throws JspEngineException {
        if (buffers == null)
            return;

        if (bufferDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2537));
        }

        if ((buffers.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2537));

        bufferDir = true;
        String buffer = (String) buffers.elementAt(0);
        if (buffer != null) {
            if (buffer.equalsIgnoreCase("none"))
                bufferSize = 0;
            else {
                Integer i = null;
                try {
                    String num;
                    int ind = buffer.indexOf("k");
                    if (ind == -1)
                        num = buffer;
                    else
                        num = buffer.substring(0, ind);

                    i = new Integer(num);
                } catch (NumberFormatException nfe) {
                    throw new JspEngineException(ErrorMsgManager.getLocalizedString(2538, new String[]{buffer}));
                }
                bufferSize = 1024 * i.intValue();
            }
        } else
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2539));
    }

    /**
     * Accepts true or false in any case. The combination with a zero buffer is checked afterwards
     * in handlePageDirective, not here.
     */
    private void autoFlushHandler(Vector autoflushs) throws JspEngineException {
        if (autoflushs == null)
            return;

        if (autoFlushDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2540));
        }

        if ((autoflushs.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2540));

        autoFlushDir = true;
        String autoflush = (String) autoflushs.elementAt(0);

        if (autoflush == null)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2541));

        if (autoflush.equalsIgnoreCase("true")) {
            autoFlush = true;
        } else if (autoflush.equalsIgnoreCase("false")) {
            autoFlush = false;
        } else
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2542, new String[]{autoflush}));
    }

    /**
     * The value is inverted into singleThreaded, so false here makes the generated class implement
     * SingleThreadModel.
     */
    private void isThreadSafeHandler(Vector threadsafes)
            throws JspEngineException {
        if (threadsafes == null)
            return;

        if (threadsafeDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2543));
        }

        if ((threadsafes.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2543));

        threadsafeDir = true;
        String threadsafe = (String) threadsafes.elementAt(0);

        if (threadsafe == null)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2544));

        if (threadsafe.equalsIgnoreCase("true")) {
            singleThreaded = false;
        } else if (threadsafe.equalsIgnoreCase("false")) {
            singleThreaded = true;
        } else
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2545, new String[]{threadsafe}));
    }

    /**
     * The info text is not kept in a field; it becomes an InfoGenerator in the class-declaration
     * phase, carrying the directive's marks.
     */
    private void infoHandler(Vector infos, Mark start, Mark stop)
            throws JspEngineException {
        if (infos == null)
            return;

        if (infoDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2546));
        }

        if ((infos.size() > 1) && EngineProperties.J2EE_COMPATIBLE) {
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2546));
        }

        infoDir = true;
        String info = (String) infos.elementAt(0);
        if (info == null)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2547));

        Generator gen = new InfoGenerator(info, start, stop);
        addGenerator(gen, "ClassDeclarationPhase");
    }

    /**
     * A null value still marks the attribute as set but leaves error unchanged.
     */
    private void errorPageHandler(Vector errorpages) throws JspEngineException {
        if (errorpages == null)
            return;

        if (errorpageDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2548));
        }

        if ((errorpages.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2548));

        errorpageDir = true;
        String errorpage = (String) errorpages.elementAt(0);

        if (errorpage == null)
            return;

        error = errorpage;
    }

    /**
     * The value is stored as given; checkCharset adds the charset only at endPageProcessing.
     */
    private void contentTypeHandler(Vector contentTypes)
            throws JspEngineException {
        if (contentTypes == null)
            return;

        if (contentTypeDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2549));
        }

        if ((contentTypes.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2549));

        contentTypeDir = true;
        String contentType = (String) contentTypes.elementAt(0);
        if (contentType == null)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2550));

        servletContentType = contentType;
    }

    /**
     * Feeds checkCharset's fallback when the content type has no charset and the JSP 2.0 response
     * property is on.
     */
    private void pageEncodingHandler(Vector pageEncodings)
            throws JspEngineException {
        if (pageEncodings == null)
            return;

        if (pageEncodingDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2554));
        }

        if ((pageEncodings.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2554));

        pageEncodingDir = true;
        String pageEncoding = (String) pageEncodings.elementAt(0);
        if (pageEncoding == null)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2555));

        servletPageEncoding = pageEncoding;
    }

    /**
     * Stores the flag on the context; generateHeader reads it to decide whether to declare the
     * exception variable.
     */
    private void isErrorPageHandler(Vector iserrorpages)
            throws JspEngineException {
        if (iserrorpages == null)
            return;

        if (iserrorpageDir) {
            if (!EngineProperties.J2EE_COMPATIBLE)
                return;
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2551));
        }

        if ((iserrorpages.size() > 1) && EngineProperties.J2EE_COMPATIBLE)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2551));

        iserrorpageDir = true;
        String iserrorpage = (String) iserrorpages.elementAt(0);
        if (iserrorpage == null)
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2552));

        if (iserrorpage.equalsIgnoreCase("true"))
            ctxt.setErrorPage(true);
        else if (iserrorpage.equalsIgnoreCase("false"))
            ctxt.setErrorPage(false);
        else
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2553, new String[]{iserrorpage}));
    }

    // *********************************************************************
    // CharData handling

    public void handleCharData(char[] chars) throws JspEngineException {
        // The char data is split into chunks of at most
        // ONE_WRITE_LIMIT chars, each in its own variable.
        int ONE_WRITE_LIMIT = 4096;
        // Example: 10000 chars give blocks 2, so the generators receive the offset pairs 4096 and
        // 0, then 8192 and 4096, then a last one with 10000 and 8192. Each generator gets its own
        // variable name and is registered in both phases.
        int limit = chars.length;

        if (limit > ONE_WRITE_LIMIT) {
            int blocks = limit / ONE_WRITE_LIMIT;
            int remainder = limit % ONE_WRITE_LIMIT;

            // Write out a ONE_WRITE_LIMIT number of chunks multiple times.
            for (int i = 0; i < blocks; i++) {
                Generator gen = new VariableCharDataGenerator(getCharDataVariable(), chars, null, null, (i + 1) * ONE_WRITE_LIMIT, i * ONE_WRITE_LIMIT);

                addGenerator(gen, "ClassDeclarationPhase");
                addGenerator(gen, "ServiceMethodPhase");
            }

            // Write out the remaining chars.
            Generator gen = new VariableCharDataGenerator(
                    getCharDataVariable(), chars, null, null, limit, blocks
                    * ONE_WRITE_LIMIT);

            addGenerator(gen, "ClassDeclarationPhase");
            addGenerator(gen, "ServiceMethodPhase");
        } else {
            Generator gen = new VariableCharDataGenerator(getCharDataVariable(), chars, null, null, limit, 0);

            addGenerator(gen, "ClassDeclarationPhase");
            addGenerator(gen, "ServiceMethodPhase");
        }
    }

    public void handleCharData(Mark start, Mark stop, char[] chars)

            throws JspEngineException {
        // The char data is split into chunks of at most
        // ONE_WRITE_LIMIT chars, each in its own variable.
        int ONE_WRITE_LIMIT = 4096;
        // Same chunking as the variant above, but each generator also carries the start and stop
        // marks of the text.
        int limit = chars.length;

        if (limit > ONE_WRITE_LIMIT) {
            int blocks = limit / ONE_WRITE_LIMIT;
            int remainder = limit % ONE_WRITE_LIMIT;

            // Write out a ONE_WRITE_LIMIT number of chunks multiple times.
            for (int i = 0; i < blocks; i++) {
                Generator gen = new VariableCharDataGenerator(getCharDataVariable(), chars, start, stop, (i + 1) * ONE_WRITE_LIMIT, i * ONE_WRITE_LIMIT);

                addGenerator(gen, "ClassDeclarationPhase");
                addGenerator(gen, "ServiceMethodPhase");
            }

            // Write out the remaining chars.
            Generator gen = new VariableCharDataGenerator(
                    getCharDataVariable(), chars, start, stop, limit, blocks
                    * ONE_WRITE_LIMIT);

            addGenerator(gen, "ClassDeclarationPhase");
            addGenerator(gen, "ServiceMethodPhase");
        } else {
            Generator gen = new VariableCharDataGenerator(getCharDataVariable(), chars, start, stop, limit, 0);

            addGenerator(gen, "ClassDeclarationPhase");
            addGenerator(gen, "ServiceMethodPhase");
        }
    }

    /**
     * Names run __jeusVariable0, __jeusVariable1 and so on; the counter rises after each use.
     */
    public String getCharDataVariable() {
        return new String("__jeusVariable" + numberOfCharData++);
    }
}
