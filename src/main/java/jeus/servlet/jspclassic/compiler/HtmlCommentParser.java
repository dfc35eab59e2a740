/*
 * Recognizes an HTML comment outside script content and passes the whole comment text, delimiters
 * included, to the code generator as template character data.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;

final class HtmlCommentParser implements Parser
{

    private static final String COMMENT_START = "<!--";
    private static final String COMMENT_END = "-->";

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer ignored) throws JspEngineException
    {
        // Ignore html comments inside scripts
        if (parser.isInHtmlScript())
        return false;

        if (! (reader.matches(COMMENT_START)) )
        return false;
        Mark start = null;
        Mark stop = null;
        start = reader.mark();

        int ch = 0;
        reader.advance(COMMENT_START.length());
        // Scans one character at a time until "-->" is found. A nested "<!--", or the end of
        // input, where nextChar returns a negative value, rewinds to the opener and declines.
        for (; ch >= 0; ch = reader.nextChar())
        {
            if (reader.matches(COMMENT_END))
            {
                reader.advance(COMMENT_END.length());
                stop = reader.mark();
                break;
            }
            // Disallow nested comments
            if (reader.matches(COMMENT_START))
            {
                reader.reset(start);
                return false;
            } // if
        } // for

        if (stop == null)
        {
            reader.reset(start);
            return false;
        } // if

        parser.flushCharData();
        // start comes before "<!--" and stop comes after "-->", so data holds the full comment.
        char data[] = reader.getChars(start, stop);
        codeGen.handleCharData(data);
        return true;
    } // accept()

} // class HtmlCommentParser
