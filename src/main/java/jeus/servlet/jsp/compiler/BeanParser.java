/*
 * Recognizes a jsp:useBean element at the reader's position and turns it into code generators. The
 * tag's attributes, plus any jsp:attribute children when the tag has a body, are collected into
 * one Hashtable that a BeanGenerator reads in two phases: in the class declaration phase it
 * validates them and records the bean in the page's BeanCache, and in the service method phase it
 * writes the lookup-or-create code. That code leaves a block open that runs only for a newly
 * created bean; the tag's body is parsed into that block and a BeanEndGenerator closes it. Input
 * that does not start with the open tag is left unread and accept returns false.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class BeanParser extends Parser {

	private static final String OPEN_BEAN = "<jsp:useBean"; //$NON-NLS-1$

	private static final String CLOSE_BEAN = "/>"; //$NON-NLS-1$
	private static final String CLOSE_BEAN_2 = "</jsp:useBean";
	private static final String CLOSE_BEAN_3 = ">";

	/**
	 * The list of names passed to JspParser.checkAttributes for this tag.
	 */
	private static final String[] validAttributes =
			{"id", "scope", "class","type", "beanName"};

	/**
	 * Shared, class-wide list handed to parser.parse for the tag body; it holds one ParamParser
	 * built with true and is filled once when the class loads.
	 */
	public static final Vector DISABLE_PARAM = new Vector();

	static {
		DISABLE_PARAM.add(new ParamParser(true));
	}

	public boolean accept(
			final CodeGenerator codeGen,
			final JspReader reader,
			final JspParser parser,
			final JspXmlViewer viewer,
			final Parser parentParser)
			throws JspEngineException {

		// A null viewer marks a JSP document, and on that path the viewer is never called.
		final boolean isJspDocument = viewer == null;

		if (reader.matches(OPEN_BEAN)) {
			final Mark start = reader.mark();
			reader.advance(OPEN_BEAN.length());

			// The values in this table are Strings, which the body path below casts them to before
			// wrapping them.
			final Hashtable attrs = reader.parseTagAttributesBean();

			JspParser.checkAttributes("useBean", attrs.keys(), validAttributes);

			reader.skipSpaces();
			// After the attributes either "/>" (no body) or ">" (a body follows) must come;
			// anything else reaches the parse error after this block.
			if (!reader.matches(CLOSE_BEAN)) {
				if (reader.matches(CLOSE_BEAN_3)) {
					reader.advance(CLOSE_BEAN_3.length());

					// stop marks the end of the start tag; the BeanGenerator and the
					// BeanEndGenerator both span start to stop, even when a body follows.
					final Mark stop = reader.mark();

					Attribute jspAttribute = null;
					// Only beanName is treated as a runtime-expression attribute by this info
					// object.
					JspattributeParser.JspAttributeInfo rtmap = new UseBeanJspAttributeInfo();
					// Iterating a copy lets attrs be cleared and refilled with wrapped values
					// without changing the table being enumerated.
					final Hashtable attrs2 = (Hashtable) attrs.clone();
					attrs.clear();

					for (final Enumeration e = attrs2.keys(); e
							.hasMoreElements(); ) {
						String name = (String) e.nextElement();
						String value = (String) attrs2.get(name);
						StringAttribute attribute = new StringAttribute(
								name,
								value,
								null,
								false,
								false,
								rtmap.isRTExprAttribute(name));
						attrs.put(name, attribute);
					}

					// jsp:attribute children are read until the parser returns null; they are put
					// after the literal attributes, so one with the same name replaces the value
					// given in the start tag.
					while ((jspAttribute =
									JspattributeParser.parse(
											viewer, reader, parser, codeGen, this, rtmap))
							!= null) {
						attrs.put(jspAttribute.attributeName, jspAttribute);
					}

					final BeanCache beanInfo = codeGen.getBeanCache();
					final boolean genSession = codeGen.getGenSessionVariable();

					parser.flushCharData(); // flush out the little bit of preceding template text

					Generator bean = new BeanGenerator(
							attrs,
							beanInfo,
							genSession,
							start,
							stop,
							isJspDocument,
							codeGen);
					// The same instance is registered for both phases, so its generate method runs
					// once per phase and switches on the phase name.
					codeGen.addGenerator(
							bean,
							"ClassDeclarationPhase");

					codeGen.addGenerator(
							bean,
							"ServiceMethodPhase");

					((BeanGenerator) bean).setClassName(codeGen.checkBeanImport(((BeanGenerator) bean).getClassName()));
					// The reader's size is recorded before the body is parsed; the closing tag is
					// looked for only if it is unchanged afterwards.
					int size = reader.size;

					// Generators made from the body are added after this BeanGenerator and before
					// the BeanEndGenerator below, so their code lands inside the block that runs
					// only for a new bean.
					parser.parse(this, CLOSE_BEAN_2, null, DISABLE_PARAM, true);

					if (size == reader.size) {
						if (reader.matches(CLOSE_BEAN_2)) {
							reader.advance(CLOSE_BEAN_2.length());
							reader.skipSpaces();
							if (reader.matches(CLOSE_BEAN_3)) {
								reader.advance(CLOSE_BEAN_3.length());

								parser.flushCharData();
								// stop2 lies after the closing tag, so the viewer receives the
								// whole element, body included.
								final Mark stop2 = reader.mark();
								if (!isJspDocument) {
									viewer.addBean(reader, start, stop2);
								}

								Generator end =
										new BeanEndGenerator(start, stop);
								codeGen.addGenerator(
										end,
										"ServiceMethodPhase");

								return true;
							}
						}
						// Reached when "</jsp:useBean" is missing or not followed by ">".
						throw new JspParseException(
								reader.mark(),
								ErrorMsgManager
										.getLocalizedString(
												JeusMessage_WebContainer5_4._5519));
					} else {
						throw new JspParseException(
								ErrorMsgManager
										.getLocalizedString(
												JeusMessage_WebContainer5_4._5520));
					}

				}

				// Reached when the attributes are followed by neither "/>" nor ">".
				throw new JspParseException(
						reader.mark(),
						ErrorMsgManager
								.getLocalizedString(
										JeusMessage_WebContainer5_4._5519));
			}

			// Self-closing form: same generators as the body form, but with nothing parsed between
			// them.
			reader.advance(CLOSE_BEAN.length());

			final Mark stop = reader.mark();

			final BeanCache beanInfo = codeGen.getBeanCache();
			final boolean genSession = codeGen.getGenSessionVariable();

			parser.flushCharData(); // flush out the little bit of preceding template text

			Generator bean =
					new BeanGenerator(
							attrs,
							beanInfo,
							genSession,
							start,
							stop,
							isJspDocument,
							codeGen);
			codeGen.addGenerator(
					bean,
					"ClassDeclarationPhase");

			codeGen.addGenerator(
					bean,
					"ServiceMethodPhase");

			((BeanGenerator) bean).setClassName(codeGen.checkBeanImport(((BeanGenerator) bean).getClassName()));

			parser.flushCharData();// flush out the bean gen

			if (!isJspDocument) {
				viewer.addBean(reader, start, stop); // add bean gen to jsp document viewer
			}

			// Added right after the BeanGenerator, so the block for a new bean is empty.
			Generator end = new BeanEndGenerator(start, stop);
			codeGen.addGenerator(
					end,
					"ServiceMethodPhase");

			return true;
		}
		return false;
	}

	/**
	 * A class that captures the body behaviour of the useBean tag.
	 */
	class BeanGenerator extends Generator {
		/**
		 * Maps attribute names to a String, a StringAttribute or another Attribute from a
		 * jsp:attribute child; setClassName may replace the class entry.
		 */
		private Hashtable attrs;
		private BeanCache beanInfo;
		private boolean genSession;
		private boolean isJspDocument;
		private CodeGenerator codeGen;

		public BeanGenerator(
				final Hashtable attrs,
				final BeanCache beanInfo,
				final boolean genSession,
				final Mark start,
				final Mark stop,
				final boolean isJspDocument,
				final CodeGenerator codeGen) {
			this.start = start;
			this.stop = stop;
			this.attrs = attrs;
			this.beanInfo = beanInfo;
			this.genSession = genSession;
			this.isJspDocument = isJspDocument;
			this.codeGen = codeGen;
		}

		/**
		 * Checks the syntax in the class declaration phase and generates the
		 * bean code in the service method phase.
		 */
		public boolean generate(
				ServletWriter writer,
				String methodName) throws JspEngineException {
			// Any other phase name writes nothing and still returns true.
			if ("ClassDeclarationPhase".equals(
					methodName)) {
				checkSyntax(writer);
			} else if (
					"ServiceMethodPhase".equals(
							methodName)) {
				generateMethod(writer);
			}
			return true;
		}

		/**
		 * A null from checkBeanImport leaves the class attribute as it was.
		 */
		public void setClassName(String className) {
			if (className != null) {
				attrs.put("class", className);
			}
		}

		public String getClassName() throws JspEngineException {
			return getStringAttribute("class");
		}

		/**
		 * Make sure that the syntax of the Bean tag is correct.
		 */
		public void checkSyntax(ServletWriter writer)
				throws JspEngineException {
			String id = getStringAttribute("id");
			String scope = getStringAttribute("scope");
			String klass = getStringAttribute("class");

			String type = getStringAttribute("type");
			Object beanNameRTAttribute = getAttribute("beanName");

			if (id == null)
				throw new JspEngineException(
						ErrorMsgManager
								.getLocalizedString(
										JeusMessage_WebContainer5_4._5521));

			if (klass == null && type == null) {
				throw new JspEngineException(
						ErrorMsgManager
								.getLocalizedString(
										JeusMessage_WebContainer5_4._5522,
										id));
			}

			WebProperties props = PropertyUtil.getContextProperties();
			// A repeated id is rejected only when the J2EE_COMPATIBLE property is on; otherwise
			// addBean records the new scope under the same id.
			if (beanInfo.checkVariable(id) && props.J2EE_COMPATIBLE.value) {
				throw new JspEngineException(
						ErrorMsgManager
								.getLocalizedString(
										JeusMessage_WebContainer5_4._5523,
										new String[]{id}));
			}

			// The generated code for session scope synchronizes on and stores into session, so the
			// page must generate that variable.
			if (scope != null && scope.equalsIgnoreCase("session")) {
				if (!genSession) {
					throw new JspEngineException(
							ErrorMsgManager
									.getLocalizedString(
											JeusMessage_WebContainer5_4._5524,
											new String[]{id}));
				}
			}

			// class and beanName are mutually exclusive; type may appear with either one.
			if (klass != null && beanNameRTAttribute !=null ){
				throw new JspEngineException(
						ErrorMsgManager
								.getLocalizedString(
										JeusMessage_WebContainer5_4._5525,
										new String[]{id}));
			}

			// With only type given, the type name is what goes into the BeanCache's class list.
			if (klass == null) {
				klass = type;
			}

			//for parsing BeanInfo information
			if (scope == null || scope.equals("page")) {
				// A missing scope is recorded as page; for example id="cart" with no scope is
				// added as ("cart", klass, "page").
				beanInfo.addBean(id, klass, "page");
			} else if (scope.equals("request")) {
				beanInfo.addBean(id, klass, "request");
			} else if (scope.equals("session")) {
				beanInfo.addBean(id, klass, "session");
			} else if (scope.equals("application")) {
				beanInfo.addBean(id, klass, "application");
			} else {
				// Any scope other than the four exact names fails here.
				throw new JspEngineException(
						ErrorMsgManager
								.getLocalizedString(
										JeusMessage_WebContainer5_4._5526,
										new String[]{id, scope}));
			}
		}

		/**
		 * Generate local variable declaration
		 */
		public void generateMethod(ServletWriter writer)
				throws JspEngineException {

			String id = getStringAttribute("id");
			// The same string serves twice: id names the Java variable and origId is quoted as the
			// attribute name in the scope.
			String origId = id;
			String scope = getStringAttribute("scope");
			String klass = getStringAttribute("class");
			String type = getStringAttribute("type");

			Object  beanName = getAttribute("beanName");
			// A missing type falls back to class, so class="shop.Cart" alone declares the variable
			// as shop.Cart.
			if (type == null) {
				type = klass;
			}

			String scopename = null;
			String lock = null;

			// Each scope picks the object to lock on and the matching PageContext constant; for
			// example request gives lock "request" and PageContext.REQUEST_SCOPE.
			if (scope == null || scope.equals("page")) {
				lock = "pageContext";
				scopename = "PageContext.PAGE_SCOPE";
			} else if (scope.equals("request")) {
				lock = "request";
				scopename = "PageContext.REQUEST_SCOPE";
			} else if (scope.equals("session")) {
				lock = "session";
				scopename = "PageContext.SESSION_SCOPE";
			} else if (scope.equals("application")) {
				lock = "application";
				scopename = "PageContext.APPLICATION_SCOPE";
			}

			// 1. Generated the following code:
			//
			// <type> <id>  = null;
			// boolean _<id>_bean_just_created = false;
			//
			declareBean(writer, type, id);

			// 2. Synchronize on the object of the scope

			lock(writer, lock);

			// 3. Look the bean up in its scope:
			//   <id> = (<type>) pageContext.getAttribute(<origId>,<scope>);
			locateBean(writer, type, id,
					origId,
					scopename);

			// 4. If it is missing, create it:
			//   if ( <id>  == null ) {
			//      _<origId>_bean_just_created = true;
			//      <id>  = (<type>) java.beans.Beans.instantiate(...);
			//      pageContext.setAttribute(<origId>, <id>, <scope>);
			//   } // of null check
			createBean(writer, id, klass, beanName, origId, type, scopename);

			// 5. close the synchronized block
			unlock(writer);

			// 6. open the block that runs only when the bean was just created;
			//    it is closed by the BeanEndGenerator
			generateInit(writer, id);
		}

		private void declareBean(
				ServletWriter writer,
				String type,
				String id) {
			writer.println(type + " " + id + " = null;");
			writer.println(
					"boolean _" + id + "_bean_just_created = false;");
		}

		/**
		 * The lookup and the creation both sit inside one synchronized block on the scope object,
		 * so two requests running this code on the same object cannot both find the bean missing
		 * and both create it; unlock closes the block.
		 */
		private void lock(ServletWriter writer, String name) {
			writer.println(
					"synchronized (" + name + ") {");
			writer.pushIndent();
		}

		private void locateBean(ServletWriter writer,
								String type,
								String id,
								String origId,
								String scopename) {
			// Emits, for id "cart" in session scope, cart= (shop.Cart) pageContext.getAttribute
			// with the quoted name "cart" and PageContext.SESSION_SCOPE.
			writer.println(id + "= (" + type + ")");
			writer.println(
					"pageContext.getAttribute(" + ServletWriter
							.quoteString(origId) + "," + scopename + ");");
		}

		private void createBean(
				ServletWriter writer,
				String id,
				String klass,
				Object beanName,
				String origId,
				String type,
				String scopename) throws JspEngineException {
			// With only type given there is nothing to instantiate, so the emitted code throws
			// InstantiationException when the bean is absent from its scope.
			if (klass == null && beanName == null) {
				writer.println("if (" + id + "  == null) ");
				writer.println(" throw new java.lang.InstantiationException (\"bean " + id + "  not found within scope \"); ");
			} else {
				writer.println(
						"if ( " + id + " == null ) {");
				writer.pushIndent();
				// The flag is set before creation and tested by the block that generateInit opens.
				writer.println(
						"_" + origId + "_bean_just_created = true;");
				generateBeanCreate(writer, id, klass, beanName, type);
				// The new bean is stored under the original name in the chosen scope, still inside
				// the synchronized block.
				writer.println(
						"pageContext.setAttribute(" + ServletWriter
								.quoteString(origId)
								+ ", " + id + ", " + scopename + ");");
				writer.popIndent();
				writer.println("}");
			}
		}

		protected void generateBeanCreate(
				final ServletWriter writer,
				final String id,
				final String klass,
				final Object beanName,
				final String type) throws JspEngineException {
			// Instantiate the bean if it is not in the specified scope.
			// The code for that depends on what attributes were specified
			// in the jsp:usebean tag.
			String beanName0 = null;
			boolean isValueExpr = false;
			// beanName arrives as a plain String, a StringAttribute, or another JspAttribute from
			// a jsp:attribute child.
			if(beanName != null){
				if(beanName instanceof String){
					beanName0 = (String)beanName;
				}else if(beanName instanceof StringAttribute){
					beanName0 = ((StringAttribute)beanName).getAttributeValue();
				}else{
					// The JspAttribute first writes code that computes its value into a variable,
					// and that variable's name becomes the bean name.
					JspAttribute jsatt = (JspAttribute) beanName;
					jsatt.generate(writer, codeGen,
							CodeGenerator.getPageContextName(parent), null);
					beanName0 = jsatt.variableName;
				}
			}

			// When JspUtil accepts the text as an expression, the extracted expression is inserted
			// as Java code instead of a quoted literal.
			if (beanName0 != null
					&&
					JspUtil.isExpression(beanName0, isJspDocument)){
				beanName0  = JspUtil.getExpr(beanName0, isJspDocument);
				isValueExpr = true;
			}


			// Example: type="shop.Item" with beanName="shop.Book" casts to shop.Item and
			// instantiates "shop.Book"; class="shop.Cart" alone uses shop.Cart for both.
			final String className = (klass == null) ? type : klass;
			final String instance = (beanName0 !=null) ? beanName0 : klass;

			writer.println("try {");
			writer.pushIndent();

			if (isValueExpr) {
				writer.println(
						id + " = (" + className + ") "
								+  "java.beans.Beans.instantiate(this.getClass().getClassLoader(), "+
								instance+");");
			} else {
				writer.println(
						id + " = (" + className + ") "
								+  "java.beans.Beans.instantiate(this.getClass().getClassLoader(), "+
								ServletWriter.quoteString(instance) + ");");
			}

			writer.popIndent();
			// A missing class becomes an InstantiationException with the original message; any
			// other failure becomes a ServletException naming what was instantiated.
			writer.println(
					"} catch (ClassNotFoundException _ex) {");
			writer.pushIndent();
			if (isValueExpr) {
				writer.println(
						" throw new java.lang.InstantiationException (_ex.getMessage());");
			} else {
				writer.println(
						" throw new java.lang.InstantiationException (_ex.getMessage());");
			}
			writer.popIndent();

			writer.println("} catch (Exception _ex) {");
			writer.pushIndent();
			// For an expression the name is joined in at run time; otherwise it is written into
			// the message as a string literal.
			if (isValueExpr) {
				writer.println(
						" throw new ServletException (\"Cannot create bean of class \" + "
								+ instance + ", _ex);");
			} else {
				writer.println(
						" throw new ServletException (\"Cannot create bean of class \" + \""
								+ instance + "\", _ex);");
			}
			writer.popIndent();
			writer.println("}");
		}

		private void unlock(ServletWriter writer) {
			writer.popIndent();
			writer.println("} ");
		}

		/**
		 * Opens a block that only the BeanEndGenerator closes; code in between runs only when this
		 * request created the bean.
		 */
		private void generateInit(ServletWriter writer, String id) {
			writer.println(
					"if(_" + id + "_bean_just_created) {");
		}

		/**
		 * Given the attrs element, extract an explicit StringAttribute named
		 * attrName.
		 *
		 * @param attrName The name of the attribute to be extracted
		 * @return The value of the attribute or null
		 */
		public String getStringAttribute(String attrName)
				throws JspEngineException {
			// A String or StringAttribute yields its text; any other object, such as a
			// jsp:attribute value of another kind, makes this throw.
			Object obj = getAttribute(attrName);
			if (obj == null)
				return null;
			else if (obj instanceof String) {
				return (String) obj;
			} else if (obj instanceof StringAttribute) {
				return ((StringAttribute) obj).getAttributeValue();
			} else {
				throw new JspEngineException(
						ErrorMsgManager
								.getLocalizedString(
										JeusMessage_WebContainer5_4._5677,
										attrName));
			}
		}

		/**
		 * An explicit ValueAttribute matching attrName, if supplied in attrs
		 * elemen. If the Value element was not supplied explicitely, return
		 * null.
		 *
		 * @param name The name of the attribute to be extracted.
		 * @return The attribute or null.
		 */
		public Object getAttribute(String name) {
			// A missing attribute table behaves like a missing attribute.
			if (attrs == null)
				return null;
			Object obj = attrs.get(name);
			return obj;
		}
	}

	/**
	 * An terminal tag that finished up the BeanGenerator information
	 */
	class BeanEndGenerator extends Generator {
		public BeanEndGenerator(Mark start, Mark stop) {
			this.start = start;
			this.stop = stop;
		}

		/**
		 * Writes the closing brace whatever phase name it gets; it is registered only for the
		 * service method phase.
		 */
		public boolean generate(ServletWriter writer, String methodName) {
			writer.println("}");

			return true;
		}

	}

	/**
	 * For jsp:attribute children of useBean: only beanName takes runtime expressions, scripting is
	 * always on and no attribute is a fragment.
	 */
	private class UseBeanJspAttributeInfo implements JspattributeParser.JspAttributeInfo {
		public boolean isRTExprAttribute(String attr) {
			return attr.equals("beanName");
		}

		public boolean isEnableScript(String attr) {
			return true;
		}

		public boolean isJspFragment(String attr) {
			return false;
		}
	}

}
