/*
 * Recognizes custom-tag markup of the form prefix:name in a JSP page and turns each occurrence
 * into a pair of code generators queued for the service-method phase. accept reads the start tag
 * and its attributes, then tells apart the immediate-close, self-closing and body forms. For a
 * body, it parses the body recursively between queuing a TagBeginGenerator and a TagEndGenerator.
 * The begin generator validates attributes, loads and caches the handler class, and emits the
 * handler creation, setters, doStartTag call and the opening of the body loop; the end generator
 * emits the matching closes. Both share the code generator's handler stack, variable table and
 * checker, and the entry the begin generator pushes with tagBegin is what the end generator reads
 * back with tagEnd, so they must generate in queue order.
 */
package jeus.servlet.jspclassic.compiler;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jspclassic.JspEngineContext;
import jeus.util.ErrorMsgManager;

/**
 * Keeps no per-page state of its own; all shared parsing and generation state lives on the
 * CodeGenerator handed to accept, and the static fields below only cache Class lookups.
 */
final class CustomTagParser implements jeus.servlet.jspclassic.compiler.Parser
{
	private static final String CLOSE_1 = "/>";
	/**
	 * Start of an immediate closing tag, as in <p:t a="1"></p:t>; the tag name and '>' are matched
	 * separately after it.
	 */
	private static final String EMPTY_CLOSE = "></";
	private static final String CLOSE = ">";

	public CustomTagParser()
	{}

	/**
	 * Returns true only when a complete custom tag was consumed and its generators were queued. On
	 * false the reader is back at the '<', so another parser can try the same input; parse errors
	 * escape only in J2EE-compatible mode.
	 */
	public boolean accept (CodeGenerator codeGen,
		JspReader reader, JspParser parser, JspXmlViewer xmlViewer)
		throws JspEngineException
	{
		// A null viewer selects document mode: every xmlViewer call below is skipped, and
		// TAGDEPENDENT bodies are parsed with the text parser class.
		boolean isJspDocument = ( xmlViewer == null ) ;

		if (reader.peekChar() != '<')
		{
			return false;
		}

		// Remembered so every early return and the lenient error path can rewind to the '<'.
		Mark start = reader.mark();
		reader.nextChar();
		String tag = reader.parseTagName();
		// For "c:out", i is 1.
		int i = tag.indexOf(':');

		// Not a custom tag: no prefix separator, a comment,
		// or nothing after the separator
		if ( i == -1 || tag.startsWith("!--") || tag.length() == i+1 )
		{
			reader.reset(start);
			return false;
		}

		Stack handlerStack = codeGen.getTagHandlerStack() ;
		Hashtable tagVars = codeGen.getTagVarNumbers() ;
		ScriptingVariableChecker svChecker =codeGen.getScriptingVariableChecker();

		try
		{
			String prefix = tag.substring(0, i);
			String shortTagName = null;
			// The post-increment moves i past the colon, so for "c:out" the test is 1 < 4, i
			// becomes 2, and the short name is "out".
			if (i++ < tag.length() - 1)
			{
				shortTagName = tag.substring(i);
			}
	
			if(shortTagName == null)
			{
				throw new JspParseException(start, 
					ErrorMsgManager.getLocalizedString(2557));
			}
	
			// An unknown prefix is not an error: the input is handed back so other parsers can try
			// it.
			TagLibraryInfoImpl tli = codeGen.getTagLibraryInfo(prefix) ;
	
			if(tli == null)
			{
				reader.reset(start);
				return false;
			}
			if ( !isJspDocument )
				xmlViewer.addTagLibraryInfo(tli) ;

			String jspVersion = tli.getRequiredVersion();
			TagInfo ti = tli.getTag(shortTagName);

			// The short name must be declared in the library; an unknown name under a known prefix
			// is an error, not a fallback.
			if(ti == null)
			{
				throw new JspParseException(start, 
					ErrorMsgManager.getLocalizedString(2558,new String[] {tag}));
			}

			String bc = ti.getBodyContent();

			// The spaces after the attributes are skipped so the three end forms below can be
			// tested with plain prefix matches.
			Hashtable attrs = reader.parseTagAttributes( false );
			reader.skipSpaces();

			Mark bodyStart = null;
			Mark bodyStop = null;
	
			// Form <p:t ...></p:t>: handled like an empty tag, so the begin and end generators are
			// queued back to back with no body parse. The closing name must match the opening one
			// exactly, else error 2561.
			if (reader.matches(EMPTY_CLOSE))
			{
				if ( reader.matches(EMPTY_CLOSE) )
					reader.advance(EMPTY_CLOSE.length());

				reader.skipSpaces();

				// For tag "c:out" this is "c:out>", which completes the "</" already consumed.
				String tagEnd = tag + CLOSE;
	
				if (!reader.matches(tagEnd))
				{
					throw new JspParseException(start, 
						ErrorMsgManager.getLocalizedString(2561,new String[] {tag}));
				}
	
				reader.advance(tagEnd.length());

				// The viewer records one span, from the '<' to past the closing tag.
				Mark stop = reader.mark();
	
				// Pending template text is flushed first, so its generator is queued ahead of the
				// tag's begin generator and the output keeps source order.
				parser.flushCharData();

				Generator gen = null ;
				// The counter is raised before both generators are built and lowered after, so
				// both constructors snapshot the same nesting value.
				codeGen.currentCustomTag  = Checker.increase( codeGen.currentCustomTag );
				gen = new TagBeginGenerator(codeGen, 
						jspVersion, prefix, shortTagName, attrs, tli, ti, null, null, handlerStack, 
						tagVars,isJspDocument, svChecker) ;
				codeGen.addGenerator(gen, "ServiceMethodPhase");

					
				parser.flushCharData();
				gen =  new TagEndGenerator(
						codeGen, jspVersion, prefix, shortTagName, attrs, tli, ti, null, null, handlerStack, tagVars, svChecker);
				codeGen.addGenerator(gen, "ServiceMethodPhase");
				codeGen.currentCustomTag = Checker.decrease(codeGen.currentCustomTag );
				if ( !isJspDocument )
					xmlViewer.addCustomTag(reader, start, stop );
			}
			else if (reader.matches(CLOSE_1) || bc.equalsIgnoreCase("EMPTY"))
			{
				// Reached for "/>" and also for any tag whose body content is declared EMPTY; in
				// that case anything other than "/>" raises error 2559.
				if ( !reader.matches(CLOSE_1))
				{
					throw new JspParseException(start, 
						ErrorMsgManager.getLocalizedString(2559,new String[] {tag}));
				}
				else 
					reader.advance(CLOSE_1.length());

				Mark stop = reader.mark();

				parser.flushCharData();
				Generator gen = null ;
				codeGen.currentCustomTag  = Checker.increase( codeGen.currentCustomTag );
				gen = new TagBeginGenerator(codeGen, 
						jspVersion, prefix, shortTagName, attrs, tli, ti, null, null, handlerStack, 
						tagVars, isJspDocument, svChecker) ;
				codeGen.addGenerator(gen, "ServiceMethodPhase");

					
				parser.flushCharData();
				gen =  new TagEndGenerator(codeGen, jspVersion, prefix, shortTagName, attrs, tli, ti, null, null, handlerStack, tagVars, svChecker );
				codeGen.addGenerator(gen, "ServiceMethodPhase");
				codeGen.currentCustomTag = Checker.decrease(codeGen.currentCustomTag );
				if ( !isJspDocument )
					xmlViewer.addCustomTag(reader, start, stop );
			}
			else
			{
				// Only a plain '>' remains valid here; anything else after the attributes is error
				// 2561.
				if (!reader.matches(CLOSE))
				{
					throw new JspParseException(start, 
						ErrorMsgManager.getLocalizedString(2561,new String[] {tag}));
				}
	
				// Body exists
				reader.advance(CLOSE.length());
				bodyStart = reader.mark();

				// Here the viewer span stops at the body start; the end tag is reported separately
				// through addCustomTagEnd.
				if ( !isJspDocument )
					xmlViewer.addCustomTag(reader, start, bodyStart );

				parser.flushCharData();

			Generator gen = null ;
			// Unlike the bodiless forms, the counter stays raised while the body is parsed, so
			// tags nested inside snapshot a higher value.
			codeGen.currentCustomTag  = Checker.increase( codeGen.currentCustomTag );
				gen = new TagBeginGenerator(codeGen, 
						jspVersion, prefix, shortTagName, attrs, tli, ti, null, null, handlerStack, 
						tagVars, isJspDocument, svChecker) ;
				codeGen.addGenerator(gen, "ServiceMethodPhase");
	
				// EMPTY never gets here, because the previous branch takes it. Any other declared
				// value besides TAGDEPENDENT and JSP raises error 2560, which names the tag and
				// the value.
				if(bc.equalsIgnoreCase("TAGDEPENDENT") || bc.equalsIgnoreCase("JSP"))
				{
					// For "c:forEach" the body parse runs up to "</c:forEach>".
					String tagEnd = "</" + tag + ">";
	
					//increase depth of custom tag for chechking of scripting variable 
					svChecker.increaseDepth();

					// Handle Tag dependent and JSP text here
					if(bc.equalsIgnoreCase("TAGDEPENDENT"))
					{
						// A TAGDEPENDENT body is parsed with only the text parser class in
						// document mode and with an empty parser list otherwise, while a JSP body
						// gets the full parse.
						if ( isJspDocument )
							parser.parse(tagEnd, new Class[] { new TextParser().getClass() }, true);
						else
							parser.parse(tagEnd, new Class[0], true);
					}
					else
					{
						parser.parse(tagEnd, true);
					}

					//decrease depth of custom tag for chechking of scripting variable 
					svChecker.decreaseDepth();

					// The reader is at the closing tag here; it is skipped, and bodyStop marks the
					// position just after it.
					reader.advance(tagEnd.length());
					bodyStop = reader.mark();
					if ( !isJspDocument )
						xmlViewer.addCustomTagEnd(tagEnd) ;	

					parser.flushCharData();
					gen =  new TagEndGenerator(
						codeGen, jspVersion, prefix, shortTagName, attrs, tli, ti, null, null, handlerStack, tagVars, svChecker);
					codeGen.addGenerator(gen, "ServiceMethodPhase");
				}
				else
				{
					throw new JspParseException(start, 
						ErrorMsgManager.getLocalizedString(2560,new String[] {tag, bc}));
				}
				// Lowered only after the end generator is queued, which restores the counter for
				// the next sibling tag.
				codeGen.currentCustomTag = Checker.decrease(codeGen.currentCustomTag );

	
			}
		}
		catch	(JspParseException jpe)
		{
			// In compatible mode the error propagates; otherwise the reader is rewound and the tag
			// is declined.
			if ( EngineProperties.J2EE_COMPATIBLE )
				throw jpe ;
			else
			{
				reader.reset(start);
				return false;
			}
		}
		return true;
	}

	/**
	 * Resolved lazily on first use and then kept for all later calls; null only means the class
	 * has not been looked up yet.
	 */
	static Class stringClass;
	static Class booleanClass;
	static Class byteClass;
	static Class characterClass;
	static Class doubleClass;
	static Class floatClass;
	static Class integerClass;
	static Class shortClass;
	static Class longClass;
	static Class objectClass;

	/**
	 * Tag-handler interfaces, tested with isAssignableFrom to choose which lifecycle calls the
	 * emitted code makes.
	 */
	static Class bodyTagClass;
	static Class iterationTagClass;
	static Class tryCatchFinallyClass;

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lazy lookups can
	 * be written inline without try blocks.
	 */
	static Class classForName(String className)
	{
		try	{
			return Class.forName(className);
		} catch	(ClassNotFoundException t) {
			throw new NoClassDefFoundError(t.getMessage());
		}
	}

	/**
	 * Emits everything up to and including the start of the body loop for one tag occurrence; its
	 * output leaves several blocks open that only the paired TagEndGenerator closes.
	 */
	class TagBeginGenerator extends TagGenerator 
	{
		Checker braceChecker ; 
		Checker customTagChecker ; 
		String jspVersion;
		String prefix;
		String shortTagName;
		private Hashtable attrs;
		/**
		 * The same values keyed by lower-cased name, used only so that required attributes can be
		 * found regardless of case.
		 */
		private Hashtable attrsIgnoreCase;
		TagLibraryInfoImpl tli;
		TagInfo ti;
		TagAttributeInfo[] attributes;
		String baseVarName;
		String thVarName;
		TagCache tc;
		TagData tagData ;
		boolean isJspDocument;

		/**
		 * The brace and custom-tag checkers are read from the code generator now, so the values in
		 * effect when accept queues this generator are the ones used at generation time.
		 */
		public TagBeginGenerator(CodeGenerator codegen, String jspVersion, String prefix,
			String shortTagName, Hashtable attrs, TagLibraryInfoImpl tli, TagInfo ti, Mark start, Mark stop, 
			Stack handler, Hashtable vars, boolean isJspDocument, ScriptingVariableChecker svChecker
			) throws JspEngineException
		{
			super(handler, vars, svChecker);
			this.braceChecker = codegen.currentBrace ;
			this.customTagChecker = codegen.currentCustomTag ;
			this.jspVersion = jspVersion;
			this.start = start;
			this.stop = stop;
			this.prefix = prefix;
			this.shortTagName = shortTagName;
			this.attrs = attrs;
			this.tli = tli;
			this.ti = ti;
			this.attributes = ti.getAttributes();
			this.baseVarName = getTagVarName(prefix, shortTagName);
			// The handler variable is _jspx_th_ plus the base name, and the evaluation variable
			// built later is _jspx_eval_ plus the same base.
			this.thVarName = "_jspx_th_" + baseVarName;
			this.isJspDocument = isJspDocument;
	
			// Keys that differ only in case, such as "Name" and "name", both map to "name", and
			// whichever the enumeration visits last wins.
			this.attrsIgnoreCase = new Hashtable();
			Enumeration enumeration = attrs.keys();
			while (enumeration.hasMoreElements())
			{
				String key = (String)enumeration.nextElement();
				attrsIgnoreCase.put(key.toLowerCase(), attrs.get(key));
			}
		}

		/**
		 * Null until validate has run in init.
		 */
		protected TagData getTagData() {
			return tagData;
		}
	
		/**
		 * Must run before generate: it builds tagData and makes sure the library's cache holds the
		 * handler class that generation reads.
		 */
		public void init(JspEngineContext ctxt) throws JspEngineException
		{
			validate();
			tc = tli.getTagCache(shortTagName);
	
			// The cache is kept per library and per short name, so the handler class is loaded
			// once and reused by later occurrences of the same tag.
			if (tc == null)
			{
				// there is no tc for this tag at the moment.  create new.
				// also cache and fill in later
				tc = new TagCache(shortTagName);
				Class clz = null;
				try
				{
					// Loaded through the thread's context class loader; any failure, including a
					// missing class, becomes error 2562, which names the tag and the class.
					clz = Thread.currentThread().getContextClassLoader().loadClass(ti.getTagClassName());
				}
				catch (Exception ex)
				{
					throw new JspEngineException(ErrorMsgManager.getLocalizedString(2562,new String[] {shortTagName, ti.getTagClassName()}), ex);
				}
				tc.setTagHandlerClass(clz);
				tli.putTagCache(shortTagName, tc);
			}
		}
	
		/**
		 * Checks run in this order: required attributes present, unknown attributes (rejected only
		 * in J2EE-compatible mode), then the library's own isValid over all attributes.
		 */
		void validate() throws JspEngineException
		{
			// verify all required attributes.
			for (int i = 0; i < attributes.length; i++)
			{
				if (attributes[i].isRequired())
				{
					// A required attribute counts as present if it matches exactly or after
					// lower-casing, so a required "id" is satisfied by "ID".
					if (attrs.get(attributes[i].getName()) == null &&
						attrsIgnoreCase.get(attributes[i].getName().toLowerCase()) == null)
					{
						throw new JspEngineException(ErrorMsgManager.getLocalizedString(2563,new String[] {shortTagName, attributes[i].getName()}));
					}
				}
			}
	
			// every attribute found must be in our list of attributes
			Enumeration e = attrs.keys();
			while (e.hasMoreElements())
			{
				String attr = (String)e.nextElement();
				boolean found = false;
				// This lookup is exact and case-sensitive, unlike the required check, so in
				// compatible mode "ID" for a declared "id" is rejected as unknown.
				for (int i = 0; i < attributes.length; i++)
				{
					if (attr.equals(attributes[i].getName()))
					{
						found = true;
					}
				}
				if (found == false && EngineProperties.J2EE_COMPATIBLE)
				{
					throw new JspEngineException(ErrorMsgManager.getLocalizedString(2564,new String[] {shortTagName, attr}));
				}
			}
	
			// Built from the original, case-preserved attributes; this is the object later passed
			// to getVariableInfo.
			tagData = new TagData(attrs);
	
			// run isValid() on the attributes
			if (!ti.isValid(tagData))
			{
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(2565,new String[] {shortTagName}));
			}
		}
	
		/**
		 * Emits setPageContext and setParent first, then one setter call per attribute: declared
		 * attributes in the library's order, then any extra ones. Each call is emitted only if the
		 * cache returns a setter for that name. attrs2 is a clone, so removing entries leaves
		 * attrs intact.
		 */
		private final void generateSetters(ServletWriter writer, String parent)
			throws JspEngineException
		{
			writer.println(thVarName + ".setPageContext(pageContext);");
			writer.println(thVarName + ".setParent(" + parent + ");");
			Hashtable attrs2 = (Hashtable) attrs.clone() ;
		
			if( attributes.length != 0 )
			{
				for (int i = 0; i < attributes.length; i++) 
				{
					String attrValue = (String)attrs2.remove(attributes[i].getName());
					if (attrValue != null)
					{
						String attrName = attributes[i].getName();
						Method m = tc.getSetterMethod(attrName);
						if (m != null)
						{
							Class[] c = m.getParameterTypes();
							// An expression is passed through as Java code only if the attribute
							// allows request-time values; otherwise even an expression-looking
							// value is converted as a literal string.
							if(attributes[i].canBeRequestTime())
							{
								if(JspUtil.isExpression( attrValue, isJspDocument ))
									attrValue = JspUtil.getExpr( attrValue, isJspDocument ) ;
								else
									attrValue = convertString(c[0], attrValue, writer, attrName, tc.getPropertyEditorClass(attrName));
							}
							else
								attrValue =  convertString(c[0], attrValue, writer, attrName, tc.getPropertyEditorClass(attrName));
							// For a setter setCount(int) and value "3", this emits
							// thVarName.setCount(3); with the handler's variable name.
							writer.println(
								thVarName + "." + m.getName() + "(" + attrValue + ");");
						}
					}
				}
			}

			if ( attrs2.size() > 0 )
			{
				Enumeration enumeration = attrs2.keys() ;
				while ( enumeration.hasMoreElements() )
				{
					String attrName = (String)enumeration.nextElement() ;
					String attrValue = (String)attrs2.get( attrName ) ;
					if (attrValue != null)
					{
						Method m = tc.getSetterMethod(attrName);
						if (m != null)
						{
							Class[] c = m.getParameterTypes();
							// Extra attributes have no declared request-time flag, so any
							// expression among them is passed through.
							if(JspUtil.isExpression( attrValue, isJspDocument ))
							{
								attrValue = JspUtil.getExpr( attrValue, isJspDocument ) ;
							}
							else
							{
								attrValue = convertString(
											c[0], attrValue, writer, 
											attrName, tc.getPropertyEditorClass(attrName)
									);
							}
							writer.println(
								thVarName + "." + m.getName() + "(" + attrValue + ");");
						}
					}
				}
			}
		}

		//convert attribute values into String type which have one of  Boolean
		//Byte, Character, Double, Integer, Long, String represetation with using propertyEditorManager 
		//when invoke method in JspMethodProxy
		public String convertString(Class c, String s, ServletWriter writer,String attrName, Class propertyEditorClass)
			throws JspEngineException
		{
			// Returns Java source text, not a value. Literals are parsed now, so "abc" for an int
			// fails with NumberFormatException during translation. A property editor found for the
			// attribute wins and defers conversion to run time. Primitive targets give bare
			// literals and wrapper targets wrap them: int "42" gives 42, Long "7" gives new
			// Long(7l), float "1.5" gives 1.5f. Booleans become false for anything but a
			// case-insensitive "true".
			if ( propertyEditorClass != null )
			{
				return ( "(" + c.getName() + ")jeus.servlet.jsp.JspMethodProxy.getValueFromBeanInfoPropertyEditor("
						 + c.getName() + ".class, \"" + attrName + "\", " + writer.quoteString(s)+ ", "
						 + propertyEditorClass.getName() + ".class)") ;
			}
			else if (c ==  ((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass))
				return writer.quoteString(s);
			else if (c == java.lang.Boolean.TYPE)
				return new Boolean(s).toString() ;
			else if (c ==  ((booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass))
				return "new Boolean(" + new Boolean(s).toString() + ")";
			else if (c == java.lang.Byte.TYPE)
				return "((byte)" + new Byte(s).toString() +  ")";
			else if (c ==  ((byteClass == null) ? (byteClass = classForName("java.lang.Byte")) : byteClass))
				return "new Byte((byte)" + new Byte(s).toString() +  ")";
			else if (c == java.lang.Character.TYPE) 
			{
				// Only the first character is used, emitted as its numeric code, so "A" gives
				// ((char) 65); an empty value fails with NumberFormatException.
				if(s.length() > 0)
				{
					char ch = s.charAt(0); 
					return "((char) " + ((int) ch) + ")";
				}
				else
					throw new NumberFormatException("attribute value length is zero");
					
			}
			else if (c ==  ((characterClass == null) ? (characterClass = classForName("java.lang.Character")) : characterClass))			
			{
				if(s.length() > 0)
				{
					char ch = s.charAt(0); 
					return "new Character((char) " + ((int) ch) + ")";
				}
				else
					throw new NumberFormatException("attribute value length is zero");
			}
			else if (c == java.lang.Double.TYPE) 
				return (new Double(s)).toString();
			else if (c ==  ((doubleClass == null) ? (doubleClass = classForName("java.lang.Double")) : doubleClass))
				return "new Double(" + (new Double(s)).toString() + ")";
			else if (c == java.lang.Float.TYPE) 
				return (new Float(s)).toString() + "f";
			else if (c ==  ((floatClass == null) ? (floatClass = classForName("java.lang.Float")) : floatClass))
				return "new Float(" + (new Float(s)).toString() + "f)";
			else if (c == java.lang.Integer.TYPE)
				return (new Integer(s)).toString();
			else if (c ==  ((integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass))
				return "new Integer(" + (new Integer(s)).toString() + ")";
			else if (c == java.lang.Short.TYPE) 
				return ((new Short(s)).toString());
			else if (c ==  ((shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass))
				return "new Short(" + (new Short(s)).toString() + ")";
			else if (c == java.lang.Long.TYPE)
				return (new Long(s).toString()) + "l";
			else if (c ==  ((longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass))
				return "new Long(" + (new Long(s).toString()) + "l)";
			else if (c ==  ((objectClass == null) ? (objectClass = classForName("java.lang.Object")) : objectClass)) 
				return "new String(\"" + s + "\")";
			else
			{
				// Types not matched above, such as an application class, are converted at run time
				// by the emitted call, and its result is cast to the parameter type.
				return ( "(" + c.getName() + ")jeus.servlet.jsp.JspMethodProxy.getValueFromPropertyEditorManager("
						+ c.getName() + ".class, \"" + attrName + "\", " + writer.quoteString(s) + ")") ;
			}
		}
	
		/**
		 * Older emission path: it expects EVAL_BODY_TAG for body loops and has no TryCatchFinally
		 * handling; generate calls the 12 variant instead.
		 */
		public void generateServiceMethodStatements(ServletWriter writer) 
			throws JspEngineException
		{		// Just the Start Tag... 
			TagVariableData top = this.topTag();
			String parent = (top == null ? null : top.tagHandlerInstanceName);

			String evalVar = "_jspx_eval_" + baseVarName;
			this.tagBegin(new TagVariableData(thVarName, evalVar));
	
			writer.println("// ----  " + prefix + ":" + shortTagName + " ---- //");
			writer.println(ti.getTagClassName() + " " + thVarName + " = new " + ti.getTagClassName() + "();");

			generateSetters(writer, parent);
			VariableInfo[] vi = ti.getVariableInfo(tagData );

			declareVariables(writer, vi, null, true , false, 1, braceChecker, customTagChecker);

			writer.println("try {");

			writer.pushIndent();
			writer.println("int " + evalVar + " = " + thVarName + ".doStartTag();");

			// Tests the class loaded in init, so init must have run before this.
			boolean implementsBodyTag = ((bodyTagClass == null) ? (bodyTagClass = classForName("javax.servlet.jsp.tagext.BodyTag")) : bodyTagClass).isAssignableFrom(tc.getTagHandlerClass());

			declareVariables(writer, vi, null, false, true, 1, braceChecker, customTagChecker);
			if (implementsBodyTag) 
			{
				// The check is emitted into the page, so a BodyTag handler returning
				// EVAL_BODY_INCLUDE fails at request time, not at translation.
				writer.println("if (" + evalVar + " == Tag.EVAL_BODY_INCLUDE)");
				writer.pushIndent();
				writer.println("throw new JspTagException(\"Since tag handler " + tc.getTagHandlerClass() + " implements BodyTag, it can't return Tag.EVAL_BODY_INCLUDE\");");
				writer.popIndent();
			}
			else // if it's not a BodyTag... it can't return EVAL_BODY_TAG...
			{
				writer.println("if (" + evalVar + " == BodyTag.EVAL_BODY_TAG)");
				writer.pushIndent();
				writer.println("throw new JspTagException(\"Since tag handler " + tc.getTagHandlerClass() + " does not implement BodyTag, it can't return BodyTag.EVAL_BODY_TAG\");");
				writer.popIndent();
			}
	
			// Everything from here on depends on doStartTag not returning SKIP_BODY; the brace
			// stays open until the end generator closes it.
			writer.println("if (" + evalVar + " != Tag.SKIP_BODY) {");
	
			writer.pushIndent();
			if (implementsBodyTag) 
			{
				writer.println("try {");

				writer.pushIndent();
				writer.println("if (" + evalVar + " != Tag.EVAL_BODY_INCLUDE) {");
				writer.pushIndent();
				writer.println("out = pageContext.pushBody();");
				writer.println(thVarName + ".setBodyContent((BodyContent) out);");
				writer.popIndent();
				writer.println("}");
				writer.println(thVarName + ".doInitBody();");
			}
	
			writer.println("do {");
	
			writer.pushIndent();
			declareVariables(writer, vi, null, true , true, 0 , braceChecker, customTagChecker);
			declareVariables(writer, vi, null, false , true , 1, braceChecker, customTagChecker);
			return ;
		}

		public void generateServiceMethodStatements12(ServletWriter writer) 
			throws JspEngineException
		{		// Just the Start Tag... 
			TagVariableData top = this.topTag();
			// The enclosing tag's handler, if any, becomes the parent; at top level the emitted
			// call is setParent(null).
			String parent = (top == null ? null : top.tagHandlerInstanceName);

			String evalVar = "_jspx_eval_" + baseVarName;
			// Pushed here and popped by the matching end generator's tagEnd, which reads back the
			// handler and evaluation variable names.
			this.tagBegin(new TagVariableData(thVarName, evalVar));
	
			writer.println("// ----  " + prefix + ":" + shortTagName + " ---- //");
			writer.println(ti.getTagClassName() + " " + thVarName + " = new " + ti.getTagClassName() + "();");

			generateSetters(writer, parent);
			VariableInfo[] vi = ti.getVariableInfo(tagData );
			TagVariableInfo[] tvi = ti.getTagVariableInfos();
			// Variables may come either from getVariableInfo or from declared TagVariableInfo
			// entries, not from both; having both is error 2567.
			if(tvi != null && tvi.length > 0 && vi != null && vi.length > 0)
			{
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(2567, new String[] {prefix, shortTagName}));
			}


			declareVariables(writer, vi, tvi, true, false, 1, braceChecker, customTagChecker);
			writer.println("try {");

			writer.pushIndent();
			writer.println("int " + evalVar + " = " + thVarName + ".doStartTag();");

			boolean implementsBodyTag = ((bodyTagClass == null) ? (bodyTagClass = classForName("javax.servlet.jsp.tagext.BodyTag")) : bodyTagClass).isAssignableFrom(tc.getTagHandlerClass());
			boolean implementsIteration = ((iterationTagClass == null) ? (iterationTagClass = classForName("javax.servlet.jsp.tagext.IterationTag")) : iterationTagClass).isAssignableFrom(tc.getTagHandlerClass());
			// BodyTag decides buffering here and TryCatchFinally decides the extra try; the end
			// generator repeats these checks, plus IterationTag, to close what is opened here.
			boolean implementsTryCatchFinally = ((tryCatchFinallyClass == null) ? (tryCatchFinallyClass = classForName("javax.servlet.jsp.tagext.TryCatchFinally")) : tryCatchFinallyClass).isAssignableFrom(tc.getTagHandlerClass());

			declareVariables(writer, vi, tvi, false, true, 1, braceChecker, customTagChecker);
			if (!implementsBodyTag ) 
			{
				// A handler without BodyTag may not ask for buffering; the emitted code throws
				// JspTagException if doStartTag returns EVAL_BODY_BUFFERED.
				writer.println("if (" + evalVar + " == BodyTag.EVAL_BODY_BUFFERED)");
				writer.pushIndent();
				writer.println("throw new JspTagException(\"Since tag handler " + tc.getTagHandlerClass() + " doesn't implement BodyTag, it can't return BodyTag.EVAL_BODY_BUFFERED\");");
				writer.popIndent();
			}
	
			// Opens a try whose catch calls doCatch and whose finally calls doFinally, both
			// emitted by the end generator; it nests inside the try that releases the handler.
			if (implementsTryCatchFinally) 
			{
				writer.println("try {");
				writer.pushIndent();
			}

			writer.println("if (" + evalVar + " != Tag.SKIP_BODY) {");
	
			writer.pushIndent();
			if (implementsBodyTag) 
			{
				writer.println("try {");

				writer.pushIndent();
				writer.println("if (" + evalVar + " != Tag.EVAL_BODY_INCLUDE) {");
				writer.pushIndent();
				// Any result other than EVAL_BODY_INCLUDE redirects out into a pushed body buffer
				// before doInitBody; the end generator's finally pops it under the same condition.
				writer.println("out = pageContext.pushBody();");
				writer.println(thVarName + ".setBodyContent((BodyContent) out);");
				writer.popIndent();
				writer.println("}");
				writer.println(thVarName + ".doInitBody();");
			}
	
			// The body loop opens here with its indentation pushed; the body's own generators
			// write inside it, and the end generator emits the closing while.
			writer.println("do {");
	
			writer.pushIndent();
			declareVariables(writer, vi, tvi, true, true, 0, braceChecker, customTagChecker);
			declareVariables(writer, vi, tvi, false, true, 1, braceChecker, customTagChecker); //declare or assign here
			return ;
		}

		/**
		 * Ignores the phase and always emits through generateServiceMethodStatements12.
		 */
		public void generate(ServletWriter writer, String phase) throws JspEngineException
		{
			generateServiceMethodStatements12(writer);
		}
	
	}

	/**
	 * Closes, in reverse order, the blocks its begin generator opened: body loop, buffer pop,
	 * SKIP_BODY guard, doEndTag check, TryCatchFinally handlers, and the outer try that releases
	 * the handler.
	 */
	class TagEndGenerator extends TagGenerator
	{
		Checker braceChecker ; 
		Checker customTagChecker ; 
		String jspVersion;
		String prefix;
		String shortTagName;
		TagLibraryInfoImpl tli;
		TagInfo ti;
		Hashtable attrs;

		public TagEndGenerator(CodeGenerator codegen, String jspVersion, String prefix,
			String shortTagName, Hashtable attrs, 	TagLibraryInfoImpl tli, TagInfo ti, Mark start, Mark stop,
			Stack handler, Hashtable vars, ScriptingVariableChecker svChecker
		) {
			super(handler, vars, svChecker);
			this.braceChecker = codegen.currentBrace ;
			this.customTagChecker = codegen.currentCustomTag ;
			this.jspVersion = jspVersion;
			this.start = start;
			this.stop = stop;
			this.prefix = prefix;
			this.shortTagName = shortTagName;
			this.tli = tli;
			this.ti = ti;
			this.attrs = attrs;
		}

		/**
		 * Built afresh from the attributes on each call, unlike the begin generator, which builds
		 * one in validate.
		 */
		protected TagData getTagData() {
			return new TagData(attrs);
		}

		public void generate(ServletWriter writer, String phase) 
		{
			generateServiceMethodStatements12(writer) ;
		}

		/**
		 * Older counterpart: it loops on EVAL_BODY_TAG only for BodyTag handlers and emits no
		 * doCatch or doFinally; generate does not call it.
		 */
		public void generateServiceMethodStatements(ServletWriter writer)
		{
			TagVariableData tvd = tagEnd();
			String thVarName = tvd.tagHandlerInstanceName;
			String evalVarName = tvd.tagEvalVarName;
		
			VariableInfo[] vi = ti.getVariableInfo(new TagData(attrs));
	
			Class tagHandlerClass = tli.getTagCache(shortTagName).getTagHandlerClass();
	
			boolean implementsBodyTag = ((bodyTagClass == null) ? (bodyTagClass = classForName("javax.servlet.jsp.tagext.BodyTag")) : bodyTagClass).isAssignableFrom(tagHandlerClass);
	
			writer.popIndent();
			if (implementsBodyTag) 
			{
				writer.println("} while (" + thVarName + ".doAfterBody() == BodyTag.EVAL_BODY_TAG);");
			}
			else // Simple Iteration
			{
				writer.println("} while (false);");
			}

			declareVariables(writer, vi, null, false , true, 1, braceChecker, customTagChecker);
	
			if (implementsBodyTag)
			{
				writer.popIndent();
				writer.println("} finally {");
	
				writer.pushIndent();
				writer.println("if (" + evalVarName + " != Tag.EVAL_BODY_INCLUDE)");
				writer.pushIndent();
				writer.println("out = pageContext.popBody();");
				writer.popIndent();
				writer.popIndent();
	
				writer.println("}");
			}
	
			writer.popIndent();
			writer.println("}");
	
			writer.println("if (" + thVarName + ".doEndTag() == Tag.SKIP_PAGE)");
			writer.pushIndent();
			writer.println("return;");
			writer.popIndent();
	
			writer.popIndent();
	
			writer.println("} finally {");
			writer.pushIndent();
	
			writer.println(thVarName + ".release();");
			writer.popIndent();
			writer.println("}");

			declareVariables(writer, vi, null, true, true, 2, braceChecker, customTagChecker);
		}


		public void generateServiceMethodStatements12(ServletWriter writer)
		{
			// Pops the entry pushed by the matching begin generator; nested tags push and pop in
			// between, so this yields this tag's names only if every nested pair generated in
			// order.
			TagVariableData tvd = tagEnd();
			String thVarName = tvd.tagHandlerInstanceName;
			String evalVarName = tvd.tagEvalVarName;
		
			VariableInfo[] vi = ti.getVariableInfo(new TagData(attrs));
			TagVariableInfo[] tvi = ti.getTagVariableInfos();
	
			// Reads the handler class cached by the begin generator's init, which must therefore
			// have run first.
			Class tagHandlerClass = tli.getTagCache(shortTagName).getTagHandlerClass();
	
			boolean implementsBodyTag = ((bodyTagClass == null) ? (bodyTagClass = classForName("javax.servlet.jsp.tagext.BodyTag")) : bodyTagClass).isAssignableFrom(tagHandlerClass);
			boolean implementsIterationTag = ((iterationTagClass == null) ? (iterationTagClass = classForName("javax.servlet.jsp.tagext.IterationTag")) : iterationTagClass).isAssignableFrom(tagHandlerClass);
			boolean implementsTryCatchFinally = ((tryCatchFinallyClass == null) ? (tryCatchFinallyClass = classForName("javax.servlet.jsp.tagext.TryCatchFinally")) : tryCatchFinallyClass).isAssignableFrom(tagHandlerClass);
	
			writer.popIndent();
			// BodyTag and IterationTag handlers repeat the body while doAfterBody returns
			// EVAL_BODY_AGAIN; other handlers run it once through while(false).
			if (implementsBodyTag || implementsIterationTag) 
			{
				writer.println("} while (" + thVarName + ".doAfterBody() == BodyTag.EVAL_BODY_AGAIN);");
			}
			else // Simple Tag
			{
				writer.println("} while (false);");
			}

			declareVariables(writer, vi, tvi, false , true, 1, braceChecker, customTagChecker);
	
			// Closes the inner try opened only for BodyTag handlers; its finally restores out
			// whenever the begin code pushed a body.
			if (implementsBodyTag)
			{
				writer.popIndent();
				writer.println("} finally {");
	
				writer.pushIndent();
				writer.println("if (" + evalVarName + " != Tag.EVAL_BODY_INCLUDE)");
				writer.pushIndent();
				writer.println("out = pageContext.popBody();");
				writer.popIndent();
				writer.popIndent();
	
				writer.println("}");
			}
	
			writer.popIndent();
			writer.println("}");
	
			// SKIP_PAGE makes the generated service method return at once; the enclosing finally
			// blocks still run doFinally, when present, and release.
			writer.println("if (" + thVarName + ".doEndTag() == Tag.SKIP_PAGE)");
			writer.pushIndent();
			writer.println("return;");
			writer.popIndent();
	
			// Each popIndent here matches a pushIndent in the begin generator; changing one side
			// without the other misaligns the indentation of the generated code.
			writer.popIndent();
			
			if (implementsTryCatchFinally)
			{
				// Throwables from the guarded block go to doCatch, and doFinally runs on every
				// exit.
				writer.println("} catch (Throwable t) {");
				writer.pushIndent();
				writer.println(thVarName + ".doCatch(t);");
				writer.popIndent();
				writer.println("} finally {");
				writer.pushIndent();
				writer.println(thVarName + ".doFinally();");
				writer.popIndent();
				writer.println("}");
				writer.popIndent();
			}

			writer.println("} finally {");
			writer.pushIndent();
	
			// release sits in the outermost finally, so it also runs after SKIP_PAGE or an
			// exception.
			writer.println(thVarName + ".release();");
			writer.popIndent();
			writer.println("}");

			declareVariables(writer, vi, tvi, true, true, 2, braceChecker, customTagChecker);
		}
	
	}

}
