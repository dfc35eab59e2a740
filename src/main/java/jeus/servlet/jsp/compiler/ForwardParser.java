/*
 * Recognizes <jsp:forward> in its empty form and its bodied form, whose body may hold <jsp:param>
 * elements, and queues a ForwardGenerator in the service-method phase. While the body is parsed,
 * the generator sits on the code generator's parent stack so nested param generators attach to it
 * as children. At generation time the page value is resolved as EL, a scripting expression or a
 * literal. The emitted Java clears the output buffer, calls pageContext.forward with the
 * parameters appended as a query string, and returns at once.
 */
package jeus.servlet.jsp.compiler;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class ForwardParser extends Parser {

	private static final String	OPEN_FORWARD		= "<jsp:forward";
	private static final String	CLOSE_FORWARD_NO_BODY			= "/>";
	private static final String	CLOSE_FORWARD_BODY			= ">";
	private static final String	CLOSE_FORWARD		= "</jsp:forward>";
	private static final String OPEN_INDIVIDUAL_PARAM = "<jsp:param";
	private static final String CLOSE_INDIVIDUAL_PARAM = "/>";
	public static final Vector JSP_PARAM = new Vector();
	
	static {
		JSP_PARAM.add(new ParamParser());
	}

	public boolean accept(CodeGenerator _codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser _parentParser)
		throws JspEngineException {
		Generator gen = null;
		boolean isXmlDoc = (xmlViewer == null) ? true : false;

		if (reader.matches(OPEN_FORWARD)) {

			// Marked before the tag name is skipped, so the element range starts at
			// "<jsp:forward".
			Mark start = reader.mark();
			Mark stop = null;
			reader.advance(OPEN_FORWARD.length());
			Hashtable attrs = reader.parseTagAttributes();
			Hashtable param = new Hashtable();

			// Only the page attribute is allowed.
			JspParser.checkAttributes("Forward", attrs.keys(), validAttributes);
			reader.skipSpaces();

			// "/>" ends an empty element; otherwise ">" must follow or a parse error is raised.
			if (!reader.matches(CLOSE_FORWARD_NO_BODY)) {
				// has body
				if (!reader.matches(CLOSE_FORWARD_BODY)) {
					throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:forward>"));
				}

				reader.advance(CLOSE_FORWARD_BODY.length());

				// add this forward generator to code generator.
				reader.skipSpaces();
				// The generator is created before its body is parsed and has no stop mark yet;
				// stop is set once the closing tag has been read.
				gen = new ForwardGenerator(attrs, param, start, null, isXmlDoc, _codeGen.isELIgnored);
				if(!reader.matches(CLOSE_FORWARD)) {
					parser.flushCharData();
					// The push and pop must stay paired around the parse so param generators
					// become children of this forward. ACCEPT_JSPPARAM limits what the body may
					// contain, and parsing ends at the closing tag.
					_codeGen.pushParentGeneratorStack(gen);
					parser.parse(this, CLOSE_FORWARD, ParamParser.ACCEPT_JSPPARAM, null, true);
					parser.flushCharData();
					_codeGen.popParentGeneratorStack();
					reader.skipSpaces();
				}

				// Whether or not a body was parsed, the reader must now be at the closing tag.
				if (!reader.matches(CLOSE_FORWARD)) {
					throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:forward>"));
				}
				reader.advance(CLOSE_FORWARD.length());
				stop = reader.mark();
				gen.stop = stop;
				parser.flushCharData();

			} else {
				// has no body
				reader.advance(CLOSE_FORWARD_NO_BODY.length());
				stop = reader.mark();
				parser.flushCharData();
				gen = new ForwardGenerator(attrs, param, start, stop, isXmlDoc, _codeGen.isELIgnored);
			}

			// Standard-syntax pages also record the element's range in the XML view.
			if (!isXmlDoc) {
				xmlViewer.addForward(reader, start, stop);
			}

			// now add this one
			_codeGen.addGenerator(gen, "ServiceMethodPhase");
			return true;
		}

		return false;
	}

	// represents a <jsp:forward> tag
	class ForwardGenerator extends Generator {

		String		page;

		boolean		isExpression	= false;

		boolean		isXmlDoc		= false;

		Hashtable	params;

		private String			elIgnore;

		public ForwardGenerator(Hashtable attrs, Hashtable param, Mark start, Mark stop, boolean isXmlDoc, String elIgnore) throws JspEngineException {

			this.start = start;
			this.stop = stop;
			this.elIgnore = elIgnore;
			WebProperties props = PropertyUtil.getContextProperties();
			// In J2EE-compatible mode any attribute besides page is an error; page itself is
			// required in every mode.
			if (attrs.size() != 1 && props.J2EE_COMPATIBLE.value) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5576));
			}

			page = (String) attrs.get("page");
			if (page == null) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5577));
			}

			params = param;

			this.isXmlDoc = isXmlDoc;
			// Computed once here; generate consults it only after the EL check fails.
			isExpression = JspUtil.isExpression(page, isXmlDoc) ? true : false;
		}

		public boolean generate(ServletWriter writer, String phase) throws JspEngineException {
			String forwardedPage = null;
			// EL is checked before a scripting expression; a plain value has its trailing spaces
			// trimmed and becomes a quoted Java string.
			if (ExpressionEvaluatorParser.checkEL(page, elIgnore)) {
				forwardedPage = ExpressionEvaluatorParser.generate(page, null, null);

			} else if (isExpression) {
				forwardedPage = JspUtil.getExpr(page, isXmlDoc);

			} else {
				forwardedPage = ServletWriter.quoteString(JspUtil.trimTrailingSpace(page));
			}
			// The if (true) block keeps the Java compiler from rejecting code generated after the
			// return as unreachable. out.clear() discards output buffered so far before
			// forwarding.
			writer.println("if (true) {");
			writer.pushIndent();
			// clear output buffer first.
			writer.println("out.clear();");
			writer.indent();
			writer.print(new StringBuffer().append("pageContext.forward(").append(forwardedPage).toString());
			// When the page text already contains "?", the first parameter is joined with "&"
			// instead of "?"; for "a.jsp?x=1" every parameter gets "&". The check inspects the
			// generated expression text, not the runtime URL.
			boolean hasQstr = (forwardedPage.indexOf("?") >= 0);
			boolean initial = true;
			String sep = "?";
			if (params.size() > 0) {
				Enumeration keys = params.keys();

				while (keys.hasMoreElements()) {

					String key = (String) keys.nextElement();
					String[] value = (String[]) params.get(key);

					if (initial) {
						sep = (hasQstr) ? "&" : "?";
						initial = false;
					} else
						sep = "&";

					writer.print(new StringBuffer().append(" + \"").append(sep).toString());

					// Parameter names must be literal; a scripting expression or EL name raises a
					// parse error.
					if (JspUtil.isExpression(key, isXmlDoc)) {
						throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5375));
					} else if(ExpressionEvaluatorParser.checkEL(key, elIgnore)) {
					    throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5375));
					} else {
						writer.print(new StringBuffer().append(" + \"").append(key).append("=\"").toString());
					}

					// Values are URL-encoded when URL_ENCODE_JSP_PARAM is set.
					WebProperties props = PropertyUtil.getContextProperties();
					// Scripting and EL values are evaluated at runtime and, when
					// URL_ENCODE_JSP_PARAM is set, URL-encoded at runtime; literal values are
					// encoded here, while the code is generated.
					for (int i = 0; i < value.length; i++) {
						if (JspUtil.isExpression(value[i], isXmlDoc)) {
							String tmpStr = null;

							if (props.URL_ENCODE_JSP_PARAM.value) {
								tmpStr = new StringBuffer().append("java.net.URLEncoder.encode(\"\" + (").append(JspUtil.getExpr(value[i], isXmlDoc)).append("))").toString();
							} else {
								tmpStr = new StringBuffer().append("(").append(JspUtil.getExpr(value[i], isXmlDoc)).append(")").toString();
							}

							writer.print(new StringBuffer().append(" + ").append(tmpStr).toString());
						} else if(ExpressionEvaluatorParser.checkEL(value[i], elIgnore)) {
							String tmpStr = null;
							if (props.URL_ENCODE_JSP_PARAM.value) {
								tmpStr = new StringBuffer().append("java.net.URLEncoder.encode(\"\" + (").append(ExpressionEvaluatorParser.generate(value[i], null , null)).append("))").toString();
							} else {
								tmpStr = new StringBuffer().append("(").append(ExpressionEvaluatorParser.generate(value[i], null , null)).append(")").toString();
							}

							writer.print(new StringBuffer().append(" + ").append(tmpStr).toString());
						} else {
							String tmpStr = null;
							if (props.URL_ENCODE_JSP_PARAM.value) {
								tmpStr = new StringBuffer().append("\"").append(URLEncoder.encode(value[i])).append("\"").toString();
							} else {
								tmpStr = new StringBuffer().append("\"").append(value[i]).append("\"").toString();
							}

							writer.print(new StringBuffer().append(" + ").append(tmpStr).toString());
						}
					}
				}
			}

			// A separator is printed before each child is examined, and then a ParamGenerator
			// writes its own part of the query string.
			if (hasChildren()) {
				Enumeration elements = children.elements();
				while (elements.hasMoreElements()) {
					if (initial) {
						sep = (hasQstr) ? "&" : "?";
						initial = false;
					} else
						sep = "&";

					writer.print(new StringBuffer().append(" + \"").append(sep).append("\"").toString());

					Generator gen = (Generator) elements.nextElement();

					// Whitespace text in the body is marked obsolete instead of being written; any
					// other kind of child raises an error.
					if (gen instanceof ParamParser.ParamGenerator) {
						gen.generate(writer, phase);
					} else if (gen instanceof VariableCharDataGenerator) {
						// ignore whitespace within forwards.
						gen.setObsolete();
					} else if (gen instanceof CharDataGenerator) {
						// ignore whitespace within forwards.
						gen.setObsolete();
					} else {
						throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5573));
					}
				}
			}

			writer.println(");");
			// A forward with no parent generator emits a bare return; a nested forward emits
			// return true.
			if(parent == null) {
				writer.println("return;");
			} else {
				writer.println("return true;");
			}
			writer.popIndent();
			writer.println("}");
			return true;
		}
	}

	/**
	 * The attribute names that checkAttributes accepts for this element.
	 */
	private static final String	validAttributes[]	= { "page" };

}// ForwardParser
