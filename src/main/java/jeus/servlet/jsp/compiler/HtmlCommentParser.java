/*
 * Passes an HTML comment through as template text, except inside a script block. It scans from
 * <!-- to the first -->; if another <!-- comes first or no --> is found, it rewinds the reader and
 * returns false so other parsers handle the text.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;

final class HtmlCommentParser extends Parser {
	
	private static final String COMMENT_START = "<!--";
	private static final String COMMENT_END = "-->";

	public boolean accept(
		CodeGenerator codeGen,
		JspReader reader,
		JspParser parser,
		JspXmlViewer xmlViewer,
		Parser parentParser)
		throws JspEngineException {

		if (parser.isInHtmlScript()) {
			return false;
		}
		if (!reader.matches(COMMENT_START))
			return false;
			
		Mark start = null;
		Mark stop = null;
		start = reader.mark();
		int ch = 0;
		reader.advance(COMMENT_START.length());
		// A negative value from nextChar ends the loop with stop still null, which is then treated
		// like an unclosed comment.
		while(ch >= 0) {
			if (reader.matches(COMMENT_END)) {
				reader.advance(COMMENT_END.length());
				stop = reader.mark();
				break;
			}
			else if (reader.matches(COMMENT_START)) {
				reader.reset(start);
				return false;
			} 
			ch = reader.nextChar();
		}

		if (stop == null) {
			reader.reset(start);
			return false;
		}

		parser.flushCharData();
		char[] data = reader.getChars(start, stop);
		codeGen.handleCharData(data);
		return true;
	}
}
