/*
 * Recognizes an XML-syntax page directive, consumes it, and passes its attributes to
 * handleDirective under the kind "page". It has one extra rule. When built with the invalidated
 * flag, which the superclass stores and accept reads as isInvalidated, finding a page directive
 * raises an error instead of a match. Otherwise it closes with "/>" or with ">" and the matching
 * end element. Any other ending throws a JspParseException, and the reader is left past any
 * trailing whitespace.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class XmlPageDirectiveParser extends Parser
{
    private static final String OPEN_DIRECTIVE = "<jsp:directive.page";
    private static final String CLOSE_DIRECTIVE = "/>";
    private static final String CLOSE_ELEMENT = "</jsp:directive.page>";
    private static final String CLOSE_TAG = ">";

    /**
     * "xmlns:jsp" is listed so that a namespace declaration written on the element passes the
     * check.
     */
    private static final String[] validAttributes = {"language","extends",
                                                     "import","session",
                                                     "buffer","autoFlush",
                                                     "isThreadSafe","info",
                                                     "errorPage",
                                                     "isErrorPage","contentType",
                                                     "pageEncoding","xmlns:jsp","isELIgnored"};

    public XmlPageDirectiveParser()
    {
    }

    /**
     * The flag is handed to Parser and read back as isInvalidated in accept.
     */
    public XmlPageDirectiveParser(boolean _isInvalidated)
    {
        super(_isInvalidated);
    }

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser)
            throws JspEngineException
    {

        if (!reader.matches(OPEN_DIRECTIVE))
            return false;
        // Tested only after the match, so a parser in this state still returns false for other
        // input and fails only when a page directive appears. The exception carries no mark.
        if( isInvalidated)
        {
            throw new JspParseException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5222));
        }
        // Marked before advancing, so the span covers the opening text.
        Mark start = reader.mark();
        reader.advance(OPEN_DIRECTIVE.length());

        reader.skipSpaces();

        Hashtable attrs = reader.parseTagAttributes2();
        // check attributes
        JspParser.checkAttributes("Directive", attrs.keys(), validAttributes);

        reader.skipSpaces();

        if (reader.matches(CLOSE_DIRECTIVE))
            reader.advance(CLOSE_DIRECTIVE.length());
        else
        {
            if (!reader.matches(CLOSE_TAG))
                throw new JspParseException(reader.mark(),
                                            ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:directive.page>"));
            reader.advance(CLOSE_TAG.length());
            reader.skipSpaces();

            // Only whitespace is permitted between ">" and the end element.
            if (!reader.matches(CLOSE_ELEMENT))
                throw new JspParseException(reader.mark(),
                                            ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:directive.page>"));
            reader.advance(CLOSE_ELEMENT.length());
        }

        // Taken before skipSpaces, so trailing whitespace lies outside the reported span.
        Mark stop = reader.mark();
        codeGen.handleDirective("page", start, stop, attrs);
        reader.skipSpaces();
        return true;
    }
}
