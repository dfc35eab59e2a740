/*
 * Recognizes expression-language blocks that open with "${" and turns each into servlet code that
 * evaluates the expression when a request is served and writes the result. accept first decides
 * whether EL is switched off for the page. It then reads the text up to the closing "}" and queues
 * an ExpressionEvaluatorGenerator in the service-method phase. The static checkEL and generate
 * methods let other parsers detect EL inside attribute values and build the matching evaluate
 * call, cast to a requested type and unboxed for primitives. The static Class fields are a lazy
 * cache shared by those calls.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jsp.JspProperty;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class ExpressionEvaluatorParser extends Parser {

	/**
	 * expression element start
	 */
	private static final String	OPEN_EXPR	= "${";

	/**
	 * expression element end
	 */
	private static final String	CLOSE_EXPR	= "}";

	/**
	 * accept
	 */
	public boolean accept(CodeGenerator _codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser _parentParser)
		throws JspEngineException {

		// An explicit page setting decides first, and any case of "true" disables EL. With no
		// setting, EL is off for 2.3 web applications or when the JSP property says so. Returning
		// false leaves the text for other parsers.
		if (_codeGen.isELIgnored == null) {
			JspProperty jp = parser.getJspProperty();
			if (parser.isWebApp_2_3()) {
				return false;
			}
			if (jp != null && jp.isElIgnored()) {
				return false;
			}
		} else if (_codeGen.isELIgnored.equalsIgnoreCase("true")) {
			return false;
		}

		// A null viewer marks an XML-syntax document; standard-syntax documents supply a viewer
		// that also records the expression.
		boolean isXmlDoc = (xmlViewer == null) ? true : false;
		String open = OPEN_EXPR;
		String close = CLOSE_EXPR;

		if (!reader.matches(open)) {
			return false;
		}

		// start points just past "${", so the captured text excludes both delimiters; the
		// generator adds them back.
		reader.advance(open.length());
		Mark start = reader.mark();
		Mark stop = null;

		char[] data = null;
		if (!isXmlDoc) {
			// A null stop means the page ends without a closing brace, which is reported at the
			// current mark.
			stop = reader.skipUntil(close);
			if (stop == null) {
				throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571,
						open));
			}

			// Pending template text is flushed before this generator is queued, so it is written
			// out ahead of the expression.
			parser.flushCharData();
			xmlViewer.addExpression(reader, start, stop);
			data = reader.getChars(start, stop);
		} else {
			// In XML documents the body comes from XmlCdataProcessor, and stop stays null.
			XmlCdataProcessor xcp = new XmlCdataProcessor(reader, open, close);
			data = xcp.process();
			parser.flushCharData();
		}

		String functionVarName = "null";
		String exp = new String(data);

		// The function-mapper variable name found for this expression becomes the last argument of
		// the generated evaluate call.
		functionVarName = _codeGen.findFunctionStaticNames(null, exp, false);

		// now add this one
		Generator gen = new ExpressionEvaluatorGenerator(data, open, close, start, stop, functionVarName);
		_codeGen.addGenerator(gen, "ServiceMethodPhase");
		return true;
	}

	class ExpressionEvaluatorGenerator extends Generator {

		char[]	chars;
		String	open;
		String	close;
		String	functionVarName;

		public ExpressionEvaluatorGenerator(char[] chars, String open, String close, Mark start, Mark stop, String functionVarName) {
			this.start = start;
			this.stop = stop;
			this.chars = chars;
			this.open = open;
			this.close = close;
			this.functionVarName = functionVarName;
		}

		/**
		 * generate
		 */
		public boolean generate(ServletWriter writer, String phase) {

			String body = new String(JspUtil.addQuotes(chars));
			body = checkCRLF(body);
			String outStr = new StringBuffer().append("(String)jeus.servlet.jsp.el.JeusExpressionEvaluator.evaluate(\"").append(open).append(body)
					.append(close).append("\",java.lang.String.class , pageContext.getVariableResolver(), ").append(functionVarName).append(")").toString();

			writer.println(new StringBuffer().append("out.write(").append(outStr).append(");").toString());
			return true;
		}

	}

	/**
	 * Returns true when the value holds "${" with a later "}" and elIgnore is null or exactly
	 * "false", compared case-sensitively. Leading text is dropped only when the "${" is not
	 * preceded by a backslash: "a${x}" is cut to "${x}" and passes, while "a\${x}" keeps its
	 * prefix and fails. Null input gives false.
	 */
	public static boolean checkEL(String _phase, String elIgnore) {

		if (_phase == null) {
			return false;
		}
		String phase = _phase;

		int index = _phase.indexOf(OPEN_EXPR);

		if (index > 0 && _phase.charAt(index - 1) != '\\') {
			phase = _phase.substring(_phase.indexOf(OPEN_EXPR));
		}

		if (phase.startsWith(OPEN_EXPR) && phase.indexOf(CLOSE_EXPR) > 1) {
			if (elIgnore == null) {
				return true;
			} else {
				if(elIgnore.equals("false")){
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * \n -> \\n
	 */
	private static String checkCRLF(String input) {
		// Each newline and carriage return becomes a backslash plus letter, so the text can sit
		// inside a one-line Java string literal; other characters pass through unchanged.
		int len = input.length();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < len; i++) {
			char ch = input.charAt(i);
			if (ch == '\n') {
				buf.append("\\n");
			} else if (ch == '\r') {
				buf.append("\\r");
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * generate for attribute. it calls another generate method.
	 */
	public static String generate(String phase, Class returnType, String functionValueName) {
		// Takes the variable resolver from the generated page's pageContext variable.
		return generate(phase, returnType, functionValueName, "pageContext");
	}

	/**
	 * generate for attribute
	 */
	public static String generate(String phase, Class returnType, String functionValueName, String contentName) {
		// A null return type means String. A primitive type is evaluated as its wrapper class and
		// unboxed afterwards with the matching xxxValue method.
		if (returnType == null) {
			returnType = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
		}

		String targetType = returnType.getName();
		String primitiveConverterMethod = null;
		if (returnType.isPrimitive()) {
			if (returnType.equals(boolean.class)) {
				targetType = (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass).getName();
				primitiveConverterMethod = "booleanValue";
			} else if (returnType.equals(byte.class)) {
				targetType = (byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass).getName();
				primitiveConverterMethod = "byteValue";
			} else if (returnType.equals(char.class)) {
				targetType = (characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass).getName();
				primitiveConverterMethod = "charValue";
			} else if (returnType.equals(short.class)) {
				targetType = (shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass).getName();
				primitiveConverterMethod = "shortValue";
			} else if (returnType.equals(int.class)) {
				targetType = (integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass).getName();
				primitiveConverterMethod = "intValue";
			} else if (returnType.equals(long.class)) {
				targetType = (longClass == null ? (longClass = classForName("java.lang.Long")) : longClass).getName();
				primitiveConverterMethod = "longValue";
			} else if (returnType.equals(float.class)) {
				targetType = (floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass).getName();
				primitiveConverterMethod = "floatValue";
			} else if (returnType.equals(double.class)) {
				targetType = (doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass).getName();
				primitiveConverterMethod = "doubleValue";
			}
		}

		// Without a function-mapper name the generated call passes the null literal.
		String _functionValueName = "null";
		if (functionValueName != null) {
			_functionValueName = functionValueName;
		}

		String _body = new String(JspUtil.addQuotes(phase));

		String head = "";
		String body = _body;
		int index = _body.indexOf(OPEN_EXPR);
		// Literal text before an unescaped "${" is emitted as a separate string joined ahead of
		// the call; phase "id${n}" with int.class and no function name yields "id" +
		// ((java.lang.Integer)jeus.servlet.jsp.el.JeusExpressionEvaluator.evaluate("${n}",
		// java.lang.Integer.class , pageContext.getVariableResolver(), null)).intValue()
		if (index > 0 && _body.charAt(index - 1) != '\\') {
			head = new StringBuffer().append("\"").append(_body.substring(0, _body.indexOf(OPEN_EXPR))).append("\" + ").toString();
			body = _body.substring(_body.indexOf(OPEN_EXPR));
		}

		body = checkCRLF(body);

		String content = contentName;
		// A context expression containing ')' past its first character, such as a cast or call, is
		// parenthesized so .getVariableResolver() applies to all of it.
		if (contentName.indexOf(')') > 0) {
			content = new StringBuffer().append("(").append(contentName).append(")").toString();
		}
		StringBuffer call = new StringBuffer(new StringBuffer().append("(").append(targetType).append(")jeus.servlet.jsp.el.JeusExpressionEvaluator.evaluate(\"").append(body)
				.append("\", ").append(targetType).append(".class , ").append(content).append(".getVariableResolver(), ").append(_functionValueName).append(")").toString());
		// The cast call is wrapped in parentheses before the unboxing method is appended, because
		// a cast binds more loosely than a method call.
		if (primitiveConverterMethod != null) {
			call.insert(0, "(");
			call.append(new StringBuffer().append(").").append(primitiveConverterMethod).append("()").toString());
		}
		return new StringBuffer().append(head).append(call.toString()).toString();

	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
	 * cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
		}
	}

	/**
	 * Caches for the String and wrapper classes used by generate; each stays null until its first
	 * lookup.
	 */
	static Class stringClass = null;

	static Class booleanClass = null;

	static Class byteClass = null;

	static Class characterClass = null;

	static Class shortClass = null;

	static Class integerClass = null;

	static Class longClass = null;

	static Class floatClass = null;

	static Class doubleClass = null;
}
