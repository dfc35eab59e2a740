/*
 * Collects code generators for one JSP page while the parser walks it, files them by named phase,
 * and later writes each phase's generators out through the servlet writer. Parser callbacks for
 * directives, taglib declarations, XML namespace attributes and template text register generators
 * in genStore or, during custom-tag processing, as children of the generator on top of
 * parentGeneratorStack. Page directive handlers record imports, scripting language, page encoding
 * and EL-ignore settings, while taglib handling loads tag library info per prefix and records its
 * EL function names so EL expressions can be checked and grouped into static function maps.
 * setEncoding derives the Java source and compile encodings from context settings and directive
 * values. Subclasses supply endPageProcessing, handleDirective and getCtxt, and setJspParser must
 * be called before any handler that flushes character data.
 */
package jeus.servlet.jsp.compiler;

import java.io.CharArrayWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.tagext.FunctionInfo;

import jeus.servlet.jsp.JspDefaultConstants;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspEngineContext;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jsp.TLDInfo;
import jeus.servlet.jsp.TLDManager;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Main JSP code generation class
 */
public abstract class CodeGenerator {

	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.jsp");

	// Category contents
	public static final String SERVICE_METHOD_PHASE = "ServiceMethodPhase";
	/**
	 * Only the class declaration, service method, splitted service method and template declaration
	 * phases get a Vector in the constructor; any other phase key must have a Vector put into
	 * genStore before addGenerator or generateAll uses it, since genStore.get would return null.
	 */
	public static final String CLASS_DECL_PHASE = "ClassDeclarationPhase";
	public static final String INIT_METHOD_PHASE = "InitMethodPhase";
	public static final String DESTROY_METHOD_PHASE = "DestroyMethodPhase";
	public static final String TEMPLATE_DECL_PHASE = "TemplateStringDeclarationPhase";
	public static final String SPLITTED_SERVICE_METHOD_PHASE = "SplittedServiceMethodPhase";
	public static final String TAG_METHOD_DECL_PHASE = "TagMethodDeclarationPhase";
	public static final String FRAGMENT_IMPL_DECL_PHASE = "JspFragmentImplDeclarationPhase";

	// page context name
	public static final String DEFAULT_TAG_CONTENT_NAME = "pageContext";
	/**
	 * Java expression text written into generated code where a PageContext is needed but only
	 * jspContext is in scope.
	 */
	public static final String TAG_FRAG_CONTENT_NAME = "(javax.servlet.jsp.PageContext)jspContext";
	public static final String PARENT_TAG_NAME = "_jspx_parentTag";

	protected JspEngine jspEngine;
	protected TLDManager tldManager;

	protected String jspURI;
	protected JspReader reader;
	protected ServletWriter writer;

	protected JspParser parser; // Parser for the jsp file

	/**
	 * Set by pageEncodingHandler from the page directive; compared against pageEncodingInXml by
	 * isPageEncodingAccepted.
	 */
	protected String servletPageEncoding = null;
	public String pageEncodingInXml = null;
    protected String servletContentType = "text/html";
    protected boolean xmlPrologGenerated = false;

	/**
	 * Both encodings are written only by setEncoding and stay null until it runs.
	 */
	private String compileEncoding = null; // compile encoding
	private String javaEncoding = null; // verbatim encoding

	protected String jspPropertyEncoding = null;

	/**
	 * Import strings in insertion order: beginPageProcessing seeds the standard ones,
	 * importHandler and checkBeanImport append more, and duplicates are not filtered.
	 */
	protected Vector imports = new Vector();
	protected boolean genSessionVariable = true;
	private BeanCache beanInfo;
	private Hashtable libraries;  // prefix <-> TagLibraryInfoImpl
	/**
	 * Each phase's Vector keeps generators in registration order, which is the order generateAll
	 * writes them.
	 */
	protected Hashtable genStore = new Hashtable(); // Category -> Vector

	/**
	 * Set once the first language or pageEncoding directive has been seen, so a later one can be
	 * checked against it.
	 */
	protected boolean languageDir = false;
	protected boolean pageEncodingDir = false;

	/**
	 * Seeded lazily with "out" and "pageContext" by their getters, so the bottom of each stack is
	 * the page-level name.
	 */
	private Stack tagOutStack = new Stack();
	private Stack tagContentStack = new Stack();
	private Hashtable tagVarNumbers = new Hashtable();
	private ScriptingVariableChecker scriptingVariableChecker = new ScriptingVariableChecker();

	private Stack rootElementNames = new Stack();

	/**
	 * Stays null until an isELIgnored directive is handled; afterwards it holds "true" or "false"
	 * in lowercase.
	 */
	public String isELIgnored = null; // default is null

	/**
	 * Source of the numeric suffix in _jspx_fnmap_N names; replaced by a new Integer on each
	 * increment.
	 */
	private Integer functionVarNumber = new Integer(0);
	/**
	 * Keys are "prefix:functionName" for every function of every registered tag library; used to
	 * reject EL calls to unknown functions.
	 */
	private Hashtable functionStaticNames = new Hashtable();
	/**
	 * FunctionMap objects in creation order; generateStaticFields emits one static field per
	 * entry.
	 */
	private ArrayList elStaticFunctionMap = new ArrayList();

	private boolean isJspRootStarts = true;
	private boolean existRoot = false;

	private String language;
	private String nameSpace;
	private boolean specialXmlDocument;

	// Counters for various elements in the document.
	// Will be used in the code generation phase.
	Checker currentBrace = new Checker();
	Checker currentCustomTag = new Checker();
	/**
	 * Per-page counters that give template, attribute and fragment variables distinct numeric
	 * suffixes.
	 */
	private int numberOfCharData = 0;
	private int numberOfJspAttribute = 0;
	private int numberOfJspFragment = 0;

	/**
	 * While non-empty, service-phase generators become children of the top generator instead of
	 * going into genStore.
	 */
	private Stack parentGeneratorStack = new Stack();

	public String getJspURI() {
		return jspURI;
	}

	public void	setWriter(ServletWriter writer) {
		this.writer = writer;
	}

	/**
	 * Unlike getTagOutStack, returns the stack without seeding it, so it may be empty.
	 */
	Stack peekTagOutStack() {
		return tagOutStack;
	}

	/**
	 * Pushes "out" only when the stack is empty, so the seed is added once and later pushes sit
	 * above it.
	 */
	Stack getTagOutStack() {
		if (tagOutStack.size() == 0) {
			tagOutStack.push("out");
		}

		return tagOutStack;
	}

	Stack getTagContentStack() {
		if (tagContentStack.size() == 0) {
			tagContentStack.push("pageContext");
		}

		return tagContentStack;
	}

	Hashtable getTagVarNumbers() {
		return tagVarNumbers;
	}

	ScriptingVariableChecker getScriptingVariableChecker() {
		return scriptingVariableChecker;
	}

	public String getPageEncoding() {
		return servletPageEncoding;
	}

    public boolean isPageEncodingAccepted() { return isPageEncodingAccepted(servletPageEncoding); }
    /**
     * Accepts unless both encodings are known and differ, ignoring case; for example "UTF-8"
     * against "utf-8" is accepted, "EUC-KR" against "UTF-8" is rejected, and a null on either side
     * is accepted.
     */
    public boolean isPageEncodingAccepted(String _suggestedEncoding) {
        if(_suggestedEncoding != null && pageEncodingInXml != null) {
            if(_suggestedEncoding.equalsIgnoreCase(pageEncodingInXml)) return true;
            else return false;
        } else
            return true;
    }

	/*
	 * Constructor
	 */
	protected CodeGenerator(JspEngine jspEngine, String jspURI,
			JspReader reader, ServletWriter writer) {
		this.jspEngine = jspEngine;
		// The TLD manager is taken from the engine once and used for all later taglib lookups.
		this.tldManager = jspEngine.getTLDManager();
		this.jspURI = jspURI;
		this.reader = reader;
		this.writer = writer;
		this.beanInfo = new BeanCache();
		this.libraries = new Hashtable();

		genStore.put(CLASS_DECL_PHASE, new Vector());
		genStore.put(SERVICE_METHOD_PHASE, new Vector());
		genStore.put(SPLITTED_SERVICE_METHOD_PHASE, new Vector());
		genStore.put(TEMPLATE_DECL_PHASE, new Vector());
	}

	/**
	 * Must be called before handleIncludeDirective, handleTaglibDirective or handleXmlRoot, which
	 * all call parser.flushCharData.
	 */
	final void setJspParser(JspParser parser) {
		this.parser = parser;
	}

	public BeanCache getBeanCache() {
		return beanInfo;
	}

	public TagLibraryInfoImpl getTagLibraryInfo(String prefix) {
		// Hashtable.get throws NullPointerException on a null key, so a null prefix is answered
		// here with null.
		if (prefix == null) {
			return null;
		}

		return (TagLibraryInfoImpl) libraries.get(prefix);
	}

	public boolean getGenSessionVariable() {
		return genSessionVariable;
	}

	/*
	 * Custom tags support
	 */
	public void pushParentGeneratorStack(Generator gen) {
		// Each push must be matched by popParentGeneratorStack once the parent tag's children are
		// registered, or later service code stays nested under it.
		parentGeneratorStack.push(gen);
	}

	public void popParentGeneratorStack() {
		parentGeneratorStack.pop();
	}

	public void addGenerator(Generator gen, String phase)
			throws JspEngineException {
		addGenerator(gen, phase, true);
	}

	/**
	 * Passing false skips gen.init for a generator that has already been initialised.
	 */
	public void addGenerator(Generator gen, String phase, boolean doInit)
			throws JspEngineException {
		if (doInit) {
			gen.init(jspEngine);
		}

		// Only service-phase generators are nested under an open parent; generators for other
		// phases go straight into genStore even inside a custom tag.
		if (!parentGeneratorStack.isEmpty()
				&& phase.equals(SERVICE_METHOD_PHASE)) {
			Generator parent = (Generator) parentGeneratorStack.peek();
			parent.addChild(gen);
		} else {
			Vector generators = (Vector) genStore.get(phase);
			generators.addElement(gen);
		}
	}

	/**
	 * Writes every generator of the phase in registration order, passing the phase so one
	 * generator can emit different code per phase.
	 */
	protected void generateAll(String phase) throws JspEngineException {
		Vector generators = (Vector) genStore.get(phase);

		for (int i = 0; i < generators.size(); i++) {
			Generator gen = (Generator) generators.elementAt(i);
			gen.generateCode(writer, phase);
		}
	}

	/**
	 * Always initialises the generator and ignores the parent stack; a negative pos appends, and a
	 * pos above the Vector size makes Vector.add throw.
	 */
	public void addGenerator(Generator gen, String phase, int pos)
			throws JspEngineException {
		gen.init(jspEngine);
		Vector generators = (Vector) genStore.get(phase);

		if (pos < 0) {
			generators.addElement(gen);
		} else {
			generators.add(pos, gen);
		}
	}

	/**
	 * Each call appends the standard imports again, so it is meant to run once per page.
	 */
	public void beginPageProcessing() throws JspEngineException {
		for (int i = 0; i < JspDefaultConstants.STANDARD_IMPORTS.length; i++) {
			imports.addElement(JspDefaultConstants.STANDARD_IMPORTS[i]);
		}
	}

	public abstract void endPageProcessing() throws JspEngineException;

	public abstract void handleDirective(String directive, Mark start,
			Mark stop, Hashtable attrs) throws JspEngineException;

	/*
	 * Handle various directive including tag
	 */
	protected void handleIncludeDirective(Mark start, Mark stop, Hashtable attrs)
			throws JspEngineException {
		// Flushes pending template text first so it gets its generator before anything produced
		// from the included file.
		parser.flushCharData();

		// Attribute values arrive as Vectors; only the first file and encoding values are read.
		Vector files = (Vector) attrs.get("file");
		Vector encodings = (Vector) attrs.get("encoding");

		if (files == null) {
			throw new JspEngineException(ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer5_4._5529));
		}

		String file = (String) files.elementAt(0);
		String encoding = (encodings == null) ? null : (String) encodings
				.elementAt(0);
		if (file == null) {
			throw new JspEngineException(ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer5_4._5529));
		}

		try {
			// the included file is pushed only when the reader is not reading a temporary source
			if (!reader.isTemp) {
				// When a resource provider is configured, the include file is downloaded first so
				// pushFile can find it.
				if (jspEngine.getContext().getJspResourceProvider() != null) {
					jspEngine.getContext().getServletManager()
							.downloadIncludeFile(file);
				}
				reader.pushFile(file, true, getPageEncoding());
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(
					JeusMessage_WebContainer5_4._5530, file));
		}
	}

	protected void handleTaglibDirective(Mark start, Mark stop, Hashtable attrs)
			throws JspEngineException {
		parser.flushCharData();

		Vector uris = (Vector) attrs.get("uri");
		Vector prefixes = (Vector) attrs.get("prefix");
		Vector tagdirs = (Vector) attrs.get("tagdir");

		// uri is replaced by its jsp-config location when one exists, while uriorg keeps the value
		// written in the directive; with no location both stay equal.
		String uri = (uris == null) ? null : (String) uris.elementAt(0);
		String uriorg = uri;
		if (uri != null) {
			String _location = jspEngine.getJspConfig().getLocation(
					uri);
			if (_location != null) {
				uriorg = uri;
				uri = _location;
			}
		}

		String prefix = (prefixes == null) ? null : (String) prefixes
				.elementAt(0);
		String tagdir = (tagdirs == null) ? null : (String) tagdirs
				.elementAt(0);

		handleTagLibraryInfo(prefix, uriorg, uri, tagdir);
	}

	/**
	 * A uri takes precedence over tagdir; a tagdir is used only when uri is null, and neither
	 * being present is an error.
	 */
	public void handleTagLibraryInfo(String prefix, String uriorg, String uri,
			String tagdir) throws JspEngineException {
		if (uri == null) {
			if (tagdir != null) {
				addTagDirInfo(prefix, tagdir);
				return;
			} else {
				throw new JspEngineException("taglib of prefix(" + prefix
						+ ") should contain uri or "
						+ "tagdir");
			}
		}

		addTagLibraryInfo(prefix, uriorg, uri);
	}

	private void addTagDirInfo(String prefix, String tagdir)
			throws JspEngineException {

		// Tag directories must start with /WEB-INF/tags, otherwise the directive is rejected
		// before any lookup.
		if (tagdir.startsWith("/WEB-INF/tags") == false) {
			throw new JspEngineException(ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer5._5359,
							tagdir));
		}
		try {
			TagLibraryInfoImpl tl = null;
			// The first library declared for a prefix wins; later declarations with the same
			// prefix are ignored without error. A null prefix makes Hashtable.get throw
			// NullPointerException, which the catch below wraps.
			if (libraries.get(prefix) == null) {
				TLDInfo info = tldManager.getTagFiles(tagdir);
				if (info == null) {
					throw new JspEngineException(ErrorMsgManager
							.getLocalizedString(JeusMessage_WebContainer5_4._5651,
									new String[] { tagdir, prefix }));
				}

				tl = new TagLibraryInfoImpl(info, null, prefix);

				libraries.put(prefix, tl);
				// Registers each function name under this prefix so EL expressions using it pass
				// the check in findFunctionStaticNames.
				FunctionInfo[] finfos = tl.getFunctions();

				for (int i = 0; i < finfos.length; i++) {
					putFunctionStaticNames(prefix, finfos[i].getName().trim());
				}
			}
		} catch (Exception ex) {
			// JspEngineExceptions pass through unchanged; any other failure is wrapped with the
			// tag directory, prefix and cause message.
			if (ex instanceof JspEngineException) {
				throw (JspEngineException) ex;
			} else {
				throw new JspEngineException(ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer5_4._5528,
								new String[] { tagdir, prefix, ex.getMessage() }),
						ex);
			}
		}
	}

	public void handleXmlRoot(Hashtable attrs) throws JspEngineException {
		parser.flushCharData();
		updateTagNameSpace(attrs);
	}

	/**
	 * Treats each xmlns:prefix attribute other than xmlns:jsp as a taglib declaration, after
	 * stripping one double quote from each end of the value; for example
	 * xmlns:my="urn:jsptagdir:/WEB-INF/tags/my" becomes tag directory /WEB-INF/tags/my for prefix
	 * my.
	 */
	public void updateTagNameSpace(Hashtable attrs) throws JspEngineException {
		if (attrs == null) return;

		for (Enumeration keys = attrs.keys(); keys.hasMoreElements();) {
			String ns = ((String) keys.nextElement());
			if (ns.startsWith("xmlns:") == false) continue;
			String prefix = ns.substring("xmlns:".length());
			if (prefix == null || prefix.length() == 0)	continue;
			if (prefix.equals("jsp")) continue;

			String _nameSpaceValue = (String) attrs.get(ns);
			if (_nameSpaceValue == null) continue;

			if (_nameSpaceValue.startsWith("\""))
				_nameSpaceValue = _nameSpaceValue.substring(1);
			if (_nameSpaceValue.endsWith("\""))
				_nameSpaceValue = _nameSpaceValue.substring(0, _nameSpaceValue.length() - 1);

			if (_nameSpaceValue.indexOf("urn:jsptagdir:") >= 0) {
				String _tagDir = _nameSpaceValue.substring("urn:jsptagdir:".length());
				if (_tagDir != null && !_tagDir.equalsIgnoreCase("")) {
					handleTagLibraryInfo(prefix, null, null, _tagDir);
				}
			} else {
				// Any other namespace value is used as both uriorg and uri, without the jsp-config
				// location lookup done in handleTaglibDirective.
				handleTagLibraryInfo(prefix, _nameSpaceValue, _nameSpaceValue, null);
			}
		}
	}

	private void addTagLibraryInfo(String prefix, String uriorg, String uri)
			throws JspEngineException {
		try {
			TagLibraryInfoImpl tl = null;
			if (libraries.get(prefix) == null) {
				// The page URI is passed along with the taglib uri to the TLD manager's lookup.
				TLDInfo info = tldManager.getTLDInfo(uri, jspURI);
				tl = new TagLibraryInfoImpl(info, uriorg, prefix);
				libraries.put(prefix, tl);
				FunctionInfo[] finfos = tl.getFunctions();

				for (int i = 0; i < finfos.length; i++) {
					putFunctionStaticNames(prefix, finfos[i].getName().trim());
				}
			}
		} catch (Exception ex) {
			if (ex instanceof JspEngineException) {
				throw (JspEngineException) ex;
			} else {
				throw new JspEngineException(ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer5_4._5528,
								new String[] { uri, prefix, ex.getMessage() }),
						ex);
			}
		}
	}

	/*
	 * Check if bean has become available after import
	 */
	public String checkBeanImport(String beanClassName) {
		if (beanClassName != null && beanClassName.indexOf(".") < 0) {
			boolean ok = false;
			try {
				jspEngine.getContext().getContextLoader().loadClass(
						beanClassName);
				ok = true;
			} catch (ClassNotFoundException fnfe) {
				;
			}
			if (ok) {
				imports.addElement(beanClassName);
			} else {
				int sz = imports.size();
				if (sz > 0) {
					for (int i = sz - 1; i >= 0; --i) {
						String im = (String) imports.get(i);
						int pos = im.lastIndexOf(beanClassName);
						if (pos >= 0 && pos + beanClassName.length() == im
								.length() && (pos == 0 || im.charAt(pos - 1) == '.')) {
							return im;
						}
					}
				}
			}
		}
		return null;
	}

	/*
	 * LanguageHandler
	 */
	protected void languageHandler(Vector languages) throws JspEngineException {
		// Null entries are skipped; under J2EE_COMPATIBLE any value other than "java" is rejected,
		// and the first value is recorded while later differing values are rejected only in that
		// mode.
		if (languages == null) {
			return;
		}

		Enumeration values = languages.elements();

		while (values.hasMoreElements()) {
			String value = (String) values.nextElement();

			if (value == null) {
				continue;
			}

			WebProperties props = PropertyUtil.getContextProperties();
			if (!value.equalsIgnoreCase("java")
					&& props.J2EE_COMPATIBLE.value) {
				throw new JspEngineException(ErrorMsgManager
						.getLocalizedString(
								JeusMessage_WebContainer5_4._5532, value));
			}

			if (!languageDir) {
				languageDir = true;
				language = value;
			} else {
				if (props.J2EE_COMPATIBLE.value && !language.equals(value)) {
					throw new JspEngineException(ErrorMsgManager
							.getLocalizedString(JeusMessage_WebContainer5._5360));
				}
			}
		}
	}

	/*
	 * Import handler
	 */
	protected void importHandler(Vector importPkgs) {
		// Two parsing modes: without "//" the text is split on spaces, commas, semicolons and line
		// breaks, so "java.util.*, java.io.File" yields two entries and the keyword "import" is
		// dropped.
		if (importPkgs == null) {
			return;
		}

		int size = importPkgs.size();

		for (int i = 0; i < size; i++) {
			String importPkg = (String) importPkgs.elementAt(i);
			if (importPkg != null) {
				if (importPkg.indexOf("//") < 0) {
					StringTokenizer tokenizer = new StringTokenizer(importPkg,
							" ,;\n\t\r");
					while (tokenizer.hasMoreTokens()) {
						String importStr = tokenizer.nextToken();
						if (!importStr.equals("import")) {
							imports.addElement(importStr);
						}
					}
				} else {
					// With a line comment present, delimiters are returned as tokens so a newline
					// can end the comment; "java.util.* // utils\n java.io.File" yields
					// java.util.* and java.io.File, and any token containing "//" is dropped
					// together with the rest of its line.
					String delim = " ,;\n\t\r";
					StringTokenizer tokenizer = new StringTokenizer(importPkg,
							delim, true);
					while (tokenizer.hasMoreTokens()) {
						String importStr = tokenizer.nextToken();

						if ((importStr.length() == 1)
								&& (delim.indexOf(importStr) >= 0))
							continue;

						// skip a line comment up to the end of the line
						if (importStr.indexOf("//") >= 0) {
							while (tokenizer.hasMoreTokens()) {
								importStr = tokenizer.nextToken();
								if ((importStr.length() == 1)
										&& (importStr.charAt(0) == '\n'))
									break;
							}
							continue;
						}

						if (!importStr.equals("import")) {
							imports.addElement(importStr);
						}
					}
				}
			}
		}
	}

	/*
	 * Page Encoding Handler
	 */
	protected void pageEncodingHandler(Vector pageEncodings)
			throws JspEngineException {
		if (pageEncodings == null) {
			return;
		}
		WebProperties props = PropertyUtil.getContextProperties();


		// A second pageEncoding directive is ignored outside J2EE_COMPATIBLE mode and rejected
		// inside it.
		if (pageEncodingDir == true) {
		    if (props.J2EE_COMPATIBLE.value == false) return;

			throw new JspEngineException(ErrorMsgManager.getLocalizedString(
					JeusMessage_WebContainer5_4._5554));
		} else {
			// Several values in one directive are rejected in compatible mode; otherwise only the
			// first is used.
			if (pageEncodings.size() > 1) {

		        if (props.J2EE_COMPATIBLE.value) {
					throw new JspEngineException(ErrorMsgManager
							.getLocalizedString(JeusMessage_WebContainer5_4._5554));
				}
			}
			pageEncodingDir = true;
			String pageEncoding = (String) pageEncodings.elementAt(0);

			if (pageEncoding == null) {
				throw new JspEngineException(ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer5_4._5555));
			}

			servletPageEncoding = pageEncoding;
		}
	}

	/**
	 * A later isELIgnored directive overwrites an earlier one because no seen flag is kept; values
	 * are matched ignoring case and stored in lowercase.
	 */
	protected void isELIgnoredHandler(Vector iselignoreds)
			throws JspEngineException {
		if (iselignoreds == null) {
			return;
		}

		WebProperties props = PropertyUtil.getContextProperties();
		if (iselignoreds.size() > 1 && props.J2EE_COMPATIBLE.value) {
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(
					JeusMessage_WebContainer5_4._5682));
		}

		String iselignored = (String) iselignoreds.elementAt(0);

		if (iselignored == null) {
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(
					JeusMessage_WebContainer5_4._5683));
		}

		if (iselignored.equalsIgnoreCase("true")) {
			isELIgnored = "true";
		} else if (iselignored.equalsIgnoreCase("false")) {
			isELIgnored = "false";
		} else {
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(
					JeusMessage_WebContainer5_4._5684, iselignored));
		}
	}

	/*
	 * CharData Handling : registers generators for character data met by the parser.
	 */
	public void handleCharData(char[] chars, Stack outStack)
			throws JspEngineException {
		handleCharData((Mark) null, (Mark) null, chars, outStack);
	}

	public void handleCharData(char[] chars) throws JspEngineException {
		handleCharData((Mark) null, (Mark) null, chars);
	}

	/**
	 * Inserts a plain CharDataGenerator at pos in the service phase only, so no template variable
	 * is declared for this text.
	 */
	public void handleCharData(char[] chars, int pos)
			throws JspEngineException {
		Generator gen = new CharDataGenerator(chars, null, null);
		addGenerator(gen, SERVICE_METHOD_PHASE, pos);
	}

	/**
	 * Uses the current tag output stack without seeding it, so the stack may be empty at this
	 * point.
	 */
	public void handleCharData(Mark start, Mark stop, char[] chars)
			throws JspEngineException {
		handleCharData(start, stop, chars, peekTagOutStack());
	}

	// splits the character data into template variables of at most ONE_WRITE_LIMIT chars
	private void handleCharData(Mark start, Mark stop, char[] chars, Stack tagOutStack)
			throws JspEngineException {
		int ONE_WRITE_LIMIT = 4096;
		int limit = chars.length;
		if (limit > ONE_WRITE_LIMIT) {
			int blocks = limit / ONE_WRITE_LIMIT;

			for (int i = 0; i < blocks; ++i) {
				Generator gen = new VariableCharDataGenerator(getCharDataVariable(),
							chars, start, stop, (i + 1) * ONE_WRITE_LIMIT,
							i * ONE_WRITE_LIMIT, tagOutStack);
				addGenerator(gen, TEMPLATE_DECL_PHASE);
				addGenerator(gen, SERVICE_METHOD_PHASE);
			}

			Generator gen = new VariableCharDataGenerator(getCharDataVariable(), chars, start,
					stop, limit, blocks * ONE_WRITE_LIMIT, tagOutStack);
			addGenerator(gen, TEMPLATE_DECL_PHASE);
			addGenerator(gen, SERVICE_METHOD_PHASE);
		} else {
			Generator gen = new VariableCharDataGenerator(getCharDataVariable(), chars, start,
					stop, limit, 0, tagOutStack);
			addGenerator(gen, TEMPLATE_DECL_PHASE);
			addGenerator(gen, SERVICE_METHOD_PHASE);
		}
	}

	String getRootElementName() {
		if (rootElementNames.size() == 0) {
			return null;
		} else {
			return (String) rootElementNames.peek();
		}
	}

	/**
	 * Pushes the root element name and emits its start tag as template text; resetRootNoNameSpace
	 * later pops it and emits the matching end tag.
	 */
	public void setRootNoNameSpace(boolean _rootNoNameSpace, String _rootElementName) throws JspEngineException {
		isJspRootStarts = false;
		rootElementNames.push(_rootElementName);
		reader.skipSpaces();

		CharArrayWriter _caw = new CharArrayWriter();
		try {
			_caw.write("<" + _rootElementName + ">");
		} catch (IOException e) {
			e.printStackTrace();
		}

		handleCharData(_caw.toCharArray());
	}

	public void setNameSpace(String _nameSpace) {
		nameSpace = _nameSpace;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void resetRootNoNameSpace() throws JspEngineException {
		// The namespace is cleared even when no root element name is pending.
		nameSpace = null;

		if (rootElementNames.size() == 0) {
			return;
		} else {
			String rootElementName = (String) rootElementNames.pop();
			CharArrayWriter _caw = new CharArrayWriter();
			try {
				_caw.write("</" + rootElementName + ">");
			} catch (IOException e) {
				e.printStackTrace();
			}

			handleCharData(_caw.toCharArray());
		}
	}

	/**
	 * Parses the EL functions in the expression and reuses an existing FunctionMap with the same
	 * key set; otherwise it checks every key against functionStaticNames, creates a new map and
	 * returns its _jspx_fnmap_N name. Returns null when the expression calls no functions.
	 */
	public String findFunctionStaticNames(String defaultNamespace,
			String expression, boolean includeELOPEN)
			throws JspParseException {
		HashMap fns = ELFunctionParser.parseFunction(defaultNamespace,
				expression, includeELOPEN);

		if (fns != null && fns.size() > 0) {
			int size = elStaticFunctionMap.size();
			// 이미 존재하는 맵인지 확인하기 위해 elStaticFunctionMap의 모든 FunctionMap을 비교한다.
			for (int i = 0; i < size; i++) {
				FunctionMap map = (FunctionMap) elStaticFunctionMap.get(i);

				if (map.matchMap(fns))
				{
					return map.mapName;
				}
			}

			Iterator it = fns.keySet().iterator();

			while (it.hasNext()) {
				String fn = (String) it.next();
				if (functionStaticNames.get(fn) == null) {
					throw new JspParseException(
							"no such function is defined in tld : " + fn);
				}
			}

			FunctionMap map = new FunctionMap(fns);
			if (logger.isLoggable(JeusMessage_WebContainer5_4._5676_LEVEL)) {
				logger.log(JeusMessage_WebContainer5_4._5676_LEVEL,
						JeusMessage_WebContainer5_4._5676, map.mapName);
			}
			elStaticFunctionMap.add(map);

			return map.mapName;
		}

		return null;
	}

	/**
	 * Pairs a generated static field name with the parsed functions it must map.
	 */
	private class FunctionMap {
		private String mapName;
		private HashMap funcList;

		public FunctionMap(HashMap funcList) {
			// The suffix comes from the shared counter, so names are unique across all maps of
			// this generator.
			mapName = "_jspx_fnmap_" + getFunctionNumber();
			this.funcList = funcList;
		}

		/**
		 * Compares key sets only: equal size plus every key of flist present in funcList, so {a:f,
		 * a:g} matches {a:g, a:f} whatever the values are.
		 */
		public boolean matchMap(HashMap flist) {
			if (flist.size() != funcList.size()) {
				return false;
			}

			Iterator it = flist.keySet().iterator();

			while (it.hasNext()) {
				String key = (String) it.next();
				if (funcList.get(key) == null) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * A repeated prefix:name pair keeps its first entry and is only logged.
	 */
	public void putFunctionStaticNames(String prefix, String shortTagName) {
		String tag = prefix + ":" + shortTagName;
		if (functionStaticNames.get(tag) == null) {
			functionStaticNames.put(tag, tag);
		} else {
			if (logger.isLoggable(JeusMessage_WebContainer5_4._5674_LEVEL)) {
				logger.log(JeusMessage_WebContainer5_4._5674_LEVEL,
						JeusMessage_WebContainer5_4._5674, tag);
			}
		}
	}

	/**
	 * Returns the current value and then advances it, giving "0", "1", "2" in call order.
	 */
	public String getFunctionNumber() {
		synchronized (functionVarNumber) {
			int i = functionVarNumber.intValue();

			functionVarNumber = new Integer(i + 1);

			return Integer.toString(i);
		}
	}

	/**
	 * Emits one private static FunctionMapperImpl field per function map, then a static block that
	 * fills each map with mapFunction calls. Every function's prefix must have an entry in
	 * libraries, which holds for any map that findFunctionStaticNames created after its
	 * functionStaticNames check.
	 */
	public void generateStaticFields() throws JspParseException {
		int functionSize = elStaticFunctionMap.size();
		if (functionSize == 0) {
			return;
		}

		Iterator it = elStaticFunctionMap.iterator();

		while (it.hasNext()) {
			FunctionMap map = (FunctionMap) it.next();

			writer.println("private static jeus.servlet.jsp.el.FunctionMapperImpl "
					+ map.mapName + ";");
		}

		writer.println("");

		writer.println("static {");
		writer.pushIndent();

		it = elStaticFunctionMap.iterator();

		while (it.hasNext()) {
			FunctionMap map = (FunctionMap) it.next();

			writer.println(map.mapName
					+ " = jeus.servlet.jsp.el.FunctionMapperImpl.getInstance();");

			Iterator it2 = map.funcList.keySet().iterator();

			while (it2.hasNext()) {
				String key = (String) it2.next();
				ELFunctionParser.Function fn = (ELFunctionParser.Function) map.funcList
						.get(key);
				TagLibraryInfoImpl tli = (TagLibraryInfoImpl) libraries
						.get(fn.prefix);
				FunctionInfo fi = tli.getFunction(fn.functionName);

				// For the signature "java.lang.String concat(java.lang.String, java.lang.String)"
				// this gives method "concat" and parameters "java.lang.String.class,
				// java.lang.String.class".
				String methodValue = makeMethodValue(fi.getFunctionSignature());
				String paramValue = makeParamValue(fi.getFunctionSignature());

				writer.println(map.mapName + ".mapFunction(\""
						+ fn.getFullName() + "\", " + fi.getFunctionClass()
						+ ".class, \"" + methodValue + "\", new Class[] {"
						+ paramValue + "});");
			}

			writer.println();
		}

		writer.popIndent();
		writer.println("}");
		writer.println("");
	}

	/**
	 * Same loop as generateAll but tolerates a missing or empty phase Vector.
	 */
	protected void generateSplittedFunctions() throws JspEngineException {
		Vector generators = (Vector) genStore
				.get(SPLITTED_SERVICE_METHOD_PHASE);

		if (generators == null || generators.size() == 0) {
			return;
		}

		for (int i = 0; i < generators.size(); i++) {
			Generator gen = (Generator) generators.elementAt(i);
			gen.generateCode(writer, SPLITTED_SERVICE_METHOD_PHASE);
		}
	}

	/**
	 * Splitting on spaces and '(' makes the first token the return type and the second the method
	 * name; a signature with fewer than two tokens is rejected.
	 */
	protected String makeMethodValue(String param) throws JspParseException {
		StringTokenizer stk = new StringTokenizer(param, " (");

		if (stk.hasMoreTokens()) {
			stk.nextToken();
		}

		if (stk.hasMoreTokens()) {
			return stk.nextToken().trim();
		}

		throw new JspParseException(
				ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5361));
	}

	/**
	 * Takes the text from the first '(' and turns each parameter type into a class literal, so
	 * "(int, java.lang.String)" gives "int.class, java.lang.String.class" and "()" gives an empty
	 * string. A signature without '(' makes substring throw.
	 */
	protected String makeParamValue(String param) {
		param = param.substring(param.indexOf('('));

		StringBuffer sbf = new StringBuffer();
		StringTokenizer stk = new StringTokenizer(param, ", \t()");

		while (stk.hasMoreTokens()) {
			String token = stk.nextToken().trim();

			sbf.append(token + ".class");
			if (stk.hasMoreTokens()) {
				sbf.append(", ");
			}
		}

		return sbf.toString();
	}

	public void setExistRoot(boolean b) {
		existRoot = b;
	}

	public boolean getExistRoot() {
		return existRoot;
	}

	public String getContentType() {
		return servletContentType;
	}

	public void setContentType(String _servletContentType) {
		servletContentType= _servletContentType;
	}

	public boolean isSpecialXmlDocument() {
		return specialXmlDocument;
	}

	public void setSpecialXmlDocument(boolean _specialXmlDocument) {
		specialXmlDocument = _specialXmlDocument;
	}


	/**
	 * Each call consumes a number, so calling it only to read a name still skips that suffix.
	 */
	public String getCharDataVariable() {
	    return new String("_jspx_template" + (numberOfCharData ++));
	}

	public String getJspAttributeVariable() {
	    return "_jspx_jspattr" + (numberOfJspAttribute ++);
	}

	public String getJspFragmentClassName() {
	    return "_jspx_fragment" + (numberOfJspFragment ++);
	}

	/**
	 * Returns DEFAULT_TAG_CONTENT_NAME for any parentGen, null included.
	 */
	public static String getPageContextName(Generator parentGen) {
		return DEFAULT_TAG_CONTENT_NAME;
	}


	/***
	 * Splitted tag function header generation.
	 */
	public void generateSplittedTagFunctionHeader() {
		writer.println("JspWriter\tout = pageContext.getOut();");
		writer.println("HttpSession session = pageContext.getSession();");
	    writer.println("ServletContext application = pageContext.getServletContext();");
	    writer.println("HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();");
	    writer.println();
	}

    public boolean isXmlPrologGenerated() { return xmlPrologGenerated; }
    public void setXmlPrologGenerated(boolean b) { xmlPrologGenerated = b; }

    public abstract JspEngineContext getCtxt();

    public String getCompileEncoding() {
        return compileEncoding;
    }

    public String getJavaEncoding() {
        return javaEncoding;
    }

    /**
     * Derives the Java source and compile encodings for the page. A forced page encoding from the
     * context overrides the directive value, and an empty context compile encoding means
     * UsePageEncoding.
     */
    public void setEncoding(String pageEncodingFromDirective, String responseEncodingFromDirective)
    {
        JspEngineContext ctxt = getCtxt();
        String compileEncoding = ctxt.getCompileEncoding();
        if (compileEncoding == null || compileEncoding.equals(""))
            compileEncoding = "UsePageEncoding";

        String pageEncoding = null;
        String responseEncoding = null;
        String javaEncoding = null;

        String forcedPageEncoding = ctxt.getForcedPageEncoding();
        String defaultPageEncoding = ctxt.getDefaultPageEncoding();

        if (forcedPageEncoding != null) {
            pageEncoding = forcedPageEncoding;
            responseEncoding = forcedPageEncoding;
        } else {
        	String[] result = new String[2];
			pageEncoding = pageEncodingFromDirective;
			responseEncoding = responseEncodingFromDirective;
        }
        if (responseEncoding == null) {
            responseEncoding = "ISO-8859-1";
        }

        // UTF8 or UTF-8 normalises both encodings to "UTF-8"; for example, compile setting "utf8"
        // with no page directive and default page encoding "ISO-8859-1" gives page ISO-8859-1
        // while the Java and compile encodings are UTF-8.
        if (compileEncoding.equalsIgnoreCase("UTF8")
                || compileEncoding.equalsIgnoreCase("UTF-8")) {
            compileEncoding = "UTF-8";
            javaEncoding = "UTF-8";
            if (pageEncoding == null) {
                pageEncoding = defaultPageEncoding;
            }
        } else if (compileEncoding.equalsIgnoreCase("UsePageEncoding")) {
            if (pageEncoding == null) {
                pageEncoding = defaultPageEncoding;
                javaEncoding = defaultPageEncoding;
                compileEncoding = defaultPageEncoding;
            } else {
                compileEncoding = pageEncoding;
                javaEncoding = pageEncoding;
            }
        } else {
            // Any other compile setting is kept as given and also used as the Java encoding; only
            // the page encoding falls back to the default.
            if (pageEncoding == null) {
                pageEncoding = defaultPageEncoding;
                javaEncoding = compileEncoding;
            } else {
                javaEncoding = compileEncoding;
            }
        }
        String[] result = new String[3];
        result[0] = pageEncoding;
        // Only the Java and compile encodings are kept in fields; the page encoding is used in the
        // log message below.
        this.javaEncoding = javaEncoding;
        this.compileEncoding = compileEncoding;

        String[] messageArgs = new String[] {ctxt.getJspFile(), pageEncoding, javaEncoding, compileEncoding };
        if (logger.isLoggable(JeusMessage_WebContainer5._5320_LEVEL))    {
            logger.log(JeusMessage_WebContainer5._5320_LEVEL, JeusMessage_WebContainer5._5320, messageArgs);
        }
    }
}
