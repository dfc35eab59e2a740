/*
 * Parses jsp:include in its self-closing, empty-body and body forms and queues an IncludeGenerator
 * that writes a single pageContext.include call. In the body form, nested jsp:param elements are
 * parsed with the generator pushed as parent; at generation time each child ParamGenerator appends
 * its name=value text after a ? or & separator, while template-text children are marked obsolete.
 * The page attribute may be EL, a request-time expression or a literal, and flush is true only for
 * the exact string true.
 */
package jeus.servlet.jsp.compiler;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class IncludeParser extends Parser {
	private static final String OPEN_INCLUDE = "<jsp:include";
	private static final String CLOSE_INCLUDE_NO_BODY = "/>";
	private static final String CLOSE_INCLUDE_BODY = ">";
	private static final String CLOSE_INCLUDE = "</jsp:include>";
	private static final String OPEN_INDIVIDUAL_PARAM = "<jsp:param";
	private static final String CLOSE_INDIVIDUAL_PARAM = "/>";
	private static final String[] validAttributes = {"page",  "flush"};
	
	public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException {
		// A null XML viewer is taken to mean the input is a JSP document, which changes how
		// expressions in page and param values are recognised.
		boolean isJspDocument = (xmlViewer == null);
		if (reader.matches(OPEN_INCLUDE)) {
			Generator gen = null;
			Hashtable param = new Hashtable();
			Mark start = reader.mark();
			Mark stop = null;
			reader.advance(OPEN_INCLUDE.length());
			Hashtable attrs = reader.parseTagAttributes();
			JspParser.checkAttributes("Include", attrs.keys(), validAttributes);
			reader.skipSpaces();
			
			if(!reader.matches(CLOSE_INCLUDE_NO_BODY)) {
				if (!reader.matches(CLOSE_INCLUDE_BODY)) {
					throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:include>"));
				}
				reader.advance(CLOSE_INCLUDE_BODY.length());
				reader.skipSpaces();
				// After > only whitespace before </jsp:include> counts as an empty body, which
				// produces the same generator as the self-closing form.
				if (reader.matches(CLOSE_INCLUDE)) { // no body
					reader.advance(CLOSE_INCLUDE.length());
					stop = reader.mark();
					parser.flushCharData();
					gen = new IncludeGenerator(attrs, param, start, stop, isJspDocument, codeGen.isELIgnored);
				} else {
					// In the body form the generator is created before the body is parsed, with
					// stop still null; the real end mark is set once </jsp:include> is consumed.
					gen = new IncludeGenerator(attrs, param, start, stop, isJspDocument, codeGen.isELIgnored);
					reader.skipSpaces();
					parser.flushCharData();

					// While gen is on the parent stack, generators created by the body parse
					// become its children, which generate reads later; popping afterwards keeps
					// later elements from attaching to this include.
					codeGen.pushParentGeneratorStack(gen);
					parser.parse(this, CLOSE_INCLUDE, ParamParser.ACCEPT_JSPPARAM, null, true);
					parser.flushCharData();
					codeGen.popParentGeneratorStack();

					reader.skipSpaces();
					if (!reader.matches(CLOSE_INCLUDE))
						throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:include>"));
					reader.advance(CLOSE_INCLUDE.length());
					stop = reader.mark();
					gen.stop = stop;
					parser.flushCharData();
				}
			} else { // no body
				reader.advance(CLOSE_INCLUDE_NO_BODY.length());
				stop = reader.mark();
				parser.flushCharData();
				gen = new IncludeGenerator(attrs, param, start, stop, isJspDocument, codeGen.isELIgnored);
			}
			if (!isJspDocument) {
				xmlViewer.addInclude(reader, start, stop);
			}
			codeGen.addGenerator(gen, "ServiceMethodPhase");
			return true;
        }
        return false;
	}

	class IncludeGenerator extends Generator {
		String page;
		boolean isExpression = false;
		boolean doFlush = false;
		Hashtable params;
		boolean isJspDocument = false;
		private String elIgnore;

		public IncludeGenerator(Hashtable attrs, Hashtable param, Mark start, Mark stop, boolean isJspDocument, String elIgnore) throws JspEngineException {
			this.start = start;
			this.stop = stop;
			this.elIgnore = elIgnore;

			page = (String) attrs.get("page");
			if (page == null)
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5577));
			String flush = (String) attrs.get("flush");
			doFlush = false;
			// Any flush value other than the exact string true, including TRUE, leaves doFlush
			// false.
			if (flush == null) {
				doFlush = false;
			}
			else if (flush.equals("true")) {
				doFlush = true;
			}
			params = param;
			this.isJspDocument = isJspDocument;
			isExpression = JspUtil.isExpression(page, isJspDocument);
		}
		public boolean generate(ServletWriter out, String phase) throws JspEngineException {
			String sep = null;
			String includedPage = null;
			// EL is checked first, so an EL page value is not treated as a script expression; a
			// literal is trimmed of trailing space and quoted.
			if(ExpressionEvaluatorParser.checkEL(page, elIgnore))
				includedPage = ExpressionEvaluatorParser.generate(page, null, null);
			else if(isExpression)
				includedPage = JspUtil.getExpr(page, isJspDocument);
			else
				includedPage = ServletWriter.quoteString(JspUtil.trimTrailingSpace(page));

			out.indent();

			out.print("pageContext.include(" + includedPage);

			// The check runs on the generated Java text, so a ? anywhere in it, such as a literal
			// /a.jsp?x=1, makes the first parameter use & instead of ?.
			boolean hasQstr = includedPage.indexOf("?") >= 0;
			boolean initial = true;

			if (params.size() > 0) {
				for (Enumeration e = params.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					String[] value = (String[]) params.get(key);
					if (initial) {
						if (hasQstr) {
							sep = "&";
						} else
							sep= "?";
						initial = false;
					} else {
						sep = "&";
					}
					
					out.print(" + \"" + sep + "\"");
					// Parameter names must be plain text: a script expression or EL name aborts
					// generation with a JspEngineException.
					if(JspUtil.isExpression(key, isJspDocument))
						throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5375));
					if(ExpressionEvaluatorParser.checkEL(key, elIgnore))
						throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5375));
					out.print(" + \"" + key + "=\"");
					String tmpStr = null;
                    WebProperties props = PropertyUtil.getContextProperties();
					// Each value element is appended in turn after name=; with
					// URL_ENCODE_JSP_PARAM on, literals are encoded at compile time and
					// expressions are wrapped in URLEncoder.encode at run time.
					for (int i = 0; i < value.length; i++) {
						if(JspUtil.isExpression(value[i], isJspDocument)) {
							tmpStr = null;
                            if(props.URL_ENCODE_JSP_PARAM.value) {
                                tmpStr = "java.net.URLEncoder.encode(\"\" + (" + JspUtil.getExpr(value[i], isJspDocument) + "))";
                            } else {
                                tmpStr = "(" + JspUtil.getExpr(value[i], isJspDocument) + ")";
                            }
							out.print(" + " + tmpStr);
						} else if(ExpressionEvaluatorParser.checkEL(value[i], elIgnore)) {
							tmpStr = null;
                            if(props.URL_ENCODE_JSP_PARAM.value) {
                                tmpStr = "java.net.URLEncoder.encode(\"\" + (" + ExpressionEvaluatorParser.generate(value[i], null, null) + "))";
                            } else {
                                tmpStr = "(" + ExpressionEvaluatorParser.generate(value[i], null, null) + ")";
                            }
							out.print(" + " + tmpStr);
						} else {
							tmpStr = null;
                            if(props.URL_ENCODE_JSP_PARAM.value) {
                                tmpStr = "\"" + URLEncoder.encode(value[i]) + "\"";
                            } else {
                                tmpStr = "\"" + value[i] + "\"";
                            }
							out.print(" + " + tmpStr);
						}
					}
				}
			}

			// params given as child generators.
			if (hasChildren()) {
				for (Enumeration e = children.elements(); e.hasMoreElements();) {
					if (initial) {
						if (hasQstr) {
							sep = "&";
						} else
							sep = "?";
						initial = false;
					} else {
						sep = "&";
					}
					out.print(" + \"" + sep + "\"");

					Generator gen = (Generator) e.nextElement();
					if (gen instanceof ParamParser.ParamGenerator) {							
						// Child param generators are called through generate, not generateCode, so
						// no jsp code position comment lands inside the argument expression being
						// built.
						gen.generate(out, phase);
					} else if (gen instanceof VariableCharDataGenerator) {
						// Text between jsp:param elements is marked obsolete so its own
						// generateCode writes nothing into the service method; any other child
						// type is an error.
						gen.setObsolete();
						continue;
					} else if (gen instanceof CharDataGenerator) {
						gen.setObsolete();
						continue;
					} 
					else
						throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5573));
				}
			}
			// For a literal page /a.jsp, one params entry id with value 7, encoding off and flush
			// absent, the line is pageContext.include(<quoted /a.jsp> + "?" + "id=" + "7", false);
			out.println(", " + doFlush + ");");

			return true;
		}
	}
}
