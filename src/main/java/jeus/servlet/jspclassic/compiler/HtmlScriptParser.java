package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;

/**
 * Copies HTML script tags through as template text and tells the parser whether it is now inside a
 * script block.
 */
final class HtmlScriptParser implements Parser {

    private static final String SCRIPT_START = "<script ";
    private static final String SCRIPT_END = "</script>";

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException {

	Mark start = null, stop = null;

	// The opening pattern ends in a space, so a bare "<script>" is not taken here.
	if (reader.matchesIgnoreCase(SCRIPT_START)) {
	    start = reader.mark();
	    reader.advance(SCRIPT_START.length());
	    stop = reader.mark();

	    // Add template text up to start mark 
	    parser.flushCharData();

	    // Add the tag itself as template text
	    char[] data = reader.getChars(start, stop);
	    codeGen.handleCharData(data);

	    parser.setInHtmlScript(true);

	    return true;
	} else if (reader.matchesIgnoreCase(SCRIPT_END)) {
	    start = reader.mark();
	    reader.advance(SCRIPT_END.length());
	    stop = reader.mark();

	    // Add template text up to start mark 
	    parser.flushCharData();

	    // Add the tag itself as template text
	    char[] data = reader.getChars(start, stop);
	    codeGen.handleCharData(data);

	    parser.setInHtmlScript(false);
	    return true;
	}
	return false;
    }
}
