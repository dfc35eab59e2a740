/*
 * Recognizes custom-tag actions in JSP pages and XML documents and turns each one into a begin and
 * an end code generator that emit Java calls on the tag handler. accept() reads a prefixed tag
 * name and resolves the prefix to a tag library through the CodeGenerator. It then reads the
 * start-tag attributes and any jsp:attribute elements, and registers a TagBeginGenerator before
 * the body and a TagEndGenerator after it, both for "ServiceMethodPhase". The end generator reuses
 * the begin generator's handler and eval variable names, and closes the try, if and do blocks the
 * begin generator opened, in reverse order. When no scripting variables, request-time attribute
 * expressions, scriptlets or expressions occur in a tag's subtree, its code is moved into a
 * separate _fn method emitted in "SplittedServiceMethodPhase". Parse errors either rewind and
 * decline the tag or are rethrown, depending on the context's J2EE_COMPATIBLE property.
 */
package jeus.servlet.jsp.compiler;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.ValidationMessage;
import javax.servlet.jsp.tagext.VariableInfo;

import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Holds no per-page state of its own; the instance passes itself to JspbodyParser and
 * JspattributeParser as the enclosing parser, and the static fields below are shared by every
 * instance.
 */
final class CustomTagParser extends Parser {

	/**
	 * CLOSE_1 ends an empty-element start tag, CLOSE_2 detects a start tag followed directly by
	 * its end tag, and CLOSE ends a start tag that has a body.
	 */
	private final static String CLOSE_1 = "/>";
	private final static String CLOSE_2 = "></";
	private final static String CLOSE = ">";

	public final static String URN_JSPTAGDIR = "urn:jsptagdir:";

	/**
	 * Passed to JspbodyParser.parse as the not-accepted parser set for every custom-tag body, so a
	 * single ParamParser instance is shared by all tags.
	 */
	private static final Vector CUSTOMTAG_NOT_ACCEPT_SET = new Vector();
	static {
		CUSTOMTAG_NOT_ACCEPT_SET.add(new ParamParser());
	}

	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.servlet.jsp");

	/**
	 * Interface classes looked up lazily through classForName the first time an isAssignableFrom
	 * check needs them; each is null until then.
	 */
	static Class simpleTagClass,  bodyTagClass,  iterationTagClass,  tryCatchFinallyClass,  stringClass;
	
	public CustomTagParser() {
	}

	/**
	 * Returns true only after the whole tag, including its body or end tag, has been consumed and
	 * its generators registered; declines with false otherwise, rewinding to the mark when
	 * characters were already read.
	 */
	public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser,
    		JspXmlViewer xmlViewer, Parser parent) throws JspEngineException {
		
		// Standard-syntax pages come with a viewer that records the tag text, while XML documents
		// pass null, so the viewer's absence is what marks a JSP document.
		boolean isJspDocument = xmlViewer == null;

		int next;
		try {
			// Peeking leaves the reader untouched, so a non-'<' character can be declined without
			// a reset.
			next = reader.peekChar();
			if (next != '<'){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The mark is taken before '<' is consumed so that every later decline or failure can
		// rewind to the very start of the tag.
		Mark start = reader.mark();
		reader.nextChar();

		//maybe its a custom tag
		String tag = reader.parseTagName();
		// if there is no namespace, we should not be here
		int i = tag.indexOf(':');
		// Declines names with no colon, comments, and names ending in the colon: for "c:" the
		// colon is at 1 and the length is 2, so i + 1 equals the length.
		if (i == -1 || tag.startsWith("!--") || tag.length() == (i + 1)) {
			reader.reset(start);
			return false;
		}

		// special to xsl use jsp:root, no look like JSP document
		if (tag.startsWith("xsl:")) {
			reader.reset(start);
			return false;
		}

		//implement customtag semantics
		// namespace come in two flavors
		// urn:jsptld:
		// urn:jsptagdir:

		if( tag.startsWith("jsp:root") ){
			// if this ever happens it must be an error, since we should
			// handle jsp:root before we get to this point.
			final String msg 
				= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5580);
			// A jsp:root reaching this parser is treated as a parse error rather than declined.
			throw new JspParseException(start, msg);
		}
		
		// Directive elements are declined and rewound so they can be handled elsewhere.
		if( tag.startsWith("jsp:directive") ){
			//maybe its a jsp:directive. Be sure and jspparser had a chance on it.
			// if they cannot be found then maybe they becom TLD's
			reader.reset(start);
			return false;
		}

		// get tag in tagstacks of TagGenerator
		Stack outStack = codeGen.getTagOutStack();
		// The output and content stacks and the variable-number table come from codeGen and are
		// handed to every generator built below, so nested tags share them.
		Stack contentStack = codeGen.getTagContentStack();
		Hashtable tagVars = codeGen.getTagVarNumbers();
		ScriptingVariableChecker svChecker = codeGen.getScriptingVariableChecker();

		try {
			// For "c:out" the colon index i is 1, giving the prefix "c".
			String prefix = tag.substring(0, i);

			String shortTagName = null;
			// The comparison uses the colon index and then moves i past it: for "c:out", 1 < 4
			// holds and shortTagName becomes "out".
			if (i++ < (tag.length() - 1))
				shortTagName = tag.substring(i);

			if (shortTagName == null) {
				final String msg 
					= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5557);
				throw new JspParseException(start, msg);
			}

			//checking the prefix
			if (!isJspDocument && tag.startsWith("jsp:")) {
				final String msg 
					= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5362);
				throw new JspParseException(msg);
			}

			// Attributes are read before the lookup, and updateTagNameSpace receives them before
			// the prefix is resolved.
			Hashtable attrs = reader.parseTagAttributes(false);	
			// update namespace
			codeGen.updateTagNameSpace(attrs);
			{
				// get the tag library info
				TagLibraryInfoImpl tli = codeGen.getTagLibraryInfo(prefix);

				// An unknown prefix is not an error here: the tag is rewound and declined so other
				// parsers can take the text.
				if (tli == null) {
					reader.reset(start);
					return false;
				}

				String jspVersion = tli.getRequiredVersion();
				// A handler-class tag of that name is tried first; only if none exists is a tag
				// file looked up, by name and the page's content type.
				TagInfo ti = tli.getTag(shortTagName);
				if (ti == null) {
					TagFileInfoImpl tfi = tli.getTagFileInfoImpl(shortTagName,codeGen.getContentType());
					if (tfi == null) {
						final String msg 
							= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5558,tag); 
						throw new JspParseException(start, msg);
					}
				    ti = tfi.getTagInfo(tli);
				}

				// found tag?
				if (ti == null) {
					final String msg 
						= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5558,tag); 
					throw new JspParseException(start, msg);
				}
			
				// get bodycontent
				String bc = ti.getBodyContent();

				reader.skipSpaces();
				Mark bodyStart = null, bodyStop = null;

				// This branch handles tags that are neither self-closed nor declared EMPTY; the
				// else branch handles "/>" and EMPTY tags.
				if (!reader.matches(CLOSE_1) && !bc.equalsIgnoreCase("EMPTY")) {
					if (reader.matches(CLOSE_2)) {
						// Only "></" is matched; the rest of the end tag is skipped by length,
						// e.g. "></c:foo>" is 9 characters for the tag "c:foo".
						String tagEnd = CLOSE_2 + tag + CLOSE; 
						reader.advance(tagEnd.length());
						
						Mark stop = reader.mark();
						// Pending character data is flushed before the generators are added, so it
						// is ordered ahead of the tag's code.
						parser.flushCharData();
						// The nesting checker is raised before both generators are built, since
						// each constructor reads codeGen.currentCustomTag, and lowered again once
						// both exist.
						codeGen.currentCustomTag = Checker.increase(codeGen.currentCustomTag);
						TagBeginGenerator bgen = new TagBeginGenerator(codeGen, jspVersion, prefix,
								shortTagName, attrs, tli, ti, null, null, outStack, contentStack,
								tagVars, isJspDocument, svChecker, codeGen.isELIgnored);
						
						// With no body, the begin and end generators are registered back to back.
						codeGen.addGenerator(bgen,"ServiceMethodPhase");
							
						parser.flushCharData();

						TagEndGenerator egen = new TagEndGenerator(codeGen, jspVersion, prefix,
								shortTagName, attrs, tli, ti, null, null, outStack, contentStack,
								tagVars, svChecker, parser.isTagFile(), bgen);
						
						codeGen.addGenerator(egen,"ServiceMethodPhase");							
						codeGen.currentCustomTag = Checker.decrease(codeGen.currentCustomTag);
	
						// In standard syntax the viewer records the whole tag, from its start mark
						// to just past the end tag.
						if (!isJspDocument)
							xmlViewer.addCustomTag(reader, start, stop);
					}
					else {
						// After the attributes only '>' is valid here; "/>" was handled by the
						// outer test.
						if (!reader.matches(CLOSE)) {
							final String msg 
								= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5561,tag); 
							throw new JspParseException(start, msg);
						}
						else {
							reader.advance(CLOSE.length());
							bodyStart = reader.mark();

							if (!isJspDocument) {
								// Only the start tag is recorded at this point; the end tag text
								// is passed to the viewer after the body is parsed.
								xmlViewer.addCustomTag(reader, start, bodyStart);
							}

							parser.flushCharData(); 

							codeGen.currentCustomTag = Checker.increase(codeGen.currentCustomTag);
							TagBeginGenerator bgen = new TagBeginGenerator(codeGen, jspVersion,
									prefix, shortTagName, attrs, tli, ti, null, null, outStack,
									contentStack, tagVars, isJspDocument,svChecker,codeGen.isELIgnored);
							Hashtable jspAttributes = null;
							// EMPTY cannot reach this branch, so any body content other than these
							// three values is rejected with a parse error.
							if( bc.equalsIgnoreCase("TAGDEPENDENT") ||
								bc.equalsIgnoreCase("JSP")  ||
								bc.equalsIgnoreCase("SCRIPTLESS") ) {
				
								// The scripting-variable depth is raised for the duration of the
								// body and lowered once it is parsed.
								svChecker.increaseDepth();
								// jsp:attribute elements must come first in the body; their values
								// are merged into the begin generator's attribute map before it is
								// registered.
								jspAttributes = checkJspAttribute(ti, reader, xmlViewer, parser, codeGen,
										attrs, prefix);

								bgen.addAttributes(jspAttributes);

								// The begin generator is registered before the body is parsed, and
								// it is also handed to JspbodyParser.parse below.
								codeGen.addGenerator(bgen, "ServiceMethodPhase");
							}
							else {
								final String msg 
									= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5560,
											new String[] { tag, bc });
								throw new JspParseException(start, msg);
							}
							
							Vector bodyParserSet = null;
							// For TAGDEPENDENT bodies a document gets a set holding only a
							// TextParser and a standard page an empty set; other body contents
							// pass null.
							if (bc.equalsIgnoreCase("TAGDEPENDENT")) {
								if (isJspDocument){
									bodyParserSet = new Vector();
									bodyParserSet.add(new TextParser());
								} else {
									bodyParserSet = new Vector();
								}
							}
							else {
								bodyParserSet = null;
							}
				
					    	// jspAttributes is never null here, since every other body-content
					    	// value threw above; the last argument tells the body parser whether
					    	// any jsp:attribute was found.
					    	JspbodyParser.parse(this, xmlViewer, reader, parser, codeGen, bgen, tag,
					    			bodyParserSet, CUSTOMTAG_NOT_ACCEPT_SET, jspAttributes.size() > 0);

							svChecker.decreaseDepth();

					    	// end tag
					    	String tagEnd = "</" + tag + CLOSE;
					    	bodyStop = reader.mark();
							if (!isJspDocument) {
								xmlViewer.addCustomTagEnd(tagEnd);
							}
							
							TagEndGenerator egen = new TagEndGenerator(codeGen, jspVersion, prefix,
									shortTagName, attrs, tli, ti, null, null, outStack,
									contentStack, tagVars, svChecker, parser.isTagFile(), bgen);

							codeGen.addGenerator(egen,"ServiceMethodPhase");
							// Lowered only after the end generator has read the current checker.
							codeGen.currentCustomTag = Checker.decrease(codeGen.currentCustomTag);
						}
					}
				}
				else {
					// empty body case
					parser.flushCharData();
					
					Mark stop = null;
					Hashtable jspAttributes = null;
					// get end of start tag
					if (reader.matches(CLOSE_1)) {
						reader.advance(CLOSE_1.length());
					}
					else {
						// An EMPTY tag written with '>' may contain only whitespace and
						// jsp:attribute elements before its end tag, e.g. "<c:x> <jsp:attribute
						// name='a'>v</jsp:attribute> </c:x>".
						if (!reader.matches(CLOSE)) {
							final String msg 
								= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5559,tag); 
							throw new JspParseException(start, msg);	
						}
						else {
							reader.advance(CLOSE.length());
							reader.skipSpaces(); 
							jspAttributes = checkJspAttribute(ti,reader, xmlViewer, parser,codeGen, attrs, prefix) ;
							reader.skipSpaces(); 
							String tagEnd = "</" + tag + CLOSE;
							// The end tag must match the full tag name exactly, or the tag is
							// reported with message 5559.
							if( !reader.matches(tagEnd) ) {
								final String msg 
									= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5559,tag); 
								throw new JspParseException(start, msg);	
							}
							reader.advance(tagEnd.length());
						}
					}
					stop = reader.mark();
					
					TagBeginGenerator bgen = null;
					codeGen.currentCustomTag = Checker.increase(codeGen.currentCustomTag);
					bgen = new TagBeginGenerator(codeGen, jspVersion, prefix, shortTagName, attrs,tli, ti, null, null, outStack, contentStack, tagVars, isJspDocument, svChecker, codeGen.isELIgnored);

					// jspAttributes stays null for the "/>" form, where no jsp:attribute elements
					// can follow.
					if( jspAttributes != null ) {
						bgen.addAttributes(jspAttributes);
					}
					
					codeGen.addGenerator(bgen,"ServiceMethodPhase");						
						
					parser.flushCharData();
				
					TagEndGenerator egen = new TagEndGenerator(codeGen, jspVersion, prefix, shortTagName,
							attrs, tli, ti, null, null, outStack, contentStack, tagVars,
							svChecker, parser.isTagFile(), bgen);
					
					codeGen.addGenerator(egen,"ServiceMethodPhase");
					codeGen.currentCustomTag = Checker.decrease(codeGen.currentCustomTag);
					
					if (!isJspDocument) {
						// Standard syntax only: the viewer records the tag from start to the mark
						// after the close.
						xmlViewer.addCustomTag(reader, start, stop);
					}
				}
			}
		}
		catch (JspParseException jpe) {
			// In non-compatible mode a parse error inside the tag is logged and the tag is
			// declined after rewinding, so the text falls to other parsers; in compatible mode the
			// exception propagates.
			WebProperties props = PropertyUtil.getContextProperties();
			if ( !props.J2EE_COMPATIBLE.value ) {
				reader.reset(start);
				if ( logger.isLoggable(JeusMessage_WebContainer5_4._5685_LEVEL) ) {
					logger.log( JeusMessage_WebContainer5_4._5685_LEVEL,
							JeusMessage_WebContainer5_4._5685, tag, jpe );
				}
				return false;
			}
			else {
				throw jpe;
			}
		}

		return true;
	} // accept
 
	/**
	 * Collects jsp:attribute elements until JspattributeParser returns null, keyed by attribute
	 * name, so a repeated name keeps only the last element. A name that also appears as a
	 * start-tag attribute is rejected, comparing the names as written, before
	 * checkJspAttributePrefix strips any prefix.
	 */
	private Hashtable checkJspAttribute(TagInfo ti, JspReader reader, JspXmlViewer xmlViewer,
			JspParser parser, CodeGenerator codeGen, Hashtable attrs, String prefix)
			throws JspEngineException{

		CustomTagJspAttributeInfo rtmap = new CustomTagJspAttributeInfo(ti);
		Hashtable jspAttributes = new Hashtable();

		Attribute jspAttribute = null;
   		while( (jspAttribute = JspattributeParser.parse(xmlViewer, reader, parser,codeGen, this, rtmap) ) != null ) {
   			jspAttributes.put(jspAttribute.attributeName, jspAttribute);
   		}

		Enumeration keys = attrs.keys();
   		while( keys.hasMoreElements() ) {
   			String key = (String)keys.nextElement();
   			if( jspAttributes.containsKey(key) ) {
				final String msg 
					= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5365, key);
				throw new JspParseException(reader.mark(), msg);
				
   			}
   		}
   		checkJspAttributePrefix(jspAttributes, prefix);
   		return jspAttributes;
	}


	/**
	 * Answers JspattributeParser's questions about each attribute name from the tag's declared
	 * attributes; one instance is built per checkJspAttribute call.
	 */
	private class CustomTagJspAttributeInfo implements JspattributeParser.JspAttributeInfo {
		private boolean supportDynamicAttribute;
		private HashMap rtattrs;
		private HashMap fragattrs;
	
		private CustomTagJspAttributeInfo( TagInfo ti ) {
			this.supportDynamicAttribute = ti.hasDynamicAttributes();
			this.rtattrs = new HashMap();
			this.fragattrs = new HashMap();
			TagAttributeInfo[] tagAttributes = ti.getAttributes();
			if( tagAttributes != null && tagAttributes.length > 0 ) {
				for( int i = 0; i < tagAttributes.length; i++ ) {
					if( tagAttributes[i].canBeRequestTime() ) {
						// The Boolean values only mark presence; lookups test for non-null.
						rtattrs.put(tagAttributes[i].getName(), new Boolean(true));
					}
					
					if( tagAttributes[i].isFragment() ) {
						fragattrs.put(tagAttributes[i].getName(), new Boolean(true));
					}
				}
			}	
		}
		
		/**
		 * A tag that accepts dynamic attributes allows request-time values for every name,
		 * declared or not.
		 */
		public boolean isRTExprAttribute( String attrname ) {
			if( rtattrs.get(attrname) != null || this.supportDynamicAttribute ) {
				return true;
			}
			return false;
		}

		/**
		 * Scripting is enabled for every name not declared as a fragment, including undeclared
		 * names.
		 */
		public boolean isEnableScript( String attrname ) {
			if( fragattrs.get(attrname) == null ) {
				return true;
			}
			return false;
		}	
		
		public boolean isJspFragment(String attrname) {
			if( fragattrs.get(attrname) != null ) {
				return true;
			}
			return false;
		}
	}


    /**
     * Rewrites keys such as "c:value" to "value" in place when their prefix matches the tag
     * prefix, ignoring case; any other prefix, or a key ending in the colon such as "c:", is a
     * parse error.
     */
    private void checkJspAttributePrefix(Hashtable attr, String prefix) throws JspParseException {

		Enumeration keys = attr.keys();
		while( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			Object value = attr.get(key);
			int i = key.indexOf(':');


			if( i >= 0 ) {
				String attrPrefix = key.substring(0, i);
				if( !prefix.equalsIgnoreCase(attrPrefix) ) {
					final String msg 
						= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5367, key);
					throw new JspParseException(msg);
				}

				String _shortTagName = null;
				if (i++ < (key.length() - 1))
					_shortTagName = key.substring(i);

				if (_shortTagName == null) {
					final String msg 
						= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5368, prefix);
					throw new JspParseException(msg);
				}

				// The shortened key is put back into the map being enumerated; if it is visited
				// again it has no colon and is left as is.
				attr.remove(key);
				attr.put(_shortTagName, value);
			}
		}
	}

	/**
	 * Looks up the "xmlns:" declaration for the prefix, strips one surrounding quote at each end,
	 * e.g. "\"mytags\"" becomes "mytags", and registers that value with codeGen for the prefix.
	 * Values containing the tag-directory URN yield null instead of a library.
	 */
	private TagLibraryInfoImpl getNSUri(JspReader reader, String prefix, CodeGenerator codeGen,
			Hashtable attrs) throws JspEngineException {
		
		if (attrs == null)
			return null;

		String _nameSpaceValue = (String)attrs.get("xmlns:"+prefix);

		if (_nameSpaceValue == null  )
			return null;

		if( _nameSpaceValue.startsWith("\"") ) {
			_nameSpaceValue = _nameSpaceValue.substring(1);
		}
		if( _nameSpaceValue.endsWith("\"") ) {
			_nameSpaceValue = _nameSpaceValue.substring(0, _nameSpaceValue.length() - 1);
		}
		if( _nameSpaceValue.indexOf(URN_JSPTAGDIR) >= 0 ) {
			return null;
		}
		
		codeGen.handleTagLibraryInfo(prefix, _nameSpaceValue, _nameSpaceValue, null);
		TagLibraryInfoImpl tl = codeGen.getTagLibraryInfo(prefix);	
		
		return tl;
	}
	
	/**
	 * Returns the text after a leading tag-directory URN, e.g. "urn:jsptagdir:/WEB-INF/tags" gives
	 * "/WEB-INF/tags"; a missing declaration, another scheme or an empty remainder gives null.
	 * Unlike getNSUri, quotes are not stripped and the URN must start the value.
	 */
	private String getUrnJsptagdir(JspReader reader, String prefix, Hashtable attrs) throws JspEngineException {
	
		if (attrs == null) {
			return null;
		}

		String _nameSpaceValue = (String)attrs.get("xmlns:"+prefix);
	
		if( _nameSpaceValue != null && _nameSpaceValue.startsWith(URN_JSPTAGDIR) ){
                    final String _tagDir = _nameSpaceValue.substring(URN_JSPTAGDIR.length());
                    
                    if (_tagDir == null || _tagDir.equalsIgnoreCase("")) {
                        return null;                       
                    }
                    return _tagDir;
		}
		return null;
	}

	/**
	 * Emits the opening half of a tag's code: handler creation, parent and attribute setters,
	 * doStartTag and the start of the body loop. Built during parsing, it needs init to run before
	 * generate, because the tag cache, the interface flags and the variable infos are only set
	 * there.
	 */
	public class TagBeginGenerator extends TagGenerator {
		Checker braceChecker, customTagChecker;
		String jspVersion;
		String prefix;
		String shortTagName;
		private Hashtable attrs;
    	/**
    	 * Lower-cased copy of the start-tag attributes taken at construction, so attributes merged
    	 * later through addAttributes are not in it; validate uses it to accept a required
    	 * attribute written in a different case.
    	 */
    	private Hashtable attrsIgnoreCase; 
		TagLibraryInfoImpl tli;
		TagInfo ti;
    	TagAttributeInfo[] attributes;
        /**
         * thVarName and evalVarName are derived from the same base name, "_jspx_th_" and
         * "_jspx_eval_" plus getTagVarName's result; the end generator reads them through the
         * getters below.
         */
        private String baseVarName,thVarName,evalVarName;
        TagCache tc;
        TagData tagData;
        boolean isJspDocument;
		private String elIgnore;
		private boolean implementsSimpleTag;
		private boolean implementsBodyTag;
		private boolean implementsIterationTag;
		private boolean implementsTryCatchFinally;
		private VariableInfo[] vi;
		private TagVariableInfo[] tvi;
		private CodeGenerator codeGen;

		/**
		 * Merges jsp:attribute values into the same map as the start-tag strings; an entry for an
		 * existing key replaces it.
		 */
		public void addAttributes( Hashtable _attrs ) {
			attrs.putAll(_attrs);
		}
		
		public TagBeginGenerator(CodeGenerator codeGen, 
								String jspVersion, 
								String prefix, 
								String shortTagName, 
								Hashtable attrs, 
								TagLibraryInfoImpl tli, 
								TagInfo ti, 
								Mark start, 
								Mark stop, 
								Stack outStack, 
								Stack contentStack, 
								Hashtable vars, 
								boolean isJspDocument, 
								ScriptingVariableChecker svChecker,
								String elIgnore) {

			super(outStack, contentStack, vars, svChecker);
			this.codeGen = codeGen;
			// Both checkers are read from codeGen at construction, i.e. after accept has raised
			// currentCustomTag for this tag.
			braceChecker = codeGen.currentBrace;
			customTagChecker = codeGen.currentCustomTag;
			this.jspVersion = jspVersion;
			this.start = start;
			this.stop = stop;
			this.prefix = prefix;
			this.shortTagName = shortTagName;
			this.attrs = attrs;
			this.tli = tli;
			this.ti = ti;
			// The declared-attribute array is indexed by validate, makeTagData,
			// hasRuntimeExpressionAttribute and generateSetters without a null check.
			this.attributes = ti.getAttributes();
			this.baseVarName = getTagVarName(prefix, shortTagName);
			this.thVarName = "_jspx_th_"+baseVarName;
			this.evalVarName = "_jspx_eval_"+baseVarName;
			this.isJspDocument = isJspDocument;
			this.elIgnore = elIgnore;

			attrsIgnoreCase = new Hashtable();
			Enumeration keys = attrs.keys();
			while ( keys.hasMoreElements() ) {
				String key = (String)keys.nextElement();
				attrsIgnoreCase.put(key.toLowerCase(), attrs.get(key));
			}
		}

		/**
		 * Requires tc and tagData to be set, which init does by calling validate and loading the
		 * cache first; each interface flag is an isAssignableFrom test against the handler class.
		 */
		private void checkTagClass() {
			Class tagHandlerClass = tli.getTagCache(shortTagName).getTagHandlerClass();
			this.implementsSimpleTag = (simpleTagClass == null ?
									simpleTagClass = classForName("javax.servlet.jsp.tagext.SimpleTag") :
									simpleTagClass).isAssignableFrom(tagHandlerClass);
			this.implementsBodyTag = (bodyTagClass ==  null ?
									bodyTagClass = classForName("javax.servlet.jsp.tagext.BodyTag"):
									bodyTagClass).isAssignableFrom(tc.getTagHandlerClass());
			this.implementsIterationTag = (iterationTagClass == null ? 
									iterationTagClass = classForName("javax.servlet.jsp.tagext.IterationTag") :
									iterationTagClass).isAssignableFrom(tc.getTagHandlerClass());
			this.implementsTryCatchFinally = (tryCatchFinallyClass == null ?
									tryCatchFinallyClass = classForName("javax.servlet.jsp.tagext.TryCatchFinally") : 
									tryCatchFinallyClass).isAssignableFrom(tc.getTagHandlerClass());
			vi = ti.getVariableInfo(this.tagData);
			tvi = ti.getTagVariableInfos();
		}

		public String getTagHandlerVariableName() {
			return thVarName;
		}

		public String getTagEvalVariableName() {
			return evalVarName;
		}

		protected TagData getTagData() {
			return tagData;
		}

		public boolean isImplementSimpleTag() {
			return implementsSimpleTag;
		}
		
		/**
		 * Decides whether the tag's code can move into its own _fn method: scripting variables,
		 * request-time expression attributes, or any expression or scriptlet child block it, and
		 * nested begin generators are checked recursively. Other child kinds do not block the
		 * split.
		 */
		boolean isTagMethodSplittable() {

			if ((vi != null && vi.length > 0)
					|| (tvi != null && tvi.length > 0)
					|| (hasRuntimeExpressionAttribute())) {
				return false;
			}
			
			Enumeration childElements = children.elements();
			while (childElements.hasMoreElements()) {
				Generator gen = (Generator)childElements.nextElement();
								
				if (gen instanceof TagBeginGenerator) {
					TagBeginGenerator childTagGenerator = (TagBeginGenerator)gen;
					
					if (!childTagGenerator.isTagMethodSplittable()) {
						return false;
					}
				}
				else if (gen instanceof ExpressionParser.ExpressionGenerator) {
					return false;
				}
				else if (gen instanceof ScriptletParser.ScriptletGenerator) {
					return false;
				}
			}
			
			return true;
		}
		
		/**
		 * Counts only attributes declared as request-time that hold a String which
		 * JspUtil.isExpression accepts; jsp:attribute values are not Strings and are ignored here.
		 */
		private boolean hasRuntimeExpressionAttribute() {
		
			for (int i = 0;i < attributes.length;i++) {
			
				String attrValue = null;
				Object attrValueObj = attrs.get(attributes[i].getName());
				if (attrValueObj instanceof String) {
					attrValue = (String)attrValueObj;
				}
				if (attributes[i].canBeRequestTime()
						&& attrValue != null
						&& JspUtil.isExpression(attrValue,isJspDocument)){
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Validation comes first because it builds tagData, which checkTagClass needs for the
		 * variable infos.
		 */
		public void init(JspEngine engine) throws JspEngineException {
			this.validate();
			this.tc = tli.getTagCache(shortTagName);
			// The handler class is loaded through the context class loader only once per tag name
			// and stored in the library's cache, so later tags of that name reuse it.
			if( tc == null ) {
				tc = new TagCache(shortTagName);
				Class clz = null;
				try {
					clz = Thread.currentThread().getContextClassLoader().loadClass(ti.getTagClassName());
				} catch ( Exception ex ) {
					final String msg 
						= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5562,
							new String[]{ shortTagName, ti.getTagClassName() });
					// Any failure to load the handler class is reported with message 5562, keeping
					// the original exception as the cause.
					throw new JspEngineException(msg, ex);
				}
				tc.setTagHandlerClass(clz);
				tli.putTagCache(shortTagName, tc);
			}
			this.checkTagClass();
		}

		/**
		 * Attribute checks apply only to tags without dynamic attributes: a required attribute
		 * must be present under its exact or lower-cased name, and in J2EE_COMPATIBLE mode any
		 * undeclared non-xmlns attribute is rejected. The tag's own validation then runs on the
		 * built TagData, and only the first message is reported.
		 */
		private void validate() throws JspEngineException {
			
			if( !ti.hasDynamicAttributes() ) {
				// effective attrs
				for (int i = 0; i < attributes.length; i++) {
					if (attributes[i].isRequired()) {
						if (attrs.get(attributes[i].getName()) == null) {
							if ((attrsIgnoreCase.get(attributes[i].getName().toLowerCase())) == null) {
									final String msg
											= ErrorMsgManager.getLocalizedString
													(JeusMessage_WebContainer5_4._5563,
															new String[] {shortTagName, attributes[i].getName() });
								throw new JspEngineException(msg);
							}
						}
					}
				}
	
				// invalid attrs
				Enumeration e = attrs.keys();
				while (e.hasMoreElements()) {
					String attr = (String) e.nextElement();
					boolean found = false;
					for (int i = 0; i < attributes.length; i++) {
						if( attr.equals(attributes[i].getName())) {
							found = true;
						}
					}
					// Namespace declarations are skipped whether or not they matched a declared
					// name.
					if( attr.startsWith("xmlns") ) {
						continue;
					}

					WebProperties props = PropertyUtil.getContextProperties();
					if( !found && props.J2EE_COMPATIBLE.value ) {
						final String msg
								= ErrorMsgManager.getLocalizedString
										(JeusMessage_WebContainer5_4._5564,
												new String[] {shortTagName, attr });
						throw new JspEngineException(msg);
					}
				}
			}

			this.tagData = makeTagData();

			// Call the TagLibraryValidator
			ValidationMessage[] msg = ti.validate(tagData);
		
			if (msg != null && msg.length > 0) {
				final String msgCont = ErrorMsgManager.getLocalizedString
								(JeusMessage_WebContainer5_4._5565,
								new Object[] {shortTagName, msg[0].getMessage() });
				throw new JspEngineException(msgCont);
			}
		}

		/**
		 * Builds the TagData from a clone, so attrs is left unchanged. Declared attributes keep
		 * String values, StringAttribute values become their text and anything else becomes
		 * REQUEST_TIME_VALUE; every undeclared name also becomes REQUEST_TIME_VALUE. Example:
		 * declared value and var, with attrs {value:"x", var: a jsp:attribute, foo:"y"}, gives
		 * {value:"x", var:REQUEST_TIME_VALUE, foo:REQUEST_TIME_VALUE}.
		 */
		private TagData makeTagData() {
			Hashtable attrs0 = (Hashtable) attrs.clone();

			Hashtable nattrs = new Hashtable();
			for (int i = 0; i < attributes.length; i++) {
				Object value = attrs0.get(attributes[i].getName());
				if (value != null) {
					attrs0.remove(attributes[i].getName());
					if (value instanceof String) {
						nattrs.put(attributes[i].getName(), value);
					} else if (value instanceof StringAttribute) {
						nattrs.put(attributes[i].getName(), ((StringAttribute)value).getAttributeValue());
					} else {
						nattrs.put(attributes[i].getName(), TagData.REQUEST_TIME_VALUE);
					}
				}
			}

			Enumeration names = attrs0.keys();
			while (names.hasMoreElements()) {
				String name =(String)names.nextElement();
				nattrs.put(name, TagData.REQUEST_TIME_VALUE);
			}

			return new TagData(nattrs);
		}

		/**
		 * Writes the context and parent setters, then one setter call per declared attribute, then
		 * handles the leftover undeclared attributes. A simple tag under a classic parent casts
		 * the parent to Tag, and a classic tag under a simple parent wraps it in TagAdapter.
		 */
		private final void generateSetters(ServletWriter writer, 
				String parentVarName, 
				boolean parentImplementsSimpleTag)
				throws JspEngineException {

			if (implementsSimpleTag) {
				String pageContextVariable = "pageContext" ;
				
				writer.println(thVarName+".setJspContext("+pageContextVariable+");");
				if (parentVarName != null) {
					if (parentImplementsSimpleTag)
						writer.println(thVarName+".setParent("+parentVarName+");");
					else
						writer.println(thVarName+".setParent((javax.servlet.jsp.tagext.Tag)"+parentVarName+");");
				}

			} else {
				String pageContextVariable = "pageContext" ;
				
				writer.println(thVarName+".setPageContext("+pageContextVariable+");");
				if (parent != null) {
					if (parentImplementsSimpleTag)
						writer.println(thVarName+".setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag)"
						+parentVarName+"));");
					else
						writer.println(thVarName+".setParent((javax.servlet.jsp.tagext.Tag)"+parentVarName+");");
				}
			}

			// Declared attributes are removed from this clone as they are handled, so whatever
			// remains afterwards is undeclared.
			Hashtable attrs2 = (Hashtable) attrs.clone();
			if( attributes.length != 0 ) {
				boolean expressionFlag = false;
				boolean jspattrsFlag = false;
				for (int i = 0; i < attributes.length; i++) {
					expressionFlag = false;
					Object attrValue = null;
					attrValue = attrs2.remove(attributes[i].getName());

					// Values that are neither Attribute nor String are skipped without output.
					if( attrValue != null ) {
						if( attrValue instanceof Attribute ) {
							jspattrsFlag = true;
						}
						else if( !(attrValue instanceof String ) ) {
							continue;
						}
	
						// The attribute's code is generated first, so its value sits in
						// variableName; fragments are passed as they are, and other values are
						// coerced and cast to the setter's parameter type.
						if( attrValue instanceof JspAttribute ) {
							String attrName = attributes[i].getName();
							Method m = tc.getSetterMethod(attrName);	
							if( m != null ) {
								Class[] c = m.getParameterTypes();
								JspAttribute jspAttribute = (JspAttribute)attrValue;
								jspAttribute.generate(writer, codeGen, isJspDocument, prefix, 
										c[0], tc.getPropertyEditorClass(jspAttribute.attributeName),
							 			CodeGenerator.getPageContextName(parent), this.thVarName );
								if( jspAttribute.jspFragment ) {
									writer.println(this.thVarName+"."+m.getName()+"(" +jspAttribute.variableName+ ");");
								}
								else {
									// The cast uses the simple type name, e.g. a java.lang.Integer
									// parameter gives
									// "(Integer)jeus.servlet.jsp.JspRuntimeLibrary.coerce(v,
									// java.lang.Integer.class)", and an int parameter gives
									// "(int)...coerce(v, int.class)".
									String valueStr =
									 "("
									 +c[0].getName().substring(c[0].getName().lastIndexOf('.')+1)+")"
									 +"jeus.servlet.jsp.JspRuntimeLibrary.coerce("
									 +jspAttribute.variableName+", "+ c[0].getName()+".class)";
									writer.println(this.thVarName+"."+m.getName()+"( "+valueStr+");");
								}
							}
						}
						else if( attrValue instanceof StringAttribute ) {
							String attrName = attributes[i].getName();
							StringAttribute stringAttribute = (StringAttribute)attrValue;
							Method m = tc.getSetterMethod(attrName);	
							if( m != null ) {
								Class[] c = m.getParameterTypes();
								writer.println(this.thVarName+"."+m.getName()+"("+
										stringAttribute.generate(writer, codeGen, isJspDocument, prefix, 
										c[0] ,tc.getPropertyEditorClass(stringAttribute.attributeName),
							 			CodeGenerator.getPageContextName(parent),this.thVarName )+");");
							}
						}
						else {
							String attrName = attributes[i].getName();
							String attrValueString = (String)attrValue;
							Method m = tc.getSetterMethod(attrName);	
							if( m != null ) {
								Class[] c = m.getParameterTypes();
								// A plain string is wrapped with the declared fragment and
								// request-time flags, so the generated argument follows the
								// attribute's declaration.
								StringAttribute stringAttribute = new StringAttribute(attrName, attrValueString,
										codeGen.getJspAttributeVariable(), false,
										attributes[i].isFragment(), 
										attributes[i].canBeRequestTime());
								writer.println(this.thVarName+"."+m.getName()+"("+
										stringAttribute.generate(writer, codeGen, isJspDocument, prefix, 
												c[0], tc.getPropertyEditorClass(stringAttribute.attributeName),
									 			CodeGenerator.getPageContextName(parent), this.thVarName  )+");");
							}
						}
					}
				}
			}
			// Returns early when every attribute was declared.
			if( attrs2.size() == 0 ) {
				return;
			}
			boolean supportDynamicAttribute = ti.hasDynamicAttributes();
			Enumeration names = attrs2.keys();
			while( names.hasMoreElements() ) {
				String attrName = (String) names.nextElement();
				Object value = attrs2.get(attrName);
				if( value instanceof JspAttribute ) {
					JspAttribute jspAttribute = (JspAttribute)value;
					jspAttribute.generate(writer, codeGen, isJspDocument, prefix, null, 
							tc.getPropertyEditorClass(jspAttribute.attributeName),
				 			CodeGenerator.getPageContextName(parent), this.thVarName );

					// Dynamic-attribute tags receive undeclared names through setDynamicAttribute
					// with a null namespace; otherwise a setter of the same name is looked up, and
					// nothing is emitted when none exists.
					if( supportDynamicAttribute ) {
						writer.println(this.thVarName+".setDynamicAttribute(null, \""+attrName+"\", "+ jspAttribute.variableName +");");
					}
					else {
						Method m = tc.getSetterMethod(attrName);	
						if( m != null ) {
							Class[] c = m.getParameterTypes();
							if( jspAttribute.jspFragment ) {
								writer.println(this.thVarName+"."+m.getName()+"(" +jspAttribute.variableName+ ");");
							}
							else {
								String valueStr =
								 "("
								 +c[0].getName().substring(c[0].getName().lastIndexOf('.')+1)+")"
								 +"jeus.servlet.jsp.JspRuntimeLibrary.coerce("
								 +jspAttribute.variableName+", "+ c[0].getName()+".class)";
								writer.println(this.thVarName+"."+m.getName()+"( "+valueStr+");");
							}
						}
					}
				}
				else if( value instanceof StringAttribute ) {
					StringAttribute stringAttribute = (StringAttribute)value;
					if( supportDynamicAttribute ) {
						writer.println(this.thVarName+".setDynamicAttribute(null, \""+attrName+"\", "+
								stringAttribute.generate(writer, codeGen, isJspDocument, prefix, 
								(stringClass == null ? stringClass = classForName("java.lang.String") : stringClass) , 
								tc.getPropertyEditorClass(stringAttribute.attributeName),
				 				CodeGenerator.getPageContextName(parent), this.thVarName )+");");
					}
					else {
						Method m = tc.getSetterMethod(attrName);	
						if( m != null ) {
							Class[] c = m.getParameterTypes();
							writer.println(this.thVarName+"."+m.getName()+"("+
									stringAttribute.generate(writer, codeGen, isJspDocument, prefix,
									c[0] ,tc.getPropertyEditorClass(stringAttribute.attributeName),
									CodeGenerator.getPageContextName(parent), this.thVarName )+");");
						}
					}
				}
				else {
					String attrValue = (String)value;
					if( supportDynamicAttribute ) {
						// An undeclared plain string is wrapped as a non-fragment,
						// request-time-capable StringAttribute.
						StringAttribute stringAttribute = new StringAttribute(attrName, attrValue,
								codeGen.getJspAttributeVariable(), false,
								false, true);
						writer.println(this.thVarName+".setDynamicAttribute(null, \""+attrName+"\", "+
								stringAttribute.generate(writer, codeGen, isJspDocument, prefix,
								(stringClass == null ? stringClass = classForName("java.lang.String") : stringClass) , 
								tc.getPropertyEditorClass(stringAttribute.attributeName),
				 				CodeGenerator.getPageContextName(parent), this.thVarName )+");");
					}
					else {
						if( attrValue != null ) {
							Method m = tc.getSetterMethod(attrName);
							if( m != null ) {
								Class[] c = m.getParameterTypes();
								StringAttribute stringAttribute = new StringAttribute(attrName, attrValue,
										codeGen.getJspAttributeVariable(), false,
										false, true);
								writer.println(this.thVarName+"."+m.getName()+"("+
										stringAttribute.generate(writer, codeGen, isJspDocument, prefix,
										c[0] ,tc.getPropertyEditorClass(stringAttribute.attributeName),
										CodeGenerator.getPageContextName(parent), this.thVarName )+");");
							}
						}
					}
				}
			}
        }

        /**
         * For classic tags this opens a try, a second try for TryCatchFinally, the doStartTag
         * call, an if on SKIP_BODY and for BodyTag a try with pushBody and doInitBody, then a do
         * loop. Children's code is written inside, and TagEndGenerator closes these blocks in
         * reverse. Simple tags instead get their body as a fragment class and a doTag call.
         */
        private void generateServiceMethodPhase(ServletWriter writer, 
				String phase) throws JspEngineException {
        	
			this.generateTagCreation(writer, false);
						
			if( !this.implementsSimpleTag ) {
				writer.println("try {");
				writer.pushIndent();

				if (this.implementsTryCatchFinally) {
					writer.println("try {");
					writer.pushIndent();
				}
		
				writer.println("int "+evalVarName+" = "+thVarName+".doStartTag();");
				
				declareVariables(writer, this.vi, this.tvi, false, true, 1 , braceChecker, customTagChecker );
	
				if (hasChildren()) {
					String tagOutput = getOutName();
					writer.println("if ("+evalVarName+" != Tag.SKIP_BODY) {");
					writer.pushIndent();
					if (implementsBodyTag)  {
						writer.println("try {");
						writer.pushIndent();
					writer.println("if ("+evalVarName+" != Tag.EVAL_BODY_INCLUDE) {");
						writer.pushIndent();
						// When the current output variable is "out", the body is pushed through
						// pageContext; otherwise the named output variable is assigned from
						// jspContext cast to PageContext.
						if (tagOutput.equals("out")) {
							writer.println("out = pageContext.pushBody();");
							writer.println(thVarName+".setBodyContent((BodyContent) out);");
						} else {
							writer.println(tagOutput+" = ((javax.servlet.jsp.PageContext)jspContext).pushBody();");
							writer.println(thVarName+".setBodyContent((BodyContent) "+tagOutput+");");
						}
						
						writer.println(thVarName+".doInitBody();");
						
						writer.popIndent();
						writer.println("}");
					}

					writer.println("do {");
					writer.pushIndent();
				}				
				
				declareVariables(writer, this.vi, this.tvi, true, true, 0 , braceChecker, customTagChecker );

				declareVariables(writer, this.vi, this.tvi, false, true, 1 , braceChecker, customTagChecker );

				if (hasChildren()) {
					for (int i = 0; i < children.size(); i++) {
						Generator gen = (Generator) children.get(i);
						gen.generateCode(writer, phase);
					}
				}


			}
			else {
				if (children.size() > 0) {
					// The fragment class is named after the handler variable, e.g.
					// "_jspx_th_x_body_frag", and is registered to be generated in the split
					// phase.
					String fragClassName = thVarName+"_body_frag";
					FragmentClassGenerator fgen = new FragmentClassGenerator(fragClassName, this);
					codeGen.addGenerator(fgen,"SplittedServiceMethodPhase");

					String contentName = CodeGenerator.getPageContextName(parent);
					writer.println(thVarName+".setJspBody(new "+fragClassName+"("+ contentName+", "+thVarName+"));");
				}
				writer.println(thVarName+".doTag();");
			}
		}


        /**
         * Inside a split _fn method the parent arrives as the "_jspx_parentTag" parameter, so that
         * name is used instead of the parent's handler variable.
         */
        private void generateTagCreation( ServletWriter writer, boolean splitted ) throws JspEngineException {
			String parentVariableName = null;
			boolean parentImplementsSimpleTag = false;
			
			TagBeginGenerator parentTagGenerator = getParentTag();
			if (parentTagGenerator != null) {
				parentImplementsSimpleTag = parentTagGenerator.isImplementSimpleTag();
				
				if (splitted) {
					parentVariableName = "_jspx_parentTag";
				}
				else {
					parentVariableName = parentTagGenerator.getTagHandlerVariableName();
				}
			}
			
			writer.println("// ----  "+prefix+":"+shortTagName + " ---- //");
                        // The handler is created with its class's no-argument constructor, under
                        // the declared class name.
                        writer.println(this.ti.getTagClassName()+" "+this.thVarName+" = new " + this.ti.getTagClassName()+"();"); 
			
			generateSetters(writer, parentVariableName, parentImplementsSimpleTag);

			// A tag with both variable infos and tag variable infos is rejected with message 5567
			// before any variables are declared.
			if ( this.tvi != null && this.tvi.length > 0 && this.vi != null && this.vi.length > 0 ) {
				final String msg 
					= ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5567, new String[] {prefix, shortTagName });
				throw new JspEngineException(msg);
			}
			declareVariables(writer, this.vi, this.tvi, true, false, 1 , this.braceChecker, this.customTagChecker );
        }

        /**
         * Emits the call to this tag's _fn method, and a return when it reports SKIP_PAGE. In
         * _jspService the return is plain; in a fragment the page context and parent come from
         * getPageContext and getParentTag; inside another _fn method the return is "return true".
         * The service-method case is chosen when the parent checker is marked as in the service
         * method or is the root.
         */
        private void generateMethodInvoke(ServletWriter writer) {
	
			boolean inJspServiceMethod
					= customTagChecker.parent != null
							&& (customTagChecker.parent.inJspServiceMethod || customTagChecker.parent.parent == null);

			String contentName = CodeGenerator.getPageContextName(parent);

			boolean inFragmentInvoke =  parent != null && parent instanceof FragmentClassGenerator;

			writer.println("// ----  "+prefix+":"+shortTagName + " ---- invoke //");

			declareVariables(writer, this.vi, this.tvi, true, false, 1 , this.braceChecker, this.customTagChecker );
			
			TagBeginGenerator parentTagGenerator = getParentTag();
			String parentName = (parentTagGenerator == null) ? "null" : parentTagGenerator.getTagHandlerVariableName();

			if (inJspServiceMethod) {
				writer.println("if ("+ thVarName +"_fn("+ contentName +", "+parentName+")) return;");

			} else if (inFragmentInvoke) {
				writer.println("if ("+ thVarName +"_fn(getPageContext(), getParentTag())) return;");

			} else {
				writer.println("if ("+ thVarName +"_fn("+ contentName +", "+parentName+")) return true;");
			}
        }

        /**
         * Opens a "private boolean <handler>_fn" method with the same blocks as the inline form
         * but leaves it unclosed; TagEndGenerator.generateTagMethod writes the closing blocks,
         * "return false;" and the final brace. Children are generated with "ServiceMethodPhase" so
         * they write into this method.
         */
        private void generateTagMethod(ServletWriter writer, String phase) throws JspEngineException {

			// Marking this checker as outside the service method makes nested tags whose checker
			// has it as parent emit "return true" instead of a plain return.
			this.customTagChecker.inJspServiceMethod = false;
        	
			writer.println("private boolean "+thVarName+"_fn(javax.servlet.jsp.PageContext pageContext, javax.servlet.jsp.tagext.JspTag "+"_jspx_parentTag"+") throws Throwable {");
			writer.pushIndent();
			codeGen.generateSplittedTagFunctionHeader();
            this.generateTagCreation(writer, true);

			writer.println("try {");
			writer.pushIndent();

			if (this.implementsTryCatchFinally) {
				writer.println("try {");
				writer.pushIndent();
			}
		
			writer.println("int "+evalVarName+" = "+thVarName+".doStartTag();");
			declareVariables(writer, this.vi, this.tvi, false, true, 1 , this.braceChecker, this.customTagChecker );
				
			if (children.size() > 0) {
				String tagOutput = getOutName();
				writer.println("if ("+evalVarName+" != Tag.SKIP_BODY) {");
				writer.pushIndent();

				if (implementsBodyTag) {
					writer.println("try {");
					writer.pushIndent();
					writer.println("if ("+evalVarName+" != Tag.EVAL_BODY_INCLUDE) {");
					writer.pushIndent();
					if (tagOutput.equals("out")) {
						writer.println("out = pageContext.pushBody();");
						writer.println(thVarName+".setBodyContent((BodyContent) out);");
					}
					else {
						writer.println(tagOutput+" = ((javax.servlet.jsp.PageContext)jspContext).pushBody();");
						writer.println(thVarName+".setBodyContent((BodyContent) "+tagOutput+");");
					}
					writer.println(thVarName+".doInitBody();");
					writer.popIndent();
					writer.println("}");
				}

				writer.println("do {");
				writer.pushIndent();
			}

			declareVariables(writer, this.vi, this.tvi, true, true, 0 , this.braceChecker, this.customTagChecker);
			declareVariables(writer, this.vi, this.tvi, false, true, 1 , this.braceChecker, this.customTagChecker );
				
			if (children.size() > 0) {
				for (int i = 0; i < this.children.size(); i++) {
					Generator gen = (Generator) children.get(i);
					gen.generateCode(writer, phase);					
				}
			}
		}

		/**
		 * Emits a complete _fn method for a simple tag: handler creation, an optional body
		 * fragment, doTag and "return false", so the end generator adds nothing in the split
		 * phase.
		 */
		private void generateFragmentMethod(ServletWriter writer) throws JspEngineException {
			
			this.customTagChecker.inJspServiceMethod = false;
			
			writer.println("private boolean " + thVarName+"_fn(javax.servlet.jsp.PageContext"+ " pageContext, "+
							"javax.servlet.jsp.tagext.JspTag _jspx_parentTag) throws Throwable {");
			writer.pushIndent();
			
			if (this.codeGen instanceof JspCodeGenerator)
				((JspCodeGenerator)this.codeGen).generateSplittedTagFunctionHeader();

			this.generateTagCreation(writer, true);

			if (children.size() > 0) {
				String fragClassName = thVarName+"_body_frag";
				FragmentClassGenerator fgen = new FragmentClassGenerator(fragClassName, this);
				codeGen.addGenerator(fgen,"SplittedServiceMethodPhase");

				String contentName = CodeGenerator.getPageContextName(parent);
				writer.println(thVarName+".setJspBody(new "+fragClassName+"("+ contentName+", "+thVarName+"));");
			}
			
			writer.println(thVarName+".doTag();");
			writer.println("return false;");
			
			writer.popIndent();
			writer.println("}");
			writer.println();
		}

		/**
		 * A splittable tag writes only its invocation in the service phase and re-registers itself
		 * to write the method in the split phase; a non-splittable tag writes inline code in the
		 * service phase. Other phases produce nothing, and every call returns true.
		 */
		public boolean generate(ServletWriter writer, String phase) throws JspEngineException{

			if (isTagMethodSplittable()) {
				if (phase.equals("ServiceMethodPhase")) {
					generateMethodInvoke(writer);
					codeGen.addGenerator(this, "SplittedServiceMethodPhase", false);
				}
				else if (phase.equals("SplittedServiceMethodPhase")) {
					if (implementsSimpleTag)
						generateFragmentMethod(writer);
					else
						generateTagMethod(writer, "ServiceMethodPhase");
				}
			}
			else	if (phase.equals("ServiceMethodPhase")) {
				generateServiceMethodPhase(writer, phase);
			}

			return true;
		}
	}

	/**
	 * A missing class becomes a NoClassDefFoundError carrying the ClassNotFoundException as cause;
	 * the outer catch passes it, and any other throwable, to rethrow unchanged, so no checked
	 * exception has to be declared.
	 */
	static Class classForName(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The cast to T is erased, so the throwable is thrown as it is; the RuntimeException return
	 * type only lets callers write "throw rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Emits the closing half of a tag's code, reading the handler and eval variable names from its
	 * begin generator. The constructor computes the interface flags at once, so the library must
	 * already hold a TagCache for the tag when it is built.
	 */
	public class TagEndGenerator extends TagGenerator {
		Checker braceChecker, customTagChecker;
		// fields
		String jspVersion;
		String prefix;
		String shortTagName;
		TagLibraryInfoImpl tli;
		TagInfo ti;
		Hashtable attrs;
		private boolean tagFile;
		private boolean implementsSimpleTag;
		private boolean implementsBodyTag;
		private boolean implementsIterationTag;
		private boolean implementsTryCatchFinally;
		private VariableInfo[] vi;
		private TagVariableInfo[] tvi;
		private TagBeginGenerator beginGenerator; 
		private CodeGenerator codeGen;
		
		public TagEndGenerator(CodeGenerator codeGen, 
								String jspVersion, 
								String prefix, 
								String shortTagName, 
								Hashtable attrs,
								TagLibraryInfoImpl tli,
								TagInfo ti,
								Mark start,
								Mark stop,
								Stack outStack,
								Stack contentStack,
								Hashtable vars,
								ScriptingVariableChecker svChecker,
								boolean tagFile, 
								TagBeginGenerator beginGenerator) {
			super(outStack, contentStack, vars, svChecker);
			this.codeGen = codeGen;
			braceChecker = codeGen.currentBrace;
			customTagChecker = codeGen.currentCustomTag;
			this.jspVersion = jspVersion;
			this.start = start;
			this.stop = stop;
			this.prefix = prefix;
			this.shortTagName = shortTagName;
			this.tli = tli;
			this.ti = ti;
			this.attrs = attrs;
			this.tagFile = tagFile;
			this.beginGenerator = beginGenerator;

			this.checkTagClass();
		}

		protected TagData getTagData() {
			return beginGenerator.tagData;
		}

		private void checkTagClass() {
			// The variable infos are computed from a TagData over the raw attribute map, not from
			// the begin generator's tagData.
			this.vi = ti.getVariableInfo(new TagData(attrs));
			this.tvi = ti.getTagVariableInfos();
			Class tagHandlerClass = tli.getTagCache(shortTagName).getTagHandlerClass();
			this.implementsBodyTag = (bodyTagClass ==  null ?
					bodyTagClass = classForName("javax.servlet.jsp.tagext.BodyTag"):
					bodyTagClass).isAssignableFrom(tagHandlerClass);
			this.implementsIterationTag = (iterationTagClass == null ? 
					iterationTagClass = classForName("javax.servlet.jsp.tagext.IterationTag"):
					iterationTagClass).isAssignableFrom(tagHandlerClass);
			this.implementsTryCatchFinally = (tryCatchFinallyClass == null ? 
					tryCatchFinallyClass = classForName("javax.servlet.jsp.tagext.TryCatchFinally"):
					tryCatchFinallyClass).isAssignableFrom(tagHandlerClass);
			this.implementsSimpleTag = (simpleTagClass == null ?
					simpleTagClass = classForName("javax.servlet.jsp.tagext.SimpleTag"):
					simpleTagClass).isAssignableFrom(tagHandlerClass);
		}
		
		/**
		 * Deferring to the begin generator keeps both halves on the same inline or split path.
		 */
		boolean isTagMethodSplittable() {
			return beginGenerator.isTagMethodSplittable();
		}
		
		/**
		 * When split, the service phase only writes variable declarations after the invocation,
		 * and the split phase closes the method opened by the begin generator for classic tags;
		 * simple-tag methods are already complete.
		 */
		public boolean generate(ServletWriter writer, String phase) throws JspEngineException{

			if (isTagMethodSplittable()) {
				if (phase.equals("ServiceMethodPhase")) {
					generateMethodInvoke(writer);
					codeGen.addGenerator(this, "SplittedServiceMethodPhase");
				} else if (phase.equals("SplittedServiceMethodPhase") && ! implementsSimpleTag) {
					generateTagMethod(writer);
				}
			} else if (phase.equals("ServiceMethodPhase")) {
				generateServiceMethodPhase(writer);
			}

			return true;
		}
			
		/**
		 * Closes, in reverse order, the blocks opened by the begin generator: the do loop repeats
		 * while doAfterBody returns EVAL_BODY_AGAIN for BodyTag or IterationTag and runs once
		 * otherwise, then popBody, the if, the doEndTag check, doCatch and doFinally, and finally
		 * release. Simple tags only get variable declarations.
		 */
		private void generateServiceMethodPhase(ServletWriter writer) {
			//
			// Close the if and while statements
			//
			
			String thVarName = beginGenerator.getTagHandlerVariableName();
			String evalVarName = beginGenerator.getTagEvalVariableName();
			
			if( !this.implementsSimpleTag ) {	
				if (beginGenerator.hasChildren()) {
					writer.popIndent();
					if (implementsBodyTag || implementsIterationTag)
						writer.println("} while (" + thVarName+".doAfterBody() == BodyTag.EVAL_BODY_AGAIN);");
					else
						writer.println("} while (false);");

					// Declarations here fall after the body loop but still inside the SKIP_BODY
					// if.
					declareVariables(writer, this.vi, this.tvi, false, true, 1, 
							this.braceChecker, this.customTagChecker );

					if (implementsBodyTag) {

						writer.popIndent();
						writer.println("} finally {");
						writer.pushIndent();
						// popBody only runs when pushBody did, i.e. when doStartTag did not return
						// EVAL_BODY_INCLUDE.
						writer.println("if (" + evalVarName	+ " != Tag.EVAL_BODY_INCLUDE)");
						writer.pushIndent();
						String tagOutput = getOutName();
						if (tagOutput.equals("out")) {
							writer.println("out = pageContext.popBody();");
						} else {
							writer.println(tagOutput+" = jspContext.popBody();");
						}
						writer.popIndent();
						writer.popIndent();
						writer.println("}");
					}
					writer.popIndent();
					writer.println("}");
				}

				// Close the if that is asociated with the startTag eval
				writer.println("if ("+thVarName+".doEndTag() == Tag.SKIP_PAGE)");
				writer.pushIndent();
				if (tagFile)
					writer.println("throw new SkipPageException();");
				else
					writer.println("return;");
				writer.popIndent();
				// The first popIndent undoes the indent for the SKIP_PAGE statement, the second
				// closes the level of the try block opened by the begin generator.
				writer.popIndent();
			
				if (this.implementsTryCatchFinally) {
					writer.println("} catch (Throwable t) {");
					writer.pushIndent();
					writer.println(thVarName+".doCatch(t);");
					writer.popIndent();
					writer.println("} finally {");
					writer.pushIndent();
					writer.println(thVarName+".doFinally();");
					writer.popIndent();
					writer.println("}");
					writer.popIndent();
				}
				
				writer.println("} finally {");
				writer.pushIndent();
				
				writer.println(thVarName+".release();");
	
				writer.popIndent();
				writer.println("}");
			}
			declareVariables(writer, this.vi, this.tvi, false, true, 1 , this.braceChecker, this.customTagChecker );
			declareVariables(writer, this.vi, this.tvi, true, true, 2 , this.braceChecker, this.customTagChecker );
		}

		
		/**
		 * Only the variable declarations that follow the tag are written after the invocation,
		 * since the method itself holds the rest.
		 */
		private void generateMethodInvoke(ServletWriter writer) {
			
			declareVariables(writer, this.vi, this.tvi, false, true, 1 , this.braceChecker, this.customTagChecker );
			declareVariables(writer, this.vi, this.tvi, true, true, 2 , this.braceChecker, this.customTagChecker );
		}
		
		
		/**
		 * Same closing sequence as the inline form, but SKIP_PAGE returns true so the caller's "if
		 * (..._fn(...)) return" propagates it, and normal completion returns false before the
		 * method's closing brace.
		 */
		private void generateTagMethod(ServletWriter writer) {
	
			//
			// Close the if and while statements
			//
			String thVarName = beginGenerator.getTagHandlerVariableName();
			String evalVarName = beginGenerator.getTagEvalVariableName();
			
			if (beginGenerator.hasChildren()) {
				writer.popIndent();
				if (implementsBodyTag || implementsIterationTag)
					writer.println("} while (" + thVarName+".doAfterBody() == BodyTag.EVAL_BODY_AGAIN);");
				else
					writer.println("} while (false);");
				
				declareVariables(writer, this.vi, this.tvi, false, true, 1, 
						this.braceChecker, this.customTagChecker );
				
				if (implementsBodyTag) {
					
					writer.popIndent();
					writer.println("} finally {");
					writer.pushIndent();
					writer.println("if (" + evalVarName	+ " != Tag.EVAL_BODY_INCLUDE)");
					writer.pushIndent();
					String tagOutput = getOutName();
					if (tagOutput.equals("out")) {
						writer.println("out = pageContext.popBody();");
					} else {
						writer.println(tagOutput+" = jspContext.popBody();");
					}
					writer.popIndent();
					writer.popIndent();
					writer.println("}");
				}
				writer.popIndent();
				writer.println("}");
			}

			// Close the if that is asociated with the startTag eval
			writer.println("if ("+thVarName+".doEndTag() == Tag.SKIP_PAGE)");
			writer.pushIndent();
			if (tagFile)
				writer.println("throw new SkipPageException();");
			else
				writer.println("return true;");
			writer.popIndent();
			writer.popIndent();
		
			if (this.implementsTryCatchFinally) {
				writer.println("} catch (Throwable t) {");
				writer.pushIndent();
				writer.println(thVarName+".doCatch(t);");
				writer.popIndent();
				writer.println("} finally {");
				writer.pushIndent();
				writer.println(thVarName+".doFinally();");
				writer.popIndent();
				writer.println("}");
				writer.popIndent();
			}
				
			writer.println("} finally {");
			writer.pushIndent();
					
			writer.println(thVarName+".release();");

			writer.popIndent();
			writer.println("}");
					
			writer.println("return false;");
			writer.popIndent();
			writer.println("}");
		}
	} //TagEndGenerator
}
