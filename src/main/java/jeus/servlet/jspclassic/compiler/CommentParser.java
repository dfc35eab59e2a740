/*
 * Recognizes a comment at the reader's position, skips to its closing delimiter and hands the
 * range between the delimiters to the parser as character data. It returns true only when a
 * comment was consumed, and comments are never recorded in the XML view.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class CommentParser implements Parser
{

    private static final String OPEN_COMMENT = "<%--";
    private static final String CLOSE_COMMENT = "--%>";

    private static final String XML_OPEN_COMMENT = "<!--";
    private static final String XML_CLOSE_COMMENT = "-->";

    public CommentParser()
    {
    }

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException
    {

        // With no XML viewer the page counts as a JSP document and only the XML form is looked
        // for; otherwise the JSP form is tried first.
        boolean isJspDocument = (xmlViewer == null) ? true : false;
        String open;
        String close;
        if (xmlViewer == null)
        {
            open = XML_OPEN_COMMENT;
            close = XML_CLOSE_COMMENT;
        }
        else
        {
            open = OPEN_COMMENT;
            close = CLOSE_COMMENT;
        } // if~else

        if (reader.matches(open))
        {
            reader.advance(open.length());

            Mark start = reader.mark();
            Mark stop = reader.skipUntil(close);
            if (stop == null)
            {
                // A JSP page whose comment has no JSP closer is scanned again from the comment
                // body for the XML closer; if neither is found, the parse error points at the body
                // start.
                if (!isJspDocument)
                {
                    reader.reset(start);
                    stop = reader.skipUntil(XML_CLOSE_COMMENT);
                }
                if (stop == null)
                    throw new JspParseException(start,
                            ErrorMsgManager.getLocalizedString(2556));
            }

            parser.flushCharData(start, stop);

            // comments are not even passed to xml view.
            return true;
        }

        return false;
    }

} // class
