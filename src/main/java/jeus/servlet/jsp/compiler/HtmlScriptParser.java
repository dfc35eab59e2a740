/*
 * Treats an opening <script tag followed by a space, and a closing </script> tag, both matched
 * case-insensitively, as template text and toggles the parser's in-script flag, which
 * HtmlCommentParser checks. Only the tag prefix is consumed; the attributes after <script are left
 * for other parsers.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;

final class HtmlScriptParser extends Parser {

	private static final String SCRIPT_START = "<script ";
	private static final String SCRIPT_END = "</script>";

	public boolean accept(
		CodeGenerator codeGen,
		JspReader reader,
		JspParser parser,
		JspXmlViewer xmlViewer,
		Parser parentParser)
		throws JspEngineException {

		Mark start = null;
		Mark stop = null;
		if (reader.matchesIgnoreCase(SCRIPT_START)) {
			start = reader.mark();
			reader.advance(SCRIPT_START.length());
			stop = reader.mark();

			parser.flushCharData();
			char[] data = reader.getChars(start, stop);
			codeGen.handleCharData(data);
			parser.setInHtmlScript(true);
			return true;
		}

		if (reader.matchesIgnoreCase(SCRIPT_END)) {
			start = reader.mark();
			reader.advance(SCRIPT_END.length());
			stop = reader.mark();

			parser.flushCharData();
			char[] data = reader.getChars(start, stop);
			codeGen.handleCharData(data);
			parser.setInHtmlScript(false);
			return true;
		}

		return false;
	}
}
