/*
 * Recognizes scripting expressions in either the "<%= ... %>" or the
 * "<jsp:expression>...</jsp:expression>" form. Each one queues a generator that prints the
 * expression's value to the page output in the service-method phase. Standard syntax reads the
 * body directly between the delimiters, while XML documents read it through XmlCdataProcessor. A
 * parser built as invalidated rejects the element with a parse error.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class ExpressionParser extends Parser {

	/**
	 * expression element start
	 */
	private static final String	OPEN_EXPR			= "<%=";

	/**
	 * expression element end
	 */
	private static final String	CLOSE_EXPR			= "%>";

	/**
	 * expression element start(xml)
	 */
	private static final String	XML_OPEN_EXPR		= "<jsp:expression>";

	/**
	 * expression element end(xml)
	 */
	private static final String	XML_CLOSE_EXPR		= "</jsp:expression>";

	public ExpressionParser() {
	}

	public ExpressionParser(boolean _isInvalidated) {
		super(_isInvalidated);
	}

	public boolean accept(CodeGenerator _codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser _parentParser)
		throws JspEngineException {

		boolean isXmlDoc = (xmlViewer == null) ? true : false;
		String open, close;

		// The XML form is tried first; any other text returns false so another parser can try it.
		if (reader.matches(XML_OPEN_EXPR)) {
			open = XML_OPEN_EXPR;
			close = XML_CLOSE_EXPR;
		} else if (reader.matches(OPEN_EXPR)) {
			open = OPEN_EXPR;
			close = CLOSE_EXPR;
		} else {
			return false;
		}

		// The error names the XML tag even when the element used the "<%=" form.
		if (isInvalidated) {
			throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, XML_OPEN_EXPR));
		}
		reader.advance(open.length());
		Mark start = reader.mark();
		Mark stop = null;

		char[] data = null;
		if (!isXmlDoc) {
			stop = reader.skipUntil(close);
			if (stop == null) {
				throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571,
						open));
			}

			parser.flushCharData();
			xmlViewer.addExpression(reader, start, stop);
			data = reader.getChars(start, stop);
		} else {
			XmlCdataProcessor xcp = new XmlCdataProcessor(reader, open, close);
			data = xcp.process();
			parser.flushCharData();
		}

		Generator gen = new ExpressionGenerator(data, start, stop);
		_codeGen.addGenerator(gen, "ServiceMethodPhase");
		return true;
	}

	class ExpressionGenerator extends Generator {

		char[]	chars;

		public ExpressionGenerator(char[] chars, Mark start, Mark stop) {
			this.start = start;
			this.stop = stop;
			this.chars = chars;

			// blank out trailing semicolons
			for (int i = chars.length - 1; i >= 0; i--) {
				// Walks back from the end, blanking semicolons and skipping whitespace until some
				// other character appears, so "a+b ;; " becomes "a+b    " and out.print(...) stays
				// valid; the array is changed in place.
				if (chars[i] == ';') {
					chars[i] = ' ';
				}
				if (chars[i] > ' ') {
					break;
				}
			}
		}

		/**
		 * Generate
		 */
		public boolean generate(ServletWriter writer, String phase) {
			// removeQuotes is applied to the expression text before it is wrapped in
			// out.print(...).
			writer.println(new StringBuffer().append("out.print(").append(new String(JspUtil.removeQuotes(chars))).append(");").toString());

			return true;
		}

	}

}// expressionParser
