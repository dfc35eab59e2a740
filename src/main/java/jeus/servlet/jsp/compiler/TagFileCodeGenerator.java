/*
 * Generates the Java source of a SimpleTagSupport handler class from a tag file. It collects tag,
 * attribute and variable directives while the file is parsed, then writes the class when the page
 * ends. The directive handlers fill tagAttributes, tagVariables and tagVarAliases.
 * endPageProcessing writes the header, the service-phase body inside doTag's try block, and then
 * the footer, which closes that block and copies AT_BEGIN and AT_END variables into the caller's
 * context. Only after the source is written does it hand a TagInfoData to the class handler and
 * check variable names against attribute names, so every directive must arrive before
 * endPageProcessing.
 */
package jeus.servlet.jsp.compiler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import jeus.servlet.jsp.JspDefaultConstants;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspEngineContext;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jsp.TagInfoData;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;

public class TagFileCodeGenerator extends CodeGenerator {

	/**
	 * Declared attributes keyed by name; the key lets handleAttributeDirective reject a second
	 * declaration of the same name. HashMap iteration order is unspecified, so generated fields,
	 * accessors and setAttribute calls follow no fixed order.
	 */
	private HashMap tagAttributes = new HashMap();

	/**
	 * Variables in declaration order; the finally block exports them in this order.
	 */
	private ArrayList tagVariables = new ArrayList();

	/**
	 * Maps an alias to the very TagVariableInfo object it was declared with; getVariableNames
	 * finds it by comparing values by identity.
	 */
	private HashMap tagVarAliases = new HashMap();

	private TagFileClassHandler tagFileClassHandler;

	/**
	 * Used when no tag directive gives body-content; bodyContentHandler accepts only scriptless,
	 * empty or tagdependent.
	 */
	private String bodyContent = "scriptless";

	private String displayName = null;

	/**
	 * Turned on only when dynamic-attributes has a value. It then adds the DynamicAttributes
	 * interface and a setDynamicAttribute method to the generated class.
	 */
	private boolean dynamicAttributes = false;

	private String dynamicAttributesName = null;

	private String smallIcon = null;

	private String largeIcon = null;

	private String description = null;

	private String example = null;

	public TagFileCodeGenerator(JspEngine pool, JspReader reader, ServletWriter writer,
			TagFileClassHandler tagFileClassHandler) {
		super(pool, null, reader, writer);
		this.tagFileClassHandler = tagFileClassHandler;
	}

	/**
	 * Returns the list itself, so a caller sees variables added by later directives.
	 */
	public ArrayList getTagVariables() {
		return tagVariables;
	}

	/**
	 * Packs the collected directives into a TagInfoData for the class handler. The attribute array
	 * follows HashMap iteration order and the variable array keeps declaration order. The tag name
	 * comes from the handler's TagFileInfo and the class name from its fully qualified handler
	 * name.
	 */
	private void setTagInfoData() {
		TagAttributeInfo[] tags = new TagAttributeInfo[tagAttributes.size()];
		Iterator it = tagAttributes.values().iterator();
		int k = 0;
		while (it.hasNext()) {
			TagAttributeInfo tai = (TagAttributeInfo) it.next();
			tags[k++] = tai;

		}

		// TagVariableInfo
		TagVariableInfo[] vars = new TagVariableInfo[tagVariables.size()];
		for (k = 0; k < vars.length; k++) {
			vars[k] = (TagVariableInfo) tagVariables.get(k);
		}
		tagFileClassHandler.setTagInfoData(new TagInfoData(tagFileClassHandler.getTagFileInfo().getName(),
				tagFileClassHandler.getFQNClassName(), bodyContent, description, null, tags, displayName, smallIcon,
				largeIcon, vars, dynamicAttributes, example));
	}

	/**
	 * Seeds the import list with the standard imports; generateHeader later writes each distinct
	 * entry once, together with any added by import directives.
	 */
	public void beginPageProcessing() throws JspEngineException {

		for (int k = 0; k < JspDefaultConstants.STANDARD_IMPORTS.length; k++)
			imports.addElement(JspDefaultConstants.STANDARD_IMPORTS[k]);
		
	}

	/**
	 * The order is fixed. The header leaves doTag's try block open, the service phase writes into
	 * it, and the footer closes it. Tag info is set and names are checked after the source is
	 * written, so a name clash still throws once output has been produced.
	 */
	public void endPageProcessing() throws JspEngineException {

		generateHeader();
		writer.println();
		generateAll("ServiceMethodPhase");
		writer.println();
		generateFooter();
		setTagInfoData();
		checkNameDuplication();
	}

	/**
	 * Throws if a name-given variable has the same name as a declared attribute. Variables
	 * declared by name-from-attribute have a null name-given, and the lookup then finds nothing,
	 * because handleAttributeDirective never stores a null name.
	 */
	private void checkNameDuplication() throws JspEngineException {
		Iterator it = tagVariables.iterator();
		while (it.hasNext()) {
			TagVariableInfo vi = (TagVariableInfo) it.next();
			String viName = vi.getNameGiven();
			Object dup = tagAttributes.get(viName);
			if (dup != null)
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5216, viName));
		}
	}

	/**
	 * Writes the package, the imports, the class declaration, the attribute accessors, the
	 * optional dynamic-attribute setter, the class-declaration phase and a JspContextWrapper
	 * around the supplied context. It then opens doTag and its try block and leaves the class,
	 * doTag and the try open for generateFooter to close. Inside doTag, jspContext and pageContext
	 * refer to the wrapper, while _jspParentContext is the caller's context taken from
	 * super.getJspContext().
	 */
	private void generateHeader() throws JspEngineException {
		String pkgname = tagFileClassHandler.getHandlerPackageName();
		String clsname = tagFileClassHandler.getHandlerClassName();
		writer.println("package " + (pkgname) + ";");
		writer.println();
		// imports
		Enumeration e = imports.elements();
		Hashtable dup = new Hashtable();
		while (e.hasMoreElements()) {
			String imp = (String) e.nextElement();
			if (dup.get(imp) == null) {
				// The Hashtable serves as a seen-set: the first occurrence of an import is written
				// and later repeats are skipped.
				dup.put(imp, new Boolean(true));
				writer.println("import " + (imp) + ";");
			}
		}
		writer.println();
		writer.println();

		writer.println("public class " + (clsname));
		writer.println("    extends javax.servlet.jsp.tagext.SimpleTagSupport");
		// The interface is declared only when generateSetDynamic below also supplies its method.
		if (dynamicAttributes)
			writer.println("    implements javax.servlet.jsp.tagext.DynamicAttributes");
		writer.println("{");
		writer.pushIndent();
		writer.println();

		generateAttributes();

		if (dynamicAttributes) {
			generateSetDynamic();
		}

		generateAll("ClassDeclarationPhase");
		writer.println();
		writer.println("protected JspContext jspContext;");
		writer.println("public void setJspContext(JspContext ctx) {");
		writer.pushIndent();
		writer.println("super.setJspContext(ctx);");
		writer.println("this.jspContext = new jeus.servlet.jsp.JspContextWrapper(ctx);");
		writer.popIndent();
		writer.println("}");

		writer.println("public JspContext getJspContext() {");
		writer.pushIndent();
		writer.println("return this.jspContext;");
		writer.popIndent();
		writer.println("}");
		writer.println();
		// doTag()
		writer.println("public void doTag() throws JspException, IOException {");
		writer.pushIndent();
		writer.println("java.lang.Object jspValue;");
		writer.println("JspContext jspContext = getJspContext();");
		writer.println("PageContext pageContext = (PageContext)getJspContext();");
		writer.println("PageContext _jspParentContext = (PageContext)super.getJspContext();");
		writer.println("HttpServletRequest request = null;");
		writer.println("HttpServletResponse response = null;");
		writer.println("HttpSession session = null;");
		writer.println("ServletContext application = null;");
		writer.println("ServletConfig config = null;");
		writer.println("javax.servlet.jsp.JspWriter out = null;");
		writer.println("java.io.Writer _jspSout = null;");
		writer.println();
		writer.println("try {");
		writer.pushIndent();
		writer.println("request = (HttpServletRequest)_jspParentContext.getRequest();");
		writer.println("response = (HttpServletResponse)_jspParentContext.getResponse();");
		writer.println("session = _jspParentContext.getSession();");
		writer.println("application = _jspParentContext.getServletContext();");
		writer.println("config = _jspParentContext.getServletConfig();");
		writer.println("out = jspContext.getOut();");

		// Copies each attribute into the tag's own context as a page attribute of the same name,
		// so the body can refer to it by name. For example, attribute "color" yields
		// jspContext.setAttribute("color", getColor());.
		Iterator it = tagAttributes.values().iterator();
		while (it.hasNext()) {
			TagAttributeInfo info = (TagAttributeInfo) it.next();
			String name = info.getName();
			char[] chars = name.toCharArray();
			// Only the first character is capitalized to form the getter name, matching
			// generateAttributes: "maxCount" becomes getMaxCount.
			chars[0] = Character.toUpperCase(chars[0]);
			String capitalName = new String(chars);

			writer.println("jspContext.setAttribute(\"" + name + "\", get" + capitalName + "());");
		}
	}

	/**
	 * Emits a private field plus a setter and a getter for each attribute, typed by the declared
	 * type. That type is java.lang.String by default and JspFragment for fragment attributes.
	 * Accessor names capitalize only the first letter, so "url" gives setUrl and getUrl.
	 */
	private void generateAttributes() {
		writer.println();
		writer.println("// attributes");
		Iterator it = tagAttributes.values().iterator();
		while (it.hasNext()) {
			TagAttributeInfo info = (TagAttributeInfo) it.next();
			writer.println("private " + info.getTypeName() + " " + info.getName() + ";");
		}
		// A fresh iterator is needed because the first loop used up the previous one.
		it = tagAttributes.values().iterator();

		writer.println();
		writer.println("// setters and getters for attributes");
		while (it.hasNext()) {
			TagAttributeInfo info = (TagAttributeInfo) it.next();
			String type = info.getTypeName();
			String name = info.getName();
			char[] chars = name.toCharArray();
			chars[0] = Character.toUpperCase(chars[0]);
			String capitalName = new String(chars);

			// setter
			writer.println("public void set" + capitalName + "(" + type + " " + name + ") {");
			writer.pushIndent();
			writer.println("this." + name + " = " + name + ";");
			writer.popIndent();
			writer.println("}");
			writer.println();
			// getter
			writer.println("public " + type + " get" + capitalName + "() {");
			writer.pushIndent();
			writer.println("return " + name + ";");
			writer.popIndent();
			writer.println("}");
			writer.println();
		}
	}

	/**
	 * The generated method ignores attributes that carry a namespace URI and stores the rest in a
	 * map held as a page attribute under the dynamic-attributes name, creating the map on first
	 * use. It reads the jspContext field, which only the generated setJspContext assigns, so that
	 * setter must have run first.
	 */
	private void generateSetDynamic() {
		writer.println("public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {");
		writer.pushIndent();

		writer.println("if (uri != null) return;");
		writer.println("Map map = (Map)jspContext.getAttribute(\"" + dynamicAttributesName + "\");");
		writer.println("if (map == null) {");
		writer.pushIndent();
		writer.println("map = new java.util.HashMap();");
		writer.println("jspContext.setAttribute(\"" + dynamicAttributesName + "\", map);");
		writer.popIndent();
		writer.println("}");
		writer.println("map.put(localName, value);");

		writer.popIndent();
		writer.println("}");
	}

	/**
	 * Closes the try opened by generateHeader. The generated catch rethrows JspException and
	 * IllegalStateException unchanged and wraps every other Throwable in a JspException. The
	 * finally block exports variables. The method then closes doTag, emits split functions and
	 * template string declarations at class level, and closes the class.
	 */
	private void generateFooter() throws JspEngineException {
		writer.popIndent();

		writer.println("} catch (Throwable t) {");
		writer.pushIndent();
		writer.println("if (t instanceof JspException)");
		writer.pushIndent();
		writer.println("throw (JspException)t;");
		writer.popIndent();
		writer.println("else if (t instanceof IllegalStateException)");
		writer.pushIndent();
		writer.println("throw (IllegalStateException)t;");
		writer.popIndent();
		writer.println("else");
		writer.pushIndent();
		writer.println("throw new JspException(t);");
		writer.popIndent();
		writer.println("} finally {");
		writer.pushIndent();

		// export tag variables
		Iterator it = tagVariables.iterator();
		while (it.hasNext()) {
			TagVariableInfo info = (TagVariableInfo) it.next();
			// Only AT_BEGIN and AT_END variables are copied back; NESTED ones stay inside the tag.
			// A null value removes the caller's page attribute instead of leaving an old value.
			// For name-given "total", the generated code sets "total" on _jspParentContext from
			// jspContext when that value is not null and otherwise removes it from page scope.
			if (info.getScope() == VariableInfo.AT_BEGIN || info.getScope() == VariableInfo.AT_END) {
				String[] names = getVariableNames(info);

				writer.println("if ((jspValue = jspContext.getAttribute(" + names[0] + ")) != null) {");
				writer.pushIndent();

				writer.println("_jspParentContext.setAttribute(" + names[1] + ", jspValue);");

				writer.popIndent();
				writer.println("} else {");
				writer.pushIndent();
				writer.println("_jspParentContext.removeAttribute(" + names[1] + ", PageContext.PAGE_SCOPE);");

				writer.popIndent();
				writer.println("}");
			}
		}

		writer.popIndent();
		writer.println("}");

		writer.popIndent();
		writer.println("}");

		// Split functions and template strings must follow the end of doTag and precede the
		// class's closing brace.
		generateSplittedFunctions();

		generateAll("TemplateStringDeclarationPhase");

		writer.popIndent();
		writer.println("}");
	}

	/**
	 * The names of a tag variable as generated code: [0] its name in the tag's own context, [1]
	 * its name in the caller's. A variable declared with name-from-attribute is named by its alias
	 * in the tag and by the value of that attribute in the caller.
	 */
	String[] getVariableNames(TagVariableInfo info) {
		String name = info.getNameGiven();
		if (name != null)
			return new String[] { "\"" + name + "\"", "\"" + name + "\"" };
		// For name-from-attribute, the tag-side name defaults to the attribute's name and is
		// replaced by an alias mapped to this same object. The caller-side name is a generated
		// getter call cast to String. For example, name-from-attribute="var" with alias="result"
		// gives {"\"result\"", "(String)getVar()"}.
		String attrName = info.getNameFromAttribute();
		name = attrName;
		Iterator ai = tagVarAliases.keySet().iterator();
		while (ai.hasNext()) {
			Object key = ai.next();
			if (tagVarAliases.get(key) == info)
				name = (String) key;
		}
		char[] chars = attrName.toCharArray();
		chars[0] = Character.toUpperCase(chars[0]);
		return new String[] { "\"" + name + "\"", "(String)get" + new String(chars) + "()" };
	}

	public void handleDirective(String directive, Mark start, Mark stop, Hashtable attrs) throws JspEngineException {
		// 'page' directives are ignored
		if (directive.equals("tag"))
			handleTagDirective(start, stop, attrs);
		if (directive.equals("taglib"))
			handleTaglibDirective(start, stop, attrs);

		if (directive.equals("include")) {
			handleIncludeDirective(start, stop, attrs);
		}

		if (directive.equals("attribute"))
			handleAttributeDirective(start, stop, attrs);

		if (directive.equals("variable"))
			handleVariableDirective(start, stop, attrs);

	}

	/**
	 * Keys are compared without regard to case, and each value is a Vector whose first element is
	 * used. Unrecognized keys are skipped. The fields outlive one directive, so a later tag
	 * directive overwrites values set by an earlier one.
	 */
	private void handleTagDirective(Mark start, Mark stop, Hashtable attrs) throws JspEngineException {
		for (Enumeration e = attrs.keys(); e.hasMoreElements();) {
			String attr = (String) e.nextElement();
			if (attr.equalsIgnoreCase("display-name")) {
				Vector value = (Vector) attrs.get(attr);
				displayName = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("body-content")) {
				Vector value = (Vector) attrs.get(attr);
				bodyContentHandler(value);
				continue;
			}
			if (attr.equalsIgnoreCase("dynamic-attributes")) {
				Vector value = (Vector) attrs.get(attr);
				dynamicAttributesHandler(value);
				continue;
			}
			if (attr.equalsIgnoreCase("small-icon")) {
				Vector value = (Vector) attrs.get(attr);
				smallIcon = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("large-icon")) {
				Vector value = (Vector) attrs.get(attr);
				largeIcon = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("description")) {
				Vector value = (Vector) attrs.get(attr);
				description = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("example")) {
				Vector value = (Vector) attrs.get(attr);
				example = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("language")) {
				Vector value = (Vector) attrs.get(attr);
				languageHandler(value);
				continue;
			}
			if (attr.equalsIgnoreCase("import")) {
				Vector value = (Vector) attrs.get(attr);
				importHandler(value);
				continue;
			}
			if (attr.equalsIgnoreCase("pageEncoding")) {
				Vector value = (Vector) attrs.get(attr);
				pageEncodingHandler(value);
				continue;
			}
			if (attr.equalsIgnoreCase("isELIgnored")) {
				Vector value = (Vector) attrs.get(attr);
				isELIgnoredHandler(value);
				continue;
			}
		}
	}

	/**
	 * The defaults are: not required, not a fragment, runtime expressions allowed, type
	 * java.lang.String. A name is mandatory, and fragment=true replaces any declared type with
	 * JspFragment. Boolean.valueOf treats anything but "true", in any case, as false.
	 */
	private void handleAttributeDirective(Mark start, Mark stop, Hashtable attrs) throws JspEngineException {

		String name = null;
		boolean required = false;
		boolean fragment = false;
		boolean rtexprvalue = true;
		String type = "java.lang.String";

		for (Enumeration e = attrs.keys(); e.hasMoreElements();) {
			String attr = (String) e.nextElement();
			if (attr.equalsIgnoreCase("name")) {
				Vector value = (Vector) attrs.get(attr);
				name = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("required")) {
				Vector value = (Vector) attrs.get(attr);
				required = Boolean.valueOf((String) value.get(0)).booleanValue();
				continue;
			}
			if (attr.equalsIgnoreCase("fragment")) {
				Vector value = (Vector) attrs.get(attr);
				fragment = Boolean.valueOf((String) value.get(0)).booleanValue();
				continue;
			}
			if (attr.equalsIgnoreCase("rtexprvalue")) {
				Vector value = (Vector) attrs.get(attr);
				rtexprvalue = Boolean.valueOf((String) value.get(0)).booleanValue();
				continue;
			}
			if (attr.equalsIgnoreCase("type")) {
				Vector value = (Vector) attrs.get(attr);
				type = (String) value.get(0);
				continue;
			}
		}

		if (name == null)
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5217));

		if (fragment)
			type = "javax.servlet.jsp.tagext.JspFragment";

		TagAttributeInfo info = new TagAttributeInfo(name, required, type, rtexprvalue, fragment);

		// put replaces the entry before the duplicate check, so when it throws, the map holds the
		// later declaration.
		Object old = tagAttributes.put(name, info);

		if (old != null) {
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5218, name));
		}
	}

	/**
	 * The value names the page attribute that holds the dynamic-attribute map. Once set to true,
	 * the flag is never reset.
	 */
	private void dynamicAttributesHandler(Vector value) {
		dynamicAttributesName = (String) value.get(0);
		if (dynamicAttributesName != null)
			dynamicAttributes = true;
	}

	/**
	 * The comparison is case-sensitive, so "Empty" or "JSP" raises the error.
	 */
	private void bodyContentHandler(Vector value) throws JspEngineException {
		bodyContent = (String) value.get(0);
		if (!(bodyContent.equals("scriptless") || bodyContent.equals("empty") || bodyContent.equals("tagdependent")))
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5219, bodyContent));
	}

	/**
	 * Exactly one of name-given and name-from-attribute is required; having neither or both raises
	 * the same message. An alias is allowed only with name-from-attribute. Defaults are NESTED
	 * scope, declare true and class java.lang.String. Any scope other than exactly AT_BEGIN or
	 * AT_END becomes NESTED.
	 */
	private void handleVariableDirective(Mark start, Mark stop, Hashtable attrs) throws JspEngineException {
		String nameGiven = null;
		String nameFromAttribute = null;
		String alias = null;
		String variableClass = "java.lang.String";
		boolean declare = true;
		int scope = VariableInfo.NESTED;

		for (Enumeration e = attrs.keys(); e.hasMoreElements();) {
			String attr = (String) e.nextElement();
			if (attr.equalsIgnoreCase("name-given")) {
				Vector value = (Vector) attrs.get(attr);
				nameGiven = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("name-from-attribute")) {
				Vector value = (Vector) attrs.get(attr);
				nameFromAttribute = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("alias")) {
				Vector value = (Vector) attrs.get(attr);
				alias = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("variable-class")) {
				Vector value = (Vector) attrs.get(attr);
				variableClass = (String) value.get(0);
				continue;
			}
			if (attr.equalsIgnoreCase("declare")) {
				Vector value = (Vector) attrs.get(attr);
				declare = Boolean.valueOf((String) value.get(0)).booleanValue();
				continue;
			}
			if (attr.equalsIgnoreCase("scope")) {
				// "AT_BEGIN" | "AT_END" | "NESTED"
				Vector value = (Vector) attrs.get(attr);
				String v = (String) value.get(0);
				if (v.equals("AT_BEGIN")) {
					scope = VariableInfo.AT_BEGIN;
					continue;
				}
				if (v.equals("AT_END")) {
					scope = VariableInfo.AT_END;
					continue;
				}
				scope = VariableInfo.NESTED;
			}
		}

		if (nameGiven == null && nameFromAttribute == null)
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5220));
		if (nameGiven != null && nameFromAttribute != null)
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5220));
		if (alias != null && nameFromAttribute == null)
			throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5221));

		TagVariableInfo info = new TagVariableInfo(nameGiven, nameFromAttribute, variableClass, declare, scope);
		// A repeated alias replaces the earlier mapping in tagVarAliases.
		tagVariables.add(info);
		if (alias != null)
			tagVarAliases.put(alias, info);
	}

	public TagFileClassHandler getTagFileClassHandler() {
		return tagFileClassHandler;
	}

	/**
	 * No engine context is available to a tag file generator, so this returns null.
	 */
	public JspEngineContext getCtxt() {
		return null;
	}

}
