/*
 * Recognises a `<jsp:invoke` action at the reader's position and reads its attributes from the
 * start tag, from nested jsp:attribute elements, or from both. It validates them and registers an
 * InvokeGenerator for the service-method phase. The action is accepted only while parsing a tag
 * file. The generator writes Java that copies AT_BEGIN and NESTED tag variables into the parent
 * context and then invokes the named fragment. Depending on whether var or varReader is given, the
 * fragment's output goes either to the current writer or to a captured string or reader stored
 * under that name.
 */
package jeus.servlet.jsp.compiler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class InvokeParser extends Parser {
	private static final String OPEN_INVOKE = "<jsp:invoke";
	private static final String CLOSE_INVOKE = "/>";
	private static final String END_INVOKE_TAG = "</jsp:invoke>";
	private static final String CLOSE_TAG = ">";
	private static final String[] validAttributes = { "fragment", "var",
			"varReader", "scope" };

	public boolean accept(CodeGenerator codeGen, JspReader reader,
			JspParser parser, JspXmlViewer xmlViewer, Parser parentParser)
			throws JspEngineException {
		// A null xmlViewer marks XML-syntax input, so no XML-view entry is recorded for the tag
		// later on.
		boolean isJspDocument = (xmlViewer == null);

		// When the input does not start with the open tag, the reader is not advanced and false is
		// returned.
		if (reader.matches(OPEN_INVOKE)) {
			Mark start = reader.mark();
			reader.advance(OPEN_INVOKE.length());
			Hashtable attrs = reader.parseTagAttributes();
			// Start-tag attribute names are checked against the four valid names before the scope
			// rules are applied.
			JspParser.checkAttributes("Invoke", attrs.keys(), validAttributes);
			internalValidate(attrs);
			reader.skipSpaces();

			// Two forms are accepted: a self-closing `/>`, or `>` followed by jsp:attribute
			// elements and `</jsp:invoke>`. Anything else is a parse error reported at the current
			// mark.
			if (reader.matches(CLOSE_INVOKE)) {
				reader.advance(CLOSE_INVOKE.length());
			} else if (reader.matches(CLOSE_TAG)) {
				reader.advance(CLOSE_TAG.length());
				reader.skipSpaces();
				Hashtable jspAttributes = new Hashtable();
				Attribute jspAttribute = null;
				JspInvokeJspAttributeInfo rtmap = new JspInvokeJspAttributeInfo();
				// parse returns null once no further jsp:attribute element follows. Each result is
				// cast to StringAttribute, because rtmap declares that no value is a runtime
				// expression or a fragment.
				while ((jspAttribute = JspattributeParser.parse(xmlViewer,
						reader, parser, codeGen, this, rtmap)) != null) {
					jspAttributes.put(jspAttribute.attributeName,
							((StringAttribute) jspAttribute)
									.getAttributeValue());
				}

				if (jspAttributes.size() > 0) {
					// Body attributes overwrite start-tag attributes of the same name. Validation
					// runs again because a scope given in the start tag may only now be paired
					// with a var from the body.
					attrs.putAll(jspAttributes);
					internalValidate(attrs);
					JspParser.checkAttributes("Invoke", attrs.keys(),
							validAttributes);
				}

				reader.skipSpaces();

				if (reader.matches(END_INVOKE_TAG)) {
					reader.advance(END_INVOKE_TAG.length());
				} else {
					throw new JspParseException(reader.mark(), ErrorMsgManager
							.getLocalizedString(
									JeusMessage_WebContainer5_4._5571,
									"<jsp:invoke>"));
				}
			} else {
				throw new JspParseException(reader.mark(), ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer5_4._5571,
								"<jsp:invoke>"));
			}

			// The tag is consumed before this check, so the error mark points just past the
			// action.
			if (!parser.isTagFile()) {
				throw new JspParseException(reader.mark(), ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer5_4._5572,
								"<jsp:invoke>"));
			}

			Mark stop = reader.mark();
			parser.flushCharData();

			if (!isJspDocument) {
				xmlViewer.addInvoke(reader, start, stop);
			}

			Generator gen = new InvokeGenerator(attrs, start, stop,
					isJspDocument,
					(TagFileCodeGenerator) codeGen);
			codeGen.addGenerator(gen, "ServiceMethodPhase");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans the keys case-insensitively. scope must be exactly page, request, session or
	 * application, and scope without var or varReader is rejected. For example, {fragment=f,
	 * scope=request} fails the final check, and scope=Request fails the value check.
	 */
	private void internalValidate(Hashtable attrs) throws JspParseException {
		String value;
		boolean isScope = false;
		boolean isVar = false;
		boolean isVarReader = false;

		for (Enumeration attrNames = attrs.keys(); attrNames
				.hasMoreElements();) {
			String attrName = (String) attrNames.nextElement();

			if (attrName != null) {
				if (attrName.equalsIgnoreCase("var")) {
					isVar = true;
				} else if (attrName.equalsIgnoreCase("varReader")) {
					isVarReader = true;
				} else if (attrName.equalsIgnoreCase("scope")) {
					// Uses the key as spelled in the table, so a key such as "Scope" is still read
					// correctly.
					value = (String) attrs.get(attrName);

					if (value.equals("page") || value.equals("request")
							|| value.equals("session")
							|| value.equals("application")) {
						isScope = true;
					} else {
						throw new JspParseException(
								"invalid 'scope' value : " + value);
					}
				}
			}
		}

		if (isScope && (!isVar) && (!isVarReader)) {
			throw new JspParseException(ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer5._5376));
		}
	}

	/**
	 * Tells JspattributeParser that a jsp:attribute inside jsp:invoke is never a runtime
	 * expression or a fragment, and that scripting is allowed in it.
	 */
	private class JspInvokeJspAttributeInfo implements
			JspattributeParser.JspAttributeInfo {
		public boolean isRTExprAttribute(String attrname) {
			return false;
		}

		public boolean isEnableScript(String attrname) {
			return true;
		}

		public boolean isJspFragment(String attrname) {
			return false;
		}
	}

	/**
	 * Built at parse time with the merged attributes. fragment is required, and var and varReader
	 * cannot both be set. Both checks throw before any code is generated.
	 */
	class InvokeGenerator extends Generator {
		private String fragment;
		private String var;
		private String varReader;
		private String scope;
		private ArrayList tagVariables;
		private TagFileCodeGenerator tagCodeGen;
		private Hashtable attrs;
		private boolean isJspDocument = false;

		public InvokeGenerator(Hashtable attrs, Mark start, Mark stop,
				boolean isJspDocument, TagFileCodeGenerator tagCodeGen)
				throws JspEngineException {
			this.start = start;
			this.stop = stop;
			this.attrs = attrs;
			// The tag variable list is taken from the tag-file generator when this object is
			// constructed and is iterated in generate.
			this.tagVariables = tagCodeGen.getTagVariables();
			this.tagCodeGen = tagCodeGen;
			fragment = (String) attrs.get("fragment");

			if (fragment == null) {
				throw new JspEngineException(ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer5._5300));
			}

			var = (String) attrs.get("var");
			varReader = (String) attrs.get("varReader");
			scope = (String) attrs.get("scope");

			if (var != null & varReader != null) {
				throw new JspEngineException(ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer5._5377));
			}

			this.isJspDocument = isJspDocument;
		}

		@Override
		public boolean generate(ServletWriter writer, String phase) {
			int scope;
			char[] chars;
			Iterator it = tagVariables.iterator();

			// For each AT_BEGIN or NESTED variable, the emitted code reads names[0] from
			// jspContext. It then sets names[1] on the parent context, or removes it from page
			// scope when the value is null. Variables with any other scope are not synchronised
			// here.
			while (it.hasNext()) {
				TagVariableInfo info = (TagVariableInfo) it.next();
				scope = info.getScope();
				String[] names = tagCodeGen.getVariableNames(info);

				if (scope == VariableInfo.AT_BEGIN
						|| scope == VariableInfo.NESTED) {
					writer.println("if ((jspValue = jspContext.getAttribute("
							+ names[0] + ")) != null) {");
					writer.pushIndent();
					writer.println("_jspParentContext.setAttribute(" + names[1]
							+ ", jspValue);");
					writer.popIndent();
					writer.println("} else {");
					writer.pushIndent();
					writer.println("_jspParentContext.removeAttribute("
							+ names[1] + ", PageContext.PAGE_SCOPE);");
					writer.popIndent();
					writer.println("}");
				}
			}

			String fragmentMethod;
			// Builds the getter call by capitalising the first letter, for example fragment "body"
			// becomes "getBody()".
			chars = fragment.toCharArray();
			chars[0] = Character.toUpperCase(chars[0]);
			fragmentMethod = "get" + (new String(chars)) + "()";

			// JspFragment.invoke(null) writes to the JSP context's current writer. When a result
			// is to be stored, output is captured into the generated _jspSout instead.
			if ((varReader == null) && (var == null)) {
				writer.println(fragmentMethod + ".invoke(null);");
			} else {
				writer.println("_jspSout = new java.io.StringWriter();");
				writer.println(fragmentMethod + ".invoke(_jspSout);");
			}

			// varReader takes precedence in this chain and wraps the captured text in a
			// StringReader. var stores the plain string. Without scope, the two-argument
			// setAttribute stores the value in page scope.
			if (varReader != null) {
				if (this.scope == null) {
					writer.println("jspContext.setAttribute(\"" + varReader
							+ "\", new StringReader(_jspSout.toString()));");
				} else {
					writer.println("jspContext.setAttribute(\"" + varReader
							+ "\", new StringReader(_jspSout.toString()), "
							+ getScope(this.scope) + ");");
				}
			} else if (var != null) {
				if (this.scope == null) {
					writer.println("jspContext.setAttribute(\"" + var
							+ "\", _jspSout.toString());");
				} else {
					writer.println("jspContext.setAttribute(\"" + var
							+ "\", _jspSout.toString(), "
							+ getScope(this.scope) + ");");
				}
			}

			return true;
		}
	}

	/**
	 * Returns the PageContext constant as Java source text, matching the name case-insensitively.
	 * Unrecognised names fall back to page scope.
	 */
	private static String getScope(String _scope) {
		if (_scope.equalsIgnoreCase("page")) {
			return "PageContext.PAGE_SCOPE";
		} else if (_scope.equalsIgnoreCase("request")) {
			return "PageContext.REQUEST_SCOPE";
		} else if (_scope.equalsIgnoreCase("application")) {
			return "PageContext.APPLICATION_SCOPE";
		} else if (_scope.equalsIgnoreCase("session")) {
			return "PageContext.SESSION_SCOPE";
		}

		return "PageContext.PAGE_SCOPE"; // default
	}
}
